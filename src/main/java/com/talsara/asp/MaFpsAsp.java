/*
 * Sends a request payload (the strSql bytes) to a server over a socket and returns either the
 * reply body or a five-character code. byteRequestSql checks its arguments and builds a
 * fixed-width text header. It then tries each ';'-separated server address until one connects,
 * sends the header under the request signature and then the raw payload. It reads a reply header
 * holding a five-character code and a ten-digit length, then that many body bytes. The helpers pad
 * and cut header fields to their widths. The socket wrapper and header buffer are instance fields,
 * so every call rebuilds the buffer and opens and closes its own connection.
 */
package com.talsara.asp;

import com.talsara.fnets.MiniClientProgram;

import java.io.IOException;
import java.util.StringTokenizer;

public class MaFpsAsp {

	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED = new String("10000");

	/**
	 * The reply header starts with the return code in characters 0 to 4, and its length field runs
	 * from index 5 up to 15.
	 */
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;
	public static final int MAX_RET_CODE = 5;

	static final int MAX_TEMP_FILENAME_SIZE = 128;
	/**
	 * Width of the length field, both in the request header and in the reply header.
	 */
	static final int MAX_RET_LENGTH_SIZE = 10;
	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST = 20;
	static final int MAX_HOSTIP = 15;
	/**
	 * Used as the width of the request-type field in the request header.
	 */
	static final int MAX_PORT = 5;

	private String strReturn;
	/**
	 * Error codes are returned as bytes in place of reply data, so a caller receives them through
	 * the same byte array as a body.
	 */
	static final String E_PARAMETER = new String("90001");
	static final String E_CONNECT_SOCKET = new String("10001");
	static final String E_WRITE_SOCKET = new String("10015");
	static final String E_READ_SOCKET = new String("10016");
	static final String E_SOCKET = new String("10014");
	static final String E_PACKET = new String("10017");

	/**
	 * Default cap on the reply length that is accepted.
	 */
	static final int MAX_FILE_READ_BUFFER = 4096 * 1024; // 4 Mbyte

	private StringBuffer strPacketDataBuffer;
	MiniClientProgram czSocket;

	static final int PreprocessorAsp_GetQueryReq_Sig = 789;
	static final int PreprocessorAsp_GetQueryRep_Sig = 13392;

	private int giReadFileBuffer = MAX_FILE_READ_BUFFER; // 4 Mbyte
	/**
	 * Both timeouts are in seconds: the read timeout is applied once a connection is made, the
	 * connect timeout on each connect attempt.
	 */
	private int giTimeoutSecond = 300; // 타임아웃을 위한 유효변수 - 설정 안하면 300초
	private int giConnectTimeoutSecond = 30; // 접속 타임아웃을 위한 유효변수 - 설정 안하면 30초

	public MaFpsAsp() {
		czSocket = new MiniClientProgram();
	}

	// Socket Connection Timeout
	public void vSetSocketConnectTimeOut(int ConnectTimeOutSecond) {
		giConnectTimeoutSecond = ConnectTimeOutSecond;
	}

	// Read File Size Setting
	public void vSetReadFileSize(int ReadFileSize) {
		// A reply whose announced length is above this value is refused with E_PACKET.
		giReadFileBuffer = ReadFileSize;
	}

	/**
	 * Port and request type must each lie in 1 to 65535, else E_PARAMETER comes back with nothing
	 * sent; strSql must not be null since its length is read before anything else.
	 */
	public byte[] byteRequestSql(String strUserId, String strServerIp, int iPortNo, String strHostIp, int iRequestType,
			String strUserName, byte[] strSql) {
		int iServerIdLen = 0;
		int iUserNameLen = 0;
		String strTmpCmd = new String();

		if (iCheckParameter(iPortNo, 1, MAX_PORT_NUM) < 0)
			return E_PARAMETER.getBytes();
		if (iCheckParameter(iRequestType, 1, MAX_PORT_NUM) < 0)
			return E_PARAMETER.getBytes();

		int iSqlLen = strSql.length;
		String strSqlLen = String.valueOf(iSqlLen);

		// The header holds user id 10, user name 10, host IP 15, request type 5 and payload length
		// 10, which makes 50 characters; each field is NUL-padded to its width.
		strPacketDataBuffer = new StringBuffer(252);
		strPacketDataBuffer.append(strRightTrim(strUserId, 10));
		strPacketDataBuffer.append(strRightTrim(strUserName, 10));
		strPacketDataBuffer.append(strRightTrim(strHostIp, MAX_HOSTIP));

		strPacketDataBuffer.append(strIntToStr(iRequestType, MAX_PORT));
		strPacketDataBuffer.append(strIntToStr(iSqlLen, MAX_RET_LENGTH_SIZE));

		// If strServerIp holds no token, the status stays 0 and the connect-failure return below
		// is not taken.
		StringTokenizer strTokenizer = new StringTokenizer(strServerIp, ";");
		String strHostName = new String();
		int iConnectStatus = 0;
		while (strTokenizer.hasMoreTokens()) {
			strHostName = strTokenizer.nextToken();
			iConnectStatus = 1;

			if (server_connection(strHostName, iPortNo)) {
				iConnectStatus = 1;
				break;
			} else {
				iConnectStatus = -1;
			}
		}

		if (iConnectStatus == -1) {
			return E_CONNECT_SOCKET.getBytes(); // 접속 실패
		}

		czSocket.setSoTimeOut(giTimeoutSecond); // 타임아웃 설정

		if (!czSocket.sendPacketHeader(PreprocessorAsp_GetQueryReq_Sig, strPacketDataBuffer.toString())) {
			server_disconnection();
			return E_WRITE_SOCKET.getBytes();
		}

		// An exception while sending the payload is ignored, and the result is then decided by the
		// reply header read.
		try {
			czSocket.sendPacketBinary(strSql);
		} catch (Exception e) {
			;
		}

		int siReceiveSig[] = new int[1];
		String strCommand = new String();
		String strRetCode = new String();
		String strRetLength = new String();

		byte[] byteHeader = czSocket.receivePacketHeader(siReceiveSig);
		// Fewer than 15 header bytes means the code and the length cannot both be present.
		if (byteHeader.length < MAX_RET_CODE + MAX_RET_LENGTH_SIZE) { // 수신 실패 시 "ERR"
			server_disconnection();
			return E_READ_SOCKET.getBytes();
		}

		String strRecvHeader = new String(byteHeader, 0, MAX_RET_CODE + MAX_RET_LENGTH_SIZE); // 헤더만 보내기 때문에
																// 5만큼만 읽으면 됨

		if (siReceiveSig[0] != PreprocessorAsp_GetQueryRep_Sig) {
			server_disconnection();
			return E_PACKET.getBytes();
		}

		int iRecvLen = 0;
		try {
			// Example: "00000" followed by "0000000123" gives code "00000" and length 123. If
			// trimming leaves fewer than 15 characters, substring throws and E_PACKET is returned.
			strCommand = strRecvHeader.trim();

			strRetCode = strCommand.substring(iRetCodeStartIdx, MAX_RET_CODE);

			strRetLength = strCommand.substring(iRetCodeEndIdx, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);

			iRecvLen = Integer.parseInt(strRetLength);
		} catch (StringIndexOutOfBoundsException | NumberFormatException strE) {
			server_disconnection();
			return E_PACKET.getBytes();
		}

		if (iRecvLen > giReadFileBuffer) {
			server_disconnection();
			return E_PACKET.getBytes();
		}

		// With a positive length the body bytes are returned; with zero the code itself comes
		// back, for example "00000".
		if (iRecvLen > 0) {
			byte result[] = czSocket.iReadBinaryStream(iRecvLen); // 받는부분에서는 헤더를
															// 따로 안보냄.실제 데이터만
															// 받으면 됨
			server_disconnection();
			return result;
		} else {
			server_disconnection();
			return strRetCode.getBytes();
		}
	}

	/**
	 * Writes the decimal digits of iNum and fills the rest with NUL, so 42 into 5 slots gives
	 * '4','2',0,0,0. A number with more digits than the array holds throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void vToChar(int iNum, char[] CharBuffer, int MaxBuffer) {
		String strNum = String.valueOf(iNum);

		for (int i = 0; i < strNum.length(); i++) {
			CharBuffer[i] = strNum.charAt(i);
		}

		for (int i = strNum.length(); i < MaxBuffer; i++) {
			CharBuffer[i] = 0;
		}
	}

	String strIntToStr(int iNum, int Maxsize) {
		String strNum = new String();
		char strChar[] = new char[Maxsize];
		vToChar(iNum, strChar, Maxsize);
		StringBuffer strBuff = new StringBuffer(Maxsize);
		strBuff.append(strChar, 0, Maxsize);
		return strBuff.toString();
	}

	/**
	 * Returns the longest prefix whose width fits iMaxBuff, counting a char above 127 as two units
	 * and any other as one. Example: with iMaxBuff 10 and a string of Korean characters, five
	 * characters reach 10 units and the loop stops there. str must hold enough chars for the loop,
	 * else charAt throws.
	 */
	String strCropByte(String str, int iMaxBuff) {
		if (str == null)
			return "";
		int iResultNum = 0;
		int iCount = 0;
		char first = 0;
		for (int i = 0; i < iMaxBuff; i++) {
			first = str.charAt(iResultNum);
			iResultNum++;
			iCount++;
			if (first > 127)
				iCount++;
			if (iMaxBuff <= iCount)
				i = iMaxBuff;
		}
		return str.substring(0, iResultNum);
	}

	/**
	 * setLength pads the buffer with NUL up to iMaxSize, then strIn overwrites the start, so
	 * "admin" with 10 yields "admin" plus five NULs. A longer strIn replaces the whole buffer and
	 * strCropByte then cuts it to fit. strIn must not be null.
	 */
	String strRightTrim(String strIn, int iMaxSize) {
		String strEmpty = new String();
		StringBuffer buff = new StringBuffer();

		buff.setLength(iMaxSize);
		buff.replace(0, strIn.length(), strIn);
		return strCropByte(buff.toString(), iMaxSize);
	}

	String strConcatChar(String strChar1, String strChar2) {
		StringBuffer temp = new StringBuffer();
		temp.append(strChar1).append(strChar2);
		return temp.toString();
	}

	/**
	 * An IOException from the connect closes the wrapper and reports false, so the caller's loop
	 * can go on to the next address.
	 */
	boolean server_connection(String strHostName, int iPort) {
		boolean rc;

		try {
			rc = czSocket.connection(strHostName, iPort, giConnectTimeoutSecond);
		} catch (IOException strE) {
			server_disconnection();
			return false;
		}

		return rc;
	}

	boolean server_disconnection() {
		boolean rc = czSocket.disconnection();
		if (rc == true)
			return true;
		return false;
	}

	/**
	 * Returns 0 when Value is within the inclusive range and -1 otherwise.
	 */
	int iCheckParameter(int Value, int ccMin, int ccMax) {
		if (Value >= ccMin && Value <= ccMax)
			return 0;
		return -1;
	}

	/**
	 * Measures the KSC5601 byte length. If encoding fails or szValue is null, the length stays 0,
	 * which passes only when ccMin is 0 or less.
	 */
	int iCheckParameter(String szValue, int ccMin, int ccMax) {
		int iLen = 0;
		try {
			iLen = szValue.getBytes("KSC5601").length;
		} catch (Exception k) {
			;
		}
		if (iLen >= ccMin && iLen <= ccMax)
			return 0;
		return -1;
	}
}
