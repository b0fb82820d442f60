package com.talsara.example;

import java.util.Arrays;

import javax.crypto.Cipher;

import com.talsara.fps.macrypt;
import com.talsara.fps.masavefile;

/**
 * What a program using the library writes: it saves a meta file on the meta-file server and reads it back, then
 * encrypts and decrypts bytes on the crypt server, and prints what came back.
 * Run against a running server stand-in (see README.md): mvn -q test-compile exec:java@example
 * Arguments (optional): server host list, meta-file port, crypt port (default 127.0.0.1 18100 18110).
 */
public class ServerJobsExample {

	public static void main(String[] args) {
		String strHost = args.length > 0 ? args[0] : "127.0.0.1";
		int iSavePort = args.length > 1 ? Integer.parseInt(args[1]) : 18100;
		int iCryptPort = args.length > 2 ? Integer.parseInt(args[2]) : 18110;

		// 메타 파일 저장 후 다시 가져오기
		masavefile czSave = new masavefile();
		String strMeta = "doc=EX-2024-001;user=kim;pages=3";
		String strRet = czSave.strSaveMetaFile(strHost, iSavePort, "example.meta", strMeta, "kim", "");
		System.out.println("save meta file   : " + strRet);
		strRet = czSave.strGetMetaFile(strHost, iSavePort, "example.meta", "", "");
		System.out.println("get meta file    : code " + strRet.substring(0, 5) + ", content [" + strRet.substring(5) + "]");

		// 서버 키로 암호화, 복호화
		macrypt czCrypt = new macrypt();
		byte[] bytePlain = "TalsaRa example: secret bytes".getBytes();
		byte[] byteEnc = czCrypt.byteMaCrypt(strHost, iCryptPort, Cipher.ENCRYPT_MODE, "", bytePlain);
		System.out.println("encrypted        : " + byteEnc.length + " bytes");
		byte[] byteDec = czCrypt.byteMaCrypt(strHost, iCryptPort, Cipher.DECRYPT_MODE, "", byteEnc);
		System.out.println("decrypted        : [" + new String(byteDec) + "] " + (Arrays.equals(bytePlain, byteDec) ? "(same as the input)" : "(DIFFERENT)"));
	}
}
