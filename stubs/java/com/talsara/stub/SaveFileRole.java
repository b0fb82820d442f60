package com.talsara.stub;

import java.io.File;
import java.nio.file.Files;

/**
 * STAND-IN for the TalsaRa meta-file server of fps.masavefile (0x0303 -> 0x3303, 256-byte headers): keeps the meta
 * files for real under &lt;stub.dir&gt;/metafile.
 * Request: @0 command(10), @10 file name(128), @138 size(10); CHK and REN add @148 (10) and @158 (10).
 * STR stores the size bytes that follow; DEL deletes; CHK checks that the file is there and, when @148 is not 0,
 * that it has that size; REN renames the file to "name.@148" (the stand-in's rule); any other command (GET) fetches.
 * Reply "%05d%010d": 00000 done (GET: then the file), 10000 no such file or a failed check, 90001 no name or no content.
 */
public class SaveFileRole extends StubRole {

	static final int REPLY_SIG = 0x3303;

	public int headerSize() {
		return 256;
	}

	public void serve(StubExchange x) throws Exception {
		String strCommand = x.field(0, 10);
		String strName = new File(x.field(10, 128)).getName();
		File dir = new File(StubServer.dataDir(), "metafile");
		dir.mkdirs();
		File file = new File(dir, strName);
		long lSize = x.number(138, 10);
		if (strName.isEmpty() || (strCommand.equals("STR") && lSize == 0)) {
			x.reply(REPLY_SIG, 90001, null);
		} else if (strCommand.equals("STR")) {
			Files.write(file.toPath(), x.read(lSize));
			x.reply(REPLY_SIG, 0, null);
		} else if (!file.isFile()) {
			x.reply(REPLY_SIG, 10000, null);
		} else if (strCommand.equals("DEL")) {
			x.reply(REPLY_SIG, file.delete() ? 0 : 10000, null);
		} else if (strCommand.equals("CHK")) {
			long lCheck = x.number(148, 10);
			x.reply(REPLY_SIG, lCheck == 0 || lCheck == file.length() ? 0 : 10000, null);
		} else if (strCommand.equals("REN")) {
			x.reply(REPLY_SIG, file.renameTo(new File(dir, strName + "." + x.number(148, 10))) ? 0 : 10000, null);
		} else {
			x.reply(REPLY_SIG, 0, Files.readAllBytes(file.toPath()));
		}
	}
}
