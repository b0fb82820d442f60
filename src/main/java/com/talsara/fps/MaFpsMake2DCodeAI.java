/*
 * Builds a request for a remote 2D-code image server, sends it over a socket and returns the
 * server's result. The public strGen2DCode* methods either read a content file into text or take
 * content directly. All of them funnel into strMaFpsMake2DAIInternal, which packs a fixed-width
 * text header and connects to the first reachable host. It then writes the header, signature,
 * content, PDF, meta parts in that order and parses a 15-character reply header before reading the
 * body. The charset, read-buffer size and completion flag are instance fields, so their setters
 * must run before a generation call. strMaFpsMake2DAINT instead hands a filled-in template to the
 * native MaFpsMake2DCodeAIJni class.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * One instance owns a single ClientProgram and rebuilds its packet buffer on every call, so
 * concurrent calls on the same instance share one socket and one buffer.
 */
public class MaFpsMake2DCodeAI{

	/**
	 * Result strings start with a 5-character code; the file-writing wrappers write the body only
	 * when that code equals this value.
	 */
	public static final String 	ISUCCESS = new String("00000");
	public static final String 	IFAILED = new String("10000");

	/**
	 * Slices a result into code and body: "00000XYZ" gives code "00000" (characters 0 to 4) and
	 * body "XYZ".
	 */
	public static final int 	iRetCodeStartIdx	= 0;
	public static final int 	iRetCodeEndIdx		= 5;

	/**
	 * While strCharSet equals this value, GetStringToBytes and GetBytesToString use the platform
	 * default charset instead of a named one.
	 */
	public static final String	DEF_DEFAULT = new String("DEFAULT");

	/**
	 * With this function flag the reply body is either streamed to the caller's OutputStream or
	 * split into numbered .bmp files by strSave2DImage.
	 */
	public static final String DEF_FUNCTION_FLAG_BMP  = new String("BMP");

	/**
	 * The reply header holds a 5-character code followed by a 10-character body length, so 15
	 * characters are read in total.
	 */
	public static final int MAX_RET_CODE = 5;
	/**
	 * Width of every numeric length field in the request header, of the meta size prefix, and of
	 * the size field in the reply header.
	 */
	static final int MAX_RET_LENGTH_SIZE = 10;

	// 내부 조작용 Protected Member
	static final int MAX_CONFIG_DATA_SIZE = 256;
	/**
	 * Widths of the fixed request header fields; each value is padded with NUL characters to
	 * exactly this width, so changing one shifts every later field.
	 */
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;
	static final int MAX_CELLROW_DATA_SIZE = 3;
	static final int MAX_HASH_DATA_SIZE = 128;
	static final int MAX_SIGN_DATA_SIZE = 2560;
	static final int MAX_COMPANY_NAME_SIZE = 4;
	static final int MAX_DATAFILE_NAME_SIZE = 128;
	/**
	 * Shared width for the template, watermark text and font name fields.
	 */
	static final int MAX_SMALL_PATH_SIZE = 256;

	static final int WM_KEY_SIZE = 256;

	/**
	 * Placeholder tokens in the content text: the first becomes the config string (Base64-encoded
	 * if it contains '^'), the second becomes "copyfile:" plus the PDF copy name.
	 */
	static final String			KEY_CONFVALUE_AI = new String("ConfValue");
	static final String 		KEY_DATAFILEVALUE_AI = new String("copyfile:FileName");
	/**
	 * Ports are accepted only in the inclusive range 1 to this value; anything else returns
	 * E_PARAMETER before connecting.
	 */
	static final int			MAX_PORT_NUM 		= 65535;
	static final int 			MAX_IP_LIST		= 20;

	private String				strReturn;

	/**
	 * These codes are returned in place of the server's 5-character result code, so callers can
	 * test them with the same comparison as ISUCCESS.
	 */
	static final String			E_PARAMETER			= new String("90001");
	static final String			E_CONNECT_SOCKET	= new String("10001");
	static final String			E_WRITE_SOCKET		= new String("10015");
	static final String			E_READ_SOCKET		= new String("10016");
	static final String			E_SOCKET			= new String("10014");
	static final String			E_PACKET			= new String("10017");
	static final String			E_WRITE_FILE		= new String("10018");
	static final String			E_SAVE_BMP			= new String("90005");		

	/**
	 * Rebuilt from scratch by each strMaFpsMake2DAIInternal call; its contents are only valid
	 * until the next call.
	 */
	private StringBuffer 	strPacketDataBuffer;

	/**
	 * When set to 1, the bytes of HELLO_PACKET_DATA are sent back after a non-empty reply body has
	 * been read.
	 */
	private int giUseCompleteReturn = 0;
	private static String HELLO_PACKET_DATA  = new String("ePageSafer");

	ClientProgram 		czSocket;

	/**
	 * Signature sent with the request header; the reply header must carry the second value or the
	 * call ends with E_PACKET.
	 */
	static final int PrefpsapistreamHtml_GetToDReq_Sig 	= 800;
	static final int PrefpsapistreamHtml_GetToDRep_Sig 	= 13568;
	static final String OS_WINDOWS = "WINDOWS";

	/**
	 * Charset name used for every text/byte conversion of content and reply bodies; change it
	 * through vSetCharSet.
	 */
	private String		strCharSet = MaFpsMake2DCodeAI.DEF_DEFAULT;

	// Function Flag

	public static final String DEF_FUNCTION_FLAG_BIGDATA  = new String("BIGDATA");
	/**
	 * 4194304 bytes, the default chunk size for streaming the PDF file and for receiving BIGDATA
	 * replies.
	 */
	static final int MAX_FILE_READ_BUFFER = 4194304;		//	4M
	/**
	 * Per-instance chunk size; a PDF smaller than this is read with a buffer of exactly its
	 * length.
	 */
	private int	giReadFileBuffer = MaFpsMake2DCodeAI.MAX_FILE_READ_BUFFER;
	
	/**
	 * Passing this as the PDF name announces a 4-byte PDF part and sends the four characters of
	 * the name in place of file data.
	 */
	public static final String DEF_PDF_NONE_FLAG = new String("NONE");

	//	PUBLIC INTERFACE FOR AI
    public MaFpsMake2DCodeAI(){
		// Only creates the client; a connection is opened per generation call and closed before it
		// returns.
		czSocket = new ClientProgram();
	}

	/**
	 * Sets the completion flag permanently for this instance; no shown method clears it.
	 */
	public void vSetUseCompleteReturn()	{ giUseCompleteReturn = 1; }

	public void vSetReadFileSize(int iSize)
	{
		// Used as the chunk size for both the PDF upload loop and iReadAndSaveBinaryStream, so it
		// affects sending and receiving.
		giReadFileBuffer = iSize;
	}

	// 기본 언어 설정 : DEFAULT
	public void vSetCharSet(String strSet)
	{
		// Any name other than "DEFAULT" is passed to String.getBytes and new String; an
		// unsupported name falls back to the platform default.
		strCharSet = strSet;
	}

	public String strGetCharSet()
	{
		return 	strCharSet;
	}

	//	이미지 생성 복수 IP 리스트
    public String strMaFpsMake2DAINT(String strIPList, String strConfigFile, int iPort, int iQCellCount, String strQCompName, String strBInfoCompName, String strReservedData, String strSignData, String strPreConfigFileName, String strPdfFileConfName, String strPdfCopyFileName)
	{
		// Reads the template file strPreConfigFileName, substitutes both placeholders, encodes the
		// result with strCharSet and passes it to the native call, whose int result is returned as
		// a decimal string.
		MaFpsMake2DCodeAIJni	clAIJni = new MaFpsMake2DCodeAIJni();

		String strFileData 			= "";							//	보안 대상 파일 내용
		String strFileValue;
		byte[] TransmitData			= null;

		String	strConfigEncoding;

		strFileValue = "copyfile:" + strPdfCopyFileName;

		// A config string containing '^' is Base64-encoded from its platform-default bytes; one
		// without '^' is used unchanged.
		if(strConfigFile.indexOf("^", 0) == -1)
			strConfigEncoding = strConfigFile;
		else
			strConfigEncoding = MaBase64Utils.base64Encode(strConfigFile.getBytes());

		String Data = null;
		strFileData = new String();
		int filesize = 0;

		String strConfigSize = "";

 		// A missing file reports length 0; the FileInputStream failure is then swallowed and the
 		// template stays empty.
 		File file = new File(strPreConfigFileName);
 		strConfigSize = String.valueOf(file.length());
 		filesize = Integer.parseInt(strConfigSize);

		byte[]	btFileData = new byte[filesize];
		int btFileReadcount = 0;
		int btFiletotalread = 0;

		try {
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
			// Each pass reads into the start of btFileData and appends the decoding of the whole
			// buffer; the loop ends when the running total reaches the file length or at end of
			// stream.
			while ( (btFileReadcount = input.read(btFileData,0,filesize)) != -1 ){
				Data = GetBytesToString(btFileData);
				strFileData = strConcatChar(strFileData, Data);

				btFiletotalread += btFileReadcount;
					if ( btFiletotalread >= filesize ) {
						break;
					}
			}
			input.close();

		} catch(Exception e) {
		}

		// The config replacement runs first, then the copy-file token, each on the output of the
		// previous step.
		strFileData 	= strMaReplaceAll(strFileData, 		KEY_CONFVALUE_AI, 				strConfigEncoding);
		strFileData 	= strMaReplaceAll(strFileData, 		KEY_DATAFILEVALUE_AI, 			strFileValue);

		TransmitData = GetStringToBytes(strFileData);		//	jni의 byte[] data값

		//	------------------------------------------------------------------------
		//	FPS image generation server의 처리 결과
		//	------------------------------------------------------------------------
        int iReturn = clAIJni.iGen2DCodeAIJni(strIPList, strConfigFile, iPort, iQCellCount, strQCompName, strBInfoCompName, strReservedData, strSignData, TransmitData, strPdfFileConfName, strPdfCopyFileName);

		// The native return value is returned as text, for example 0 becomes "0", not a
		// 5-character code.
		return Integer.toString(iReturn);
    }

	//	이미지 생성 Non-Activex 버전 단일 IP
	public String strGen2DCodeAI (String strServerIP, int iServerPort, String strConfigFile, int iQCellCount, int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData, String strSignData, String strContentFileName, String strSaveImageFileName, String strPdfCopyFileName)
	{
		// Reads a content file as text and sends it with template, watermark, font, flag, PDF and
		// user data all set to "0". On success it writes the body that follows the result code to
		// strSaveImageFileName and returns only the code.
		String strContents = null;
		int iContentFileLength;
		byte[]	btFileData = null;
		int btFileReadcount = 0;
		int btFiletotalread = 0;
		String strFileStringValue = new String();
		String strLength = "0";
		File fileContentName = new File(strContentFileName);

		long lFileLength = fileContentName.length();
		strContents = String.valueOf(lFileLength);

		// An empty or missing content file is rejected before any socket work.
		if(lFileLength <= 0)
		{
			return (E_PARAMETER);
		}

		iContentFileLength = Integer.parseInt(strContents);
		btFileData = new byte[iContentFileLength];

		try
		{
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileContentName));
			while ((btFileReadcount = input.read(btFileData, 0, iContentFileLength)) != -1)
			{	
				// Same read pattern as the template loader: the whole buffer is decoded with
				// strCharSet on each pass and appended.
				strContents = GetBytesToString(btFileData);
				
				strFileStringValue = strConcatChar(strFileStringValue, strContents);

				btFiletotalread += btFileReadcount;

				if ( btFiletotalread >= iContentFileLength) 
				{
					break;
				}
			}
			input.close();				
		} 
		catch(Exception e) {
		}

        // "0" as the PDF name is neither longer than 5 nor "NONE", so no PDF part is sent and the
        // placeholders are replaced. The single byte of strLength.getBytes() is under the 5-byte
        // meta threshold, so no meta block is sent either.
        String strFinalResult = strMaFpsMake2DAIInternal(
			strServerIP, 			// 서버 IP
			iServerPort, 			// 서버 포트
			strConfigFile, 			// 설정파일
			iQCellCount, 			// QCELL COUNT
			iQCellRow, 				// QCELL ROW
        	strQCompanyName, 		// QCELL 업체명
        	strBInfoCompanyName, 	// BINFO 업체명
			strHashData, 			// HASH 값
			strSignData, 			// 전자서명값
			strFileStringValue, 	// File 데이터
			strPdfCopyFileName, 	// PDF 복사 파일명
			"0", 					// 2D 템플릿
			"0", 					// 워터마크 텍스트
			"0", 					// 폰트명
			"0", 					// 기능 flag
			"0", 					// PDF 파일 위치
			"0", 					// 사용자 데이터
			strLength.getBytes(),
			"", 
			"", 
			null, 
			0, 
			null);		


		// 결과 처리
		String strResultCode = strFinalResult.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		// Everything after the 5-character code is the body; with function flag "0" it is the
		// decoded reply data.
		String strResultBody = strFinalResult.substring(iRetCodeEndIdx);

		File fileSaveImage = new File(strSaveImageFileName);

		// On any other code nothing is written and that code is returned.
		if(strResultCode.equals(ISUCCESS))
		{
			try {
				BufferedOutputStream BOS = new BufferedOutputStream(new FileOutputStream(fileSaveImage));
					BOS.write(GetStringToBytes(strResultBody));
				BOS.close();
			} catch(Exception e) {
				// 소켓 해제
				server_disconnection();
				// A write failure is reported as E_WRITE_FILE even though the server call itself
				// succeeded.
				return (E_WRITE_FILE);
			}
		}

		// Returns only the code; the body is available solely through the written file.
		return strResultCode;
	}

	//	이미지 생성 Non-Activex 버전 단일 IP
	public String strGen2DCodeAI (String strIP, int iPort, String strConfigFile, int iQCellCount,
    		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
    		String strSignData, String strFileContent, String strPdfCopyFileName) {
	    // In-memory variant: the content text is passed directly and the full result, code plus
	    // body, is returned unchanged.
	    return strMaFpsMake2DAIInternal(strIP, 			// 서버 IP
				   			   iPort, 			// 서버 포트
						       strConfigFile, 		// 설정파일
						       iQCellCount, 		// QCELL COUNT
						       iQCellRow, 		// QCELL ROW
	    			           strQCompanyName, 	// QCELL 업체명
	    			           strBInfoCompanyName, // BINFO 업체명
	    			           strHashData, 		// HASH 값
	    			           strSignData, 		// 전자서명값
	    			           strFileContent, 	// File 데이터
	    			           strPdfCopyFileName, 
	    			           "0", 				// 2D 템플릿
	    			           "0", 				// 워터마크 텍스트
	    			           "0", 				// 폰트명
	    			           "0", 				// 기능 flag
	    			           "0", 				// PDF 파일 위치
	    			           "0", 				// 사용자 데이터
	    			           "0".getBytes(),
	    			           "", 
	    			           "",
	    			           null,
	    			           0, 
	    			           null);
	}

	//	이미지 생성 Non-Activex 버전 단일 IP 파일OUT
	public String strGen2DCodeAIEx (String strIP, int iPort, String strConfigFile, int iQCellCount,
		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
		String strSignData, String strFileContentName, String strSaveImageFileName, String strPdfCopyFileName, 
		String str2DTemplate, String strWMText, String strFontName )
	{
		// Same as the file-based strGen2DCodeAI, except the caller supplies the 2D template,
		// watermark text and font name fields.
		String strContents = null;
		String strFileStringValue = new String();
		int btFileReadcount = 0;
		int btFiletotalread = 0;
		String strLength = "0";
		File fileContent = new File(strFileContentName);
		long lFileLength = fileContent.length();
		strContents = String.valueOf(lFileLength);
		// A zero length covers both an empty file and a nonexistent one.
		if(lFileLength <= 0)
		{
			return (E_PARAMETER);
		}

		int iContentFileLength = Integer.parseInt(strContents);
		byte[]	btFileData	 = new byte[iContentFileLength];

		try
		{
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileContent));
			while ((btFileReadcount = input.read(btFileData, 0, iContentFileLength)) != -1)
			{	
				strContents = GetBytesToString(btFileData);
				
				strFileStringValue = strConcatChar(strFileStringValue, strContents);
				btFiletotalread += btFileReadcount;
				if ( btFiletotalread >= iContentFileLength) 
				{
					break;
				}
			}
			input.close();				
		}
		catch(Exception e) {
		}

		// The content read above is sent as text; template, watermark and font are padded to 256
		// characters each in the header.
		String strFinalResult = strMaFpsMake2DAIInternal(strIP, 			// 서버 IP
							        iPort, 			// 서버 포트
							        strConfigFile, 		// 설정파일
							        iQCellCount, 		// QCELL COUNT
							        iQCellRow, 		// QCELL ROW
							        strQCompanyName, 	// QCELL 업체명
							        strBInfoCompanyName, 	// BINFO 업체명
							        strHashData, 		// HASH 값
							        strSignData, 		// 전자서명값
							        strFileStringValue, 	// File 데이터
							        strPdfCopyFileName, 	// PDF 복사 파일명
							        str2DTemplate, 		// 2D 템플릿
							        strWMText, 		// 워터마크 텍스트
							        strFontName, 		// 폰트명
							        "0", 				// 기능 flag
							        "0", 				// PDF 파일 위치
							        "0", 				// 사용자 데이터
							        strLength.getBytes(),
							        "",
							        "",
							        null,
							        0, 
							        null);

		String strResultCode = strFinalResult.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strResultBody = strFinalResult.substring(iRetCodeEndIdx);
		File fileSaveImage = new File(strSaveImageFileName);

		// The result file is created only on success; a failure code leaves any existing file
		// untouched.
		if(strResultCode.equals(ISUCCESS))
		{
			try {
				BufferedOutputStream BOS = new BufferedOutputStream(new FileOutputStream(fileSaveImage));
					BOS.write(GetStringToBytes(strResultBody));
				BOS.close();
			} catch(Exception e) {
				server_disconnection();
				return (E_WRITE_FILE);
			}
		}
		return strResultCode;
	}


	//	이미지 생성 Non-Activex 버전 단일 IP 파일OUT
	public String strGen2DCodeAIEx (String strIP, int iPort, String strConfigFile, int iQCellCount,
		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
		String strSignData, String strFileContentName, String strSaveImageFileName, String strPdfCopyFileName,
		String str2DTemplate, String strWMText, String strFontName, String strUserData )
	{
		// Like the previous overload but also fills the user data field, which is padded to 10
		// characters in the header.
		String strContents = null;
		String strFileStringValue = new String();
		int	btFileReadcount = 0;
		int btFiletotalread = 0;
		String strLength = "0";

		File fileContent = new File(strFileContentName);
		long lFileLength = fileContent.length();
		strContents = String.valueOf(lFileLength);

		if(lFileLength <= 0)
		{
			return (E_PARAMETER);
		}

		int iContentFileLength = Integer.parseInt(strContents);
		byte[]	btFileData	 = new byte[iContentFileLength];

		try
		{
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileContent));
			while ((btFileReadcount = input.read(btFileData, 0, iContentFileLength)) != -1)
			{	
				strContents = GetBytesToString(btFileData);				
				strFileStringValue = strConcatChar(strFileStringValue, strContents);
				btFiletotalread += btFileReadcount;
				if ( btFiletotalread >= iContentFileLength) 
				{
					break;
				}
			}
			input.close();				
		}
		catch(Exception e) {
		} 

        // strUserData is the only field that differs from the previous overload's call.
        String strFinalResult = strMaFpsMake2DAIInternal(strIP,                                     // 서버 IP 
                                   iPort,                                   // 서버 포트 
                                   strConfigFile,                           // 설정파일 
                                   iQCellCount,                             // QCELL COUNT 
                                   iQCellRow,                               // QCELL ROW 
                                       strQCompanyName,                     // QCELL 업체명 
                                       strBInfoCompanyName,                 // BINFO 업체명 
                                       strHashData,                         // HASH 값 
                                       strSignData,                         // 전자서명값 
                                       strFileStringValue,                  // File 데이터 
                                       strPdfCopyFileName,                  // PDF 복사 파일명 
                                       str2DTemplate,                       // 2D 템플릿 
                                       strWMText,                           // 워터마크 텍스트 
                                       strFontName,                         // 폰트명 
                                       "0",                                 // 기능 flag 
                                       "0",                                 // PDF 파일 위치 
                                       strUserData,                         // 사용자 데이터 
                                       strLength.getBytes(),
                                       "", 
                                       "",
                                       null,
                                       0, 
                                       null);

		String strResultCode = strFinalResult.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strResultBody = strFinalResult.substring(iRetCodeEndIdx);

		File fileSaveImage = new File(strSaveImageFileName);

		if(strResultCode.equals(ISUCCESS))
		{
			try {
				BufferedOutputStream BOS = new BufferedOutputStream(new FileOutputStream(fileSaveImage));
					BOS.write(GetStringToBytes(strResultBody));
				BOS.close();
			} catch(Exception e) {
				server_disconnection();
				return (E_WRITE_FILE);
			}
		}
		return strResultCode;
	}

	//	이미지 생성 Non-Activex 버전 단일 IP 파일OUT
	public String strGen2DCodeAIEx (String strIP, int iPort, String strConfigFile, int iQCellCount,
    		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
    		String strSignData, String strFileContent, String strPdfCopyFileName,
		    String str2DTemplate, String strWMText, String strFontName ) {

	    // In-memory variant with template, watermark and font; returns the full code-plus-body
	    // string.
	    return strMaFpsMake2DAIInternal (strIP, 			// 서버 IP
						          iPort, 			// 서버 포트
						          strConfigFile, 		// 설정파일
						          iQCellCount, 		// QCELL COUNT
						          iQCellRow, 		// QCELL ROW
						       strQCompanyName, 	// QCELL 업체명
						       strBInfoCompanyName, 	// BINFO 업체명
						       strHashData, 		// HASH 값
						       strSignData, 		// 전자서명값
						       strFileContent, 	// File 데이터
						       strPdfCopyFileName, 	// PDF 복사 파일명
						       str2DTemplate, 		// 2D 템플릿
						       strWMText, 		// 워터마크 텍스트
						       strFontName,		// 폰트명
						       "0", 				// 기능 flag
						       "0", 				// PDF 파일 위치
						       "0", 				// 사용자 데이터
						       "0".getBytes(),
						       "",
						       "",
						       null, 
						       0,
						       null
						       );
	}

	//	이미지 생성 Non-Activex 버전 (메타 데이터 전송)
	public String strGen2DCodeAINonActive (String strIP, int iPort, String strConfigFile, int iQCellCount,
		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
		String strSignData, String strFileContent, String strPdfCopyFileName, String str2DTemplate,
		String strWMText, String strFontName, String strFunctionFlag, String strPdfFileConfName,
		String strUserData, byte[] btMetaData, String strMeta, String strSaveFileName )
	{
	    // Passes every argument through; btMetaData must be non-null because its length is read,
	    // and fewer than 5 bytes means no meta block.
	    return strMaFpsMake2DAIInternal(strIP, iPort, strConfigFile, iQCellCount, iQCellRow,
	    				strQCompanyName, strBInfoCompanyName, strHashData, strSignData, strFileContent,
	    				strPdfCopyFileName, str2DTemplate, strWMText, strFontName, strFunctionFlag,
	    				strPdfFileConfName, strUserData, btMetaData, strMeta, strSaveFileName,
	    				null, 0, null);
	}

	//	이미지 생성 Non-Activex 버전 (2진 데이터 입력, 결과 스트림 출력 가능)
	public String strGen2DCodeAINonActiveEx (String strIP, int iPort, String strConfigFile, int iQCellCount,
		int iQCellRow, String strQCompanyName, String strBInfoCompanyName, String strHashData,
		String strSignData, byte[] btFileContent, String strPdfCopyFileName, String str2DTemplate,
		String strWMText, String strFontName, String strFunctionFlag, String strPdfFileConfName,
		String strUserData, byte[] btMetaData, String strMeta, String strSaveFileName,
		int iStreamOutput, OutputStream outStream )
	{
	    // Passes "0" as the text content, and since that is not longer than 10 characters,
	    // btFileContent is sent instead whenever it is non-null.
	    return strMaFpsMake2DAIInternal(strIP, iPort, strConfigFile, iQCellCount, iQCellRow,
	    				strQCompanyName, strBInfoCompanyName, strHashData, strSignData, "0",
	    				strPdfCopyFileName, str2DTemplate, strWMText, strFontName, strFunctionFlag,
	    				strPdfFileConfName, strUserData, btMetaData, strMeta, strSaveFileName,
	    				btFileContent, iStreamOutput, outStream);
	}

    /**
     * 서버에 접속하여 요청 헤더, 전자서명, 파일 데이터, PDF 파일, 메타 데이터를 전송하고
     * 처리 결과를 수신한다.
     *
     * @return 앞 5자리는 결과 코드이며, 기능 flag에 따라 결과 데이터가 뒤에 붙는다.
     */
    public String strMaFpsMake2DAIInternal(String strIP, 			int iPort, 			String strConfigFile, 
    						 int iQCellCount,               int iQCellRow,
    						 String strQCompanyName,        String strBInfoCompanyName,
    						 String strHashData,            String strSignData,
    						 String strFileContent,         String strPdfCopyFileName,
    						 String str2DTemplate,          String strWMText,
    						 String strFontName,            String strFunctionFlag,
    						 String strPdfFileConfName,     String strUserData,
    						 byte[] btMetaData,             String strMeta,
    						 String strSaveFileName,
    						 byte[] btFileContent,
    						 int iStreamOutput, OutputStream outStream
    						    )
    {

	  //	------------------------------------------------------------------------
	  //	주요 변수 선언부
	  //	------------------------------------------------------------------------

		int			iSignFlag		= 1;		//	전자서명 데이터 전송 여부
		// Also acts as a mode: 0 means no PDF part, 4 means the NONE marker, anything else is the
		// size of the PDF file to stream.
		long fileLength = 0; // PDF 파일 길이
		File filePDFFile = null;
		String strSendContent = new String();	//	전송할 파일 데이터

	  //	------------------------------------------------------------------------
    	//	Parameter check : port
    	//	------------------------------------------------------------------------
        int iRetParam = iCheckParameter(iPort, 1, MAX_PORT_NUM);
		// Checked before the config is encoded, before the meta lengths are computed and before
		// any connection.
		if (iRetParam < 0)
		{
			return (E_PARAMETER);
		}

		String strCopyFileValue = "copyfile:"+strPdfCopyFileName;

		String	strConfigEncoding;

		if(strConfigFile.indexOf("^", 0) == -1)
			strConfigEncoding = strConfigFile;
		else
			strConfigEncoding = MaBase64Utils.base64Encode(strConfigFile.getBytes());

  	    // Meta data under 5 bytes disables the meta block entirely.
  	    long lMetaFileSize = btMetaData.length;
  	    int iMetaLength;
  	    int iMetaTotalLength;

		// Example: meta text "abc" and 100 meta bytes give iMetaTotalLength = 10 + 3 + 100 = 113.
		if(lMetaFileSize < 5) {
			iMetaLength = 0;
			iMetaTotalLength = 0;
		}
		else {
			iMetaLength = strMeta.getBytes().length;
			if(iMetaLength < 0) {
				iMetaLength = 0;
			}
			// 메타 길이 필드 + 메타 + 메타파일의 크기
			iMetaTotalLength = MAX_RET_LENGTH_SIZE + iMetaLength + (int)lMetaFileSize;
		}

		// The meta text length as left-aligned digits with NUL padding, e.g. 3 becomes "3"
		// followed by nine NUL characters.
		String strMetaSize = strIntToStr(iMetaLength, MAX_RET_LENGTH_SIZE);	//	meta Length

		// Names longer than 5 characters are treated as a file path; a path that does not exist
		// leaves fileLength at 0. Short names other than "NONE" also give 0.
		if(strPdfFileConfName.length() > 5)
		{
			filePDFFile = new File(strPdfFileConfName);
			if(filePDFFile.exists())
			{
				fileLength = filePDFFile.length();
			}	
		}
		else if(strPdfFileConfName.equals(DEF_PDF_NONE_FLAG))
		{
			fileLength = 4;
		}	

		int iPDFLength;

		// With a PDF part the content is sent as given. Without one, the placeholders are replaced
		// first, so the announced length matches the replaced text.
		if(fileLength > 0) {

			// Text content is chosen when it is longer than 10 characters or no byte array is
			// given; the test at the send step is identical, so the announced length always
			// matches the payload.
			if(strFileContent.length() > 10 || btFileContent == null) {
				strSendContent = strFileContent;
				iPDFLength = GetStringToBytes(strSendContent).length;
			}
			else {
				iPDFLength = btFileContent.length;
			}
		}
		else {
			strSendContent 	= strMaReplaceAll(strFileContent, 		KEY_CONFVALUE_AI, 				strConfigEncoding);
			strSendContent 	= strMaReplaceAll(strSendContent, 		KEY_DATAFILEVALUE_AI, 			strCopyFileValue);
			if(strFileContent.length() > 10 || btFileContent == null)
				iPDFLength = GetStringToBytes(strSendContent).length;
			else
				iPDFLength = btFileContent.length;
		}

		String strPDFLength = String.valueOf(iPDFLength);

		// The signature size counts characters, while the bytes sent later come from getBytes with
		// the platform default charset.
		int iSignSize = strSignData.length();
		String strSignSize = String.valueOf(iSignSize);

		// The signature part is skipped only when both hash and signature are shorter than 2
		// characters. A hash of "ab" with an empty signature still sets the flag and sends a
		// zero-length signature part.
		if(strHashData.length() < 2 && iSignSize < 2)
			iSignFlag = 0;

		// 팩킹
		strPacketDataBuffer = new StringBuffer(4092);

		// Config
		strPacketDataBuffer.append(strRightTrim(strConfigEncoding, MAX_CONFIG_DATA_SIZE));
		
		// QCell Count
		strPacketDataBuffer.append(strIntToStr(iQCellCount, MAX_CELLCOUNT_DATA_SIZE));
			
		// QCell Row
		strPacketDataBuffer.append(strIntToStr(iQCellRow, MAX_CELLROW_DATA_SIZE));
		
		// 업체명
		strPacketDataBuffer.append(strRightTrim(strQCompanyName, MAX_COMPANY_NAME_SIZE));
		
		// 왼쪽 업체명
		strPacketDataBuffer.append(strRightTrim(strBInfoCompanyName, MAX_COMPANY_NAME_SIZE));
		
		// HASH 값
		strPacketDataBuffer.append(strRightTrim(strHashData, MAX_HASH_DATA_SIZE));
		
		// 전자 서명값
		strPacketDataBuffer.append(strRightTrim("", MAX_SIGN_DATA_SIZE));
		
		// 파일 데이터 크기
		strPacketDataBuffer.append(strRightTrim(strPDFLength, MAX_RET_LENGTH_SIZE));
		
		// 일반 전자서명 데이터 유무			
		strPacketDataBuffer.append(strIntToStr(iSignFlag, 1));

		// 전자 서명 크기
		if(iSignFlag == 1)
			strPacketDataBuffer.append(strRightTrim(strSignSize, MAX_RET_LENGTH_SIZE));
		else
			strPacketDataBuffer.append(strRightTrim("0000000000", MAX_RET_LENGTH_SIZE));

		//	strTemplate
		strPacketDataBuffer.append(strRightTrim(str2DTemplate, MaFpsMake2DCodeAI.MAX_SMALL_PATH_SIZE));

		//	strWMText
		strPacketDataBuffer.append(strRightTrim(strWMText, MaFpsMake2DCodeAI.MAX_SMALL_PATH_SIZE));

		//	strFontName
		strPacketDataBuffer.append(strRightTrim(strFontName, MaFpsMake2DCodeAI.MAX_SMALL_PATH_SIZE));

		//	Function flag
		strPacketDataBuffer.append(strRightTrim(strFunctionFlag, MAX_RET_LENGTH_SIZE));

		//	PDF 파일 크기
		strPacketDataBuffer.append(strIntToStr((int)fileLength, MAX_RET_LENGTH_SIZE));

		//	UserData
		strPacketDataBuffer.append(strRightTrim(strUserData, MaFpsMake2DCodeAI.MAX_RET_LENGTH_SIZE));

		//	Meta 전체 length
		strPacketDataBuffer.append(strIntToStr(iMetaTotalLength, MaFpsMake2DCodeAI.MAX_RET_LENGTH_SIZE));

	  //	------------------------------------------------------------------------
	  //	MWASPI(FPSAPIS) Server와 Socket 통신을 위한 Header값 결정
	  //	------------------------------------------------------------------------

		// 소켓 연결 테스트
		StringTokenizer stTokenString2 = new StringTokenizer(strIP, ";");
	   	// Hosts are tried in order; iCheckS becomes 1 at the first successful connection and -1
	   	// after a failed one. For "hostA;hostB", hostB is tried only when hostA fails.
	   	int iCheckS = 0;
	   	while (stTokenString2.hasMoreTokens())
		{
			// A connection IOException is caught inside server_connection, which disconnects and
			// returns false, so the loop moves on.
			if(server_connection(stTokenString2.nextToken(), iPort))
			{
				iCheckS = 1;
				break;
			}
			iCheckS = -1;
		}

		// 연결된 Socket 없음
		if (iCheckS == -1) {
			// Returned only when the last attempted host failed to connect.
			return (E_CONNECT_SOCKET);
		}

		// strSource FPSAPIS Server로 Header 전송
		if (czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString()) == false)
		{
			// 소켓 해제
			server_disconnection();

			// 소켓 연결 에러 리턴
			return (E_WRITE_SOCKET);
		}

		//	========================================================================
		//	일반 전자서명을 처리하기 위한 PACKET 전송
		//	========================================================================
		if(iSignFlag == 1)
		{
			// The header announced the sizes of the following parts, so they are written in header
			// order: signature, content, PDF, meta.
			try {
				// strSignData FPSAPIS Server로 PACKET 전송
				czSocket.sendPacketBinary(strSignData.getBytes());
			} catch(Exception e) {
				// 소켓 해제
				server_disconnection();
	
				// 소켓 연결 에러 리턴
				return (E_WRITE_SOCKET);
			}
		}

		// strSource FPSAPIS Server로 PACKET 전송
		try {
			// Must mirror the choice made when iPDFLength was computed.
			if(strFileContent.length() > 10 || btFileContent == null)
			{
				czSocket.sendPacketBinary(GetStringToBytes(strSendContent));
			}
			else
			{
				czSocket.sendPacketBinary(btFileContent);
			}	

		} catch(Exception e) {
			// 소켓 해제
			server_disconnection();
	
			// 소켓 연결 에러 리턴
			return (E_WRITE_SOCKET);
		}

		if (fileLength > 0) {
			// Length 4 selects the marker path, which sends the bytes of the PDF name itself.
			if(fileLength == 4) {
				try {
					if (czSocket.sendPacketBinary(strPdfFileConfName.getBytes()) == false) {
						// 소켓 해제
						server_disconnection();

						// 소켓 연결 에러 리턴
						return (E_WRITE_SOCKET);
					}
				}
				catch(Exception e) {
					// 소켓 해제
					server_disconnection();

					// 소켓 연결 에러 리턴
					return (E_WRITE_SOCKET);
				}
			}
			else 
			{
				// Chunk size is the smaller of the buffer setting and the file length: a 10 MB
				// file with a 4 MB setting goes out as chunks of 4, 4 and 2 MB.
				int iReadLength;
				if(giReadFileBuffer > fileLength)
					iReadLength = (int) fileLength;
				else
					iReadLength = giReadFileBuffer;

				byte[] byInputDataTemp = new byte[iReadLength];
				int iReadLength2;
				BufferedInputStream input = null;
				try
				{
					input = new BufferedInputStream(new FileInputStream(filePDFFile));
					// Only the iReadLength2 bytes actually read are sent from each chunk, followed
					// by a 3 ms pause.
					while((iReadLength2 = input.read(byInputDataTemp)) >= 0)
					{

						czSocket.sendPacketBinary(byInputDataTemp, iReadLength2);
						Thread.sleep(3);
					}
					if(input != null)
						input.close();
				}
				catch(Exception e) {
					// The stream is closed on failure and the call ends with E_PACKET rather than
					// E_WRITE_SOCKET.
					try { if(input != null) input.close(); } catch(IOException ie) {}
					// 소켓 해제
					server_disconnection();

					// 소켓 연결 에러 리턴
					return (E_PACKET);
				}
			}
		}

		// Sends the 10-character meta text length, then the meta text if non-empty, then the raw
		// meta bytes.
		if (iMetaTotalLength > 0) {
			try{

				czSocket.sendPacketBinary(strMetaSize.getBytes());

				if (iMetaLength > 0)
				{
					czSocket.sendPacketBinary(strMeta.getBytes());
				}

				czSocket.sendPacketBinary(btMetaData);
			} catch (Exception e)
			{
				// 소켓 해제
				server_disconnection();

				// 소켓 연결 에러 리턴
				return (E_WRITE_SOCKET);
			}
		}

		// Out parameter that receivePacketHeader fills with the reply signature.
		int[] pSignature = new int[1]; // 처리 결과

		String    strTemp       = new String();
		String    strReturnCode = new String();
		String    strReturnSize = new String();

		String	strPacketHeader;
		try {
			// Only the first 15 characters are kept; a null header surfaces as
			// NullPointerException and is reported as E_READ_SOCKET.
			strPacketHeader = new String(czSocket.receivePacketHeader(pSignature), 0, 15);
		} catch(NullPointerException npe) {
			server_disconnection();
			return(E_READ_SOCKET);
		}

		// A reply with any other signature disconnects and returns E_PACKET without reading a
		// body.
		if(pSignature[0] == (PrefpsapistreamHtml_GetToDRep_Sig) ) {
			int iReturnLen;
			try {
				strPacketHeader = strPacketHeader.trim();

				strReturnCode = strPacketHeader.substring(iRetCodeStartIdx, MAX_RET_CODE);
				// Example: "000000000001234" splits into code "00000" and size "0000001234",
				// giving iReturnLen 1234.
				strReturnSize = strPacketHeader.substring(MAX_RET_CODE, MAX_RET_LENGTH_SIZE+MAX_RET_CODE);

				iReturnLen = Integer.parseInt(strReturnSize);
			} catch(StringIndexOutOfBoundsException | NumberFormatException sie) {
				server_disconnection();
				return(E_PACKET);
			} 

			// A zero size returns the bare code, reads no body and sends no completion packet.
			if (iReturnLen > 0)
			{
				if(strFunctionFlag.equals(DEF_FUNCTION_FLAG_BMP))
				{
					// In stream mode the body is copied to outStream and the code is set to
					// success; the return value of iReadMetaStream is ignored and flush errors are
					// swallowed.
					if(iStreamOutput == 1)
					{
						czSocket.iReadMetaStream(outStream, iReturnLen);
						strReturnCode = ISUCCESS;
						try {
							outStream.flush();
						} catch (Exception e) {
						}
					}
					else
					{
						byte[] ReceiveData = czSocket.iReadBinaryStream(iReturnLen);
						// The body is split into .bmp files and the code becomes strSave2DImage's
						// result, "00000" or E_SAVE_BMP.
						strReturnCode = strSave2DImage(ReceiveData, strSaveFileName);
					}
				}
				else if(strFunctionFlag.equals(DEF_FUNCTION_FLAG_BIGDATA)) 
				{
					// The body goes to strSaveFileName in giReadFileBuffer-sized pieces; a byte
					// count differing from the announced size changes the code to "-555".
					int  iBigReadLength = czSocket.iReadAndSaveBinaryStream(strSaveFileName, giReadFileBuffer, iReturnLen);
					server_disconnection();
					//	buffer size와 전송받은 size가 틀린 경우 에러코드 리턴
					if(iBigReadLength != iReturnLen)
						strReturnCode = "-555";

				} else {

					// Default path: the body is decoded with strCharSet and appended, so the
					// result is code plus body text.
					byte[] ReceiveData = czSocket.iReadBinaryStream(iReturnLen);
					strTemp	  = GetBytesToString(ReceiveData);
					strReturnCode = strReturnCode + strTemp;
				}
				if(giUseCompleteReturn == 1) {
					// Sent after the body has been read, before the final disconnect.
					czSocket.sendPacketData(HELLO_PACKET_DATA.getBytes());
				}
			}
		}else {
			server_disconnection();
			return(E_PACKET);	
		}	

		// Closes the socket on every path that reaches this point, including BIGDATA, which
		// already disconnected.
		server_disconnection();

		return(strReturnCode);
	}


	//	------------------------------------------------------------------------
	//	Private Method
	//	------------------------------------------------------------------------
	void vToChar(int iNumber, char[] szBuffer, int iBufLen)
	{
		// Writes the decimal digits left-aligned and fills the rest with NUL, e.g. 42 with length
		// 3 gives '4','2','\0'. A number with more characters than iBufLen, a minus sign included,
		// overruns szBuffer and throws.
		String  strInt        = Integer.toString(iNumber);

		for ( int iPos = 0; iPos < strInt.length(); iPos++ ) {
			szBuffer[iPos] = strInt.charAt(iPos);
		}
		for ( int iPos = strInt.length(); iPos < iBufLen; iPos++ ) {
			szBuffer[iPos] = 0;
		}
	}

   	/**
   	 * Always returns exactly iSize characters: 7 with size 1 gives "7", 5 with size 3 gives "5"
   	 * plus two NULs.
   	 */
   	String strIntToStr ( int iNumber, int iSize) {
		String  str_NumberToStr = new String();
		char szData[] = new char [iSize];

		vToChar(iNumber, szData, iSize);

        StringBuffer sbData = new StringBuffer(iSize);

        sbData.append(szData, 0, iSize);

        return sbData.toString();
	}

	/**
	 * Left-aligns the value in a NUL-filled field: ("ab", 4) gives "ab\0\0". A value longer than
	 * iSize replaces the whole buffer, so the result keeps its full length.
	 */
	String strRightTrim (String strString, int iSize) {
		// push string to front of byte array
		StringBuffer sbData = new StringBuffer();
		String       str_RightTrimData = new String();

		sbData.setLength(iSize);

		sbData.replace(0, strString.length(), strString);

		return sbData.toString();
	}

	/**
	 * Plain concatenation used when accumulating file text read in chunks.
	 */
	String strConcatChar (String strOne, String strTwo) {
		StringBuffer sbData = new StringBuffer();

		sbData.append(strOne);
		sbData.append(strTwo);

		return sbData.toString();
	}


	// 	Socket을 연결해주는 모듈...

	boolean server_connection(String strIP, int iPort){

		try{
			// Returns the client's own result; only IOException is converted to false, after
			// disconnecting.
			return czSocket.connection(strIP, iPort);

		}catch (IOException sockIO){
			// 소켓 해제
			server_disconnection();

			return false;
		}
    }


	// 	Socket을 해제해주는 모듈...

	boolean server_disconnection(){

		// Reports the client's disconnect result; callers in this class ignore it.
		if(czSocket.disconnection()) {
			return true;
		} else {
			return false;
		}
    }

	/**
	 * Inclusive bounds: 1 and 65535 pass, 0 and 65536 return -1.
	 */
	int iCheckParameter(int iData, int iMin, int iMax)
	{
		//	0 : 파리미터 OK, -1 : 파라미터 NOK

		if(iData < iMin)
		{
			return (-1);
		}
		if(iData > iMax)
		{
			return (-1);
		}

		return (0);
	}

	int iCheckParameter(String strData, int iMin, int iMax) 
	{

		int iOutLen = 0;
		try {
			// Measures length in KSC5601 bytes; if that charset is unavailable the length stays 0
			// and is checked against the bounds as 0.
			byte[]	BinaryData = strData.getBytes("KSC5601");

			iOutLen = BinaryData.length;
		} catch (Exception e) {
		}

		//	0 : 파리미터 OK, -1 : 파라미터 NOK
		if(iOutLen < iMin)
		{
			return (-1);
		}
		if(iOutLen > iMax)
		{
			return (-1);
		}

		return (0);
	}


	/**
	 * Non-overlapping left-to-right replacement; replaced text is not rescanned. ("xConfValuey",
	 * "ConfValue", "Z") gives "xZy". A null input returns "".
	 */
	String strMaReplaceAll(String strData, String strFrom, String strTo) 
	{
		String	strTemp 		= "";
		String 	strTempTemp 	= "";
		int 	iIndex			= 0;
		
		// 빈값 처리
		if(strData == null) return (strTemp);

		iIndex = 0;
		// Each match moves strData past the token, so output grows in strTemp and the unmatched
		// tail is appended at the end.
		while((iIndex = strData.indexOf(strFrom)) != -1)
		{
            strTempTemp = strData.substring(0, iIndex);

			strData = strData.substring(iIndex + strFrom.length(), strData.length());
			strTemp = strTemp + strTempTemp + strTo;

			iIndex = iIndex + strFrom.length();
		}
		return(strTemp + strData);
	}

	byte[] GetStringToBytes(String strData) 
	{
		byte[] byTemp = null;
		// Exact comparison, so "default" in lower case is treated as a charset name rather than
		// the default marker.
		if(strCharSet.equals(DEF_DEFAULT))
		{
			byTemp = strData.getBytes();
		}
		else
		{
		    try {
			    byTemp = strData.getBytes(strCharSet);
		    }
		    catch (UnsupportedEncodingException e) {
			    // An unsupported charset name silently falls back to platform-default encoding.
			    byTemp = strData.getBytes();
		    }			
		}
		return byTemp;
	}

	String GetBytesToString(byte[] byTemp) 
	{
		String strTemp = new String();
		if(strCharSet.equals(DEF_DEFAULT))
		{
			strTemp = new String(byTemp);
		}
		else
		{
		    try {
		    	strTemp = new String(byTemp, strCharSet);
		    }
		    catch (UnsupportedEncodingException e) {
		    	// Decoding uses the same fallback rule as GetStringToBytes.
		    	strTemp = new String(byTemp);
		    }			
		}
		return strTemp;
	}


	/**
	 * Expects 10 ASCII digits of page count, 10 of page length, then equal-length pages back to
	 * back. Page i is written to strFileName + i + ".bmp".
	 */
	String strSave2DImage(byte[] byReceive, String strFileName)
	{
		String		strTemp = new String();
		String		strTemp2 = new String();
		String	strTemp3 = new String();
		byte[] 	byPageNum 	= new byte[10];
		byte[] 	byLen 		= new byte[10];
		int iPageNum 		= 0;
		int		iLen 		= 0;
		int		iOffSet 	= 0;
		String	strError 	= new String("00000") ;
		
		// Input shorter than 20 bytes makes arraycopy throw; non-numeric header digits make
		// parseInt throw, and neither is caught here.
		System.arraycopy(byReceive, 0, byPageNum, 0, 10);
		System.arraycopy(byReceive, 10, byLen, 0,  10);

		strTemp 	= new String(byPageNum);
		strTemp2 	= new String(byLen);
		
		iPageNum 	= Integer.parseInt(strTemp);
		iLen 		= Integer.parseInt(strTemp2);
		
		File file = null;
		BufferedOutputStream bufout = null;
		byte[]	byTemp = new byte[iLen];
		
		for(int i=0; i<iPageNum; i++)
		{
			strTemp = strFileName + i + ".bmp";

			// Example: 2 pages of 1000 bytes are read from offsets 20 and 1020.
			iOffSet = 20 + iLen * i;
			System.arraycopy(byReceive, iOffSet, byTemp, 0, iLen);

			file = new File(strTemp);
			try {
				bufout = new BufferedOutputStream(new FileOutputStream(file));
				bufout.write(byTemp);
				bufout.close();
			} catch(Exception e) {
				// A failed page sets the error code, but later pages are still written.
				strError = E_SAVE_BMP;
			}
		}

		// "00000" when every page was written, E_SAVE_BMP if any write failed.
		return strError;
	}

}
