package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * STAND-IN for the TalsaRa signature server of fps.MaFpsMakeSign (1024-byte headers).
 * 0x0350 -> 0x3800 (strGenSign): @0 os(1), @1 image type(1), @2 base64 message(256), @258 cell count(3),
 * @261 cell row(3), @264 customer(4), @268 oss(4), @272 oss data(10), @282 upload path(128), @410 ext(4); then the
 * sign bytes, their length not in the header (read until the client waits). Reply "%05d%010d" + the base64 text of a
 * signature image: a BMP of cell count x cell count cells (16 when 0) drawn from the message and the sign bytes.
 * 0x0420 -> 0x4300 (strGetCertificate): @2 customer(256). Reply "%05d%010d" + a DER X.509 certificate made for the
 * customer (CN=customer, self-signed with a new EC key).
 * 90001 when no sign bytes or no customer came.
 */
public class SignRole extends StubRole {

	public int headerSize() {
		return 1024;
	}

	public void serve(StubExchange x) throws Exception {
		if (x.iSig == 0x0420) {
			String strCustomer = x.field(2, 256);
			x.reply(0x4300, strCustomer.isEmpty() ? 90001 : 0, strCustomer.isEmpty() ? null : certificate(strCustomer));
			return;
		}
		byte[] byteSign = x.readAvailable(300);
		if (byteSign.length == 0) {
			x.reply(0x3800, 90001, null);
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(x.field(2, 256).getBytes(StubExchange.KSC));
		bos.write(byteSign);
		int iCells = (int)x.number(258, 3);
		byte[] byteImage = StubImages.bmp(bos.toByteArray(), iCells > 0 ? iCells : 16);
		x.reply(0x3800, 0, Base64.getEncoder().encode(byteImage));
	}

	static byte[] certificate(String strCustomer) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=" + strCustomer);
		long lNow = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(lNow), new Date(lNow), new Date(lNow + 365L * 86400000L),
			name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
	}
}
