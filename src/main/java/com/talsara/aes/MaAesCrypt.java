package com.talsara.aes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * These are AES/CBC/NoPadding helpers. Every path uses the same 16-byte IV and stores none with
 * the data, so encrypting and decrypting code must keep identical IVs to match.
 */
public class MaAesCrypt {

	/**
	 * This value also serves as the AES block size in padding16 and extractDataSize.
	 */
	private static final int MA_CRYPT_KEY_SIZE = 16; //AES Key Size
	private static final int BUFFER_SIZE	= 1024*4;
	private static final int MA_CRYPT_BUFFER_SIZE	= 256;
	private static final int MA_RET_LENGTH_SIZE	= 10;

	/**
	 * @return Default Key
	 */
	private static String strGetDefaultKey() {
		// Sixteen ASCII characters, giving a 16-byte AES key.
		char[] chrKey = new char[MA_CRYPT_KEY_SIZE];
		chrKey[ 0]= 'K';		chrKey[ 1]= 'E';		chrKey[ 2]= 'Y';		chrKey[ 3]= '_';
		chrKey[ 4]= 'P';		chrKey[ 5]= 'L';		chrKey[ 6]= 'A';    	chrKey[ 7]= 'C';
		chrKey[ 8]= 'E';		chrKey[ 9]= 'H';		chrKey[10]= 'O';		chrKey[11]= 'L';
		chrKey[12]= 'D';		chrKey[13]= 'E';		chrKey[14]= 'R';		chrKey[15]= '!';
		return new String(chrKey);
	}



	/**
	 * The input length must be a multiple of 16 and the key 16, 24 or 32 bytes, otherwise the
	 * cipher throws and null is returned. Each call starts CBC chaining afresh from the IV.
	 */
	private static byte[] byteCrypt(int crypt_mode, Key key, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    		byte[] aesIV = new byte[MA_CRYPT_KEY_SIZE]; //Initialization Vector(IV)
    		aesIV[0]=0x00; aesIV[1]=0x00; aesIV[2]=0x00; aesIV[3]=0x00; aesIV[4]=0x00; aesIV[5]=0x00; aesIV[6]=0x00; aesIV[7]=0x00;
    		aesIV[8]=0x00; aesIV[9]=0x00; aesIV[10]=0x00; aesIV[11]=0x00; aesIV[12]=0x00; aesIV[13]=0x00; aesIV[14]=0x00; aesIV[15]=0x00;
			cipher.init(crypt_mode, key, new IvParameterSpec(aesIV)); 
			return cipher.doFinal(input);
		} catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 *    AES Encryption
	 *    @param key             Key value
	 *    @param DataIn           Data
	 *    @return               Encrypted Data
	 */
	public static byte[] byteMakeEncrypt(byte[] key, byte[] DataIn) {
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
		// Padding rounds the length up to a multiple of 16 with spaces, e.g. 20 bytes encrypt to
		// 32. byteMakeDecrypt does not strip them.
		return byteCrypt(Cipher.ENCRYPT_MODE, key_spec, padding16(DataIn, 0));
	}
	
	/**
	 *    AES Decryption
	 *    @param key             Key value
	 *    @param DataIn           Data
	 *    @return               Decrypted Data
	 */	
	public static byte[] byteMakeDecrypt(byte[] key, byte[] DataIn) {
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
		// DataIn must already be a multiple of 16 bytes, or the result is null.
		return byteCrypt(Cipher.DECRYPT_MODE, key_spec, DataIn);
	}	
	
	//AES/CBC/NoPadding 

	/**
	 *    AES Encryption, the trailing remainder of less than 16 bytes is kept as is
	 *    @param key             Key value
	 *    @param DataIn          Data
	 *    @param iSize			iSize
	 *    		- if(iSize > 0) Encrypt the Size of Data
	 *    		- if(iSize <= 0) Encrypt the Full Size of DataIn
	 *    @return               Encrypted Data
	 */			
	public static byte[] byteMaMakeEncrypt(byte[] key, byte[] DataIn, int iSize) {
		byte[] arrByteRet = null;
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

		int iLen = 0;
		if (iSize > 0) iLen = iSize;
		else iLen = DataIn.length;
		// Only whole 16-byte blocks are encrypted and the tail passes through unchanged, so the
		// output keeps length iLen. For iLen 37, 32 bytes are encrypted and 5 copied; for iLen
		// below 16 the output is the plain input.
		int iRem = extractDataSize(iLen);
		
		if (iRem > 0) {
			byte[] arrByteTmp = new byte[iLen - iRem];
			System.arraycopy(DataIn, 0, arrByteTmp, 0, iLen-iRem);
			byte[] arrByteRetTmp = byteCrypt(Cipher.ENCRYPT_MODE, key_spec, arrByteTmp);
			arrByteRet = new byte[iLen];
			System.arraycopy(arrByteRetTmp, 0, arrByteRet, 0, iLen-iRem);
			System.arraycopy(DataIn, iLen-iRem	, arrByteRet, iLen-iRem, iRem);
		} else
			arrByteRet = byteCrypt(Cipher.ENCRYPT_MODE, key_spec, java.util.Arrays.copyOf(DataIn, iLen));
		
		return arrByteRet;
	}

	/**
	 *    AES Decryption, the trailing remainder of less than 16 bytes is kept as is
	 *    @param key             Key value
	 *    @param DataIn           Data
	 *    @param iSize			iSize
	 *    		- if(iSize > 0) Decrypt the Size of Data
	 *    		- if(iSize <= 0) Decrypt the Full Size of DataIn
	 *    @return               Decrypted Data
	 */			
	public static byte[] byteMaMakeDecrypt(byte[] key, byte[] DataIn, int iSize) {
		byte[] arrByteRet = null;
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

		int iLen = 0;
		if (iSize > 0) iLen = iSize;
		else iLen = DataIn.length;
		// Uses the same split as byteMaMakeEncrypt, so decrypting with the same iSize restores the
		// input.
		int iRem = extractDataSize(iLen);
		
		if (iRem > 0) {
			byte[] arrByteTmp = new byte[iLen - iRem];
			System.arraycopy(DataIn, 0, arrByteTmp, 0, iLen-iRem);
			byte[] arrByteRetTmp = byteCrypt(Cipher.DECRYPT_MODE, key_spec, arrByteTmp);
			arrByteRet = new byte[iLen];
			System.arraycopy(arrByteRetTmp, 0, arrByteRet, 0, iLen-iRem);
			System.arraycopy(DataIn, iLen-iRem	, arrByteRet, iLen-iRem, iRem);
		} else
			arrByteRet = byteCrypt(Cipher.DECRYPT_MODE, key_spec, java.util.Arrays.copyOf(DataIn, iLen));
		
		return arrByteRet;
	}

	/**
	 *    AES encryption of the file
	 *    @param key             Key value
	 *    @param inFileName      Incoming file name
	 *    @param outFileName     Outgoing file name
	 *    @return                Success: 0, Failure: -1
	 */
	public static int iMakeEncryptFile(byte[] key, String inFileName, String outFileName) {
		return iCryptFile(Cipher.ENCRYPT_MODE, key, inFileName, outFileName);
	}
	
	/**
	 *    AES decryption of the file
	 *    @param key             Key value
	 *    @param inFileName      Incoming file name
	 *    @param outFileName     Outgoing file name
	 *    @return                Success: 0, Failure: -1
	 */
	public static int iMakeDecryptFile(byte[] key, String inFileName, String outFileName) {
		return iCryptFile(Cipher.DECRYPT_MODE, key, inFileName, outFileName);
	}	

	/**
	 * The encrypted file holds the 10-digit plain size, then 4096-byte chunks each encrypted
	 * alone, with the last one padded with spaces. An empty file yields only the header. Returns
	 * 0, or -1 on any exception.
	 */
	private static int iCryptFile(int crypt_mode, byte[] key, String inFileName, String outFileName) { // return : 0(Success), -1(Fail)
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    		byte[] aesIV = new byte[MA_CRYPT_KEY_SIZE]; //Initialization Vector(IV)
    		aesIV[0]=0x00; aesIV[1]=0x00; aesIV[2]=0x00; aesIV[3]=0x00; aesIV[4]=0x00; aesIV[5]=0x00; aesIV[6]=0x00; aesIV[7]=0x00;
    		aesIV[8]=0x00; aesIV[9]=0x00; aesIV[10]=0x00; aesIV[11]=0x00; aesIV[12]=0x00; aesIV[13]=0x00; aesIV[14]=0x00; aesIV[15]=0x00;
			cipher.init(crypt_mode, key_spec, new IvParameterSpec(aesIV)); 
			File fin = new File(inFileName);
			FileInputStream fis = new FileInputStream(fin);
			FileOutputStream fos = new FileOutputStream(outFileName);
			byte[] buff = new byte[BUFFER_SIZE];
			byte[] tmp = new byte[BUFFER_SIZE];
			int d_len = 0;
			int cipher_len = 0;
			int pack_len = 0;
			String strDataSize = new String();
			// the encrypted file starts with the original size as 10 decimal digits
			if (crypt_mode == Cipher.ENCRYPT_MODE) {
				DecimalFormat fmt = new DecimalFormat("0000000000");
				// The size is cast to int, so the header is right only for files shorter than 2^31
				// bytes.
				int iFileSize = (int) fin.length();
				tmp = fmt.format(iFileSize).getBytes();
				fos.write(tmp, 0, MA_RET_LENGTH_SIZE);
			}
			else {
				tmp = new byte[MA_RET_LENGTH_SIZE];
				fis.read(tmp);
				// A short or non-numeric header throws here, which gives -1.
				pack_len = Integer.parseInt(new String(tmp));
			}
			
			while (true) {
				d_len = fis.read(buff); //NOTE : realSize
				if (d_len != -1) {
					cipher_len+=d_len;
					// Encryption treats the first short read as the last chunk and pads it with
					// spaces. Decryption treats a chunk as last once the ciphertext read passes
					// the stored size, then drops the padding, e.g. a size of 20 gives 32 cipher
					// bytes with 12 dropped. The size test is needed when padding fills the last
					// chunk to exactly 4096 bytes, as for a 4090-byte file.
					if (d_len < BUFFER_SIZE || (crypt_mode == Cipher.DECRYPT_MODE && cipher_len > pack_len)) {
						if (crypt_mode == Cipher.ENCRYPT_MODE) {
							tmp = padding16(buff, d_len);
							strDataSize = new String(tmp);
							tmp = cipher.doFinal(tmp);
							fos.write(tmp, 0, tmp.length);
						}
						else {
							tmp = new byte[d_len];
							System.arraycopy(buff, 0, tmp, 0, d_len);
							tmp = cipher.doFinal(tmp);
							int pad_len=0;
							if (cipher_len > pack_len) {
								pad_len=cipher_len - pack_len;
							}
							fos.write(tmp, 0, tmp.length-pad_len);
						}
					}
					else {
						// Each full 4096-byte chunk is a separate doFinal, restarting CBC from the
						// IV. Both directions read in 4096-byte chunks after the header, so the
						// boundaries line up.
						buff = cipher.doFinal(buff);
						fos.write(buff, 0, d_len);
					}
				}				
				else {
					break;
				}
			}
			fis.close();
			fos.close();
			return 0;
		} catch(Exception ex) {
			return -1;
		}
	}
	
	/**
	 *    AES encryption of the file in 256 byte blocks, the trailing remainder of less than 16 bytes is kept as is
	 *    @param key             Key value
	 *    @param inFileName      Incoming file name
	 *    @param outFileName     Outgoing file name
	 *    @return                Success: 0, Failure: -1
	 */
	public static int iMaMakeEncryptFile(byte[] key, String inFileName, String outFileName) {
		return iMaCryptFile(Cipher.ENCRYPT_MODE, key, inFileName, outFileName);
	}
	
	/**
	 *    AES decryption of the file in 256 byte blocks, the trailing remainder of less than 16 bytes is kept as is
	 *    @param key             Key value
	 *    @param inFileName      Incoming file name
	 *    @param outFileName     Outgoing file name
	 *    @return                Success: 0, Failure: -1
	 */
	public static int iMaMakeDecryptFile(byte[] key, String inFileName, String outFileName) {
		return iMaCryptFile(Cipher.DECRYPT_MODE, key, inFileName, outFileName);
	}	

	/**
	 * This scheme is length-preserving and writes no header. Each 4096-byte read is cut into
	 * 256-byte blocks, each encrypted alone, then the rest rounded down to 16 bytes is encrypted
	 * and the last 0 to 15 bytes are copied plain. The same routine decrypts because the split
	 * depends only on read sizes.
	 */
	private static int iMaCryptFile(int crypt_mode, byte[] key, String inFileName, String outFileName) { // return : 0(Success), -1(Fail)
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    		byte[] aesIV = new byte[MA_CRYPT_KEY_SIZE]; //Initialization Vector(IV)
    		aesIV[0]=0x00; aesIV[1]=0x00; aesIV[2]=0x00; aesIV[3]=0x00; aesIV[4]=0x00; aesIV[5]=0x00; aesIV[6]=0x00; aesIV[7]=0x00;
    		aesIV[8]=0x00; aesIV[9]=0x00; aesIV[10]=0x00; aesIV[11]=0x00; aesIV[12]=0x00; aesIV[13]=0x00; aesIV[14]=0x00; aesIV[15]=0x00;
			cipher.init(crypt_mode, key_spec, new IvParameterSpec(aesIV)); 
			FileInputStream fis = new FileInputStream(inFileName);
			FileOutputStream fos = new FileOutputStream(outFileName);
			byte[] buff = new byte[BUFFER_SIZE];
			
			int d_len = 0;
			int loop_cnt = 0;
			int iRem = 0;
			
			byte[] buff256 	= new byte[MA_CRYPT_BUFFER_SIZE];
			byte[] buffRet256 	= new byte[MA_CRYPT_BUFFER_SIZE];
			
			while (true) {
				d_len = fis.read(buff); 
				if (d_len != -1) {
					iRem = extractDataSize(d_len);
					loop_cnt = d_len / MA_CRYPT_BUFFER_SIZE;
					
					for (int i=0 ; i < loop_cnt; i++) {
						System.arraycopy(buff, i*MA_CRYPT_BUFFER_SIZE, buff256, 0, MA_CRYPT_BUFFER_SIZE);
						buffRet256 = cipher.doFinal(buff256);
						fos.write(buffRet256, 0, buffRet256.length);
					}
					if (d_len - loop_cnt*MA_CRYPT_BUFFER_SIZE > 0) {
						// For a 1000-byte read, 3 blocks cover 768 bytes, 224 more are encrypted
						// and the last 8 are copied.
						int iRemEnc = d_len - loop_cnt*MA_CRYPT_BUFFER_SIZE - iRem;
						byte[] tmpEnc1 = new byte[iRemEnc];
						byte[] tmpEnc2 = new byte[iRemEnc];
						System.arraycopy(buff, loop_cnt*MA_CRYPT_BUFFER_SIZE, tmpEnc1, 0, iRemEnc);
						tmpEnc2 = cipher.doFinal(tmpEnc1);  
						fos.write(tmpEnc2, 0, tmpEnc2.length);
						
						if (iRem > 0) {
							byte[] tmp = new byte[iRem];
							System.arraycopy(buff, d_len - iRem, tmp, 0, iRem);
        					fos.write(tmp, 0, tmp.length);
						}
					}					
				}				
				else
					break;
			}
			fis.close();
			fos.close();
			return 0;
		} catch(Exception ex) {
			return -1;
		}
	}
	
	/**
	 * This is the in-memory form of the 256-byte block scheme, and the output has length iLen. The
	 * key is strKey's default-charset bytes, so it must encode to 16, 24 or 32 bytes or null is
	 * returned.
	 */
	private static byte[] byteStreamCrypt(int crypt_mode, String strKey, byte[] buff, int iLen) {
		byte[] key = strKey.getBytes();
		SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
		
		byte[] tmpEnc 	= new byte[iLen];
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    		byte[] aesIV = new byte[MA_CRYPT_KEY_SIZE]; //Initialization Vector(IV)
    		aesIV[0]=0x00; aesIV[1]=0x00; aesIV[2]=0x00; aesIV[3]=0x00; aesIV[4]=0x00; aesIV[5]=0x00; aesIV[6]=0x00; aesIV[7]=0x00;
    		aesIV[8]=0x00; aesIV[9]=0x00; aesIV[10]=0x00; aesIV[11]=0x00; aesIV[12]=0x00; aesIV[13]=0x00; aesIV[14]=0x00; aesIV[15]=0x00;
			cipher.init(crypt_mode, key_spec, new IvParameterSpec(aesIV)); 
			byte[] buff256 	= new byte[MA_CRYPT_BUFFER_SIZE];
			byte[] tmp = new byte[MA_CRYPT_BUFFER_SIZE];

			int loop_cnt = 0;
			int iRem = 0;
			
			iRem = extractDataSize(iLen);
			loop_cnt = iLen / MA_CRYPT_BUFFER_SIZE;
			
			for (int i=0 ; i < loop_cnt; i++) {
				System.arraycopy(buff, i*MA_CRYPT_BUFFER_SIZE, buff256, 0, MA_CRYPT_BUFFER_SIZE);
				tmp = cipher.doFinal(buff256); 
				System.arraycopy(tmp, 0, tmpEnc, i*MA_CRYPT_BUFFER_SIZE, MA_CRYPT_BUFFER_SIZE);
			}
			if ( iLen - MA_CRYPT_BUFFER_SIZE*loop_cnt > 0) {
				int iEncRem = iLen - (MA_CRYPT_BUFFER_SIZE*loop_cnt) - iRem;
				byte[] tmpEnc1 = new byte[iEncRem];
				byte[] tmpEnc2 = new byte[iEncRem];
				System.arraycopy(buff, MA_CRYPT_BUFFER_SIZE*loop_cnt, tmpEnc1, 0, iEncRem);
				tmpEnc2 = cipher.doFinal(tmpEnc1); 
				System.arraycopy(tmpEnc2, 0, tmpEnc, MA_CRYPT_BUFFER_SIZE*loop_cnt, iEncRem);
				
				if (iRem > 0) {
					byte[] tmpRem = new byte[iRem];
					System.arraycopy(buff, MA_CRYPT_BUFFER_SIZE*loop_cnt+iEncRem, tmpRem, 0, iRem);  
					System.arraycopy(tmpRem, 0, tmpEnc, MA_CRYPT_BUFFER_SIZE*loop_cnt+iEncRem, iRem);
				}
			}
			return tmpEnc;
		} catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 *               AES encryption of the stream
	 *    @param strKey         Key value
	 *    @param buff           Plain text
	 *    @param iLen            Plain text size
	 *    @return                   Encrypted data
	 */
	public static byte[] byteStreamEncrypt(String strKey, byte[] buff, int iLen) {
		String strucKey = new String();
		// Keys that are null or shorter than 16 characters are replaced by strGetDefaultKey.
		if ((strKey == null) || (strKey.length() < MA_CRYPT_KEY_SIZE))
			strucKey = strGetDefaultKey();
		else
			strucKey = strKey;
		return byteStreamCrypt(Cipher.ENCRYPT_MODE, strucKey, buff, iLen);
	}
	
	/**
	 *                  AES decryption of the stream
	 *    @param strKey         Key value
	 *    @param DataIn      Cipher text
	 *    @param iLen            Cipher text size
	 *    @return               Decrypted data
	 */
	public static byte[] byteStreamDecrypt(String strKey, byte[] DataIn, int iLen) {
		String strucKey = new String();
		if ((strKey == null) || (strKey.length() < MA_CRYPT_KEY_SIZE))
			strucKey = strGetDefaultKey();
		else
			strucKey = strKey;
		return byteStreamCrypt(Cipher.DECRYPT_MODE, strucKey, DataIn, iLen);
	}

	/**
	 * padding with spaces up to a multiple of 16 bytes
	 * @param buff			input data
	 * @param iLen	Actual size of the data
	 * @return	padding corresponding byte array
	 */	
	private static byte[] padding16(byte[] buff, int iLen) {
		int iDLen = 0;
		byte[] buffRet = null;
		
		// An iLen of 0 or less means the whole buffer; otherwise only the first iLen bytes are
		// used.
		if (iLen > 0) iDLen = iLen;
		else iDLen = buff.length;
		// For example, 20 bytes give padLen 12 and a 32-byte result ending in 0x20s, while a
		// length of 32 gives padLen 16, which means no padding.
		int padLen = MA_CRYPT_KEY_SIZE - (iDLen % MA_CRYPT_KEY_SIZE); //현재 buffer에 MA_CRYPT_KEY_SIZE를 채우기 위해 필요한 길이
		if (padLen < MA_CRYPT_KEY_SIZE) { //최초 buffer 길이가 MA_CRYPT_KEY_SIZE의 배수인 경우는 패딩 안함!
			int cipherLen = iDLen + padLen; //cipher 사이즈
			byte[] tmp = new byte[cipherLen]; //add pading
			
			System.arraycopy(buff, 0, tmp, 0, iDLen);
			
			int i = 1;
			while (i < padLen+1) {
				tmp[cipherLen-i] = 0x20;
				i++;
			}
			buffRet = tmp;
			String str = new String(tmp);
		}
		else {
			buffRet = new byte[iDLen];
			System.arraycopy(buff, 0, buffRet, 0, iDLen);
		}
		return buffRet;
	}
	
	/**
	 * Check the size of data that is left over after whole AES blocks
	 * @param iDLen	Actual size of the data
	 * @return	remainder value
	 */	
	private static int extractDataSize(int iDLen) {
		//잉여 데이터 사이즈(MA_CRYPT_KEY_SIZE 단위로 처리하고 남은 데이터 사이즈)
		return iDLen % MA_CRYPT_KEY_SIZE;
	}

	/**
	 * Produces two lowercase hex digits per byte with no separator, e.g. {0x0A, (byte)0xFF} gives
	 * "0aff".
	 */
	public static String byte2hex(byte[] b) {
	    // String Buffer can be used instead
	    String hs = "";
	    String stmp = "";
	   
	    for (int n = 0; n < b.length; n++) {
	      stmp = Integer.toHexString(b[n] & 0xFF);
	      if (stmp.length() == 1) hs = hs + "0" + stmp;
	      else hs = hs + stmp;     
	     
	      if (n<b.length-1)  hs = hs + "";      
	    }
	   
	    return hs;
	}
	
	/**
	 * Null or empty input gives null. With an odd length the last character is ignored, and
	 * non-hex characters throw NumberFormatException.
	 */
	public static byte[] hex2byte(String hs) {
		if((hs==null) || (hs.length()==0))
			return null;
		byte [] btReturn = new byte[hs.length() / 2];
		for (int i = 0; i < btReturn.length; i++) {
			btReturn[i] = (byte) Integer.parseInt(
				hs.substring(2 * i, 2* i + 2), 16);
		}
		return btReturn;

	}
	
	/**
	 * Reverses strMaEncryptArgument, and the result keeps the space padding added on encryption.
	 */
	public static byte[] byteMaDecryptArgument(byte[] key, String strHex) {
		return byteMakeDecrypt(key, hex2byte(strHex));
	}	

	/**
	 * Returns hex of the space-padded ciphertext, so the text is twice the input length rounded up
	 * to a multiple of 16.
	 */
	public static String strMaEncryptArgument(byte[] key, byte[] DataIn) {
		return byte2hex(byteMakeEncrypt(key, DataIn));
	}
}
