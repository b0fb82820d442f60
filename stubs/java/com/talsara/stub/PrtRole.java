package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * STAND-IN for the TalsaRa print server of fps.MaFpsMakePrt (0x0F00 -> 0x2F00, 4096-byte headers).
 * Request: @0 action(10), @10 printer(10), @20 original length(10), @30 cert length(10); then the original and the cert.
 * The print data: a PJL job named after the printer, with the cert's SHA-256 as a comment, around the original.
 * The stand-in's rule for the two reply forms: action "1" replies "%05d%010d" with the length, then the data;
 * action "2" replies length 0, then the data until it closes. 90001 for another action or no original.
 */
public class PrtRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		String strAction = x.field(0, 10);
		byte[] byteOrg = x.read(x.number(20, 10));
		byte[] byteCert = x.read(x.number(30, 10));
		if (byteOrg.length == 0 || !(strAction.equals("1") || strAction.equals("2"))) {
			x.reply(0x2F00, 90001, null);
			return;
		}
		StringBuilder sbHash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(byteCert)) sbHash.append(String.format("%02x", b));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(("\u001B%-12345X@PJL JOB NAME=\"" + x.field(10, 10) + "\"\r\n@PJL COMMENT CERT=" + sbHash + "\r\n").getBytes(StubExchange.KSC));
		bos.write(byteOrg);
		bos.write("\u001B%-12345X@PJL EOJ\r\n".getBytes(StubExchange.KSC));
		if (strAction.equals("1")) {
			x.reply(0x2F00, 0, bos.toByteArray());
		} else {
			x.reply(0x2F00, 0, null);
			x.out.write(bos.toByteArray());
		}
	}
}
