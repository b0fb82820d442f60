<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.talsara.fps.matostring" %>
<%@ taglib uri="http://www.talsara.com/tags" prefix="talsara" %>
<% out = matostring.newInstance(out); %><p>문서 ${param.no}</p><%
	String strWeb = out.toString() + "x".repeat(Integer.parseInt(request.getParameter("pad")));
	out = ((matostring)out).getOldJspWriter(); %>
<talsara:MaWebDrmSetData webdata="<%= strWeb %>" characterset="UTF-8" sid="${param.sid}" />
