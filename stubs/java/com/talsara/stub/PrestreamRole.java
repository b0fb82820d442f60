package com.talsara.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringTokenizer;

/**
 * STAND-IN for the TalsaRa FPS prestream server (fps.maprestreambase64, fps.mamakemeta64tag), 0x0310 -> 0x3400,
 * 4096-byte headers: method(4), key(1), juminKey(1), printCount(2), folder(128), dataLen(16), wmFlag(1),
 * retry(14), "0"(5), tempPath(1024); then the document and, when wmFlag != '0', a 1024-byte watermark block.
 * Meta text made from the document: the key token (5th '^' token of folder), the original input after a
 * "CMPORG..." token, then the document in base64 (and "|WM|" + watermark key when a watermark is asked).
 * Methods "BM"/"BV": the 2D image bundle, one BMP drawn per page of the document (pages split at '\f',
 * an empty page is "NO"). Temp-file mode (dataLen 0, tempPath set): reads tempPath, writes it to tempPath.meta.
 */
public class PrestreamRole extends StubRole {

	static final int SIG_REQ = 0x0310;
	static final int SIG_REP = 0x3400;

	public int headerSize() {
		return 4096;
	}

	public boolean handles(int iSig) {
		return iSig == SIG_REQ;
	}

	public void serve(StubExchange x) throws Exception {
		String strMethod = x.field(0, 4);
		String strFolder = x.field(8, 128);
		long lDataLen = x.number(136, 16);
		String strWmFlag = x.field(152, 1);
		String strTempPath = x.field(172, 1024);

		byte[] byteDoc = x.read(lDataLen);
		String strWmKey = "";
		if (!strWmFlag.equals("0") && !strWmFlag.isEmpty()) {
			byte[] byteWm = x.read(1024);
			strWmKey = new String(byteWm, 528, 256).trim();
		}
		boolean bTempFile = lDataLen == 0 && !strTempPath.isEmpty();
		if (bTempFile) {
			File fIn = new File(strTempPath);
			if (!fIn.isFile()) {
				x.reply(SIG_REP, 10022, null);		// original file read error
				return;
			}
			byteDoc = Files.readAllBytes(fIn.toPath());
		}
		if (byteDoc.length == 0) {
			x.reply(SIG_REP, 10019, null);			// data is null
			return;
		}

		byte[] byteAnswer;
		if (strMethod.startsWith("BM") || strMethod.startsWith("BV")) {
			List<byte[]> listPages = new ArrayList<>();
			for (String strPage : new String(byteDoc).split("\f", -1))
				listPages.add(strPage.isEmpty() ? null : StubImages.bmp((strMethod + strPage).getBytes(), strMethod.startsWith("BV") ? 25 : 21));
			byteAnswer = StubImages.bundle(listPages);
		} else {
			StringTokenizer st = new StringTokenizer(strFolder, "^");
			String strToken = "";
			for (int i = 0; st.hasMoreTokens(); i++) {
				String strNext = st.nextToken();
				if (i == 4 && strNext.length() > 1) strToken = strNext;
			}
			StringBuilder sb = new StringBuilder(strToken);
			if (strToken.startsWith("CMPORG")) sb.append(new String(byteDoc));
			sb.append(Base64.getEncoder().encodeToString(byteDoc));
			if (!strWmKey.isEmpty()) sb.append("|WM|").append(strWmKey);
			byteAnswer = sb.toString().getBytes();
		}

		if (bTempFile) {
			Files.write(new File(strTempPath + ".meta").toPath(), byteAnswer);
			x.reply(SIG_REP, 0, null);
		} else {
			x.reply(SIG_REP, 0, byteAnswer);
		}
	}
}
