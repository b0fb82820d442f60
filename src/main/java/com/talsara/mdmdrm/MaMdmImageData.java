/*
 * Builds a fixed-width text request, sends it with a binary payload to an image server over a
 * ClientProgram socket, and returns the server's five-character return code followed by any reply
 * data, or writes that data to a file. The four public wrappers (make image, delete image and two
 * make-MDM-image overloads) all call strMaMakeMdmImageInternal and call it once more after 300 ms
 * when it yields E_PACKET. Each call connects to the first reachable address in a
 * semicolon-separated list, sends, reads and disconnects. Calls on one instance reuse czSocket and
 * overwrite strPacketDataBuffer. strRightTrim and strCropByte pad or cut each field to its width.
 */
package com.talsara.mdmdrm;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * MDM DRM 
 */
public class MaMdmImageData
{

/*******************************************
목    적	: MdmImageServer 로부터 문서 Data 가져올때 사용한다.
		  이 함수를 사용하기 위해서는 연안 서버 IP 및 Port를 알아야 한다.
										        
함수   명 : strMaMakeImage
리턴   값 : 서버 리턴코드(5자리) + 수신 데이터
				  실패시 E_ORG_DATA, E_CONNECT_SOCKET, E_WRITE_SOCKET, E_PACKET
인      자 : 연안포맷서버 IP(1개이상 "주서버IP;보조서버IP" 형식으로 입력한다), 
            연안 서버 포트, 
					  원본데이터, 화일명 (크기 128 bytes)

******************************************/
	public	static	final	String	ISUCCESS		= 	new	String("00000");
	/**
	 * ISUCCESS and IFAILED have the same five-character form as the server return code;
	 * iRetCodeStartIdx and iRetCodeEndIdx (0 and 5) bound that code at the start of a result from
	 * strMaMakeMdmImageInternal.
	 */
	public	static	final	String	IFAILED			= 	new	String("10000");
	public	static	final	int		iRetCodeStartIdx= 	0;
	public	static	final	int		iRetCodeEndIdx	= 	5;
	private String strReturn;
	public 	static final	int		MAX_RET_CODE		=	5;
	
	/* DEFINE */
	static	final	int		MAX_RET_LENGTH_SIZE			=	10;
	/**
	 * MAX_FLAG_SIZE (10) is the width of the current-page, alignment and file-size fields;
	 * MAX_RET_LENGTH_SIZE above sizes both the request's code field and the reply's length field.
	 */
	static	final	int		MAX_FLAG_SIZE				=	10;
	static	final	int		MAX_IP_SIZE					= 	15;
	static	final	int		MAX_PORT_SIZE				= 	10;
	static	final	int		MAX_PATH					=	260;
	
	/**
	 * Widths of the Base64 background, user ID, user name and watermark fields, the three
	 * print-count fields (MAX_PRINTCOUNT) and the file-name field, counted by strCropByte with
	 * characters above 127 as two units.
	 */
	static	final	int		MAX_BACKGROUND_DATA			=	64;
	static	final	int		MAX_USERID_SIZE				= 	64;
	static	final	int		MAX_USERNAME_SIZE			= 	128;
	static	final	int		MAX_WATERMARKKEY_SIZE		= 	64;	
	static	final	int		MAX_PRINTCOUNT				=	3;
	static	final	int		MAX_FILE_INDEX_SIZE			=	128;
	
	static	final	int		MAX_PORT_NUM				= 	65535;
	static	final	int		MAX_IP_LIST					=	20;	
	
	/**
	 * Error results are five-digit strings, the same shape as a server return code; they are
	 * compared with equals, so wrapping them in new String does not matter.
	 */
	static	final	String  E_PARAMETER				= 	new	String("90001");
	static	final	String  E_CONNECT_SOCKET			= 	new	String("10001");
	static	final	String  E_WRITE_SOCKET				= 	new	String("10015");
	static	final	String  E_READ_SOCKET				= 	new	String("10016");
	static	final	String  E_SOCKET					= 	new	String("10014");
	static	final	String  E_PACKET					= 	new	String("10017");
	static	final	String  E_ORGFILENAME				= 	new	String("10020");
	static	final	String  E_CERT_DATA					= 	new	String("10021");
	static	final	String  E_ORG_DATA					= 	new	String("10022");
	
	/**
	 * Rebuilt from scratch by every strMaMakeMdmImageInternal call; holds the text part of the
	 * request.
	 */
	private	StringBuffer	strPacketDataBuffer;
	ClientProgram			czSocket;
	
	/* MdmImageServer Request, Reply Signature */
	static 	final 	int 	WebToConvImageServerReq_Sig = 0xD00;
	/**
	 * The reply must carry WebToConvImageServerRep_Sig, otherwise the exchange ends with E_PACKET.
	 */
	static  final	int 	WebToConvImageServerRep_Sig = 0x2D00;
	// 소켓 타임아웃(초)
	private int iTimeoutSecond = 120;


	public MaMdmImageData(){
		czSocket			= new ClientProgram();
	}

	/**
	 * Takes effect from the next request, because the value is applied to czSocket after each
	 * connection.
	 */
	public void bSetSocketTimeOut(int iTimeoutSecond){
		this.iTimeoutSecond = iTimeoutSecond;
	}

	public String strMaMakeImage(String strIp, int iPort, byte[] btData, String strFilename)
	{
		// The second attempt is made only once and only for E_PACKET, which covers a failed binary
		// send, a wrong reply signature and a malformed reply header; connection, write, read and
		// data errors return at once. The 300 ms pause runs even on success.
		String strReturn = strMaMakeMdmImageInternal("",strIp,iPort,"1","","","",    "",0,0,0,0,0, btData,strFilename);
				
		try { Thread.sleep(300); } catch (Exception e){}
		
		if(strReturn.equals(E_PACKET)) {
			strReturn = strMaMakeMdmImageInternal("",strIp,iPort,"1","","","",    "",0,0,0,0,0, btData,strFilename);
		}
		return strReturn;
	}
	public String strMaDelImage(String strIp, int iPort, String strFilename)
	{
		String strReturn = new String();
		String strDelCmd = new String("DeleteFileCommand");
		
		// Deletion reuses the make-image request with code d and the file name; the 17-byte
		// command text clears the 10-byte minimum payload check.
		strReturn = strMaMakeMdmImageInternal("",strIp,iPort,"d","","","",    "",0,0,0,0,0, strDelCmd.getBytes(),strFilename);
		
		try { Thread.sleep(300); } catch (Exception e){}
		
		if(strReturn.equals(E_PACKET)) {
			strReturn = strMaMakeMdmImageInternal("",strIp,iPort,"d","","","",    "",0,0,0,0,0, strDelCmd.getBytes(),strFilename);
		}
		return strReturn;
	}
	
	public String strMaMakeMdmImage(String strOrgFilename, String strIp, int iPort, 
											  String strUserID, String strOrgCode, String strGroupCode, String strWorkDate, String strWorkDetail,
											  int iCount,  int iMinPage, int iMaxPage, int iCurrPage, int iAlignment, byte[] btData, String strFilename)
	{
		// Arguments pass by position, so strOrgCode, strGroupCode and strWorkDate fill the
		// user-name, watermark-key and background-data fields, and strOrgFilename, if two or more
		// characters, names the file that receives the reply data.
		String strReturn = strMaMakeMdmImageInternal(strOrgFilename,strIp,iPort,"1",
											  strUserID, strOrgCode, strGroupCode, strWorkDate,
											  iCount, iMinPage, iMaxPage, iCurrPage, iAlignment, btData, strFilename);
		
		try { Thread.sleep(300); } catch (Exception e){}
		
		if(strReturn.equals(E_PACKET)) {
			strReturn = strMaMakeMdmImageInternal(strOrgFilename,strIp,iPort,"1",
											  strUserID, strOrgCode, strGroupCode, strWorkDate,
											  iCount, iMinPage, iMaxPage, iCurrPage, iAlignment, btData, strFilename);
		}
		
		return strReturn;
	}
	public String strMaMakeMdmImage(String strOrgFilename, String strIp, int iPort, 
											  String strUserID, String strOrgCode, String strGroupCode, String strWorkDate, String strWorkDetail,
											  int iCount,  int iMinPage, int iMaxPage, int iCurrPage, int iAlignment, byte[] btData)
	{
		// Same as the overload above but with an empty file-name field in the request.
		String strReturn = strMaMakeMdmImageInternal(strOrgFilename,strIp,iPort,"1",
											  strUserID, strOrgCode, strGroupCode, strWorkDate,
											  iCount, iMinPage, iMaxPage, iCurrPage, iAlignment, btData, "");
		
		try { Thread.sleep(300); } catch (Exception e){}
		
		if(strReturn.equals(E_PACKET)) {
			strReturn = strMaMakeMdmImageInternal(strOrgFilename,strIp,iPort,"1",
											  strUserID, strOrgCode, strGroupCode, strWorkDate,
											  iCount, iMinPage, iMaxPage, iCurrPage, iAlignment, btData, "");
		}
		
		return strReturn;
	}
	/**
	 * Returns E_ORG_DATA for payloads under 10 bytes, E_CONNECT_SOCKET when every listed address
	 * fails, E_WRITE_SOCKET, E_PACKET or E_READ_SOCKET for send and reply faults, and otherwise
	 * the reply's return code with the reply data appended or written to strOrgFilename. Every
	 * return after a successful connection disconnects first.
	 */
	public String strMaMakeMdmImageInternal(String strOrgFilename, String strIp, int iPort, 
											  String strArgCode, String strUserID, String strUserName, String strWatermarkKey, String strBackgroundData,
											  int iCount,  int iMinPage, int iMaxPage, int iCurrPage, int iAlignment, byte[] btData, String strFilename)
	{
		String strBase64UserID = new String();
		String strBase64UserName = new String();
		String strBase64WatermarkKey = new String();
		String strBase64BackgroundData = new String();
		
		
		// Hello world로 설정
		if(strArgCode.equals("2")){

			// Code 2 swaps in a fixed 13-byte payload, so it passes the length check below
			// whatever btData holds.
			String strReqDummy = "HELLOWORLD!!!";
			btData = strReqDummy.getBytes();

		}
		int iFileLen = btData.length;

		// Payloads shorter than 10 bytes are rejected before any connection: 9 bytes gives
		// E_ORG_DATA, while 10 bytes is sent.
		if(iFileLen < 10)
			iFileLen = 0;

		if(iFileLen == 0)
			return E_ORG_DATA;
		
		// Each text is MS949-encoded and then Base64-encoded, but only if it is longer than one
		// character, so a one-character value goes out as an empty field. Base64 turns 3 bytes
		// into 4 characters, so a 48-byte ID exactly fills the 64-character field and a longer one
		// is cut.
		try{
			
			/* user id */
			if(strUserID.length()>1)
				strBase64UserID = MaBase64Utils.base64Encode(strUserID.getBytes("ms949"));
			
			if(strUserName.length()>1)
				strBase64UserName = MaBase64Utils.base64Encode(strUserName.getBytes("ms949"));
				
			if(strWatermarkKey.length()>1) 
				strBase64WatermarkKey = MaBase64Utils.base64Encode(strWatermarkKey.getBytes("ms949"));
			
			if(strBackgroundData.length()>1)
				strBase64BackgroundData = MaBase64Utils.base64Encode(strBackgroundData.getBytes("ms949"));
			
		}catch(Exception e){}
		
		String strFileSize     = String.valueOf(iFileLen);
		String strCount      = String.valueOf(iCount);
		String strMinPage    = String.valueOf(iMinPage);
		String strMaxPage    = String.valueOf(iMaxPage);
		String strCurrPage 	 = String.valueOf(iCurrPage);
		String strAlignment  = String.valueOf(iAlignment);
		
		// Fields are concatenated in a fixed order and width, each NUL-padded or cut by
		// strRightTrim; with ASCII content the text is 497 characters. A count of 1234 in a 3-wide
		// field goes out as 123.
		strPacketDataBuffer  = new StringBuffer(4092);
		strPacketDataBuffer.append(strRightTrim(strArgCode, 		 	MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strBase64UserID, 	MAX_USERID_SIZE));
		strPacketDataBuffer.append(strRightTrim(strBase64UserName, 	MAX_USERNAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strBase64WatermarkKey,MAX_WATERMARKKEY_SIZE));
		strPacketDataBuffer.append(strRightTrim(strBase64BackgroundData,MAX_BACKGROUND_DATA));
		
		strPacketDataBuffer.append(strRightTrim(strCount,	 			MAX_PRINTCOUNT));
		strPacketDataBuffer.append(strRightTrim(strMinPage,			MAX_PRINTCOUNT));
		strPacketDataBuffer.append(strRightTrim(strMaxPage,			MAX_PRINTCOUNT));
		strPacketDataBuffer.append(strRightTrim(strCurrPage,		MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strAlignment,	 		MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFileSize,	 			MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFilename, 			MAX_FILE_INDEX_SIZE));
		// Addresses are tried in order and the first that connects is used; because of the break,
		// flag ends at -1 only when every address tried has failed.
		StringTokenizer st  = new StringTokenizer(strIp, ";");
		String          cur = new String();
		int             flag=0;
		
		while (st.hasMoreTokens()) {
				cur = st.nextToken();
				if (server_connection(cur, iPort)){
					flag=1;
					break;
				} else
					flag = -1;
		}
		if (flag == -1)
			return E_CONNECT_SOCKET;
		
		// 소켓 타임아웃 설정
		czSocket.setSoTimeOut(iTimeoutSecond);

		// The text header goes first under the request signature, then the raw payload bytes.
		if(!czSocket.sendPacketHeader(WebToConvImageServerReq_Sig, strPacketDataBuffer.toString())) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}

		if(iFileLen > 0) {
			try {
				czSocket.sendPacketBinary(btData);
			}catch(Exception e){
				server_disconnection();
				return E_PACKET;
			}
		}

		int[] 			pSignature			 = new int[1];
		String          header           = new String();
		String          strHeader           = new String();
		byte[]          btHeader           = new byte[1024];


		int           dataLen;
		String          sRet=new String();
		String          size=new String();


		// The reply signature comes back through the one-element pSignature array.
		btHeader = czSocket.receivePacketHeader(pSignature);


		if(pSignature[0] != WebToConvImageServerRep_Sig){
			server_disconnection();
			return E_PACKET;
		}
		// The first 15 bytes hold a 5-character return code and a 10-digit length: 000000000001234
		// gives code 00000 and 1234 bytes of data. Spaces inside the length make parseInt fail,
		// and trailing spaces shorten the trimmed header, so both give E_PACKET.
		header = new String(btHeader, 0, 15);

		try{
			strHeader = header.trim();
		} catch(StringIndexOutOfBoundsException e){
			server_disconnection();
			return E_PACKET;
		}

		try{
			sRet = strHeader.substring(0, MAX_RET_CODE);
			size = strHeader.substring(MAX_RET_CODE, MAX_RET_CODE + MAX_RET_LENGTH_SIZE);
			dataLen    = Integer.parseInt(size);
		} catch(StringIndexOutOfBoundsException e){
			server_disconnection();
			return E_PACKET;
		} catch(NumberFormatException e){
			server_disconnection();
			return E_PACKET;
		}
		if(dataLen < 0) {
			server_disconnection();
			return E_PACKET;
		}
		byte[]   recvData = new byte[0];
		
		// When data is pending, the socket is closed right after the read; a zero length returns
		// only the code.
		if(dataLen > 0) {
			recvData= czSocket.iReadBinaryStream(dataLen);
            server_disconnection();
            if (recvData == null)
            	return E_READ_SOCKET;
            
            // strOrgFilename 이 주어지면 수신 데이터를 화일로 저장한다.
            if (strOrgFilename.length() < 2) {
            	// A strOrgFilename under two characters means no file: the bytes are decoded with
            	// the platform default charset and appended to the code.
            	String          strByte=new String(recvData);
            	sRet = sRet + strByte;
            } else {
            	try {
            		// Otherwise the file is created or overwritten and the bare code is returned,
            		// or -555 if the write fails.
            		File file = new File(strOrgFilename);
            		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            		out.write(recvData, 0, dataLen);
            		out.close();
                } catch (IOException ex) {
                	sRet = "-555";
                }
            }
        } else {
            server_disconnection();
        }
		return sRet;
	}
	
	/**
	 * Writes the decimal digits of _iNewInt into _pcStr and fills the rest up to iSize with NUL
	 * characters; the array must be at least as long as the digit string.
	 */
	void vToChar(int _iNewInt, char[] _pcStr, int iSize)
	{
		String    strBuf = String.valueOf(_iNewInt);
		
		for(int i=0;i<strBuf.length();i++)
			_pcStr[i] = strBuf.charAt(i);
		
		for(int i = strBuf.length(); i < iSize; i++)
			_pcStr[i] = 0x00;
		
	}
	
	/**
	 * Gives a string of exactly iSize characters: 42 with size 5 becomes 4, 2 and three NULs.
	 */
	String  strIntToStr(int iStr, int iSize)
	{
		String strTmp = new String();
		char achStr[]  = new char[iSize];
		
		vToChar(iStr, achStr, iSize);
		
		StringBuffer tempStringBuff = new StringBuffer(iSize);
		tempStringBuff.append(achStr, 0, iSize);
	
		return tempStringBuff.toString();
	}
	
	//멀티바이트 문자단위로 사이즈를 제한합니다.

	String strCropByte(String strTemp, int iSize){

		if (strTemp == null)
			return "";

		String strTempFile = strTemp;
		int i = 0, j = 0, k = 0, iTempLen = 0, iLength = 0;

		// Counts characters above 127 as two width units and all others as one, stopping once the
		// count reaches iSize; for example, 가나 plus 8 NULs at width 10 keeps 8 characters (2+2+6).
		// The input must be at least iSize characters long, which strRightTrim ensures.
		for ( i = 0; i < iSize; i++){
			if ((strTempFile.charAt(iTempLen++) > 127))
				j = j + 2;
			else
				j = j + 1;
				if (iSize <= j)
					i = iSize;
		}
		return strTempFile.substring(0, iTempLen);
	}         
	
	/**
	 * Pads strValue with NULs to iSize characters, or keeps it whole if it is longer, then
	 * strCropByte cuts it to iSize width units; abc at width 10 becomes abc plus seven NULs.
	 */
	String  strRightTrim(String strValue, int iSize)
	{
		StringBuffer strBuf = new StringBuffer();
		
		String             tmpName = new String();
		String strParam = new String(strValue);
		
		strBuf.setLength(iSize);

		strBuf.replace(0, strParam.length(), strParam);
		tmpName = strBuf.toString();
		tmpName = strCropByte(tmpName, iSize);
		return(tmpName);
	}
	
	String     strConcatChar(String strDstCh, String strSrcCh)
	{
		return(new String(strDstCh+strSrcCh));
	}
	
	/**
	 * Returns the result of czSocket.connection; an IOException closes the socket and counts as
	 * failure, so the next address can be tried.
	 */
	boolean server_connection(String sip, int iPort) {
		boolean result = true;
		try {
			result = czSocket.connection(sip, iPort);
		} catch (IOException ioe) {
			server_disconnection();
			result = false;
		}
		return result;
	}

	/**
	 * Reports false when czSocket.disconnection fails.
	 */
	boolean server_disconnection() {
		boolean result = true;
		if (!czSocket.disconnection())
			result = false;
		return result;
	}
	
	/**
	 * Inclusive range test that returns 0 inside [iMin, iMax] and -1 outside it.
	 */
	int iCheckParameter(int nParam, int iMin, int iMax){
		if(nParam >= iMin && nParam <= iMax)
			return 0;
		else 
			return -1;
		
	}

	/**
	 * Measures the KSC5601 byte length, in which a Hangul syllable takes two bytes, so 가a measures
	 * 3; an encoding failure leaves the size at 0.
	 */
	int iCheckParameter(String strParam, int iMin, int iMax){
		int iByteSize = 0;
	    try {
	    	iByteSize = strParam.getBytes("KSC5601").length;
        }
	    catch(Exception ex) {}
	    
		if(iByteSize >= iMin && iByteSize <= iMax)
			return 0;
		else 
			return -1;
			
	}
	
	/**
	 * Literal, non-regex replacement of every occurrence: a-b-c with - and + gives a+b+c, and null
	 * input gives an empty string.
	 */
	String strMaReplaceAll(String strSource, String pattern, String replace)
	{
	    int pos = -1;
	    String result = "";
	    String strTmp = "";

	    if (strSource == null) {
	        return result;
	    }

	    while((pos = strSource.indexOf(pattern)) != -1)
	    {
	        strTmp = strSource.substring(0, pos);
	        strSource = strSource.substring(pos + pattern.length(),
	                strSource.length());
	        result = result + strTmp + replace;
	    }

	    return result + strSource;
	}

}
