/*
 * Holds one HTML string set by MaFpsGetOrgDataTagEx; it is null until set.
 */
package com.talsara.fps;

public class MaFpsHtmlContent {

	private String strHtmlContent;

	public void setHtmlContent(String strHtmlContent) {
		this.strHtmlContent = strHtmlContent;
	}
	
	public String getHtmlContent() {
		return strHtmlContent;
	}
}
