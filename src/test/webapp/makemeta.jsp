<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.talsara.com/tags" prefix="talsara" %>
<% if ("64".equals(request.getParameter("tag"))) { %>
<talsara:mamakemeta64 filename="${param.file}" fpsport="${param.port}" commondata="MA|4|1|print^docs|save">고지서 ${param.no} 본문입니다, 금액 1234567890 원</talsara:mamakemeta64>
<% } else { %>
<talsara:mamakemeta filename="${param.file}" fpsport="${param.port}" commondata="MA|4|1|print^docs|save">고지서 ${param.no} 본문입니다, 금액 1234567890 원</talsara:mamakemeta>
<% } %>
