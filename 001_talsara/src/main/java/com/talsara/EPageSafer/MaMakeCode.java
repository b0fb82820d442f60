/*
 * Sends files or byte arrays to a document-coding server and stores what it returns. The public
 * entry points fill in defaults and call strMaPreFpsApiFile or strInsertCodeInternal. Those two
 * methods pick a server and build a fixed-width text header in strPacketDataBuffer. They connect
 * czSocket, send the header and then the payload. They read a 15-character reply header and handle
 * the reply body. Each call rebuilds strPacketDataBuffer and opens and closes the single czSocket
 * connection. Setters such as bSetSocketTimeOut, vSetUseCompleteReturn and vSetReadFileSize change
 * fields that later requests read, so they must be called before the request they are meant to
 * affect.
 */
package com.talsara.EPageSafer;

import com.talsara.aria.MaAriaCrypt;
import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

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
	 * Result codes are five-character strings. The int-returning wrappers parse them with
	 * Integer.parseInt, so "00000" becomes 0 and "90001" becomes 90001.
	 */
	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED  = new String("10000");

	/**
	 * The reply header holds the result code in characters 0 to 5 and a ten-digit payload size in
	 * characters 5 to 15.
	 */
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;
	public static final int MAX_RET_CODE = 5;

	/**
	 * Width of every numeric size field in the request header, and of the extra-data length field
	 * sent before the trailer.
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
	static final int DEFAULT_PORT = 18300;
	static final int DEFAULT_BS_PORT = 18310;

	private String strReturn;

	static final String E_PARAMETER = new String("90001");
	static final String E_CONNECT_SOCKET = new String("10001");
	static final String E_WRITE_SOCKET = new String("10015");
	static final String E_READ_SOCKET  = new String("10016");
	static final String E_SOCKET  = new String("10014");
	static final String E_PACKET  = new String("10017");
	static final String E_WRITE_FILE = new String("10018");
	static final String E_READ_FILE = new String("10019");
	static final String E_SAVE_BMP = new String("90005");
	static final String LOCAL_IP = new String("127.0.0.1");

	public static final String DEF_FUNCTION_FLAG_BMP = new String("BMP");
	public static final String DEF_REPORT_2DBMP_NONE = new String("NO");


	private StringBuffer strPacketDataBuffer;
	/**
	 * When set to 1, a non-empty reply is answered with the HELLO_PACKET_DATA bytes before
	 * disconnecting.
	 */
	private int giUseCompleteReturn = 0;

	private static String HELLO_PACKET_DATA = new String("ePageSafer");

	ClientProgram czSocket;

	/**
	 * The request header is sent under the first signature, and a reply header is accepted only
	 * with the second; any other signature ends the call with E_PACKET.
	 */
	static final int PrefpsapistreamHtml_GetToDReq_Sig = 800;
	static final int PrefpsapistreamHtml_GetToDRep_Sig = 13568;

	static final String OS_WINDOWS = "WINDOWS";

	/**
	 * Passed to czSocket.setSoTimeOut only by strMaPreFpsApiFile; strInsertCodeInternal never sets
	 * it.
	 */
	private int iTimeoutSecond = 120;  // default time 120 sec

	public static final String DEF_FUNCTION_FLAG_BIGDATA = new String("BIGDATA");
	public static final String DEF_FUNCTION_FLAG_BMPBIGDATA = new String("BMPBIGDATA");   
  
	static final int MAX_FILE_READ_BUFFER = 4*1024*1024;
	/**
	 * Chunk size for reading the input file and the second file, and for saving large replies.
	 * giReadEncFileBuffer replaces it for the input file when iSavedEF is 1 and the file is not
	 * smaller than giReadFileBuffer.
	 */
	private int giReadFileBuffer = MAX_FILE_READ_BUFFER;
	private int giReadEncFileBuffer = 1024*1024;

	public static final String DEF_PDF_NONE_FLAG = new String("NONE");
  
	public MaMakeCode()
	{
		czSocket = new ClientProgram();
	}

	/**
	 * Takes effect on the next strMaPreFpsApiFile call, which applies it just before the header is
	 * sent.
	 */
	public void bSetSocketTimeOut(int iTime)
	{
		iTimeoutSecond = iTime;
	}
  
	public void vSetUseCompleteReturn()
	{
		giUseCompleteReturn = 1;
	}

	/**
	 * Also sets the buffer size handed to iReadAndSaveBinaryStream for BIGDATA and BMPBIGDATA
	 * replies.
	 */
	public void vSetReadFileSize(int MaxBuffer)
	{
		giReadFileBuffer = MaxBuffer;
	}  
  
	public int insert2DCodeDataFile(String strInputFileName, String strOutputFileName,
									int iPageNo, String strHtmlName, int iMajorId, int iMinorId)
	{

		String strServerIP;
		int serverPort;		
		String preflag = new String("0");
	
		strServerIP = LOCAL_IP;		
		serverPort = DEFAULT_PORT;
	
		return Integer.parseInt(strMaPreFpsApiFile("0", 0,
												   iMajorId, iMinorId, "", new String("INIT"), new String("RD##"),
												   strInputFileName, 
												   strOutputFileName, strServerIP, serverPort, 
												   strHtmlName, preflag, "0", "0", "0", "0".getBytes(), "", "", "", "", 0));

	}

	/**
	 * The broadcast flag follows the page number: 2 gives "2", 3 gives "3" and also replaces the
	 * INIT field with "PK#7", and any other value gives "1".
	 */
	public int insert2DCodeDataFileMulti(String strInputFileName, String strOutputFileName,
										 int iPageNo, String strHtmlName, int iMajorId, int iMinorId)
	{

		String strServerIP;
		int serverPort;
		String preflag = new String("1");
		String trailer = "0";
		String preinit = new String("INIT");
		String prerd = new String("RD##");

		if(iPageNo==2){
			preflag = new String("2");            
		}
		else if(iPageNo==3){
			preflag = new String("3");
			preinit = new String("PK#7");            
		}
  
		strServerIP = LOCAL_IP;
		serverPort = DEFAULT_PORT;

		return Integer.parseInt(strMaPreFpsApiFile("0", 0,
												   iMajorId, iMinorId, "", preinit, prerd,
												   strInputFileName,
												   strOutputFileName, strServerIP, serverPort,
												   strHtmlName, preflag, "0", "0", "0", trailer.getBytes(), "", "", "", "", 0));
	}


	/**
	 * Uses broadcast flag "5". The error field is prerd only when it is longer than two
	 * characters. For example, "AB" falls back to "RD##".
	 */
	public int insert2DCodeDataFileNonActive(String strInputFileName, String strOutputFileName,
											 String strHtmlName, int iMajorId, int iMinorId,
											 String functionflag, String dataText, String imageFileHead,
											 String imageOption, byte[] bsTrailer, String cellData, String extraData,
											 String configData, String spareData, String prerd)
	{
  
		String strServerIP;
		int serverPort;
		String preflag = new String("5");
		String preinit = new String("INIT");
		String prepdf = new String();
		if(prerd.length() > 2){
			prepdf = prerd;
		}else{
			prepdf = "RD##";
		}

		strServerIP = LOCAL_IP;
		serverPort = DEFAULT_PORT;
	
		return Integer.parseInt(strMaPreFpsApiFile("0", 0,
												   iMajorId, iMinorId, functionflag, preinit, prepdf,
												   strInputFileName,
												   strOutputFileName, strServerIP, serverPort, 
												   strHtmlName, preflag, dataText, imageFileHead,
												   imageOption, bsTrailer, cellData, extraData, configData, spareData, 0));

	}

	public String strInsert2DCodeDataFileNonActive(String strServer, int serverPort,
												   String strInputFileName, String strOutputFileName,
												   String strHtmlName, int iMajorId, int iMinorId,
												   String functionflag, String dataText, String imageFileHead,
												   String imageOption, byte[] bsTrailer, String cellData, String extraData,
												   String configData, String spareData, String prerd)
	{

		String preflag = new String("5");
		String preinit = new String("INIT");
		String prepdf = new String();
		if(prerd.length() > 2){
			prepdf = prerd;
		}else{
			prepdf = "RD##";
		}

		return strMaPreFpsApiFile(strServer, serverPort,
									iMajorId, iMinorId, functionflag, preinit, prepdf,
									strInputFileName,
									strOutputFileName, strServer, serverPort, 
									strHtmlName, preflag, dataText, imageFileHead,
									imageOption, bsTrailer, cellData, extraData, configData, spareData, 0);

	}

	/**
	 * Same as the overload above, but passes iSavedEF through. A value of 1 makes each input chunk
	 * go through MaAriaCrypt.byteMaMakeDecrypt before it is sent.
	 */
	public String strInsert2DCodeDataFileNonActive(String strServer, int serverPort,
												   String strInputFileName, String strOutputFileName,
												   String strHtmlName, int iMajorId, int iMinorId,
												   String functionflag, String dataText, String imageFileHead,
												   String imageOption, byte[] bsTrailer, String cellData, String extraData,
												   String configData, String spareData, String prerd, int iSavedEF)
	{

		String preflag = new String("5");
		String preinit = new String("INIT");
		String prepdf = new String();
		if(prerd.length() > 2){
			prepdf = prerd;
		}else{
			prepdf = "RD##";
		}

		return strMaPreFpsApiFile(strServer, serverPort,
									iMajorId, iMinorId, functionflag, preinit, prepdf,
									strInputFileName,
									strOutputFileName, strServer, serverPort, 
									strHtmlName, preflag, dataText, imageFileHead,
									imageOption, bsTrailer, cellData, extraData, configData, spareData, iSavedEF);

	}

	public String strMaPreFpsApiFile(String serverIP, int serverPort, int iMajorId, int iMinorId, String strFuntionFlag,
									 String strDoc2dPreInit, String strDoc2dPreErr, 
									 String strInputFileName, String strOutputFileName, String strRecommadServer,
									 int serverbsPort, String strConfigName, String broadCastFlag,
									 String strCellData, String strBsPdfFileName,
									 String strBsFunctionFlag, byte[] bsTrailer, String strExtraData, String strConfigData,
									 String strPreSpareA, String strSpareB, int iSavedEF)
	{

		// The server comes from one of three sources. An explicit serverIP longer than five
		// characters wins. Otherwise an existing config file is used, and failing that
		// strRecommadServer is used.
		String serverName = new String();
		File sc = new File(strConfigName);
		String strPacketSizeString;
		String strLanguageClientProgram;
		int iReadBufferSize = 0;

		if(serverIP.length() > 5) {
			serverName = serverIP;
			serverbsPort = serverPort;
		} else if(sc.exists()) {
			try (FileInputStream fs = new FileInputStream(sc)) {
				int iIndex = 0;
				BufferedReader bf = new BufferedReader(new InputStreamReader(fs));
				String str = null;

				// The config file's non-# lines are read in order as port, server and recommended
				// list, and later lines are ignored. An empty line makes charAt throw, and the
				// catch-all stops reading but keeps the values already read.
				while((str = bf.readLine()) != null)
					{
						if(str.charAt(0) == '#') continue; // comment
						switch(iIndex)
							{    
							case 0: // port
								serverbsPort = Integer.parseInt(str);
								iIndex++;
								break;
							case 1: // server
								serverName = str;
								iIndex++;
								break;
							case 2: // recommend server list
								strRecommadServer = str;
								iIndex++;
								break;
							}
					}
			} catch (Exception e) { }
		} else {
			serverName = strRecommadServer;
		}

		// Rejects ports outside 1..65535 before any connection is tried.
		if(iCheckParameter(serverbsPort, 1, MAX_PORT_NUM) < 0) {        
			return E_PARAMETER;
		}

		int iTrailerLen;
		int iExtLen = 0;
		String strUsingExtraData = "";

		// A trailer shorter than five bytes is not sent at all. Otherwise the announced length is
		// 10 for the length field, plus the extra data's character count, plus the trailer bytes.
		// For example, extra "abc" with an 8-byte trailer gives 10+3+8 = 21.
		if(bsTrailer.length <5){
			iTrailerLen = 0;
		}else{
			if(strExtraData.length() < 0){
				strUsingExtraData = "";        
			}
			else{
				iExtLen = strExtraData.length();
				strUsingExtraData = strExtraData;
			}

			// length field + extra data + trailer bytes
			iTrailerLen = MAX_RET_LENGTH_SIZE + iExtLen + bsTrailer.length;
		}
		// Computed every time, but sent only when iTrailerLen is positive.
		String strExtLen = strIntToStr(iExtLen, MAX_RET_LENGTH_SIZE);
   
		String strBase64Enc = null;

		// Cell data containing '^' is base64-encoded, so "a^b" is sent encoded, while "abc" is
		// sent as is.
		if(strCellData.indexOf("^", 0) == -1) {
			
			strBase64Enc = strCellData;
			
		} else {
			strBase64Enc = MaBase64Utils.base64Encode(strCellData.getBytes());	

		}

		// Field widths in order are 3, 3, 4, 4, 512, 512, 10, 1, 10, 256, 10, 10, 10 and 256. With
		// ASCII text this makes a 1601-character header.
		strPacketDataBuffer = new StringBuffer(4092);
		strPacketDataBuffer.append(strIntToStr(iMajorId, 3));
		strPacketDataBuffer.append(strIntToStr(iMinorId, 3));
  
		strPacketDataBuffer.append(strRightTrim(strDoc2dPreInit, 4));
		strPacketDataBuffer.append(strRightTrim(strDoc2dPreErr, 4));
  
		strPacketDataBuffer.append(strRightTrim(strInputFileName, MAX_PATH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strOutputFileName, MAX_PATH_SIZE));

		// A server named "NONE" skips the direct attempt and goes straight to the recommended
		// list.
		boolean bConnect = false;
		if(!serverName.equals("NONE"))
			if(server_connection(serverName, serverbsPort))
				bConnect = true;
  
		if(!bConnect) {
			StringTokenizer tokenizer = new StringTokenizer(strRecommadServer, ";" );  
			while( tokenizer.hasMoreTokens() ){
				String localip = tokenizer.nextToken();

				if(localip.equals(LOCAL_IP))
					continue;
				else {
					if(server_connection(localip, serverbsPort))
						{
							bConnect = true;
							break;
						}
				}
			}
		}
		if(!bConnect) {
			return E_CONNECT_SOCKET;  
		}

		File fRead = new File(strInputFileName);
	
		long lFileSize = fRead.length();
		// A missing or empty input file has length 0 and returns E_PARAMETER.
		if(lFileSize <= 0) {
			return E_PARAMETER;
		}
		strPacketSizeString = String.valueOf(lFileSize);
	
		strPacketDataBuffer.append(strRightTrim(strPacketSizeString, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(broadCastFlag, MAX_MULTI_FLAG_SIZE));

		long lPdfFileSize = 0;
		File pdfFileID = null;

		// A second-file name longer than five characters that exists contributes its length.
		// "NONE" counts as 4 bytes because the word itself is sent. Any other value gives 0, and
		// nothing is sent for it.
		if(strBsPdfFileName.length() > 5){
			pdfFileID = new File(strBsPdfFileName);
			if(pdfFileID.exists()){

				lPdfFileSize = pdfFileID.length();

			}

		} else if(strBsPdfFileName.equals(DEF_PDF_NONE_FLAG)) {
			// the "NONE" flag itself (4 bytes) is sent instead of a file
			lPdfFileSize = 4;
		}

		strPacketDataBuffer.append(strRightTrim(strFuntionFlag, 10));
		strPacketDataBuffer.append(strRightTrim(strBase64Enc, MAX_CONFIG_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr((int)lPdfFileSize, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strBsFunctionFlag, 10));
		strPacketDataBuffer.append(strIntToStr(iTrailerLen, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strConfigData, MAX_CONFIG_DATA_SIZE));

		// send the request header
		czSocket.setSoTimeOut(iTimeoutSecond);
		if(!czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString())) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}

		byte readBuff[] = null;
		// A file smaller than giReadFileBuffer is read in a single buffer of its own size; a
		// 1000-byte file gets a 1000-byte buffer. A 10 MB file with the default sizes is read in 4
		// MB chunks, or in 1 MB chunks when iSavedEF is 1.
		int iReadSize = Integer.parseInt(strPacketSizeString);
		int readByte=0;
		if(giReadFileBuffer > iReadSize) iReadBufferSize = iReadSize;
		else{
			if(iSavedEF == 1) iReadBufferSize = giReadEncFileBuffer;
			else iReadBufferSize = giReadFileBuffer;
		}

		readBuff = new byte[iReadBufferSize];  
		try {
			BufferedInputStream bsReadSourceFile;
			int bsLen;
			bsReadSourceFile = new BufferedInputStream(new FileInputStream(fRead));  
			while(true) {
				bsLen = bsReadSourceFile.read(readBuff);
				if(bsLen < 0) break;
				// Only the bsLen bytes actually read are decrypted and sent. This keeps the last,
				// shorter chunk from sending stale bytes left over from the previous read.
				if(iSavedEF == 1){
					byte[] dec_readBuff = MaAriaCrypt.byteMaMakeDecrypt(readBuff, bsLen);
					czSocket.sendPacketBinary(dec_readBuff, bsLen);
				}else{
					czSocket.sendPacketBinary(readBuff, bsLen);
				}
				// Pauses 3 ms between chunks.
				Thread.sleep(3);
			}
			if(bsReadSourceFile != null) {
				bsReadSourceFile.close();        
			}     
		} catch (Exception e) { 
			server_disconnection(); 
			return E_PACKET; 
		}

		// The second file follows the input file. It uses the same chunking but is never
		// decrypted.
		if(lPdfFileSize > 0) {
			if(strBsPdfFileName.equals(DEF_PDF_NONE_FLAG)){
				try {
					if(!czSocket.sendPacketBinary(strBsPdfFileName.getBytes())) {
						server_disconnection();
						return E_WRITE_SOCKET;
					}
				}
				catch(Exception e) {
					server_disconnection();
					return E_WRITE_SOCKET;
				}
			} else{			
				if(giReadFileBuffer > lPdfFileSize) readByte = (int)lPdfFileSize;
				else readByte = giReadFileBuffer;
				readBuff = new byte[readByte];

				try{
					BufferedInputStream bsPdfSourceFile;
					int len2;
					bsPdfSourceFile = new BufferedInputStream(new FileInputStream(pdfFileID));  
					while(true) {
						len2 = bsPdfSourceFile.read(readBuff);

						if(len2 < 0) break;
						czSocket.sendPacketBinary(readBuff, len2);
						Thread.sleep(3);
					}
					if(bsPdfSourceFile != null) {
						bsPdfSourceFile.close();        
					}     
				} catch (Exception e) {
					server_disconnection();
					return E_PACKET;
				}
			}
		}
		// The trailer part is sent in this order: the ten-character length field, the extra data
		// if there is any, and then the trailer bytes.
		if(iTrailerLen > 0){
			try{
				czSocket.sendPacketBinary(strExtLen.getBytes());
				if(iExtLen > 0){
					czSocket.sendPacketBinary(strUsingExtraData.getBytes());
				}
				czSocket.sendPacketBinary(bsTrailer);
			} catch(Exception e) {
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		int[] signature = new int[1];
		String strRc = new String();

		// Only the first 15 characters of the reply header are used, and trim drops leading and
		// trailing NUL or space padding. For example, "000000000001234" yields code "00000" and
		// size 1234.
		String resulttemp = new String(czSocket.receivePacketHeader(signature), 0, MAX_RET_LENGTH_SIZE+MAX_RET_CODE);
		if(signature[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}
		String resultHeader;

		try {
			resultHeader = resulttemp.trim();
		}
		catch(StringIndexOutOfBoundsException e)
			{
				server_disconnection();
				return E_PACKET;
			}

		strRc = resultHeader.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strOutPacketSize = resultHeader.substring(MAX_RET_CODE, 15);
  
		int packetSize = Integer.parseInt(strOutPacketSize);
	
		byte[] tmpRst = null;

		// The function flag decides how the body is handled. BMPBIGDATA saves it to
		// <output>.rst.tmp and splits it into BMP files. BMP reads it into memory and splits it.
		// BIGDATA writes it straight to the output path. Any other flag reads it as base64 text. A
		// short save returns "-555".
		if(packetSize > 0) {
			if(strFuntionFlag.equals(DEF_FUNCTION_FLAG_BMPBIGDATA)){
				String tmpRstPath = new StringBuffer().append(strOutputFileName).append(".rst.tmp").toString();
				if(czSocket.iReadAndSaveBinaryStream(tmpRstPath, giReadFileBuffer, packetSize) != packetSize){
					strRc = "-555";
				}else{
					strRc = strSave2DImage(tmpRstPath, strOutputFileName);
				}

			}else if(strFuntionFlag.equals(DEF_FUNCTION_FLAG_BMP)){
				byte imageRetVar[] = new byte[packetSize];
				tmpRst = czSocket.iReadBinaryStream(packetSize);
				strRc = strSave2DImage(tmpRst, strOutputFileName);

			}else if(strFuntionFlag.equals(DEF_FUNCTION_FLAG_BIGDATA)){
				if(czSocket.iReadAndSaveBinaryStream(strOutputFileName, giReadFileBuffer, packetSize) != packetSize){
					strRc = "-555";
				}

			}else{						
				strLanguageClientProgram = czSocket.iReadBase64Stream(packetSize);
				if(strLanguageClientProgram == null) { server_disconnection(); return E_READ_SOCKET; }

				// An output name of "0" appends the text to the result code and returns both
				// together. Otherwise the text is written to the file only when the code is
				// ISUCCESS.
				if(strOutputFileName.equals("0"))
					strRc += strLanguageClientProgram;
				else {
					File outfile = new File(strOutputFileName);
					if(strRc.equals(ISUCCESS)) {
						try {
							BufferedOutputStream bcsWriteStream = new BufferedOutputStream(new FileOutputStream(outfile));

							bcsWriteStream.write(strLanguageClientProgram.getBytes());
							bcsWriteStream.close();
						}
						catch(Exception e) {
							server_disconnection();
							return E_WRITE_FILE;
						}
					}
				} 
			}
      

			// The acknowledgement is sent only when the body is non-empty, because it sits inside
			// the packetSize > 0 branch.
			if(giUseCompleteReturn == 1){
				czSocket.sendPacketData(HELLO_PACKET_DATA.getBytes());
        
			}


		}  

		server_disconnection();	  

		return strRc;
	}


	public int insertCode(byte[] inputData, int iPageNo, String strHtmlName, int iMajorId, int iMinorId, StringWriter outWriter)
	{

		String strLocalIP;
		String strOutputCode;

	
		strLocalIP = LOCAL_IP;
		strOutputCode = strInsertCodeInternal(iMajorId, iMinorId, new String("INIT"), new String("RD##"), 
											  inputData, outWriter, strLocalIP, DEFAULT_BS_PORT, strHtmlName);
		return Integer.parseInt(strOutputCode);

	}

	/**
	 * A shorter variant of strMaPreFpsApiFile. It has no explicit-server override and no timeout,
	 * and its header is only 1048 characters: ids, init and error fields, two blank 512-wide paths
	 * and the data size. The reply body is always read as base64 text.
	 */
	public String strInsertCodeInternal(int iMajorId, int iMinorId, String strDoc2dPreInit, String strDoc2dPreErr, 
										byte[] inputData, StringWriter outWriter, String strRecommadServer, 
										int serverbsPort, String strConfigName){
    
		File sc = new File(strConfigName);
		String strServerProgram = "";
		String strPacketSizeString;
		String strLanguageClientProgram;

		if(sc.exists()) {
			try (FileInputStream fs = new FileInputStream(sc)) {
				int iIndex = 0;
				BufferedReader bf = new BufferedReader(new InputStreamReader(fs));
				String str = null;

				while((str = bf.readLine()) != null)
					{
						if(str.charAt(0) == '#') continue; // comment
						switch(iIndex)
							{    
							case 0: // port
								serverbsPort = Integer.parseInt(str);
								iIndex++;
								break;
							case 1: // server
								strServerProgram = str;
								iIndex++;
								break;
							case 2: // recommend server list
								strRecommadServer = str;
								iIndex++;
								break;
							}
					}
			} catch (Exception e) { }
		}  else{
			strServerProgram = strRecommadServer;
		}   

		if(iCheckParameter(serverbsPort, 1, MAX_PORT_NUM) < 0) {        
			return E_PARAMETER;
		}


		strPacketDataBuffer = new StringBuffer(4092);
		strPacketDataBuffer.append(strIntToStr(iMajorId, 3));
		strPacketDataBuffer.append(strIntToStr(iMinorId, 3));
		strPacketDataBuffer.append(strRightTrim(strDoc2dPreInit, 4));
		strPacketDataBuffer.append(strRightTrim(strDoc2dPreErr, 4));
		strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));
		strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));

		boolean bConnect = false;

		if(!strServerProgram.equals("NONE"))
			if(server_connection(strServerProgram, serverbsPort))
				bConnect = true;

		if(!bConnect) {
			StringTokenizer tokenizer = new StringTokenizer(strRecommadServer, ";" );  
			while( tokenizer.hasMoreTokens() ){
				if(server_connection(tokenizer.nextToken(), serverbsPort)) {
					bConnect = true;
					break;
				}
			}
		}
		if(!bConnect) {
			return E_CONNECT_SOCKET;  
		}

		strPacketSizeString = String.valueOf(inputData.length);

		strPacketDataBuffer.append(strRightTrim(strPacketSizeString, MAX_RET_LENGTH_SIZE));

		// send the request header
		if(!czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString())) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}
      
		// The whole array is sent in one call, with no chunking.
		czSocket.sendPacketBinary(inputData);
      
		int[] signature1 = new int[1];
		String strRc = new String();

		String result = new String(czSocket.receivePacketHeader(signature1), 0, MAX_RET_LENGTH_SIZE+MAX_RET_CODE);
	
		if(signature1[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}
	
		String resultHeader;

		try {
			resultHeader = result.trim();
		}
		catch(StringIndexOutOfBoundsException e)
			{
				server_disconnection();
				return E_PACKET;		
			}

		strRc = resultHeader.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		String strOutPacketSize = resultHeader.substring(MAX_RET_CODE, 15);
  
		int packetSize = Integer.parseInt(strOutPacketSize);
        
		strLanguageClientProgram = czSocket.iReadBase64Stream(packetSize);
		if(strLanguageClientProgram == null) { server_disconnection(); return E_READ_SOCKET; }

		// The reply text ends up in the caller's StringWriter, and the return value carries only
		// the result code.
		PrintWriter writer = new PrintWriter(outWriter);
		writer.write(strLanguageClientProgram);
    
		server_disconnection();	  

		return strRc;
	}

	public String stringValue(String source)
	{
		if( source == null)
			source = "";
		return source;
	}

	/**
	 * Copies the text before each match of org, then dest, and finally whatever is left. For
	 * example, ("a-b-c", "-", "+") gives "a+b+c". A null str gives "".
	 */
	public String replaceAll( String str, String org, String dest )
	{
		String retString = "";
		String temp ="";
		int pos = 0;
		if( str == null )
			return retString;
		while( (pos=str.indexOf(org)) != -1)
			{
				temp	= str.substring( 0, pos);
				str	= str.substring( pos+org.length(), str.length());
				retString = retString + temp + dest;
				pos	+= org.length();
			}
		retString += str;
		return retString;
	}


	/**
	 * Writes the decimal digits and fills the rest with NUL characters, so 42 at width 5 becomes
	 * '4','2',0,0,0. iSource must have at most iDataSize characters, counting any minus sign.
	 */
	void vToChar(int iSource, char[] targetBuffer, int iDataSize)
	{
		String sourceBuffer = Integer.toString(iSource);
		for( int i = 0; i < sourceBuffer.length(); i++ )
			targetBuffer[i] = sourceBuffer.charAt(i);
		for( int i = sourceBuffer.length(); i < iDataSize; i++ )
			targetBuffer[i] = (char)0x00;
	}

	/**
	 * Produces a NUL-padded fixed-width field, as used for the major and minor ids and the size
	 * fields of the header.
	 */
	String strIntToStr(int iSource, int iDataSize)
	{
		char[] targetBuff = new char[iDataSize];
		vToChar(iSource, targetBuff, iDataSize);
        StringBuffer ConvertedData = new StringBuffer(iDataSize);
		ConvertedData.append(targetBuff, 0, iDataSize);
		return ConvertedData.toString();
	}


	/**
	 * Counts each character up to 127 as one byte and each higher one as two, and stops once the
	 * count reaches iSize. For example, "abéc" with iSize 3 counts 1, 2 and then 4, returning
	 * "abé". The source must be long enough to reach iSize, which strRightTrim guarantees.
	 */
	String strCropByte(String strSource, int iSize)
	{
		if(strSource == null) return strSource = "";
	
		String strTmp = strSource;
		int eIndex=0;
		char bufChar ='\0'; 
		int bufLength=0; 
		// characters above 0x7F count as two bytes
		for(int i = 0; i < iSize; i++) {
			bufChar = strTmp.charAt(eIndex);
			eIndex++;
			bufLength++;
			if((int)bufChar > 127) {
				bufLength++;
			}    
			if(!(iSize <= bufLength)) {
			}
			else {
				i = iSize;
			}    
		}    
		return strTmp.substring(0, eIndex);
	}

	/**
	 * Pads to iDataSize with NUL characters, overlays str at the start and crops by byte count.
	 * "ab" at width 4 becomes "ab" plus two NULs, and "ABCDEF" becomes "ABCD".
	 */
	String strRightTrim(String str, int iDataSize)
	{
		StringBuffer DataBuffer = new StringBuffer();
		DataBuffer.setLength(iDataSize);
		DataBuffer.replace(0, str.length(), str);
		return strCropByte(DataBuffer.toString(), iDataSize);
	}


	String strConcatChar(String strTargetSource, String strCatSource)
	{
		return new StringBuffer().append(strTargetSource).append(strCatSource).toString();
	}  


	/**
	 * A connection IOException is turned into false after disconnecting, so callers can try the
	 * next address in the list.
	 */
	boolean server_connection(String strIP, int iPort)
	{
		try {
			return czSocket.connection(strIP, iPort);
		} catch (IOException e) {
			server_disconnection();
			return false;
		}
	}

	boolean server_disconnection()
	{
		if (czSocket.disconnection()) {
			return true;
		}
		return false;
	}

	/**
	 * Both bounds are inclusive, so 1 and 65535 pass for the port check.
	 */
	int iCheckParameter(int iTarget, int iMin, int iMax)
	{
		if(iTarget < iMin || iTarget > iMax) return -1;
		else
			return 0;    
	}

	/**
	 * Checks the byte length of str in the KSC5601 charset. An encoding failure counts as length
	 * 0.
	 */
	int iCheckParameter(String str, int iMin, int iMax)
	{
		int iLen = 0;
		try{
			iLen = str.getBytes("KSC5601").length;
		} catch (Exception e){ iLen = 0; }

		if(iLen < iMin || iLen > iMax) return -1;
		else
			return 0;
	}

	/**
	 * Returns the resolved address text, or null when the host is unknown.
	 */
	String strGetIpAddr(String strDomain)
	{
		String strRet = new String();
		try {
			strRet =  (InetAddress.getByName(strDomain).getHostAddress());
		} catch (UnknownHostException e) {
			strRet = null;
		}    
		return strRet; 

	}


	/**
	 * The buffer starts with a ten-digit entry count and a ten-digit image size. Each entry is
	 * then either "NO" or a full image. An entry starts at offset 20 + writeCnt*size + skipCnt*2.
	 * For example, with size 100 and entries image, NO, image, they start at 20, 120 and 122.
	 */
	String strSave2DImage(byte[] Data, String inPath)
	{
		String fileName = new String();
		String bmpExt = new String();
		String strRet = "00000";
		byte imageRetVar[] = Data;

		byte nDocCnt[] = new byte[10];
		byte nImgSize[] = new byte[10];
		int i;
		File outfile;

		System.arraycopy(imageRetVar, 0, nDocCnt, 0, 10);
		System.arraycopy(imageRetVar, 10, nImgSize, 0, 10);

		String Count = new String(nDocCnt);
		String strDataLength = new String(nImgSize);
		
		int iDocCnt = Integer.parseInt(Count);
		int iDataLength =  Integer.parseInt(strDataLength);

		byte doccontent[] = new byte[2];
		byte imgBuf[] = new byte[iDataLength];
		int skipCnt = 0;
		int writeCnt = 0;
		// each entry is either "NO" (2 bytes) or a whole image of iDataLength bytes
		for(i = 0; i < iDocCnt; i++) {

			System.arraycopy(imageRetVar, writeCnt * iDataLength + 20 + skipCnt*2, doccontent, 0, 2);

			String Doccontent = new String(doccontent);


			if (Doccontent.equals(DEF_REPORT_2DBMP_NONE)) {
				skipCnt++;
				continue;
			}

			System.arraycopy(imageRetVar, writeCnt * iDataLength + 20 + skipCnt*2, imgBuf, 0, iDataLength);

			BufferedOutputStream bcsWriteStream;
      
			// Files are numbered by entry index, skipped entries included. The example above
			// writes <inPath>0.bmp and <inPath>2.bmp.
			fileName = strConcatChar(inPath, Integer.toString(i));
			bmpExt = ".bmp";
			outfile = new File(strConcatChar(fileName, bmpExt));
			try {
				bcsWriteStream = new BufferedOutputStream(new FileOutputStream(outfile));
				bcsWriteStream.write(imgBuf);
				bcsWriteStream.close();      
			}
			catch(Exception e) {
				// A failed write sets E_SAVE_BMP, but the remaining entries are still written.
				strRet = E_SAVE_BMP;
			}        
			writeCnt++;
		}

		return strRet;
	}
  
	/**
	 * Reads the same layout as the byte-array version, but sequentially from the temporary file
	 * written by strMaPreFpsApiFile.
	 */
	String strSave2DImage(String tempSavePath, String inPath)
	{
		String fileName = new String();
		String bmpExt = new String();
		String outPath = new String();
		String strRet = "00000";
		File outfile;
		outPath = inPath;

		byte nDocCnt[] = new byte[10];
		byte nImgSize[] = new byte[10];
		int i;
		int iDocCnt = 0;
		int iDataLength =  0;

		String Count;
		String strDataLength;

		try {

			FileInputStream srcFile = new FileInputStream(tempSavePath);    

			srcFile.read(nDocCnt);
			srcFile.read(nImgSize);
			Count = new String(nDocCnt);
			strDataLength = new String(nImgSize);

			iDocCnt = Integer.parseInt(Count);
			iDataLength =  Integer.parseInt(strDataLength);
		
			byte doccontent[] = new byte[2];
			byte imgBuf[] = new byte[iDataLength];    
			int skipCnt = 0;
			for(i = 0; i < iDocCnt; i++) {
	
				String Doccontent;
				srcFile.read(doccontent);
				Doccontent = new String(doccontent);

				if (Doccontent.equals(DEF_REPORT_2DBMP_NONE)) {
					skipCnt++;
					continue;
				}
				// the two bytes already read are the start of the image
				System.arraycopy(doccontent, 0, imgBuf, 0, 2);
	
				srcFile.read(imgBuf, 2, iDataLength - 2);
		
				BufferedOutputStream bcsWriteStream;
				fileName = strConcatChar(outPath, Integer.toString(i));
				bmpExt = ".bmp";
				outfile = new File(strConcatChar(fileName, bmpExt));
	
				try {
					bcsWriteStream = new BufferedOutputStream(new FileOutputStream(outfile));
					bcsWriteStream.write(imgBuf);
					bcsWriteStream.close();
	
				}
				catch(Exception e) {
					strRet = E_SAVE_BMP;
				}
			}
			srcFile.close();
		} catch (Exception e) {    
			strRet = E_SAVE_BMP;
		}
		// The temporary file is deleted whether the split succeeded or failed.
		File fTmp = new File(tempSavePath);
		if(fTmp.exists()) {
			fTmp.delete();
		}
		return strRet;
	}  

}
