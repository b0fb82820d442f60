package com.talsara.fps;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.catalina.startup.Tomcat;

/**
 * Test helper: one embedded Tomcat 9 (javax JSP) for the tag tests, started once on a free port, serving the
 * pages of src/test/webapp. The tags come from the jar's descriptor (META-INF/talsara.tld) on the class path.
 */
public class MaJspPages {

	private static Tomcat tomcat;

	/** renders the page with the request parameters (name, value, name, value, ...) and returns its output */
	public static synchronized String render(String strPage, String... astrParams) throws Exception {
		// Started lazily on first use and never stopped; the method is synchronized so concurrent
		// tests cannot build two servers.
		if (tomcat == null) {
			tomcat = new Tomcat();
			tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
			// Port 0 lets the OS pick a free port; the real one is read back from the connector
			// for each URL.
			tomcat.setPort(0);
			// In Tomcat 9 getConnector() creates the default connector, without which start()
			// opens no port.
			tomcat.getConnector();
			tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
			tomcat.start();
		}
		StringBuilder sbUrl = new StringBuilder("http://127.0.0.1:").append(tomcat.getConnector().getLocalPort()).append('/').append(strPage);
		// Parameters come in name, value pairs; an odd count throws on the missing value. Only
		// values are URL-encoded.
		for (int i = 0; i < astrParams.length; i += 2) {
			sbUrl.append(i == 0 ? '?' : '&').append(astrParams[i]).append('=').append(URLEncoder.encode(astrParams[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(sbUrl.toString()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
