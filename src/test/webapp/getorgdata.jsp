<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.talsara.com/tags" prefix="talsara" %>
<talsara:MaFpsGetOrgData filename="${param.file}" characterset="EUC-KR">주문서 ${param.no}</talsara:MaFpsGetOrgData>
