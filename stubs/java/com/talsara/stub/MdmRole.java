package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the TalsaRa MDM server: the DRM package request 0x0C00 -> 0x2C00 of mdmdrm.MaMdmDataAttachFile and
 * MaMdmData (4096-byte headers, a 3696-character data part). It reads the header and every block the client sends
 * (certificate, the two documents, sub data 1 and 2, the attachment, the FSSMDM attach block) and builds the package
 * from them: a ZIP with MDMINFO (the header's fields, one "name=value" a line) and one entry per block
 * (cert, org1/&lt;name&gt;, org2/&lt;name&gt;, sub1, sub2, attach, drmattach, attach/&lt;name&gt;).
 * Send modes 1 and 2 send file paths instead of the data: the stand-in reads those files itself and writes the package
 * to the request's DRM file name itself, replying "07777" with no body; otherwise the package is the reply body.
 * A path that names no file is answered 10022.
 */
public class MdmRole extends StubRole {

	static final int WebToMdmServerRep_Sig = 0x2C00;

	// header fields copied to MDMINFO: name, byte offset, width, base64 (1) or plain (0)
	static final Object[][] FIELDS = {
		{"type", 0, 10, 0}, {"localip", 10, 15, 0}, {"localport", 25, 10, 0}, {"user", 295, 64, 0},
		{"username", 359, 128, 1}, {"docid", 551, 128, 1}, {"docaddstring", 1447, 256, 1}, {"flag", 1733, 128, 0},
		{"policy", 1861, 10, 0}, {"author", 1871, 128, 0}, {"ipinfo", 1999, 128, 0}, {"request", 2127, 256, 1},
		{"version", 2383, 2, 0}, {"logserver", 2385, 128, 0}, {"logurl", 2513, 256, 0}, {"logurlparam", 2769, 256, 0},
		{"dn", 3025, 256, 1}, {"authority", 3281, 64, 0}, {"options", 3345, 6, 0}, {"config", 3351, 256, 1},
		{"multidoc", 3607, 32, 0}, {"cellcount", 3639, 3, 0}, {"cellrow", 3642, 3, 0}, {"cp1", 3645, 3, 0},
		{"cp2", 3648, 3, 0}, {"attachmode", 3671, 1, 0}, {"company", 3682, 4, 0}};

	public int headerSize() {
		return 4096;
	}

	public boolean handles(int iSig) {
		return iSig == 0x0C00;
	}

	public void serve(StubExchange x) throws Exception {
		int iSendMode = (int)x.number(3345, 1);
		boolean bPaths = iSendMode == 1 || iSendMode == 2;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			StringBuilder sbInfo = new StringBuilder();
			for (Object[] aField : FIELDS) {
				String strValue = x.field((Integer)aField[1], (Integer)aField[2]);
				sbInfo.append(aField[0]).append('=').append((Integer)aField[3] == 1 ? decode(strValue) : strValue).append('\n');
			}
			entry(zip, "MDMINFO", sbInfo.toString().getBytes(StandardCharsets.UTF_8));
			entry(zip, "cert", x.read(x.number(1703, 10)));
			entry(zip, "org1/" + docName(x, 679, 935), block(x, x.number(1713, 10), bPaths));
			entry(zip, "org2/" + docName(x, 1063, 1319), block(x, x.number(1723, 10), bPaths));
			entry(zip, "sub1", x.read(x.number(3651, 10)));
			entry(zip, "sub2", x.read(x.number(3661, 10)));
			entry(zip, "attach", block(x, x.number(3672, 10), bPaths));
			if (x.number(3686, 10) > 10) {
				// FSSMDM: attach data, then per file name, length, convert flag and the content (or, send mode 1, its path)
				entry(zip, "drmattach", x.read(x.readNumber(10)));
				int iCount = (int)x.readNumber(5);
				for (int i = 0; i < iCount; i++) {
					String strName = decode(new String(x.read(x.readNumber(5)), StandardCharsets.US_ASCII));
					long lSize = x.readNumber(10);
					x.readNumber(5);
					entry(zip, "attach/" + strName, iSendMode == 1 ? block(x, x.readNumber(5), true) : x.read(lSize));
				}
			}
		} catch (NoSuchFileException e) {
			x.readAvailable(200);
			x.reply(WebToMdmServerRep_Sig, 10022, null);
			return;
		}
		if (bPaths) {
			try (FileOutputStream out = new FileOutputStream(decode(x.field(35, 260)))) {
				out.write(bos.toByteArray());
			}
			x.reply(WebToMdmServerRep_Sig, 7777, null);
		} else {
			x.reply(WebToMdmServerRep_Sig, 0, bos.toByteArray());
		}
	}

	/** a block of the body: the data itself, or (bPath) the base64 path of a file to read */
	static byte[] block(StubExchange x, long lLength, boolean bPath) throws Exception {
		byte[] byteBlock = x.read(lLength);
		if (!bPath || lLength == 0) return byteBlock;
		return Files.readAllBytes(Paths.get(decode(new String(byteBlock, StandardCharsets.US_ASCII))));
	}

	/** the client encodes names and paths in its default charset (or the one it was set to) */
	static String decode(String strBase64) {
		return new String(Base64.getMimeDecoder().decode(strBase64));
	}

	/** a document's name from its base64 pre-name and its extension fields */
	static String docName(StubExchange x, int iPreNameOffset, int iExtOffset) {
		String strExt = x.field(iExtOffset, 128);
		String strName = decode(x.field(iPreNameOffset, 256)) + (strExt.isEmpty() ? "" : "." + strExt);
		return strName.isEmpty() ? "data" : strName;
	}

	static void entry(ZipOutputStream zip, String strName, byte[] byteData) throws Exception {
		if (byteData.length == 0) return;
		zip.putNextEntry(new ZipEntry(strName));
		zip.write(byteData);
		zip.closeEntry();
	}
}
