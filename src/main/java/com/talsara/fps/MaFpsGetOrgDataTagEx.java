/*
 * JSP body tag that stores its evaluated body in a MaFpsHtmlContent bean found by beanName instead
 * of writing it out.
 */
package com.talsara.fps;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MaFpsGetOrgDataTagEx extends BodyTagSupport {

	private String beanname = new String("");

	public void setBeanName(String beanName) {
		this.beanname =  beanName;
	}
	
	/**
	 * Stores the tag body in the page-scoped MaFpsHtmlContent bean named by beanname.
	 */
	public int doAfterBody() throws JspException {
		try {
			// findAttribute searches page, request, session and application scopes in turn.
			MaFpsHtmlContent fpsHtmlBean = (MaFpsHtmlContent)pageContext.findAttribute(beanname);
			if(fpsHtmlBean == null){
				// If no bean is found, the body is dropped silently.
				return SKIP_BODY;
			}
			String body = getBodyContent().getString();
			fpsHtmlBean.setHtmlContent(body);
		} catch (Exception e) {
			// An attribute of another type throws ClassCastException here, and it is rethrown as
			// JspException.
			throw new JspException("Error:"+e.getMessage());
		}
		return SKIP_BODY;
	}

}
