package com.talsara.pdf;

import com.talsara.fnets.ClientProgram;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Sends one barcode request to the first reachable server in a list and returns the five-character
 * result code, or one of the E_ codes below.
 */
public class MaUnidocsPdf
{
	public MaUnidocsPdf()
	{
		czSocket = new ClientProgram();
	}
	// 이 부분은 소켓 Timeout(초)을 변경하기 위한 부분입니다.
	public void bSetSocketTimeOut(int iSecond)
	{
		// Takes effect on the next request, since it is applied only after a connection succeeds.
		iTimeoutSecond = iSecond;
	}
	
	/**
	 * Unidocs 2D Barcode를 생성한다.
	 * @param strServerList  [in] Unidocs server list 문자열 (;로 구분)  eg) "203.0.113.10"				
	 * @param iPort          [in] Barcode Calculation Server의 listen port (정수값)
	 * @param strDefaultDir  [in] 생성된 2D Barcode를 저장할 디렉토리
	 * @param strOrgFileName [in] 원본 PS 파일과 전자서명 파일에 포함된 원본 PS 파일 이름
	 * @param iSizeUpLevel   [in] 구분자 몇개 삽입할지 결정(모듈 배수)
	 * @param iCodeSortNum   [in] 생성된 2D바코드 상,하 구분자 줄 수(모듈 배수)
	 * @param strOutFileName [in] 생성될 2D바코드 파일이름
	 * @return 실행결과 문자열
	 * @remark public String strMaMakeUnidocs2DBarcode(String strServerList, int iPort, String
	 *         strDefaultDir, String strOrgFileName, int iSizeUpLevel, int iCodeSortNum, String
	 *         strOutFileName)
	 * @sample
	 *      String strServerList = "xxx.xxx.xxx.xxx;xxx.xxx.xxx.xxx";
	 *      int iPort = 5000;
	 *      String strDefaultDir = "C:\\test";
	 *      String strOrgFileName = "SP2001.PDF";
	 *      int iSizeUpLevel = 3;
	 *      int iCodeSortNum = 4;
	 *      String strOutFileName = "TEST1.png";
	 * 
	 *      MaUnidocsPdf pdf = new MaUnidocsPdf();
	 * 
	 *      String result = "";
	 *      result = pdf.strMaMakeUnidocs2DBarcode(strServerList, iPort, strDefaultDir,
	 *         strOrgFileName, iSizeUpLevel, iCodeSortNum, strOutFileName);
	 */
	public String strMaMakeUnidocs2DBarcode(String strServerList, int iPort, String strDefaultDir, String strOrgFileName,
		int iSizeUpLevel, int iCodeSortNum, String strOutFileName)
	{
		// Uses a fixed ten-character user ID, which also passes the empty-ID check.
		return strMaMakeUnidocs2DBarcodeInternal(strServerList, iPort,
				"0000000000", strDefaultDir, strOrgFileName, iSizeUpLevel,
				iCodeSortNum, strOutFileName);
	}
	/**
	 * Unidocs 2D Barcode를 생성한다.
	 * 
	 * @param strServerList  [in] Unidocs server list 문자열 (;로 구분)  eg) "203.0.113.10"
	 * @param iPort          [in] Barcode Calculation Server의 listen port (정수값)
	 * @param strUserID      [in] 사용자 ID(사용자 ID를 10byte 미만으로 입력하면 사용자 ID 뒤를 NULL 문자로 채워서 사용함)
	 * @param strDefaultDir  [in] 생성된 2D Barcode를 저장할 디렉토리
	 * @param strOrgFileName [in] 원본 PS 파일과 전자서명 파일에 포함된 원본 PS 파일 이름
	 * @param iSizeUpLevel   [in] 구분자 몇개 삽입할지 결정(모듈 배수)
	 * @param iCodeSortNum   [in] 생성된 2D바코드 상,하 구분자 줄 수(모듈 배수)
	 * @param strOutFileName [in] 생성될 2D바코드 파일이름
	 * @return 실행결과 문자열
	 * @remark public String strMaMakeUnidocs2DBarcodeInternal ( String strServerList, int iPort,
	 *         String strUserID, String strDefaultDir, String strOrgFileName, int iSizeUpLevel, int
	 *         iCodeSortNum, String strOutFileName)
	 * @sample String strServerList = "xxx.xxx.xxx.xxx;xxx.xxx.xxx.xxx";
	 *      int iPort = 5000;
	 *      String strUserID = "1234567890";
	 *      String strDefaultDir = "C:\\test";
	 *      String strOrgFileName = "SP2001.PDF";
	 *      int iSizeUpLevel = 3;
	 *      int iCodeSortNum = 4;
	 *      String strOutFileName = "TEST1.png";
	 * 
	 *      MaUnidocsPdf pdf = new MaUnidocsPdf();
	 * 
	 *      String result = "";
	 * 
	 *      result = pdf.strMaMakeUnidocs2DBarcodeInternal(strServerList, iPort, strUserID,
	 *         strDefaultDir, strOrgFileName, iSizeUpLevel, iCodeSortNum, strOutFileName);
	 */
	public String strMaMakeUnidocs2DBarcodeInternal(String strServerList, int iPort, String strUserID, String strDefaultDir, String strOrgFileName,
			int iSizeUpLevel, int iCodeSortNum, String strOutFileName)
	{
		boolean server = false;
		String strRetCode = new String ();
		String strReserved = "0000000000";

		// 파라미터 체크
		if (strUserID.length() < 1)
		{
			// Rejected before any connection is attempted.
			return E_PARAMETER;
		}
               
		// 데이타 전송용 패킷 생성
		strPacketDataBuffer = new StringBuffer (4092);
		
		// Fixed-width fields in this order: user ID 10, three paths of 512 each, two numbers of 3,
		// and reserved 10. That is 1562 characters when every field is ASCII.
		strPacketDataBuffer.append(strRightTrim(strUserID, 10));
		strPacketDataBuffer.append(strRightTrim(strDefaultDir, MAX_FPS_PATH));
		strPacketDataBuffer.append(strRightTrim(strOrgFileName, MAX_FPS_PATH));
		strPacketDataBuffer.append(strRightTrim(strOutFileName, MAX_FPS_PATH));
		// Each number must fit in 3 characters (0 to 999, or -99 to -1), or vToChar overruns its
		// buffer.
		strPacketDataBuffer.append(strIntToStr(iSizeUpLevel, MAX_CELLCOUNT_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr(iCodeSortNum, MAX_CELLROW_DATA_SIZE));
		strPacketDataBuffer.append(strRightTrim(strReserved, 10));
		
		// IP 리스트를 연결하기 위한 부분입니다.
		StringTokenizer st = new StringTokenizer (strServerList, ";");
		String strEachIP = new String ();

		// Servers are tried in list order. An empty list or all failures gives E_CONNECT_SOCKET.
		while (st.hasMoreTokens())
		{
			strEachIP = st.nextToken();// ;로 구분된 다음 IP
			if (server_connection(strEachIP, iPort) == true)
			{
				// 서버연결을 성공한 경우이다.
				server = true;
				break;
			}
			else
			{
				// 다음 IP 쪽으로 넘어가야 한다.
				server = false;
				continue;
			}
		}// end while


		// 이 부분은 접속을 실패한 경우에 대한 처리 부분입니다.
		if (server == false)
		{
			return E_CONNECT_SOCKET;
		}
		else
		{
			czSocket.setSoTimeOut(iTimeoutSecond);
		}


		// Every return after a successful connect disconnects first.
		if (czSocket.sendPacketHeader(Udpdf_PackageReq_Sig, strPacketDataBuffer.toString()) == false)
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}
                
		int[] pSignature = new int[1];
		strRetCode = new String ();
		String strTmpID = new String ();
		String UserBuf = new String ();
		byte[] byteHeader = czSocket.receivePacketHeader(pSignature);
		if (byteHeader == null)
		{
			server_disconnection();
			return E_READ_SOCKET;
		}
		// The first 15 header bytes use the platform default charset. After trim() they must still
		// be 15 characters, or the substring below throws and the result is E_PACKET.
		String HeadPacket = new String (byteHeader, 0, 15);
                
		if (pSignature[0] != Udpdf_PackageRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}

		try
		{
			UserBuf = HeadPacket.trim();
			// Characters 0 to 4 are the return code and 5 to 14 the ID.
			strRetCode = UserBuf.substring(iRetCodeStartIdx, MAX_RET_CODE);
			strTmpID = UserBuf.substring(MAX_RET_CODE, MAX_ACTION_FLAG + MAX_RET_CODE);
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			server_disconnection();
			return E_PACKET;
		}

		server_disconnection();
		return (strRetCode);
	}

	/**
	 * Writes the decimal digits and then NUL characters up to iLen. pcBuf must hold both, and the
	 * digits must not exceed its length.
	 */
	void vToChar(int iInt, char[] pcBuf, int iLen)
	{
		int i = 0;

		String strData = Integer.toString(iInt);
                
		for (i=0; i < strData.length(); ++i)
		{
			pcBuf[i] = strData.charAt(i);
		}
                
		for (i = strData.length(); i < iLen; ++i)
		{
			pcBuf[i] = (char)0x00;
		}

	}
	String strIntToStr(int iData, int iLen)
	{
		char[] pcBuf = new char[iLen];
                
		vToChar(iData, pcBuf, iLen);
                
		StringBuffer strBuf = new StringBuffer (iLen);
                
		strBuf.append(pcBuf, 0,iLen);
                
		return strBuf.toString();
	}

	/**
	 * Counts characters above 0x7F as two units. A character that crosses the limit is still kept:
	 * "가나다" with a limit of 3 gives "가나". The input must be long enough to reach the limit, which
	 * strRightTrim ensures by padding.
	 */
	String strCropByte(String strMaMakeBuf, int iMaMakeLen)
	{
		// 문자열을 iMaMakeLen byte 기준으로 잘라낸다. (0x7F 초과 문자는 2byte로 계산)
		String strRetStr = new String ();
		int iCount = 0;
		int iTmpi = 0;
		int iTmpj = 0;
		char ch = (char)0x00;        

		if (strMaMakeBuf == null)
		{
			return "";
		}
		strRetStr = strMaMakeBuf;
		iCount = 0;
		iTmpi = 0;
		iTmpj = 0;
		for (iTmpi = 0; iTmpi < iMaMakeLen; iTmpi++)
		{
			ch = strRetStr.charAt(iTmpj++);
			iCount++;
			if (ch > 0x7F)
			{
				iCount++;
			}
                            
			if (iMaMakeLen <= iCount )
			{
				break;
			}
		}
                
		return strRetStr.substring(0, iTmpj);
	}

	String strRightTrim(String strData, int iLen)
	{
		StringBuffer strBuf = new StringBuffer ();
		String strRetStr = new String ();
                
		strBuf.setLength(iLen);
		strBuf.replace(0, strData.length(), strData);
		strRetStr = strBuf.toString();
                
		strRetStr = strCropByte(strRetStr, iLen);
		return strRetStr;
	}

	String strConcatChar(String p1, String p2)
	{
		return new StringBuffer().append(p1).append(p2).toString();
	}

	/**
	 * An IOException counts as a failed attempt, so the caller can move on to the next server.
	 */
	boolean server_connection(String strSocketURL, int nPort)
	{
		boolean bSuccess = false;
                
		try
		{
			bSuccess = czSocket.connection(strSocketURL, nPort);
		}
		catch (IOException ex)
		{
			server_disconnection();
			return false;
		}
		return bSuccess;
	}

	boolean server_disconnection()
	{
		if (czSocket.disconnection() == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	int iCheckParameter(int iData, int iMin, int iMax)
	{
		if ((iData >= iMin) && (iData <= iMax))
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	int iCheckParameter(String strData, int iMin, int iMax)
	{
		int iByteSize = 0;
                
		try
		{
			// A null string or unknown encoding leaves the size at 0, so the result then depends
			// only on iMin.
			iByteSize = strData.getBytes("KSC5601").length;
		}
		catch (Exception ex)
		{
		}

		if ((iByteSize >= iMin) && (iByteSize <= iMax))
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Replaces literal text, not a regex. The pattern must be non-empty, because "" is found at
	 * index 0 on every pass and the loop never ends.
	 */
	String strMaReplaceAll(String strTarget, String strPattern, String strReplace)
	{
		String strResult = "";

		String strTemp = "";
		int iPos = 0;
                
		if (strTarget == null)
		{
			return strResult;
		}
		strTemp = strTarget;
		while((iPos = strTemp.indexOf(strPattern)) != -1)
		{
			strResult = strConcatChar(strResult, strTemp.substring(0, iPos));
			strResult = strConcatChar(strResult, strReplace);
			strTemp = strTemp.substring((iPos + strPattern.length()), strTemp.length());
		}
		strResult = strConcatChar(strResult, strTemp);
                
		return strResult;
	}

	public static final String ISUCCESS = new String ("00000");
	public static final String IFAILED = new String ("10000");

	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 4;

	public static final int MAX_RET_CODE = iRetCodeEndIdx + 1;
	static final int MAX_FPS_PATH = 512;
	static final int MAX_ACTION_FLAG = 10;
	static final int MAX_RET_LENGTH_SIZE = 10;
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;
	static final int MAX_CELLROW_DATA_SIZE = 3;
	static final int MAX_PORT_NUM = 0xFFFF;

	static final int MAX_IP_LIST = 20;

	private String strReturn;	// return 값
	// 에러 정의
	static final String E_PARAMETER = new String ("90001");//파라미터 에러
	static final String E_CONNECT_SOCKET = new String ("10001");//소켓 연결 에러
	static final String E_WRITE_SOCKET = new String ("10015");
	static final String E_READ_SOCKET = new String ("10016");
	static final String E_SOCKET = new String ("10014");
	static final String E_PACKET = new String ("10017");	//패킷 에러 정의
	static final String E_ORGFILENAME = new String ("10020");	//원본 파일명 에러

	static final String E_CERT_DATA = new String ("10021");	//인증서 에러
	static final String E_ORG_DATA = new String ("10022");//원본 데이터 에러

	private StringBuffer strPacketDataBuffer;

	ClientProgram czSocket;	//The Client CLASS

	/**
	 * The reply must carry the response signature, or the request ends with E_PACKET.
	 */
	static final int Udpdf_PackageReq_Sig = 0xC00;//유니독스 바코드 생성 요청 패킷번호
	static final int Udpdf_PackageRep_Sig = 0x2C00;//유니독스 바코드 생성 응답 패킷번호
	private int iTimeoutSecond  = 120;
}
