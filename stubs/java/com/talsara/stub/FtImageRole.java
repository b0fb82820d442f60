package com.talsara.stub;

/**
 * STAND-IN for the TalsaRa FT image server of fps.MaFpsMakeFtImage (0x0E00 -> 0x2E00, 4096-byte headers).
 * Request: @0 action(10), @10 log(1), @11 user id(64), @75 user name(128), @203 watermark key(64), @267 font key(64),
 * @331 font size(3), @334 x(3), @337 y(10), @347 db type(10), @357 image length(10), @367 cert length(10),
 * @377 background length(10), @387 FT file name(512), @899 FPS file key(128), @1027 conversion type(3);
 * then the image, the cert and the background (each only when its length is not 0).
 * Reply "%05d%010d" + a BMP of the image with the FPS file key's bits drawn at its top left (MdmImageRole.stamp);
 * 10022 when the image is no image.
 */
public class FtImageRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		byte[] byteImage = x.read(x.number(357, 10));
		x.read(x.number(367, 10) + x.number(377, 10));
		byte[] byteOut = MdmImageRole.stamp(byteImage, x.field(899, 128).getBytes(StubExchange.KSC), 0, 0);
		x.reply(0x2E00, byteOut == null ? 10022 : 0, byteOut);
	}
}
