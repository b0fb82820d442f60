/*
 * Keeps one TCP socket to a server and sends and reads fixed-size packets over it. connection must
 * be called first: it opens the socket, closing any earlier one, and caches its streams. Every
 * send and read method then uses those streams, and disconnection closes them. A header is a
 * PACKET_SIZE block built by SmallPacketDefine.makePacket and split by getSigid and getData. The
 * iRead methods read a caller-given number of bytes, looping because one read may return fewer
 * bytes than asked.
 */
package com.talsara.fnets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SmallClientProgram{

    Socket m_Socket = null;
	InputStream m_InputStream;
	OutputStream m_OutputStream;

	public boolean connection(String serverip,int port) throws IOException
	{
		boolean boolStatus = true;
		
		// Reconnecting closes the old socket and streams first, so only one connection is held at
		// a time.
		if(m_Socket != null)	disconnection();

		m_Socket = new Socket(serverip,port);
		if(m_Socket == null)
		{
			return false;
		}
		// The timeout is 120000 ms, or 120 s. A read that blocks longer throws, and each read
		// method catches that and treats it as a failure.
		m_Socket.setSoTimeout(120000);

		m_InputStream = m_Socket.getInputStream();
		m_OutputStream = m_Socket.getOutputStream();

		return boolStatus;
	}

	public boolean disconnection()
	{
		try
		{
			// With no open socket nothing is closed, and the call still returns true.
			if(m_Socket != null)
			{
				m_InputStream.close();
				m_OutputStream.close();
				m_Socket.close();
				// The socket is cleared only after all three closes succeed. If one throws, the
				// method returns false and m_Socket stays set.
				m_Socket = null;
			}

			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public boolean setSoTimeOut(int i_sec)
	{
		boolean l_status = true;
		
		try
		{
			if(m_Socket != null)
			{
				// The argument is in seconds and is turned into milliseconds here, so 30 becomes
				// 30000.
				m_Socket.setSoTimeout(i_sec*1000);
			}
			else
			{
				l_status = false;
			}
		}
		catch(IOException e)
		{
			l_status = false;
		}

		return l_status;
	}

	public InputStream getInputStream()
	{
		return m_InputStream;
	}

	public OutputStream getOutputStream()
	{
		return m_OutputStream;
	}

	public boolean sendPacketHeader(int SigId,String Data)
	{
		if(m_Socket == null)
		{
			return false;
		}

		boolean l_boolStatus = true;
		byte[] sendPacket = SmallPacketDefine.makePacket(SigId, Data);		

		try
		{
			// Exactly PACKET_SIZE bytes go out, whatever the length of Data.
			m_OutputStream.write(sendPacket, 0, SmallPacketDefine.PACKET_SIZE);
		}
		catch(Exception e)
		{
			l_boolStatus = false;
		}

		return l_boolStatus;
	}

	public boolean sendPacketData(byte[] data)
	{
		if(m_Socket == null)
		{
			return false;
		}

		boolean l_boolStatus = true;
		DataOutputStream dos = new DataOutputStream(m_OutputStream);
		try
		{
			dos.write(data);
		}
		catch(Exception e)
		{
			l_boolStatus = false;
		}
		return l_boolStatus;
	}

	public boolean sendPacketBinary(byte[] binaryData)
	{
		if(m_Socket == null)
		{
			return false;
		}

		boolean l_boolStatus = true;
		
		try
		{
			
			m_OutputStream.write(binaryData,0,binaryData.length);
		}
		catch(Exception e)
		{
			l_boolStatus = false;
		}

		return l_boolStatus;
	}

	/**
	 * o_sigid is an out parameter. Element 0 gets the signal id only when a whole header arrived,
	 * and is otherwise left unchanged.
	 */
	public byte[] receivePacketHeader(int[] o_sigid)
	{
		byte[] o_ReadPacket=new byte[SmallPacketDefine.PACKET_SIZE];
		byte[] buffer = new byte[SmallPacketDefine.PACKET_SIZE];
		int size = 0;
		boolean isRead = true;
		int total = 0;
		int buffer_max = SmallPacketDefine.PACKET_SIZE;
		
		try 
		{
			// keep reading until a full 1024-byte header has arrived
			do
			{
				// buffer_max shrinks so no read goes past the header. If PACKET_SIZE were 1024, a
				// first read of 600 bytes would leave 424 for the next.
				size = m_InputStream.read(buffer,0,buffer_max);

				// End of stream stops the loop with total still short.
				if(size == -1)
				{
					isRead = false;
					continue;
				}

				if(size <= buffer_max)
				{
					System.arraycopy(buffer, 0, o_ReadPacket, total, size);
					total = total + size;
					buffer_max = SmallPacketDefine.PACKET_SIZE - total;
				}

				if(total == SmallPacketDefine.PACKET_SIZE)
				{
					isRead = false;
				}
			}while(isRead);
		}catch (Exception e) {
			// Errors, timeouts included, are only logged; the partly filled packet still goes on
			// to getData.
			System.out.println("[TalsaRa] receivePacketHeader error...!!!");
		}

		// 헤더를 다 받지 못했으면 시그널 ID 를 넘기지 않는다 (호출 측의 시그널 검사에서 실패)
		if(total == SmallPacketDefine.PACKET_SIZE)
			o_sigid[0] = SmallPacketDefine.getSigid(o_ReadPacket);
			
		// Bytes never received stay zero in o_ReadPacket.
		return SmallPacketDefine.getData(o_ReadPacket);
	}

	/**
	 * Reads exactly totalSize bytes into memory and writes them to out in one write only after all
	 * have arrived. Returns 0 on success and -1 on early end of stream or any exception; out is
	 * not closed here.
	 */
	public int iReadMetaStream(OutputStream out,int totalSize)
	{

		int err_Mode=0;
		byte[] buffer = new byte[totalSize];
		byte[] tmpData = new byte[totalSize];
		int size = 0;
		boolean isRead = true;
		int total = 0;
		int r_bufferMax = totalSize;
		
		try 
		{
			do
			{
				size = m_InputStream.read(buffer,0,r_bufferMax);

				if(size == -1)
				{
					isRead = false;
					// On early end nothing is written to out.
					err_Mode = -1;
					continue;
				}

				if(size <= totalSize)
				{
					System.arraycopy(buffer, 0, tmpData, total, size);
					total = total + size;
					r_bufferMax = totalSize - total;
				}

				if(total == totalSize)
				{
					out.write(tmpData, 0, totalSize);
					out.flush();
					isRead = false;
				}
			}while(isRead);
		} 
		catch (Exception e)
		{
			err_Mode = -1;
			return err_Mode;
		}

		if(err_Mode != 0)
			return err_Mode;
		else
			return 0;
	}

	/**
	 * Reads exactly Blocksize bytes and turns them into a String with the platform default
	 * charset. Returns null on early end or an exception.
	 */
	public String iReadBase64Stream(int Blocksize)
	{

		int err_Mode=0;
		byte[] buffer = new byte[Blocksize];
		byte[] tmpData = new byte[Blocksize];
		int size = 0;
		boolean isRead = true;
		int total = 0;
		int r_bufferMax = Blocksize;
		String base64Data = new String();
		
		try 
		{
			do
			{
				size = m_InputStream.read(buffer,0,r_bufferMax);

				if(size == -1)
				{
					isRead = false;
					err_Mode = -1;
					continue;
				}

				if(size <= Blocksize)
				{
					System.arraycopy(buffer, 0, tmpData, total, size);
					total = total + size;
					r_bufferMax = Blocksize - total;
				}

				if(total == Blocksize)
				{
					isRead = false;
				}
			}while(isRead);
		} 
		catch (Exception e)
		{
			err_Mode = -1;
		}

		if(err_Mode != 0)
			return null;

		base64Data = new String(tmpData);
		return base64Data;
	}

	/**
	 * Reads exactly call_Blocksize bytes and returns null if fewer arrived. With a size of 0, one
	 * zero-length read ends the loop and an empty array is returned.
	 */
	public byte[] iReadBinaryStream(int call_Blocksize)
	{


		byte[] buffer = new byte[call_Blocksize];
		byte[] tmpData = new byte[call_Blocksize];
		int size = 0;
		boolean isRead = true;
		int total = 0;
		int r_bufferMax = call_Blocksize;

		try 
		{
			do
			{
				size = m_InputStream.read(buffer,0,r_bufferMax);

				if(size == -1)
				{
					isRead = false;
					continue;
				}

				if(size <= call_Blocksize)
				{
					System.arraycopy(buffer, 0, tmpData, total, size);
					total = total + size;
					r_bufferMax = call_Blocksize - total;
				}

				if(total == call_Blocksize)
				{
					isRead = false;
				}
			}while(isRead);
		} 
		catch (Exception e)
		{
		}

		// 읽기 오류나 스트림이 일찍 끝나 다 받지 못한 경우
		if(total != call_Blocksize)
			return null;
		
		return tmpData;
	}

}
