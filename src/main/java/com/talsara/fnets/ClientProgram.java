/*
 * Wraps one TCP socket and its two streams to connect, set read timeouts, write packets and read
 * exact byte counts. A connection call must come first: every send checks m_Socket and returns
 * false without it, and every read uses the m_InputStream set there. A new connection closes any
 * previous one. Writes send either a header of PacketDefine.PACKET_SIZE bytes built by
 * PacketDefine.makePacket or raw bytes. Reads loop over InputStream.read, since one read may
 * return fewer bytes than asked, and collect a fixed count into an array, string, output stream or
 * file. Most failures are printed to standard output and reported as false, -1 or null rather than
 * thrown.
 */
package com.talsara.fnets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/*
    소켓 네트워킹에 대한 상위 래퍼 클래스
*/
public class ClientProgram {
    // 변수 선언
        Socket m_Socket = null;
        /**
         * Set on each successful connection; disconnection closes them but keeps the references.
         */
        InputStream m_InputStream;
        OutputStream m_OutputStream;

    //[ public ] method
    // 소켓 생성하기
    public boolean connection( String sHostname, int iPort ) throws IOException {
        // Opens a socket, blocking with no connect timeout, and sets a 300000 ms (300 second) read
        // timeout. Connect errors reach the caller as IOException.
        if ( m_Socket != null ) { disconnection(); }
        m_Socket = new Socket( sHostname, iPort );
        if ( m_Socket == null ) { return false; }

        m_Socket.setSoTimeout( 300000 );

        m_InputStream = m_Socket.getInputStream();
        m_OutputStream = m_Socket.getOutputStream();

        return true;
    }

    // 소켓 생성하기
    public boolean connection( String sHostname, int iPort, int iTimeout ) throws IOException
    {
        // Connects with a timeout given in seconds, so 30 becomes 30000 ms, and sets a 300 second
        // read timeout. A connect error is caught here: m_Socket is cleared and false is returned
        // instead of an exception. Any earlier socket has already been closed by then.
        if ( m_Socket != null ) { disconnection(); }
        m_Socket = new Socket();
        if ( m_Socket == null ) { return false; }

		try {
			m_Socket.connect(new InetSocketAddress(sHostname, iPort), iTimeout*1000);
	        m_Socket.setSoTimeout( 300000 );
	        m_InputStream = m_Socket.getInputStream();
	        m_OutputStream = m_Socket.getOutputStream();
	
	        return true;
		} catch( IOException strE ) {
			m_Socket = null;
			System.out.println("[TalsaRa Net Library] connection() exception [" + strE.getMessage() + "]");

			return false;
		}
    }

    // 소켓을 끊는다.
    public boolean disconnection()
    {
        // Closes input, output and socket, then clears m_Socket; with no socket it just returns
        // true. If a close throws, false is returned and m_Socket keeps its value.
        try {
            if ( m_Socket != null ) {
                m_InputStream.close();
                m_OutputStream.close();
                m_Socket.close();
				m_Socket = null;
            }

            return true;
        } catch( IOException strE ) {
            System.out.println("[TalsaRa Net Library] disconnection() exception [" + strE.getMessage() + "]");
        }

        return false;
    }

    // 소켓에 타임아웃 시간을 설정한다.
    public boolean setSoTimeOut( int iSecond ) {
        // Takes seconds and converts them to milliseconds, so 300 becomes 300000. Returns false
        // when no socket is open or the setting fails.
        int iCount = 1;
        boolean bReturn = false;
        try {
            if ( m_Socket != null ) {
                m_Socket.setSoTimeout( iSecond * 1000 );                    // socket read time-out (second)
                bReturn = true;
            }

            return bReturn;
        } catch( IOException strE ) {
            return false;
        }
    }

    // 소켓 가져오기
    public InputStream getInputStream()
    {
        return m_InputStream;
    }

    public OutputStream getOutputStream()
    {
        return m_OutputStream;
    }

    // 패킷 데이터 보내기
    public boolean sendPacketHeader( int iSignalId, String strPdu )
    {
        // Writes exactly PACKET_SIZE bytes of the packet built from the signal id and the PDU
        // text.
        if ( m_Socket == null ) { return false; }

        byte [] byteBuffer = PacketDefine.makePacket(iSignalId, strPdu);

        try {
            m_OutputStream.write(byteBuffer,0,PacketDefine.PACKET_SIZE);
            return true;
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] sendPacketHeader() exception [" + strE.getMessage() + "]");
            return false;
        }
    }

    /**
     * DataOutputStream.write sends the whole array to the socket stream. The wrapper itself is not
     * closed, so the socket stays open.
     */
    public boolean sendPacketData(byte [] byteData) {
        if ( m_Socket == null )
            return false;

        DataOutputStream ds = new DataOutputStream(m_OutputStream);
        try {
            ds.write(byteData);
            return true;
        } catch (Exception strE) {
            System.out.println("[TalsaRa Net Library] sendPacketData() exception [" + strE.getMessage() + "]");
        }

        return false;
    }

    // 패킷 데이터 보내기
    public boolean sendPacketBinary( byte [] byteBuffer )
    {
        // Writes all of byteBuffer; returns false when not connected or on a write error.
        if ( m_Socket == null ) { return false; }

        try {
            m_OutputStream.write(byteBuffer,0,byteBuffer.length);
            return true;
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] sendPacketBinary() exception [" + strE.getMessage() + "]");
            return false;
        }
    }

    // 패킷 데이터 보내기
    public boolean sendPacketBinary( byte [] byteBuffer, int iWriteSize )
    {
        // Writes only the first iWriteSize bytes.
        if ( m_Socket == null ) { return false; }

        try {
            m_OutputStream.write(byteBuffer,0,iWriteSize);
            return true;
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] sendPacketBinary() exception [" + strE.getMessage() + "]");
            return false;
        }
    }

    // 패킷 데이터 읽기
    public byte [] receivePacketHeader( int [] iSignalId )
    {
        //[ LOCAL ENV ]
        byte [] byteTemp = new byte[PacketDefine.PACKET_SIZE];                  // 버퍼 변수
        // Reads until PACKET_SIZE bytes arrive or the stream ends. Each read fills byteTemp from
        // index 0 and the bytes are copied after those already held, so reads of 30 bytes and then
        // the remainder land at 0 and at 30. At an end of stream before the full size, the data of
        // the partly filled buffer is still returned. After an exception, null is returned.
        byte [] byteBuffer = new byte[PacketDefine.PACKET_SIZE];
        int iRange = 0;                                     // 읽은 데이터 크기
        boolean bFlag = true;
        int iReadSize = 0;                                  // 데이터 개수
        int iRemainPacketSize = PacketDefine.PACKET_SIZE;                       // 패킷 사이즈
        boolean s_bFlags = false;

        try {
            do {
                iRange = m_InputStream.read( byteTemp, 0, iRemainPacketSize );
                if ( iRange == -1 ) { bFlag = false; }
                else if ( iRange <= iRemainPacketSize ) {
                    System.arraycopy(byteTemp, 0, byteBuffer, iReadSize, iRange);
                    iReadSize += iRange;
                    iRemainPacketSize = PacketDefine.PACKET_SIZE - iReadSize;
                }

                if ( iReadSize == PacketDefine.PACKET_SIZE ) { bFlag = false; }
            } while( bFlag == true );
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] receivePacketHeader() exception [" + strE.getMessage() + "]");

            s_bFlags = true;
        }

        if ( s_bFlags == false ) {
            // 헤더를 다 받지 못했으면 시그널 ID 를 넘기지 않는다 (호출 측의 시그널 검사에서 실패)
            if ( iReadSize == PacketDefine.PACKET_SIZE ) { iSignalId[0] = PacketDefine.getSigid(byteBuffer); }
            return PacketDefine.getData(byteBuffer);
        }

        return null;
    }

    /**
     * Collects exactly iLength bytes and writes them to strOutputStream in one write and flush,
     * but only once all have arrived. Returns 0 on success and -1 on an exception or on end of
     * stream before that point, in which case nothing is written. With iLength 0 the zero-length
     * read returns 0 and the call succeeds at once.
     */
    public int iReadMetaStream( OutputStream strOutputStream, int iLength )
    {
        //[ LOCAL ENV ]
        byte [] byteTemp = new byte[iLength];           // 버퍼 변수
        byte [] byteBuffer = new byte[iLength];
        boolean bFlag = true;
        int iRange = 0;                                 // 읽은 데이터 크기
        int iReadSize = 0;                              // 데이터 개수
        int iRemainPacketSize = iLength;                // 패킷 사이즈
        InputStream strBufferedInputStream = m_InputStream;
        boolean s_bFlag = false;
        int s_iReturn = 0;

        try {
            do {
                iRange = strBufferedInputStream.read( byteTemp, 0, iRemainPacketSize );
                if ( iRange == -1 ) { bFlag = false; s_iReturn = -1; }
                else if ( iRange <= iLength ) {
                    System.arraycopy(byteTemp, 0, byteBuffer, iReadSize, iRange);
                    iReadSize += iRange;
                    iRemainPacketSize = iLength - iReadSize;
                }

                if ( iReadSize == iLength ) {
                    strOutputStream.write(byteBuffer, 0, iLength);
                    strOutputStream.flush();
                    bFlag = false;
                }
            } while( bFlag == true ) ;
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadMetaStream() exception [" + strE.getMessage() + "]");
            return -1;
        }

        if ( s_iReturn != 0 ) {
            return s_iReturn;
        }

        return 0;
    }

    /**
     * Copies up to iLimit bytes straight through in chunks of min(iBufferLimit, iLimit). Example:
     * iBufferLimit 4096 and iLimit 10000 ask for 4096, 4096, then 1808. Returns the bytes copied,
     * which is fewer than iLimit if the stream ends first (then without a flush), or -1 on an
     * exception.
     */
    public int iReadMetaStream( OutputStream strOutputStream, int iBufferLimit, int iLimit )
    {
        //[ LOCAL ENV ]
        int s_iReturn = 0;
        int iReadSize = 0;                              // 데이터 개수
        boolean bFlag = true;
        int iRange = 0;                                 // 읽은 데이터 크기
        int s_iLoadSize = 0;
        if ( (iBufferLimit > iLimit) ) { s_iLoadSize = iLimit; }
        else { s_iLoadSize = iBufferLimit; }
        byte [] byteTemp = new byte[s_iLoadSize];           // 버퍼 변수

        try {
            do {
                iRange = m_InputStream.read( byteTemp, 0, Math.min( s_iLoadSize, iLimit - iReadSize ) );
                if ( iRange == -1 ) { bFlag = false; }
                else {
                    strOutputStream.write(byteTemp, 0, iRange);
                    iReadSize += iRange;
                }

                if ( (iReadSize == iLimit) ) {
                    strOutputStream.flush();
                    bFlag = false;
                }
            } while( bFlag == true ) ;
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadAndSaveBinaryStream() exception [" + strE.getMessage() + "]");
            return -1;
        }

        if ( s_iReturn != 0 ) {
            return s_iReturn;
        }

        return iReadSize;
    }

    /**
     * Reads exactly iLength bytes and turns them into a String with the platform default charset;
     * no other decoding is done. Returns null on an early end of stream or an exception.
     */
    public String iReadBase64Stream( int iLength ) {
        //[ LOCAL ENV ]
        boolean bFlag = true;
        int s_iReturn = 0;
        byte [] byteTemp = new byte[iLength];           // 버퍼 변수
        byte [] byteBuffer = new byte[iLength];
        int iRange = 0;                                 // 읽은 데이터 크기
        int iReadSize = 0;                              // 데이터 개수
        int iRemainPacketSize = iLength;                // 패킷 사이즈
        String s_strResult = new String();
        boolean s_bFlag = false;

        try {
            do {
                iRange = m_InputStream.read( byteTemp, 0, iRemainPacketSize );
                if ( iRange == -1 ) { bFlag = false; s_iReturn = -1; }
                else if ( iRange <= iLength ) {
                    System.arraycopy(byteTemp, 0, byteBuffer, iReadSize, iRange);
                    iReadSize += iRange;
                    iRemainPacketSize = iLength - iReadSize;
                }

                if ( iReadSize == iLength ) { bFlag = false; }
            } while( bFlag == true );
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadBase64Stream() exception [" + strE.getMessage() + "]");
            s_bFlag = true;
        }

        if ( s_bFlag == false && s_iReturn == 0 ) {
            return new String( byteBuffer );
        }

        return null;
    }

    /**
     * Reads up to iLength bytes into a new array. When the stream ends early, the array still
     * comes back with its unread tail left as zeros. Only an exception gives null.
     */
    public byte [] iReadBinaryStream( int iLength ) {
        //[ LOCAL ENV ]
        boolean bFlag = true;
        byte [] byteTemp = new byte[iLength];           // 버퍼 변수
        byte [] byteBuffer = new byte[iLength];
        int iRange = 0;                                 // 읽은 데이터 크기
        int iReadSize = 0;                              // 데이터 개수
        int iRemainPacketSize = iLength;                // 패킷 사이즈
        boolean s_bFlag = false;

        try {
            do {
                iRange = m_InputStream.read( byteTemp, 0, iRemainPacketSize );
				// stream이 끝났을 경우 성공으로 처리한다.
                if ( iRange == -1 ) { bFlag = false; }
                else if ( iRange <= iLength ) {
                    System.arraycopy(byteTemp, 0, byteBuffer, iReadSize, iRange);
                    iReadSize += iRange;
                    iRemainPacketSize = iLength - iReadSize;
                }

                if ( iReadSize == iLength ) { bFlag = false; }
                try {
                    // The 10 ms pause follows every read, the last one included, so each call
                    // takes at least 10 ms. An interrupt during the pause is ignored.
                    Thread.sleep(10);
                } catch( Exception k ) {;}
            } while( bFlag == true );
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadBinaryStream() exception [" + strE.getMessage() + "]");
            s_bFlag = true;
        }

        if ( s_bFlag == false ) {
            return byteBuffer;
       }

        return null;
    }

    /**
     * Copies everything until the stream ends and returns the byte count; on an exception the
     * count so far is returned. iBufferSize must be positive, since a read into an empty array
     * returns 0 and never -1.
     */
    public int iReadPrtStream(int iBufferSize, OutputStream strOutputStream) {
        //[ LOCAL ENV ]
        byte [] byteBuffer = new byte[iBufferSize];

        int iRead = 0;
        int iRe = 1;
        int iResult = 0;
        try {
            while(( iRead = m_InputStream.read( byteBuffer) ) != -1) {
                strOutputStream.write( byteBuffer, 0, iRead );
                iResult += iRead;
            }
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadPrtStream() exception [" + strE.getMessage() + "]");
        }
        return iResult;
    }

    /**
     * Creates or overwrites strFilename and saves up to iLimit bytes in chunks of
     * min(iBufferLimit, iLimit), asking each read for no more than what remains. Returns the bytes
     * saved, which is fewer than iLimit if the stream ends, or -1 on an exception.
     */
    public int iReadAndSaveBinaryStream( String strFilename, int iBufferLimit, int iLimit )
    {
        //[ LOCAL ENV ]
        int s_iReturn = 0;
        int iReadSize = 0;                              // 데이터 개수
        boolean bFlag = true;
        int iRange = 0;                                 // 읽은 데이터 크기
        int s_iLoadSize = 0;
        if ( iBufferLimit > iLimit ) {
            s_iLoadSize = iLimit;
        } else {
            s_iLoadSize = iBufferLimit;
        }
        byte [] byteTemp = new byte[s_iLoadSize];           // 버퍼 변수

        try {
            File s_cfsFile = new File( strFilename );
            BufferedOutputStream strBufferedOutputStream = new BufferedOutputStream( new FileOutputStream( s_cfsFile ) );
            int iRemainSize = 0;
            do {
                iRemainSize = iLimit - iReadSize;
                if ( iRemainSize < s_iLoadSize ) {
                    iRange = m_InputStream.read( byteTemp, 0, iRemainSize );
                } else {
                    iRange = m_InputStream.read( byteTemp, 0, s_iLoadSize );
                }
                if ( iRange == -1 ) { bFlag = false; }
                else {
                    strBufferedOutputStream.write(byteTemp, 0, iRange);
                    iReadSize += iRange;
                }

                if ( (iReadSize == iLimit) ) { bFlag = false; }
            } while( bFlag == true ) ;

            strBufferedOutputStream.close();
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadAndSaveBinaryStream() exception [" + strE.getMessage() + "]");
            return -1;
        }

        if ( s_iReturn != 0 ) {
            return s_iReturn;
        }

        return iReadSize;
    }

    // 수신 데이터를 파일에 저장하면서 메타 데이터를 함께 기록한다.
    // iEndPoint가 0이면 파일 앞에, 1이면 파일 끝에 기록한다.
    public int iReadAndSaveBinaryStream( String strFilename, int iBufferLimit, int iLimit, byte [] byteMeta, int iEndPoint )
    {
        //[ LOCAL ENV ]
        int s_iReturn = 0;
        // Reads the same way as the other overload, and writes byteMeta only if it is longer than
        // 5 bytes; iEndPoint values other than 0 and 1 write no meta at all. The return counts
        // data bytes only, so 20 meta bytes and 1000 data bytes give a 1020 byte file and a result
        // of 1000.
        int iReadSize = 0;                              // 데이터 개수
        boolean bFlag = true;
        int iRange = 0;                                 // 읽은 데이터 크기
        int s_iLoadSize = 0;
        if ( iBufferLimit > iLimit ) {
            s_iLoadSize = iLimit;
        } else {
            s_iLoadSize = iBufferLimit;
        }
        byte [] byteTemp = new byte[s_iLoadSize];           // 버퍼 변수

        try {
            File s_cfsFile = new File( strFilename );
            BufferedOutputStream strBufferedOutputStream = new BufferedOutputStream( new FileOutputStream( s_cfsFile ) );

            if ( ( iEndPoint == 0 ) && ( byteMeta.length > 5 ) ) {
                strBufferedOutputStream.write( byteMeta, 0, byteMeta.length );
            }

            int iRemainSize = 0;

            do {
                iRemainSize = iLimit - iReadSize;
                if ( iRemainSize < s_iLoadSize ) {
                    iRange = m_InputStream.read( byteTemp, 0, iRemainSize );
                } else {
                    iRange = m_InputStream.read( byteTemp, 0, s_iLoadSize );
                }
                if ( iRange == -1 ) { bFlag = false; }
                else {
                    strBufferedOutputStream.write(byteTemp, 0, iRange);
                    iReadSize += iRange;
                }

                if ( (iReadSize == iLimit) ) { bFlag = false; }
            } while( bFlag == true ) ;

            if ( ( iEndPoint == 1 ) && ( byteMeta.length > 5 ) ) {
                strBufferedOutputStream.write( byteMeta, 0, byteMeta.length );
            }

            strBufferedOutputStream.close();
        } catch( Exception strE ) {
            System.out.println("[TalsaRa Net Library] iReadAndSaveBinaryStream() exception [" + strE.getMessage() + "]");
            return -1;
        }

        if ( s_iReturn != 0 ) {
            return s_iReturn;
        }

        return iReadSize;
    }
}
