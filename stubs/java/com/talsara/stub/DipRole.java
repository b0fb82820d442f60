package com.talsara.stub;

import java.io.File;
import java.nio.file.Files;

/**
 * STAND-IN for the TalsaRa DIP archive server of dipdrm.MaDipData (0x0360 -> 0x3900, 1024-byte headers).
 * Request: @0 function(1), @1 document number(128), @129 user id(128), @257 DN(256), @513 length(10); then the data.
 * Keeps the data as &lt;stub.dir&gt;/dip/&lt;document number&gt;. Reply "%05d%010d" with the length kept;
 * 90001 when no document number or no data came.
 */
public class DipRole extends StubRole {

	public int headerSize() {
		return 1024;
	}

	public void serve(StubExchange x) throws Exception {
		String strDocNum = new File(x.field(1, 128)).getName();
		byte[] byteData = x.read(x.number(513, 10));
		if (strDocNum.isEmpty() || byteData.length == 0) {
			x.reply(0x3900, 90001, null);
			return;
		}
		File dir = new File(StubServer.dataDir(), "dip");
		dir.mkdirs();
		Files.write(new File(dir, strDocNum).toPath(), byteData);
		x.replyHeader(0x3900, 0, byteData.length);
	}
}
