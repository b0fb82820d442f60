/*
 * AES in CBC mode without padding, applied to byte arrays and files, plus hex conversion helpers.
 * Every cipher is set up with the same fixed IV, and each doFinal call resets the cipher to that
 * state, so every group of bytes handed to one doFinal call is processed independently of the
 * others. Lengths that are not a multiple of 16 are handled in one of two ways: they are padded
 * with spaces (byteMakeEncrypt, iCryptFile), or their trailing unaligned bytes are copied through
 * unchanged (byteStreamCrypt, byteMaMakeEncrypt/Decrypt, iMaCryptFile). Failures come back as null
 * or -1 rather than as exceptions.
 */
package com.talsara.aes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MaAesCrypt 
{
	/**
	 * Minimum caller key length in characters; a null key or a shorter one is replaced by the
	 * default key.
	 */
	private static final int MA_CRYPT_KEY_SIZE = 16;
	/**
	 * Read buffer size for iCryptFile and iMaCryptFile; it is a multiple of 16, so a full buffer
	 * needs no padding.
	 */
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Chunk size for the stream and iMaCryptFile paths: 256 bytes, or sixteen AES blocks, each
	 * chunk passed to its own doFinal call.
	 */
	private static final int MA_CRYPT_BUFFER_SIZE = 16*16;
	/**
	 * Width of the decimal plain-length header that iCryptFile writes in front of encrypted file
	 * data.
	 */
	private static final int MA_RET_LENGTH_SIZE = 10;

	/**
	 * Builds the fallback key used by byteStreamEncrypt and byteStreamDecrypt; its sixteen
	 * single-byte characters give a 128-bit AES key.
	 */
	private static String strGetDefaultKey()
	{
		char[] cTemp = new char[MA_CRYPT_KEY_SIZE];
		
		cTemp[0] = 'K';	cTemp[1] = 'E';	cTemp[2] = 'Y';	cTemp[3] = '_';
		cTemp[4] = 'P';	cTemp[5] = 'L';	cTemp[6] = 'A';	cTemp[7] = 'C';
		cTemp[8] = 'E';	cTemp[9] = 'H';	cTemp[10] = 'O';cTemp[11] = 'L'; 
		cTemp[12] = 'D';cTemp[13] = 'E';cTemp[14] = 'R';cTemp[15] = '!';
		
		return new String(cTemp);
	}
	
	/**
	 * Runs one AES/CBC/NoPadding pass over the whole array. The input length must be a multiple of
	 * 16 and the key 16, 24 or 32 bytes long; otherwise init or doFinal throws, the exception is
	 * swallowed and null is returned.
	 */
	private static byte[] byteCrypt(int mode, Key key, byte[] bytePlain)
	{
		Cipher    cipher;

		byte[] byteIV =
		{
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0',
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0'
		};

		try
		{
			cipher = Cipher.getInstance("AES/CBC/NoPadding");

			cipher.init(mode, key, new IvParameterSpec(byteIV));
			return cipher.doFinal(bytePlain);
		}
		catch (Exception e) { }
		return null;
	}

	/**
	 * Processes the first length bytes in 256-byte chunks, each through a separate doFinal, so
	 * every chunk restarts from the IV. The tail after the last full chunk is split: its
	 * 16-aligned part goes through the cipher and its last length % 16 bytes are copied unchanged.
	 * Example: length 600 gives two chunks (512 bytes) and a tail of 88, of which 80 bytes at
	 * offset 512 are processed and 8 bytes at offset 592 are copied as they are. The output has
	 * exactly length bytes; any exception, including a length beyond inStream, returns null.
	 */
	private static byte[] byteStreamCrypt(int mode, String uKey, byte[] inStream, int length)
	{
		SecretKeySpec key = new SecretKeySpec(uKey.getBytes(), "AES");
		byte[] byteTargetStream = new byte[length];
    	
    	Cipher cipher;
    	byte[] byteIV =
    	{
   		'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0',
   		'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0'
    	};
    	
    	byte[] temp = null;
    	
    	int dataSize = 0;
    	int fileSize = 0;
    	int count = 0;

    	byte[] inData = new byte[MA_CRYPT_BUFFER_SIZE];
    	byte[] outData = new byte[MA_CRYPT_BUFFER_SIZE];
    	byte[] input = null;
    	byte[] output = null;
    	
    	try
    	{
    		cipher = Cipher.getInstance("AES/CBC/NoPadding");
    		cipher.init(mode, key, new IvParameterSpec(byteIV));
    		
    		// Because 256 is a multiple of 16, length % 16 is also the size of the unaligned part
    		// of the tail.
    		dataSize = extractDataSize(length);
    		
    		fileSize = length;
    		
    		count = (length/MA_CRYPT_BUFFER_SIZE);
    		
    		int i;
    		for(i=0; i < count; i++)
    		{
    			System.arraycopy(inStream, i * MA_CRYPT_BUFFER_SIZE, inData, 0, MA_CRYPT_BUFFER_SIZE);
    			temp = cipher.doFinal(inData);
    			System.arraycopy(temp, 0, byteTargetStream, i * MA_CRYPT_BUFFER_SIZE, MA_CRYPT_BUFFER_SIZE);
    		}
    		if(fileSize > count*MA_CRYPT_BUFFER_SIZE)
    		{
    	    		input = new byte[(fileSize-count*MA_CRYPT_BUFFER_SIZE) - dataSize];
    	    		output = new byte[input.length];
    			
    	    		System.arraycopy(inStream, (i * MA_CRYPT_BUFFER_SIZE), input, 0, input.length);
    	    		output = cipher.doFinal(input);
    	    		System.arraycopy(output, 0, byteTargetStream, (i * MA_CRYPT_BUFFER_SIZE), output.length);

    	    		// The trailing unaligned bytes skip the cipher, so encryption and decryption
    	    		// both leave them identical.
    	    		input = new byte[dataSize];
    	    		System.arraycopy(inStream, (i * MA_CRYPT_BUFFER_SIZE)+output.length, input, 0, dataSize);
    	    		System.arraycopy(input, 0, byteTargetStream, (i * MA_CRYPT_BUFFER_SIZE)+output.length, input.length);
    		}
    	}
    	catch (Exception e) { return null; }
    	return byteTargetStream;
	}
	
	/**
	 * A null key, or one shorter than 16 characters, is replaced by the default key. A longer key
	 * is used as it is, and its platform-charset bytes must be 16, 24 or 32 long, or the cipher
	 * init fails and null is returned.
	 */
	public static byte[] byteStreamEncrypt(String uKey, byte[] inStream, int length)
	{
		String key = new String();
		
		if(uKey == null || uKey.length() < MA_CRYPT_KEY_SIZE)
			key = strGetDefaultKey();
		else
			key = uKey;
		return byteStreamCrypt(Cipher.ENCRYPT_MODE, key, inStream, length);
		
	}

	/**
	 * Applies the same key fallback as byteStreamEncrypt, so data encrypted with a short key is
	 * decrypted with the same default key.
	 */
	public static byte[] byteStreamDecrypt(String uKey, byte[] inStream, int length)
	{
		String key = new String();

		if(uKey == null || uKey.length() < MA_CRYPT_KEY_SIZE)
			key = strGetDefaultKey();
		else
			key = uKey;
		return byteStreamCrypt(Cipher.DECRYPT_MODE, key, inStream, length);
	}

	/**
	 * Returns a copy of the first iDataSize bytes (or of the whole array when iDataSize is 0 or
	 * less), extended with space bytes (32) up to the next multiple of 16. Example: 20 bytes
	 * receive 12 spaces to make 32, while 32 bytes are copied with no padding. byteMakeDecrypt
	 * leaves these spaces in its result.
	 */
	private static byte[] padding16(byte[] bytePlain, int iDataSize)
	{
		int iSize = 0;
		byte[] byteTemp = null;

		byte[] bytePadPlain = null;

		if(iDataSize > 0)
			iSize = iDataSize;
		else
			iSize = bytePlain.length;

		int plainRestSize = 16 - (iSize % 16);
		if(plainRestSize < 16)
		{
			byteTemp = new byte[iSize + plainRestSize];
			System.arraycopy(bytePlain, 0, byteTemp, 0, iSize);
			for( int i = 1; i < plainRestSize + 1; i++)
				byteTemp[byteTemp.length - i]=32;

			String szByteTemp = new String(byteTemp);
			bytePadPlain = byteTemp;
		}
		else
		{
			bytePadPlain = new byte[iSize];
			System.arraycopy(bytePlain, 0, bytePadPlain, 0, iSize);
		}
		return bytePadPlain;

	}    
	
	/**
	 * Counts the bytes past the last full 16-byte block; for example, 37 gives 5.
	 */
	private static int extractDataSize(int iSize)
	{
		return iSize % 16;
	}

	/**
	 * Produces lowercase hex with two digits per byte; values under 16 get a leading zero, so 0x0A
	 * becomes 0a.
	 */
	public static String byte2hex(byte[] b) 
	{
		String hs = "";
		String stmp = "";
	
		for (int n = 0; n < b.length; n++) 
		{
			stmp = (Integer.toHexString(b[n] & 0XFF));
		    
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
		   	else
		   		hs = hs + stmp;
		    
		}
	    
		return hs;
	}
	
	/**
	 * Reads two hex digits per byte. Null or empty input gives null, an odd trailing digit is
	 * ignored, and a pair that is not hex throws NumberFormatException. Values above 7f wrap to
	 * negative bytes, so ff gives -1.
	 */
	public static byte[] hex2byte(String s) 
	{
		if ((s == null) || (s.length() == 0)) return null;
    	
		byte[] ba = new byte[s.length() / 2];
    	
		for (int i = 0; i < ba.length; i++)
			ba[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    	
		return ba;
	}
	
	/**
	 * Pads the input to a multiple of 16 with spaces before encrypting, so any input length works;
	 * the result can be up to 15 bytes longer than the input.
	 */
	public static byte[] byteMakeEncrypt(byte[] byteKey, byte[] inStream)
	{
	     SecretKeySpec key = new SecretKeySpec(byteKey, "AES");

	     return byteCrypt(Cipher.ENCRYPT_MODE, key, padding16(inStream, 0));
	}

	/**
	 * The input must already be a multiple of 16, as byteMakeEncrypt produces, or null is
	 * returned; the pad spaces stay in the result.
	 */
	public static byte[] byteMakeDecrypt(byte[] byteKey, byte[] inStream)
	{
		SecretKeySpec key = new SecretKeySpec(byteKey, "AES");

		return byteCrypt(Cipher.DECRYPT_MODE, key, inStream);
	}

	/**
	 * Works on the first dataSize bytes (the whole array when dataSize is 0 or less) and returns
	 * an array of that same size. Example: 37 bytes give 32 encrypted bytes followed by the last 5
	 * bytes copied unchanged. If the aligned part fails to encrypt, the null from byteCrypt makes
	 * the following arraycopy throw.
	 */
	public static byte[] byteMaMakeEncrypt(byte[] byteKey, byte[] inData, int dataSize)
	{
		
		int iSize = 0;
		
		SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
		
	    byte[] byteTemp = null;		
	    byte[] bytePadPlain = null;
	    
	    if(dataSize > 0)
	    	iSize = dataSize;
	    else
	    	iSize = inData.length;
	    
	    int srSize = extractDataSize(iSize);
	    
	    // Only the 16-byte aligned part is encrypted; the remainder is copied as is
	    if(srSize >0)
	    {
	    	byteTemp = new byte[iSize - srSize];
	    	byte[] encData;
	    	
	    	System.arraycopy(inData, 0, byteTemp, 0, iSize - srSize);
	    	
			encData = byteCrypt(Cipher.ENCRYPT_MODE, key, byteTemp);
			
			bytePadPlain = new byte[iSize];
			
			System.arraycopy(encData, 0, bytePadPlain, 0, iSize-srSize);
			System.arraycopy(inData, iSize-srSize, bytePadPlain, iSize-srSize, srSize);
	    }
	    else
	    	bytePadPlain = byteCrypt(Cipher.ENCRYPT_MODE, key, java.util.Arrays.copyOf(inData, iSize));

		
	    return bytePadPlain;
	}    
	

	/**
	 * Inverse of byteMaMakeEncrypt with the same split: the aligned prefix is decrypted and the
	 * trailing size % 16 bytes are copied back unchanged, just as they were stored.
	 */
	public static byte[] byteMaMakeDecrypt(byte[] byteKey, byte[] inData, int dataSize)
	{
		int iSize = 0;
		
		SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
		
	    byte[] byteTemp = null;		
	    byte[] bytePadPlain = null;
	    
	    if(dataSize > 0)
	    	iSize = dataSize;
	    else
	    	iSize = inData.length;
	    
	    int srSize = extractDataSize(iSize);
	   
	    if(srSize > 0)
	    {
	    	byteTemp = new byte[iSize - srSize];
	    	byte[] decData;
	    	
	    	System.arraycopy(inData, 0, byteTemp, 0, iSize - srSize);
	    	
	    	decData = byteCrypt(Cipher.DECRYPT_MODE, key, byteTemp);
			
			bytePadPlain = new byte[iSize];
			
			System.arraycopy(decData, 0, bytePadPlain, 0, iSize-srSize);
			System.arraycopy(inData, iSize-srSize, bytePadPlain, iSize-srSize, srSize);
	    }
	    else
	    	bytePadPlain = byteCrypt(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(inData, iSize));

	    return bytePadPlain;
	}    

	/**
	 * Returns 0 on success and -1 on any exception; the target file starts with the plain-length
	 * header.
	 */
	public static int iMakeEncryptFile(byte[] byteKey, String SrcFileName, String TagFileName)
	{
		return iCryptFile (Cipher.ENCRYPT_MODE, byteKey, SrcFileName, TagFileName);
	}
	
	public static int iMakeDecryptFile(byte[] byteKey, String SrcFileName, String TagFileName)
	{
		return iCryptFile (Cipher.DECRYPT_MODE, byteKey, SrcFileName, TagFileName);
	}
	
	/**
	 * In encrypt mode, writes the source length as 10 zero-padded decimal digits, then encrypts
	 * each 4096-byte read with its own doFinal and space-pads the final short read. In decrypt
	 * mode, reads that header, decrypts each read, and trims the last one so the output matches
	 * the recorded length. Example: a 5000-byte file becomes the header, 4096 bytes, then 904
	 * bytes padded to 912; on decrypt nTotal reaches 5008, so off is 8 and 904 bytes are written.
	 */
	private static int iCryptFile(int mode, byte[] byteKey, String SrcFileName, String TagFileName)
	{
		SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
		
		Cipher cipher;
		byte[] byteIV =
		{
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0',
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0'
		};
		
		try
		{
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, key, new IvParameterSpec(byteIV));

			File ifile = new File(SrcFileName); 
			FileInputStream Input = new FileInputStream (ifile);
			FileOutputStream Output = new FileOutputStream (TagFileName);
		
			byte buf[] = new byte[BUFFER_SIZE];
			byte outbuf[] = new byte[BUFFER_SIZE];
			int iCount = 0;
			int nTotal = 0;
			long off = 0;
			
			String szMakeTime = new String();
			
			byte[] rbyteLength = new byte[MA_RET_LENGTH_SIZE];
			
			long lFileSize = 0;
			
			// Encrypted files start with the plain length as 10 decimal digits
			if (mode == Cipher.ENCRYPT_MODE)
			{
				DecimalFormat decFileSize = new DecimalFormat("0000000000");
				lFileSize = (int)ifile.length();
				
				Output.write(decFileSize.format(lFileSize).getBytes(), 0, MA_RET_LENGTH_SIZE);
			}
			else
			{
				// The header has to be consumed first, so that the loop sees only cipher text and
				// nTotal counts cipher bytes alone.
				Input.read(rbyteLength);
				lFileSize = Integer.parseInt(new String(rbyteLength));
			}

			while ((iCount = Input.read(buf)) != -1 )
			{
				nTotal += iCount;
				// In encrypt mode a short read marks the end of the file; in decrypt mode, passing
				// the recorded length also means the padded last block has been reached.
				if (iCount < BUFFER_SIZE || (mode == Cipher.DECRYPT_MODE && nTotal > lFileSize))
				{					
					if (mode == Cipher.ENCRYPT_MODE)
					{
						byte[] temp_buf = padding16(buf, iCount);

					
						outbuf = cipher.doFinal(temp_buf);
						Output.write(outbuf, 0, outbuf.length);

					}
					else
					{
						byte[] temp_buf = new byte[iCount];

						System.arraycopy(buf, 0, temp_buf, 0, iCount);

						outbuf = cipher.doFinal(temp_buf);

						// off stays 0 unless the cipher text runs past the recorded length, and in
						// that case the surplus is the space padding to drop.
						if(nTotal > lFileSize)
							off = nTotal - lFileSize;
							
						Output.write(outbuf, 0, outbuf.length - (int)off);
					}
				}
				else
				{
					// A full 4096-byte buffer is already block-aligned, so it is processed with no
					// padding.
					Output.write(cipher.doFinal(buf), 0, iCount);
				}
			}
			Input.close();
			Output.close();
		}
		catch (Exception e)
		{
			return -1;
		}
		return 0;
	}
	
	/**
	 * Returns 0 or -1; the output is the same size as the input and carries no header.
	 */
	public static int iMaMakeEncryptFile(byte[] byteKey, String SrcFileName, String TagFileName)
	{
		return iMaCryptFile (Cipher.ENCRYPT_MODE, byteKey, SrcFileName, TagFileName);
	}
	
	public static int iMaMakeDecryptFile(byte[] byteKey, String SrcFileName, String TagFileName)
	{
		return iMaCryptFile (Cipher.DECRYPT_MODE, byteKey, SrcFileName, TagFileName);
	}
	/**
	 * Cuts each read buffer into 256-byte chunks, each through its own doFinal, then processes the
	 * aligned part of the tail and writes its last count % 16 bytes unchanged. The mode only
	 * selects the cipher direction, so encryption and decryption share this layout; chunk
	 * boundaries follow the byte count that each read returns.
	 */
	private static int iMaCryptFile(int mode, byte[] byteKey, String SrcFileName, String TagFileName)
	{
		SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
		
		Cipher cipher;
		byte[] byteIV =
		{
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0',
			'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0'
		};
		
		try
		{
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, key, new IvParameterSpec(byteIV));

			FileInputStream fip = new FileInputStream (SrcFileName);
			FileOutputStream fop = new FileOutputStream (TagFileName);
		
			byte buf[] = new byte[BUFFER_SIZE];
			int offsetSize = 0;
			int count = 0;
			long gap = 0;
			long size = 0;

			byte[] temp = null;
			byte[] inData = new byte[MA_CRYPT_BUFFER_SIZE];
			byte[] outData = new byte[MA_CRYPT_BUFFER_SIZE];
			byte[] input;
			byte[] output;
			
			while ((count = fip.read(buf)) != -1 )
			{
				int dataSize = extractDataSize(count);
				
				int i;
				for(i=0; i < count/MA_CRYPT_BUFFER_SIZE; i++)
				{
					System.arraycopy(buf, i * MA_CRYPT_BUFFER_SIZE, inData, 0, MA_CRYPT_BUFFER_SIZE);
					temp = cipher.doFinal(inData);	
					fop.write(temp, 0, temp.length);
				}
				if(count > i*MA_CRYPT_BUFFER_SIZE)
				{
					input = new byte[(count-i*MA_CRYPT_BUFFER_SIZE)-dataSize];
					output = new byte[input.length];
				
					System.arraycopy(buf, (i * MA_CRYPT_BUFFER_SIZE), input, 0, input.length);
					output = cipher.doFinal(input);
					fop.write(output, 0, output.length);

					// Reuses inData as scratch space for the unaligned bytes, which are written
					// without going through the cipher.
					System.arraycopy(buf, (i * MA_CRYPT_BUFFER_SIZE) + output.length, inData, 0, dataSize);
					
					fop.write(inData, 0, dataSize);
				}
			}
			
			fip.close();
			fop.close();
		}
		catch (Exception e) 
		{
			return -1;
		}
	
		return 0;
	}
}
