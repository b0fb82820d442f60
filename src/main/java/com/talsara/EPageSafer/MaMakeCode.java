/*
 * Sends files or a byte array to a server over a ClientProgram socket and turns the reply into a
 * result code plus saved output. Each public request method fills in fixed defaults and passes
 * control to strMaPreFpsApiFile or strInsertCodeInternal. These pick a server from arguments or a
 * config file, build a fixed-width text header, stream the body sections and read a 15-character
 * reply header. Depending on strExportName, the reply body is saved raw, split into BMP or JPEG
 * image files with per-page JSON info, or read as base64 text. The socket, header buffer and JSON
 * info are instance fields, so each instance handles one request at a time.
 */
package com.talsara.EPageSafer;

import com.talsara.aria.MaAriaCrypt;
import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;
import com.talsara.futils.MaBmpToJpg;
import com.talsara.futils.MaMakeJsonData;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class MaMakeCode {

	/**
	 * Five-character success code; the first five characters of a reply header are compared with
	 * it before base64 reply text is written to a file.
	 */
	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED = new String("10000");
	
	/**
	 * In the reply header, characters 0 to 4 hold the result code and characters 5 to 14 hold the
	 * body length.
	 */
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;
	public static final int MAX_RET_CODE = 5;           
	
	/**
	 * Width of every numeric length field in the request header, and of the length prefixes sent
	 * before the JSON and BLOB sections.
	 */
	static final int MAX_RET_LENGTH_SIZE = 10;           
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;   
	static final int MAX_CELLROW_DATA_SIZE = 3;		 
	static final int MAX_COMPANY_NAME_SIZE = 4;   
	static final int MAX_PATH_SIZE = 512;
	static final int MAX_MULTI_FLAG_SIZE = 1;
	static final int MAX_CONFIG_DATA_SIZE = 256;
	static final int MAX_SMALL_PATH_SIZE = 256;
	
	static final int MAX_PORT_NUM = 65535;    
	static final int MAX_IP_LIST = 20; 

	/**
	 * DEFAULT_PORT serves the file requests and DEFAULT_BS_PORT serves insertCode; a config file
	 * or an explicit port overrides them.
	 */
	static final int DEFAULT_PORT = 18300; 
	static final int DEFAULT_BS_PORT = 18310; 
	
	private String strReturn;                               

	static final String E_PARAMETER                = new String("90001");
	static final String E_CONNECT_SOCKET           = new String("10001");
	static final String E_WRITE_SOCKET             = new String("10015");
	static final String E_READ_SOCKET              = new String("10016");
	static final String E_SOCKET                   = new String("10014");
	static final String E_PACKET                   = new String("10017");
	static final String E_WRITE_FILE               = new String("10018");
	static final String E_READ_FILE                = new String("10019");

	static final String E_SAVE_BMP                 = new String("90005");
	static final String E_SAVE_JPG_INPUT_NULL      = new String("90006");
	static final String E_SAVE_JPG_FILE_PATH       = new String("90007");
	static final String E_SAVE_JPG_UNKNOWN         = new String("90008");    

	/**
	 * Default server address; strMaPreFpsApiFile skips this address when it walks the fallback
	 * list.
	 */
	static final String LOCAL_IP = new String("127.0.0.1");
	
	/**
	 * The strExportName values choose how a reply body is handled. DEF_REPORT_2DBMP_NONE is the
	 * two-byte marker that stands in place of image data for a page without an image.
	 */
	public static final String DEF_FUNCTION_FLAG_BMP = new String("BMP");
	public static final String DEF_REPORT_2DBMP_NONE = new String("NO");
	
	/**
	 * Request header text, rebuilt from scratch by each request; with czSocket it is shared by
	 * every call on this instance.
	 */
	private StringBuffer strPacketDataBuffer;                   
	// Option
	private int giUseCompleteReturn = 0;
	// Hello packet data
	private static String HELLO_PACKET_DATA = new String("ePageSafer");

	ClientProgram czSocket;

	/**
	 * Request signature sent with the header; the reply must carry the response signature below,
	 * or the request ends with E_PACKET.
	 */
	static final int PrefpsapistreamHtml_GetToDReq_Sig = 0x0320;
	static final int PrefpsapistreamHtml_GetToDRep_Sig = 0x3500;
	
	static final String OS_WINDOWS = "WINDOWS";
	
	/**
	 * Passed to czSocket.setSoTimeOut before each file request header is sent.
	 */
	private int iTimeoutSecond = 120;
	
	public static final String DEF_FUNCTION_FLAG_BIGDATA = new String("BIGDATA");
	public static final String DEF_FUNCTION_FLAG_BMPBIGDATA = new String("BMPBIGDATA");
	
	public static final String DEF_BMP_VOICECODE_POSTFIX = new String("_vc");
	public static final String DEF_BMP_VOICECODE_ALL = new String("_vcall");
	
	/**
	 * 4,194,304 bytes (1<<22): the default chunk for reading upload files and for streaming reply
	 * bodies to disk.
	 */
	static final int MAX_FILE_READ_BUFFER  = (1<<22);
	private int giReadFileBuffer = MAX_FILE_READ_BUFFER;	
	
	/**
	 * 1,048,576 bytes (1<<20): the chunk used instead for large files when iBlock is 1, so each
	 * chunk is decrypted on its own.
	 */
	private int giReadEncFileBuffer = (1<<20);
	
	/**
	 * When the document path equals this value, its four bytes are sent as the document section
	 * instead of a file's contents.
	 */
	public static final String DEF_PDF_NONE_FLAG = new String("NONE");

	
	// JPG size 조정
	private int giConvertJpeg=0;	
	/**
	 * Quality handed to MaBmpToJpg.iBmp2Jpeg when giConvertJpeg is 1; vSetConvertJpeg sets both
	 * values.
	 */
	private float gfCompressQuality = 0;
	
	/**
	 * Per-page JSON from the last image save; each save replaces it, and it stays null until a
	 * save runs.
	 */
	JSONObject gjson2DBarcodeInfoJson = null;
	
	/**
	 * One ClientProgram is reused, and each request opens its own connection on it.
	 */
	public MaMakeCode() {
		czSocket = new ClientProgram();
	}

	public void bSetSocketTimeOut(int iTimeOut) {
		iTimeoutSecond = iTimeOut;
	}
	
	/**
	 * An iConvertJpeg of 1 makes page images of the main block be saved as JPEG at this quality;
	 * any other value keeps BMP.
	 */
	public void vSetConvertJpeg(int iConvertJpeg, float fCompressQuality) {
		giConvertJpeg = iConvertJpeg;
		gfCompressQuality = fCompressQuality;
	}
	
	/**
	 * Throws NullPointerException until an image reply has been saved.
	 */
	public String strGet2DBarcodeInfoJson() {
		return gjson2DBarcodeInfoJson.toString();
	}
	
	public JSONObject objGetJsonData() {
		return gjson2DBarcodeInfoJson;
	}
	
	/**
	 * From now on, every reply with a non-empty body is acknowledged with HELLO_PACKET_DATA.
	 */
	public void vSetUseCompleteReturn() {
		giUseCompleteReturn = 1;
	}
	
	/**
	 * Sets the chunk size for reading upload files and for saving large replies. The value must be
	 * positive: with a zero-length buffer, read returns 0 and the send loop never ends.
	 */
	public void vSetReadFileSize(int iReadFileBuffer) {
		giReadFileBuffer = iReadFileBuffer;
	}

	/**
	 * Sends the file at strExportFilePath to LOCAL_IP on DEFAULT_PORT, or to the config file's
	 * servers, and stores the base64 reply text at strDocumentFilePath. The first path fills the
	 * strPdfFilePath slot and the second fills the strExportFilePath slot. The code string is
	 * parsed to an int, so "00000" gives 0 and "10001" gives 10001.
	 */
	public int insert2DCodeDataFile(String strExportFilePath, String strDocumentFilePath, int flag, String strConfigFilePath, int iOrgType, int iFileType) {
		
		String strExportName = "";
		String strIP = LOCAL_IP;
		int iExportPort = 0;
		String strBlobFirstLength = "0";
		String strBlobSecondLength = "0";
		
		iExportPort = DEFAULT_PORT;
		String strMultiFlag = new String("0");
		String strRet = strMaPreFpsApiFile("0", 0, iOrgType, iFileType, strExportName, new String("INIT"), new String("RD##"), strExportFilePath, strDocumentFilePath, strIP, iExportPort, strConfigFilePath, 
			strMultiFlag, "0", "0", "0", "0".getBytes(), "", "", "", "", 0, strBlobFirstLength.getBytes(), strBlobSecondLength.getBytes(), "");
		return Integer.parseInt(strRet);			
	}
	

	/**
	 * Same request plus a BLOB section. A strBlobSecondData longer than ten characters is read as
	 * the path of the first BLOB; otherwise the bytes of strBlobFirstLength are sent as that BLOB.
	 */
	public int insert2DCodeDataFile(String strExportFilePath, String strDocumentFilePath, int flag, String strConfigFilePath, int iOrgType, int iFileType, byte[] strBlobFirstLength, byte[] strBlobSecondLength, String strBlobSecondData) {
		
		String strExportName = "";
		String strIP = LOCAL_IP;
		int iExportPort = DEFAULT_PORT;
		String strMultiFlag = new String("0");
		String strRet = strMaPreFpsApiFile("0", 0, iOrgType, iFileType, strExportName, new String("INIT"), new String("RD##"), strExportFilePath, strDocumentFilePath, strIP, iExportPort, strConfigFilePath, 
			strMultiFlag, "0", "0", "0", "0".getBytes(), "", "", "", "", 0, strBlobFirstLength, strBlobSecondLength, strBlobSecondData);
		return Integer.parseInt(strRet);			
	}
	
	/**
	 * Maps the file count to the multi flag: 2 gives "2", 3 gives "3" and swaps INIT for PK#7, and
	 * any other count gives "1". The rest matches insert2DCodeDataFile.
	 */
	public int insert2DCodeDataFileMulti(String strExportFilePath, String strDocumentFilePath, int iPdfFileCount, String strConfigFilePath, int iOrgType, int iFileType) {
		
		String strExportName = "";
		String strIP = LOCAL_IP;
		int iExportPort = 0;
		String strBlobFirstLength = "0";
		String strBlobSecondLength = "0";
		String strBlobSecondData = new String();
		
		iExportPort = DEFAULT_PORT;
		String strMultiFlag = new String("1");
		
		String strInit = new String("INIT");
		String strRD = new String("RD##");
		if( iPdfFileCount == 2 ) {
			strMultiFlag = new String("2");
		}
		else if( iPdfFileCount == 3 ) {
			strMultiFlag = new String("3");
			strInit = new String("PK#7");
		}
		String strRet = strMaPreFpsApiFile("0", 0, iOrgType, iFileType, strExportName, strInit, strRD, strExportFilePath, strDocumentFilePath, strIP, iExportPort, strConfigFilePath, 
			strMultiFlag, "0", "0", "0", "0".getBytes(), "", "", "", "", 0, strBlobFirstLength.getBytes(), strBlobSecondLength.getBytes(), strBlobSecondData);
		return Integer.parseInt(strRet);			
	}

	/**
	 * BLOB-carrying form of the multi request, with the same flag mapping as the overload above.
	 */
	public int insert2DCodeDataFileMulti(String strExportFilePath, String strDocumentFilePath, int iPdfFileCount, String strConfigFilePath, int iOrgType, int iFileType, byte[] strBlobFirstLength, byte[] strBlobSecondLength, String strBlobSecondData) {
		
		String strExportName = "";
		String strIP = LOCAL_IP;
		int iExportPort = DEFAULT_PORT;
		String strMultiFlag = new String("1");
		
		String strInit = new String("INIT");
		String strRD = new String("RD##");
		if( iPdfFileCount == 2 ) {
			strMultiFlag = new String("2");
		}
		else if( iPdfFileCount == 3 ) {
			strMultiFlag = new String("3");
			strInit = new String("PK#7");
		}
		String strRet = strMaPreFpsApiFile("0", 0, iOrgType, iFileType, strExportName, strInit, strRD, strExportFilePath, strDocumentFilePath, strIP, iExportPort, strConfigFilePath, 
			strMultiFlag, "0", "0", "0", "0".getBytes(), "", "", "", "", 0, strBlobFirstLength, strBlobSecondLength, strBlobSecondData);
		return Integer.parseInt(strRet);			
	}

	/**
	 * Sends two files together with URL parameters, language, JSON parameters and user id, using
	 * multi flag 5, to the config or default server. An RD code longer than two characters
	 * replaces RD##. The header cuts it to four characters, so "ABCDEF" goes out as "ABCD".
	 * strRdCode must not be null.
	 */
	public int insert2DCodeDataFileNonActive( String strEncryptDownHtmlEncodeFile, String strEncryptZipHtmlEncodeFile, String strConfigFilePath, int iOrgType, int iFileType, 
		String strExportName, String strUrlParamEncodeText, String strDocumentFilePath, String strExportLang,
		byte[] strJsonParamData, String strServerUuid, 
		String strUserId, String strClientId, String strRdInfo, String strRdCode) {
		
		String strIP = LOCAL_IP;
		int iExportPort = DEFAULT_PORT;
		String strMultiFlag = new String("5");
		
		String strInit = new String("INIT");
		String strRD = new String();
		String strBlobFirstLength = "0";
		String strBlobSecondLength = "0";
		
		if( strRdCode.length() > 2 ) {
			strRD = strRdCode;
		} else {
			strRD = new String("RD##");
		}

		String strRet = strMaPreFpsApiFile("0", 0, iOrgType, iFileType, strExportName, strInit, strRD, strEncryptDownHtmlEncodeFile, strEncryptZipHtmlEncodeFile, strIP, iExportPort, strConfigFilePath, 
			strMultiFlag, strUrlParamEncodeText, strDocumentFilePath, strExportLang, strJsonParamData, strServerUuid, strUserId, strClientId, strRdInfo, 0, strBlobFirstLength.getBytes(), strBlobSecondLength.getBytes(), "");
		return Integer.parseInt(strRet);			
	}

	/**
	 * Like the int form, but strIP and iPort are used directly when strIP is longer than five
	 * characters, and strIP also serves as the fallback list. The raw result string is returned;
	 * when strEncryptZipHtmlEncodeFile is "0", the base64 reply follows the five-character code.
	 */
	public String strInsert2DCodeDataFileNonActive(String strIP, int iPort, String strEncryptDownHtmlEncodeFile, String strEncryptZipHtmlEncodeFile, String strConfigFilePath, int iOrgType, int iFileType, 
		String strExportName, String strUrlParamEncodeText, String strDocumentFilePath, String strExportLang,
		byte[] strJsonParamData, String strServerUuid, 
		String strUserId, String strClientId, String strRdInfo, String strRdCode) {

		String strMultiFlag = new String("5");
		
		String strInit = new String("INIT");
		String strRD = new String();
		String strBlobFirstLength = "0";
		String strBlobSecondLength = "0";
		
		if( strRdCode.length() > 2 ) {
			strRD = strRdCode;
		} else {
			strRD = new String("RD##");
		}

		return strMaPreFpsApiFile( strIP, iPort, iOrgType, iFileType, strExportName, strInit, strRD, strEncryptDownHtmlEncodeFile, strEncryptZipHtmlEncodeFile, strIP, iPort, strConfigFilePath, 
			strMultiFlag, strUrlParamEncodeText, strDocumentFilePath, strExportLang, strJsonParamData, strServerUuid, strUserId, strClientId, strRdInfo, 0, strBlobFirstLength.getBytes(), strBlobSecondLength.getBytes(), "");
	}

	/**
	 * Adds iBlock: a value of 1 decrypts each upload chunk of the first file before it is sent.
	 */
	public String strInsert2DCodeDataFileNonActive( String strIP, int iPort, String strEncryptDownHtmlEncodeFile, String strEncryptZipHtmlEncodeFile, String strConfigFilePath, int iOrgType, int iFileType, 
		String strExportName, String strUrlParamEncodeText, String strDocumentFilePath, String strExportLang,
		byte[] strJsonParamData, String strServerUuid, 
		String strUserId, String strClientId, String strRdInfo, String strRdCode, int iBlock) {

		String strMultiFlag = new String("5");
		String strInit = new String("INIT");
		String strRD = new String();
		String strBlobFirstLength = "0";
		String strBlobSecondLength = "0";
		
		if( strRdCode.length() > 2 ) {
			strRD = strRdCode;
		} else {
			strRD = new String("RD##");
		}

		return strMaPreFpsApiFile( strIP, iPort, iOrgType, iFileType, strExportName, strInit, strRD, strEncryptDownHtmlEncodeFile, strEncryptZipHtmlEncodeFile, strIP, iPort, strConfigFilePath, 
			strMultiFlag, strUrlParamEncodeText, strDocumentFilePath, strExportLang, strJsonParamData, strServerUuid, strUserId, strClientId, strRdInfo, iBlock, strBlobFirstLength.getBytes(), strBlobSecondLength.getBytes(), "");
	}

	/**
	 * Full form, adding the BLOB section built in strMaPreFpsApiFile.
	 */
	public String strInsert2DCodeDataFileNonActive( String strIP, int iPort, String strEncryptDownHtmlEncodeFile, String strEncryptZipHtmlEncodeFile, String strConfigFilePath, int iOrgType, int iFileType, 
		String strExportName, String strUrlParamEncodeText, String strDocumentFilePath, String strExportLang,
		byte[] strJsonParamData, String strServerUuid, 
		String strUserId, String strClientId, String strRdInfo, String strRdCode, int iBlock, byte[] strBlobFirstLength, byte[] strBlobSecondLength, String strBlobSecondData) {

		String strMultiFlag = new String("5");
		String strInit = new String("INIT");
		String strRD = new String();
		
		if( strRdCode.length() > 2 ) {
			strRD = strRdCode;
		} else {
			strRD = new String("RD##");
		}

		return strMaPreFpsApiFile( strIP, iPort, iOrgType, iFileType, strExportName, strInit, strRD, strEncryptDownHtmlEncodeFile, strEncryptZipHtmlEncodeFile, strIP, iPort, strConfigFilePath, 
			strMultiFlag, strUrlParamEncodeText, strDocumentFilePath, strExportLang, strJsonParamData, strServerUuid, strUserId, strClientId, strRdInfo, iBlock, strBlobFirstLength, strBlobSecondLength, strBlobSecondData);
	}


	/**
	 * Core request. The server is chosen from strIP/iPort, else from the config file, else from
	 * strPreIP. The method then builds the header, sends it with the request signature and streams
	 * up to four sections in header order: file, document, JSON, BLOB. Finally it reads the reply
	 * header and handles the body according to strExportName. It returns the server's
	 * five-character code, an E_ code, "-555" on a short body, or the code with reply text
	 * appended.
	 */
	public String strMaPreFpsApiFile( String strIP, int iPort, int iOrgType, int iType, String strExportName, String strInit, String strRD, 
		String strPdfFilePath, String strExportFilePath, String strPreIP, int iPreBPort, String strConfigFilePath, 
		String strMultiFlag, String strUrlParamEncodeText, String strDocumentFilePath, String strExportLang, 
		byte[] strJsonParamData, String strServerUuid, 
		String strUserId, String strClientId, String strRdInfo, int iBlock, byte[] strBlobFirstLength, byte[] strBlobSecondLength, String strBlobSecondData) 
	{
		long lJsonParamDataLength = 0;		
		int iServerUuidLength = 0;	
		int iJsonParamDataLength = 0;		
		String strServerUuidLength = new String();

		long lBlobFirstLength = 0;
		int iBlobSecondLength = 0;
		int iBlobDataLength = 0;
		String strBlobSecondLengthValue = new String();
		
		int	iConnectFlag = -1;						// 주서버(0), 목록서버(1), 서버접속에러(-1)
		String strTempIP = new String();

		File filePreSize = null;
		File fileConfig = new File(strConfigFilePath);

		File file = null;
		File fileEncode = null;
		long p_data_length = 0;
		long lExportDataLength = 0;
		int read_file_length = 0;
		int flag = 0;
		byte[] decFileByte = null;
				
		if (strIP.length() > 5) {
			strTempIP = strIP;
			iPreBPort = iPort;
		}		
		else if (fileConfig.exists()) {
			// config lines: port, primary server, server list separated by ';'
			try (FileInputStream fis = new FileInputStream(fileConfig)) {
				int i = 0;
				String strLine = "";
				BufferedReader brConfig = new BufferedReader(new InputStreamReader(fis));
				// Only non-comment lines advance i, and lines after the third are read but
				// ignored. Any exception, such as a non-numeric port or an empty line whose
				// charAt(0) throws, stops reading silently and keeps the values read so far.
				for (i = 0; (strLine = brConfig.readLine()) != null; ) {
					if (strLine.charAt(0) == '#') {
						// comment skip
					} else {
						switch (i) {
							case 0:
								iPreBPort = Integer.parseInt(strLine);
								i++;
								break;
							case 1:
								strTempIP = strLine;
								i++;
								break;
							case 2:
								strPreIP = strLine;
								i++;
								break;
						}
					}
				}
			} catch (Exception e) {
			}
		} 
		else {
			// Without a config file, the fallback list string itself is tried as the primary
			// address.
			strTempIP = strPreIP;
		}

		// Checked after every source of the port has been applied; a port outside 1 to 65535
		// returns E_PARAMETER before any connection is made.
		if (iCheckParameter(iPreBPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}

		// Json Parameter
		lJsonParamDataLength = strJsonParamData.length;
		// JSON data shorter than five bytes, such as the "0" the simpler overloads pass, means no
		// JSON section. Otherwise the section total is 10 + UUID length + JSON length; a
		// 36-character UUID and 200 bytes of JSON give 246.
		if (lJsonParamDataLength < 5) {
			iServerUuidLength = 0;
			iJsonParamDataLength = 0;
		}
		else {
			iServerUuidLength = strServerUuid.length();
			if( iServerUuidLength < 0 ) { iServerUuidLength = 0; }
			iJsonParamDataLength = MAX_RET_LENGTH_SIZE + iServerUuidLength + (int)lJsonParamDataLength;
		}
		// Ten-character UUID length prefix, sent at the start of the JSON section.
		strServerUuidLength = strIntToStr(iServerUuidLength, MAX_RET_LENGTH_SIZE);
		
		// first BLOB read from a file when a path is given
		if (strBlobSecondData.length() > 10) {
			flag = 1;
			filePreSize = new File(strBlobSecondData);
			if (filePreSize.exists()) {
				lBlobFirstLength = (int) filePreSize.length();
			}
		}
		// When no file size was found (a short value, or a missing or empty file), the first BLOB
		// is the strBlobFirstLength array itself.
		if( lBlobFirstLength == 0 ) {
			lBlobFirstLength = strBlobFirstLength.length;
		}
		// A first BLOB of five bytes or less drops the whole BLOB section. Otherwise the total is
		// 10 + second length + first length; 3 and 1,000 give 1,013.
		if (lBlobFirstLength > 5) {
			iBlobSecondLength = strBlobSecondLength.length;
			if( iBlobSecondLength < 0 ) { iBlobSecondLength = 0; }
			iBlobDataLength = MAX_RET_LENGTH_SIZE + iBlobSecondLength + (int)lBlobFirstLength;
			strBlobSecondLengthValue = strIntToStr(iBlobSecondLength, MAX_RET_LENGTH_SIZE);
		} else {
			lBlobFirstLength = 0;
			iBlobSecondLength = 0;
			iBlobDataLength = 0;
		}

		// '^' 로 구분된 값은 base64 인코딩하여 전송
		String strUrlParam;
		// Text containing '^' goes out base64-encoded and other text goes as is; either way the
		// field is cut to 256 bytes.
		if (strUrlParamEncodeText.indexOf("^", 0) == -1) {
			strUrlParam = strUrlParamEncodeText;
		} else {
			strUrlParam = MaBase64Utils.base64Encode(strUrlParamEncodeText.getBytes());
		}

		// Header fields have fixed widths. Numbers are left-aligned digits padded with NUL
		// characters, and text is NUL-padded or cut to its width. With ASCII values the full
		// header is 3+3+4+4+512+512+10+1+10+256+10+10+10+256+10 = 1,611 characters.
		strPacketDataBuffer = new StringBuffer(4092);
		strPacketDataBuffer.append(strIntToStr(iOrgType, 3));
		strPacketDataBuffer.append(strIntToStr(iType, 3));
		strPacketDataBuffer.append(strRightTrim(strInit, 4));
		strPacketDataBuffer.append(strRightTrim(strRD, 4));
		strPacketDataBuffer.append(strRightTrim(strPdfFilePath, MAX_PATH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strExportFilePath, MAX_PATH_SIZE));
		
		
		// A primary address of "NONE" skips straight to the fallback list.
		if (!strTempIP.equals("NONE")) {
			if (server_connection(strTempIP, iPreBPort)) {
				iConnectFlag = 0;	
			}
		}
		
		if (iConnectFlag == -1) {
			// Each listed address is tried in turn with the same port, and the first one that
			// connects is used. LOCAL_IP entries are skipped here, unlike in
			// strInsertCodeInternal.
			StringTokenizer stConfigIP = new StringTokenizer(strPreIP, ";");
			while( stConfigIP.hasMoreTokens() ) {
				strTempIP = stConfigIP.nextToken();
				if( !strTempIP.equals(LOCAL_IP) ) {
					if (server_connection(strTempIP, iPreBPort)) {
						iConnectFlag = 1;	
						break;
					} else {
						iConnectFlag = -1;	
					}
				}
			}
		}
		
		if (iConnectFlag == -1) {
			return E_CONNECT_SOCKET;
		}
		
		// The first file must have content unless a BLOB of more than five bytes is sent instead;
		// a missing file has length 0.
		file = new File(strPdfFilePath);
		p_data_length = file.length();
		if( p_data_length <= 0 && lBlobFirstLength < 5) {
			return E_PARAMETER;
		}
		
		String strEncLen = String.valueOf(p_data_length);
		strPacketDataBuffer.append(strRightTrim(strEncLen, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strMultiFlag, MAX_MULTI_FLAG_SIZE));
		
		// A path of five characters or fewer sends no document section, except the literal NONE,
		// whose four bytes are sent.
		if(strDocumentFilePath.length() > 5) {
			fileEncode = new File(strDocumentFilePath);
			if(fileEncode.exists()){
				lExportDataLength = fileEncode.length();
			}
		} 
		else if(strDocumentFilePath.equals(DEF_PDF_NONE_FLAG)) {
			lExportDataLength = 4;
		}
		
		strPacketDataBuffer.append(strRightTrim(strExportName, 10));
		strPacketDataBuffer.append(strRightTrim(strUrlParam, MAX_CONFIG_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr((int)lExportDataLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strExportLang, 10));
		strPacketDataBuffer.append(strIntToStr(iJsonParamDataLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strUserId, MAX_SMALL_PATH_SIZE));
		strPacketDataBuffer.append(strIntToStr(iBlobDataLength, MAX_RET_LENGTH_SIZE));
		
		czSocket.setSoTimeOut(iTimeoutSecond);
		if( !czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString() ) ) {
			server_disconnection(); 
			return E_WRITE_SOCKET;
		}
	
		// The file length must fit in an int for this parse. A file smaller than giReadFileBuffer
		// is read in one chunk, so a 10 KB file gives a 10,240-byte buffer. Larger files go in
		// giReadFileBuffer chunks, or in 1 MiB chunks when iBlock is 1.
		read_file_length = Integer.parseInt(strEncLen);	
		int iReadBufferSize = 0;
		if( giReadFileBuffer > read_file_length ) {
			iReadBufferSize = read_file_length;
		} else {
			if( iBlock == 1 ) {
				iReadBufferSize = giReadEncFileBuffer;
			} else {
				iReadBufferSize = giReadFileBuffer;
			}
		}
		byte[] bbDatas = new byte[iReadBufferSize];
		if( read_file_length > 0) {
			try {
				int count = 0;
				BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
				// read returns -1 at end of file, which ends the loop. Each chunk is sent with its
				// actual count, so a short last read sends only the bytes read. A 3 ms pause
				// follows every chunk.
				while ((count = fis.read(bbDatas)) >= 0) {
					if( iBlock == 1 ) {
						decFileByte = MaAriaCrypt.byteMaMakeDecrypt(bbDatas, count);  // 파일정보 복호화 후 전송
						czSocket.sendPacketBinary(decFileByte, count);
					} else {
						czSocket.sendPacketBinary(bbDatas, count);
					}
					Thread.sleep(3);
				}
				if (fis != null) { fis.close(); }
			} catch (Exception ex) {
				server_disconnection();
				return E_PACKET;
			}
		}

		if (lExportDataLength > 0) {
			if(strDocumentFilePath.equals(DEF_PDF_NONE_FLAG)){
				try{
					byte[] dst = strDocumentFilePath.getBytes();
					if( !czSocket.sendPacketBinary(dst) ) {
						server_disconnection();
						return E_WRITE_SOCKET;
					}
				} catch (Exception e) {
					server_disconnection(); 
					return E_WRITE_SOCKET;
				}
			}
			else{
				// Same chunking as for the first file, sized from the document length.
				int iBufferSize = 0;
				if( giReadFileBuffer > lExportDataLength ) {
					iBufferSize = (int)lExportDataLength;
				} else {
					iBufferSize = giReadFileBuffer;
				}
				
				byte[] bbData = new byte[iBufferSize];
				try {
					int count = 0;
					BufferedInputStream fis = new BufferedInputStream(new FileInputStream(fileEncode));
					while ((count = fis.read(bbData)) >= 0) {
						czSocket.sendPacketBinary(bbData, count);
						Thread.sleep(3);
					}
					if (fis != null) { fis.close();	}
				} catch (Exception e) {
					server_disconnection(); 
					return E_PACKET;
				}
			}
		}

		// The JSON section is the ten-character UUID length, the UUID if there is one, then the
		// JSON bytes, adding up to the total announced in the header.
		if ( iJsonParamDataLength > 0 ) {
			try {
				czSocket.sendPacketBinary(strServerUuidLength.getBytes());
				if (iServerUuidLength > 0) {
					czSocket.sendPacketBinary(strServerUuid.getBytes());
				}
				czSocket.sendPacketBinary(strJsonParamData);
			} catch (Exception e) {
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		} 

		// BLOB section order: the ten-character second length, the second BLOB, then the first
		// BLOB from the file or from the array.
		if ( iBlobDataLength > 0 ) {
			try {
				czSocket.sendPacketBinary(strBlobSecondLengthValue.getBytes());
				if( iBlobSecondLength > 0 ) {
					czSocket.sendPacketBinary(strBlobSecondLength);
				}
				// 첫번째BLOB 파일 존재하면 저장 분기
				if( flag == 1 ) {
					int iBufferSize = 0;
					if( giReadFileBuffer > lBlobFirstLength ) {
						iBufferSize = (int)lBlobFirstLength;
					} else {
						iBufferSize = giReadFileBuffer;
					}
					
					byte[] bbData = new byte[iBufferSize];
					int count = 0;
					BufferedInputStream fis = new BufferedInputStream(new FileInputStream(filePreSize));
					while ((count = fis.read(bbData)) >= 0) {
						czSocket.sendPacketBinary(bbData, count);
						Thread.sleep(3);
					}
					if (fis != null) { fis.close();	}
				}
				else {
					czSocket.sendPacketBinary(strBlobFirstLength);
				}
			}
			catch (Exception e) {
				server_disconnection();
				return E_PACKET;
			}
		}

		// The reply header yields the signature in uiSig and 15 bytes of text; any signature but
		// the response signature ends the request.
		int[] uiSig = new int[1];
		String strRecvHeader = new String(czSocket.receivePacketHeader(uiSig), 0, 15);
		
		if (uiSig[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}
		
		try {
			strRecvHeader = strRecvHeader.trim();
		} catch (StringIndexOutOfBoundsException eException) {
			server_disconnection();
			return E_PACKET;
		}
		// After trim removes NUL or space padding at either end, the code and length are cut out.
		// "00000" followed by "0000004096" means success with a 4,096-byte body.
		String strReturn = strRecvHeader.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strExportLength = strRecvHeader.substring(MAX_RET_CODE, 15);
		
		int iPreDataLength = Integer.parseInt(strExportLength);	
		
		if (iPreDataLength > 0) {
			// BMPBIGDATA streams the body to a .rst.tmp file beside the target, then splits that
			// file into image files. A byte count other than the announced length gives "-555".
			if( strExportName.equals(DEF_FUNCTION_FLAG_BMPBIGDATA) ) {
				// 임시 파일에 받은 후 BMP 로 저장
				String strTmpFile = strExportFilePath + ".rst.tmp";
				int iRetBody = czSocket.iReadAndSaveBinaryStream( strTmpFile, giReadFileBuffer, iPreDataLength );
				if( iRetBody != iPreDataLength ) {
					strReturn = "-555";
				}
				else {
					strReturn = strSave2DImage( strTmpFile, strExportFilePath );
				}
			}
			else if( strExportName.equals(DEF_FUNCTION_FLAG_BMP) ) {
				// The whole body is held in memory; images are parsed from offset 0, and iSavePos
				// is where that block ended.
				byte[] bbStream = czSocket.iReadBinaryStream(iPreDataLength);
				int iSavePos = iSave2DImage(bbStream, strExportFilePath, 0, 0);
				// -100 is a format or write error, and -101 to -103 are JPEG failures. When more
				// than ten bytes remain after the first block, the voice code block is parsed at
				// iSavePos; for example, a 5,000-byte body whose images end at 4,800. Its result
				// is not checked and ISUCCESS is returned; otherwise the server's code stands.
				if( iSavePos == -100 ) {
					strReturn = E_SAVE_BMP;
				}
				else if( iSavePos < -100 ) {
					strReturn = (iSavePos == -101) ? E_SAVE_JPG_INPUT_NULL : (iSavePos == -102) ? E_SAVE_JPG_FILE_PATH : E_SAVE_JPG_UNKNOWN;
				}
				else if( iPreDataLength > iSavePos + 10 ) {
					// voice code images follow the 2D code images
					iSave2DImage(bbStream, strExportFilePath, 1, iSavePos);
					strReturn = ISUCCESS;
				}
			}
			else if( strExportName.equals(DEF_FUNCTION_FLAG_BIGDATA) ) {
				// BIGDATA saves the body unchanged to the export path; a short count gives "-555".
				int iRetBody = czSocket.iReadAndSaveBinaryStream( strExportFilePath, giReadFileBuffer, iPreDataLength );
				if( iRetBody != iPreDataLength ) {
					strReturn = "-555";
				}
			}
			else {
				// Any other name reads the body as base64 text. An export path of "0" appends that
				// text to the code, as "00000" plus the text; otherwise the text is written to the
				// file only when the code is ISUCCESS.
				String strPreFileGet = czSocket.iReadBase64Stream(iPreDataLength);
				if( strPreFileGet == null ) { server_disconnection(); return E_READ_SOCKET; }
				if( strExportFilePath.equals("0") ) {
					strReturn = strReturn + strPreFileGet;
				}
				else {
					File fileExport = new File( strExportFilePath );
					if( strReturn.equals(ISUCCESS) ) {
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileExport));
							bos.write(strPreFileGet.getBytes());
							bos.close();
						} catch (Exception ex) {
							server_disconnection();
							return E_WRITE_FILE;
						}
					}
				}
			}
			
			// The acknowledgement is sent only after a non-empty body, and before the connection
			// closes.
			if( giUseCompleteReturn == 1 ) {
				czSocket.sendPacketData(HELLO_PACKET_DATA.getBytes());
			}
		}
		server_disconnection();

		return strReturn;
	}
	
	
	/**
	 * Sends bbData to LOCAL_IP on DEFAULT_BS_PORT, or to the config file's servers, and writes the
	 * base64 reply text into stringWriter; the code string is parsed to an int.
	 */
	public int insertCode(byte[] bbData, int nType, String strConfigFilePath, int iOrgType, int iFileType, StringWriter stringWriter ) {
		String strIP = LOCAL_IP;
		int iExportPort = DEFAULT_BS_PORT;
		String strRet = strInsertCodeInternal(iOrgType, iFileType, new String("INIT"), new String("RD##"), bbData, stringWriter, strIP, iExportPort, strConfigFilePath );
		return Integer.parseInt(strRet);			
	}
	
	/**
	 * Lighter request with no explicit address and no file sections. Each of the header's two path
	 * fields is a single space padded to 512 characters, and only the data length follows, for
	 * 1,048 characters in all with ASCII values. Unlike strMaPreFpsApiFile, every list entry is
	 * tried, including LOCAL_IP. No socket timeout is set here, and the reply body is always read
	 * as base64 text.
	 */
	public String strInsertCodeInternal(int iOrgType, int iType, String strInit, String strRD, byte[] bbData, StringWriter stringWriter, String strPreIP, int iPreBPort, String strConfigFilePath ) {
		File fileConfig = new File(strConfigFilePath);
		String strTempIP = "";
		String strLine = null;
		int i;

		//error
		int iConnectFlag = -1;
		
		if (fileConfig.exists()) {
			// config lines: port, primary server, server list separated by ';'
			try (FileInputStream fis = new FileInputStream(fileConfig)) {
				i = 0;
				strLine = "";
				BufferedReader brConfig = new BufferedReader(new InputStreamReader(fis));
				// Same config format as in strMaPreFpsApiFile; an exception stops reading and
				// keeps the values read before it.
				for (i = 0; (strLine = brConfig.readLine()) != null; ) {
					if (strLine.charAt(0) == '#') {
						// comment skip
					} else {
						switch (i) {
							case 0:
								iPreBPort = Integer.parseInt(strLine);
								i++;
								break;
							case 1:
								strTempIP = strLine;
								i++;
								break;
							case 2:
								strPreIP = strLine;
								i++;
								break;
						}
					}
				}
			} catch (Exception e) {
			}
		} 
		else {
			strTempIP = strPreIP;
		}

		if (iCheckParameter(iPreBPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}

		
		strPacketDataBuffer = new StringBuffer(4092);
		strPacketDataBuffer.append(strIntToStr(iOrgType, 3));
		strPacketDataBuffer.append(strIntToStr(iType, 3));
		strPacketDataBuffer.append(strRightTrim(strInit, 4));
		strPacketDataBuffer.append(strRightTrim(strRD, 4));
		strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));
		strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));
		
		iConnectFlag = -1;
		
		if (!strTempIP.equals("NONE")) {
			if (server_connection(strTempIP, iPreBPort)) {
				iConnectFlag = 0;	
			}
		}
		
		if (iConnectFlag == -1) {
			StringTokenizer stConfigIP = new StringTokenizer(strPreIP, ";");
			while( stConfigIP.hasMoreTokens() ) {
				strTempIP = stConfigIP.nextToken();
				if (server_connection(strTempIP, iPreBPort)) {
					iConnectFlag = 1;	
					break;
				} 
				else {
					iConnectFlag = -1;	
				}
			}
		}
		
		if (iConnectFlag == -1) {
			return E_CONNECT_SOCKET;
		}
		
		// The data length is the only length field; the data follows the header as a single binary
		// packet.
		String strEncLen = String.valueOf(bbData.length);
		strPacketDataBuffer.append(strRightTrim(strEncLen, MAX_RET_LENGTH_SIZE));
		
		if( !czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString() ) ) {
			server_disconnection(); 
			return E_WRITE_SOCKET;
		}
		
		czSocket.sendPacketBinary(bbData);
	
		int[] uiSig = new int[1];
		String strRecvHeader = new String(czSocket.receivePacketHeader(uiSig), 0, 15);
		
		if (uiSig[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}
		
		try {
			strRecvHeader = strRecvHeader.trim();
		} catch (StringIndexOutOfBoundsException eException) {
			server_disconnection();
			return E_PACKET;
		}
		String strReturn = strRecvHeader.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strExportLength = strRecvHeader.substring(MAX_RET_CODE, 15);
		
		int iPreDataLength = Integer.parseInt(strExportLength);	
		
		// The body is read whatever the result code; a null from the read gives E_READ_SOCKET.
		String strPreFileGet = czSocket.iReadBase64Stream(iPreDataLength);
		if( strPreFileGet == null ) { server_disconnection(); return E_READ_SOCKET; }

	    PrintWriter writer = new PrintWriter(stringWriter);
	    writer.write(strPreFileGet);
		server_disconnection();

		return strReturn;
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	public String stringValue(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Replaces every literal occurrence of strBefore, scanning past each replacement so inserted
	 * text is not rescanned. ("a-b-c", "-", "+") gives "a+b+c", and a null source gives "".
	 */
	public String replaceAll(String strSource, String strBefore, String strAfter) {
		String strReturn = "";
		String strLeft = "";
		int iSequence = 0;
		if (strSource == null) {
			return strReturn;
		}
		while ((iSequence = strSource.indexOf(strBefore)) != -1) {
			strLeft = strSource.substring(0, iSequence);
			strSource = strSource.substring(iSequence+strBefore.length(), strSource.length());
			strReturn = strReturn + strLeft + strAfter;
		}
		strReturn += strSource;
		
		return strReturn;
	}

	/**
	 * Writes the decimal digits of iSource from index 0 and NUL-fills up to iSize, so 42 with size
	 * 5 gives '4', '2' and three NULs. The digits, and any minus sign, must fit in iSize or the
	 * array write throws.
	 */
	void vToChar(int iSource, char[] pBuffer, int iSize) {
		String strNumber = Integer.toString(iSource);

		int i = 0;
		for (i = 0; i < strNumber.length(); i++) {
			pBuffer[i] = strNumber.charAt(i);
		}

		for (i = strNumber.length(); i < iSize; i++) {
			pBuffer[i] = '\0';
		}

		return;
	}

	/**
	 * Fixed-width numeric field of exactly iSize characters; strIntToStr(7, 3) is "7" followed by
	 * two NULs.
	 */
	String strIntToStr(int iSource, int iSize) {
		char[] cBuffer = new char[iSize];
		vToChar(iSource, cBuffer, iSize);
		StringBuffer sBuffer = new StringBuffer(iSize);
		sBuffer.append(cBuffer, 0, iSize);
		return sBuffer.toString();
	}

	/**
	 * Keeps leading characters until their byte count reaches iSize, counting a character above
	 * 127 as two bytes and any other as one. "AB가C" with iSize 4 stops after 가 and returns "AB가".
	 * strOrg must hold enough characters for the loop, which the padded input from strRightTrim
	 * does.
	 */
	String strCropByte(String strOrg, int iSize) {
		if (strOrg == null) {
			return "";
		}
		String strReturn = strOrg;
		
		int i = 0;

		int len = 0;
		int byteLen = 0;
		char ch;

		len = 0;
		byteLen = 0;
		for (i = 0; i < iSize; i++) {
			ch = strReturn.charAt(len);
			len++;
			byteLen++;
			if (ch > 127) {
				byteLen++;
			}
			if (iSize <= byteLen) {
				i = iSize;
			}
		}

		return strReturn.substring(0, len);
	}

	/**
	 * Pads strOrg with NULs to iSize, or keeps it whole when it is longer, then crops it to iSize
	 * bytes. "RD" with 4 gives "RD" plus two NULs, and "ABCDEF" gives "ABCD". strOrg must not be
	 * null.
	 */
	String strRightTrim(String strOrg, int iSize) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.setLength(iSize);
		sBuffer.replace(0, strOrg.length(), strOrg);
		return strCropByte(sBuffer.toString(), iSize);
	}

	String strConcatChar(String strTargetSource, String strCatSource) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(strTargetSource);
		stringBuffer.append(strCatSource);
		return stringBuffer.toString();
	}

	/**
	 * An IOException from the connect closes the socket and returns false; other results come
	 * straight from czSocket.connection.
	 */
	boolean server_connection(String strIP, int iPort) {
		try {
			return czSocket.connection(strIP, iPort);
		} 
		catch (IOException e) {
			server_disconnection();
			return false;
		}
	}

	boolean server_disconnection() {
		if (czSocket.disconnection()) {
			return true;
		} 
		return false;
	}

	/**
	 * Returns 0 when iNum lies within FirstNum to LastNum inclusive, and -1 otherwise.
	 */
	int iCheckParameter(int iNum, int FirstNum, int LastNum) {
		if ((iNum < FirstNum) || (iNum > LastNum)) {
			return -1;
		}
		return 0;
	}

	/**
	 * Measures strSource in the KSC5601 charset and checks that byte size against the inclusive
	 * range; if encoding fails, the size stays 0.
	 */
	int iCheckParameter(String strSource, int FirstSize, int LastSize) {
		int KscStrSize = 0;
		try {
			KscStrSize = strSource.getBytes("KSC5601").length;
		} catch (Exception e) {
		}
		if ((KscStrSize < FirstSize) || (KscStrSize > LastSize)) {
			return -1;
		}
		return 0;
	}

	/**
	 * Resolves a host name to its address text; an unknown host gives null.
	 */
	String strGetIpAddr(String strDomain) {
		InetAddress address = null;
		String strIpaddr = new String();
		
		try {
			address = InetAddress.getByName(strDomain);
			strIpaddr = address.getHostAddress();
			
		}
		catch (UnknownHostException ex) {
			strIpaddr = null;
		}
		return strIpaddr;
	}

	/**
	 * Splits an in-memory image reply laid out as a 10-character page count, a 10-character image
	 * size, then for each page either the two bytes "NO" or one image of that size. Files are
	 * named strAttachFileName plus the zero-based index, with .bmp, or .jpg when giConvertJpeg is
	 * 1. The JSON records one-based page numbers, each with 1 if the image is present and 0 if
	 * not.
	 */
	String strSave2DImage(byte[] bbStream, String strAttachFileName) {
		String strBmpSize = new String();
		String strBmpCount = new String();
		byte[] bbBmpCount = new byte[10];
		byte[] bbBmpSize = new byte[10];
	
		int j;
		
		int	iBmpCount=0;
		int	iBmpSize=0;
		int	iNumOfNotExistBmp=0;
		
		int	iPos = 0;
		
		String	result = new String("00000");
	
		int	iReportNo = 0;
		if( bbStream == null || bbStream.length < 10+10 ) {
			return E_SAVE_BMP;
		}
		System.arraycopy(bbStream, 0, bbBmpCount, 0, 10);
		System.arraycopy(bbStream, 10, bbBmpSize, 0, 10);
		
		strBmpCount = new String(bbBmpCount);
		strBmpSize = new String(bbBmpSize);
		
		iBmpCount = Integer.parseInt(strBmpCount);
		iBmpSize	= Integer.parseInt(strBmpSize);
		
		int iImageArea = bbStream.length - (10+10);
		// Each page takes at least two bytes, so a header claiming more pages than half the
		// remaining bytes, or an image larger than them, cannot fit.
		if( iBmpCount < 0 || iBmpSize < 0 || iBmpSize > iImageArea || iBmpCount > iImageArea / 2 ) {
			return E_SAVE_BMP;
		}
		
		MaMakeJsonData czJsonData = new MaMakeJsonData(iBmpCount);
		File fileBmp = null;
		String strBmpPath = new String();
		
		byte[] bbTmp = new byte[2];
		byte[] bbImage = new byte[iBmpSize];
		
		for( j = 0; j < iBmpCount; j++ ) {
			// The offset skips saved images and two-byte missing markers. With size 1,000, page 1
			// saved and page 2 missing, page 3 starts at 20 + 1000 + 2 = 1022.
			int iOffset = 20 + (iBmpSize*iPos) + (2*iNumOfNotExistBmp);
			if( iOffset < 0 || bbStream.length - iOffset < 2 ) {
				result = E_SAVE_BMP;
				break;
			}
			System.arraycopy(bbStream, iOffset, bbTmp, 0, 2);
			if((new String(bbTmp)).equals(DEF_REPORT_2DBMP_NONE) ) {
				iNumOfNotExistBmp++;
				czJsonData.vAddPageData(j+1, 0);
				continue;
			}			
			
			// 존재하는 페이지에 대한 정보 저장
			czJsonData.vAddPageData(j+1, 1);

			// 이미지 스트링 복사
			if( bbStream.length - iOffset < iBmpSize ) {
				result = E_SAVE_BMP;
				break;
			}
			System.arraycopy(bbStream, iOffset, bbImage, 0, iBmpSize);

			// JPEG으로 사이즈 변환하기 위한 분기
			if( giConvertJpeg == 1 ) {
				// A failed conversion maps -1, -2 and -3 to their E_SAVE_JPG codes and stops;
				// pages after it get no JSON entry.
				iReportNo = MaBmpToJpg.iBmp2Jpeg( bbImage, (strAttachFileName+(j)+".jpg"), gfCompressQuality );
				if( iReportNo != 0 ) {
					if( iReportNo == -1 ) {
						result = E_SAVE_JPG_INPUT_NULL;
					} else if( iReportNo == -2 ) {
						result = E_SAVE_JPG_FILE_PATH;
					} else if( iReportNo == -3 ) {
						result = E_SAVE_JPG_UNKNOWN;
					}
					break;
				}
			} else {
				// Create BMP file
				strBmpPath = strAttachFileName+(j)+".bmp";
				fileBmp = new File(strBmpPath);
				try{
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileBmp));
					bos.write(bbImage);
					bos.close();
				}catch (Exception ex) {
					result = E_SAVE_BMP;
					break;
				}
			}
			iPos++;
		}			
		// The JSON is stored even after an error and covers the pages reached.
		czJsonData.vAddPages();
		gjson2DBarcodeInfoJson = czJsonData.objGetJsonData();
		
		return result;
	}

	/**
	 * Parses one image block at iAddPosition and returns the offset just past it, -100 on a format
	 * or write error, or -101 to -103 on a JPEG failure. iFlag 0 reads a 10-character page count.
	 * iFlag 1 reads a one-character voice flag and a 9-character page count, names files with _vc
	 * and never converts to JPEG. In both cases the next 10 characters hold the image size.
	 */
	int iSave2DImage(byte[] bbStream, String strAttachFileName, int iFlag, int iAddPosition) {
		String strVoiceFlag = "0";
		String strBmpCount = new String();
		String strBmpSize = new String();
		String strBmpPath = new String();
		byte[] bbBmpCount = new byte[10];
		byte[] bbBmpSize = new byte[10];
		byte[] bbVoiceFlag = new byte[1];
		byte[] bbVoicePageNo = new byte[9];
	
		int j;
		
		int	iBmpCount=0;
		int	iBmpSize=0;
		int	iNumOfNotExistBmp=0;
	
		int	iResult=-1;
		
		int	iPos = 0;
		
		int	iReportNo = 0;
		
		if( bbStream == null || iAddPosition < 0 || bbStream.length - iAddPosition < 10+10 ) {
			return -100;
		}
		
		if( iFlag == 0 ) {
			System.arraycopy(bbStream, iAddPosition, bbBmpCount, 0, 10);
			strBmpCount = new String(bbBmpCount);
		}
		else if( iFlag == 1 ) {
			System.arraycopy(bbStream, iAddPosition, bbVoiceFlag, 0, 1);
			System.arraycopy(bbStream, iAddPosition + 1, bbVoicePageNo, 0, 9);
			
			// 0:페이지별 파일, 1:모든 페이지 파일
			strVoiceFlag = new String(bbVoiceFlag);
			strBmpCount = new String(bbVoicePageNo);
		}
		
		
		System.arraycopy(bbStream, iAddPosition +10, bbBmpSize, 0, 10);
		
		strBmpSize = new String(bbBmpSize);
		
		iBmpCount = Integer.parseInt(strBmpCount);
		iBmpSize	= Integer.parseInt(strBmpSize);
		
		// A block with no pages returns 20 at once, without touching the JSON info.
		if( iBmpCount == 0 ) {
			return 10+10;
		}
		
		int iImageArea = bbStream.length - (iAddPosition + 10+10);
		if( iBmpCount < 0 || iBmpSize < 0 || iBmpSize > iImageArea || iBmpCount > iImageArea / 2 ) {
			return -100;
		}
		
		MaMakeJsonData czJsonData = new MaMakeJsonData(iBmpCount);
		File fileBmp = null;
		
		byte[] bbTmp = new byte[2];
		byte[] bbImage = new byte[iBmpSize];
		
		for( j = 0; j < iBmpCount; j++ ) {
			// Same offset rule as in strSave2DImage, shifted by iAddPosition.
			int iOffset = iAddPosition + 10+10 + (iBmpSize*iPos) + (2*iNumOfNotExistBmp);
			if( iOffset < 0 || bbStream.length - iOffset < 2 ) {
				iResult = -100;
				break;
			}
			System.arraycopy(bbStream, iOffset, bbTmp, 0, 2);
			if((new String(bbTmp)).equals(DEF_REPORT_2DBMP_NONE) ) {
				iNumOfNotExistBmp++;
				czJsonData.vAddPageData(j+1, 0);
			}
			else {
				// 존재하는 페이지에 대한 정보 저장
				czJsonData.vAddPageData(j+1, 1);

				// 이미지 스트링 복사
				if( bbStream.length - iOffset < iBmpSize ) {
					iResult = -100;
					break;
				}
				System.arraycopy(bbStream, iOffset, bbImage, 0, iBmpSize);

				if( iFlag == 0 ) {
					if( giConvertJpeg == 1 ) {
						strBmpPath = strAttachFileName+(j)+".jpg";
					} else {
						strBmpPath = strAttachFileName+(j)+".bmp";
					}
				}
				else if( iFlag == 1 ) {
					// With voice flag "1", every page is written to the same _vc_vcall.bmp name,
					// so each file overwrites the one before; otherwise the page index is
					// appended.
					if( strVoiceFlag.equals("1") ) {
						strBmpPath = strAttachFileName+DEF_BMP_VOICECODE_POSTFIX+DEF_BMP_VOICECODE_ALL+".bmp";
					} else {
						strBmpPath = strAttachFileName+DEF_BMP_VOICECODE_POSTFIX+j+".bmp";
					}
				}
				
				// JPEG으로 사이즈 변환하기 위한 분기
				if( iFlag == 0 && giConvertJpeg == 1 ) {
					iReportNo = MaBmpToJpg.iBmp2Jpeg( bbImage, strBmpPath, gfCompressQuality );
					if( iReportNo != 0 ) {
						if( iReportNo == -1 ) {
							iResult = -101;
						} else if( iReportNo == -2 ) {
							iResult = -102;
						} else if( iReportNo == -3 ) {
							iResult = -103;
						}
						break;
					}
				} else {
					// Create BMP file
					fileBmp = new File(strBmpPath);
					try{
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileBmp));
						bos.write(bbImage);
						bos.close();
					}catch (Exception ex) {
						iResult = -100;
						break;
					}
				}
				iPos++;
			}
			// Updated after every page, present or missing, so the return value is where the next
			// block starts. A break skips this line, so an error code survives.
			iResult = iAddPosition + 10+10 + (iBmpSize*iPos) + (2*iNumOfNotExistBmp);
		}			
		// Replaces the JSON info, so parsing the voice block overwrites the page info of the image
		// block parsed before it.
		czJsonData.vAddPages();
		gjson2DBarcodeInfoJson = czJsonData.objGetJsonData();
		
		return iResult;
	}
	
	/**
	 * File-based twin of the in-memory splitter. It reads the same layout in sequence from the
	 * temporary file, so no offsets are computed, and deletes that file afterwards. Any exception,
	 * including a header that fails the bounds check, becomes E_SAVE_BMP.
	 */
	String strSave2DImage(String strAttachFileNameTmp, String strAttachFileName) {
		String strBmpSize = new String();
		String strBmpCount = new String();
		byte[] bbBmpCount = new byte[10];
		byte[] bbBmpSize = new byte[10];
	
		int j;
		
		int	iBmpCount=0;
		int	iBmpSize=0;
		int	iNumOfNotExistBmp=0;
	
		int	iResult=0;
		
		int	iPos = 0;
		
		String	result = new String("00000");
		MaMakeJsonData czJsonData=null;
		try {
			FileInputStream fis = new FileInputStream(strAttachFileNameTmp);
		
			fis.read(bbBmpCount);
			fis.read(bbBmpSize);
			
			strBmpCount = new String(bbBmpCount);
			strBmpSize = new String(bbBmpSize);
			
			iBmpCount = Integer.parseInt(strBmpCount);
			iBmpSize	= Integer.parseInt(strBmpSize);
			
			long lTmpLength = new File(strAttachFileNameTmp).length();
			if( iBmpCount < 0 || iBmpSize < 0 || iBmpSize > lTmpLength || iBmpCount > lTmpLength / 2 ) {
				fis.close();
				throw new IOException("invalid image header");
			}
			
			czJsonData = new MaMakeJsonData(iBmpCount);
			File fileBmp = null;
			String strBmpPath = new String();
			
			byte[] bbTmp = new byte[2];
			byte[] bbImage = new byte[iBmpSize];
			
			for( j = 0; j < iBmpCount; j++ ) {
				// The two bytes read for the marker are also the first two bytes of a present
				// image, so only iBmpSize - 2 more bytes are read.
				fis.read(bbTmp);
				if((new String(bbTmp)).equals(DEF_REPORT_2DBMP_NONE) ) {
					iNumOfNotExistBmp++;
					czJsonData.vAddPageData(j+1, 0);
					continue;
				}			
				
				// 존재하는 페이지에 대한 정보 저장
				czJsonData.vAddPageData(j+1, 1);

				// 이미지 스트링 복사
				System.arraycopy(bbTmp, 0, bbImage, 0, 2);
				fis.read(bbImage, 2, iBmpSize-2);

				// JPEG으로 사이즈 변환하기 위한 분기
				if( giConvertJpeg == 1 ) {
					iResult = MaBmpToJpg.iBmp2Jpeg( bbImage, (strAttachFileName+(j)+".jpg"), gfCompressQuality );
					if( iResult != 0 ) {
						if( iResult == -1 ) {
							result = E_SAVE_JPG_INPUT_NULL;
						} else if( iResult == -2 ) {
							result = E_SAVE_JPG_FILE_PATH;
						} else if( iResult == -3 ) {
							result = E_SAVE_JPG_UNKNOWN;
						}
						break;
					}
				} else {
					// Create BMP file
					strBmpPath = strAttachFileName+(j)+".bmp";
					fileBmp = new File(strBmpPath);
					try{
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileBmp));
						bos.write(bbImage);
						bos.close();
					}catch (Exception ex) {
						result = E_SAVE_BMP;
						break;
					}
				}
				iPos++;
			}			
			fis.close();
		} 
		catch (Exception ex ) {
			result = E_SAVE_BMP;
		}
		
		// The temporary reply file is removed after success and failure alike.
		File fTmp = new File(strAttachFileNameTmp);
		if( fTmp.exists() ) {
			fTmp.delete();
		}
		
		// The earlier JSON info is kept when the header could not be parsed.
		if( czJsonData != null ) {
			czJsonData.vAddPages();
			gjson2DBarcodeInfoJson = czJsonData.objGetJsonData();
		}
		
		return result;
	}

}
