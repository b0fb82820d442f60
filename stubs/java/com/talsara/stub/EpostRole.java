package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * STAND-IN for the TalsaRa ePost package server of epost.MaEpost (4096-byte headers).
 * 0x0B00 -> 0x2B00 (task packages) and 0x0B01 -> 0x2B01 (Postopia package): header fields as in TASK and POSTOPIA
 * below (name:width, back to back); the last field names the original file. No blobs.
 * The stand-in writes the package as "&lt;original&gt;.pkg": one "name=value" line per filled field, a blank line,
 * then the original's bytes. Reply "%05d%010d" with the package length; 10020 when the original is not there.
 */
public class EpostRole extends StubRole {

	static final String[] TASK = { "task:10", "path:256", "sender:256", "receiver:256", "orig:256", "subject:256",
		"body:256", "title:256", "address:256", "zip:256", "phone:16", "affiliation:128", "cellCount:3", "cellRow:3",
		"original:256" };
	static final String[] POSTOPIA = { "count:10", "docNo:256", "noVoice:256", "sign:256", "title:256", "address:256",
		"zip:256", "phone:256", "pt1:256", "pt2:16", "pt3:256", "cellRow:10", "original:256" };

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		int iReplySig = x.iSig == 0x0B01 ? 0x2B01 : 0x2B00;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int iOffset = 0;
		String strValue = "";
		for (String strField : x.iSig == 0x0B01 ? POSTOPIA : TASK) {
			String[] astr = strField.split(":");
			strValue = x.field(iOffset, Integer.parseInt(astr[1]));
			iOffset += Integer.parseInt(astr[1]);
			if (!strValue.isEmpty()) bos.write((astr[0] + "=" + strValue + "\n").getBytes(StubExchange.KSC));
		}
		File fileOrg = new File(strValue);
		if (!fileOrg.isFile()) {
			x.reply(iReplySig, 10020, null);
			return;
		}
		bos.write('\n');
		bos.write(Files.readAllBytes(fileOrg.toPath()));
		Files.write(new File(strValue + ".pkg").toPath(), bos.toByteArray());
		x.replyHeader(iReplySig, 0, bos.size());
	}
}
