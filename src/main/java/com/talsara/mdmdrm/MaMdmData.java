package com.talsara.mdmdrm;

import java.text.DecimalFormat;

/**
 * MaMakeMdmData 가 쓰는 MDM 패키지 요청 (MDM 서버 0x0C00 -> 0x2C00, MaMdmDataAttachFile 과 같은 교환)
 * 두 패키지 메소드는 인자를 뜻에 따라 strMaMakeDrmPackageInternal 로 넘긴다.
 *  - 결과 경로, 서버, 패킷 타입(기능 플래그), 수신 서버(local ip/port), 사용자, 문서 ID
 *  - 인증서 -> 인증서 블록, MDM 데이터 -> 첫 번째 문서, 원본 문서 -> 두 번째 문서
 *  - 로그 플래그 -> 정책 정보, 뷰어 URL -> 플래그, 점검 URL/파라미터 -> 작성자/요청 정보, 배경 파일 -> IP 정보
 *  - 옵션: 회수, 카피 방지, 음성 코드(보조 데이터 1 전송), 2D 바코드, 50dpi
 *  - Config Data, 다중 문서 옵션, 셀 개수(2D, 50dpi), 음성 코드 데이터 -> 보조 데이터 1, 2D 하단 메시지 -> 보조 데이터 2
 *  - 회사 코드
 * 헤더와 본문에 자리가 없는 값 (검색/분리 추출 플래그, 50dpi 데이터, 클라이언트 파라미터, PDF 암호, 확장 정보, 2D 데이터 타입)은 보내지 않는다.
 */
public class MaMdmData extends MaMdmDataAttachFile
{
	/**
	 * Socket 전달 방식 : 인증서, MDM 데이터, 원본 문서를 바이트 배열로 보낸다.
	 */
	public String strMaMakeDrmPackageEx(String strDRMFileName, String strServerIP, int iServerPort, String strServerPacketType,
										String strLocalIP, int iLocalPort, String strUserID, String strUserName, String strPassword, String strDocID,
										String strMdmFileName, String strOrgFileName, String strDNValue,
										byte bsCertData[], byte bsMdmData[], byte bsOrgData[],
										String strAuthorityInfo, String strLogFlag, String strLogServer, String strLogUrl, String strLogUrlParam,
										String strFileVersionInfo, String strInternalCheckUrl, String strInternalCheckParam, String strViewerUrl,
										String strDocAddString, String strBackgroundFileName,
										int iGetFileFlag, int iCopyDetectFlag, int iMake2DBarcode, int i50DpiDataFlag,
										int iSaveExtractTextFlag, int iSaveSplitDocFlag,
										String strConfigData, String strMultiDocumentSupportOpt,
										int iCellBlockCount, int iCellBlockRow, int i50CellBlockCount, int i50CellBlockRow,
										byte bs50DpiData[], byte bs2DBottomMessage[], byte bsClientParam[],
										String strCompanyCode, String strPdfUserPassword, byte bsEtcInfo[],
										int iVoiceCodeDataFlag, byte bsVCData[])
	{
		// Both path arguments are empty, so neither document slot is read as a file path (a path
		// must be longer than 10 characters). The MDM data and the original document go out as the
		// byte arrays given. Send mode 0 and attach mode 0 add no attach file. The one-byte DRM
		// attach block is not over 5 bytes, so the packet type stays as passed. A certificate of
		// 10 bytes or fewer is not sent.
		return strMaMakeDrmPackageInternal(	strDRMFileName, strServerIP, iServerPort, strServerPacketType,
										strLocalIP, iLocalPort, strUserID, strUserName, strPassword, strDocID,
										strMdmFileName, strOrgFileName, strDocAddString, bsCertData,
										"", bsMdmData, "", bsOrgData,
										strViewerUrl, strLogFlag, strInternalCheckUrl, strBackgroundFileName, strInternalCheckParam,
										strFileVersionInfo, strLogServer, strLogUrl, strLogUrlParam, strDNValue,
										strAuthorityInfo, 0, iGetFileFlag, iCopyDetectFlag,
										iVoiceCodeDataFlag, iMake2DBarcode, i50DpiDataFlag, strConfigData,
										strMultiDocumentSupportOpt, iCellBlockCount, iCellBlockRow, i50CellBlockCount, i50CellBlockRow,
										bsVCData, bs2DBottomMessage, 0, "",
										strCompanyCode, new byte[1], new byte[1], "");
	}

	/**
	 * RealPath 전달 방식 : 인증서 파일과 원본 문서의 경로를 보내고 서버가 파일을 읽고 쓴다 (send mode 1).
	 * 미리 등록한 2D 데이터를 쓸 때 (i2DDataFlag) 그 파일 이름은 첨부 경로로 보낸다.
	 */
	public String strMaMakeDrmPackageInFile(String strDRMFileName, String strServerIP, int iServerPort, String strServerPacketType,
											String strLocalIP, int iLocalPort, String strUserID, String strUserName, String strPassword, String strDocID,
											String strMdmFileName, String strOrgFilePath, String strDNValue, String strCertFileName,
											String strAuthorityInfo, String strLogFlag, String strLogServer, String strLogUrl, String strLogUrlParam,
											String strFileVersionInfo, String strInternalCheckUrl, String strInternalCheckParam, String strViewerUrl,
											String strDocAddString, String strBackgroundFileName, String strOrgFileName,
											int iGetFileFlag, int iCopyDetectFlag, int iMake2DBarcode, int i50DpiDataFlag,
											int iSaveExtractTextFlag, int iSaveSplitDocFlag,
											String strConfigData, String strMultiDocumentSupportOpt,
											int iCellBlockCount, int iCellBlockRow, int i50CellBlockCount, int i50CellBlockRow,
											byte bs50DpiData[], byte bs2DBottomMessage[],
											int i2DDataFlag, String str2DDataFileName, String str2DDataType,
											byte bsClientParam[], String strCompanyCode, String strPdfUserPassword, byte bsEtcInfo[],
											int iVoiceCodeDataFlag, byte bsVCData[])
	{
		// The certificate file path fills the first document slot and the original path fills the
		// second. In send mode 1 each is sent base64-encoded when it is longer than 10 characters.
		// The certificate block itself stays empty, so a packet type starting with "CE" returns
		// E_CERT_DATA here. The 2D data file name is used as the attach path and is sent only when
		// i2DDataFlag is 1 to 6 and the name is longer than 5 characters.
		return strMaMakeDrmPackageInternal(	strDRMFileName, strServerIP, iServerPort, strServerPacketType,
										strLocalIP, iLocalPort, strUserID, strUserName, strPassword, strDocID,
										strMdmFileName, strOrgFileName, strDocAddString, new byte[1],
										strCertFileName, new byte[1], strOrgFilePath, new byte[1],
										strViewerUrl, strLogFlag, strInternalCheckUrl, strBackgroundFileName, strInternalCheckParam,
										strFileVersionInfo, strLogServer, strLogUrl, strLogUrlParam, strDNValue,
										strAuthorityInfo, 1, iGetFileFlag, iCopyDetectFlag,
										iVoiceCodeDataFlag, iMake2DBarcode, i50DpiDataFlag, strConfigData,
										strMultiDocumentSupportOpt, iCellBlockCount, iCellBlockRow, i50CellBlockCount, i50CellBlockRow,
										bsVCData, bs2DBottomMessage, i2DDataFlag, str2DDataFileName,
										strCompanyCode, new byte[1], new byte[1], "");
	}

	/**
	 * 음성 코드 헤더 : 숫자는 5자리, 문자열은 5자리 바이트 길이 + 문자열 (set2DBottomMessage 와 같은 형식)
	 */
	public static String strMakeVoiceCodeHeader(String strDeviceName, int iParam1, int iParam2, int iParam3, int iParam4, int iParam5,
												int iParam6, int iParam7, String strChar1, String strChar2, int iParam8)
	{
		// Every number must be 0 to 99999. Larger values print more than five digits and negatives
		// print a leading '-', which shifts every later field.
		DecimalFormat NumFormat = new DecimalFormat("00000");
		StringBuffer sbHeader = new StringBuffer();

		// String lengths count bytes in the platform default charset, not characters. For example,
		// "AB" followed by iParam1 = 1 gives "00002AB00001".
		sbHeader.append(NumFormat.format(strDeviceName.getBytes().length)).append(strDeviceName);
		sbHeader.append(NumFormat.format(iParam1)).append(NumFormat.format(iParam2)).append(NumFormat.format(iParam3));
		sbHeader.append(NumFormat.format(iParam4)).append(NumFormat.format(iParam5)).append(NumFormat.format(iParam6));
		sbHeader.append(NumFormat.format(iParam7));
		sbHeader.append(NumFormat.format(strChar1.getBytes().length)).append(strChar1);
		sbHeader.append(NumFormat.format(strChar2.getBytes().length)).append(strChar2);
		sbHeader.append(NumFormat.format(iParam8));

		return sbHeader.toString();
	}
}
