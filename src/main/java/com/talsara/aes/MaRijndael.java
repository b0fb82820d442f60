/*
 * Encrypts and decrypts byte arrays in 16-byte blocks with a 16-byte key, through the
 * Rijndael_Algorithm instance made in the constructor, in two formats. The MOBILE pair zero-fills
 * the data up to a multiple of 16 and prefixes a 20-byte header: the ten-character marker, then
 * the original length as ten decimal digits. Its decryption returns unmarked input unchanged and
 * cuts the output back to the stored length. The Rijndael pair keeps the length, encrypting whole
 * blocks and copying a trailing remainder unchanged. The one-argument overloads supply a built-in
 * key, and iWriteFile and iReadFile move whole arrays to and from files.
 */
package com.talsara.aes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
public class MaRijndael
{
	Rijndael_Algorithm czRijndael;
	/**
	 * The header marker that btMaEncryptDataMOBILE writes and btMaDecryptDataMOBILE checks; the
	 * header code copies exactly its first 10 bytes.
	 */
	private String strpFlag;

	public MaRijndael() {
		czRijndael = new Rijndael_Algorithm();
		strpFlag = new String("MAMOBILENC");
	}

	/**
	 * Left-pads with zeros by appending the number to iDigits zeros and dropping as many leading
	 * characters as the number has digits, e.g. 42 with 10 digits gives "000000000042" and then
	 * "0000000042"; the result is always the last iDigits characters.
	 */
	String strFormatString(int iSrc, int iDigits) {
		String strRet = "";
		String strTmp = Integer.toString(iSrc);
		String strZeros = "";
		for(int x=0; x<iDigits; x++)
		{
			strZeros = strZeros + "0";
		}
		strRet = strZeros + strTmp;
		strRet = strRet.substring(strTmp.length());
		return strRet;
	}

	private String strGetKey_MOBILE() {
		char[] chrKey = new char[16];
		chrKey[ 0]= 'K';
		chrKey[ 1]= 'E';
		chrKey[ 2]= 'Y';
		chrKey[ 3]= '_';
		chrKey[ 4]= 'P';
		chrKey[ 5]= 'L';
		chrKey[ 6]= 'A';
		chrKey[ 7]= 'C';
		chrKey[ 8]= 'E';
		chrKey[ 9]= 'H';
		chrKey[10]= 'O';
		chrKey[11]= 'L';
		chrKey[12]= 'D';
		chrKey[13]= 'E';
		chrKey[14]= 'R';
		chrKey[15]= '!';
		return new String(chrKey);
	}
	public byte[] btMaEncryptDataMOBILE(byte btDataIn[]) {
		return btMaEncryptDataMOBILE(btDataIn, strGetKey_MOBILE());
	}

	public byte[] btMaEncryptDataMOBILE(byte btDataIn[], String strKeyIn) {
		int iOrgSize = btDataIn.length;				
		// Rounds up to the next multiple of 16, e.g. 20 becomes 20+16-4 = 32, while 32 and 0 stay
		// as they are; the new array is zero-filled by Java, so the added bytes are zeros.
		int iPaddedSize = (iOrgSize%16==0? iOrgSize : iOrgSize+16-(iOrgSize%16));
		byte[] btDataInPadded = new byte[iPaddedSize];
		
		System.arraycopy(btDataIn,0,btDataInPadded,0,iOrgSize);
		
		try
		{
			byte btDataSrc[] = btDataInPadded;
			int iOutLength = btDataSrc.length;	 // padded size
			byte btResult[] = new byte[iOutLength];
			byte btKey[] = strKeyIn.getBytes();	// the key or passphrase
						
			int iKeySize = 16;
			// The key is the string's bytes in the platform default charset and must be exactly 16
			// of them, otherwise null is returned before any block is processed.
			if(btKey.length != 16)
				return null;
			Object key = czRijndael.makeKey(btKey, iKeySize);		
	
			for (int i = 0; i < iOutLength / 16; i++)
			{
				byte[] btCipher = new byte[16];
				for (int j = 0; j < 16; j++)
				{
					btCipher[j] = btDataSrc[i * 16 + j];
				}
		
				byte[] btEncrypted = new byte[16];
				
				// Only the first 16 bytes of each blockEncrypt result are kept, and each block is
				// encrypted on its own without chaining.
				System.arraycopy(czRijndael.blockEncrypt(btCipher, 0, key, 16), 0, btEncrypted, 0, 16);					
				
				for (int j = 0; j < 16; j++)
				{
					btResult[i * 16 + j] = btEncrypted[j];
				}
			}
			// The output is laid out as marker at 0 to 9, length digits at 10 to 19 and cipher
			// blocks from 20, so 20 input bytes yield 20+32 = 52 bytes.
			int iPackSize = iOutLength+20;	//NOTE: Header(MAMOBILENC)(10)+ OrgSize(10) + Encrypt
			int iPos = 0;
			byte[] btTmp;
			byte[] btPack = new byte[iPackSize];
			
			// strFormatString yields exactly 10 characters, matching the 10-byte copy below.
			String strOrgSize = strFormatString(iOrgSize,10);		

			btTmp = strpFlag.getBytes(); 	
			System.arraycopy(btTmp, 0, btPack, 0, 10);
			iPos+=10;

			btTmp = strOrgSize.getBytes(); 	
			System.arraycopy(btTmp, 0, btPack, 10, 10);
			iPos+=10;
			
			System.arraycopy(btResult, 0, btPack, iPos, iOutLength);

			return btPack;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	


	public byte[] btMaDecryptDataMOBILE(byte btDataIn[]) {
		return btMaDecryptDataMOBILE(btDataIn, strGetKey_MOBILE());
	}

	public byte[] btMaDecryptDataMOBILE(byte btDataIn[], String strKeyIn) {
		int iPos = 0;
		int iReadSize = 10;
		byte[] btTmp = new byte[iReadSize];

		// Math.min lets input shorter than 10 bytes be compared without an exception; the unfilled
		// zero bytes then fail the marker test.
		System.arraycopy(btDataIn,0,btTmp,0,Math.min(iReadSize, btDataIn.length));
		String strHeader = new String(btTmp);

		if(!strHeader.equals(strpFlag))
		{
			// Data without the marker is handed back as the same array, not decrypted.
			return btDataIn;
		}
		iPos+=10;
		
		try
		{
			// btTmp is reused for the ten length digits; non-digit text makes parseInt throw,
			// which is caught and gives null.
			System.arraycopy(btDataIn,iPos,btTmp,0,iReadSize);
			iPos+=10;

			int iOrgSize = Integer.parseInt(new String(btTmp));

			int iPaddedSize = (iOrgSize%16==0? iOrgSize : iOrgSize+16-(iOrgSize%16));
			byte[] btDataInPadded = new byte[iPaddedSize];
			
			// The input must hold at least 20 plus the padded size bytes, or arraycopy throws and
			// null is returned; e.g. a stored length of 20 reads 32 bytes from offset 20.
			System.arraycopy(btDataIn,20,btDataInPadded,0,iPaddedSize);
			
			byte btDataSrc[] = btDataInPadded;
			int iOutLength = btDataSrc.length;	 // padded size
			byte btResult[] = new byte[iOutLength];
			byte btKey[] = strKeyIn.getBytes();	// the key or passphrase
						
			int iKeySize = 16;
			if(btKey.length != 16)
				return null;
			Object key = czRijndael.makeKey(btKey, iKeySize);		
	
			for (int i = 0; i < iOutLength / 16; i++)
			{
				byte[] btCipher = new byte[16];
				byte[] btDecipher = new byte[16];
				for (int j = 0; j < 16; j++)
				{
					btCipher[j] = btDataSrc[i * 16 + j];
				}
		
				btDecipher = czRijndael.blockDecrypt(btCipher, 0, key);
			
				for (int j = 0; j < 16; j++)
				{
					btResult[i * 16 + j] = btDecipher[j];
				}
			}
			// Keeping only iOrgSize bytes drops the zero fill added during encryption.
			byte[] btUnPack = new byte[iOrgSize];
			System.arraycopy(btResult, 0, btUnPack, 0, iOrgSize);
			return btUnPack;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private String strGetKey() {
		char[] chrKey = new char[16];
		chrKey[ 0]= 'K';
		chrKey[ 1]= 'E';
		chrKey[ 2]= 'Y';
		chrKey[ 3]= '_';
		chrKey[ 4]= 'P';
		chrKey[ 5]= 'L';
		chrKey[ 6]= 'A';
		chrKey[ 7]= 'C';
		chrKey[ 8]= 'E';
		chrKey[ 9]= 'H';
		chrKey[10]= 'O';
		chrKey[11]= 'L';
		chrKey[12]= 'D';
		chrKey[13]= 'E';
		chrKey[14]= 'R';
		chrKey[15]= '!';
		return new String(chrKey);
	}
	private static String strGetPdfKey() {
		char[] chrKey = new char[16];
		chrKey[ 0]= 'K';
		chrKey[ 1]= 'E';
		chrKey[ 2]= 'Y';
		chrKey[ 3]= '_';
		chrKey[ 4]= 'P';
		chrKey[ 5]= 'L';
		chrKey[ 6]= 'A';
		chrKey[ 7]= 'C';
		chrKey[ 8]= 'E';
		chrKey[ 9]= 'H';
		chrKey[10]= 'O';
		chrKey[11]= 'L';
		chrKey[12]= 'D';
		chrKey[13]= 'E';
		chrKey[14]= 'R';
		chrKey[15]= '!';
		return new String(chrKey);
	}
	public byte[] btMaDecryptRijndael(byte btDataIn[]) {
		return btMaDecryptRijndael(btDataIn, strGetKey());
	}

	/**
	 * Works on raw input with no header, so the result always has the same length as btDataIn.
	 */
	public byte[] btMaDecryptRijndael(byte btDataIn[], String strKeyIn) {
	
		try
		{
			byte btDataSrc[] = btDataIn;
			int iOutLength = btDataSrc.length;	 // Save the original size
			byte btResult[] = new byte[iOutLength];
			byte btKey[] = strKeyIn.getBytes();	// the key or passphrase
						
			int iKeySize = 16;
			if(btKey.length != 16)
				return null;
			Object key = czRijndael.makeKey(btKey, iKeySize);		
	
			for (int i = 0; i < iOutLength / 16; i++)
			{
				byte[] btCipher = new byte[16];
				byte[] btDecipher = new byte[16];
				for (int j = 0; j < 16; j++)
				{
					btCipher[j] = btDataSrc[i * 16 + j];
				}
		
				btDecipher = czRijndael.blockDecrypt(btCipher, 0, key);
			
				for (int j = 0; j < 16; j++)
				{
					btResult[i * 16 + j] = btDecipher[j];
				}
			}
			// the trailing remainder of less than 16 bytes is copied unchanged
			if (iOutLength%16 > 0) {
				byte[] btTmp 	= new byte[16];
				byte[] btTmpR 	= new byte[16];
				// For 37 input bytes, blocks cover bytes 0 to 31 and 37%16 = 5 bytes, 32 to 36,
				// pass through unchanged.
				for (int x = 0; x < iOutLength%16; x++)
					btTmp[x]= btDataSrc[(iOutLength/16)*16+x]; 
				for (int x = 0; x < iOutLength%16; x++)
					btTmpR[x] = btTmp[x];
				for (int x = 0; x < iOutLength%16; x++)
					btResult[(iOutLength/16)*16+x] = btTmpR[x]; 
			}
			
			return btResult;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public byte[] btMaEncryptRijndael(byte btDataIn[]) {
		return btMaEncryptRijndael(btDataIn, strGetKey());
	}

	/**
	 * Mirrors btMaDecryptRijndael: the same 16-byte key and the same length are needed to get the
	 * input back, and any bytes after the last whole block stay unencrypted.
	 */
	public byte[] btMaEncryptRijndael(byte btDataIn[], String strKeyIn) {
		try
		{
			byte btDataSrc[] = btDataIn;
			int iOutLength = btDataSrc.length;	 // Save the original size
			byte btResult[] = new byte[iOutLength];
			byte btKey[] = strKeyIn.getBytes();	// the key or passphrase
						
			int iKeySize = 16;
			if(btKey.length != 16)
				return null;
			Object key = czRijndael.makeKey(btKey, iKeySize);		
	
			for (int i = 0; i < iOutLength / 16; i++)
			{
				byte[] btCipher = new byte[16];
				for (int j = 0; j < 16; j++)
				{
					btCipher[j] = btDataSrc[i * 16 + j];
				}
		
				byte[] btEncrypted = new byte[16];
				
				System.arraycopy(czRijndael.blockEncrypt(btCipher, 0, key, 16), 0, btEncrypted, 0, 16);					
				
				for (int j = 0; j < 16; j++)
				{
					btResult[i * 16 + j] = btEncrypted[j];
				}
			}
			// the trailing remainder of less than 16 bytes is copied unchanged
			if (iOutLength%16 > 0) {
				byte[] btTmp 	= new byte[16];
				byte[] btTmpR 	= new byte[16];
				for (int x = 0; x < iOutLength%16; x++)
					btTmp[x]= btDataSrc[(iOutLength/16)*16+x]; 
				for (int x = 0; x < iOutLength%16; x++)
					btTmpR[x] = btTmp[x];
				for (int x = 0; x < iOutLength%16; x++)
					btResult[(iOutLength/16)*16+x] = btTmpR[x]; 
			}
			
			return btResult;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 *                   Save a file
	 *    @param strFileName  File Name
	 *    @param byteData     data
	 *    @return             0 Save: -1 Save failure
	 */
	public int iWriteFile(String strFileName, byte[] byteData) {
		// Any failure, including a null name or null data thrown inside the try, ends as -1; an
		// empty name returns -1 before opening anything.
		int iStatus = 0;
		try {
			if(strFileName.length() <= 0) {
				return -1;
			}
			// try-with-resources closes the file stream even when the write throws.
			try (FileOutputStream file = new FileOutputStream(strFileName)) {
				DataOutputStream dataout = new DataOutputStream(file);
				dataout.write(byteData, 0, byteData.length);
			}
		} catch(Exception ex) {
			iStatus = -1;
		}
			return iStatus;
	}
	/**
	 *                  Imported file
	 *    @param strFileName  File Name
	 *    @return             Contents imported
	 */
	public byte[] iReadFile(String strFileName) {
		int iReadlen = 0;
		byte[] arrByte = null;
		try {
			if(strFileName.length() <= 0) {
				return arrByte;
			}
			RandomAccessFile curfile = new RandomAccessFile(strFileName, "r");
			// The size is taken from a separate handle that is closed before reading, and is cast
			// to int.
			int iFileSize = (int) curfile.length();
			curfile.close();
			arrByte = null;
			byte[] byteData = new byte[iFileSize];
			FileInputStream fis = new FileInputStream(strFileName);
			DataInputStream iBuffer = new DataInputStream(fis);
			// A single read call is made; if it returns fewer than iFileSize bytes, null is
			// returned instead of a partial array.
			iReadlen = iBuffer.read(byteData, 0, iFileSize);
			iBuffer.close();
			if(iReadlen == iFileSize)
				arrByte = byteData;
		} catch(Exception ex) {
			arrByte = null;
		}
			return arrByte;
	}
}
