<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.io.File,java.nio.file.Files,com.talsara.fps.matostring" %>
<%@ taglib uri="http://www.talsara.com/tags" prefix="talsara" %>
<%!
	// 파일 내용을 화면에 그대로 보이게 합니다
	String strShow(String strPath, String strCharset) throws Exception {
		return new String(Files.readAllBytes(new File(strPath).toPath()), strCharset).replace("&", "&amp;").replace("<", "&lt;");
	}
%>
<jsp:useBean id="html" class="com.talsara.fps.MaFpsHtmlContent" />
<%
	// 태그가 쓰는 파일은 컨테이너의 임시 폴더에 둡니다
	File dir = (File) application.getAttribute("javax.servlet.context.tempdir");
	String strOrg = new File(dir, "org.html").getPath();
	String strMeta = new File(dir, "doc.meta").getPath();
	String strMeta64 = new File(dir, "doc64.meta").getPath();
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>TalsaRa JSP tags</title></head><body>
<h1>TalsaRa JSP tags</h1>

<h2>MaFpsGetOrgData: the body saved to <%= strOrg %> in EUC-KR</h2>
<talsara:MaFpsGetOrgData filename="<%= strOrg %>" characterset="EUC-KR"><p>주문서 2024-001: 사무용품 3건</p></talsara:MaFpsGetOrgData>
<pre><%= strShow(strOrg, "EUC-KR") %></pre>

<h2>MaFpsGetOrgDataEx: the body handed to the MaFpsHtmlContent bean</h2>
<talsara:MaFpsGetOrgDataEx beanName="html"><p>결재 문서: 출장비 정산</p></talsara:MaFpsGetOrgDataEx>
<pre><%= html.getHtmlContent().replace("<", "&lt;") %></pre>

<h2>mamakemeta: meta data from the prestream server (127.0.0.1:18000) streamed to <%= strMeta %></h2>
<talsara:mamakemeta filename="<%= strMeta %>" commondata="MA|4|1|print^docs|save"><p>고지서 본문입니다, 금액 1,234,567 원</p></talsara:mamakemeta>
<pre><%= strShow(strMeta, "UTF-8") %></pre>

<h2>mamakemeta64: result code and meta data written to <%= strMeta64 %></h2>
<talsara:mamakemeta64 filename="<%= strMeta64 %>" commondata="MA|4|1|print^docs|save"><p>고지서 본문입니다, 금액 7,654,321 원</p></talsara:mamakemeta64>
<pre><%= strShow(strMeta64, "UTF-8") %></pre>

<h2>MaWebDrmSetData: a part of this page captured with matostring, written encrypted</h2>
<% out = matostring.newInstance(out); %><p>보안 문서: 계약서 제 12호</p><%
	String strWeb = out.toString();
	out = ((matostring)out).getOldJspWriter(); %>
<talsara:MaWebDrmSetData webdata="<%= strWeb %>" characterset="UTF-8" sid="0123456789" />
</body></html>
