/*
 * Loads the MaFpsMake2DCodeJni native library at class initialization and declares one native
 * method that returns bytes.
 */
package com.talsara.fps;

class MaFpsMake2DCodeJni {
	static {
		System.loadLibrary("MaFpsMake2DCodeJni");
	}

	native byte[] iGen2DCodeJniByte(String strBarcodeData, int iCellCount, int iCellRow, byte[] byteInData, int iInDataSize,
								String strSignKey, String strKeyConfigData, String strDepartIDTNum, String strCompanyA,
								String strCompanyB, int iMode, String strHashData, String strSignData);
}
