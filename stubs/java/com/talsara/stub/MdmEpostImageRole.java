package com.talsara.stub;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN for the TalsaRa MDM ePost image server of mdmdrm.MaEpostMakeImage (0x0B01 -> 0x2B01, 4096-byte headers).
 * Request: @0 "0000000000"(10), @10 four lengths (10 each), @50 date(16), @66 path(256); then the four blobs.
 * Writes a BMP of 32 x 32 cells drawn from the date and the blobs to the path (EpostImageRole.writeImage).
 * Reply "%05d%010d" with its length; 90001 for another form.
 */
public class MdmEpostImageRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		if (!x.field(0, 10).startsWith("0")) {
			x.reply(0x2B01, 90001, null);
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(x.byteData, 50, 16);
		for (int i = 0; i < 4; i++) bos.write(x.read(x.number(10 + i * 10, 10)));
		EpostImageRole.writeImage(x, 0x2B01, bos.toByteArray(), x.field(66, 256));
	}
}
