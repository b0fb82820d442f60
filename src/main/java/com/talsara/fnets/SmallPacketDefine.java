package com.talsara.fnets;

/**
 * SmallClientProgram 의 패킷 헤더 (1024 바이트)
 * [0..3] 시그널 ID (big-endian int), [4..1023] 데이터 (KSC5601, 나머지는 0)
 */
public class SmallPacketDefine {

	/**
	 * This length is used both to build and to read packets, so both sides must agree on 1024
	 * bytes.
	 */
	public static final int PACKET_SIZE = 1024;

	public static byte[] makePacket(int iSigId, String strData) {
		return PacketDefine.makePacket(iSigId, strData, PACKET_SIZE);
	}

	public static int getSigid(byte[] bytePacket) {
		return PacketDefine.getSigid(bytePacket);
	}

	public static byte[] getData(byte[] bytePacket) {
		return PacketDefine.getData(bytePacket, PACKET_SIZE);
	}
}
