/*
 * Encrypts and decrypts whole files and byte arrays with AES in CBC mode and no padding, using the
 * 16-character key from getSuperKey and an all-zero IV. The two file entry points both go through
 * iMaCryptFile, which reads 4096-byte chunks, runs each full 256-byte slice through its own
 * doFinal, and writes the bytes past the last 16-byte boundary unchanged. The byte-array methods
 * go through byteCrypt, which builds a fresh cipher per call and returns null on any exception.
 * byteMakeEncrypt space-pads its input to a multiple of 16, while the byteMa pair keep the output
 * length equal to the input length.
 */
package com.talsara.aria;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MaAriaCrypt {
	
	public static final int MAX_ENCRYPT_FILE_BUFFER_SIZE = (1024 * 1024); // 1MByte
	
	/**
	 * Serves as the key length, the IV length and the AES block size that remainders are measured
	 * against.
	 */
	private static final int MA_CRYPT_KEY_SIZE = 16;
	
	private static final int BUFFER_SIZE = 4096;
	/**
	 * A multiple of 16, so every full slice can go through the NoPadding cipher as it is.
	 */
	private static final int MA_CRYPT_BUFFER_SIZE = 256;
	private static final int MA_RET_LENGTH_SIZE = 10;
	
	
	/**
	 * Fills the characters one index at a time; callers turn the result into key bytes through
	 * getBytes() on every use.
	 */
	private static String getSuperKey() {
		char[] cArSuperKey = new char[MA_CRYPT_KEY_SIZE];
		cArSuperKey[0]  = 'R';
		cArSuperKey[1]  = 'E';
		cArSuperKey[2]  = 'P';
		cArSuperKey[3]  = 'L';
		cArSuperKey[4]  = 'A';
		cArSuperKey[5]  = 'C';
		cArSuperKey[6]  = 'E';
		cArSuperKey[7]  = '_';
		cArSuperKey[8]  = 'M';
		cArSuperKey[9]  = 'E';
		cArSuperKey[10] = '_';
		cArSuperKey[11] = 'K';
		cArSuperKey[12] = 'E';
		cArSuperKey[13] = 'Y';
		cArSuperKey[14] = '1';
		cArSuperKey[15] = '6';
		return (new String(cArSuperKey));
	}
	
	/**
	 * Gives the bytes past the last 16-byte boundary, for example 1000 gives 8 (62 × 16 = 992) and
	 * 4096 gives 0.
	 */
	private static int extractDataSize(int iFileSize) {
		int iFileRemainder = iFileSize % MA_CRYPT_KEY_SIZE;
		return iFileRemainder;
	}
	
	/**
	 * Returns 0 on success and -1 after any exception, which is the same contract as the decrypt
	 * counterpart.
	 */
	public static int iMaMakeEncryptFile(String sSrcFileName, String sDstFileName) {
		return iMaCryptFile(Cipher.ENCRYPT_MODE, sSrcFileName, sDstFileName);
	}
	
	public static int iMaMakeDecryptFile(String sSrcFileName, String sDstFileName) {
		return iMaCryptFile(Cipher.DECRYPT_MODE, sSrcFileName, sDstFileName);
	}
	
	/**
	 * Crypts the file in 256-byte blocks; the trailing part that is not a multiple
	 * of 16 bytes is copied to the output unchanged.
	 */
	private static int iMaCryptFile(int mode, String sSrcFileName, String sDstFileName) {
		byte[] pRawData          = null;
		byte[] pEncryptData      = null;
		
		byte[] pReadBuffer       = new byte[BUFFER_SIZE];
		byte[] pTempBuffer       = new byte[MA_CRYPT_BUFFER_SIZE];
		byte[] pRetBuffer        = new byte[MA_CRYPT_BUFFER_SIZE];

		SecretKeySpec secretKey  = null;
		IvParameterSpec ivSpec   = null;
		Cipher cipherMode        = null;

		FileInputStream iStream  = null;
		FileOutputStream fOutStream  = null;
		
		int  iBufferSize         = 0;
		int  iReadCount          = 0;
		int  iDataRemainder      = 0;
		int  iWholeDataCount     = 0;
		int  i,j,k,m             = 0;
		
		
		try {
			// The cipher is initialised once, and each doFinal resets it to that initial state, so
			// every slice starts its chain from the zero IV and can be reversed on its own.
			secretKey   = new SecretKeySpec(getSuperKey().getBytes(), "AES");
			ivSpec      = new IvParameterSpec(new byte[MA_CRYPT_KEY_SIZE]);
			cipherMode  = Cipher.getInstance("AES/CBC/NoPadding");
			cipherMode.init(mode, secretKey, ivSpec);

			iStream = new FileInputStream(sSrcFileName);
			fOutStream = new FileOutputStream(sDstFileName);
			
			// Each read result is treated as an independent chunk, so a short read moves where the
			// slice and remainder boundaries fall in the output.
			while ((iReadCount = iStream.read(pReadBuffer)) != -1) {
				iBufferSize = iReadCount;
				pRawData = new byte[iBufferSize];
				for(i=0; i<iBufferSize; i++)
					pRawData[i] = pReadBuffer[i];
				
				iDataRemainder = extractDataSize(iBufferSize); /* 16byte 나머지 */
				// For a 1000-byte read this gives 3 whole slices (768 bytes) and a remainder of 8.
				iWholeDataCount = (iBufferSize / MA_CRYPT_BUFFER_SIZE);
				
				
				int ii;
				for (ii=0; ii<iWholeDataCount; ii++) {
					for (j=0; j<MA_CRYPT_BUFFER_SIZE; j++)
						pTempBuffer[j] = pRawData[ii*MA_CRYPT_BUFFER_SIZE+j];
					
					pEncryptData = cipherMode.doFinal(pTempBuffer);
					
					fOutStream.write(pEncryptData, 0, pEncryptData.length);
				}
				
				
				// With 1000 bytes the tail is 1000 − 768 − 8 = 224 bytes, which is encrypted in
				// one call, and then the 8 leftover bytes are written in clear. A tail under 16
				// bytes makes iLength 0, so only the plain bytes are written.
				if (ii * MA_CRYPT_BUFFER_SIZE < iBufferSize) {
					int iLength = iBufferSize - (ii*MA_CRYPT_BUFFER_SIZE) - iDataRemainder;
					byte[] pLastBuffer = new byte[iLength];
					
					for(k=0; k<iLength; k++)
						pLastBuffer[k] = pRawData[ii*MA_CRYPT_BUFFER_SIZE+k];
					
					pEncryptData = cipherMode.doFinal(pLastBuffer);
					fOutStream.write(pEncryptData, 0, pEncryptData.length);

					pRetBuffer = new byte[iDataRemainder];
					for (m=0; m < iDataRemainder; m++)
						pRetBuffer[m] = pRawData[ii * MA_CRYPT_BUFFER_SIZE + iLength + m];
					
					fOutStream.write(pRetBuffer, 0, pRetBuffer.length);
				}
				pRawData = null;
			}
			
			iStream.close();
			fOutStream.close();
		} catch (Exception e) {
			System.out.println("iMaCryptFile() error...");
			return -1;
		}
		return 0;
	}
	
	/**
	 * Space padding makes the result a multiple of 16, for example 20 bytes become 32.
	 * byteMakeDecrypt does not strip the spaces.
	 */
	public static byte[] byteMakeEncrypt(byte[] sRawData) {
		return byteCrypt(Cipher.ENCRYPT_MODE, new SecretKeySpec(getSuperKey().getBytes(), "AES"), padding16(sRawData, 0));
	}
	
	/**
	 * The input length must be a multiple of 16. Otherwise the cipher throws and byteCrypt returns
	 * null.
	 */
	public static byte[] byteMakeDecrypt(byte[] sRawData) {
		return byteCrypt(Cipher.DECRYPT_MODE, new SecretKeySpec(getSuperKey().getBytes(), "AES"), sRawData);
	}
	
	/**
	 * A positive len limits the work to that prefix of sRawData. For len 37, the first 32 bytes
	 * are encrypted, the last 5 are copied unchanged, and the result has 37 bytes.
	 */
	public static byte[] byteMaMakeEncrypt(byte[] sRawData, int len) {
		byte[] baByteCrypt = null;
		SecretKeySpec secretKey = null;
		
		byte[] baData = null;
		byte[] baLeftOverData = null;

		int iLength = 0;
		int iLeftOverLen = 0;
		
		secretKey = new SecretKeySpec(getSuperKey().getBytes(),"AES");

		if (len > 0) {
			iLength = len;
		} else {
			iLength = sRawData.length;
		}
		
		iLeftOverLen = extractDataSize(iLength);
		
		if (iLeftOverLen > 0) { // padding check
			baData = new byte[iLength - iLeftOverLen];
			System.arraycopy(sRawData, 0, baData, 0, iLength-iLeftOverLen);

			baByteCrypt = byteCrypt(Cipher.ENCRYPT_MODE, secretKey, baData);

			baData = new byte[iLength];
			System.arraycopy(baByteCrypt, 0, baData, 0, iLength-iLeftOverLen);
			System.arraycopy(sRawData, iLength-iLeftOverLen, baData, iLength-iLeftOverLen, iLeftOverLen);
		} else {
			baLeftOverData = new byte[iLength];
			System.arraycopy(sRawData, 0, baLeftOverData, 0, iLength);
			
			// This path runs only for an aligned length, and it returns whatever byteCrypt gives,
			// including null.
			baData = byteCrypt(Cipher.ENCRYPT_MODE, secretKey, baLeftOverData);
		}
		
		return baData;
	}
	
	/**
	 * Mirrors byteMaMakeEncrypt, so the same len must be passed to recover the plain prefix and
	 * the unchanged tail.
	 */
	public static byte[] byteMaMakeDecrypt(byte[] sEncryptData, int len) {
		byte[] baByteDecrypt = null;
		SecretKeySpec secretKey = null;
		
		byte[] baData = null;
		byte[] baLeftOverData = null;
		
		int iLength = 0;
		int iLeftOverLen = 0;
		
		secretKey = new SecretKeySpec(getSuperKey().getBytes(), "AES");
		
		if (len > 0) {
			iLength = len;
		} else {
			iLength = sEncryptData.length;
		}

		iLeftOverLen = extractDataSize(iLength);
		
		if (iLeftOverLen > 0)  { // padding check
			baData = new byte[iLength-iLeftOverLen];
			System.arraycopy(sEncryptData, 0, baData, 0, iLength-iLeftOverLen);

			baByteDecrypt = byteCrypt(Cipher.DECRYPT_MODE, secretKey, baData);
			baData = new byte[iLength];
			System.arraycopy(baByteDecrypt, 0, baData, 0, iLength-iLeftOverLen);
			System.arraycopy(sEncryptData, iLength-iLeftOverLen, baData, iLength-iLeftOverLen, iLeftOverLen);
		} else {
			baLeftOverData = new byte[iLength];
			System.arraycopy(sEncryptData, 0, baLeftOverData, 0, iLength);
			
			baData = byteCrypt(Cipher.DECRYPT_MODE, secretKey, baLeftOverData);
		}

		return baData;
	}

	/**
	 * Pads the data with spaces up to a multiple of 16 bytes.
	 */
	private static byte[] padding16(byte[] sRawData, int len) {
		byte[] baData    = null;
		int    iLen      = 0;
		int    iOver     = 0;
		int    i, j      = 0;
		
		if (len > 0)
			iLen = len;
		else
			iLen = sRawData.length;

		// iOver lies between 1 and 16, and 16 means the length is already aligned. For example,
		// with iLen 20 we get 20 % 16 = 4, iOver 12 and plen 32.
		iOver = MA_CRYPT_KEY_SIZE - (iLen % MA_CRYPT_KEY_SIZE);
		
		if (iOver < MA_CRYPT_KEY_SIZE) {
			int plen = iLen + iOver;
			baData = new byte[plen];
			System.arraycopy(sRawData, 0, baData, 0, iLen);
			
			// Overwrites the last iOver positions from the end with spaces.
			for (i=1; i<(iOver+1); i++) {
				baData[(plen-i)] = ' ';
			}
			String dd = new String(baData);
		}
		else {
			baData = new byte[iLen];
			System.arraycopy(sRawData, 0, baData, 0, iLen);
		}

		return baData;
	}
	
	/**
	 * Every call creates and initialises its own Cipher with a zero IV. Any failure, including a
	 * length that is not a multiple of 16, comes back as null, so callers must check for it.
	 */
	private static byte[] byteCrypt(int mode, Key key, byte[] sRawData) {
		IvParameterSpec ivSpec = null;
		Cipher cipherMode = null;

		try {
			ivSpec = new IvParameterSpec(new byte[MA_CRYPT_KEY_SIZE]);
			cipherMode = Cipher.getInstance("AES/CBC/NoPadding");
			cipherMode.init(mode, key, ivSpec);

			return cipherMode.doFinal(sRawData);
		} catch (Exception e) {
			return null;
		}
	}

}
