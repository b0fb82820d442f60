/*
 * Builds and parses fixed-size packets whose first four bytes hold a big-endian signal ID and
 * whose remaining bytes hold KSC5601 text padded with zeros. The public methods use the 4096-byte
 * size. The package-private overloads take the size as an argument, so other header classes can
 * share the same layout.
 */
package com.talsara.fnets;

/**
 * ClientProgram 의 패킷 헤더 (4096 바이트)
 * [0..3] 시그널 ID (big-endian int), [4..4095] 데이터 (KSC5601, 나머지는 0)
 */
public class PacketDefine {

	public static final int PACKET_SIZE = 4096;

	public static byte[] makePacket(int iSigId, String strData) {
		return makePacket(iSigId, strData, PACKET_SIZE);
	}

	public static int getSigid(byte[] bytePacket) {
		// Rebuilds the int from the four header bytes, most significant first. For example, bytes
		// 00 00 35 00 give 0x3500.
		return ((bytePacket[0] & 0xFF) << 24) | ((bytePacket[1] & 0xFF) << 16)
			| ((bytePacket[2] & 0xFF) << 8) | (bytePacket[3] & 0xFF);
	}

	public static byte[] getData(byte[] bytePacket) {
		return getData(bytePacket, PACKET_SIZE);
	}

	// 헤더 크기가 다른 SmallPacketDefine, MiniPacketDefine 도 같이 쓴다
	static byte[] makePacket(int iSigId, String strData, int iPacketSize) {
		byte[] bytePacket = new byte[iPacketSize];
		bytePacket[0] = (byte)(iSigId >>> 24);
		bytePacket[1] = (byte)(iSigId >>> 16);
		bytePacket[2] = (byte)(iSigId >>> 8);
		bytePacket[3] = (byte)iSigId;
		if (strData != null) {
			byte[] byteData;
			try {
				// If the JVM lacks KSC5601, the platform default charset is used instead.
				byteData = strData.getBytes("KSC5601");
			} catch (java.io.UnsupportedEncodingException e) {
				byteData = strData.getBytes();
			}
			// Data longer than the packet minus its header is cut off. Shorter data leaves zeros
			// up to the end.
			System.arraycopy(byteData, 0, bytePacket, 4, Math.min(byteData.length, iPacketSize - 4));
		}
		return bytePacket;
	}

	static byte[] getData(byte[] bytePacket, int iPacketSize) {
		byte[] byteData = new byte[iPacketSize - 4];
		// The trailing zero padding is returned as part of the data. A packet shorter than
		// iPacketSize makes arraycopy throw.
		System.arraycopy(bytePacket, 4, byteData, 0, iPacketSize - 4);
		return byteData;
	}
}
