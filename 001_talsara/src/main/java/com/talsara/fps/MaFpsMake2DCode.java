/*
 * Builds a fixed-width request header for a remote 2D-code server, connects to the first reachable
 * host in a semicolon-separated list, and streams the bodies in order: sign data, image, original
 * document, then document-number data. It then reads the reply and saves it as BMP files, writes
 * it to a file or a caller's stream, or returns it as text. Every iGen2DCodeEx and
 * iGen2DCodeNonActive overload fills in defaults and calls iGen2DCodeInternal, which opens and
 * closes the connection within each call. vSetUseCompleteReturn and vSetReadFileSize change
 * instance state and only affect calls made after them. iGen2DCodeNT uses the native wrapper
 * instead of the socket.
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
import java.util.StringTokenizer;

public class MaFpsMake2DCode {
	public static final String ISUCCESS = new String("0000"); //return code SUCCESS
	public static final String IFAILED = new String("1000"); //return code FAILED
	public static final int iRetCodeStartIdx = 0; //return code Start
	public static final int iRetCodeEndIdx	 = 5; //return code End
	public static final int MAX_RET_CODE 	 = 4; //Connection Code Size
	/**
	 * Width of every numeric length field in the header and reply (ten characters); also the
	 * minimum image size and the file-name length that switches on file mode.
	 */
	static final int  MAX_RET_LENGTH_SIZE = 10; // Return String Length
	static final int  MAX_CONFIG_DATA_SIZE = 256; // Configuration
	static final int  MAX_CELLCOUNT_DATA_SIZE = 3; // Cell CREATE UP-BEGIN
	static final int  MAX_CELLROW_DATA_SIZE = 3; //Cell Create - END
	static final int  MAX_HASH_DATA_SIZE = 128; //HASh Data Value
	static final int  MAX_SIGN_DATA_SIZE = 2560;//Sign Data Size Value
	static final int  MAX_COMPANY_NAME_SIZE = 4; //Company Identify
	
	static final int  MAX_PORT_NUM = 65535;// Port Number
	static final int  MAX_IP_LIST = 20; //ip address list number
	//Return Message
	private String strReturn;
	/**
	 * Error codes returned in place of the normal result string when a step fails before or during
	 * the exchange.
	 */
	static final  String E_PARAMETER = new String("9001");
	static final  String E_CONNECT_SOCKET = new String("1001");
	static final  String E_WRITE_SOCKET = new String("1015");
	static final  String E_READ_SOCKET = new String("1016");
	static final  String E_SOCKET = new String("1014");
	static final  String E_PACKET = new String("1017");

	private StringBuffer strPacketDataBuffer;
	/**
	 * Read once at the end of each iGen2DCodeInternal call; nothing resets it, so after
	 * vSetUseCompleteReturn every later call on this instance sends the completion packet.
	 */
	private int giUseCompleteReturn = 0;   //if 1 : CompleteFlag  send to Make2DCode Server
	/**
	 * Payload of the completion packet sent after a successful reply when giUseCompleteReturn is
	 * 1.
	 */
	private static String HELLO_PACKET_DATA = new String("ePageSafer"); //if 1 packet Data ePageSafer

	ClientProgram czSocket;//socket Connection Class

	//Packet Data Parameter ProtocolId
	static final int PrefpsapistreamHtml_GetToDReq_Sig = 800; //2D REQUEST PROTOCOL ID
	static final int PrefpsapistreamHtml_GetToDRep_Sig = 13568; //2D PROTOCOL ID RESULT
	static final String OS_WINDOWS = "WINDOWS";
	
	/**
	 * Five characters long, unlike the four-character socket codes, and returned by both
	 * strSave2DImage variants.
	 */
	static final String E_SAVE_BMP = new String("90005"); //2D Make Bmp Error  Code.
	public static final String DEF_FUNCTION_FLAG_BMP = new String("BMP");//2D BMP File Type for Return
	public static final String DEF_FUNCTION_FLAG_BIGDATA = new String("BIGDATA");//2D BIGDATA File Type for Return
	public static final String DEF_FUNCTION_FLAG_BMPBIGDATA = new String("BMPBIGDATA");//2D BMPBIGDATA File Type for Return

	/**
	 * 4 * 1048576 = 4,194,304 bytes, the default chunk size for file uploads and for saving large
	 * replies.
	 */
	static final int MAX_FILE_READ_BUFFER = 4*1048576; //File Read Buffer Max Value
	
	/**
	 * Upper bound for each upload chunk; the chunk actually used is the smaller of this and the
	 * data length.
	 */
	private int giReadFileBuffer = MAX_FILE_READ_BUFFER;

	/**
	 * An origin name starting with this prefix is sent as its own bytes rather than opened as a
	 * file.
	 */
	public static final String DEF_USE_FILE_FLAG = new String("USEFILE");
	/**
	 * An origin name equal to this gives an announced size of 4, and those four bytes are sent.
	 */
	public static final String DEF_PDF_NONE_FLAG = new String("NONE");
	
	/**
	 * Two-byte marker in the reply's image area meaning a slot holds no image.
	 */
	public static final String DEF_REPORT_2DBMP_NONE = new String("NO");

	/*사용상의 주의사항 
		1.vSetUseCompleteReturn은 먼저 Call하면 사용되어진다.
		2.vSetReadFileSize를 사용하면 파일을 읽거나 결과물을 읽어 들일때의 
		  Buffer사이즈를 정해주는 곳이다. Default는 4Mb
		  필요에 따라서  vSetReadFileSize() 함수를 사용할 것.
	*/


	public MaFpsMake2DCode(){
		// Calls on one instance share this client and strPacketDataBuffer, so generation calls on
		// the same object must not overlap.
		czSocket = new ClientProgram();
	}
	
	//-----------------------------------------------------------
	// 	Function : 	vSetUseCompleteReturn
	//	Param :		NULL
	//	Return : 	NULL
	//	Comment : Server에 최종 결과를 알리기 위해 사용하는 
	//				설정이다. 호출하면 완료 패킷을 보낸다.
	//-----------------------------------------------------------	
	public void vSetUseCompleteReturn()
	{
		// Only ever set to 1; takes effect at the end of the next generation call.
		giUseCompleteReturn = 1;
	}
	
	public void vSetReadFileSize(int buf)
	{
		// Used as given, with no range check, for both upload chunk size and reply saving.
		giReadFileBuffer = buf;
	}

	//2D Code 생성 JNI
	public String iGen2DCodeNT(String strIpList, int port, String filename, 
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String strSignKey, String strKeyConfigData, String strDepartIDTNum,
		String strCompanyA, String strCompanyB, 
		int iMode,
		String strHashData, String strSignData)
	{
		// Ignores strIpList and port, and passes imageByteArray.length explicitly, so a null array
		// throws here.
		MaFpsMake2DCodeJni JniFps = new MaFpsMake2DCodeJni();
		
		byte[] result = JniFps.iGen2DCodeJniByte( filename,                           // [3] File
                    topCheckCell,// [4] Up  - Cell Create
                    bottomCheckCell,// [5] Low  - Cell Create
                    imageByteArray,                         // [6] Document Bytes
                    imageByteArray.length,
		              strSignKey,                           // [7] Undefine1
                    strKeyConfigData,                           // [8] Undefine2
                    strDepartIDTNum,                           // [9] Undefine3
                    strCompanyA,                               // [10] Cell 1"
                    strCompanyB,                               // [11] Cell 2"
                    iMode,                                 // [12] MODE"
                    strHashData,                           // [13] HASH"
                    strSignData );                         // [14] SIGN_INFO;
		
		// Decodes the native result bytes with the platform default charset.
		return new String(result);
	}

	//--------------------------------------------------------------------------<
	// 	Function : 	iGen2DCodeEx
	//	Param : 		Server Address, Server Port, 
	//				File Name(image title), first Cell, last Cell,File Name
	//				Config data
	//				User Define
	//	Return : 	Result code followed by the returned data (mode = 0)
	//--------------------------------------------------------------------------
	public String iGen2DCodeEx(String strIpList, int port, String filename,
		int topCheckCell, int bottomCheckCell, 
		byte[] imageByteArray, 
		String prefix, String hashmsg, String configData, 
		String commentName, String userDefine)
	{
	 	// Runs in mode 0 with no result flag, so the reply goes through the Base64 branch and is
	 	// appended to the code. prefix lands in the config-data field. imgNoMark is the one byte
	 	// of "0", below the 5-byte threshold, so no document-number block is sent.
	 	String notdefined = new String("");
	 	String notdefined1 = new String("0");
	 	return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
	 					imageByteArray, prefix, hashmsg, configData, commentName, userDefine, 0,
	 					new String(""), new String(""), prefix, new String(""), new String(""), notdefined1.getBytes(), new String(""),new String(""),
	 					notdefined,notdefined,notdefined,null);
	}
	
	
	/**
	 * Like the basic overload but passes mode and sign data through; the config-data field gets
	 * "0".
	 */
	public String iGen2DCodeEx(String strIpList, int port, String filename,
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String prefix, String hashmsg, String configData,
		String commentName, String userDefine, int mode,
		String signData, String signLoadSet)
	{
		String notdefined = new String("");
		
		return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
		     		imageByteArray, prefix, hashmsg, configData, commentName, userDefine, mode,
		     		signData, signLoadSet, "0", notdefined, notdefined, "0".getBytes(), notdefined,notdefined,
				notdefined,notdefined,notdefined,null);	
	}
	
	/**
	 * Same as the previous overload except attachName fills the config-data field.
	 */
	public String iGen2DCodeEx(String strIpList, int port, String filename,
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String prefix, String hashmsg, String configData,
		String commentName, String userDefine, int mode,
		String signData, String signLoadSet, String attachName)
	{
		String notdefined = new String("");
		
		return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
	     			imageByteArray, prefix, hashmsg, configData, commentName, userDefine, mode,
	     			signData, signLoadSet, attachName, notdefined, notdefined, "0".getBytes(), notdefined,notdefined,
	     			notdefined,notdefined,notdefined,null);	
	}
	
	/**
	 * Passes functionFlag and the result file names through, so the reply can be saved as BMP
	 * files or a raw file. A RawFileName longer than ten characters makes the image come from that
	 * file.
	 */
	public String iGen2DCodeEx(String strIpList, int port, String filename,
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String prefix, String hashmsg, String configData,
		String commentName, String userDefine, int mode, 
		String signData, String signLoadSet, String functionFlag,
		String rstFileName, String rstBmpFileName)
	{
		String notdefined = new String("");
		return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
	     			imageByteArray, prefix, hashmsg, configData, commentName, userDefine, mode,
	     			signData, signLoadSet, "0", "", notdefined, "0".getBytes(), notdefined,notdefined,
	     			functionFlag, rstFileName, rstBmpFileName, null);
	}
	
	//PDF 결과를 Stream으로 받기 위함
	public String iGen2DCodeEx(String strIpList, int port,
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String commentName, String userDefine, 
		OutputStream outputStream)
	{
		String notdefined = new String("");
		String strNotDefind1 = "0";
		String strNotDefind2 = "0";
		String strNotDefind3 = "0";
		// Mode 5 with an empty functionFlag reaches the branch that copies the reply into
		// outputStream. The stream is flushed but not closed, and the returned string holds only
		// the return code.
		int nMode = 5;	//Stream 형태로 PDF를 받기 위함

		return iGen2DCodeInternal(strIpList, port, strNotDefind1, topCheckCell, bottomCheckCell, 
	     			imageByteArray, strNotDefind2, strNotDefind3, "0", commentName, userDefine, nMode,
	     			"0", "0", "0", notdefined, notdefined, "0".getBytes(), notdefined,notdefined,
	     			notdefined, notdefined, notdefined, outputStream);
	}

	public String iGen2DCodeNonActive(String strIpList, int port, String filename, 
		int topCheckCell, int bottomCheckCell, 
		byte[] imageByteArray, 
		String commentName, String userDefine, 
		int nMode, 
		String signData, String signLoadSet, 
		String configData, 
		String imgNosign_File, String originLocation, byte[] settings, String pdfName, String pdfNosound_File)
	{
	 	// Maps imgNosign_File to the origin name, originLocation to pdf_name, settings to the
	 	// document-number bytes, pdfName to their size-prefixed text, and pdfNosound_File to the
	 	// user-settings field.
	 	String notdefined = new String("");
	 	String notdefined1 = new String("");
	 	String notdefined2 = new String("");
	 	String notdefined3 = new String("");
	 	
	 	return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
	 					imageByteArray, notdefined1, notdefined2, notdefined3, commentName, userDefine, nMode,
	 					signData, signLoadSet, configData, imgNosign_File, originLocation, settings, 
	 					pdfName,pdfNosound_File,notdefined, notdefined, notdefined,null);
	}
	
	public String iGen2DCodeNonActive(String strIpList, int port, String filename, 
		int topCheckCell, int bottomCheckCell, 
		byte[] imageByteArray, 
		String commentName, String userDefine, 
		int nMode, 
		String signData, String signLoadSet, 
		String configData, 
		String imgNosign_File, String originLocation, byte[] settings, String pdfName, String pdfNosound_File,
		String functionFlag, String rstBmpFileName)
	{
	 	// Adds functionFlag and sends the result to rstBmpFileName; with RawFileName empty, the
	 	// image always comes from imageByteArray.
	 	String notdefined = new String("");
	 	String notdefined1 = new String("");
	 	String notdefined2 = new String("");
	 	String notdefined3 = new String("");
	 	
	 	return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
	 					imageByteArray, notdefined1, notdefined2, notdefined3, commentName, userDefine, nMode,
	 					signData, signLoadSet, configData, imgNosign_File, originLocation, settings, 
	 					pdfName,pdfNosound_File,functionFlag,notdefined, rstBmpFileName,null);
	}

	public String iGen2DCodeNonActive(String strIpList, int port, String filename, 
		int topCheckCell, int bottomCheckCell, 
		byte[] imageByteArray, 
		String commentName, String userDefine, 
		int nMode, 
		String signData, String signLoadSet, 
		String configData, 
		String imgNosign_File, String originLocation, byte[] settings, String pdfName, String pdfNosound_File,
		String functionFlag, String RawFileName, String ResultFileName)
	{
	    // Full variant: RawFileName can supply the image from disk, and ResultFileName receives
	    // the reply.
	    String notdefined = new String("");

        return iGen2DCodeInternal(strIpList, port, filename, topCheckCell, bottomCheckCell, 
                imageByteArray, notdefined, notdefined, notdefined, commentName, userDefine, nMode,
                signData, signLoadSet, configData, imgNosign_File, originLocation, settings, 
                pdfName, pdfNosound_File,functionFlag, RawFileName,  ResultFileName, null);
	}

	/*---------------------------------------------------------------------------
	   				2D Make Protocol Packet Creater
	--------------------------------------------------------------------------*/

	public String iGen2DCodeInternal(String strIpList, int port, String filename,
		int topCheckCell, int bottomCheckCell,
		byte[] imageByteArray,
		String prefix, String tail1, String tail2,
		String commentName, String userDefine,
		int mode,
		String signData, String signLoadSet,
		String configData,
		String origin_file_name, String pdf_name, byte[] imgNoMark, String pdfNoMark, String userSetings,
		String functionFlag,  String RawFileName, String ResultFileName,
		OutputStream outputStream)
	{
		int  bmpLength = 0;
		int index;
		String strTmp;

		String bigDataSize = "0";
		long orginalSize = 0L;
		
		File inputOriginFile = null;
		File inputBmpRawFile = null;
		
		int etcDataSize = 0;
		String etcDataSizeStr;
		String strTmpLen;
		
		int useBmpFile = 0;
		
		int useOriginFile = 0;
		
		// Port must lie in 1..65535 inclusive.
		if ( iCheckParameter(port, 0x0001, MAX_PORT_NUM)< 0 ) return E_PARAMETER;
		
		// Image data is read from a file when a file name is given
		if ( RawFileName.length() > MAX_RET_LENGTH_SIZE ) {
			useBmpFile = 1;
			inputBmpRawFile = new File(RawFileName);
			if ( inputBmpRawFile.exists() ) {
				bmpLength = (int)inputBmpRawFile.length();
			}
		} else {
			bmpLength = imageByteArray.length;
		}

		// The image must be more than ten bytes, whether it comes from the array or the file.
		if ( bmpLength <= MAX_RET_LENGTH_SIZE) return E_PARAMETER;
			
		strTmpLen = String.valueOf(bmpLength);
			
		long etcCount = imgNoMark.length;
		int etcData = 0;
		
		// imgNoMark shorter than five bytes disables the document-number block. Otherwise etcData
		// = 10 + pdfNoMark bytes + imgNoMark bytes; with 6 and 20 bytes that is 36, announced in
		// the header and sent near the end.
		if ( etcCount < 5 ) { //문서번호 생성 데이터 체크
			etcData = 0;
			etcDataSize = 0;
			etcCount = 0L;
			etcDataSizeStr = strIntToStr(0,MAX_RET_LENGTH_SIZE);
		} else {
			
			etcDataSize = pdfNoMark.getBytes().length;

			if ( etcDataSize < 0 )
				etcDataSize = 0;
			
			etcData = MAX_RET_LENGTH_SIZE + etcDataSize + (int)etcCount; //전체 길이를 올린다.
			etcDataSizeStr = strIntToStr(etcDataSize,MAX_RET_LENGTH_SIZE);
		}

		// A title containing '^' is Base64-encoded before being padded into the 256-character
		// title field.
		index = filename.indexOf("^", 0);
			
		if(index == -1){	
			strTmp = filename;
		}
		else{
			strTmp = MaBase64Utils.base64Encode(filename.getBytes());
		}
			
		// Each field below is fixed width and NUL-padded: 256+3+3+4+4+10 for the title part, then
		// 1+128+2560, then 10+256+1+10+10+10+10, making 3276 characters in all.
		strPacketDataBuffer = new StringBuffer(4092);

		strPacketDataBuffer.append(strRightTrim(strTmp, MAX_CONFIG_DATA_SIZE));		// TITLE
		// strIntToStr needs the decimal text to fit the width, so cell counts must be 0..999; 1000
		// overruns the three-character array.
		strPacketDataBuffer.append(strIntToStr(topCheckCell,MAX_CELLCOUNT_DATA_SIZE));		// Up - Cell
		strPacketDataBuffer.append(strIntToStr(bottomCheckCell,MAX_CELLROW_DATA_SIZE));		// Low - Cell
		strPacketDataBuffer.append(strRightTrim(commentName, MAX_COMPANY_NAME_SIZE));			// COMPANY_NAME
		strPacketDataBuffer.append(strRightTrim(userDefine, MAX_COMPANY_NAME_SIZE));				// COMPANY_ID
		strPacketDataBuffer.append(strRightTrim(strTmpLen, MAX_RET_LENGTH_SIZE));			// BMP data Length

		// In mode 2, the length of signLoadSet goes into the big-data field and signLoadSet itself
		// is sent raw right after the header. The 2560-character sign area splits into 256 blank,
		// 256 user settings and 2048 padding.
		if ( mode == 2 ) {
			strPacketDataBuffer.append(strIntToStr(mode,1));			// MODE
			strPacketDataBuffer.append(strRightTrim(signData, MAX_HASH_DATA_SIZE));			// HASH

			bigDataSize = String.valueOf(signLoadSet.length());

			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(userSetings, MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE*8/10));   //dummy padding
		} else if(mode == 4) {
			String sign_tmp = MaBase64Utils.base64Encode(signData.getBytes());
			
			strPacketDataBuffer.append(strIntToStr(mode,1));			// MODE
			strPacketDataBuffer.append(strRightTrim(sign_tmp, MAX_HASH_DATA_SIZE));			// HASH
			strPacketDataBuffer.append(strRightTrim(signLoadSet, MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(userSetings, MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE*8/10));   //dummy padding
		} else {
			strPacketDataBuffer.append(strIntToStr(mode,1));			// MODE
			strPacketDataBuffer.append(strRightTrim(signData, MAX_HASH_DATA_SIZE));			// HASH
			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(userSetings, MAX_SIGN_DATA_SIZE/10));
			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE*8/10));   //dummy padding
		}

		// Stays "0" except in mode 2.
		strPacketDataBuffer.append(strRightTrim(bigDataSize, MAX_RET_LENGTH_SIZE));		// Big Data Length
		
		strPacketDataBuffer.append(strRightTrim(configData, MAX_CONFIG_DATA_SIZE));		// Config data
		// The mode digit is written a second time after the config data; mode must be a single
		// digit.
		strPacketDataBuffer.append(strIntToStr(mode,1));
		
		// Names longer than five characters that start with USEFILE are sent as text, with size
		// equal to their byte length. Other long names are paths, with size equal to the file
		// length, or 0 if missing. A short name counts only if it equals NONE, giving 4.
		if ( origin_file_name.length() > 5 ) {
			if ( origin_file_name.startsWith(DEF_USE_FILE_FLAG)) {
				useOriginFile = 1;
				orginalSize = (origin_file_name.getBytes()).length;
			} else {
				inputOriginFile = new File(origin_file_name);
				if ( inputOriginFile.exists() ) {
					orginalSize = inputOriginFile.length();
				}
			}
		} else {
			if( origin_file_name.equals(DEF_PDF_NONE_FLAG)) {
				orginalSize = 4;
			}
		}
		
		strPacketDataBuffer.append(strIntToStr((int)orginalSize,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(pdf_name, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strIntToStr(etcData,MAX_RET_LENGTH_SIZE)); 

		strPacketDataBuffer.append(strRightTrim(functionFlag, MAX_RET_LENGTH_SIZE));
		// Hosts are tried in list order, stopping at the first successful connection.
		StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIpAddress = new String();
		int connectFlag = 0;

		//call Socket Connect
		while (token.hasMoreTokens()) {
			strIpAddress = token.nextToken();
			if(server_connection(strIpAddress, port) == true) {
				connectFlag =1;
				break;
			} else {
				connectFlag =-1;
			}
		}
		if(connectFlag == -1)
		{
			return E_CONNECT_SOCKET;
		}
		
		//send Packet Data
		if ( czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString()) == false ) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		if ( mode == 2 ) {
			try{
				czSocket.sendPacketBinary(signLoadSet.getBytes());
			}catch (Exception e) {
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		// Example: a 10,000,000-byte file with the 4 MiB default is sent as 4,194,304 + 4,194,304
		// + 1,611,392 bytes, with a 3 ms pause between chunks.
		if ( useBmpFile == 1) {
			int readbuffersize;
			
			if ( giReadFileBuffer > bmpLength) {
				readbuffersize = bmpLength;
			} else {
				readbuffersize = giReadFileBuffer;
			}
			
			byte[] packetRBuffer = new byte[readbuffersize]; 	// Packet Buffer
			int readSize = 0;

			BufferedInputStream fileIn = null;
		
			try{	
				fileIn = new BufferedInputStream(new FileInputStream(inputBmpRawFile));
				while(true) {
					readSize = fileIn.read(packetRBuffer);
					if(readSize < 0 )
					{
						if ( fileIn != null )
							fileIn.close();
						break;
					}
					
					czSocket.sendPacketBinary(packetRBuffer, readSize);
					Thread.sleep(3);	
				}	
			} catch(Exception e) {
				try { if ( fileIn != null ) fileIn.close(); } catch(IOException ie) {}
				server_disconnection();
				return E_PACKET;
			}	
		} else {
			try {	
				czSocket.sendPacketBinary(imageByteArray);
			} catch(Exception e) {
				server_disconnection();
				return E_WRITE_SOCKET;
			}	
		}
			
		if ( orginalSize > 0 ) {
			// A size of 4 (the NONE case) or USEFILE mode sends the name string; any other
			// positive size streams the file in chunks like the image.
			if ( (orginalSize == 4) || (useOriginFile == 1) ) {
				try {
					if ( czSocket.sendPacketBinary(origin_file_name.getBytes()) == false) {
						server_disconnection();
						return E_WRITE_SOCKET;
					}
				}catch(Exception e) {
					server_disconnection();
					return E_WRITE_SOCKET;
				}
			} else {
				int readbuffersize;
				if ( giReadFileBuffer > orginalSize) {
					readbuffersize = (int)orginalSize;
				} else {
					readbuffersize = giReadFileBuffer;
				}
				byte[] packetRBuffer = new byte[readbuffersize]; 	// Packet Buffer
				int readSize = 0;
				BufferedInputStream fileIn = null;

				try{	
					fileIn = new BufferedInputStream(new FileInputStream(inputOriginFile));
					while(true) {
						readSize = fileIn.read(packetRBuffer);
						if(readSize < 0 )
						{
							if ( fileIn != null )
								fileIn.close();
							break;
						}
						czSocket.sendPacketBinary(packetRBuffer, readSize);
						Thread.sleep(3);	
					}	
				} catch(Exception e) {
					try { if ( fileIn != null ) fileIn.close(); } catch(IOException ie) {}
					server_disconnection();
					return E_PACKET;
				}	
			}
		} 

		//문서 정보 처리 부분 
		if ( etcData > 0 ) {
			try {
				czSocket.sendPacketBinary(etcDataSizeStr.getBytes());
				if ( etcDataSize > 0 ) {
					czSocket.sendPacketBinary(pdfNoMark.getBytes());
				}
				czSocket.sendPacketBinary(imgNoMark);
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		// Create protocol code for return
		int[] pSignature = new int[1];

		String return_code= new String();
		String length_str = new String(); 
		String packetHeadBuffer = new String(); 

		try{
			// Reply header: four-character return code plus ten-digit body length. A null header
			// makes the String constructor throw, which maps to E_READ_SOCKET.
			packetHeadBuffer = new String(czSocket.receivePacketHeader(pSignature),0,14);
		} catch(NullPointerException e) {
			server_disconnection();
			return E_READ_SOCKET;
		}
		
		if(pSignature[0] != PrefpsapistreamHtml_GetToDRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}
		
		int packetLength;
		try{
			// trim strips the NUL padding as well as spaces, since both are at or below ' '.
			packetHeadBuffer = packetHeadBuffer.trim();
		
			return_code = packetHeadBuffer.substring(0, 4);
			length_str = packetHeadBuffer.substring(4, 14);
			packetLength = Integer.parseInt(length_str);
		} catch(StringIndexOutOfBoundsException | NumberFormatException e) {
			server_disconnection();
			return E_PACKET;
		}
		
		String strBmpReturn = new String();

		//do it for screen design, Make2D Code return data
		if ( packetLength > 0 ) {
			
			// The reply is saved to ResultFileName + ".rst.tmp", checked against the announced
			// length, then split into BMP files and the temporary file deleted.
			if ( functionFlag.equals(DEF_FUNCTION_FLAG_BMPBIGDATA) ) { //getBmpBigData
				String resultTmp = new StringBuffer().append(ResultFileName).append(".rst.tmp").toString();
				long returnSize = czSocket.iReadAndSaveBinaryStream(resultTmp, giReadFileBuffer, packetLength); 
				
				if( returnSize != packetLength)
					return_code = "-555";
				else
					return_code = strSave2DImage(resultTmp, ResultFileName);
			} else if (functionFlag.equals(DEF_FUNCTION_FLAG_BMP)) { //print
				byte[] readBuffer; 	
		
				// Reads the whole body into memory; a body of ten bytes or fewer keeps the
				// server's code without saving anything.
				readBuffer = czSocket.iReadBinaryStream(packetLength);
				
				if ( packetLength > MAX_RET_LENGTH_SIZE ) {
					return_code = strSave2DImage(readBuffer, ResultFileName);
				}
			} else if (functionFlag.equals(DEF_FUNCTION_FLAG_BIGDATA)) { //pdf
				// Writes the body unchanged to ResultFileName.
				long returnSize = czSocket.iReadAndSaveBinaryStream(ResultFileName, giReadFileBuffer, packetLength);
				
				if( returnSize != packetLength)
					return_code = "-555";
			} else if (mode == 5) { //PDF 파일을 Stream으로 받아 내리기 위한 처리
				czSocket.iReadMetaStream(outputStream, packetLength);
				
				try {
					outputStream.flush();
				} catch (Exception e) {

				}
			} else { //getPDF
				// Default path: the body is read as Base64 text and appended to the return code.
				strBmpReturn = czSocket.iReadBase64Stream(packetLength); 
				if(strBmpReturn == null) { server_disconnection(); return E_READ_SOCKET; }
			}
		}
	
		// The completion packet is sent only on paths that reached this point; every earlier error
		// return skips it.
		if(giUseCompleteReturn == 1){
			//send Hello Packet Data
			czSocket.sendPacketData(HELLO_PACKET_DATA.getBytes()); 
		}
		//Disconnect Socket
		server_disconnection();
		// The result is the server's code, or the strSave2DImage or "-555" code, followed by the
		// Base64 text when the default branch ran.
		return new StringBuffer().append(return_code).append(strBmpReturn).toString();
	}

	/**
	 * Writes the decimal digits of i from index 0 and NUL-fills the rest; i=7, len=3 gives
	 * '7','\0','\0'. More digits than len throws ArrayIndexOutOfBoundsException.
	 */
	void vToChar( int i, char[] string, int len)
	{
		int j;
		String s;
		
		s = Integer.toString(i);
		
		for ( j= 0; j< s.length(); j++) 
		{
			string[j] = s.charAt(j);
		}
		
		for ( int k= s.length(); k< len; k++) 
		{
			string[k] = '\0';
		}

		return;
	}

	/**
	 * Always returns exactly len characters, left-aligned digits followed by NULs.
	 */
	String strIntToStr(int from, int len)
	{
		char[] changeChar = new char[len];
	
		vToChar(from, changeChar, len);
		
		StringBuffer strBuffer = new StringBuffer(len);
		strBuffer.append(changeChar, 0, len);
		return strBuffer.toString();
	}


	/**
	 * Truncates to len or pads with NULs; ("ab", 4) gives "ab\0\0", and a null from throws.
	 */
	String strRightTrim(String from, int len)
	{
		StringBuffer strBuffer = new StringBuffer();
		
		for ( int i = 0; i< len; i++) 
		{
			if ( i < from.length() ) {
				strBuffer.append(from.charAt(i));
			} else {
				strBuffer.append('\0');
			}
		}
		return strBuffer.toString();
	}

	String strConcatChar(String a, String b)
	{
		return new StringBuffer().append(a).append(b).toString();
	}


	/**
	 * A failed attempt disconnects and returns false so the caller moves to the next host.
	 */
	boolean server_connection(String ip, int port) {
	
		try{
			return czSocket.connection(ip, port);
		}catch(IOException e){
			server_disconnection();
			return false;
		}
	}

	boolean server_disconnection() {
	
		if( czSocket.disconnection())
		{
			return true;
		}
		return false;
	}

	/**
	 * Bounds are inclusive on both ends.
	 */
	int iCheckParameter(int source, int min, int max)
	{
		if ( source< min || source> max) 
			return -1;
		else
			return 0;
	}

	/**
	 * A null source counts as length 0 through the caught exception.
	 */
	int iCheckParameter(String source, int min, int max)
	{
		int len=0;
		
		try{
			len = source.length();
		}catch ( Exception e){
			len = 0;
		}
		
		if ( len < min || len> max) 
			return -1;
		else
			return 0;
	}

	/**
	 * Layout: ten-character image count, ten-character slot size, then per slot either the
	 * two-byte "NO" marker or a full image. Offset = 20 + size*saved + 2*refused; with size 1000
	 * and slots image, NO, image, the offsets are 20, 1020, 1022, writing OutputFile0.bmp and
	 * OutputFile2.bmp.
	 */
	String strSave2DImage( byte[] ImgData, String OutputFile )
	{
		String tmpFileName = new String();
		String imgMark = new String();
		String bmpFile = new String();
	
		byte[] imgIndex = new byte[MAX_RET_LENGTH_SIZE];
		byte[] imgSize = new byte[MAX_RET_LENGTH_SIZE];
		int imgCount;
		int imgMaxSize;
		int totalCode;
		int normalCode=0;
		int refuseCode=0;
		String strReturn = new String("00000");
		
		// At least the two ten-byte header fields must be present.
		if ( ImgData == null || ImgData.length < MAX_RET_LENGTH_SIZE*2 )
			return E_SAVE_BMP;
		
		System.arraycopy(ImgData, 0, imgIndex, 0, MAX_RET_LENGTH_SIZE);
		System.arraycopy(ImgData, MAX_RET_LENGTH_SIZE, imgSize, 0, MAX_RET_LENGTH_SIZE);
		
		String strImgIndex = new String(imgIndex);
		String strImgSize = new String(imgSize);
	
		try {
			// Each field must parse as a whole ten-character integer, such as "0000000003"; NUL
			// padding fails and returns E_SAVE_BMP.
			imgCount = Integer.parseInt(strImgIndex);
			imgMaxSize = Integer.parseInt(strImgSize);
		} catch (NumberFormatException e) {
			return E_SAVE_BMP;
		}

		if ( imgCount < 0 || imgMaxSize < 0 || imgMaxSize > ImgData.length - MAX_RET_LENGTH_SIZE*2 )
			return E_SAVE_BMP;

		File outFile = null;
		imgMark = new String();
		byte[] tmpData = new byte[2];
		byte[] tmpData1= new byte[imgMaxSize];
		
		for (totalCode=0;totalCode< imgCount; totalCode++) {
			long offset = (long)MAX_RET_LENGTH_SIZE*2 + (long)imgMaxSize*normalCode + (long)refuseCode*2;
			// Running past the data stops the loop with E_SAVE_BMP; files already written are
			// kept.
			if ( offset + 2 > ImgData.length ) {
				strReturn=E_SAVE_BMP;
				break;
			}
			System.arraycopy(ImgData, (int)offset, tmpData, 0, 2); 
			// The marker is read in place, so a real image's first two bytes are also its marker
			// bytes.
			imgMark = new String(tmpData);

			if(imgMark.equals(DEF_REPORT_2DBMP_NONE)){ //fail	
				refuseCode++;
			} else {
				if ( offset + imgMaxSize > ImgData.length ) {
					strReturn=E_SAVE_BMP;
					break;
				}
				System.arraycopy(ImgData, (int)offset, tmpData1, 0, imgMaxSize); 

				bmpFile = new StringBuffer().append(OutputFile)
							.append(String.valueOf(totalCode))
							.append(".bmp").toString();

				outFile= new File(bmpFile);

				try{		
					BufferedOutputStream out= new BufferedOutputStream(new FileOutputStream(outFile));
					out.write(tmpData1);
					out.close();
				}
				catch ( Exception e) {
					// A write failure sets the error code but the loop continues with the next
					// slot.
					strReturn=E_SAVE_BMP;
				}
				normalCode++;
			}
		}
		return strReturn;	
	}

	/**
	 * Same layout as the array version, read sequentially from the temporary file, which is
	 * deleted at the end whether parsing succeeded or not.
	 */
	String strSave2DImage( String filename, String OutputFile )
	{
		String tmpFileName	  = new String();
		String imgMark   = new String();
		String bmpFile 		  = new String ();
		
		byte[] imgIndex = new byte[MAX_RET_LENGTH_SIZE];
		byte[] imgSize 	= new byte[MAX_RET_LENGTH_SIZE];
		
		int imgCount;
		int imgMaxSize;

		int totalCode = 0;
		int normalCode = 0;
		int refuseCode = 0;
		String strReturn = new String("00000");
		
		try {
			FileInputStream fInputStream = new FileInputStream(filename);
		
			fInputStream.read(imgIndex);
			fInputStream.read(imgSize);
		
			String strImgIndex  = new String (imgIndex);
			String strImgSize  = new String (imgSize);
	
			imgCount = Integer.parseInt( strImgIndex);
			imgMaxSize = Integer.parseInt( strImgSize);

			long fileLength = new File(filename).length();
			// Each slot takes at least two bytes, so a count above half the file length, or a slot
			// size above the file length, is rejected as a bad header.
			if ( imgCount < 0 || imgMaxSize < 0 || imgMaxSize > fileLength || imgCount > fileLength / 2 ) {
				fInputStream.close();
				throw new IOException("invalid image header");
			}

			File outFile = null;
			imgMark = new String ();
		
			byte[] tmpData = new byte[2];
			byte[] tmpData1= new byte[imgMaxSize];
        	
			for(totalCode=0; totalCode < imgCount; totalCode++){

				fInputStream.read(tmpData);
  
				imgMark = new String(tmpData);
  				if(imgMark.equals(DEF_REPORT_2DBMP_NONE)){ //fail
					refuseCode++;
    			} else {
    				// The two marker bytes already read start the image, so only imgMaxSize-2 more
    				// bytes are read to complete it.
    				System.arraycopy(tmpData, 0, tmpData1, 0, 2);
					fInputStream.read(tmpData1, 2, imgMaxSize-2); //tmpData1
					
					bmpFile = new StringBuffer().append(OutputFile)
						.append(totalCode)
						.append(".bmp").toString();

					outFile= new File(bmpFile);

					try{		
						BufferedOutputStream out= new BufferedOutputStream(new FileOutputStream(outFile));

						out.write(tmpData1);

						out.close();
					}catch(Exception e) {
						strReturn=E_SAVE_BMP;
					}

	  				normalCode++;
				}
    		}

			fInputStream.close();
		
		}catch (Exception e) {
			strReturn=E_SAVE_BMP;
		}
		
		// Runs after both the success path and the catch, so the temporary reply file never
		// remains once this method returns normally.
		File tmpFile = new File(filename);
		if (tmpFile.exists())
			tmpFile.delete();
		
		return strReturn;	
	}
}
