package com.talsara.stub;

/**
 * STAND-IN for the TalsaRa servers: one server role (see StubServer).
 */
public abstract class StubRole {

	/** the header size of the clients of this role: 4096 (ClientProgram), 1024 (Small) or 256 (Mini) */
	public abstract int headerSize();

	/** whether this role answers a request with this signal id (for ports that join several roles) */
	public boolean handles(int iSig) {
		return true;
	}

	/** answers one client connection; the first header is already read (x.iSig, x.byteData) */
	public abstract void serve(StubExchange x) throws Exception;
}
