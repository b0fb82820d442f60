/*
 * Builds 16-byte IV blocks: random via MaRijndaelCBC.getRandomByte, all zero, or copied from the
 * first 16 bytes of an array that must hold at least 16.
 */
package com.talsara.aes;

public class MaInitialValue{
	
	static MaBlock generateIV(boolean random) {
		int iv_length = 16;
		MaBlock iv = new MaBlock(iv_length);
    		if(random) {
			for(int i = 0; i < iv_length; i++) 
	   			iv.data[i] = MaRijndaelCBC.getRandomByte();
		} else {
	  		iv.fillWith((byte)0x00);
		}
		return iv;
	}

	static MaBlock returnIV(byte[] file) {
		int iv_length = 16;
		MaBlock iv = new MaBlock(iv_length);
    		System.arraycopy(file, 0, iv.data, 0, iv_length);
		return iv;
	}
}
