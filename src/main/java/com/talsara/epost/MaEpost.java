/*
 * Builds fixed-width request packets for several kinds of document work and sends each one through
 * a single ClientProgram socket to the first reachable host in a semicolon-separated list. It
 * returns the five-character code from the server's reply header, or one of the local error codes
 * below. The four public strMaEpost methods each pick a ten-character action flag and place their
 * arguments into fixed slots of strMaMakeEpostInternal. strMaMakePostopiaPackage builds its own
 * layout and tries hosts in random order. Every field is padded or cut by strRightTrim, which
 * counts characters above 0x7F as two units. The socket, the packet buffer and the timeout are
 * instance fields, so concurrent calls on one instance share one connection and one buffer.
 */
package com.talsara.epost;

import com.talsara.fnets.ClientProgram;

import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class	MaEpost
{
	final public static String	ISUCCESS	= new String("00000");
	final public static String	IFAILED			= new String("10000");

	/**
	 * Start offset of the return code within the trimmed reply header; the code spans MAX_RET_CODE
	 * characters from here.
	 */
	final public static int	iRetCodeStartIdx	= 0;	// 0~4
	final public static int	iRetCodeEndIdx		= 4;

	/**
	 * The reply header is read as MAX_RET_CODE code characters followed by MAX_RET_LENGTH_SIZE
	 * length characters, 15 in all.
	 */
	final public static int	MAX_RET_CODE				= 5;
	static final int					MAX_SMALL_PATH			= 256;
	static final int					MAX_SOIN_DATE_SIZE			= 16;
	static final int					MAX_DEUNGGI_NUMBER_SIZE		= 128;
	static final int					MAX_CELLCOUNT_DATA_SIZE		= 3;	// 스캔매수 셀카운트 기준설정
	static final int					MAX_CELLROW_DATA_SIZE		= 3;	// 스캔매수 셀셀로우 기준설정
	static final int					MAX_ACTION_FLAG			= 10;
	static final int					MAX_RET_LENGTH_SIZE		= 10;
	static final int					MAX_SENDER_ADDRESS_SIZE	= 256;
	static final int					MAX_PORT_NUM				= 65535;
	static final int					MAX_IP_LIST				= 20;

	private String		strReturn;

	/**
	 * Local error codes have the same five characters as a server return code, so each request
	 * method returns a five-character string either way.
	 */
	static final String E_PARAMETER								= new String("90001");	// 파라미터 오류
	static final String E_CONNECT_SOCKET					= new String("10001");	// 소켓 연결 오류
	static final String E_WRITE_SOCKET						= new String("10015");	// 소켓에 쓰기 오류
	static final String E_READ_SOCKET							= new String("10016");	// 소켓에 읽기 오류
	static final String E_SOCKET									= new String("10014");	// 소켓 오류
	static final String E_PACKET									= new String("10017");	// 허용되지 않는 패킷
	static final String E_ORGFILENAME							= new String("10020");	// 원본 파일명 오류
	static final String E_CERT_DATA								= new String("10021");	// 파일변조
	static final String E_ORG_DATA								= new String("10022");	// 파일변조

	/**
	 * Rebuilt at the start of each request, so only the packet of the latest call is kept.
	 */
	private StringBuffer	strPacketDataBuffer;

	/**
	 * One socket wrapper for the instance's lifetime; each request connects it, uses it and
	 * disconnects it.
	 */
	ClientProgram			czSocket;

	// <====	Packet Header Command
	static final int	Epost_PackageReq_Sig			= 0xB00;
	/**
	 * Reply command expected for an Epost_PackageReq_Sig request; any other command makes the call
	 * return E_PACKET.
	 */
	static final int	Epost_PackageRep_Sig			= 0x2B00;
	/**
	 * Request and reply commands used by strMaMakePostopiaPackage.
	 */
	static final int	Epost_PostopiaPackageReq_Sig	= 0xB01;
	static final int	Epost_PostopiaPackageRep_Sig	= 0x2B01;
	// ====>	Packet Header Command

	private	int	iTimeoutSecond	= 120; // 소켓 타임아웃 (기본 2분)

	public	MaEpost()
	{
		// Only the wrapper is created here; no connection is opened until a request runs.
		czSocket	= new ClientProgram();
	}

	// 소켓 타임아웃 설정 함수
	public	void	bSetSocketTimeOut(int iSecond)
	{
		// Takes effect on the next request, where setSoTimeOut applies it right after the
		// connection is made.
		iTimeoutSecond	= iSecond;
	}

	// 패키지 분할
	public	String	strMaEpostDividePackage(String pcTarget, int nPort, String pcVersion, String pcCert)
	{
		// Sends action flag 0000000000 with pcVersion in the file-location slot and pcCert in the
		// original-data slot. Every other text slot is empty and goes out as NUL padding, and both
		// cell values go out as "0" plus two NULs.
		String			strTemp	= new String();
		
		return strMaMakeEpostInternal(pcTarget, nPort,
			    "0000000000",//업무구분
					pcVersion, 
                    "",//sender
			  			"",//receiver
                    "",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					0, 0,
					pcCert);//pcCert->pcOrgData
	}

	// 2D 서명 삽입
	public	String	strMaEpostMake2DSign(String pcTarget, int nPort, String pcSign, String pcCert)
	{
		// Sends action flag 1000000000 with pcSign in the receiver slot and pcCert in the
		// original-data slot; the remaining slots are empty or zero.
		String			strTemp	= new String();

		return strMaMakeEpostInternal(pcTarget, nPort,
			    "1000000000",//업무구분
					"", 
                    "",//sender
			  			pcSign,//receiver
                    "",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					0, 0,
					pcCert);//pcCert->pcOrgData
	}

    // 파일태그 정보 주입
	public	String	strMaEpostMakeFileTag(String pcTarget, int nPort, String pcSender, String pcReceiver, 
							  String pcSubject, String pcBody, String pcTitle, String pcAddress, 
							  String pcZipCode, String pcPhone, String pcAffiliation, String pcCert)
	{
		// Sends action flag 2000000000; pcSender through pcAffiliation fill the sender, receiver
		// and tag slots in order, leaving file location and original file name empty.
		String			strTemp	= new String();

		return strMaMakeEpostInternal(pcTarget, nPort,
			    "2000000000",//업무구분
			  	"", 
                pcSender, //sender
			  	pcReceiver,//receiver
                "",
			  	pcSubject,//tag_subject
			   	pcBody,//tag_content
			   	pcTitle,//tag_title
	  		   	pcAddress,
			   	pcZipCode,
			   	pcPhone,
			   	pcAffiliation,
			   	0, 0,
			   	pcCert);//pcCert->pcOrgData
	}

    // 테이블 프린트 정보
	public	String	strMaEpostMakePrintData(String pcTarget, int nPort,  String pcPrintData, int nCellCount, int nCellRow, String pcCert)
	{
		// Sends action flag 3000000000 with pcPrintData in the original-file-name slot and the two
		// cell values in their three-unit fields, e.g. nCellCount 12 goes out as "12" plus one
		// NUL.
		String			strTemp	= new String();
	
		return strMaMakeEpostInternal(pcTarget, nPort,
			    "3000000000",//업무구분
	  		   	"", 
                "",//sender
			  	"",//receiver
                pcPrintData,
			  	"",
			   	"",
			   	"",
	   	  		"",
	  		   	"",
	  		   	"",
			   	"",
			   	nCellCount, nCellRow,
			   	pcCert);//pcCert->pcOrgData
	}

    /**
     * Returns E_PARAMETER on an empty action flag before any socket work. Otherwise it lays out 15
     * fields with a total width of 2720 units and connects to the first host in pcTarget that
     * accepts. It then sends the packet under Epost_PackageReq_Sig and reads one reply header.
     * Returns E_CONNECT_SOCKET when every host fails, E_WRITE_SOCKET or E_READ_SOCKET on a send or
     * receive failure, and E_PACKET on a wrong reply command or a short header. Otherwise it
     * returns the server's five-character code.
     */
    public	String	strMaMakeEpostInternal(String pcTarget, int nPort, 
    		String pcActionFlag, 
    		String pcPath, 
			String pcSender, 
			String pcReceiver, 
			String pcOrigFileName,
			String pcSubject, 
			String pcBody, 
			String pcTitle, 
			String pcAddress, 
			String pcZipCode, 
			String pcPhone, 
			String pcAffiliation, 
			int nCellCount, 
			int nCellRow,
			String pcOrgData)
	{
		String				strResult	= new String();
		String				strBuffer	= new String();

		String				strCellCount	= String.valueOf(nCellCount);
		String				strCellRow	= String.valueOf(nCellRow);
		if(pcActionFlag.length() < 1)
			return E_PARAMETER;
		// Field order and widths below form the packet layout; changing either shifts every later
		// field in the packet.
		strPacketDataBuffer	= new StringBuffer(4092);

		strPacketDataBuffer.append(strRightTrim(pcActionFlag,	MAX_ACTION_FLAG - 0));	// 업무구분
		strPacketDataBuffer.append(strRightTrim(pcPath,		MAX_SMALL_PATH - 0));	// 파일위치
		strPacketDataBuffer.append(strRightTrim(pcSender,		MAX_SENDER_ADDRESS_SIZE - 0));	// sender
		strPacketDataBuffer.append(strRightTrim(pcReceiver,	MAX_SENDER_ADDRESS_SIZE - 0));	// receiver
		strPacketDataBuffer.append(strRightTrim(pcOrigFileName,		MAX_SENDER_ADDRESS_SIZE - 0));	// 원본파일명
		strPacketDataBuffer.append(strRightTrim(pcSubject,	MAX_SENDER_ADDRESS_SIZE - 0));	// 제목
		strPacketDataBuffer.append(strRightTrim(pcBody,		MAX_SENDER_ADDRESS_SIZE - 0));	// 본문
		strPacketDataBuffer.append(strRightTrim(pcTitle,		MAX_SENDER_ADDRESS_SIZE - 0));	// 직인
		// Address and zip code each take MAX_SOIN_DATE_SIZE + 240 = 256 units.
		strPacketDataBuffer.append(strRightTrim(pcAddress,		MAX_SOIN_DATE_SIZE + 240 - 0));	// 수신자 주소
		strPacketDataBuffer.append(strRightTrim(pcZipCode,		MAX_SOIN_DATE_SIZE + 240 - 0));	// 우편번호
		strPacketDataBuffer.append(strRightTrim(pcPhone,		MAX_SOIN_DATE_SIZE - 0));	// 전화번호
		strPacketDataBuffer.append(strRightTrim(pcAffiliation,	MAX_DEUNGGI_NUMBER_SIZE - 0));	// 소속
		// Cell values are decimal text in three units, so 1234 keeps only "123" and -100 keeps
		// "-10", because strRightTrim cuts a longer source to the field width.
		strPacketDataBuffer.append(strRightTrim(strCellCount,	MAX_CELLCOUNT_DATA_SIZE - 0));	// 셀카운트 기준
		strPacketDataBuffer.append(strRightTrim(strCellRow,	MAX_CELLROW_DATA_SIZE - 0));	// 셀로우 기준
		strPacketDataBuffer.append(strRightTrim(pcOrgData,	MAX_SMALL_PATH - 0));	// 원본

		int				iConnectFailed	= 0;
		// Hosts are tried in the order given, and the loop stops at the first successful
		// connection; a host that threw an IOException has already been disconnected by
		// server_connection.
		StringTokenizer st	= new StringTokenizer(pcTarget, ";");
		String			inctoken;

		final int		CONNECT_SUCCESS	= 1;
		final int					CONNECT_TERMINATE	= -1;

		while (st.hasMoreTokens())
		{
			inctoken = st.nextToken();

			if ( server_connection( inctoken, nPort) != true )
			{
				iConnectFailed = CONNECT_TERMINATE;
			}
			else
			{
				iConnectFailed = CONNECT_SUCCESS;
				break;
			}
		}

		// 연결 실패 시
		if ( iConnectFailed == CONNECT_TERMINATE )
		{
			return E_CONNECT_SOCKET;
		}

		// The read timeout is set only after a successful connection, so it covers the header send
		// and the reply read.
		czSocket.setSoTimeOut(iTimeoutSecond);

		// 헤더 부분 전송
		if (	czSocket.sendPacketHeader(	Epost_PackageReq_Sig, strPacketDataBuffer.toString())	== false	)
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}


		// 응답 받는 부분
		int[]			iPacketCmd	= new int[1];
		String			strRetCode;
		String			strRetLength;
		String			strTempResult	= new String();
		String			strTempRetCode	= new String();

		// 응답 메시지를 읽어 들임

		byte[]			byteHeader	= czSocket.receivePacketHeader(iPacketCmd);
		if (byteHeader == null)
		{
			server_disconnection();
			return E_READ_SOCKET;
		}
		// Only the first 15 bytes of the reply header are decoded, with the platform charset: five
		// code characters, then ten length characters.
		strResult	= new String(byteHeader, 0, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);

		if (iPacketCmd[0] != Epost_PackageRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}

		try
		{
			// trim removes leading and trailing spaces and NULs, so padding at either end shortens
			// the header. For example, "00000" + "12" + eight spaces trims to seven characters,
			// the length substring throws, and the call returns E_PACKET.
			strTempRetCode	= strResult.trim();

			// 길이와 리턴코드로 나눔
			strRetCode		= strTempRetCode.substring(iRetCodeStartIdx, iRetCodeStartIdx + MAX_RET_CODE);
			strRetLength	= strTempRetCode.substring(MAX_RET_CODE, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);
		}
		catch	(StringIndexOutOfBoundsException e)
		{
			server_disconnection();
			return E_PACKET;
		}

		// The connection is closed before the server code is returned, so each request opens its
		// own connection.
		server_disconnection();

		return strRetCode;
	}
	
	
    // 서명 구조로 생성
	// name			: strMaMakePostopiaPackage
	// return			: 서버 리턴코드
	public	String	strMaMakePostopiaPackage(	String pcTarget, int nPort,
									int nCount,
									String	pcDocno,
									String	pcNoVoice,
									String	pcSign,
									String	pcTitle,
									String	pcAddress,
									String	pcZipCode,
									String	pcPhone,
									String	pcPT1,
									String	pcPT2,
									String	pcPT3,
									int nCellRow,
									String	pcCert)
	{
		// Lays out 13 fields in 2596 units and tries the hosts in pcTarget in random order. It
		// sends the packet under Epost_PostopiaPackageReq_Sig and returns the same kinds of codes
		// as strMaMakeEpostInternal. The reply command must be Epost_PostopiaPackageRep_Sig.
		String				strResult	= new String();
		String				strBuffer	= new String();

		String				strCellCount	= String.valueOf(nCount);
		String				strCellRow	= String.valueOf(nCellRow);
		if(strCellCount.length() < 1)
			return E_PARAMETER;
		strPacketDataBuffer	= new StringBuffer(4092);

		// nCount goes out as decimal text in ten units, e.g. 7 becomes "7" followed by nine NULs.
		strPacketDataBuffer.append(strRightTrim(strCellCount,	MAX_RET_LENGTH_SIZE - 0));	// 문서번호1	
		strPacketDataBuffer.append(strRightTrim(pcDocno,		MAX_SENDER_ADDRESS_SIZE));	// 문서번호2
		strPacketDataBuffer.append(strRightTrim(pcNoVoice,		MAX_SENDER_ADDRESS_SIZE));	// 소속-이름
		strPacketDataBuffer.append(strRightTrim(pcSign,		MAX_SENDER_ADDRESS_SIZE));	// 서명데이터	
		strPacketDataBuffer.append(strRightTrim(pcTitle,		MAX_SENDER_ADDRESS_SIZE));	// 출력문구	
		strPacketDataBuffer.append(strRightTrim(pcAddress,		MAX_SENDER_ADDRESS_SIZE));	// 수신자 주소
		strPacketDataBuffer.append(strRightTrim(pcZipCode,		MAX_SENDER_ADDRESS_SIZE));	// 우편번호
		strPacketDataBuffer.append(strRightTrim(pcPhone,		MAX_SENDER_ADDRESS_SIZE));	// 전화번호
		strPacketDataBuffer.append(strRightTrim(pcPT1,			MAX_SENDER_ADDRESS_SIZE));
		// pcPT2 alone gets MAX_SOIN_DATE_SIZE, 16 units, while the neighbouring PT fields get 256.
		strPacketDataBuffer.append(strRightTrim(pcPT2,			MAX_SOIN_DATE_SIZE));
		strPacketDataBuffer.append(strRightTrim(pcPT3,			MAX_SENDER_ADDRESS_SIZE));
		strPacketDataBuffer.append(strRightTrim(strCellRow,	MAX_RET_LENGTH_SIZE - 0));		// 셀로우 기준
		strPacketDataBuffer.append(strRightTrim(pcCert,			MAX_SMALL_PATH));			// 원본

		// All hosts are collected first so a random one can be chosen among those not yet tried.
		Vector<String>		vIPList		= new Vector<String>(MAX_IP_LIST);
		int					iIPCount	= 0;
		int					iIPListIdx	= -1;
		StringTokenizer		st = new StringTokenizer(pcTarget, ";");

		while (st.hasMoreTokens())
		{
			vIPList.add(st.nextToken());

			iIPCount++;
		}

		Random				randIdx = new Random();

		final int			CONNECT_SUCCESS	= 1;
		final int			CONNECT_FAILED	= 0;
		final int			CONNECT_TERMINATE	= -1;

		int					iConnectFailed = CONNECT_FAILED;

		// 남은 주소 중 임의로 골라 접속 시도
		while (iIPCount > 0)
		{
			// Picks uniformly among the remaining hosts. A failed host is removed and the count
			// lowered, so each host is tried at most once; with three hosts and a failed first
			// pick, the next pick is among the two left.
			iIPListIdx = randIdx.nextInt(iIPCount);

			if ( server_connection( vIPList.get(iIPListIdx), nPort ) != true )
			{
				iConnectFailed = CONNECT_TERMINATE;

				iIPCount--;
				vIPList.removeElementAt(iIPListIdx);
			}
			else
			{
				iConnectFailed = CONNECT_SUCCESS;
				break;
			}
		}

		// 연결 실패 시
		if ( iConnectFailed == CONNECT_TERMINATE )
		{
			return E_CONNECT_SOCKET;
		}

		// 연결 성공 시
		czSocket.setSoTimeOut(iTimeoutSecond);

		// 헤더 부분 전송
		if (	czSocket.sendPacketHeader(	Epost_PostopiaPackageReq_Sig, strPacketDataBuffer.toString())	== false	)
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}


		// 응답 받는 부분
		int[]			iPacketCmd	= new int[1];
		String			strRetCode;
		String			strRetLength;
		String			strTempResult	= new String();
		String			strTempRetCode	= new String();

		// 응답 메시지를 읽어 들임
		byte[]			byteHeader	= czSocket.receivePacketHeader(iPacketCmd);
		if (byteHeader == null)
		{
			server_disconnection();
			return E_READ_SOCKET;
		}
		strResult	= new String(byteHeader, 0, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);

		if (iPacketCmd[0] != Epost_PostopiaPackageRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}

		try
		{
			// Same 15-character split as in strMaMakeEpostInternal; a header shorter than that
			// after trimming gives E_PACKET.
			strTempRetCode	= strResult.trim();
			// 길이와 리턴코드로 나눔
			strRetCode		= strTempRetCode.substring(iRetCodeStartIdx, iRetCodeStartIdx + MAX_RET_CODE);
			strRetLength	= strTempRetCode.substring(MAX_RET_CODE, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);
		}
		catch	(StringIndexOutOfBoundsException e)
		{
			server_disconnection();
			return E_PACKET;
		}

		server_disconnection();

		return strRetCode;
	}

	// 정수를 문자로 변환하는 함수
	void vToChar(int a, char s[], int alen)
	{
		// Writes the decimal digits of a into s from index 0 and fills the rest up to alen with
		// NUL. s must hold at least as many characters as the digits, e.g. a = -42 needs three.
		String			tstrBuffer	= Integer.toString(a);

		for (int i = 0; i < tstrBuffer.length(); i++)
		{
			s[i] = tstrBuffer.charAt(i);
		}

		// 만들어진 문자열의 크기가 지정 크기보다 작으면 0으로 채운다.
		for (int i = tstrBuffer.length(); i < alen; i++)
		{
			s[i] = 0x00;
		}
	}

	// 정수를 문자로 변환하는 함수
	String strIntToStr(int a, int alen)
	{
		// Returns exactly alen characters: the digits of a followed by NULs, e.g. a = 42 and alen
		// = 5 give "42" and three NULs.
		String			returnstr = new String();

		char[]			szhelp = new char[alen];

		vToChar(a, szhelp, alen);

		// 문자열 변환
		StringBuffer	tstrBuffer = new StringBuffer(alen);

		tstrBuffer.append(szhelp, 0, alen);
		return tstrBuffer.toString();
	}

	// 문자열을 지정된 바이트만큼 리턴하는 함수
	String strCropByte(String mystring, int maxlength)
	{
		// Walks from the start, counting one unit per character and two for any character above
		// 0x7F, and stops at the first character whose count reaches or passes maxlength; that
		// character is kept. The string must have enough characters for the count to reach
		// maxlength, which strRightTrim ensures. A null string returns an empty string.
		int				index	= 0;
		int				i		= 0;
		int				k		= 0;
		char			myachar;
		final int		ONEBYTE	= 1;
		int				iTotal	= 0;

		if ( mystring == null) return "";

		for (i = 0; i < maxlength; i++)
		{
			myachar = mystring.charAt(index++);

			iTotal += ONEBYTE;
			if ( myachar > 0x007F )
			{
				iTotal += ONEBYTE;
			}

			if (maxlength <= iTotal)
			{
				i = maxlength;
			}

		}
		return mystring.substring(0, index);
	}

	// 지정 길이로 맞춘 문자열
	String strRightTrim(String source, int len)
	{
		// Pads source with NULs to len characters, then cuts by units through strCropByte. With
		// ASCII, "AB" and len 5 give "AB" plus three NULs. With wider characters, "가나" gives "가나"
		// plus one NUL (five units), and "가나다" gives "가나다" (six units). A source longer than len
		// is kept whole by replace and then cut. source must not be null.
		StringBuffer	buffer	= new StringBuffer();

		buffer.setLength(len);

		buffer.replace(0, source.length(), source);

		return strCropByte(buffer.toString(), len);
	}

	// 문자와 문자를 연결하는 함수
	String strConcatChar(String str1, String str2)
	{
		// Returns str1 followed by str2; a null argument appends the text "null", as StringBuffer
		// does.
		StringBuffer	strBuffer = new StringBuffer();

		strBuffer.append(str1).append(str2);

		return strBuffer.toString();
	}

	// 접속을 수행하는 부분
	boolean server_connection(String strIP, int iConnectPort)
	{
		// Returns true only when connection reports success. An IOException closes the wrapper and
		// returns false, while a plain false result returns false without closing it.
		try
		{
			if (czSocket.connection(strIP, iConnectPort))
				return true;
		}
		catch (IOException e)
		{
			// 예외 발생
			server_disconnection();

			return false;
		}
		return false;

	}

	// 접속을 종료하는 부분
	boolean server_disconnection()
	{
		// Passes on the result of disconnection; the request methods ignore it.
		if (czSocket.disconnection()) return true;
		return false;
	}

	// 파라미터 유효성 검사
	int iCheckParameter(int iValue, int iMinValue, int iMaxValue)
	{
		// Returns 0 when iValue lies in the inclusive range iMinValue..iMaxValue, else -1; e.g. 5
		// in 1..5 gives 0.
		if (iValue >= iMinValue && iValue <= iMaxValue) return 0;
		return -1;
	}

	// 파라미터 유효성 검사
	int iCheckParameter(String inptstr, int iMinLen, int iMaxLen)
	{
		// Measures inptstr in KSC5601 bytes, where Korean characters of that set take two bytes
		// and ASCII one, so "가A" counts 3. Any exception, including one from a null input, counts
		// as 0 bytes, which passes only when iMinLen is 0 or less.
		byte[]			buffer	= null;
		int				icount	= 0;

		try
		{
			buffer	= inptstr.getBytes("KSC5601");
			icount = buffer.length;
		}
		catch	(Exception e)
		{
			icount	= 0;
		}

		if (icount >= iMinLen && icount <= iMaxLen) return 0;

		return -1;
	}

	// 문자열 치환
	String strMaReplaceAll(String strBuffer, String strPattern, String strReplace)
	{
		// Replaces each non-overlapping occurrence of strPattern from left to right, e.g.
		// ("a-b-c", "-", "+") gives "a+b+c"; a null strBuffer returns an empty string.
		String			strResult = "";
		String			strRet = "";
		String			tempbuffer = "";
		int				iindex = 0;

		if (strBuffer == null) return strResult;

		while ((iindex = strBuffer.indexOf(strPattern)) != -1)
		{
			tempbuffer = strBuffer.substring(0, iindex);
			strBuffer = strBuffer.substring(iindex + strPattern.length(), strBuffer.length());
			strResult += tempbuffer + strReplace;
			iindex = iindex + strPattern.length();
		}

		strResult += strBuffer;

		return strResult;
	}
}
