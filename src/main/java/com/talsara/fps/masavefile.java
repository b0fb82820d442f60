/*
 * Sends a fixed-width request header over a MiniClientProgram socket to a metadata file server. It
 * uses that header to upload, download, delete, check or rename a named file, and reads back a
 * five-character return code. Every operation follows the same order: validate the port, build the
 * header in strPacketDataBuffer, try each ';'-separated host until one connects, send the header,
 * optionally stream a body, read the reply header, check its signature, then disconnect. Each call
 * overwrites strPacketDataBuffer and reuses the single czSocket connection, so calls on one
 * instance must not overlap. Failures come back as the E_ code strings rather than exceptions.
 */
package com.talsara.fps;

import com.talsara.fnets.MiniClientProgram;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class masavefile {

	/**
	 * Five-character codes in the same shape as the first five bytes of a reply header, which the
	 * operations return as the server's result.
	 */
	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED =   new String("10000");

	/**
	 * Bounds used with substring to cut the return code out of the trimmed reply text: characters
	 * 0 to 4.
	 */
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx   = 5;
	public static final int MAX_RET_CODE 		 = 5;

	/**
	 * Field widths of the request header. The command or size field is 10 characters, the file
	 * name 128, and each numeric field 10, so a standard header is 10 + 128 + 10 = 148 characters.
	 */
	static final int MAX_TEMP_FILENAME_SIZE = 128;	//128byte
	static final int MAX_RET_LENGTH_SIZE = 10;
	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST = 20;

	private String strReturn;

	/**
	 * Local error codes returned in place of a server code; iCheckMetaFile and iRenameMetaFile
	 * parse them as integers too, so "90001" becomes 90001.
	 */
	static final String E_PARAMETER   						= new String("90001");
	static final String E_CONNECT_SOCKET 					= new String("10001");
	static final String E_WRITE_SOCKET    				= new String("10015");
	static final String E_READ_SOCKET    					= new String("10016");
	static final String E_SOCKET    							= new String("10014");
	static final String E_PACKET					    		= new String("10017");

	/**
	 * Default chunk size for streaming a file upload and for saving a download to disk;
	 * vSetReadFileSize replaces it per instance.
	 */
	static final int MAX_FILE_READ_BUFFER					= 4 * 1024 * 1024;			//기본 읽기 Buffer 크기 : 4M
	private int  giReadFileBuffer   			= MAX_FILE_READ_BUFFER;	//읽어 들일 파일 Buffer크기

	/**
	 * Passed to czSocket.setSoTimeOut after connecting; the connect timeout is passed separately
	 * to each connection attempt.
	 */
	private int giTimeoutSecond						= 300;
	private int giConnectTimeoutSecond		= 30;

	/**
	 * Rebuilt from scratch by each operation before connecting; holds the request header text sent
	 * with sendPacketHeader.
	 */
	private StringBuffer strPacketDataBuffer;
	MiniClientProgram czSocket;

	//F to M   Request
	static final int PreprocessorFm_SaveFileReq_Sig = 0x0303;		//Request
	//M to F    Reply
	static final int PreprocessorFm_SaveFileRep_Sig = 0x3303;		//Reply

	/**
	 * Creates the one socket wrapper that every operation on this instance connects, uses and
	 * disconnects.
	 */
	public masavefile() {
		czSocket = new MiniClientProgram();
	}

	//소켓연결 타임아웃 지정
	public void vSetSocketConnectTimeOut(int giConnectTimeoutSecond) {
		this.giConnectTimeoutSecond = giConnectTimeoutSecond;
	}

	//Stream위치에서 Socket Read시 사용할 파일BUFFER크기 설정
	public void vSetReadFileSize(int giReadFileBuffer)	{
		this.giReadFileBuffer = giReadFileBuffer;
	}

	//메타파일 추가
	public String strSaveMetaFile(String strHostList, int uPort,
																String strFileName, String strFileBuffer,
																String strUsrID, String strDRMModule) {
		String strRet = new String();
		return strSaveMetaFileInternal(0, strHostList, uPort, strFileName, strFileBuffer, strUsrID, strDRMModule);

	}

	//메타파일 추가
	public String strSaveMetaFileInFile(String strHostList, int uPort,
																			String strFileName, String strPath,
																			String strUsrID, String strDRMModule) {
		String strRet = new String();
		return strSaveMetaFileInternal(1, strHostList, uPort, strFileName, strPath, strUsrID, strDRMModule);
	}

	/**
	 * @param iStreamType      0: 버퍼 내용 전송, 1: 파일 내용 전송
	 * @param strHostList      메타 파일 서버 IP리스트
	 * @param uPort            메타 파일 서버 포트
	 * @param strFileName      메타 파일 서버에 저장될 파일이름
	 * @param strFileBuffer    전송할 데이터 또는 전송할 파일 경로
	 * @param strUsrID         미사용
	 * @param strDRMModule     미사용
	 */
	String strSaveMetaFileInternal(int iStreamType, String strHostList, int uPort,
																 String strFileName, String strFileBuffer,
																 String strUsrID, String strDRMModule) {
		int iStart = 0;
		int iEnd   = 0;


		String strOption = new String();
		String strFileBufferSize = "STR";						//Stream으로 처리 한다는 의미
   		File file = null;
   		byte [] bData = null;
		int iFileBufferSize = 0;
		int iRet = 0;

		// Port must lie in 1..65535 inclusive; anything else returns before any connection is
		// made.
		if(iCheckParameter(uPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}

		// The body length is taken here, before the connection, because it goes into the header:
		// the byte length for a buffer, or File.length() cast to int for a file.
		if(iStreamType == 0) {		//Buffer로 녹음 파일 전송
			bData = strFileBuffer.getBytes();
			iFileBufferSize = bData.length;
		}else if(iStreamType == 1) {		//파일로 부터 녹음 파일 전송
		    file = new File(strFileBuffer);
		    iFileBufferSize = (int)file.length();
		}
		String strFileBufferSize_Length = String.valueOf(iFileBufferSize);

		strPacketDataBuffer = new StringBuffer(252);
	  // Each field is padded with NUL characters and then cut to its width by strRightTrim, so the
	  // fields stay at fixed offsets the server can read positionally.
	  strPacketDataBuffer.append(strRightTrim(strFileBufferSize, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFileBufferSize_Length, MAX_RET_LENGTH_SIZE));

		//ip가 여러개 설정되어있는 경우
		StringTokenizer st = new StringTokenizer(strHostList,";");
		int iConnectExec = 0;
    String strHost = new String();
    // Hosts are tried in list order and the loop stops at the first successful connection. A
    // failure only moves on to the next host, and E_CONNECT_SOCKET results once every host has
    // failed.
    while(st.hasMoreTokens()) {
      strHost = st.nextToken();
      if(server_connection(strHost, uPort) == true) {
      	iConnectExec = 1;
      	break;
      }else{
      	iConnectExec = -1;
    	  continue;
      }
    }

		if(iConnectExec == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(giTimeoutSecond);

		if(czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig, strPacketDataBuffer.toString()) == false){
			server_disconnection();
			return E_WRITE_SOCKET;
	  }

		//파일 전송
		try {
		  if(iStreamType == 0) {
		 		if(czSocket.sendPacketBinary(bData) == false) {
		 			server_disconnection();
		 			return E_WRITE_SOCKET;
		 		}
		  }else if(iStreamType == 1){
		   	int iReadLength = 0;
		   	//대용량 파일의 경우 iReadFileBuffer크기 만큼 읽어 들인다.
		   	int iRealReadFileBufferSize =
		   			(giReadFileBuffer > iFileBufferSize && iFileBufferSize > 0) ? iFileBufferSize : giReadFileBuffer;
		   	byte[] RawSoundSample = new byte[iRealReadFileBufferSize];
		   	BufferedInputStream bfinput = new BufferedInputStream(new FileInputStream(file));
		   	while(true) {
		   		// read returns -1 at end of file, which ends the loop after closing the stream.
		   		// Only iReadLength bytes of the array are sent, so a short final read does not
		   		// resend stale data.
		   		iReadLength = bfinput.read(RawSoundSample);
		   		if(iReadLength < 0) {
		   			if(bfinput != null) {
		   				bfinput.close();
		   			}
		   			bfinput = null;
		   			break;
		   		}
		   	  if(czSocket.sendPacketBinary(RawSoundSample, iReadLength) == false) {
		   	  	bfinput.close();
		   	  	server_disconnection();
		   	  	return E_WRITE_SOCKET;
		   	  }
		   	  // Pauses 5 ms between chunks sent to the socket.
		   	  Thread.sleep(5);
		   	}
		  }
 		}catch(Exception e) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}

		int[] iPacketSignature = new int[1];
		String strReturnCode = new String();
		String strReceivePacketData = new String();
		byte[] byteHeader = czSocket.receivePacketHeader(iPacketSignature);
		// The reply header must carry at least the five-character return code; a shorter header is
		// treated as a read failure.
		if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
		strReceivePacketData = new String(byteHeader, 0, MAX_RET_CODE);
		// The reply must carry the save-file reply signature, even though the request used the
		// request signature; any other value returns E_PACKET.
		if(iPacketSignature[0] != PreprocessorFm_SaveFileRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		try {
			strReceivePacketData = strReceivePacketData.trim();
		}catch(StringIndexOutOfBoundsException e) {
			server_disconnection();
			return E_PACKET;
		}

		// The server's code is returned as is, for example "00000" for ISUCCESS, after the
		// connection is closed.
		strReturnCode = strReceivePacketData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		server_disconnection();
		return strReturnCode;
	}

	/*************************************************************************
	 * 녹음파일과 메타파일 가져오는 함수.
	 *
	 *     strHostList      메타파일을 가져갈 호스트의 IP리스트가 들어 갑니다.
	 *     uPort            메타파일을 가져갈 호스트의 PORT가 들어 갑니다.
	 *     strFileName      가져갈 녹음 메타파일 이름이 들어 갑니다.
	 *     strSaveFileName  미사용
	 *     strDRMType       미사용
	 *
	 */
 	public String strGetMetaFile(String strHostList, int uPort,
 																String strFileName, String strSaveFileName,
 																String strDRMType) {
 		String strCommand = "GET";
 		String strRet = new String();
		// Delegates with the "GET" command and return mode 0, so any data is appended to the
		// return code as text.
		return strGetMetaFileInternal(strCommand, strHostList, uPort, strFileName, strSaveFileName, strDRMType, 0, null);

	}

	/**
	 * strGetMetaFile 하는 동작과 같으나 명령어를 직접 지정한다.
	 */
 	public String strGetMetaFile(String strCommand, String strHostList, int uPort,
 																String strFileName, String strSaveFileName,
 																String strDRMType) {
 		String strRet = new String();
		// Same as the GET overload, but strCommand is sent in the 10-character command field
		// unchanged.
		return strGetMetaFileInternal(strCommand, strHostList, uPort, strFileName, strSaveFileName, strDRMType, 0, null);
	}

	/**
	 * strGetMetaFile 하는 동작과 같으나 다만 리턴타입만 OutputStream타입으로 받는다.
	 * 큰용량의 데이터를 리턴시 사용한다.
	 */
 	public String strGetMetaFileOutStream(String strHostList, int uPort,
																				String strFileName, String strSaveFileName,
																				String strDRMType, OutputStream stream) {
 		String strCommand = "GET";
		// Mode 5 makes the internal method copy the received body into the caller's stream instead
		// of returning it as text.
		return strGetMetaFileInternal(strCommand, strHostList, uPort, strFileName, strSaveFileName, strDRMType, 5, stream);
	}

 	/**
 	 * @param iForceType         5 스트림 리턴방식, 그 외에는 리턴코드에 데이터를 붙여 리턴한다.
 	 * @param stream             ForceType =5일경우 OutputStream에 데이터를 담아 리턴한다.
 	 */
 	private String strGetMetaFileInternal(String strCommand,
																				String strHostList, int uPort,
 																 	 	 	 	String strFileName, String strSaveFileName,
 																 	 	 	 	String strDRMType, int iForceType,
 																 	 	 	 	OutputStream stream) {
		int iStart = 0;

		if(iCheckParameter(uPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}
		String szDRMFileSize  = "0";		//default 로는 0 으로한다.
		//요청 패킷 생성

	  strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strCommand, MAX_RET_LENGTH_SIZE));		//명령어
		strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));	//FILENAME
	  strPacketDataBuffer.append(strRightTrim(szDRMFileSize, MAX_RET_LENGTH_SIZE));

		//ip가 여러개 설정되어있는 경우
		StringTokenizer st = new StringTokenizer(strHostList,";");
		int iConnectExec = 0;
    String strHost = new String();
    while(st.hasMoreTokens()) {
      strHost = st.nextToken();
      if(server_connection(strHost, uPort) == true) {
      	iConnectExec = 1;
      	break;
      }else{
      	iConnectExec = -1;
    	  continue;
      }
    }

		if(iConnectExec == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(giTimeoutSecond);

		if(czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig, strPacketDataBuffer.toString()) == false){
			server_disconnection();
			return E_WRITE_SOCKET;
	  }

		int[] iPacketSignature = new int[1];
		String strReturnCode = new String();
		String strReceivePacketData = new String();
		String strReceivedBinarySize = new String();

	  byte[] byteHeader = czSocket.receivePacketHeader(iPacketSignature);
	  // Fifteen characters are needed here, the code plus the size field, not just the five used
	  // by the save and delete replies.
	  if (byteHeader.length < MAX_RET_CODE + MAX_RET_LENGTH_SIZE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
	  strReceivePacketData = new String(byteHeader, 0, MAX_RET_CODE + MAX_RET_LENGTH_SIZE);
		if(iPacketSignature[0] != PreprocessorFm_SaveFileRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		int iBinarySize = 0;
		try {
			// Both fields must parse as integers. A non-numeric code or size, or text too short
			// once trimmed, is reported as E_PACKET after disconnecting.
			strReceivePacketData = strReceivePacketData.trim();
			strReturnCode = strReceivePacketData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
			int iRetCode = Integer.parseInt(strReturnCode);
			strReceivedBinarySize =
					(strReceivePacketData.substring(iRetCodeEndIdx, MAX_RET_CODE + MAX_RET_LENGTH_SIZE));
			iBinarySize = Integer.parseInt(strReceivedBinarySize);
		}catch(StringIndexOutOfBoundsException | NumberFormatException e) {
			server_disconnection();
			return E_PACKET;
		}

		// A size of zero or less means no body follows, so only the return code is returned.
		if (iBinarySize > 0) {
			if(iForceType == 5) {
				// Any nonzero result from iReadMetaStream replaces the server's code with "-555".
				// The stream is flushed regardless, and flush errors are ignored; the caller still
				// owns and closes the stream.
				if(czSocket.iReadMetaStream(stream, iBinarySize) != 0) {
					strReturnCode = "-555";
				}
				try {
					stream.flush();
				}catch(Exception e){}
				server_disconnection();
				return strReturnCode;
			}else{
		    // The body comes back as a string appended directly after the five-character code, so
		    // callers split at index 5. A null string means the read failed and yields
		    // E_READ_SOCKET instead.
		    String strData = czSocket.iReadBase64Stream(iBinarySize);
				server_disconnection();
				if (strData == null) return E_READ_SOCKET;
				return strReturnCode + strData;
			}
		}else{
			server_disconnection();
			return strReturnCode;
		}
	}

 	/*************************************************************************
	 * 녹음파일과 메타파일 가져와 Local에 저장하는 함수
	 *
	 */
 	public String strGetMetaFileAndSave(String strCommand, String strHostList, int uPort,
	  		  												String strFileName, String strSaveFileName,
	  		  												String strDRMType) {
 		String strRet = new String();
 		// Delegates without change; the received body is written to strSaveFileName rather than
 		// returned.
 		return strGetMetaFileAndSaveInternal(strCommand, strHostList, uPort, strFileName, strSaveFileName, strDRMType);
	}


	/**
	 *
	 * @param strCommand        : 명령어
	 * @param strHostList       : 파일 FTP 서버 IP 주소. 
	 * @param uPort             : 파일 FTP 서버 포트
	 * @param strFileName       : 서버에 저장된 파일명
	 * @param strSaveFileName   : 파일 FTP서버로 부터 다운받아 클라이언트에 저장할 파일명. 
	 * @param strDRMType        : 미사용
	 */
 	private String strGetMetaFileAndSaveInternal(String strCommand, String strHostList, int uPort,
	  		 									String strFileName, String strSaveFileName,
	  		 									String strDRMType) {
		int iStart = 0;

		if(iCheckParameter(uPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}
		String szDRMFileSize  = "0";		//default 로는 0 으로한다.
		//요청 패킷 생성

	  strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strCommand, MAX_RET_LENGTH_SIZE));		//명령어
		strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));	//FILENAME

	  strPacketDataBuffer.append(strRightTrim(szDRMFileSize, MAX_RET_LENGTH_SIZE));

		//ip가 여러개 설정되어있는 경우
		StringTokenizer st = new StringTokenizer(strHostList,";");
		int iConnectExec = 0;
    String strHost = new String();
    while(st.hasMoreTokens()) {
      strHost = st.nextToken();
      if(server_connection(strHost, uPort) == true) {
      	iConnectExec = 1;
      	break;
      }else{
      	iConnectExec = -1;
    	  continue;
      }
    }

		if(iConnectExec == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(giTimeoutSecond);

		if(czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig, strPacketDataBuffer.toString()) == false){
			server_disconnection();
			return E_WRITE_SOCKET;
	  }
		int[] iPacketSignature = new int[1];
		String strReturnCode = new String();
		String strReceivePacketData = new String();
		String strReceivedBinarySize = new String();

	  byte[] byteHeader = czSocket.receivePacketHeader(iPacketSignature);
	  if (byteHeader.length < MAX_RET_CODE + MAX_RET_LENGTH_SIZE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
	  strReceivePacketData = new String(byteHeader, 0, MAX_RET_CODE + MAX_RET_LENGTH_SIZE);
		if(iPacketSignature[0] != PreprocessorFm_SaveFileRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		int iBinarySize = 0;
		try {
			strReceivePacketData = strReceivePacketData.trim();
			strReturnCode = strReceivePacketData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
			int iRetCode = Integer.parseInt(strReturnCode);
			strReceivedBinarySize =
					(strReceivePacketData.substring(iRetCodeEndIdx, MAX_RET_CODE + MAX_RET_LENGTH_SIZE));
			iBinarySize = Integer.parseInt(strReceivedBinarySize);
		}catch(StringIndexOutOfBoundsException | NumberFormatException e) {
			server_disconnection();
			return E_PACKET;
		}

		if (iBinarySize > 0) {
			// The helper returns how many bytes it received. Anything other than the announced
			// size, whether short or failed, turns the result into "-555" even if the server's
			// code was success.
			int iReceivedBinarySize = czSocket.iReadAndSaveBinaryStream(strSaveFileName, giReadFileBuffer, iBinarySize);
			server_disconnection();
			if(iReceivedBinarySize != iBinarySize) {
				strReturnCode = "-555";
			}
			return strReturnCode;
		}else{
			server_disconnection();
			return strReturnCode;
		}
	}

	/**
	 * @param strHostList       삭제하려는 파일이 있는 모듈서버(유합서버)의 IP. 
	 * @param uPort             삭제하려는 파일이 있는 모듈서버(유합서버)의 port. 
	 * @param strFileName       삭제하려는 파일명. 
	 * @param strSaveFileName   미사용. 
	 * @param strDRMType        미사용. 
	 */
 	public String strDelMetaFile(String strHostList, int uPort,
	  		  												 String strFileName, String strSaveFileName,
	  		  												 String strDRMType) {
		int iStart = 0;

	  String strCommand = "DEL";

		if(iCheckParameter(uPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}
		// Zero in the size field tells the server no file data follows the header.
		String szFileSize = "0";		//default 로는 0 : 파일 전송 안함
		//요청 패킷 생성

	  strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strCommand, MAX_RET_LENGTH_SIZE));		//DEL
		strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));	//FILENAME
	  strPacketDataBuffer.append(strRightTrim(szFileSize, MAX_RET_LENGTH_SIZE));

		//ip가 여러개 설정되어있는 경우
		StringTokenizer st = new StringTokenizer(strHostList,";");
		int iConnectExec = 0;
    String strHost = new String();
    while(st.hasMoreTokens()) {
      strHost = st.nextToken();
      if(server_connection(strHost, uPort) == true) {
      	iConnectExec = 1;
      	break;
      }else{
      	iConnectExec = -1;
    	  continue;
      }
    }

		if(iConnectExec == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(giTimeoutSecond);

		if(czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig, strPacketDataBuffer.toString()) == false){
			server_disconnection();
			return E_WRITE_SOCKET;
	  }
		int[] iPacketSignature = new int[1];
		String strReturnCode = new String();
		String strReceivePacketData = new String();
	  byte[] byteHeader = czSocket.receivePacketHeader(iPacketSignature);
	  // A delete reply only needs the five-character code, unlike GET replies, which also carry a
	  // size.
	  if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
	  strReceivePacketData = new String(byteHeader, 0, MAX_RET_CODE);

		if(iPacketSignature[0] != PreprocessorFm_SaveFileRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		try {
			strReceivePacketData = strReceivePacketData.trim();
		}catch(StringIndexOutOfBoundsException e) {
			server_disconnection();
			return E_PACKET;
		}

		// The trimmed code is returned after disconnecting, so the connection is closed on this
		// path as on every error path after connecting.
		strReturnCode = strReceivePacketData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		server_disconnection();
		return strReturnCode;
	}

	/**
	 * 원격 녹음 서버의 메타 파일명, DRM 파일 크기(specialInfo) 검증
	 */
	public int iCheckMetaFile(String strHostList, int uPort,
														String strFileName, int specialInfo,
	  		 									int andStanby, String andStandBy, String andStandBy2) {
		String strCommand = "CHK";
		int iStart = 0;
		return Integer.parseInt(
				strCheckMetaFileInternal(strCommand, strHostList, uPort, strFileName, specialInfo, andStanby, andStandBy, andStandBy2));
	}

	/**
	 * 원격 녹음 서버의 메타 파일명 변경.
	 * @param strHostList   :녹음서버IP
	 * @param uPort         :녹음서버 Port
	 * @param strFileName   :변경전 메타파일명
	 */
	public int iRenameMetaFile(String strHostList, int uPort,
																String strFileName, int specialInfo,
																int andStanby, String andStandBy, String andStandBy2) {
		String strCommand = "REN";
		int iStart = 0;
		return Integer.parseInt(
				strCheckMetaFileInternal(strCommand, strHostList, uPort, strFileName, specialInfo, andStanby, andStandBy, andStandBy2));
	}

	/**
	 * 원격 녹음 서버의 메타 파일 검증(CHK) 또는 메타 파일명 변경(REN) 요청.
	 * specialInfo, andStanby는 각각 10byte 문자열로 변환되어 패킷에 추가된다.
	 * @param strCommand    :CHK, REN
	 * @param strHostList   :녹음서버IP
	 * @param uPort         :녹음서버 Port
	 * @param strFileName   :메타파일명
	 * @param andStandBy    :미사용
	 * @param andStandBy2   :미사용
	 */
	public String strCheckMetaFileInternal(String strCommand,
																				String strHostList, int uPort,
								  		 									 String strFileName, int specialInfo,
								  		 									 int andStanby, String andStandBy, String andStandBy2) {
		int iStart = 0;
		String strDrmSize = "0";		//default 로는 0 : 파일 전송 안함

		if(iCheckParameter(uPort, 1, MAX_PORT_NUM) < 0) {
			return E_PARAMETER;
		}
		//요청 패킷 생성

	  strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strCommand, MAX_RET_LENGTH_SIZE));		//CHK, REN
		strPacketDataBuffer.append(strRightTrim(strFileName, MAX_TEMP_FILENAME_SIZE));	//FILENAME
	  strPacketDataBuffer.append(strRightTrim(strDrmSize, MAX_RET_LENGTH_SIZE));
	  // Numbers are written as decimal digits followed by NUL padding, not through strRightTrim.
	  // Example: specialInfo 2048 becomes "2048" plus six NULs.
	  strPacketDataBuffer.append(strIntToStr(specialInfo, MAX_RET_LENGTH_SIZE));
	  strPacketDataBuffer.append(strIntToStr(andStanby, MAX_RET_LENGTH_SIZE));

		//ip가 여러개 설정되어있는 경우
		StringTokenizer st = new StringTokenizer(strHostList,";");
		int iConnectExec = 0;
    String strHost = new String();
    while(st.hasMoreTokens()) {
      strHost = st.nextToken();
      if(server_connection(strHost, uPort) == true) {
      	iConnectExec = 1;
      	break;
      }else{
      	iConnectExec = -1;
    	  continue;
      }
    }

		if(iConnectExec == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(giTimeoutSecond);

		if(czSocket.sendPacketHeader(PreprocessorFm_SaveFileReq_Sig, strPacketDataBuffer.toString()) == false){
			server_disconnection();
			return E_WRITE_SOCKET;
	  }

		int[] iPacketSignature = new int[1];
		String strReturnCode = new String();
		String strReceivePacketData = new String();
	  byte[] byteHeader = czSocket.receivePacketHeader(iPacketSignature);
	  if (byteHeader.length < MAX_RET_CODE) { server_disconnection(); return E_READ_SOCKET; } // 수신 실패 시 "ERR"
	  strReceivePacketData = new String(byteHeader, 0, MAX_RET_CODE);

		if(iPacketSignature[0] != PreprocessorFm_SaveFileRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		try {
			strReceivePacketData = strReceivePacketData.trim();
		}catch(StringIndexOutOfBoundsException e) {
			server_disconnection();
			return E_PACKET;
		}

		strReturnCode = strReceivePacketData.substring(iRetCodeStartIdx, iRetCodeEndIdx);
		server_disconnection();
		return strReturnCode;
	}

	/**
	 * Fills achar with the decimal digits of iValue, including a leading '-' when negative, and
	 * NUL-fills the rest up to iByte. The decimal form must fit within both achar and iByte, or
	 * the first loop writes past the array.
	 */
	void vToChar(int iValue, char[] achar, int iByte) {
    String szBuf = Integer.toString(iValue);

    for(int i = 0; i < szBuf.length(); i ++) {
    	achar[i] = szBuf.charAt(i);
  	}

    for(int j = szBuf.length(); j < iByte; j++) {
    	achar[j] = 0x00;
    }
  }

 	/**
 	 * Always returns exactly iByte characters, since the whole array, including its NUL padding,
 	 * is appended.
 	 */
 	String strIntToStr(int iValue, int iByte) {
 		char[] achar = new char[iByte];

    vToChar(iValue, achar, iByte);
 		StringBuffer strBuffer = new StringBuffer(iByte);
 		strBuffer.append(achar, 0, iByte);

		return strBuffer.toString();
  }

 	/**
 	 * Cuts str to at most iByte bytes, counting characters above 0x7f as two bytes, as in a
 	 * double-byte encoding. Returns "" for null. Example: "AB" followed by eight NULs with iByte
 	 * 10 counts ten single bytes and returns all ten characters. A string of Korean characters
 	 * with iByte 10 stops after five characters, at 10 counted bytes.
 	 */
 	String strCropByte(String str, int iByte) {
    if(str == null) {
    	return "";
    }
    String szString = str;
    int iRealSize = 0;
    int j= 0;
    int iRet = 0;
    char ch;

    for(j = 0; j < iByte; j++) {
    	// The loop needs the string to have enough characters to reach iByte counted bytes;
    	// callers meet this by passing text already padded to that length.
    	ch = szString.charAt(iRet++);
    	iRealSize++;
    	if(ch > 0x7f) {						//2byte 문자
    		iRealSize++;
    	}
    	//지정된 byte 크기에 도달하면 종료
    	if(iByte <= iRealSize) {
    		j = iByte;
    	}
    }
    return szString.substring(0, iRet);
  }

	/**
	 * Pads value with NUL characters to iSize, then trims it to iSize bytes with strCropByte.
	 * Example: "GET" with size 10 becomes "GET" plus seven NULs. A value longer than iSize
	 * replaces the padding entirely and is then cut back by byte count. value must not be null.
	 */
	String strRightTrim(String value, int iSize) {
    StringBuffer bytbuffer = new StringBuffer();
    String szTemp = new String();
    bytbuffer.setLength(iSize);
    bytbuffer.replace(0, value.length(), value);
    String szTmp = bytbuffer.toString();
    szTmp = strCropByte(szTmp, iSize);
    return szTmp;

  }

	/**
	 * Joins the two strings; a null argument is appended as the text "null" by StringBuffer.
	 */
	String strConcatChar(String str1, String str2) {
    return (new StringBuffer()).append(str1).append(str2).toString();
  }

	/**
	 * An IOException from the connect attempt is turned into false after closing any partial
	 * connection, so the host loop can go on to the next host.
	 */
	boolean server_connection(String strIP, int port) {
    try {
    	return czSocket.connection(strIP, port, giConnectTimeoutSecond);
    }
    catch(IOException ioexception) {
    	server_disconnection();
    }
    return false;
  }

	/**
	 * Returns the wrapper's disconnect result unchanged.
	 */
	boolean server_disconnection() {
    boolean flag = czSocket.disconnection();
    if(flag) {
    	return true;
    } else {
    	return false;
    }
  }

	/**
	 * Inclusive range check: 0 when iMin <= iParameter <= iMax, otherwise -1. Example: port 0 or
	 * 65536 gives -1.
	 */
	int iCheckParameter(int iParameter, int iMin, int iMax) {
		if(iParameter < iMin || iParameter > iMax) {
			return -1;
		}
		return 0;
	}

	/**
	 * Checks the length of the string in KSC5601-encoded bytes against the inclusive range. If
	 * encoding fails, or the string is null, the length stays 0, so the check passes only when
	 * iMin is 0 or less.
	 */
	int iCheckParameter(String strParameter, int iMin, int iMax) {
		//KSC5601 인코딩 기준 바이트 길이 검사
		int iByteLength = 0;
		try{
			iByteLength = strParameter.getBytes("KSC5601").length;
		}catch(Exception e) {}

		if(iByteLength < iMin || iByteLength > iMax) {
			return -1;
		}
		return 0;
	}
}
