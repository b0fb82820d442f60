/*
 * Renders getorgdataex.jsp with no=42 and expects the page to contain "[<p>42</p>]".
 */
package com.talsara.fps;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaFpsGetOrgDataTagExTest {

	@Test
	public void handsTheBodyToTheBean() throws Exception {
		String strPage = MaJspPages.render("getorgdataex.jsp", "no", "42");
		assertTrue(strPage, strPage.contains("[<p>42</p>]"));
	}
}
