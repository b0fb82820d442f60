/*
 * Sends an image-making request over a socket to one of several servers and returns either the
 * server's five-character result code or a local error code. The public entry builds a fixed-width
 * text header from a flag, four buffer lengths, a date string and a path. It then picks servers at
 * random from a semicolon-separated list until one connects, sends the header and the four byte
 * arrays, and reads a reply header whose signature must match. The socket and the packet buffer
 * are instance fields rebuilt or reused on each call, so concurrent calls on one instance would
 * share them.
 */
package com.talsara.mdmdrm;

import com.talsara.fnets.ClientProgram;

import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class MaEpostMakeImage {

	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED = new String("10000");
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 5;
	public static final int MAX_RET_CODE = 5;

	static final int MAX_RET_LENGTH_SIZE = 10;
	static final int MAX_FLAG_SIZE = 10;
	static final int MAX_IP_SIZE = 15;
	static final int MAX_PORT_SIZE = 10;
	static final int MAX_PATH = 256;
	static final int MAX_ACTION_FLAG = 10;

	static final int MAX_SOIN_DATE_SIZE = 16;
	static final int MAX_DEUNGGI_NUMBER_SIZE = 32;

	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST = 20;
	private String strReturn;

	static final String E_PARAMETER = new String("90001");
	static final String E_CONNECT_SOCKET = new String("10001");
	static final String E_WRITE_SOCKET = new String("10015");
	static final String E_READ_SOCKET = new String("10016");
	static final String E_SOCKET = new String("10014");

	static final String E_PACKET = new String("10017");

	private StringBuffer strPacketDataBuffer;

	ClientProgram czSocket;

	static final int Epost_MakeImageReq_Sig = 0xB01;
	static final int Epost_MakeImageRep_Sig = 0x2B01;

	/**
	 * Passed unchanged to czSocket.setSoTimeOut after a connection is made; stays 120 unless
	 * bSetSocketTimeOut is called first.
	 */
	private int iTimeoutSecond = 120;

	public MaEpostMakeImage() {
		czSocket = new ClientProgram();
	}

	public void bSetSocketTimeOut(int ptimeout) {
		iTimeoutSecond = ptimeout;
	}

	/**
	 * Forces an all-'0' flag, so all four arrays must be non-empty. Note that rowData3 comes first
	 * in the parameter list, but lengths and bodies are sent in the order 1, 2, 3, 4.
	 */
	public java.lang.String strMaEpostMakeImage(String serverList,
			int socketport, String soin_date, byte rowData3[],
			byte rowData1[], byte rowData2[], byte rowData4[], String path) {
		
		String strFlag = new String("0000000000");

		return strMaMakeImageInternal(serverList, socketport, strFlag, soin_date, rowData3,
				rowData1, rowData2, rowData4, path);
	}

	// 2. Function
	public java.lang.String strMaMakeImageInternal(String pStrServerIP,
			int iPort, String strFlag, String soin_date, byte rowData3[],
			byte rowData1[], byte rowData2[], byte rowData4[], String path) {

		int iDataSize1 = 0;
		String strDataSize1 = new String();
		int iDataSize2 = 0;
		String strDataSize2 = new String();
		int iDataSize3 = 0;
		String strDataSize3 = new String();
		int iDataSize4 = 0;
		String strDataSize4 = new String();

		// Only the first flag character is tested: with '0' the arrays are checked and sent; with
		// anything else the four length fields stay empty and no body follows the header.
		char cType = strFlag.charAt(0);

		if (cType == '0') {
			iDataSize1 = rowData1.length;
			// An empty array returns E_PARAMETER before any connection is tried; a null array
			// throws NullPointerException here.
			if (!(iDataSize1 > 0)) {
				return E_PARAMETER;
			}

			iDataSize2 = rowData2.length;
			if (!(iDataSize2 > 0)) {
				return E_PARAMETER;
			}

			iDataSize3 = rowData3.length;
			if (!(iDataSize3 > 0)) {
				return E_PARAMETER;
			}

			iDataSize4 = rowData4.length;
			if (!(iDataSize4 > 0)) {
				return E_PARAMETER;
			}

			strDataSize1 = String.valueOf(iDataSize1);
			strDataSize2 = String.valueOf(iDataSize2);
			strDataSize3 = String.valueOf(iDataSize3);
			strDataSize4 = String.valueOf(iDataSize4);
		}

		// The header is flag 10 + four lengths of 10 + date 16 + path 256 = 322 characters, each
		// field padded with NUL chars; for example, length 1234 becomes "1234" followed by six
		// NULs.
		strPacketDataBuffer = new StringBuffer(4092);
		strPacketDataBuffer.append(strRightTrim(strFlag, MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDataSize1, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDataSize2, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDataSize3, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDataSize4, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(soin_date, MAX_SOIN_DATE_SIZE));

		strPacketDataBuffer.append(strRightTrim(path, MAX_PATH));

		int i = 0;
		Vector vServerIP = new Vector(MAX_IP_LIST);
		StringTokenizer st = new StringTokenizer(pStrServerIP, ";");
		while (st.hasMoreTokens()) {
			vServerIP.add(st.nextToken());
			i++;
		}

		Random rn = new Random();
		// 0: no server tried, 1: connected, -1: every server failed
		int iSockConn = 0;
		int iRandom = 0;

		// Each failed server is removed so it is not retried: with three servers, a failed pick at
		// index 2 leaves two, and the next pick is nextInt(2).
		while (i > 0) {
			iRandom = rn.nextInt(i);
			if (server_connection((String) vServerIP.get(iRandom), iPort)) {
				iSockConn = 1;
				break;
			} else {
				iSockConn = -1;
				i--;
				vServerIP.removeElementAt(iRandom);
			}
		}

		if (iSockConn == -1) {
			return E_CONNECT_SOCKET;
		}

		czSocket.setSoTimeOut(iTimeoutSecond);

		// Header goes out under the request signature; on failure the socket is closed before
		// returning.
		if (!czSocket.sendPacketHeader(Epost_MakeImageReq_Sig,
				strPacketDataBuffer.toString())) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		if (cType == '0') {
			try {
				czSocket.sendPacketBinary(rowData1);
				czSocket.sendPacketBinary(rowData2);
				czSocket.sendPacketBinary(rowData3);
				czSocket.sendPacketBinary(rowData4);
			} catch (Exception e) {
				server_disconnection();
				return E_PACKET;
			}
		}
		int[] pSignature = new int[1];
		String returnval = new String();
		String strRecvHeader = new String();
		String errcode = new String();
		String size = new String();
		// Only the first 15 bytes are kept, decoded with the platform default charset: 5 for the
		// result code and 10 for the size.
		strRecvHeader = new String(czSocket.receivePacketHeader(pSignature), 0, 15);

		// A reply under any other signature is treated as a protocol error.
		if (pSignature[0] != Epost_MakeImageRep_Sig) {
			server_disconnection();
			return E_PACKET;
		}

		// Trimming can shorten the header below 15 chars, making substring throw; that case and a
		// non-numeric size both map to E_PACKET.
		try {
			strRecvHeader = strRecvHeader.trim();
			errcode = strRecvHeader.substring(iRetCodeStartIdx, iRetCodeEndIdx);
			size = strRecvHeader.substring(iRetCodeEndIdx, iRetCodeEndIdx + MAX_RET_LENGTH_SIZE);
			returnval = new String();
			int iTotalSize = Integer.parseInt(size);
		} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
			server_disconnection();
			return E_PACKET;
		}

		server_disconnection();

		// The server's own code is returned as is, e.g. "00000" matching ISUCCESS.
		return errcode;

	}

	/**
	 * Writes the decimal digits of piNum and fills the rest up to piLen with NUL chars; the array
	 * must hold at least piLen chars.
	 */
	void vToChar(int piNum, char pszReturn[], int piLen) {
		String strNum = String.valueOf(piNum);
		int i;
		for (i = 0; i < strNum.length(); i++) {
			pszReturn[i] = strNum.charAt(i);
		}
		for (i = strNum.length(); i < piLen; i++) {
			pszReturn[i] = 0;
		}
	}

	String strIntToStr(int piNum, int piLen) {
		char cString[] = new char[piLen];
		vToChar(piNum, cString, piLen);
		StringBuffer sbNum = new StringBuffer(piLen);
		sbNum.append(cString, 0, piLen);
		return sbNum.toString();
	}

	/**
	 * Counts any char above 127 as two bytes and keeps the shortest prefix whose count reaches
	 * iSize; with iSize 4 and three Hangul chars the count hits 4 after two chars, giving a 2-char
	 * result. iSize 0 gives "".
	 */
	String strCropByte(String pStr, int iSize) {
		if (pStr == null) {
			return new String();
		}

		String strSource = pStr;
		int i = 0, cut_len = 0, total_len = 0;

		for (i = 0; i < iSize; i++) {
			char ch = strSource.charAt(cut_len);
			cut_len++;
			total_len++;
			if (ch > 127) {
				total_len++;
			}
			if (iSize <= total_len) {
				i = iSize;
			}
		}
		strSource = strSource.substring(0, cut_len);

		return strSource;
	}

	/**
	 * Sets the buffer to iSize NUL chars, overwrites its start with pStr, then crops by byte
	 * count. "AB" with size 5 gives "AB" and three NULs; longer input is cut back to iSize.
	 */
	String strRightTrim(String pStr, int iSize) {
		StringBuffer strTmp = new StringBuffer();
		String strTmpDest = new String();
		int i = 0;

		strTmp.setLength(iSize);
		strTmp.replace(i, pStr.length(), pStr);

		return strCropByte(strTmp.toString(), iSize);
	}

	String strConcatChar(String pszFirst, String pszSecond) {
		StringBuffer strFinal = new StringBuffer();

		strFinal.append(pszFirst).append(pszSecond);
		return strFinal.toString();
	}

	/**
	 * An IOException is reported as false after closing the socket, so the caller moves on to the
	 * next server.
	 */
	boolean server_connection(String pStrServerIP, int piPort) {
		try {
			return czSocket.connection(pStrServerIP, piPort);
		} catch (IOException e) {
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

	// 3. Check
	int iCheckParameter(int piNum, int piMin, int piMax) {
		if ((piNum >= piMin) && (piNum <= piMax)) {
			return 0;
		}
		return -1;
	}

	int iCheckParameter(String pStr, int piMin, int piMax) {
		int iSize = 0;

		try {
			// Measures the length in KSC5601 bytes; if encoding throws, the size stays 0.
			iSize = pStr.getBytes("KSC5601").length;
		} catch (java.lang.Exception e) {
		}

		if ((iSize >= piMin) && (iSize <= piMax)) {
			return 0;
		}
		return -1;
	}

	// 6. replaceAll

	String strMaReplaceAll(String pStr, String sTarget, String sDest) {
		String sReturn = "";
		String sTemp = "";
		int i;

		if (pStr == null) {
			return sReturn;
		}
		// Each pass appends the text before the next match plus sDest, then drops the match from
		// pStr; "a-b-c" with "-" to "+" gives "a+b+c".
		while ((i = pStr.indexOf(sTarget)) != -1) {

			sTemp = pStr.substring(0, i);
			pStr = pStr.substring(i + sTarget.length(), pStr.length());
			sReturn += sTemp + sDest;
		}

		sReturn += pStr;

		return sReturn;
	}

}
