package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * STAND-IN for the TalsaRa servers: one client connection, with the header I/O that the client socket
 * wrappers (ClientProgram, SmallClientProgram, MiniClientProgram) use.
 * Header: 4-byte big-endian signal id, then the data part, text in MS949, zero-filled.
 */
public class StubExchange implements AutoCloseable {

	public static final Charset KSC = Charset.forName("MS949");

	public final Socket socket;
	public final DataInputStream in;
	public final OutputStream out;
	public final int iHeaderSize;

	/** the last header read */
	public int iSig;
	public byte[] byteData;

	StubExchange(Socket socket, int iHeaderSize) throws IOException {
		this.socket = socket;
		this.iHeaderSize = iHeaderSize;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = socket.getOutputStream();
	}

	/** reads one header; returns its signal id */
	public int readHeader() throws IOException {
		byte[] byteHeader = new byte[iHeaderSize];
		in.readFully(byteHeader);
		iSig = ((byteHeader[0] & 0xFF) << 24) | ((byteHeader[1] & 0xFF) << 16) | ((byteHeader[2] & 0xFF) << 8) | (byteHeader[3] & 0xFF);
		byteData = new byte[iHeaderSize - 4];
		System.arraycopy(byteHeader, 4, byteData, 0, byteData.length);
		return iSig;
	}

	/** the header field at a byte offset of the data part, NUL and blanks trimmed */
	public String field(int iOffset, int iWidth) {
		int iEnd = Math.min(iOffset + iWidth, byteData.length);
		int iStop = iOffset;
		while (iStop < iEnd && byteData[iStop] != 0) iStop++;
		return new String(byteData, iOffset, iStop - iOffset, KSC).trim();
	}

	/** a numeric header field, 0 when empty */
	public long number(int iOffset, int iWidth) {
		String str = field(iOffset, iWidth);
		return str.isEmpty() ? 0 : Long.parseLong(str);
	}

	/** a decimal number of iWidth bytes in the body (blanks trimmed) */
	public long readNumber(int iWidth) throws IOException {
		return Long.parseLong(new String(read(iWidth), KSC).trim());
	}

	public byte[] read(long lLength) throws IOException {
		byte[] byteBody = new byte[(int)lLength];
		in.readFully(byteBody);
		return byteBody;
	}

	/** reads until the client stops sending or closes (waits iQuietMillis for more) */
	public byte[] readAvailable(int iQuietMillis) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		socket.setSoTimeout(iQuietMillis);
		byte[] byteBuf = new byte[8192];
		try {
			int n;
			while ((n = in.read(byteBuf)) > 0) bos.write(byteBuf, 0, n);
		} catch (java.net.SocketTimeoutException e) {
		} finally {
			socket.setSoTimeout(0);
		}
		return bos.toByteArray();
	}

	/** writes a header whose data part is the text (MS949), zero-filled */
	public void writeHeader(int iSigId, String strText) throws IOException {
		byte[] byteHeader = new byte[iHeaderSize];
		byteHeader[0] = (byte)(iSigId >>> 24);
		byteHeader[1] = (byte)(iSigId >>> 16);
		byteHeader[2] = (byte)(iSigId >>> 8);
		byteHeader[3] = (byte)iSigId;
		byte[] byteText = strText.getBytes(KSC);
		System.arraycopy(byteText, 0, byteHeader, 4, Math.min(byteText.length, iHeaderSize - 4));
		out.write(byteHeader);
	}

	/** the usual reply: header with "%05d%010d" (code, body length), then the body */
	public void reply(int iSigId, int iCode, byte[] byteBody) throws IOException {
		int iLength = byteBody == null ? 0 : byteBody.length;
		replyHeader(iSigId, iCode, iLength);
		if (iLength > 0) out.write(byteBody);
		out.flush();
	}

	/** the reply header alone: "%05d%010d" (code, a length the client reads but no body follows for) */
	public void replyHeader(int iSigId, int iCode, long lLength) throws IOException {
		writeHeader(iSigId, String.format("%05d%010d", iCode, lLength));
	}

	public void close() throws IOException {
		try { out.flush(); } catch (IOException e) { }
		socket.close();
	}

}
