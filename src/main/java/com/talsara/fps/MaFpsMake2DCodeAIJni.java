/*
 * Loads the MaFpsMake2DCodeAIJni native library at class initialization and declares one native
 * call into it.
 */
package com.talsara.fps;

class MaFpsMake2DCodeAIJni {
	static {
		System.loadLibrary("MaFpsMake2DCodeAIJni");
	}

	native int iGen2DCodeAIJni(String strIPList, String strConfigFile, int iPort, int iQCellCount, String strQCompName,
								String strBInfoCompName, String strReservedData, String strSignData, byte[] TransmitData,
								String strPdfFileConfName, String strPdfCopyFileName);
}
