package com.talsara.fps;

import com.talsara.fnets.MiniClientProgram;

import java.io.IOException;
import java.util.StringTokenizer;

public class masavefile 
{
	/**
	 * Result codes are 5 chars wide, the same width as the code read from the reply header, and
	 * the error codes below keep that width.
	 */
	public static final String ISUCCESS = new String("00000");
 	public static final String IFAILED = new String("10000") ;

	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;

	public static final int MAX_RET_CODE = 5;


	static final int MAX_TEMP_FILENAME_SIZE = 128;
	static final int MAX_RET_LENGTH_SIZE = 10;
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
	 * 4 * 1024 * 1024 = 4,194,304 bytes.
	 */
	static final int MAX_FILE_READ_BUFFER = (1024 * 1024 * 4); 	// 4M
	
	private int      giReadFileBuffer = MAX_FILE_READ_BUFFER;          //File Read/Write Buffer Size
	private int      giTimeoutSecond = 300;                            // SO_TIMEOUT의 값 기본값은 5분
    private int      giConnectTimeoutSecond = 30;	    	    

	/**
	 * The packet buffer and the socket are per instance and are rebuilt or reused by every call,
	 * so calls on one instance must not overlap.
	 */
	private StringBuffer strPacketDataBuffer;
	MiniClientProgram czSocket;

	/**
	 * Every request, GET, DEL, CHK and REN included, goes out with this request signature. The
	 * server tells them apart by the 10-wide request type field.
	 */
	static final int PreprocessorFm_SaveFileReq_Sig	= 0x0303;	// Request
	static final int PreprocessorFm_SaveFileRep_Sig	= 0x3303;	// Reply

	public masavefile() {
		czSocket = new MiniClientProgram();
	}

	public void vSetSocketConnectTimeOut(int uptime)
    {
    	giConnectTimeoutSecond = uptime;
    }

    public void vSetReadFileSize(int size)
    {
        giReadFileBuffer  = size;
    }	

	/**
	* 파일시스템서버에 메타파일을 저장한다. 
	* @return 결과 코드
	* @param strIpList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에 맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strTmpFileName	메타파일명
	* @param strData        메타파일내용
	* @param strArgument3  예약 어규먼트
	* @param strArgument4  예약 어규먼트
	**/
	public String strSaveMetaFile(String strIpList, int iPort, String strTmpFileName, String strData, String strArgument3, String strArgument4)
	{
		int    i = 0;
		int    iConnectExec = 0;
		String strRequestType = new String("STR");
		String strTempData;
		String strTempLength;
	
		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER;
		}

		byte[] bData = strData.getBytes();
		// This is the byte count in the platform default charset, not the char count, so it
		// matches the body sent by sendPacketBinary.
		strTempLength = String.valueOf(bData.length);              //파일 길이

        // The header is 10 + 128 + 10 = 148 width units: request type, file name, then the body
        // length in bytes.
        strPacketDataBuffer = new StringBuffer(252);

		strPacketDataBuffer.append(strRightTrim(strRequestType, MAX_RET_LENGTH_SIZE));			//RequestType
		strPacketDataBuffer.append(strRightTrim(strTmpFileName, MAX_TEMP_FILENAME_SIZE));			//temp file name
		strPacketDataBuffer.append(strRightTrim(strTempLength, MAX_RET_LENGTH_SIZE));          //file size

       	// Hosts are tried in list order, and the first that connects is used. An empty list, or
       	// one of only ';', leaves iConnectExec at 0, so the E_CONNECT_SOCKET check below does not
       	// fire.
       	StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIP = new String();
 		while(token.hasMoreTokens()){
 	
			strIP = token.nextToken();

	 		if ( server_connection(strIP, iPort) )
			{
				iConnectExec = 1;
   				break;
			}else iConnectExec = -1;
		}
	
    	if (iConnectExec == -1)     
            return E_CONNECT_SOCKET;

  	    // The read timeout is set after connecting, for every request. giTimeoutSecond defaults to
  	    // 300 seconds, while connects use giConnectTimeoutSecond, 30 by default.
  	    czSocket.setSoTimeOut(giTimeoutSecond);

		if ( !czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig , strPacketDataBuffer.toString()) )
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		try
    	{
			if ( !czSocket.sendPacketBinary(bData) )
			{
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}catch(Exception e){}

		int[] pSignature = new int[1];
		String strRetCode = new String ();
		String strReceivePacket = new String ();
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		// Only the first five bytes of the reply header are read, as the result code.
		if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacket = new String(byteHeader, 0, MAX_RET_CODE);
		
		// Any reply signature other than 0x3303 is treated as a packet error, even when the code
		// is readable.
		if( pSignature[0] != PreprocessorFm_SaveFileRep_Sig )
		{
			 server_disconnection();
			 return E_PACKET;
		}
		
		try {
			strTempData = strReceivePacket.trim();
		}catch(java.lang.StringIndexOutOfBoundsException e)
		{
         	server_disconnection();
         	return E_PACKET;
        }

    	strRetCode = strTempData.substring(    iRetCodeStartIdx,  iRetCodeEndIdx);
		server_disconnection();
		return strRetCode;
	}   

    public String strGetMetaFile(String strIpList, int iPort, String strFileName, String strArgument3, String strArgument4)
    {
        String strRequestType = new String("GET");
		return strGetMetaFileInternal(strRequestType, strIpList, iPort, strFileName, strArgument3, strArgument4);
    }

	public String strGetMetaFile(String strRequestType,  String strIpList, int iPort, String strFileName, String strArgument3, String strArgument4)
	{
		return strGetMetaFileInternal(strRequestType, strIpList, iPort, strFileName, strArgument3, strArgument4);
	}

	/**
	* 파일시스템서버에 저장된 메타파일을 가지고 온다. 
	* @return 결과 코드, 파일내용
	* @param strRequestType	요청타입
	* @param strIpList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에 맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strFileName	메타파일명
	* @param strArgument3        예약 어규먼트
	* @param strArgument4  예약 어규먼트
	**/
	private String strGetMetaFileInternal(String strRequestType,  String strIpList, int iPort, String strFileName, String strArgument3, String strArgument4)
	{
		int      i = 0;
		String   strTempData;
		String   strIntLength = "0";

		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER ;
		}

	 	strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strRequestType, MAX_RET_LENGTH_SIZE));         //RequestType
	   	strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));         //File End
		strPacketDataBuffer.append(strRightTrim(strIntLength, MAX_RET_LENGTH_SIZE));     	   //Real Name Length
	
		int iConnectExec = 0;

       	StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIP = new String();
 		
		while(token.hasMoreTokens()){
		    strIP = token.nextToken();
			if ( server_connection(strIP, iPort) )
			{
				iConnectExec = 1;
   				break;
			}else iConnectExec = -1;
		}
	
    	if (iConnectExec == -1)
            return E_CONNECT_SOCKET;
    	       
    	czSocket.setSoTimeOut(giTimeoutSecond);

		if ( !czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig , strPacketDataBuffer.toString()) )
		{			
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		int[] pSignature = new int[1];
		String strRetCode = new String ();
		String strRetSize = new String ();
		String strReceivePacket = new String ();
		
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		// The reply header must hold 15 bytes: a 5-digit result code followed by a 10-digit body
		// length.
		if (byteHeader.length < MAX_RET_CODE+MAX_RET_LENGTH_SIZE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacket = new String(byteHeader, 0, MAX_RET_CODE+MAX_RET_LENGTH_SIZE);
		if ( pSignature[0] != PreprocessorFm_SaveFileRep_Sig )
		{
			 server_disconnection();
			 return E_PACKET;
		}
				
		String   strReadData = null;
		int      iBinarySize = 0;
			
		try        
        {
			strTempData = strReceivePacket.trim();

		    strRetCode = strTempData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
			// This parse only rejects a non-numeric code through NumberFormatException; the value
			// itself is not used.
			int ret = Integer.parseInt(strRetCode);

			// The length must fill all ten places with digits. Example: the reply
			// "000000000000123" gives code "00000" and size 123. Spaces inside the field, or a
			// trimmed reply shorter than 15 chars, end in E_PACKET.
			iBinarySize = Integer.parseInt(strTempData.substring(MAX_RET_CODE, MAX_RET_CODE + MAX_RET_LENGTH_SIZE));
		}catch(java.lang.StringIndexOutOfBoundsException | NumberFormatException e)
		{   		
       		server_disconnection();
       		return E_PACKET;
		}
		if (iBinarySize > 0)
		{
			strReadData = czSocket.iReadBase64Stream(iBinarySize);
			server_disconnection();			
			if (strReadData == null) return E_READ_SOCKET;
			// The result is the 5-char code with the received text right after it, so callers
			// split at index 5. When the length is 0, only the code comes back.
			return strConcatChar(strRetCode, strReadData);		
		}

		// data가 없음 
		server_disconnection();			
		return strRetCode;
	}   

    /**
	* 파일시스템서버에 저장된 메타파일을 가지고 와서 로컬 파일에 저장한다.
	* @return -< 0 오류 그외 성공
	* @param strRequestType	요청 타입
	* @param strIpList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에 맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strFileName	메타파일명
	* @param strSavePath	저장할 로컬 파일명
	* @param strArgument4  예약 어규먼트
	**/
	public String strGetMetaFileAndSave(String strRequestType,  String strIpList, int iPort, String strFileName, String strSavePath, String strArgument4)
	{
		return strGetMetaFileAndSaveInternal(strRequestType, strIpList, iPort, strFileName, strSavePath, strArgument4);
	}

	/**
	* 파일시스템서버에 저장된 메타파일을 가지고 와서 로컬 파일에 저장한다.
	* @return -< 0 오류 그외 성공
	* @param strRequestType	요청 타입
	* @param strIpList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에 맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strFileName	메타파일명
	* @param strSavePath	저장할 로컬 파일명
	* @param strArgument4  예약 어규먼트
	**/
	private String strGetMetaFileAndSaveInternal(String strRequestType,  String strIpList, int iPort, String strFileName, String strSavePath, String strArgument4)
	{
		int      i = 0;
		String   strTempData;
		String   strIntLength = "0";
	
		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER;
		}

	 	strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strRequestType, MAX_RET_LENGTH_SIZE));               //RequestType
	   	strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));                        //File End
		strPacketDataBuffer.append(strRightTrim(strIntLength, MAX_RET_LENGTH_SIZE));          //Real Name Length
	
		int iConnectExec = 0;

       	StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIP = new String();
 		while(token.hasMoreTokens()){
			strIP = token.nextToken();

			if ( server_connection(strIP, iPort) ) {
				iConnectExec = 1;
   				break;
			} else {
				iConnectExec = -1;
			}
		}
	
    	if (iConnectExec == -1) {
            return E_CONNECT_SOCKET;
		}
    	czSocket.setSoTimeOut(giTimeoutSecond);
		
		if ( !czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig , strPacketDataBuffer.toString()) ) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		int[] pSignature = new int[1];
		String strRetCode = new String ();
		String strRetSize = new String ();
		String strReceivePacket = new String ();
		
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		if (byteHeader.length < MAX_RET_CODE+MAX_RET_LENGTH_SIZE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacket = new String(byteHeader, 0, MAX_RET_CODE+MAX_RET_LENGTH_SIZE);
		
		if( pSignature[0] != PreprocessorFm_SaveFileRep_Sig ) {
				server_disconnection();
				return E_PACKET;
		}
				
		int      iBinarySize = 0;
			
		try {
			strTempData = strReceivePacket.trim();

			strRetCode = strTempData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
			int ret = Integer.parseInt(strRetCode);

			iBinarySize = Integer.parseInt(strTempData.substring(MAX_RET_CODE, MAX_RET_CODE + MAX_RET_LENGTH_SIZE));
		} catch(java.lang.StringIndexOutOfBoundsException | NumberFormatException e) {
	            server_disconnection();
	            return E_PACKET;
		}
		if (iBinarySize > 0)
		{
			// giReadFileBuffer is passed as the buffer size. It is 4 MB unless vSetReadFileSize
			// changed it.
			int iReceivedBinarySize = czSocket.iReadAndSaveBinaryStream(strSavePath, giReadFileBuffer, iBinarySize);
			server_disconnection();			

			// 받은 크기가 헤더의 크기와 다르면 오류
			if (iReceivedBinarySize != iBinarySize) {
				// "-555" marks a saved byte count that differs from the announced size. It is not
				// a 5-char server code, so callers must check for it apart from the others.
				strRetCode = "-555";
			}

			return strRetCode;		
		}
		else 
		{
		 	// data가 없음 
			server_disconnection();			
			return strRetCode;
		}
		
	} 


	/**
	* 파일시스템서버에 있는 메타파일을 지운다.
	* @return 결과 코드
	* @param strFileSystemServerList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에 맞게 만든다.
	* @param iPort	파일시스템서버의 포트 
	* @param strFileId	메타파일명
	* @param strReserved1  예약 어규먼트
	* @param strReserved2  예약 어규먼트
	**/
	public String strDelMetaFile(String strFileSystemServerList, int iPort, String strFileId, String strReserved1, String strReserved2){
		int      i = 0;
		int    iConnectExec = 0;
		String strRequestType = new String("DEL");
		String strTempData;
		String strTempLength = "0";
	
		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER;
		}

        strPacketDataBuffer = new StringBuffer(252);

		strPacketDataBuffer.append(strRightTrim(strRequestType, MAX_RET_LENGTH_SIZE));			//RequestType
		strPacketDataBuffer.append(strRightTrim(strFileId, MAX_TEMP_FILENAME_SIZE));			//temp file name
		strPacketDataBuffer.append(strRightTrim(strTempLength, MAX_RET_LENGTH_SIZE));          //file size

       	StringTokenizer token = new StringTokenizer(strFileSystemServerList, ";");
		String strIP = new String();
 		while(token.hasMoreTokens()){
 	
			strIP = token.nextToken();

	 		if ( server_connection(strIP, iPort) )
			{
				iConnectExec = 1;
   				break;
			}else iConnectExec = -1;
		}
	
    	if (iConnectExec == -1)     
            return E_CONNECT_SOCKET;

  	    czSocket.setSoTimeOut(giTimeoutSecond);

		if ( !czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig , strPacketDataBuffer.toString()) )
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}

		int[] pSignature = new int[1];
		String strRetCode = new String ();
		String strReceivePacket = new String ();
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacket = new String(byteHeader, 0, MAX_RET_CODE);
		
		if( pSignature[0] != PreprocessorFm_SaveFileRep_Sig )
		{
			 server_disconnection();
			 return E_PACKET;
		}
		
		try {
			strTempData = strReceivePacket.trim();
		} catch(java.lang.StringIndexOutOfBoundsException e)	{
         	server_disconnection();
         	return E_PACKET;
        }

    	strRetCode = strTempData.substring(    iRetCodeStartIdx,  iRetCodeEndIdx);
		server_disconnection();
		return strRetCode;
	}   


	/**
	* 파일시스템 서버에 있는 메타 파일의 유효성을 검사한다.
	* @return 결과 코드
	* @param strFileList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에  맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strTempFileName	메타파일명
	* @param strArgument3        옵션
	* @param iFlag          체크 플래그
	**/

    public int iCheckMetaFile(String strFileList, int iPort, String strTempFileName, int iTODType, int iFlag, String strArgument3, String strArgument4)
    {
		String strRequestType = new String("CHK");
		// Error codes such as "90001" also parse as numbers, so callers cannot tell them from a
		// server code by sign. A non-numeric reply code throws NumberFormatException here.
		return Integer.parseInt(strCheckMetaFileInternal(strRequestType, strFileList, iPort, strTempFileName, iTODType, iFlag, strArgument3, strArgument4));
    }

	/**
	* 파일시스템 서버에 있는 메타 파일 이름을 변경한다.
	* @return 결과 코드
	* @param strFileList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에  맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strTempFileName	메타파일명
	* @param strArgument3        옵션
	* @param iFlag          체크 플래그
	**/
    public int iRenameMetaFile(String strFileList, int iPort, String strTempFileName, int iTODType, int iFlag, String strArgument3, String strArgument4)
    {
		String strRequestType = new String("REN");
		return Integer.parseInt(strCheckMetaFileInternal(strRequestType, strFileList, iPort, strTempFileName, iTODType, iFlag, strArgument3, strArgument4));
    }

 	/**
	* 파일시스템 서버에 메타 파일 요청(검사/이름 변경)을 보낸다.
	* @return 결과 코드
	* @param strFileList	파일시스템서버의 이름, 세미콜론(;)으로 구분하여 파일시스템 서버 개수에  맞게 만든다.
	* @param iPort	    파일시스템서버의 포트 
	* @param strTempFileName	메타파일명
	* @param strArgument3        옵션
	* @param iFlag          체크 플래그
	**/
    public String strCheckMetaFileInternal(String strRequestType,  String strFileList, int iPort, String strTempFileName, int iTODType, int iFlag, String strArgument3, String strArgument4)
    {
		int      i = 0;
		String   strIntLength = "0";
       	String   strReadData;
       
		if ( iCheckParameter(iPort , 1, MAX_PORT_NUM) < 0 )
		{
			return E_PARAMETER;
		}

	 	strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strRequestType, MAX_RET_LENGTH_SIZE));        //RequestType
	   	strPacketDataBuffer.append(strRightTrim(strTempFileName, MAX_TEMP_FILENAME_SIZE));    //File End
		strPacketDataBuffer.append(strRightTrim(strIntLength, MAX_RET_LENGTH_SIZE));          //Real Name Length
		// CHK and REN add two 10-wide numeric fields, which makes the header 168 units. Numbers
		// are left-aligned digits followed by '\0'.
		strPacketDataBuffer.append(strIntToStr(iTODType, MAX_RET_LENGTH_SIZE));               //TOD Type
		strPacketDataBuffer.append(strIntToStr(iFlag, MAX_RET_LENGTH_SIZE));                  //Flag
	
		int    iConnectExec = 0;
       	StringTokenizer token = new StringTokenizer(strFileList, ";");
		String strIP = new String();
 		while(token.hasMoreTokens()){
 	
			strIP = token.nextToken();
	 		if ( server_connection(strIP, iPort) )
			{
				iConnectExec = 1;
   				break;
			}else iConnectExec = -1;
		}
		
    	if (iConnectExec == -1)     
            return  E_CONNECT_SOCKET;
        
    	czSocket.setSoTimeOut(giTimeoutSecond);
	
		if ( !czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig , strPacketDataBuffer.toString()) )	{
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		int[] pSignature = new int[1];
		String strRetCode = new String ();
		String strRetSize = new String ();
		String strReceivePacket = new String ();
		
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacket = new String(byteHeader, 0, MAX_RET_CODE);
		
		if( pSignature[0] != PreprocessorFm_SaveFileRep_Sig ) {
			server_disconnection();
			return E_PACKET;
		}
				
		try {
			strReadData = strReceivePacket.trim();
		} catch(java.lang.StringIndexOutOfBoundsException e) {
   			server_disconnection();
       		return E_PACKET;
		}

		strRetCode = strReadData.substring(    iRetCodeStartIdx,  iRetCodeEndIdx);
		server_disconnection();
		return strRetCode;
    }

	/*---------------------------------------------------------------
	Name		:vToChar()
	Args		:iInValue(입력값), pOutValue(출력 버퍼), iOutSize(출력 크기)
	Description : 정수를 문자열로 바꿔 버퍼에 넣고 나머지는 '\0'으로 채운다.
	-----------------------------------------------------------------*/
	void vToChar(int iInValue, char[] pOutValue, int iOutSize)	{
		String strMsg = Integer.toString(iInValue);

      	for( int i = 0; i < strMsg.length(); i++) {
			pOutValue[i] = strMsg.charAt(i);
		}

	   	for( int i = strMsg.length(); i < iOutSize; i++) {
        	pOutValue[i] = '\0';
		}
	} 

    /**
     * Example: 7 at width 10 gives "7" followed by nine '\0'.
     */
    String strIntToStr(int tmpIntValue, int iCnt){
        String strTempBufTmp = new String();
        char achar[]        = new char[iCnt];
        vToChar( tmpIntValue, achar , iCnt);
        StringBuffer strTemp = new StringBuffer(iCnt);
        strTemp.append(achar,0,iCnt);
        return strTemp.toString();
    }

	/**
	 * Counts each char above 0x7F as two units and stops once size units are reached. strRightTrim
	 * always passes at least size chars, so charAt never runs past the end from there.
	 */
	String strCropByte(String strString, int size){
		if( strString == null )return "";

		char ch = 0x00;
		int iPos = 0;
		int iLen = 0;
		String strPrint = strString;
		
		for( int i = 0; i < size; i++ ){
			ch = strPrint.charAt(iPos);
			iPos++;
			iLen = iLen + 1;
			if( ch > 0x7F ){
				iLen = iLen + 1;
			}
				
			if( size <= iLen ){
				break;
			}
		}	
		return strPrint.substring(0, iPos);
	}

	  /**
	   * Pads to size chars with '\0', overwrites the start with the value, then crops by width,
	   * where chars above 0x7F count two. Example: "STR" at size 10 gives "STR" plus seven '\0'.
	   * Three chars above 0x7F give those three plus four '\0'. A null value throws here.
	   */
	  String strRightTrim(String strString, int size){

        StringBuffer strPad = new StringBuffer();
        String strBuffer = new String();

        strPad.setLength(size);
        strPad.replace(0, strString.length(), strString);
        strBuffer = strPad.toString();
        return strCropByte(strBuffer, size);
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
	boolean server_connection(String hostip, int port)
    {
		try{
			return czSocket.connection(hostip, port,giConnectTimeoutSecond);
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
	 * Returns -1 outside the inclusive range and 0 inside, so ports 1 to 65535 pass.
	 */
	int iCheckParameter(int iValue, int iMinValue, int iMaxValue){
		if ( (iValue < iMinValue) || (iValue > iMaxValue) ) return  -1;
    	else
	    return 0;
	}

	/**
	 * Length is counted in KSC5601 bytes. If encoding fails, the length is taken as 0, which fails
	 * any minimum above 0.
	 */
	int iCheckParameter(String strValue, int iMinLen, int iMaxLen){
		int iLen = 0;
	
		try {
			byte byteValue[] = strValue.getBytes("KSC5601");
			iLen = byteValue.length;
		} catch (Exception ex)	{
			iLen = 0;
		}

		if ( (iLen < iMinLen ) || (iLen > iMaxLen )) return  -1;
		else
	    return 0;
	}
}
