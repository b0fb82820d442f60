package com.talsara.fnets;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 소켓을 관리해주는 클래스
 * 
 */
public class MiniClientProgram {


	/** 소켓 */
	Socket m_Socket  = null;

	/** InputStream 객체 */
	InputStream 	m_InputStream;
	/** OutputStream 객체 */
	OutputStream 	m_OutputStream;

	/**
	 * Socket을 연결한다.
	 */
	public boolean connection(String pServerIP, int pPort) throws IOException
	{
		// Calling connection again on a connected object first closes the old socket and its
		// streams, then opens a new one.
		if (m_Socket != null) // 이런 예가 있나?
			disconnection();

		// Unlike the timed overload, a failed connect here throws IOException to the caller
		// instead of returning false.
		m_Socket = new Socket(pServerIP, pPort);
		if (m_Socket == null)
			return false;

		// Reads block for at most 600000 ms, that is 10 minutes, then throw
		// SocketTimeoutException. setSoTimeOut can change this later.
		m_Socket.setSoTimeout(600000);
		m_InputStream = m_Socket.getInputStream();
		m_OutputStream = m_Socket.getOutputStream();

		return true;
	}

	/**
	 * Socket을 연결한다.
	 * 
	 * @param	pServerIP	: 외부와 연결할 IP
	 * @param	pPort 		: 외부와 연결할 서버 포트
	 * @param	pSoTimeout 	: 연결 타임 아웃 시간(초단위)
	 */
	public boolean connection(String pServerIP, int pPort, int pSoTimeout) throws IOException
	{
		if (m_Socket != null) // 이런 예가 있나?
			disconnection();

		m_Socket = new Socket();
		if (m_Socket == null)
			return false;
		try
		{
			// pSoTimeout is in seconds and only limits the connect itself, so 5 becomes 5000 ms.
			// Later reads use the fixed 10-minute timeout.
			m_Socket.connect (new InetSocketAddress (pServerIP, pPort),  pSoTimeout * 1000);
			m_Socket.setSoTimeout(600000);
			m_InputStream = m_Socket.getInputStream();
			m_OutputStream = m_Socket.getOutputStream();

			return true;
		}
		catch (IOException e)
		{
			// The field is cleared on failure, so every send method returns false until a later
			// connection succeeds.
			m_Socket = null;
			System.out.println("[TalsaRa Net Library] connection() exception [" + e.getMessage() + "]");

			return false;
		}
	}

	/**
	 * Socket을 닫는다.
	 */
	public boolean disconnection()
	{

		try
		{
			// With no socket open, closing does nothing and still reports true.
			if(m_Socket != null)
			{
				m_InputStream.close();
				m_OutputStream.close();

				m_Socket.close();
				m_Socket = null;

			}

			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Socket 타임 아웃
	 *
	 * @param	pSoTimeout	: 0이면 INFINITE이고 그렇지 않은 경우는 TIME_OUT 시간(초단위)
	 */
	public boolean setSoTimeOut ( int pSoTimeout)
	{
		try
		{
			if(m_Socket != null)
			{
				// Seconds are converted to milliseconds, so 30 becomes 30000. A value of 0 makes
				// reads wait without limit.
				m_Socket.setSoTimeout(pSoTimeout*1000);
				return true;
			}
			else
				return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * InputStream을 반환한다.
	 *
	 */
	public InputStream getInputStream()
	{
		return m_InputStream;
	}

	/**
	 * OutputStream을 반환한다.
	 *
	 */
	public OutputStream getOutputStream()
	{
		return m_OutputStream;
	}

	/**
	 * Socket을 통해 Packet의 Header를 전송
	 *
	 * @param   pSigid : 외부와 연결할 Packet의 Signid 값
	 * @param   pData  : 외부와 연결할 Packet의 Data
	 *
	 * @return	boolean   형으로 리턴  True or False
	 *
	 */
	public boolean sendPacketHeader(int pSigid, String pData)
	{
		if (m_Socket == null)
			return false;

		// The header is always PACKET_SIZE (256) bytes long. pData is cut to fit after the 4-byte
		// signal ID.
		byte[] sendBuffer = MiniPacketDefine.makePacket(pSigid, pData);
		try
		{
			m_OutputStream.write(sendBuffer, 0, MiniPacketDefine.PACKET_SIZE);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Socket을 통해 Packet의 Data를 전송
	 * sendPacketHeader()로 Header를 전송한 후에 필요시 사용한다.
	 *
	 * @param   pData  : 외부와 연결할 Packet의 Data
	 *
	 * @return	boolean   형으로 리턴  True or False
	 *
	 */
	public boolean sendPacketData(byte[] pData)
	{
		if (m_Socket == null)
			return false;

		// Bytes go out as they are, with no length prefix, so the receiver must learn the size
		// from an earlier header.
		DataOutputStream objDataOutputStream = new DataOutputStream(m_OutputStream);
		try
		{
			objDataOutputStream.write(pData);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Socket을 통해 바이너리 Data(첨부 파일 등)를 전송
	 * 파라미터의 바이너리 Data의 크기를 그대로 전송한다고 가정한다.
	 *
	 * @param   pSourceData : 외부와 연결할 Packet의 Binary Data
	 *
	 * @return	boolean   형으로 리턴  True or False
	 *
	 */
	public boolean sendPacketBinary(byte[] pSourceData)
	{
		if (m_Socket == null)
			return false;

		try
		{
			m_OutputStream.write(pSourceData, 0, pSourceData.length);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Socket을 통해 바이너리 Data(첨부 파일 등)를 전송
	 * 파라미터의 바이너리 Data를 pSendSize로 지정한 크기로 전송한다.
	 *
	 * @param   pSourceData : 외부와 연결할 Packet의 Binary Data
	 * @param	pSendSize	: 전송할 양 (pSourceData의 전체 크기와 같거나 작아야 한다.)
	 *
	 * @return	boolean   형으로 리턴  True or False
	 *
	 */
	public boolean sendPacketBinary(byte[] pSourceData, int pSendSize)
	{
		if (m_Socket == null)
			return false;

		try
		{
			// Only the first pSendSize bytes are sent, so pSendSize must not exceed
			// pSourceData.length.
			m_OutputStream.write(pSourceData, 0, pSendSize);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Socket을 통해 들어온 Packet의 Header를 수신
	 *
	 * @param	pSigid : 외부와 연결할 Packet의 Signid 값 (실제 리턴 되는 값이다.)
	 * @return	byte[] 형으로 리턴. 수신한 Header의 Data이며, 실패 시 "ERR"
	 */
	public byte[] receivePacketHeader(int[] pSigid)
	{
		// buf       -> 전달되어온 내용이 담겨 있다 ( 버퍼 )
		// byteRead  -> 읽혀진 버퍼의 사이즈

		int byteRead = 0;
		byte[] byteTemp = new byte[MiniPacketDefine.PACKET_SIZE];
		byte[] buf        = new byte[MiniPacketDefine.PACKET_SIZE];
		int totalRead = 0;
        int iRemainSize = MiniPacketDefine.PACKET_SIZE;

		boolean isRun = true; // 메시지 전달 여부
		String strErrMsg = new String("ERR");

		try
		{
			while(true)
			{
				// One read may return fewer bytes than asked for. The loop therefore fills the
				// next free part of buf until 256 bytes arrive or the stream ends.
				byteRead = m_InputStream.read(byteTemp, 0, iRemainSize);

				if(byteRead == -1)
					isRun = false;
				else
				{
					if(byteRead <= iRemainSize)
					{
						System.arraycopy(byteTemp, 0, buf, totalRead, byteRead);
						totalRead += byteRead;
						iRemainSize = MiniPacketDefine.PACKET_SIZE -totalRead;
					}
				}

				if(totalRead == MiniPacketDefine.PACKET_SIZE)
				{
					isRun = false;
				}

				if(!isRun)
				{
					isRun = true;

					break;
				}
			}
		}
		catch(Exception e)
		{
			// On an exception the caller gets the 3 bytes of "ERR" instead of the 252-byte data
			// part, and pSigid keeps its old value.
			return strErrMsg.getBytes();
		}

		// 헤더를 다 받지 못했으면 시그널 ID 를 넘기지 않는다 (호출 측의 시그널 검사에서 실패)
		if(totalRead == MiniPacketDefine.PACKET_SIZE)
			pSigid[0] = MiniPacketDefine.getSigid(buf);

		// The data part is returned even after a short read, and positions that were never read
		// stay zero.
		return MiniPacketDefine.getData(buf);
	}

	/**
	 * 메타 데이타를 수신한다.
	 * pSize 만큼의 메타 데이타를 수신해서 pDestOutStream에 쓴다. 
	 *	 
	 * @param   pDestOutStream 	: 메타 데이타를 기록할 OutputStream
	 * @param	pSize			: 버퍼의 크기 
	 *
	 * @return  int형 : -1            => 수신 실패
	 *					0           => 수신 성공
	 *
	 */
	public int iReadMetaStream(OutputStream pDestOutStream, int pSize)
	{
		int byteRead = 0;
		// The whole pSize block is held in memory and passed on only once it is complete.
		byte[] byteTemp = new byte[pSize];
		byte[] buf        = new byte[pSize];
		int totalRead = 0;
        int iRemainSize = pSize;
		int totalSize = 0;

		boolean isRun = true; // 메시지 전달 여부

		try
		{
			while(true)
			{
				// pDestOutStream receives nothing unless all pSize bytes arrive. An early end of
				// stream returns -1 and leaves it untouched.
				byteRead = m_InputStream.read(byteTemp, 0, iRemainSize);

				if(byteRead == -1)
				{
					isRun = false;

					totalSize = -1;
				}	
				else
				{
					if(byteRead <= pSize)
					{
						System.arraycopy(byteTemp, 0, buf, totalRead, byteRead);
						totalRead += byteRead;
						iRemainSize = pSize -totalRead;
					}
				}

				if(totalRead == pSize)
				{
					pDestOutStream.write(buf, 0, pSize);
					pDestOutStream.flush();

					isRun = false;
				}

				if(!isRun)
				{
					isRun = true;
					break;
				}
			}
		}
		catch(Exception e)
		{
			totalSize = -1;
		}

		// Only 0 (success) or -1 (end of stream or exception) can reach here.
		if (totalSize != 0)
			return totalSize;
		else
			return 0;
	}	

	/**
	 * Base64 인코딩된 Data String을 수신한다.
	 *
	 * @param	pSize : Base64 인코딩된 Data String의 크기
	 * @return	Base64 인코딩된 Data String
	 */
	public String iReadBase64Stream(int pSize)
	{
		int byteRead = 0;
		byte[] byteTemp = new byte[pSize];
		byte[] buf        = new byte[pSize];
		int totalRead     = 0;
        int iRemainSize      = pSize;
		String strBuf     = new String();

		boolean isRun = true; // 메시지 전달 여부

		try
		{
			while(true)
			{
				byteRead = m_InputStream.read(byteTemp, 0, iRemainSize);

				// An early end of stream, like an exception, returns null rather than a partial
				// string.
				if(byteRead == -1)
				{
					isRun = false;
					strBuf = null;

					break;
				}
				else
				{
					if(byteRead <= pSize)
					{
						System.arraycopy(byteTemp, 0, buf, totalRead, byteRead);
						totalRead += byteRead;
						iRemainSize = pSize -totalRead;
					}
				}

				if(totalRead == pSize)
				{
					isRun = false;
				}

				if(!isRun)
				{
					isRun = true;

					break;
				}
			}
		}
		catch(Exception e)
		{
			strBuf = null;
		}

		// The bytes are decoded with the platform default charset.
		if(strBuf != null)
			strBuf = new String(buf);

		return strBuf;
	}	

	/**
	 * 바이너리 Data를 Byte[]로 수신한다.
	 */
	public byte[] iReadBinaryStream(int pSize)
	{
		int byteRead = 0;
		byte[] byteTemp = new byte[pSize];
		byte[] buf        = new byte[pSize];
		int totalRead = 0;
        int iRemainSize = pSize;

		boolean isRun = true; // 메시지 전달 여부


		try
		{
			while(true)
			{
				byteRead = m_InputStream.read(byteTemp, 0, iRemainSize);

				// With pSize 0 the first read asks for zero bytes and returns 0, so an empty array
				// comes back at once.
				if(byteRead == -1)
					isRun = false;
				else 
				{ 
					if(byteRead <= pSize) 
					{ 
						System.arraycopy(byteTemp, 0, buf, totalRead, byteRead); 
						totalRead += byteRead; 
						iRemainSize = pSize -totalRead; 
					} 
				}

				if(totalRead == pSize)
				{
					isRun = false;
				}

				if(!isRun)
				{
					isRun = true;

					break;
				}
			}
		}
		catch(Exception e)
		{		
			return null; // 에러인 경우
		}

		if(totalRead != pSize)
			return null; // 다 받기 전에 스트림이 끝난 경우

		return buf;
	}

	/**
	 * 바이너리 Data를 특정 파일로 수신한다.
	 * 
	 * @param   pPathFileName	: 바이너리 데이타를 기록할 위치를 포함한 full path 파일 명
	 * @param   pBufSize		: 전송시 사용한 버퍼의 크기 
	 * @param   pFileSize		: 바이너리 Data의 총 사이즈
	 *
	 * @return  int형 : -1       => 수신 실패
	 *					그 외     => 수신한 바이트 수
	 */
	public int iReadAndSaveBinaryStream(String pPathFileName, int pBufSize, int pFileSize)
	{
		int byteRead = 0;
		int totalSize = 0;
		boolean isRun = true;
		int iBufSize  = 0;

		// The buffer never exceeds the file size. For example, pBufSize 8192 with pFileSize 1000
		// allocates 1000 bytes.
		if (pBufSize > pFileSize)
			iBufSize = pFileSize;
		else
			iBufSize = pBufSize;

		byte[] buf = new byte[iBufSize];

		try
		{
			File file                  = new File(pPathFileName);
			// An existing file at pPathFileName is overwritten, not appended to.
			BufferedOutputStream out   = new BufferedOutputStream(new FileOutputStream(file));

			while(true)
			{
				// 파일 크기를 넘어서 읽지 않도록 남은 크기만큼만 읽는다.
				byteRead = m_InputStream.read(buf, 0, Math.min(iBufSize, pFileSize - totalSize));

				if(byteRead == -1)
				{
					isRun = false;
				}				
				else
				{
					out.write(buf, 0, byteRead);
					totalSize += byteRead;

				}
				
				// If the stream ends early, the loop stops and returns the short byte count, and
				// the partial file stays on disk.
				if(totalSize == pFileSize)
				{
					isRun = false;
				}

				if (!isRun)
				{
					isRun = true;
					break;
				}
			}

			out.close();
		}
		catch (Exception e)
		{
			System.out.println("[TalsaRa Net Library] iReadAndSaveBinaryStream() exception [" + e.getMessage() + "]");

			return -1; // 에러인 경우
		}
		
		return totalSize;
	}	
}
