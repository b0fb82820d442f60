/*
 * STAND-IN for the maker's native 2D-code module libMaFpsMake2DCodeJni, which the JNI wrapper
 * com.talsara.fps.MaFpsMake2DCodeJni loads for MaFpsMake2DCode.iGen2DCodeNT. It is not the 2D-code module:
 * it answers in the shape of the 2D-code server's text reply (see stubs/java/com/talsara/stub/Fps2DRole.java),
 * computed from its inputs:
 *   "0000" + "<barcode data>:<input length>:<CRC-32 of the input bytes, 8 hex digits>"
 * and "9001" (E_PARAMETER) when no input bytes are given.
 * Built by the Maven build (pom.xml) into target/native/libMaFpsMake2DCodeJni.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#include "MaStubCrc32.h"

JNIEXPORT jbyteArray JNICALL Java_com_talsara_fps_MaFpsMake2DCodeJni_iGen2DCodeJniByte(JNIEnv *env, jobject obj,
		jstring strBarcodeData, jint iCellCount, jint iCellRow, jbyteArray byteInData, jint iInDataSize,
		jstring strSignKey, jstring strKeyConfigData, jstring strDepartIDTNum, jstring strCompanyA,
		jstring strCompanyB, jint iMode, jstring strHashData, jstring strSignData)
{
	char szReply[512] = "9001";
	jbyteArray byteReply;

	if (byteInData != NULL && iInDataSize > 0 && iInDataSize <= (*env)->GetArrayLength(env, byteInData)) {
		const char *szBarcode = (*env)->GetStringUTFChars(env, strBarcodeData, NULL);
		jbyte *pData = (*env)->GetByteArrayElements(env, byteInData, NULL);
		snprintf(szReply, sizeof(szReply), "0000%s:%d:%08x", szBarcode, (int)iInDataSize,
				(unsigned)uiMaCrc32((const unsigned char *)pData, iInDataSize));
		(*env)->ReleaseByteArrayElements(env, byteInData, pData, JNI_ABORT);
		(*env)->ReleaseStringUTFChars(env, strBarcodeData, szBarcode);
	}
	byteReply = (*env)->NewByteArray(env, (jsize)strlen(szReply));
	(*env)->SetByteArrayRegion(env, byteReply, 0, (jsize)strlen(szReply), (const jbyte *)szReply);
	return byteReply;
}
