/*
 * STAND-IN support for the native stand-ins in stubs/native: CRC-32 (the java.util.zip.CRC32 one), from which
 * they derive their answers.
 */
#ifndef MA_STUB_CRC32_H
#define MA_STUB_CRC32_H

#include <stdint.h>

static uint32_t uiMaCrc32(const unsigned char *pData, long lLength)
{
	uint32_t uiCrc = 0xFFFFFFFFu;
	long i;
	int k;

	for (i = 0; i < lLength; i++) {
		uiCrc ^= pData[i];
		for (k = 0; k < 8; k++)
			uiCrc = (uiCrc >> 1) ^ (0xEDB88320u & (0u - (uiCrc & 1u)));
	}
	return uiCrc ^ 0xFFFFFFFFu;
}

#endif
