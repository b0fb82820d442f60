/*
 * STAND-IN for the maker's native 2D-code (AI) module libMaFpsMake2DCodeAIJni, which the JNI wrapper
 * com.talsara.fps.MaFpsMake2DCodeAIJni loads for MaFpsMake2DCodeAI.strMaFpsMake2DAINT. It is not the 2D-code
 * renderer: from the template data that strMaFpsMake2DAINT has merged (config and "copyfile:<name>") it draws a
 * plain 24-bit BMP of iQCellCount x iQCellCount cells of 4x4 pixels, black where a bit of a CRC-32 chain over the
 * data is set, and writes it to the file that the data's "copyfile:" entry names (up to the end of its line).
 * Returns 0 when written, 90001 (E_PARAMETER) for empty data or no cells, 10018 (E_WRITE_FILE) when the data names
 * no output or the output cannot be written.
 * Built by the Maven build (pom.xml) into target/native/libMaFpsMake2DCodeAIJni.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "MaStubCrc32.h"

static void vPutLE(unsigned char *p, uint32_t uiValue, int iBytes)
{
	int i;
	for (i = 0; i < iBytes; i++) p[i] = (unsigned char)(uiValue >> (8 * i));
}

/* the BMP for the data, written to szFile; 0 or 10018 */
static int iWriteBmp(const char *szFile, const unsigned char *pData, long lLength, int iCells)
{
	int iSize = iCells * 4, iRow = (iSize * 3 + 3) & ~3, iCell, x, y;
	long lImage = (long)iRow * iSize;
	unsigned char *pBmp = calloc(1, 54 + lImage);
	uint32_t uiBits = uiMaCrc32(pData, lLength);
	unsigned char abBits[4];
	FILE *fp;

	if (pBmp == NULL) return 10018;
	pBmp[0] = 'B'; pBmp[1] = 'M';
	vPutLE(pBmp + 2, (uint32_t)(54 + lImage), 4);
	vPutLE(pBmp + 10, 54, 4);
	vPutLE(pBmp + 14, 40, 4);
	vPutLE(pBmp + 18, (uint32_t)iSize, 4);
	vPutLE(pBmp + 22, (uint32_t)iSize, 4);
	vPutLE(pBmp + 26, 1, 2);
	vPutLE(pBmp + 28, 24, 2);
	vPutLE(pBmp + 34, (uint32_t)lImage, 4);
	for (iCell = 0; iCell < iCells * iCells; iCell++) {
		if (iCell > 0 && iCell % 32 == 0) {
			vPutLE(abBits, uiBits, 4);
			uiBits = uiMaCrc32(abBits, 4);
		}
		/* rows are stored bottom-up; white where the bit is clear */
		for (y = 0; y < 4; y++)
			for (x = 0; x < 4; x++)
				memset(pBmp + 54 + (long)(iSize - 1 - (iCell / iCells) * 4 - y) * iRow + ((iCell % iCells) * 4 + x) * 3,
						(uiBits >> (iCell % 32) & 1) ? 0x00 : 0xFF, 3);
	}
	fp = fopen(szFile, "wb");
	if (fp == NULL || fwrite(pBmp, 1, 54 + lImage, fp) != (size_t)(54 + lImage)) {
		if (fp != NULL) fclose(fp);
		free(pBmp);
		return 10018;
	}
	free(pBmp);
	return fclose(fp) == 0 ? 0 : 10018;
}

JNIEXPORT jint JNICALL Java_com_talsara_fps_MaFpsMake2DCodeAIJni_iGen2DCodeAIJni(JNIEnv *env, jobject obj,
		jstring strIPList, jstring strConfigFile, jint iPort, jint iQCellCount, jstring strQCompName,
		jstring strBInfoCompName, jstring strReservedData, jstring strSignData, jbyteArray TransmitData,
		jstring strPdfFileConfName, jstring strPdfCopyFileName)
{
	jsize iLength = TransmitData == NULL ? 0 : (*env)->GetArrayLength(env, TransmitData);
	char *szData, *szFile, *szEnd;
	int iReturn = 10018;

	if (iLength == 0 || iQCellCount <= 0) return 90001;
	szData = calloc(1, (size_t)iLength + 1);
	if (szData == NULL) return 10018;
	(*env)->GetByteArrayRegion(env, TransmitData, 0, iLength, (jbyte *)szData);

	szFile = strstr(szData, "copyfile:");
	if (szFile != NULL) {
		szFile += strlen("copyfile:");
		for (szEnd = szFile; *szEnd != '\0' && *szEnd != '\r' && *szEnd != '\n'; szEnd++);
		if (szEnd > szFile) {
			char *szName = strndup(szFile, (size_t)(szEnd - szFile));
			iReturn = szName == NULL ? 10018 : iWriteBmp(szName, (const unsigned char *)szData, iLength, iQCellCount);
			free(szName);
		}
	}
	free(szData);
	return iReturn;
}
