package com.talsara.stub;

/**
 * STAND-IN for the TalsaRa pre-FPS insert-code daemon (EPageSafer.MaMakeCode.insertCode), 0x0320 -> 0x3500,
 * 4096-byte headers: orgType(3), type(3), init(4), rd(4), two blank 512 fields, length(10); then the bytes.
 * Answers the meta text of the bytes sent (as PreFpsRole: init + rd + '|' + base64).
 */
public class PreFpsInsertRole extends PreFpsRole {

	public void serve(StubExchange x) throws Exception {
		byte[] byteData = x.read(x.number(1038, 10));
		if (byteData.length == 0) {
			x.reply(SIG_REP, 10019, null);
			return;
		}
		x.reply(SIG_REP, 0, meta(x.field(6, 4) + x.field(10, 4), byteData).getBytes());
	}
}
