package com.talsara.aes;

/**
 * 암호화할 파일 내용 (MaBlock, MaChecksum 이 읽는다)
 */
public class MaTerminatedFile {
	/**
	 * MaBlock bounds its reads by length, not data.length. data must hold at least length bytes.
	 */
	public byte[] data;
	public int    length;
}
