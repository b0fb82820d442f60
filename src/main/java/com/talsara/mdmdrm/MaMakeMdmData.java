package com.talsara.mdmdrm;

import com.talsara.futils.MaBase64Utils;
import com.talsara.futils.MaMakeIssueNo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * Holds every setting for one MDM package request and passes them to MaMdmData in iMakeMdm2.
 * iMakeMdm2 writes generated values back into the fields (doc ID, result path, one-byte
 * placeholders, config data), so a second call on the same instance reuses them.
 */
public class MaMakeMdmData {

	private int		giConnectTimeoutSecond	= 10;
	private int		giTimeoutSecond			= 300;
	private int		giReadFileBuffer		= 4096;
	private String	gstrCharacter;


	/**
	 * 1 means byteOrgData holds Base64 text, which is decoded just before it is sent.
	 */
	private int			iUseInputBase64				= 0;
	private byte[]		byteResultData;
	/**
	 * Set to 1 when no result path was given. The result is then read into byteResultData and the
	 * temporary file is deleted.
	 */
	private int			iUseReturnByteArray			= 0;
	private String		strResultFilePath			= null;

	
	/**
	 *  TalsaRa MDM 서버 설정
	 */
	private	String	strFunctionFlag			= "SENRNIN";	//DRM 서버로 보내는 명령 플래그 값(일반적으로 변경하지 않음).
	
	private String	strServerIp				= "127.0.0.1";	// 부여받은 MDM 서버 IP
	private int		iServerPort				= 18000;		// 부여받은 MDM 서버 Port
	private	String	strMdmRecvServerIp		= "127.0.0.1";
	private int		iMdmRecvServerPort		= 0;
	

	
	/**
	 *  MDM 포맷 정보
	 */

	private String		strUserId				= "0";				// 사용자 ID
	private String		strUserName				= "0";				// 사용자 이름
	private String		strUserPassword			= "0";				// 사용자 PassWord
	/**
	 * Left null or empty, a number from MaMakeIssueNo is generated.
	 */
	private String		strDocId				= null;				// 문서 ID (비어 있으면 자동 생성)
	
	private String		strMdmFileName			= "0";				// TalsaRa MDM인증서 이름
	private String		strOrgFileName			= "0";				// 처리할 문서 이름 (확장자 변경후 저장용)
	private String		strCertFileName			= "0";				// 인증서 파일이름(파일 전달시)
	
	private	int			i2DDataFlag				= 0;				// 2D 데이터 플래그
	private	String		str2DDataType			= "0";				// 2D 데이터 타입 이름
	
	
	private	String		strDnValue				= "0";				// 인증서 DN 값
	private	byte[]		byteCertData;								// 인증서 데이터
	private	String		strMdmFilePath			= "0";				// TalsaRa MDM 문서 파일의 절대 위치
	private byte[]	 	byteMdmData;								// TalsaRa MDM 파일의 바이트 배열
	private	String		strOrgFilePath			= "0";				// (MDM 포맷변경을 위해 전달되는 데이터 : 원본 문서 파일 경로)
	private byte[]	 	byteOrgData;								// (MDM 포맷변경을 위해 전달되는 데이터 : 원본 문서 파일 byte array)
	
	
	private String	strAuthorityInfo		= "00;00;00;00;10;50;50";	// 사용 권한 정보	
	
	private String  strLogFlag				= "NNN0000000";				// 로그 플래그. 
	private String  strLogServer			= "0";
	private String  strLogUrl				= "0";
	private String  strLogUrlParam			= "0";
	
	private String	strMdmFileVersion		= "11";						// 파일 버전 문자열
	private String  strInternalCheckUrl		= "0";						// Agent에서 주기적으로 서버로 접속 하기 위한 URL
	private String  strInternalCheckParam	= "0";						// Agent에서 URL로 전달할 파라미터 값
	private String  strMdmViewerUrl			= "0";						// Agent에서 뷰어 실행시 이동할 서버 URL정보
	
	private String	strMdmDocAddString			= "0";					// 워터 마크 문자열
	private String	strMdmBackgroundFileName	= "";					// 변경 포맷에 들어 갈 배경 화면 첨부 파일 이름(jpg, gif 규격)
	
	private int		iGetFileFlag				= 0;					// 회수기능 플래그 (기본값 0)
	
	private int		iSaveExtractTextFlag		= 0;					// 문서내 검색 사용유무(1:사용 0:사용안함)
	private int		iSaveSplitDocFlag			= 0;					// 다중 문서의 개별 추출 사용유무(1:사용 0:사용안함)

	/**
	 * iMakeMdm2 always rebuilds this from the 2D, copy-detect and 50dpi settings, so a value set
	 * beforehand is not sent.
	 */
	private	String 	strConfigData				= "0";					// Config Data

	private String	strSupportMultiDocumentOption	= "0";				// 다중 문서방식 지원정보 설정

	
	
	private int		iMakeServer2DBarcode		= 0;					// 2D 바코드 생성 옵션
	private int		iCellBlockCount				= 0;
	private int		iCellBlockRow				= 0;
	private int		i2DBarcodePosX				= 0;					// 바코드 x position
	private int		i2DBarcodePosY				= 0;					// 바코드 y position

	private int		iCopyDetectFlag				= 0;					// 카피 방지 기능 플래그
	private int		iCopyDetectSizeX			= 0;					// 카피 방지 코드 x size
	private int		iCopyDetectSizeY			= 0;					// 카피 방지 코드 y size
	private int		iCopyDetectPosX				= 0;					// 카피 방지 코드 x position
	private int		iCopyDetectPosY				= 0;					// 카피 방지 코드 y position
	private String	strCopyDetectBackPhrase		= "0";					// 카피 방지 추출 시 삭제 문자열
	private String	strCopyDetectFrontPhrase	= "0";					// 카피 방지 코드에 들어갈 데이타 문자열

	private int		iVoiceCodeDataFlag			= 0;	// 음성 코드 기능 flag
	
	private byte[]	byteVCData;

	private int		i50DpiDataFlag				= 0;
	private int		i50CellBlockCount			= 0;
	private int		i50CellBlockRow				= 0;
	private int		i50BarcodePosX				= 0;
	private int		i50BarcodePosY				= 0;
	private byte[]	byte50DpiData;						// 50dpi 사이즈 코드 데이터

	private byte[]	byte2DBottomMessage;				// 2D 하단 메시지 데이터	

	
	
	
	private String	str2DDataFileName			= "0";

	private byte[]	byteClientParam;

	private	String	strCompanyCode				= "0";

	private String	strPdfUserPassword			= "0";

	private byte[]	byteEtcInfo;						// 확장 처리를 위한 바이트 어레이 영역

	/**
	 * The timeouts and buffer size are handed to MaMdmData when iMakeMdm2 starts, so they can be
	 * set any time before that call.
	 */
	public void vSetSocketConnectTimeOut(int iTimeout)
	{
		this.giConnectTimeoutSecond = iTimeout;
	}

	public void bSetSocketTimeOut(int iSecond)
	{
		this.giTimeoutSecond = iSecond;
	}
	public void vSetReadFileSize(int iFileSize)
	{
		this.giReadFileBuffer = iFileSize;
	}

	/**
	 * Encoding used when text is turned into bytes in setVoiceBarcode and set2DBottomMessage, and
	 * passed to MaMdmData. Null or empty means the platform default. Set it before those setters,
	 * because they encode at call time.
	 */
	public void vSetCharacter(String strData)
	{
		this.gstrCharacter = strData;
	}
	
	public String getFunctionFlag()
	{
		return this.strFunctionFlag;
	}
	
	public String getMdmRecvServerIp()
	{
		return strMdmRecvServerIp;
	}

	public int getMdmRecvServerPort()
	{
		return iMdmRecvServerPort;
	}

	public String getUserId()
	{
		return strUserId;
	}

	public String getUserName()
	{
		return strUserName;
	}

	public String getUserPassword()
	{
		return strUserPassword;
	}

	public String getDocId()
	{
		return strDocId;
	}

	public String getMdmFileName()
	{
		return strMdmFileName;
	}

	public String getOrgFileName()
	{
		return strOrgFileName;
	}

	public String getDnValue()
	{
		return strDnValue;
	}

	public byte[] getCertData()
	{
		return byteCertData;
	}

	public String getMdmFilePath()
	{
		return strMdmFilePath;
	}

	public byte[] getMdmData()
	{
		return byteMdmData;
	}

	public String getOrgFilePath()
	{
		return strOrgFilePath;
	}

	public byte[] getOrgData()
	{
		return byteOrgData;
	}

	public String getAuthorityInfo()
	{
		return strAuthorityInfo;
	}
	
	public String getMdmFileVersion()
	{
		return strMdmFileVersion;
	}

	public String getInternalCheckUrl()
	{
		return strInternalCheckUrl;
	}

	public String getInternalCheckParam()
	{
		return strInternalCheckParam;
	}

	public String getMdmViewerUrl()
	{
		return strMdmViewerUrl;
	}

	public String getMdmDocAddString()
	{
		return strMdmDocAddString;
	}

	public String getMdmBackgroundFileName()
	{
		return strMdmBackgroundFileName;
	}

	public int getFileFlag()
	{
		return iGetFileFlag;
	}

	public String getConfigData()
	{
		return strConfigData;
	}

	public byte[] gete50DpiData()
	{
		return byte50DpiData;
	}

	public byte[] get2DBottomMessage()					// 2D 하단 메시지
	{
		return byte2DBottomMessage;
	}

	public String get2DDataFileName()
	{
		return str2DDataFileName;
	}

	public byte[] getClientParam()
	{
		return byteClientParam;
	}

	public String getCompanyCode()
	{
		return strCompanyCode;
	}

	public String getPdfUserPassword()
	{
		return strPdfUserPassword;
	}

	public byte[] getEtcInfo()
	{
		return byteEtcInfo;
	}
	
	public byte[] getVCData()
	{
		return byteVCData;
	}
	
	
	public void setFunctionFlag(String strValue)
	{
		strFunctionFlag = strValue;
	}
	
	public void setMdmRecvServerIp(String strValue)
	{
		strMdmRecvServerIp = strValue;
	}

	public void setMdmRecvServerPort(int iValue)
	{
		iMdmRecvServerPort = iValue; 
	}

	public void setUserId(String strValue)
	{
		strUserId = strValue; 
	}

	public void setUserName(String strValue)
	{
		strUserName = strValue; 
	}

	public void setUserPassword(String strValue)
	{
		strUserPassword = strValue; 
	}

	/**
	 * Empty or null makes iMakeMdm2 generate an ID and keep it in this field.
	 */
	public void setDocId(String strValue)
	{
		strDocId = strValue; 
	}

	public void setMdmFileName(String strValue)
	{
		strMdmFileName = strValue; 
	}

	public void setOrgFileName(String strValue)
	{
		strOrgFileName = strValue; 
	}

	public void setDnValue(String strValue)
	{
		strDnValue = strValue; 
	}

	/**
	 * Cert, MDM and original data arrays are sent only in socket mode. In file-path mode the paths
	 * and the cert file name are sent instead.
	 */
	public void setCertData(byte[] byteData)
	{
		byteCertData = byteData; 
	}

	public void setMdmFilePath(String strValue)
	{
		strMdmFilePath = strValue; 
	}

	public void setMdmData(byte[] byteData)
	{
		byteMdmData = byteData; 
	}

	public void setOrgFilePath(String strValue)
	{
		strOrgFilePath = strValue; 
	}

	public void setOrgData(byte[] byteData)
	{
		byteOrgData = byteData; 
	}

	public void setAuthorityInfo(String strValue)
	{
		strAuthorityInfo = strValue; 
	}
	
	public void setMdmFileVersion(String strValue)
	{
		strMdmFileVersion = strValue; 
	}

	public void setInternalCheckUrl(String strValue)
	{
		strInternalCheckUrl = strValue; 
	}

	public void setInternalCheckParam(String strValue)
	{
		strInternalCheckParam = strValue; 
	}

	public void setMdmViewerUrl(String strValue)
	{
		strMdmViewerUrl = strValue; 
	}

	public void setMdmDocAddString(String strValue)
	{
		strMdmDocAddString = strValue; 
	}

	public void setMdmBackgroundFileName(String strValue)
	{
		strMdmBackgroundFileName = strValue; 
	}

	public void setFileFlag(int iValue)
	{
		iGetFileFlag = iValue; 
	}

	public void setConfigData(String strValue)
	{
		strConfigData = strValue; 
	}

	public void set2DDataFileName(String strValue)
	{
		str2DDataFileName = strValue; 
	}

	public void setClientParam(byte[] byteValue)
	{
		byteClientParam = byteValue; 
	}

	public void setCompanyCode(String strValue)
	{
		strCompanyCode = strValue; 
	}

	public void setPdfUserPassword(String strValue)
	{
		strPdfUserPassword = strValue; 
	}

	public void setEtcInfo(byte[] byteValue)
	{
		byteEtcInfo = byteValue; 
	}
	
	public void setVCData(byte[] byteData)
	{
		byteVCData = byteData; 
	}

	/**
	 *  2D Make Setting Method
	 */
	public void set2DBarcode(int iOption,int iBlockCount,int iBlockRow,int iPosX,int iPosY)
	{
		iMakeServer2DBarcode	= iOption;
		iCellBlockCount			= iBlockCount;
		iCellBlockRow			= iBlockRow;
		i2DBarcodePosX			= iPosX;
		i2DBarcodePosY			= iPosY;
	}
	
	/**
	 * Sizes, positions and both phrases are joined with '^' into the config data, so the phrases
	 * must not contain '^'.
	 */
	public void setCopyDetector(int iOption,int iSizeX,int iSizeY,int iCodePosX,int iCodePosY,String strBackString,String strUniqueData)
	{
		iCopyDetectFlag			= iOption;
		iCopyDetectSizeX		= iSizeX;
		iCopyDetectSizeY		= iSizeY;
		iCopyDetectPosX			= iCodePosX;
		iCopyDetectPosY			= iCodePosY;
		strCopyDetectBackPhrase	= strBackString;
		strCopyDetectFrontPhrase= strUniqueData;
	}

	/**
	 * The header text comes from MaMdmData. If gstrCharacter names an unsupported encoding,
	 * byteVCData keeps its previous value.
	 */
	public void setVoiceBarcode(int iOption,String strDeviceName,int iParam1,int iParam2,int iParam3,int iParam4,int iParam5,int iParam6,int iParam7,String strChar1,String strChar2,int iParam8)
	{
		iVoiceCodeDataFlag			= iOption;
		
		String strTemp = MaMdmData.strMakeVoiceCodeHeader(strDeviceName, iParam1, iParam2,iParam3, iParam4, iParam5, iParam6, iParam7, strChar1, strChar2, iParam8);
		
		if(isEmptyOrNull(gstrCharacter))
		{
			byteVCData			= strTemp.getBytes();
		}
		else
		{
			try
			{
				byteVCData			= strTemp.getBytes(gstrCharacter);
			}
			catch(Exception ex)
			{
			}
		}
	}

	/**
	 * Layout: circle count, then B0, each as a 5-digit field. Block B is added when the count is
	 * above 0, block C when it is above 1, and block A when strTextA is not empty. Each block is
	 * byte length, param 1, param 2 (5 digits each), then the text. For example, count 1, B0 0,
	 * "AB", 10, 20 gives "00001" "00000" "00002" "00010" "00020" "AB".
	 */
	public void set2DBottomMessage(int iParamA1,int iParamA2,String strTextA, int iCircleCount, int iParamB0, int iParamB1,int iParamB2,String strTextB,int iParamC1,int iParamC2,String strTextC)
	{
		StringBuffer sbMessage = new StringBuffer();

		DecimalFormat NumFormat = new DecimalFormat("00000");
		sbMessage.append(NumFormat.format(iCircleCount));
		sbMessage.append(NumFormat.format(iParamB0));

		try
		{
			if(iCircleCount>0)
			{
				if(isEmptyOrNull(gstrCharacter))
				{
					// The length is counted in the same encoding used for the final bytes, so it
					// matches the text bytes sent.
					sbMessage.append(NumFormat.format(strTextB.getBytes().length));
				}
				else
				{
					sbMessage.append(NumFormat.format(strTextB.getBytes(gstrCharacter).length));
				}
				sbMessage.append(NumFormat.format(iParamB1));
				sbMessage.append(NumFormat.format(iParamB2));
				sbMessage.append(strTextB);
			}

			if(iCircleCount>1)
			{
				if(isEmptyOrNull(gstrCharacter))
				{
					sbMessage.append(NumFormat.format(strTextC.getBytes().length));
				}
				else
				{
					sbMessage.append(NumFormat.format(strTextC.getBytes(gstrCharacter).length));
				}
				sbMessage.append(NumFormat.format(iParamC1));
				sbMessage.append(NumFormat.format(iParamC2));
				sbMessage.append(strTextC);
			}

			if(!isEmptyOrNull(strTextA))
			{
				if(isEmptyOrNull(gstrCharacter))
				{
					sbMessage.append(NumFormat.format(strTextA.getBytes().length));
				}
				else
				{
					sbMessage.append(NumFormat.format(strTextA.getBytes(gstrCharacter).length));
				}
				sbMessage.append(NumFormat.format(iParamA1));
				sbMessage.append(NumFormat.format(iParamA2));
				sbMessage.append(strTextA);
			}
		}
		catch(Exception ex)
		{
		}

		String strTemp = sbMessage.toString();
		
		if(isEmptyOrNull(gstrCharacter))
		{
			byte2DBottomMessage = strTemp.getBytes();
		}
		else
		{
			try
			{
				byte2DBottomMessage = strTemp.getBytes(gstrCharacter);
			}
			catch(Exception ex)
			{
			}
		}
	}

	/**
	 * <pre>
	 * 문자열이 비어있는지 Null인지 확인하는 메소드
	 * </pre>
	 */
	private boolean isEmptyOrNull(String data)
	{
		if(data == null || data.length() <= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * 데이터가 비어있는지 Null인지 확인하는 메소드 (1바이트 이하도 비어있는 것으로 처리)
	 * </pre>
	 */
	private boolean isEmptyOrNull(byte[] data)
	{
		// Length 1 or less counts as empty, so the one-byte placeholders set in iMakeMdm2 still
		// read as unset on a later call.
		if(data == null || data.length <= 1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * <pre>
	 * MDM 서버에 문서정보를 전달하여 MDM 포맷 생성을 요청
	 * iMakeMdm2()
	 * </pre>
	 * @return 서버 응답 코드 (0: 성공)
	 */
	public int iMakeMdm2()
	{
		int res = -1;
		int iRealPathFlag = 0;
		MaMdmData czMdmData = new MaMdmData();

		String strReturn = new String();

		czMdmData.vSetSocketConnectTimeOut(this.giConnectTimeoutSecond);
		czMdmData.bSetSocketTimeOut(this.giTimeoutSecond);
		czMdmData.vSetReadFileSize(this.giReadFileBuffer);

		if(isEmptyOrNull(gstrCharacter)) {}
		else
		{
			czMdmData.vSetCharacter(this.gstrCharacter);
		}
		
		// Null or short arrays become a one-byte array of 0 before sending. A real one-byte value
		// is replaced too.
		if(isEmptyOrNull(byteCertData))     byteCertData	= new byte[1];
		if(isEmptyOrNull(byteMdmData))      byteMdmData		= new byte[1];
		if(isEmptyOrNull(byteOrgData))      byteOrgData		= new byte[1];
		if(isEmptyOrNull(byte50DpiData))    byte50DpiData	= new byte[1];
		if(isEmptyOrNull(byte2DBottomMessage)) byte2DBottomMessage= new byte[1];
		if(isEmptyOrNull(byteClientParam))	byteClientParam	= new byte[1];
		if(isEmptyOrNull(byteEtcInfo))		byteEtcInfo		= new byte[1];
		if(isEmptyOrNull(byteVCData))		byteVCData		= new byte[1];
		
		if(isEmptyOrNull(strDocId))
		{
			// 문서 ID 가 없을 경우 발급번호를 생성
			try
			{
				strDocId = MaMakeIssueNo.strMaMakeIssueNumberEx();
			}
			catch(Exception e)
			{
				// A fixed ID is used only if generation throws.
				strDocId = "12345";
			}
		}
		if(isEmptyOrNull(strResultFilePath))
		{
			// 결과 파일 경로가 없으면 임시 파일로 받아 바이트 배열로 반환
			iUseReturnByteArray = 1;
			// The temporary file is named after the doc ID, so two requests with the same ID share
			// one path.
			strResultFilePath = new java.io.File(System.getProperty("java.io.tmpdir"), strDocId).getPath();
		}


		// Config Data 구성
		strConfigData = new StringBuffer()
		.append(i2DBarcodePosX)
		.append("^")
		.append(i2DBarcodePosY)
		.append("^")
		.append(iCopyDetectPosX)
		.append("^")
		.append(iCopyDetectPosY)
		.append("^")
		.append(iCopyDetectSizeX)
		.append("^")
		.append(iCopyDetectSizeY)
		.append("^")
		.append(strCopyDetectBackPhrase)
		.append("^")
		.append(strCopyDetectFrontPhrase)
		.append("^0^280^70^0^0^0^")
		.append(i50BarcodePosX)
		.append("^")
		.append(i50BarcodePosY)
		.toString();




		
		if(iUseInputBase64 == 1)
		{
			byteOrgData = MaBase64Utils.base64Decode(byteOrgData);
		}

		// Paths of 5 characters or fewer, including the default "0", select socket mode, where the
		// data bytes are sent. Longer paths are passed to the server as file paths, together with
		// the 2D data flag, type and file name.
		if(isEmptyOrNull(strOrgFilePath) || strOrgFilePath.length() <= 5)
		{
			iRealPathFlag = 0;
		}
		else
		{
			iRealPathFlag = 1;
		}

		if(iRealPathFlag == 0)	// Socket 전달 방식
		{
			strReturn = czMdmData.strMaMakeDrmPackageEx(
					this.strResultFilePath,
					this.strServerIp,
					this.iServerPort,
					this.strFunctionFlag,
					this.strMdmRecvServerIp,
					this.iMdmRecvServerPort,
					this.strUserId,
					this.strUserName,
					this.strUserPassword,
					this.strDocId,
					this.strMdmFileName,
					this.strOrgFileName,
					this.strDnValue,
					this.byteCertData,
					this.byteMdmData,
					this.byteOrgData,
					this.strAuthorityInfo,
					this.strLogFlag,
					this.strLogServer,
					this.strLogUrl,
					this.strLogUrlParam,
					this.strMdmFileVersion,
					this.strInternalCheckUrl,
					this.strInternalCheckParam,
					this.strMdmViewerUrl,
					this.strMdmDocAddString,
					this.strMdmBackgroundFileName,
					this.iGetFileFlag,
					this.iCopyDetectFlag,
					this.iMakeServer2DBarcode,
					this.i50DpiDataFlag,
					this.iSaveExtractTextFlag,
					this.iSaveSplitDocFlag,
					this.strConfigData,
					this.strSupportMultiDocumentOption,
					this.iCellBlockCount,				// 2D Data
					this.iCellBlockRow,					// 2D Data
					this.i50CellBlockCount,				// 2D Data
					this.i50CellBlockRow,				// 2D Data
					this.byte50DpiData,					// 2D Data
					this.byte2DBottomMessage,			// 2D Data
					this.byteClientParam,
					this.strCompanyCode,				// CC Code
					this.strPdfUserPassword,			// PDF 암호화
					this.byteEtcInfo,
					this.iVoiceCodeDataFlag,			// VOICE CODE
					this.byteVCData						// VOICE CODE
					);
		}
		else	// RealPath 전달 방식
		{
			strReturn = czMdmData.strMaMakeDrmPackageInFile(
					this.strResultFilePath,
					this.strServerIp,
					this.iServerPort,
					this.strFunctionFlag,
					this.strMdmRecvServerIp,
					this.iMdmRecvServerPort,
					this.strUserId,
					this.strUserName,
					this.strUserPassword,
					this.strDocId,
					this.strMdmFileName,
					this.strOrgFilePath,
					this.strDnValue,
					this.strCertFileName,
					this.strAuthorityInfo,
					this.strLogFlag,
					this.strLogServer,
					this.strLogUrl,
					this.strLogUrlParam,
					this.strMdmFileVersion,
					this.strInternalCheckUrl,
					this.strInternalCheckParam,
					this.strMdmViewerUrl,
					this.strMdmDocAddString,
					this.strMdmBackgroundFileName,
					this.strOrgFileName,
					this.iGetFileFlag,
					this.iCopyDetectFlag,
					this.iMakeServer2DBarcode,
					this.i50DpiDataFlag,
					this.iSaveExtractTextFlag,
					this.iSaveSplitDocFlag,
					this.strConfigData,
					this.strSupportMultiDocumentOption,
					this.iCellBlockCount,				// 2D Data
					this.iCellBlockRow,					// 2D Data
					this.i50CellBlockCount,				// 2D Data
					this.i50CellBlockRow,				// 2D Data
					this.byte50DpiData,					// 2D Data
					this.byte2DBottomMessage,			// 2D Data //BottomMessage
					this.i2DDataFlag,					// 2D Data
					this.str2DDataFileName,				// 2D Data File Name
					this.str2DDataType,					// 2D데이터 Type 정보
					this.byteClientParam,
					this.strCompanyCode,				// CC Code
					this.strPdfUserPassword,			// PDF 암호화
					this.byteEtcInfo,
					this.iVoiceCodeDataFlag,			// VOICE CODE
					this.byteVCData						// VOICE CODE
					);
		}

		// A reply that is not an integer throws NumberFormatException out of this method.
		res = Integer.parseInt( strReturn );

		if( res == 0 && this.iUseReturnByteArray == 1)
		{
			File fileTemp = new File(this.strResultFilePath);
			
			int iFileSize = (int)fileTemp.length();
			this.byteResultData = new byte[iFileSize];

			try (BufferedInputStream bufferedInput = new BufferedInputStream(new FileInputStream(fileTemp)))
			{
				bufferedInput.read(this.byteResultData,0,iFileSize);
			}
			catch(Exception ex)
			{
				// -555 marks a failed read of the result file. The temporary file is deleted in
				// either case.
				res = -555;
			}
			finally
			{
				if( fileTemp.exists() )
				{
					fileTemp.delete();
				}
			}
		}

		return res;
	}

	public String getResultFilePath()
	{
		return strResultFilePath;
	}

	/**
	 * When a path is set, the result stays in that file and byteResultData is not filled.
	 */
	public void setResultFilePath(String strValue)
	{
		this.strResultFilePath = strValue;
	}	
	
	/**
	 * Filled only when iMakeMdm2 succeeded and used a temporary result file.
	 */
	public byte[] getResultData()
	{
		return this.byteResultData;
	}
		
	public int getUseInputBase64()
	{
		return iUseInputBase64;
	}

	/**
	 * 1 turns on Base64 decoding of byteOrgData, which only socket mode sends.
	 */
	public void setUseInputBase64(int iBase64Flag)
	{
		this.iUseInputBase64 = iBase64Flag;
	}	
	
	public String getServerIp()
	{
		return strServerIp;
	}

	/**
	 * <pre>
	 * MDM 포맷 생성 서버의 IP 설정
	 * </pre>
	 * @param strValue
	 */
	public void setServerIp(String strValue)
	{
		this.strServerIp = strValue;
	}	
	
	public int getServerPort()
	{
		return iServerPort;
	}

	/**
	 * <pre>
	 * MDM 포맷 생성 서버의 Port 설정
	 * </pre>
	 * @param iValue
	 */
	public void setServerPort(int iValue)
	{
		this.iServerPort = iValue;
	}	
	
	public String getCertFileName()
	{
		return strCertFileName;
	}

	/**
	 * <pre>
	 * MDM 포맷 생성 서버에 전달할 인증서 이름 설정
	 * </pre>
	 * @param strValue
	 */
	public void setCertFileName(String strValue)
	{
		// Sent only in file-path mode.
		this.strCertFileName = strValue;
	}

	public int get2DDataFlag()
	{
		return i2DDataFlag;
	}

	/**
	 * <pre>
	 * MDM 포맷 생성 서버에 미리 등록한 2D데이터 내용을 이용할지 여부를 설정
	 * </pre>
	 * @param iValue
	 */
	public void set2DDataFlag(int iValue)
	{
		// Sent only in file-path mode, as are the 2D data type and file name.
		this.i2DDataFlag = iValue;
	}	
	
	public String get2DDataType()
	{
		return str2DDataType;
	}

	/**
	 * <pre>
	 * MDM 포맷 생성 서버에 설정한 2D데이터 타입 지정
	 * </pre>
	 * @param strValue
	 */
	public void set2DDataType(String strValue)
	{
		this.str2DDataType = strValue;
	}	
}
