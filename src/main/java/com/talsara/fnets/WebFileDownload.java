/*
 * Copies the body of a URL's response into a local file through URLConnection, 1024 bytes at a
 * time. The one-argument form takes the file name from the text after the last slash and calls the
 * two-argument form.
 */
package com.talsara.fnets;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebFileDownload {
	
	public static void download(String address, String localFileName) throws IOException {
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;

		try {
			URL url = new URL(address);
			// The file is created or truncated before the connection opens, so a failed connection
			// still leaves it on disk.
			out = new BufferedOutputStream(new FileOutputStream(localFileName));
			conn = url.openConnection();
			in = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int numRead;
			long numWritten = 0;
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;
			}
		} catch (Exception exception) { 
			exception.printStackTrace();
			// The caller gets the original exception after its stack trace is printed.
			throw exception;
		} finally {
			try { 
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	public static void download(String address) throws IOException {
		int lastSlashIndex = address.lastIndexOf('/');
		// "dir/a.zip" yields "a.zip". An address with no slash or ending in one is only reported
		// on stderr, and nothing is downloaded.
		if (lastSlashIndex >= 0 && lastSlashIndex < address.length() - 1) {
			download(address, address.substring(lastSlashIndex + 1));
		} else {
			System.err.println("Could not figure out local file name for "
					+ address);
		}
    }
}
