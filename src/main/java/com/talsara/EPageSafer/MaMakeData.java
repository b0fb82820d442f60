/*
 * Packs a signature and an optional watermark into one record, compresses it and returns it as
 * Base64 text, and reads such text back. A record holds the D_HEADER marker, a 10-character sign
 * length, the sign bytes, a 10-character watermark length and the watermark bytes. Compression
 * writes the byte array as a serialized object into a GZIP stream. Errors come back as 4-digit
 * code strings, as their bytes or as int codes, rather than as exceptions.
 */
package com.talsara.EPageSafer;

import com.talsara.futils.MaBase64Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MaMakeData {

	
	public static final int MAX_RET_CODE = 4;
	/**
	 * Width of each length field and of the header marker.
	 */
	static final int MAX_RET_LENGTH_SIZE = 10;
	
	/**
	 * Record marker; it has to encode to exactly 10 bytes, because 10 bytes are copied and then
	 * compared with it.
	 */
	static final String	D_HEADER = new String("MARKANYFPS");	
	
	/**
	 * Error codes returned as strings or bytes; the E_I constants hold the same codes as ints for
	 * iGenMaOrgFile.
	 */
	static final String E_PARAMETER_SIGN_SIZE = new String("9001");
	static final String E_PARAMETER_WM_SIZE   = new String("9002");
	static final String E_HEADER            = new String("9100");
	static final int E_IHEADER            	= 9100;
	static final String E_COMPRESS          = new String("9200");
	static final String E_UNCOMPRESS        = new String("9201");
	static final int E_ICOMPRESS          	= 9200;
	static final int E_IUNCOMPRESS        	= 9201;
	
	/**
	 * Lays out the marker, sign length, sign bytes, watermark length and watermark bytes in an
	 * array sized exactly for them, then compresses and Base64-encodes it. Lengths are
	 * left-aligned digits padded with spaces, so 123 becomes 123 followed by seven spaces. Returns
	 * E_COMPRESS if compression failed.
	 */
	public String strMakeSignWmData(int iSignDataLength, byte[] pbSignData, int iWatermarkLength,
								byte[] byteWatermark)
	{
		int     iCount = 0;
		int     iBeginOfCount = 0;
		String  strResult = new String();
		byte[]  byteResult = new byte[iSignDataLength + iWatermarkLength + MAX_RET_LENGTH_SIZE * 3];
		String  strSignDataLength, strWatermarkLength;
		
		strSignDataLength = strIntToStr(iSignDataLength, MAX_RET_LENGTH_SIZE, ' ');
		strWatermarkLength = strIntToStr(iWatermarkLength, MAX_RET_LENGTH_SIZE, ' ');
	
		System.arraycopy(D_HEADER.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		System.arraycopy(strSignDataLength.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		System.arraycopy(pbSignData, 0, byteResult, iCount, iSignDataLength);
		iCount += iSignDataLength;
		System.arraycopy(strWatermarkLength.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		System.arraycopy(byteWatermark, 0, byteResult, iCount, iWatermarkLength);
		iCount += iWatermarkLength;
		
		// byteGZipCompress signals failure with a 1-byte array; real GZIP output is never that
		// short, so checking the length is enough.
		byte[] compressData = byteGZipCompress(byteResult);
		if(compressData.length == 1)
			return E_COMPRESS;
		
		return MaBase64Utils.base64Encode(compressData);
	}

	/**
	 * Uses the same layout as strMakeSignWmData with a watermark length of 0 and no watermark
	 * bytes, so readers see an empty watermark field.
	 */
	public String strMakeSignData(int iSignDataLength, byte[] pbSignData)
	{
		int     iCount = 0;
		int     iBeginOfCount = 0;
		String  strResult = new String();
		byte[]  byteResult = new byte[iSignDataLength + MAX_RET_LENGTH_SIZE * 3];
		String  strSignDataLength, strWatermarkLength;
		int iWatermarkLength = 0;
		
		strSignDataLength = strIntToStr(iSignDataLength, MAX_RET_LENGTH_SIZE, ' ');
		strWatermarkLength = strIntToStr(iWatermarkLength, MAX_RET_LENGTH_SIZE, ' ');
	
		System.arraycopy(D_HEADER.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		System.arraycopy(strSignDataLength.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		System.arraycopy(pbSignData, 0, byteResult, iCount, iSignDataLength);
		iCount += iSignDataLength;
		System.arraycopy(strWatermarkLength.getBytes(), 0, byteResult, iCount, MAX_RET_LENGTH_SIZE);
		iCount += MAX_RET_LENGTH_SIZE;
		
		byte[] compressData = byteGZipCompress(byteResult);
		if(compressData.length == 1)
			return E_COMPRESS;
		
		return MaBase64Utils.base64Encode(compressData);
	}
	
	/**
	 * Decodes and decompresses the text, checks the marker, skips the sign block using its own
	 * length field, and returns the watermark bytes. On failure it returns the bytes of
	 * E_UNCOMPRESS, E_HEADER or E_PARAMETER_WM_SIZE (for a watermark length below 1). A malformed
	 * length field throws NumberFormatException.
	 */
	public byte[] byteGetWaterMark(int iSignDataLength, String szWmengData)
	{
		int     iCount = 0;
		int     iDataLength = 0;
		int     iCompareLength = MAX_RET_LENGTH_SIZE;			
		String  szComparePatten = new String();
		byte[]	byteHeader = new byte[iCompareLength];
		byte[]	byteLength = new byte[iCompareLength];
		String  strLength = new String();
		int i=0; int j=0;

		byte[] byteDecompressData = byteGZipUnCompress(MaBase64Utils.base64Decode(szWmengData));
		
		if(byteDecompressData.length == 1)
			return E_UNCOMPRESS.getBytes();
		
		System.arraycopy(byteDecompressData, 0, byteHeader, 0, iCompareLength);
		iCount += iCompareLength;
		
		szComparePatten = new String(byteHeader);
		
		if (szComparePatten.equals(D_HEADER))
		{

			System.arraycopy(byteDecompressData, iCount, byteLength, 0, iCompareLength);			
			
			strLength = new String(byteLength);
			// trim removes the space padding before parsing; the offset then moves past both the
			// length field and the sign bytes.
			iCount += iCompareLength + Integer.parseInt(strLength.trim());
			
			System.arraycopy(byteDecompressData, iCount, byteLength, 0, iCompareLength);
			strLength = new String(byteLength);
			iCount += iCompareLength;
			
			if ( ( iDataLength = Integer.parseInt(strLength.trim())) < 1)
			{
				return E_PARAMETER_WM_SIZE.getBytes();
			}
			byte[]  byteData = new byte[iDataLength];
			System.arraycopy(byteDecompressData, iCount, byteData, 0, iDataLength);
			
			return byteData;
		}
		else 
		{
			return E_HEADER.getBytes();
		}
	}
	
	/**
	 * Pulls the first length-prefixed block out of the decoded record and writes a file holding
	 * the caller's sign length, pbSignData, the block length and the block. Here lengths use the
	 * fill '0', which vToChar turns into zero bytes, so 42 is written as 4, 2 and eight zero
	 * bytes. Returns 0, -1 on a write error, E_IUNCOMPRESS or E_IHEADER.
	 */
	public int iGenMaOrgFile(String szDstFileName, int iSignData, byte[] pbSignData, int iWmData, String szWmengData)
	{
		
		int	iCount = 0;
		int     iDataLength = 0;
		int     iCompareLength = MAX_RET_LENGTH_SIZE;			
		String	szComparePatten = new String();
		byte[]	byteHeader = new byte[iCompareLength];
		byte[]	byteLength = new byte[iCompareLength];
		String  strLength = new String();
		
		int i=0; int j=0;
		byte[] byteDecompressData = byteGZipUnCompress(MaBase64Utils.base64Decode(szWmengData));
		
		if(byteDecompressData.length == 1)
			return E_IUNCOMPRESS;
		
		System.arraycopy(byteDecompressData, 0, byteHeader, 0, iCompareLength);
		iCount += iCompareLength;
		
		szComparePatten = new String(byteHeader);
		
		if (szComparePatten.equals(D_HEADER))
		{
			System.arraycopy(byteDecompressData, iCount, byteLength, 0, iCompareLength);			
			strLength = new String(byteLength);
			iDataLength = Integer.parseInt(strLength.trim());
			iCount += iCompareLength;
			
			byte[]  byteData = new byte[iDataLength];
			System.arraycopy(byteDecompressData, iCount, byteData, 0, iDataLength);
			
			String strSignDataLength = new String();
			String strDataLength   = new String();
			
			strSignDataLength = strIntToStr(iSignData, MAX_RET_LENGTH_SIZE, '0');
			strDataLength = strIntToStr(iDataLength, MAX_RET_LENGTH_SIZE, '0');
			
			byte[] sign = strSignDataLength.getBytes();
			byte[] log = strDataLength.getBytes();
			
			File fFile = new File(szDstFileName);
			
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fFile));
				
				bos.write(sign, 0, sign.length);
				bos.write(pbSignData, 0, iSignData);
				bos.write(log, 0, log.length);
				bos.write(byteData, 0, iDataLength);
				
				bos.close();
			} catch (Exception e) {
				return -1;
			}
			return 0;
		}
		else 
		{
			return E_IHEADER;
		}
	}
	
	/**
	 * Serializes the array with ObjectOutputStream inside GZIP; closing the object stream finishes
	 * the GZIP trailer before toByteArray is read. Any failure gives the 1-byte array of E.
	 */
	byte[] byteGZipCompress(byte[] bytes) {
		String err = new String("E");
		ObjectOutputStream out = null;
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzout = null;
		
		try {
			bos = new ByteArrayOutputStream() ;
			gzout = new GZIPOutputStream(bos);
			out = new ObjectOutputStream(gzout);
			out.writeObject(bytes);
			out.flush();
			out.close();
			bos.close();
			
		} catch (Exception e) {
			return err.getBytes();
		}
		return bos.toByteArray();
	}
	
	/**
	 * Reverses byteGZipCompress and returns the deserialized array. It returns the 1-byte array of
	 * E when the data is not valid GZIP, is not a serialized object, or is rejected by the filter.
	 */
	byte[] byteGZipUnCompress(byte[] bytes)  {
        byte[] byteResult = null;
        String err = new String("E");
        ByteArrayInputStream bis = null;
        GZIPInputStream gzin = null;
        ObjectInputStream in = null;
        
        try {
            bis = new ByteArrayInputStream(bytes);
            gzin = new GZIPInputStream(bis);
            in = new ObjectInputStream(gzin); 
            // byteGZipCompress 가 쓰는 byte[] 만 읽는다
            in.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass() == byte[].class
                    ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
            byteResult = (byte[])(in.readObject());
            in.close();
            bis.close();
		
        } catch (Exception e) {
            return err.getBytes();
        } 
        return byteResult;
    }
	
	/**
	 * Writes the decimal digits of iIntData starting at index 0, then fills up to iSize; a fill of
	 * '0' writes NUL characters, and any other fill character is written as given. The digits have
	 * to fit in iSize and in cData.
	 */
	void vToChar(int iIntData, char[] cData, int iSize, char cFill) 
	{
		String strTmp = Integer.toString(iIntData);
		
		for (int i=0; i< strTmp.length(); i++) 
			cData[i] = strTmp.charAt(i);
		
		for (int i=strTmp.length(); i<iSize; i++) {
			if(cFill == '0')
				cData[i] = 0;
			else
				cData[i] = cFill;
		}
	}
	
	/**
	 * Returns exactly iSize characters built by vToChar; for example, 7 with size 10 and a space
	 * fill gives 7 and nine spaces.
	 */
	String strIntToStr(int iData, int iSize, char cFill) 	
	{
		char[] cData = new char[iSize];
		
		vToChar(iData, cData, iSize, cFill);
		
		StringBuffer temp = new StringBuffer(iSize);
		
		temp.append(cData, 0, iSize);
		
		return temp.toString();	
	}
	
	/**
	 * Checks the KSC5601 byte length of szData against the inclusive range, returning 0 inside it
	 * and -1 outside. A null string or a missing charset counts as length 0, so it passes only
	 * when iMinSize is 0 or less.
	 */
	int iCheckParameter(String szData, int iMinSize, int iMaxSize)
	{
		byte[] tmpData = null;
		int	iByteLength = 0;
		
		try {
			tmpData = szData.getBytes("KSC5601");
			iByteLength = tmpData.length;
		} catch (Exception e) {
			iByteLength = 0;
		}
		
		if ( iByteLength < iMinSize || iByteLength > iMaxSize )
			return -1;
		else
			return 0;
	}
}
