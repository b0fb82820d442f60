/*
 * Sends data to a watermark server over a socket and returns the server's answer as bytes.
 * byteGenWaterMark checks the port and key, then builds a fixed-width text header holding the key,
 * the strength and the data length. It tries each server in a semicolon-separated list until one
 * connects, and sends the header followed by the raw data. It then reads a reply header with a
 * 5-character code and a 10-character length. If the length is positive, the result is the data
 * read back from the server; otherwise it is the code. Every error path returns one of the
 * 5-character error codes as bytes, so callers must compare the result with those codes.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;

import java.io.IOException;
import java.util.StringTokenizer;

public class mawatermark 
{
	public static final String ISUCCESS = new String("00000");
 	public static final String IFAILED = new String("10000") ;

	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;

	public static final int MAX_RET_CODE = 5;

	static final int MAX_PATH = 512;
	static final int MAX_RET_LENGTH_SIZE = 10;

    static final int WM_STRENGTH_SIZE = 10;
    static final int MAX_FLAG = 1;
    static final int MAX_HOSTIP = 15;

	/**
	 * Width of the key field in the request header, and the largest key length in KSC5601 bytes
	 * that byteGenWaterMark accepts.
	 */
	static final int WM_KEY_SIZE = 256;
	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST = 20;

	private String  strReturn ;

	/* 파라미터가 잘못되었을때 return 하는 값 */
	static final String E_PARAMETER = new String("90001");		// 잘못된 매개변수 사용.
	static final String E_CONNECT_SOCKET = new String("10001");	// 해당하는 서버들과의 접속 실패.
	static final String E_WRITE_SOCKET = new String("10015");	// 해당 소켓의 데이터 Write 실패.
	static final String E_READ_SOCKET = new String("10016");	// 해당 소켓의 데이터 Read 실패.
	static final String E_SOCKET = new String("10014");		    // 소켓 생성 실패.
	static final String E_PACKET = new String("10017");		    // 패킷 데이터 Error	  

	/**
	 * Rebuilt at the start of each request; holds the text header that goes out before the binary
	 * data.
	 */
	private StringBuffer strPacketDataBuffer;
	ClientProgram czSocket = new ClientProgram();

	/**
	 * The reply header must carry PreprocessorHtml_GetWMRep_Sig, or the call returns E_PACKET.
	 */
	static final int PreprocessorHtml_GetWMReq_Sig	= 0x0301;	// Request
	static final int PreprocessorHtml_GetWMRep_Sig	= 0x3301;	// Reply

	/**
	 * strWaterMarkKey and strData must not be null, because both are dereferenced while the header
	 * is built.
	 */
	public byte[] byteGenWaterMark(String strIpList, int iPort, String strWaterMarkKey, int lStrength, byte[] strData)
	{
		int   i = 0;
        int   iConnectExec = 0;
		String strRetCode = new String ();
		String strReceivePacket = new String ();
		String strTempData = new String ();
	
		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER.getBytes();
		}

        // Measured in KSC5601 bytes, so 128 Hangul characters, at two bytes each, already reach
        // the 256 limit.
        if ( iCheckParameter(strWaterMarkKey , 0, WM_KEY_SIZE) < 0 )
		{
			return E_PARAMETER.getBytes();
		}									

		// Example with ASCII input: key "abc", strength 5 and 1000 bytes of data give "abc" plus
		// 253 '\0', then "5" plus 9 '\0', then "1000" plus 6 '\0', 276 characters in all.
		String strTempStrength = String.valueOf(lStrength);
		String strTempLength = String.valueOf(strData.length);
	  strPacketDataBuffer = new StringBuffer(4092);

		strPacketDataBuffer.append(strRightTrim(strWaterMarkKey, WM_KEY_SIZE));					//WaterMark Key
		strPacketDataBuffer.append(strRightTrim(strTempStrength, MAX_RET_LENGTH_SIZE));         //Strength
		strPacketDataBuffer.append(strRightTrim(strTempLength, MAX_RET_LENGTH_SIZE));           //file size

       	// Servers are tried in list order, and the loop stops at the first one that connects;
       	// iConnectExec is -1 only when the last attempt failed.
       	StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIP  = new String();

		while(token.hasMoreTokens()){
			strIP = token.nextToken();

			if ( server_connection(strIP, iPort) ) {
				iConnectExec = 1;
				break;
			} else iConnectExec = -1;
		}
	
		if (iConnectExec == -1)     return  E_CONNECT_SOCKET.getBytes();

		if ( !czSocket.sendPacketHeader(PreprocessorHtml_GetWMReq_Sig , strPacketDataBuffer.toString()) )
		{			
			server_disconnection();
			return E_WRITE_SOCKET.getBytes();
		}

		// Exceptions from sendPacketBinary are caught and ignored, so the method goes on to read
		// the reply.
		try
    	{
			if ( !czSocket.sendPacketBinary(strData) )
			{
				server_disconnection();
				return E_WRITE_SOCKET.getBytes();
			}
		}catch(Exception e){}
		
		int[] pSignature = new int[1];
		// Only the first 15 bytes of the reply header are used: 5 for the code, then 10 for the
		// size.
		strReceivePacket = new String(czSocket.receivePacketHeader(pSignature),0,MAX_RET_CODE+MAX_RET_LENGTH_SIZE);
	 	
	 	if( pSignature[0] != PreprocessorHtml_GetWMRep_Sig )
		{ 
		    server_disconnection();
		    return E_PACKET.getBytes();
		}
		else
		{
			int      iTempSize = 0;

   			try {
   	            // trim removes leading and trailing characters up to space, so the trimmed text
   	            // must still span 15 characters; for example, "00000" followed by "0000001024"
   	            // gives code 00000 and size 1024, while a shorter text throws and yields E_PACKET.
   	            strTempData = strReceivePacket.trim();

				strRetCode = strTempData.substring(iRetCodeStartIdx, iRetCodeEndIdx);		
	
   		    	// Parsed only to check that the code is numeric; a non-numeric code ends in
   		    	// E_PACKET.
   		    	int ret = Integer.parseInt(strRetCode);

				iTempSize = Integer.parseInt(strTempData.substring(MAX_RET_CODE, MAX_RET_CODE + MAX_RET_LENGTH_SIZE));
   			} catch(java.lang.StringIndexOutOfBoundsException | NumberFormatException e)
   			{
   	             server_disconnection();
   	             return E_PACKET.getBytes();
             }
        
        	byte[] bReadData = new byte[iTempSize];
			// 워터마크가 적용된 데이터를 받는다.
			if (iTempSize > 0)
			{
    			bReadData = czSocket.iReadBinaryStream(iTempSize);
                server_disconnection();
				return bReadData;
			}
			else
			{
 			    server_disconnection();
				// No data came back, so the 5-character code itself is returned, the same shape as
				// the error codes.
				return strRetCode.getBytes();
			}
		}
    }
    
    /**
     * Writes the decimal digits, then fills the rest with '\0'; for example, -42 with size 10
     * gives '-','4','2' plus seven '\0'. pOutValue must have room for every digit.
     */
    void vToChar(int iInValue, char[] pOutValue, int iOutSize){
		String strMsg = String.valueOf(iInValue);
	   	for( int i = 0; i < strMsg.length(); i++){
			pOutValue[i] = strMsg.charAt(i);
		}

	   	for( int i = strMsg.length(); i < iOutSize; i++)	{
	        	pOutValue[i] = '\0';
		}
	}

 	String strIntToStr(int tmpIntValue, int iCnt) {
       	String strTempBufTmp = new String();
	   	char tmpBufTmp[] = new char[iCnt];

        vToChar(tmpIntValue, tmpBufTmp, iCnt);
	   	StringBuffer strTemp = new StringBuffer(iCnt);
	   	strTemp.append(tmpBufTmp, 0, iCnt);

        return strTemp.toString();
	}

	/**
	 * Counts each character above 0x7F as two bytes and returns the prefix that reaches size
	 * bytes; for example, with "가나다" and size 4, '가' brings the count to 2 and '나' to 4, so the
	 * result is "가나". The input needs at least size characters unless the limit is hit sooner,
	 * which strRightTrim guarantees.
	 */
	String strCropByte(String strString, int size) {
		if( strString == null )return "";
		char ch = 0x00;
		int iPos = 0;
		int iLen = 0;
		String strPrint = strString;
	 
		for( int i = 0; i < size; i++ ) {
			ch = strPrint.charAt(iPos);
			iPos++;
			iLen = iLen + 1;
   	
 			if( ch > 0x7F )
			{
				iLen = iLen + 1;
			}
			if( size <= iLen ){
				break;
			}
		}
		return strPrint.substring(0, iPos);
	}

	/**
	 * setLength fills with '\0' before the text is copied over the start. A longer text replaces
	 * the whole buffer and is then cropped, and non-ASCII text ends up shorter than size
	 * characters, as in "가나" for size 4.
	 */
	String strRightTrim(String strString, int size){
		StringBuffer strPad = new StringBuffer();
		strPad.setLength(size);
		strPad.replace(0, strString.length(), strString);
		return strCropByte(strPad.toString(), size);
	}

  String strConcatChar(String strCh1, String strCh2){
  	return new StringBuffer().append(strCh1).append(strCh2).toString();
  }
	
	//=====================================================================================
	//  Function    : server_connection()
	// 
	//  Description : 서버와의 연결
	//  Return      : 성공: true, 실패: false
	//=====================================================================================
	boolean server_connection(String hostip, int port){
		// On an IOException the socket is closed and false is returned, so the caller's loop moves
		// on to the next server.
		try{
			return czSocket.connection(hostip, port);
        }catch (IOException ex){
	  		server_disconnection();
			return false;
		}
	}
    
	//=====================================================================================
	//  Function    : server_disconnection()
	// 
	//  Description : 서버와의 연결 해제
	//  Return      : 성공: true, 실패: false
	//=====================================================================================
	boolean server_disconnection(){
		if ( czSocket.disconnection() )
            return true;
		else
            return false;
	}


	/**
	 * Bounds are inclusive; returns -1 outside them and 0 inside.
	 */
	int iCheckParameter(int iValue, int iMinValue, int iMaxValue){
		if ( (iValue < iMinValue) || (iValue > iMaxValue) ) return  -1;
    	else
	    return 0;
	}

	int iCheckParameter(String strValue, int iMinLen, int iMaxLen){
		int iLen = 0;
	
		// Any exception, including one from a null strValue, leaves the length at 0, so with
		// iMinLen 0 the check passes.
		try {
			byte strPrint[] = strValue.getBytes("KSC5601");
			iLen = strPrint.length;
		} catch (Exception ex)	{
			iLen = 0;
		}

		if ( (iLen < iMinLen ) || (iLen > iMaxLen )) return  -1;
		else
	    return 0;
	}
}
