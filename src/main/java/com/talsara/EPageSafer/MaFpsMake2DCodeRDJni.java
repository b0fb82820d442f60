/*
 * Loads the native library MaFpsMake2DCodeRdJni when the class loads and declares its single
 * native call.
 */
package com.talsara.EPageSafer;

class MaFpsMake2DCodeRDJni {
	static {
		System.loadLibrary("MaFpsMake2DCodeRdJni");
	}
	
	native int iGen2DCodeRDJni(int sel, String rem, int MatrixNum, int cNum, 
								String zip_ofile, String filesepp, String cInVal, String cLocVale);
}
