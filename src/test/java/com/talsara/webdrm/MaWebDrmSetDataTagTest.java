/*
 * Renders webdrm.jsp through MaJspPages with a sid and checks that the mascope div holds Base64
 * text which, decrypted with MaRijndael and the fixed key, gives the page's web data. The second
 * test checks that data over 5000 bytes is refused with an error message and no div.
 */
package com.talsara.webdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.talsara.aes.MaRijndael;
import com.talsara.fps.MaJspPages;
import com.talsara.futils.MaBase64Utils;

public class MaWebDrmSetDataTagTest {

	@Test
	public void writesTheWebDataEncryptedWithTheKeyFromTheSid() throws Exception {
		// the page captures its own output with matostring and hands it to the tag as webdata
		String strPage = MaJspPages.render("webdrm.jsp", "no", "7", "sid", "0123456789", "pad", "0");
		Matcher m = Pattern.compile("<div class=\"mascope\">([^<]*)</div>").matcher(strPage);
		assertTrue(strPage, m.find());
		// Base64 decoding comes before decryption, and the bytes are read as UTF-8 because the
		// expected text contains Korean.
		byte[] byteData = new MaRijndael().btMaDecryptRijndael(MaBase64Utils.base64Decode(m.group(1)), "m7A3R4k8A1n9y0!2");
		assertEquals("<p>문서 7</p><!--Web Data-->", new String(byteData, "UTF-8"));
	}

	@Test
	public void refusesWebDataOver5000Bytes() throws Exception {
		// With pad 5000 the data exceeds the limit, so the page shows the error and no mascope
		// div.
		String strPage = MaJspPages.render("webdrm.jsp", "no", "7", "sid", "0123456789", "pad", "5000");
		assertTrue(strPage, strPage.contains("Data Size Over Error") && !strPage.contains("mascope"));
	}
}
