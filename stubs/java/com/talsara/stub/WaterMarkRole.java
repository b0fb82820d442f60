package com.talsara.stub;

import java.security.MessageDigest;

/**
 * STAND-IN for the TalsaRa watermark server of fps.mawatermark (0x0301 -> 0x3301, 4096-byte headers).
 * Request: @0 key(256), @256 strength(10), @266 length(10), then the data.
 * The stand-in's watermark: the bits of SHA-256(key), over and over, go into the lowest bit of every
 * strength-th byte of the data (every byte when the strength is below 1); the length stays the same.
 * Reply "%05d%010d" + the watermarked data; 90001 when no data came.
 */
public class WaterMarkRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		byte[] byteKeyBits = MessageDigest.getInstance("SHA-256").digest(x.field(0, 256).getBytes(StubExchange.KSC));
		int iStep = Math.max(1, (int)x.number(256, 10));
		byte[] byteData = x.read(x.number(266, 10));
		for (int i = 0, iBit = 0; i < byteData.length; i += iStep, iBit = (iBit + 1) % 256) {
			byteData[i] = (byte)((byteData[i] & 0xFE) | (byteKeyBits[iBit / 8] >> (iBit % 8) & 1));
		}
		x.reply(0x3301, byteData.length == 0 ? 90001 : 0, byteData);
	}
}
