package com.talsara.stub;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the TalsaRa crypt server of fps.macrypt (0x0302 -> 0x3302, 4096-byte headers): encrypts and decrypts
 * for real with its own AES key (made once, kept in &lt;stub.dir&gt;/crypt.key; the client sends no key).
 * Request: @0 mode(1): 1 encrypt, 2 decrypt (javax.crypto.Cipher's ENCRYPT_MODE, DECRYPT_MODE); @1 subcommand(1);
 * @2 path(512); @514 length(10); then the bytes. AES/CBC/PKCS5Padding, the random IV before the encrypted bytes.
 * Reply "%05d%010d" + the result; 90001 no bytes or an unknown mode, 10000 bytes that don't decrypt.
 */
public class CryptRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		int iMode = (int)x.number(0, 1);
		byte[] byteIn = x.read(x.number(514, 10));
		if (byteIn.length == 0 || (iMode != Cipher.ENCRYPT_MODE && iMode != Cipher.DECRYPT_MODE)) {
			x.reply(0x3302, 90001, null);
			return;
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] byteOut;
		try {
			if (iMode == Cipher.ENCRYPT_MODE) {
				cipher.init(iMode, key());
				byte[] byteIv = cipher.getIV();
				byte[] byteData = cipher.doFinal(byteIn);
				byteOut = Arrays.copyOf(byteIv, byteIv.length + byteData.length);
				System.arraycopy(byteData, 0, byteOut, byteIv.length, byteData.length);
			} else {
				cipher.init(iMode, key(), new IvParameterSpec(Arrays.copyOf(byteIn, 16)));
				byteOut = cipher.doFinal(byteIn, 16, byteIn.length - 16);
			}
		} catch (Exception e) {
			x.reply(0x3302, 10000, null);
			return;
		}
		x.reply(0x3302, 0, byteOut);
	}

	static synchronized SecretKeySpec key() throws Exception {
		File fileKey = new File(StubServer.dataDir(), "crypt.key");
		if (!fileKey.isFile()) {
			byte[] byteKey = new byte[16];
			new SecureRandom().nextBytes(byteKey);
			Files.write(fileKey.toPath(), byteKey);
		}
		return new SecretKeySpec(Files.readAllBytes(fileKey.toPath()), "AES");
	}
}
