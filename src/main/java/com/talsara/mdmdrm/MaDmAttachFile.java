package com.talsara.mdmdrm;

import java.io.File;

/**
 * DRM 패키지에 붙이는 첨부 파일 한 개의 정보 (MaMdmDataAttachFile)
 */
public class MaDmAttachFile {
	public File   fileAttach;
	public int    iConvYN;
	public int    iFileNameSize;
	public int    iFilePathSize;
	public long   iFileSize;
	public String strFileName;
	public String strFilePath;
}
