<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.talsara.com/tags" prefix="talsara" %>
<jsp:useBean id="html" class="com.talsara.fps.MaFpsHtmlContent" />
<talsara:MaFpsGetOrgDataEx beanName="html"><p>${param.no}</p></talsara:MaFpsGetOrgDataEx>[<%= html.getHtmlContent() %>]
