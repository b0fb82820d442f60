/*
 * Builds a fixed-width image request and sends it through a single ClientProgram socket to the
 * first reachable host in a semicolon-separated list. It returns the five-character code from the
 * server's reply header, or a local error code. strMaEpostMakeImage reads three files from disk
 * and passes them, with three caller-supplied byte arrays, to strMaMakeImageInternal. For a flag
 * starting with '0', strMaMakeImageInternal checks all six arrays, writes their lengths into the
 * header and streams them after it. strMaPostopiaMakeImage sends a flag starting with '1', which
 * skips the length checks and the binary data.
 */
package com.talsara.epost;

import com.talsara.fnets.ClientProgram;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class	MaEpostMakeImage
{
	final public static String	ISUCCESS	= new String("00000");
	final public static String	IFAILED		= new String("10000");

	public static final int		iRetCodeStartIdx	= 0;
	public static final int		iRetCodeEndIdx		= 5;
	
	/**
	 * The reply header is five code characters followed by ten length characters.
	 */
	public static final int		MAX_RET_CODE				= 5;
	static final int			MAX_RET_LENGTH_SIZE		= 10;
	static final int			MAX_FLAG_SIZE				= 10;
	static final int			MAX_IP_SIZE				= 15;
	static final int			MAX_PORT_SIZE				= 10;
	static final int			MAX_PATH					= 256;
	static final int			MAX_ACTION_FLAG			= 10;
	static final int			MAX_SOIN_DATE_SIZE			= 16;
	static final int			MAX_DEUNGGI_NUMBER_SIZE		= 32;
	static final int			MAX_ADDRESS_SIZE			= 256;
	static final int			MAX_MARGIN_SIZE			= 10;
	static final int			MAX_PORT_NUM				= 65535;
	static final int			MAX_IP_LIST				= 20;

	private String		strReturn;


	static final String	E_PARAMETER								= new String("90001");	// 파라미터 오류
	static final String	E_CONNECT_SOCKET							= new String("10001");	// 소켓 연결 오류
	static final String	E_WRITE_SOCKET							= new String("10015");	// 소켓에 쓰기 오류
	static final String	E_READ_SOCKET								= new String("10016");	// 소켓에 읽기 오류
	static final String	E_SOCKET									= new String("10014");	// 소켓 오류
	static final String	E_PACKET									= new String("10017");	// 허용되지 않는 패킷

	/**
	 * Rebuilt by each call to strMaMakeImageInternal.
	 */
	private StringBuffer	strPacketDataBuffer;

	/**
	 * Shared by all requests on this instance; each request connects, sends and disconnects.
	 */
	ClientProgram			czSocket;

	// <====	Packet Header Command
	static final int			Epost_MakeImageReq_Sig										= 0xB01;
	/**
	 * Reply command the image request must receive; anything else yields E_PACKET.
	 */
	static final int			Epost_MakeImageRep_Sig										= 0x2B01;
	// ====>	Packet Header Command

	private	int	iTimeoutSecond	= 120; // 소켓 타임아웃 (기본 2분)

	public	MaEpostMakeImage()
	{
		czSocket	= new ClientProgram();
	}

	// 소켓 타임아웃 설정 함수
	public	void	bSetSocketTimeOut(int iSecond)
	{
		// Applied by setSoTimeOut after each successful connection.
		iTimeoutSecond	= iSecond;
	}

	// 영수증 이미지를 생성
	public	String	strMaEpostMakeImage(String pcTarget, int nPort,
										int nFlag,
										String pcSoinDate,
										String pcNoVoice,
										int nMargin,
										
										byte[]	pcImage,
										byte[]	pcStamp,
										byte[]	pcSign,
										String pcPT,
										String path2,
										String path3,
										
										String pcCert)
	{
		// Reads the files named by pcPT, path2 and path3 whole into byte arrays sized by
		// File.length() and hands them on with the other arguments. Read errors are ignored, so
		// the call continues with whatever the arrays hold.
		String				strResult	= new String();
		String				strBuffer	= new String();

		String				strFlag			= String.valueOf(nFlag);
		String				strMargin		= String.valueOf(nMargin);
		String				imgType			= new String("0");
		String				dummy			= new String("00000000");

		// For example, nFlag 1 gives "0100000000". A two-digit nFlag makes eleven characters,
		// which strRightTrim later cuts to ten, so 12 gives "0120000000".
		strFlag	= imgType + strFlag + dummy;

		byte[]				stpi_pathfile	= null;

		// A missing file has length 0, so its array is empty and strMaMakeImageInternal returns
		// E_PARAMETER before connecting.
		File fPI	= new File(pcPT);
		int len		= Integer.parseInt(String.valueOf(fPI.length()));
		stpi_pathfile	= new byte[len];
		try
		{
			BufferedInputStream		fip	= new BufferedInputStream(new FileInputStream(fPI));
			fip.read(stpi_pathfile, 0, len);
			fip.close();
		}
		catch(Exception e){}
		
		byte[]				stpi_path2	= null;
		File fPI2	= new File(path2);
		int len2		= Integer.parseInt(String.valueOf(fPI2.length()));
		stpi_path2	= new byte[len2];
		try
		{
			BufferedInputStream		fip	= new BufferedInputStream(new FileInputStream(fPI2));
			fip.read(stpi_path2, 0, len2);
			fip.close();
		}
		catch(Exception e){}
		
		byte[]				stpi_path3	= null;
		File fPI3	= new File(path3);
		int len3		= Integer.parseInt(String.valueOf(fPI3.length()));
		stpi_path3	= new byte[len3];
		try
		{
			BufferedInputStream		fip	= new BufferedInputStream(new FileInputStream(fPI3));
			fip.read(stpi_path3, 0, len3);
			fip.close();
		}
		catch(Exception e){}
		
		return strMaMakeImageInternal(pcTarget, nPort,
									    strFlag,
									    pcSoinDate,
									    pcNoVoice,
									    strMargin,
									    
									    pcImage,
									    pcStamp,
									    pcSign,
									    stpi_pathfile,
									    stpi_path2,
									    stpi_path3,
									    
									    pcCert);
	}
	
	// 이미지를 생성
	public	String	strMaPostopiaMakeImage(	String pcTarget, int nPort,
											String pcCert)
	{
		// The flag starts with '1', so all six length fields stay NUL padding and no binary data
		// is sent; the one-byte arrays only fill the parameters.
		String	strFlag		= new String("1000000000");
		String	strBuffer	= new String();

		byte[]	b			= new byte[1];

		return strMaMakeImageInternal(	pcTarget, nPort,
				  		  		strFlag,
				  		  		"",
				  		  		"",
				  		  		"",
				  		  		b, b, b, b, b, b,
				  		  		pcCert);
	}

	// name			: strMaMakeImageInternal
	// description		: 이미지 만드는 부분
	// return			: 이미지 결과
	public	String	strMaMakeImageInternal(String pcTarget, int nPort,
										String pcFlag,
										String pcSoinDate,
										String pcNoVoice,
										String pcMargin,
										
										byte[]	pcImage,
										byte[]	pcStamp,
										byte[]	pcSign,
										byte[]	pcPT,
										byte[]	pc2,
										byte[]	pc3,
										
										String pcCert)
	{
										
		// Header fields are flag 10, six lengths of 10 each, pcSoinDate 16, pcNoVoice 256,
		// pcMargin 10 and pcCert 256, 608 units in all. Returns E_PARAMETER for an empty array in
		// '0' mode, E_CONNECT_SOCKET when every host fails, and E_WRITE_SOCKET or E_READ_SOCKET on
		// a header send or receive failure. Returns E_PACKET on a binary send error, a wrong reply
		// command, a short header or a non-numeric length. Otherwise it returns the server's
		// five-character code.
		String				strResult		= new String();
		String				strBuffer		= new String();
		
		// Only the first flag character selects the mode: '0' requires and sends the six byte
		// arrays, and any other value sends the header alone.
		char	cType		= pcFlag.charAt(0);
		int		nLength		= 0;
		String	strLength	= new String();
		String	strLength2	= new String();
		
		String	strLength3	= new String();
		String	strLength4	= new String();
		String	strLength5	= new String();
		String	strLength6	= new String();
		

		// Arrays are checked in the order stamp, sign, image, PT, second, third; the first empty
		// one stops the call before any connection.
		if(cType == '0')
		{
			nLength	= pcStamp.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
			
			nLength		= pcSign.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
	
			nLength	= pcImage.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
			
			nLength	= pcPT.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
			
			nLength	= pc2.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
			
			nLength	= pc3.length;
			if(nLength <= 0)
			{
				return E_PARAMETER;
			}
			
			// Lengths go out as decimal text in ten-unit fields, e.g. a 2048-byte stamp becomes
			// "2048" and six NULs.
			strLength	= String.valueOf(pcStamp.length);
			strLength2	= String.valueOf(pcSign.length);
	
			strLength3	= String.valueOf(pcImage.length);
			strLength4	= String.valueOf(pcPT.length);
			strLength5	= String.valueOf(pc2.length);
			strLength6	= String.valueOf(pc3.length);
		}
		
		strPacketDataBuffer	= new StringBuffer(4092);
		strPacketDataBuffer.append(strRightTrim(pcFlag,	MAX_FLAG_SIZE));	// 업무구분

		strPacketDataBuffer.append(strRightTrim(strLength,		MAX_RET_LENGTH_SIZE - 0));	// 도장 길이
		strPacketDataBuffer.append(strRightTrim(strLength2,		MAX_RET_LENGTH_SIZE - 0));	// 서명 길이

		strPacketDataBuffer.append(strRightTrim(strLength3,		MAX_RET_LENGTH_SIZE - 0));	// 이미지 길이
		strPacketDataBuffer.append(strRightTrim(strLength4,		MAX_RET_LENGTH_SIZE - 0));	// PT 길이
		strPacketDataBuffer.append(strRightTrim(strLength5,		MAX_RET_LENGTH_SIZE - 0));	// 두번째 파일 길이
		strPacketDataBuffer.append(strRightTrim(strLength6,		MAX_RET_LENGTH_SIZE - 0));	// 세번째 파일 길이
		
		strPacketDataBuffer.append(strRightTrim(pcSoinDate,	MAX_SOIN_DATE_SIZE));	// 등록번호
		strPacketDataBuffer.append(strRightTrim(pcNoVoice,	MAX_ADDRESS_SIZE));	// 성명
		strPacketDataBuffer.append(strRightTrim(pcMargin,		MAX_MARGIN_SIZE));	// 출력 매수

		strPacketDataBuffer.append(strRightTrim(pcCert,		MAX_ADDRESS_SIZE));	// 원본

		int			iConnectFailed	= 0;
		StringTokenizer			st	= new StringTokenizer(pcTarget, ";");
		String			inctoken;

		final int		CONNECT_SUCCESS	= 1;
		final int		CONNECT_TERMINATE	= -1;

		// Hosts are tried in the order given, and the loop stops at the first success.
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

		czSocket.setSoTimeOut(iTimeoutSecond);

		// 헤더 부분 전송
		if (	czSocket.sendPacketHeader(	Epost_MakeImageReq_Sig, strPacketDataBuffer.toString())	== false	)
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		
		// The arrays follow the header in the same order as their length fields: stamp, sign,
		// image, PT, second, third. An exception from any send closes the connection and returns
		// E_PACKET.
		if(cType == '0')
		{
			try
			{
				czSocket.sendPacketBinary(pcStamp);
				czSocket.sendPacketBinary(pcSign);
	
				czSocket.sendPacketBinary(pcImage);
				czSocket.sendPacketBinary(pcPT);
				czSocket.sendPacketBinary(pc2);
				czSocket.sendPacketBinary(pc3);
			}
			catch(Exception e)
			{
				server_disconnection();
				return E_PACKET;
			}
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
		// The first 15 header bytes are decoded with the platform charset and trimmed before
		// splitting.
		strResult	= new String(byteHeader, 0, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);

		if (iPacketCmd[0] != Epost_MakeImageRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}

		try
		{
			strTempRetCode	= strResult.trim();
			// 길이와 리턴코드로 나눔
			strRetCode		= strTempRetCode.substring(iRetCodeStartIdx, iRetCodeStartIdx + MAX_RET_CODE);
			strRetLength	= strTempRetCode.substring(MAX_RET_CODE, MAX_RET_LENGTH_SIZE + MAX_RET_CODE);
			

			// The length part must parse as an int, e.g. "00000" + "0000000512" gives code "00000"
			// and 512. Spaces or letters in it give E_PACKET, as does a header under 15 characters
			// after trimming.
			nLength		= Integer.parseInt(strRetLength);
		}
		catch	(StringIndexOutOfBoundsException | NumberFormatException e)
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
		// Copies the decimal digits of a into s and fills indexes up to alen with NUL; s must be
		// at least as long as the digits.
		String			tstrBuffer	= Integer.toString(a);
		int i;

		for (i = 0; i < tstrBuffer.length(); i++)
		{
			s[i] = tstrBuffer.charAt(i);
		}
		
		

		// 만들어진 문자열의 크기가 지정 크기보다 작으면 0으로 채운다.
		for (i = tstrBuffer.length(); i < alen; i++)
		{
			s[i] = 0x00;
		}
	}

	// 정수를 문자로 변환하는 함수
	String strIntToStr(int a, int alen)
	{
		// Returns alen characters: the digits of a, then NULs.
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
		// Counts one unit per character and two for characters above 0x7F, returning the prefix up
		// to and including the character that reaches or passes maxlength; null gives an empty
		// string.
		int				index	= 0;
		int				i		= 0;
		int				k		= 0;
		char			myachar;
		final int		ONEBYTE	= 1;
		int				iTotal	= 0;

		if( mystring == null ) return "";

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
		// Pads source with NULs to len characters, then cuts to len units with strCropByte, e.g.
		// "7" with len 10 gives "7" and nine NULs; source must not be null.
		StringBuffer	buffer	= new StringBuffer();

		buffer.setLength(len);

		buffer.replace(0, source.length(), source);

		return strCropByte(buffer.toString(), len);
	}
	
	// 문자와 문자를 연결하는 함수
	String strConcatChar(String str1, String str2)
	{
		StringBuffer	strBuffer = new StringBuffer();

		strBuffer.append(str1).append(str2);

		return strBuffer.toString();
	}

	// 접속을 수행하는 부분
	boolean server_connection(String strIP, int iConnectPort)
	{
		// True only on a successful connection; an IOException closes the wrapper first.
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
		// Returns the result of disconnection, which the callers here do not use.
		if (czSocket.disconnection()) return true;
		return false;
	}

	// 파라미터 유효성 검사
	int iCheckParameter(int iValue, int iMinValue, int iMaxValue)
	{
		// Returns 0 when iValue is within the inclusive range, else -1.
		if (iValue >= iMinValue && iValue <= iMaxValue) return 0;
		return -1;
	}

	// 파라미터 유효성 검사
	int iCheckParameter(String inptstr, int iMinLen, int iMaxLen)
	{
		// Length in KSC5601 bytes, with any exception counted as 0; returns 0 when within
		// iMinLen..iMaxLen, else -1.
		byte[]		buffer	= null;
		int			icount	= 0;
		
		try
		{
			buffer	= inptstr.getBytes("KSC5601");
			icount = buffer.length;
		}
		catch(Exception e)
		{
			icount	= 0;
		}

		if (icount >= iMinLen && icount <= iMaxLen) return 0;

		return -1;
	}

	// 문자열 치환
	String strMaReplaceAll(String strBuffer, String strPattern, String strReplace)
	{
		// Replaces each occurrence of strPattern left to right, continuing after each replacement;
		// a null strBuffer gives an empty string.
		String strResult = "";
		String strRet = "";
		String tempbuffer = "";

		int iindex = 0;
		
		if( strBuffer == null ) return strResult;

		while( (iindex = strBuffer.indexOf(strPattern)) != -1 )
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
