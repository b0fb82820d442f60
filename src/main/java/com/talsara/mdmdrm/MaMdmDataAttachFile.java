/*
 * Packages documents by sending them to a DRM server over a ClientProgram socket.
 * strMaMakeDrmPackageInternal builds a fixed-width text header, connects to the first reachable
 * address of a ';' separated list, and writes the header and a series of binary blocks. It then
 * reads a reply header and hands any reply body to ClientProgram together with strDRMFileName. The
 * two wrappers reduce paths to file names and supply fixed values for most of the internal
 * method's parameters, while names and ids are Base64-encoded in the charset chosen with
 * vSetCharacter and every header field is padded or cropped by strRightTrim or strIntToStr. The
 * timeout, chunk size and charset setters affect only later package calls, and the socket and
 * header buffer are instance state reused by each call; the remaining helpers check an extension
 * list file, build length-prefixed info strings and compare or reformat values.
 */
package com.talsara.mdmdrm;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Each instance owns one ClientProgram connection and one header buffer.
 * strMaMakeDrmPackageInternal connects, writes, reads and disconnects within one call, so all
 * calls on one instance share this state.
 */
public class MaMdmDataAttachFile
{
	/**
	 * Success code as text; a reply code of 07777 with no body is also reported as this same
	 * "00000".
	 */
	public static final String ISUCCESS = new String("00000");
	public static final String IFAILED = new String("10000");

	/**
	 * Inclusive character bounds 0 to 4, which cover the five-character return code given by
	 * MAX_RET_CODE.
	 */
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx = 4;
	public static final int MAX_RET_CODE = 5;
	/**
	 * Widths of the fixed-size header fields. strRightTrim pads each value with NUL characters or
	 * crops it to its width, so the server can cut the header at fixed offsets.
	 */
	static final int MAX_RET_LENGTH_SIZE = 10;
	static final int MAX_FLAG_SIZE = 10;
	static final int MAX_USERID_SIZE = 64;
	static final int MAX_USERNAME_SIZE = 128;
	static final int MAX_PASSWORD_SIZE = 64;
	static final int MAX_DOCID_SIZE = 128;
	static final int MAX_DOCPRENAME_SIZE = 256;
	static final int MAX_DOCEXT_SIZE = 128;
	static final int MAX_DN_VALUE_SIZE = 256;
	static final int MAX_AUTHORITY_INFO_SIZE = 128;
	static final int MAX_LOG_SERVER_SIZE = 128;
	static final int MAX_LOG_URL_SIZE = 128;
	static final int MAX_LOG_URLPARAM_SIZE = 256;
	static final int MAX_IP_SIZE = 15;
	static final int MAX_PORT_SIZE = 10;
	static final int MAX_PATH = 260;
	static final int MAX_FILE_VERSION_SIZE	= 2;
	static final int MAX_DOC_ADD_STRING_SIZE = 256;
	static final int MAX_BACKGROUND_FILENAME_SIZE = 64;
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;
	static final int MAX_CELLROW_DATA_SIZE = 3;
	static final int MAX_CONFIG_DATA_SIZE = 256;
	static final int MAX_OPTION_SIZE = 1;
	static final int MAX_MULTI_DOCUMENT_SUPPORT_OPTION_SIZE = 32;
	/**
	 * Default upper bound of 4 MiB on the chunk buffer used when streaming files; vSetReadFileSize
	 * replaces it for this instance.
	 */
	static final int MAX_FILE_READ_BUFFER = 4*1024*1024;

	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST = 20;
	static final int MAX_COMPANY_NAME_SIZE	= 4;

	private String strReturn;

	/**
	 * Error codes that strMaMakeDrmPackageInternal returns in place of the server's reply code:
	 * parameter, connect, write, read and general socket failures.
	 */
	static final String E_PARAMETER = new String("90001");
	static final String E_CONNECT_SOCKET = new String("10001");
	static final String E_WRITE_SOCKET = new String("10015");
	static final String E_READ_SOCKET = new String("10016");
	static final String E_SOCKET = new String("10014");

	/**
	 * E_PACKET covers any failure while sending payloads or parsing the reply. E_ORGFILENAME means
	 * the second document name has four characters or fewer.
	 */
	static final String E_PACKET = new String("10017");
	static final String E_ORGFILENAME = new String("10020");

	/**
	 * Returned before connecting in three cases: a CE packet type with no certificate, no usable
	 * original data, or a listed attachment file that does not exist.
	 */
	static final String E_CERT_DATA = new String("10021");
	static final String E_ORG_DATA = new String("10022");
	static final String E_ATTACH_DATA = new String("10023");
	static final String E_PDF_INTEGRITY_ERR	= new String("-361");

	/**
	 * Request header assembled by strMaMakeDrmPackageInternal and rebuilt on every call; it is
	 * sent as one string through sendPacketHeader.
	 */
	private StringBuffer strPacketDataBuffer;

	/**
	 * Charset name used by getBytes when encoding names to Base64; the value "0" selects the
	 * platform default charset instead.
	 */
	private String gstrCharacter	= new String("0");

	private String DEF_FILE_SESSION_CHECK_SIGNATURE = new String("MDMINTEGRI");

	/**
	 * Socket wrapper shared by all calls on this instance; server_connection opens it and
	 * server_disconnection releases it.
	 */
	ClientProgram czSocket;

	/**
	 * Signature sent with the request header. The reply header must carry WebToMdmServerRep_Sig,
	 * or the call returns E_PACKET.
	 */
	static final int WebToMdmServerReq_Sig = 0x0C00;
	static final int WebToMdmServerRep_Sig = 0x2C00;

	/**
	 * Passed to ClientProgram.connection for each server address tried.
	 */
	private int giConnectTimeoutSecond = 10;
	/**
	 * Applied with setSoTimeOut once a connection exists, before the header is written.
	 */
	private int giTimeoutSecond = 300;
	/**
	 * Caps the chunk buffer used for file streaming, and is passed as the buffer size when the
	 * reply body is read.
	 */
	private int giReadFileBuffer = MAX_FILE_READ_BUFFER;

	public MaMdmDataAttachFile()
	{
		czSocket = new ClientProgram();
	}

	/**
	 * Read at connect time, so the new value applies from the next server_connection on.
	 */
	public void vSetSocketConnectTimeOut(int iSecond)
	{
		giConnectTimeoutSecond = iSecond;
	}

	/**
	 * Stored for the next package call, which applies it to the socket right after connecting.
	 */
	public void bSetSocketTimeOut(int iSecond)
	{
		giTimeoutSecond = iSecond;
	}

	/**
	 * A value smaller than the largest payload makes files stream in chunks of this size. A larger
	 * value is cut down to that payload's length.
	 */
	public void vSetReadFileSize(int iSetSize)
	{
		giReadFileBuffer	= iSetSize;
	}

	/**
	 * Any name other than "0" is passed to String.getBytes. An unknown name makes the encoding
	 * steps throw, and the affected encoded fields stay empty.
	 */
	public void vSetCharacter(String strCharacterType)
	{
		gstrCharacter	= strCharacterType;
	}

	/**
	 * Checks whether a file's extension appears as a whole line in a text list file. Returns 0 on
	 * a match, -1 when no line matches, -3 when the list file does not exist and -2 on a read
	 * error. Only the final name component is examined and the match is case-sensitive, so
	 * "report.PDF" needs the line "PDF".
	 */
	public int iSupportExtension(String strOrgFileName, String strExtFileName)
	{
		int iRet = -1, iOrgLength, iExtLength;

		String strExt;
		String strOrg = new String(strOrgFileName);
		String strTemp = "";
		File fExtension;
		File fOrgFile = new File(strOrg);
		strOrg = fOrgFile.getName();
		BufferedReader BIStream;

		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension; for example
		// "README" is compared as "README".
		strExt = strOrg.substring(strOrg.lastIndexOf(".") + 1);
		iOrgLength = strExt.length();

		try
		{
			fExtension = new File(strExtFileName);
			if (fExtension.exists() == true)
			{
				BIStream = new BufferedReader(new FileReader(strExtFileName));

				while (true)
				{
					strTemp = BIStream.readLine();
					if (strTemp == null)
					{
						break;
					}
					
					iExtLength = strTemp.length();
					
					// Lines of a different length are skipped before the equals test.
					if(iOrgLength != iExtLength)
					{
						continue;
					}

					if (strExt.equals(strTemp) == true)
					{
						iRet = 0;
						break;
					}
				}
			}
			else
			{
				iRet = -3;
			}
		}
		catch (IOException ex)
		{
			iRet = -2;
		}

		return iRet;
	}

	/**
	 * Splits a '|' separated path list and records each file's size and name in a five-slot array,
	 * which is then discarded; the method returns "0" in every case. More than five paths index
	 * past the array and throw ArrayIndexOutOfBoundsException.
	 */
	public String strMaMakeTest(String strAttachFilePath)
	{
		MaDmAttachFile[] pDmAttachFile			= null;
		int	 iAttachCount								= 0;
		String strAttachFileTemp						= new String();

		StringTokenizer Tokens = new StringTokenizer(strAttachFilePath, "|");
		pDmAttachFile = new MaDmAttachFile[5];

		while(Tokens.hasMoreTokens())
		{
			strAttachFileTemp			= Tokens.nextToken();

			pDmAttachFile[iAttachCount] = new MaDmAttachFile();
			pDmAttachFile[iAttachCount].fileAttach			= new File(strAttachFileTemp);
			pDmAttachFile[iAttachCount].iFileSize			= pDmAttachFile[iAttachCount].fileAttach.length();
			pDmAttachFile[iAttachCount].strFileName			= pDmAttachFile[iAttachCount].fileAttach.getName();
			iAttachCount++;
		}

		return "0";
	}


	/**
	 * Prefixes each of the first three count/size values with its byte length in charset, written
	 * as five digits. For example, a count "2" and a size "1024" give "000012" followed by
	 * "000041024". An unsupported charset is caught and printed, and the result is then an empty
	 * string.
	 */
	public String strMaMakeAttachDocInfo(String strAttach1FileCount, String strAttach1FileSize, String strAttach2FileCount, String strAttach2FileSize,
										 String strAttach3FileCount, String strAttach3FileSize, String strAttach4FileCount, String strAttach4FileSize,
										 String charset)
	{
		String strMakePolicyInfo = new String();
		DecimalFormat myFormatter = new DecimalFormat("00000");
		int iAttach1FileCountSize = 0;
		int iAttach1FileSize = 0;
		int iAttach2FileCountSize = 0;
		int iAttach2FileSize = 0;
		int iAttach3FileCountSize = 0;
		int iAttach3FileSize = 0;
		try
		{
			iAttach1FileCountSize = strAttach1FileCount.getBytes(charset).length;
			iAttach1FileSize = strAttach1FileSize.getBytes(charset).length;
			iAttach2FileCountSize = strAttach2FileCount.getBytes(charset).length;
			iAttach2FileSize = strAttach2FileSize.getBytes(charset).length;
			iAttach3FileCountSize = strAttach3FileCount.getBytes(charset).length;
			iAttach3FileSize = strAttach3FileSize.getBytes(charset).length;

			strMakePolicyInfo = myFormatter.format(iAttach1FileCountSize) +strAttach1FileCount +
								myFormatter.format(iAttach1FileSize) +strAttach1FileSize +
								myFormatter.format(iAttach2FileCountSize) +strAttach2FileCount +
								myFormatter.format(iAttach2FileSize) +strAttach2FileSize +
								myFormatter.format(iAttach3FileCountSize) +strAttach3FileCount +
								myFormatter.format(iAttach3FileSize) +strAttach3FileSize;
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return strMakePolicyInfo;
	}


	/**
	 * Sends one local file for packaging and uses its bare name for both document names, so the
	 * internal second-name check passes only when that name is longer than four characters. The
	 * local address fields are fixed to "0" and 18000 and the policy to "NNNN000000". Every
	 * one-byte array counts as empty, because short lengths are treated as absent.
	 * strAttachFilePath is forwarded as the '|' attachment list, which is used when bsDRMAttach
	 * holds more than five bytes.
	 */
	public String strMaMakeDrmPackageInFileAndNotConvert(String strDRMFileName, String strServerIP, int iServerPort, String strServerPacketType,
											String strUserID, String strUserName, String strPassword, String strDocID,
											String strOrgFileName1, String strFlag, String strFileVersionInfo, String strDNValue, String strAuthorityInfo,
											int iSendMode, byte[] bsDRMAttach, String strAttachFilePath)
	{
		byte dummyDecryptData1[] = new byte[1];
		byte dummyDecryptData2[] = new byte[1];

		String strTempOrgFileName1 = new String();

		byte dummyInfoFileData[] = new byte[1];

		byte dummySubData1[] = new byte[1];
		byte dummySubData2[] = new byte[1];
		byte dummyRecvData[] = new byte[1];

		// An empty path keeps the name empty, which later makes the internal call return
		// E_ORGFILENAME.
		if(strOrgFileName1.length() > 0)
		{
			File file = new File(strOrgFileName1);
			strTempOrgFileName1 = file.getName();
		}

		// strOrgFileName2 is "0", which is ten characters or fewer, so the one-byte array is
		// measured instead and counts as no second original. Because the certificate array here is
		// one byte long, a packet type starting with "CE" always ends in E_CERT_DATA on this path.
		return strMaMakeDrmPackageInternal(	strDRMFileName, strServerIP, iServerPort, strServerPacketType,
										"0", 18000, strUserID, strUserName, strPassword, strDocID,
										strTempOrgFileName1, strTempOrgFileName1, "",
										dummyInfoFileData, strOrgFileName1, dummyDecryptData1,
										"0", dummyDecryptData2,
										strFlag,
										"NNNN000000", "", "", "",
										strFileVersionInfo, "", "",
										"", strDNValue, strAuthorityInfo,
										iSendMode, 0, 0, 0, 0,
										0, "",
										"", 0, 0, 0, 0,
										dummySubData1, dummySubData2, 0, "",
										"", dummyRecvData, bsDRMAttach, strAttachFilePath);
	}

	/**
	 * Works like the single-file wrapper but forwards a second original file, so both originals
	 * may be sent. The second document name comes from strSendOrgData2FileName when that has two
	 * or more characters; otherwise it is the last path component of strOrgFileName2.
	 */
	public String strMaMakeDrmPackageInFile(String strDRMFileName, String strServerIP, int iServerPort, String strServerPacketType,
											String strUserID, String strUserName, String strPassword, String strDocID,
											String strOrgFileName1, String strOrgFileName2, String strFlag, String strFileVersionInfo, String strDNValue,
											String strAuthorityInfo, String strSendOrgData2FileName, int iSendMode, byte[] bsDRMAttach,
											String strAttachFilePath)
	{
		byte dummyDecryptData1[] = new byte[1];
		byte dummyDecryptData2[] = new byte[1];

		String strTempOrgFileName1 = new String();
		String strTempSendOrgData2FileName = new String();

		byte dummyInfoFileData[] = new byte[1];

		byte dummySubData1[] = new byte[1];
		byte dummySubData2[] = new byte[1];
		byte dummyRecvData[] = new byte[1];

		if(strOrgFileName1.length() > 0)
		{
			File file = new File(strOrgFileName1);
			strTempOrgFileName1 = file.getName();
		}

		// For example, an empty strSendOrgData2FileName with strOrgFileName2 "/data/in/b.txt"
		// gives "b.txt", while "Final.docx" would be used unchanged.
		if(strSendOrgData2FileName.length() < 2)
		{
			if(strOrgFileName2.length() > 0)
			{
				File file = new File(strOrgFileName2);
				strTempSendOrgData2FileName = file.getName();
			}
		}
		else
		{
			strTempSendOrgData2FileName	= strSendOrgData2FileName;
		}

		// Only strOrgFileName2 paths longer than ten characters are read as files. Shorter values
		// fall back to the one-byte array and count as no data.
		return strMaMakeDrmPackageInternal(	strDRMFileName, strServerIP, iServerPort, strServerPacketType,
										"0", 18000, strUserID, strUserName, strPassword, strDocID,
										strTempOrgFileName1, strTempSendOrgData2FileName, "",
										dummyInfoFileData, strOrgFileName1, dummyDecryptData1,
										strOrgFileName2, dummyDecryptData2,
										strFlag,
										"NNNN000000", "", "", "",
										strFileVersionInfo, "", "",
										"", strDNValue, strAuthorityInfo,
										iSendMode, 0, 0, 0, 0,
										0, "",
										"", 0, 0, 0, 0,
										dummySubData1, dummySubData2, 0, "",
										"", dummyRecvData, bsDRMAttach, strAttachFilePath);
	}

	/**
	 * Validates the inputs, builds the fixed-width request header and connects to the first
	 * reachable server. It then writes the header, then each binary block whose header length
	 * field is non-zero, and reads the reply. It returns the server's five-character code, "-555"
	 * when the saved body length differs from the announced one, or one of the E_ codes. Error
	 * returns after connecting call server_disconnection, as does the normal end. The blocks must
	 * be written in the same order as their length fields appear in the header.
	 */
	public String strMaMakeDrmPackageInternal(String strDRMFileName, String strServerIP, int iServerPort, String strServerPacketType,
											String strLocalIP, int iLocalPort, String strUserID, String strUserName, String strPassword, String strDocID,
											String strOrgData1FileName, String strOrgData2FileName, String strDocAddString, byte bsCertData[],
											String strOrgFileName1, byte bsOrgData1[], String strOrgFileName2,	byte bsOrgData2[],
											String strFlag, String strOrgPolicyInfo, String strOrgAuthorInfo, String strOrgIpInfo, String strOrgRequestInfo,
											String strFileVersionInfo, String strLogServerIP, String strLogUrl, String strLogUrlParam, String strDNValue,
											String strAuthorityInfo, int iSendMode, int iCurlMode, int iIntegrityCheck,
											int iExceptProcess, int iCurlViewArea, int iChSupportFormat, String strChBinderData,
											String strMultiDocumentSupportOpt, int iSSControlCellCount, int iWWControlCellCount, int iSSControlCP, int iWWContolCP,
											byte bsSubData1[], byte bsSubData2[], int iAttachMode, String strAttachFilePath,
											String strCompanyCode, byte bsRecvData[], byte bsDRMAttach[], String strAttachFileList)
	{
		int iTotalLength			= 0;
		int iOrgData1Length		= 0;
		String strOrgData1Length	= new String();

		int iOrgData2Length		= 0;
		String strOrgData2Length	= new String();
		File encFile1 = null;
		File encFile2 = null;

		String strEncOrgData1	= new String();
		String  strEncOrgData2	= new String();

		int iAttachLength		 = 0;
		String strAttachLength	= new String();

		String strEncAttachFile = new String();
		File attachFile						= null;

		String strTempPacketType			= new String();

		String strOrgInfoPacketDataLength 	= new String();
		String strToolInfoOptionPacketDataLength	= new String();
		String strReportOptionPacketDataLength	= new String();

		String strEmailTrackingData = new String();

		int iAttachCount						= 0;
		MaDmAttachFile[] pDmAttachFile		= null;

		int iMaxDataLength = 0;
		int iReadBuffer = 0;
		byte readBuffer[] 			= null;
		String strTemp				= new String();

		// A certificate of ten bytes or fewer counts as absent, so it is neither announced nor
		// sent.
		int iCertificationLength= bsCertData.length;
		if(iCertificationLength <= 10)
			iCertificationLength = 0;

		// Tool info is sent only when it has at least two bytes and iExceptProcess is non-zero;
		// otherwise its length field is 0.
		int iToolInfoOptionLength= bsSubData1.length;
		if(iToolInfoOptionLength < 2 || iExceptProcess == 0) {
			iToolInfoOptionLength = 0;
		}
		strToolInfoOptionPacketDataLength = String.valueOf(iToolInfoOptionLength);

		// Report option data needs at least two bytes to be sent.
		int iReportOptionLength= bsSubData2.length;
		if(iReportOptionLength < 2) {
			iReportOptionLength = 0;
		}
		strReportOptionPacketDataLength = String.valueOf(iReportOptionLength);

		// A packet type starting with "CE" requires certificate data. The type needs at least
		// three characters, since index 2 is also inspected below.
		if(strServerPacketType.charAt(0) == 'C' && strServerPacketType.charAt(1) == 'E')
		{
			if(iCertificationLength == 0)
			{
				return E_CERT_DATA;
			}
		}

		// Paths of ten characters or fewer are not treated as files, and the in-memory bsOrgData1
		// is measured instead. For a path, the length is the Base64 text length in modes 1 and 2,
		// and the file size cut to int otherwise.
		if(strOrgFileName1.length() > 10)
		{
			// send modes 1 and 2 transmit the encoded path instead of the file content
			if(iSendMode == 1 || iSendMode == 2)
			{
				strEncOrgData1	= MaBase64Utils.base64Encode(strOrgFileName1.getBytes());
				iOrgData1Length = strEncOrgData1.length();
			}
			else
			{
				encFile1 = new File(strOrgFileName1);
				iOrgData1Length = (int)encFile1.length();
			}
		}
		else
		{
			iOrgData1Length = bsOrgData1.length;
		}

		// Any first payload shorter than 10 bytes is treated as missing; a one-byte array, for
		// example, gives length 0 and nothing is sent for it.
		if(iOrgData1Length < 10)
		{
			iOrgData1Length = 0;
		}

		// The second original follows the same rules, except that the 'D' test at index 6, which
		// adds the modification time to the document id, is skipped in mode 2.
		if(strOrgFileName2.length() > 10)
		{
			if(iSendMode == 1)
			{
				strEncOrgData2	= MaBase64Utils.base64Encode(strOrgFileName2.getBytes());
				iOrgData2Length = strEncOrgData2.length();

				encFile2 = new File(strOrgFileName2);
				if(strServerPacketType.length() > 6)
				{
					if(strServerPacketType.charAt(6) == 'D')
					{
						// modification time in seconds is appended to the document id
						strEmailTrackingData = "" + (encFile2.lastModified() / 1000);

						strDocID = strDocID + "|" + strEmailTrackingData;
					}
				}
			}
			else if(iSendMode == 2)
			{
				strEncOrgData2	= MaBase64Utils.base64Encode(strOrgFileName2.getBytes());
				iOrgData2Length = strEncOrgData2.length();
			}
			else
			{
				encFile2 = new File(strOrgFileName2);
				iOrgData2Length = (int)encFile2.length();

				if(strServerPacketType.length() > 6)
				{
					if(strServerPacketType.charAt(6) == 'D')
					{
						// For example, a modification time of 1234567 ms gives "1234", so a
						// document id "A1" becomes "A1|1234" before it is encoded.
						strEmailTrackingData = "" + (encFile2.lastModified() / 1000);

						strDocID = strDocID + "|" + strEmailTrackingData;
					}
				}
			}
		}
		else
		{
			iOrgData2Length = bsOrgData2.length;
		}

		if(iOrgData2Length < 10)
		{
			iOrgData2Length = 0;
		}

		// A third packet-type character of 'O' requires a second original, even when the first one
		// is present.
		if(strServerPacketType.charAt(2) == 'O' && iOrgData2Length == 0)
		{
			return E_ORG_DATA;
		}

		// At least one original must remain after the under-10 rule is applied.
		if(iOrgData2Length == 0 && iOrgData1Length == 0)
		{
			return E_ORG_DATA;
		}

		// A separate attachment is considered only for attach modes 1 to 6 with a path longer than
		// five characters; otherwise its length stays 0. Both wrappers pass mode 0.
		if(iAttachMode > 0 && iAttachMode < 7)
		{
			if(strAttachFilePath.length() > 5)
			{
				if(iSendMode == 1 || iSendMode == 2)
				{
					strEncAttachFile	= MaBase64Utils.base64Encode(strAttachFilePath.getBytes());
					iAttachLength	= strEncAttachFile.length();
				}
				else
				{
					attachFile = new File(strAttachFilePath);
					iAttachLength = (int)attachFile.length();
				}
			}
		}

		// Length fields are plain decimal text, which strRightTrim later pads with NUL characters
		// to ten positions.
		strOrgInfoPacketDataLength			= String.valueOf(iCertificationLength);
		strOrgData1Length	= String.valueOf(iOrgData1Length);
		strOrgData2Length	= String.valueOf(iOrgData2Length);
		strAttachLength		= String.valueOf(iAttachLength);

		// One buffer serves every file stream below. It is sized to the largest payload but never
		// above giReadFileBuffer; for example, lengths 0, 2000, 5000 and 0 with the 4 MiB default
		// give a 5000-byte buffer.
		iMaxDataLength = MaMax(iCertificationLength, iOrgData1Length, iOrgData2Length, iAttachLength);

		if(giReadFileBuffer > iMaxDataLength)
		{
			iReadBuffer = iMaxDataLength;
		}
		else
		{
			iReadBuffer = giReadFileBuffer;
		}

		readBuffer = new byte[iReadBuffer];

		String strDocPreName		= new String();
		String strDocExt				= new String();
		String strSecondDocPreName		= new String();
		String strSecondDocExt			= new String();

		// Splits the first document name at its last dot into a base and a lowercased extension;
		// "Plan.V2.XLSX" gives "Plan.V2" and "xlsx". A name without a dot gets an empty extension,
		// and names of four characters or fewer leave both parts empty.
		if(strOrgData1FileName.length() > 4)
		{
			File file				= new File(strOrgData1FileName);
			int findPos				= file.getName().lastIndexOf(".");
			strDocPreName			= findPos < 0 ? file.getName() : file.getName().substring(0, findPos);
			strDocExt				= findPos < 0 ? "" : file.getName().substring(findPos + 1).toLowerCase();
		}

		// The second document name is mandatory, and this check runs before any connection is
		// made.
		if(strOrgData2FileName.length() > 4)
		{
			File file				= new File(strOrgData2FileName);
			int findPos				= file.getName().lastIndexOf(".");
			strSecondDocPreName	= findPos < 0 ? file.getName() : file.getName().substring(0, findPos);
			strSecondDocExt		= findPos < 0 ? "" : file.getName().substring(findPos + 1).toLowerCase();
		}
		else
		{
			return E_ORGFILENAME;
		}

		String strLocalIPPort = String.valueOf(iLocalPort);

		String strDRMFileNameEncoded			= new String();
		String strUserNameEncoded				= new String();
		String strDocPreNameEncoded			= new String();
		String strSecondDocPreNameEncoded	= new String();
		String strDocAddStringEncoded		= new String();
		String strDocIDEncoded					= new String();
		String strOrgRequestInfoEncoded		= new String();
		String strDNValueEncoded					= new String();
		String strChBinderDataEncoded				= new String();

		// Text fields are Base64-encoded from their bytes in the configured charset. Values of
		// zero or one character are left empty instead of being encoded.
		if(gstrCharacter.equals("0"))
		{
			if(strDRMFileName.length() > 1)
			{
				strDRMFileNameEncoded	= MaBase64Utils.base64Encode(strDRMFileName.getBytes());
			}

			if(strUserName.length() > 1)
			{
				strUserNameEncoded	= MaBase64Utils.base64Encode(strUserName.getBytes());
			}

			if(strDocPreName.length() > 1)
			{
				strDocPreNameEncoded	= MaBase64Utils.base64Encode(strDocPreName.getBytes());
			}

			if(strSecondDocPreName.length() > 1)
			{
				strSecondDocPreNameEncoded	= MaBase64Utils.base64Encode(strSecondDocPreName.getBytes());
			}

			if(strDocAddString.length() > 1)
			{
				strDocAddStringEncoded				= MaBase64Utils.base64Encode(strDocAddString.getBytes());
			}

			if(strDocID.length() > 1)
			{
				strDocIDEncoded				= MaBase64Utils.base64Encode(strDocID.getBytes());
			}

			if(strOrgRequestInfo.length() > 1)
			{
				strOrgRequestInfoEncoded	= MaBase64Utils.base64Encode(strOrgRequestInfo.getBytes());
			}

			if(strDNValue.length() > 1)
			{
				strDNValueEncoded				= MaBase64Utils.base64Encode(strDNValue.getBytes());
			}

			if(strChBinderData.length() > 1)
			{
				strChBinderDataEncoded	= MaBase64Utils.base64Encode(strChBinderData.getBytes());
			}
		}
		else
		{
			// An unsupported charset throws on the first encoding call. That field and every later
			// one in this block then stay empty, and no error is returned.
			try
			{
				if(strDRMFileName.length() > 1)
				{
					strDRMFileNameEncoded	= MaBase64Utils.base64Encode(strDRMFileName.getBytes(gstrCharacter));
				}

				if(strUserName.length() > 1)
				{
					strUserNameEncoded	= MaBase64Utils.base64Encode(strUserName.getBytes(gstrCharacter));
				}

				if(strDocPreName.length() > 1)
				{
					strDocPreNameEncoded	= MaBase64Utils.base64Encode(strDocPreName.getBytes(gstrCharacter));
				}

				if(strSecondDocPreName.length() > 1)
				{
					strSecondDocPreNameEncoded	= MaBase64Utils.base64Encode(strSecondDocPreName.getBytes(gstrCharacter));
				}

				if(strDocAddString.length() > 1)
				{
					strDocAddStringEncoded			= MaBase64Utils.base64Encode(strDocAddString.getBytes(gstrCharacter));
				}

				if(strDocID.length() > 1)
				{
					strDocIDEncoded			= MaBase64Utils.base64Encode(strDocID.getBytes(gstrCharacter));
				}

				if(strOrgRequestInfo.length() > 1)
				{
					strOrgRequestInfoEncoded	= MaBase64Utils.base64Encode(strOrgRequestInfo.getBytes(gstrCharacter));
				}

				if(strDNValue.length() > 1)
				{
					strDNValueEncoded				= MaBase64Utils.base64Encode(strDNValue.getBytes(gstrCharacter));
				}

				if(strChBinderData.length() > 1)
				{
					strChBinderDataEncoded	= MaBase64Utils.base64Encode(strChBinderData.getBytes(gstrCharacter));
				}
			}
			catch(Exception e)
			{
			}
		}

		// A DRM attachment longer than five bytes switches to the multi-file layout. The listed
		// files are validated and measured here, the header type becomes "FSSMDM", and an extra
		// block is written after the other payloads.
		if(bsDRMAttach.length > 5)
		{
			String strAttachFileNameEncoded	= new String();
			String strAttachFilePathEncoded	= new String();

			// Splitting an empty list yields one empty entry, which the next check turns into a
			// count of 0.
			String[] strAttachPathList = strAttachFileList.split("[|]");
			iAttachCount = strAttachPathList.length;
			pDmAttachFile = new MaDmAttachFile[iAttachCount];

			// a single short entry means no attachment list was given
			if(iAttachCount == 1 && strAttachPathList[0].length() < 5)
			{
				iAttachCount = 0;
			}

			for(int iLoop = 0 ; iLoop < iAttachCount ; iLoop++)
			{
				pDmAttachFile[iLoop] = new MaDmAttachFile();

				// each entry is "path" or "path?convert-flag"
				String[] strAttachParam = strAttachPathList[iLoop].split("[?]");

				if(strAttachParam.length == 1)
				{
					pDmAttachFile[iLoop].iConvYN		= 0;
				}
				else if (strAttachParam.length == 2)
				{
					// The text after '?' becomes the conversion flag; "/in/a.pdf?3" gives 3.
					// Values above 10 fall back to 0, and text that is not an integer throws
					// NumberFormatException out of this method.
					pDmAttachFile[iLoop].iConvYN	= Integer.parseInt(strAttachParam[1]);

					if (pDmAttachFile[iLoop].iConvYN > 10){
						pDmAttachFile[iLoop].iConvYN = 0;
					}
				}

				// File.length gives 0 for a missing file, but the existence check right after it
				// stops the call with E_ATTACH_DATA before any connection is made.
				pDmAttachFile[iLoop].fileAttach			= new File(strAttachParam[0]);
				pDmAttachFile[iLoop].iFileSize			= pDmAttachFile[iLoop].fileAttach.length();

				if(!(pDmAttachFile[iLoop].fileAttach.exists()))
					return E_ATTACH_DATA;

				try
				{
					String strAttachFileName = pDmAttachFile[iLoop].fileAttach.getName();

					if(gstrCharacter.equals("0"))
					{
						strAttachFileNameEncoded 			= MaBase64Utils.base64Encode(strAttachFileName.getBytes());
						strAttachFilePathEncoded 			= MaBase64Utils.base64Encode(strAttachParam[0].getBytes());
					}
					else
					{
						strAttachFileNameEncoded 			= MaBase64Utils.base64Encode(strAttachFileName.getBytes(gstrCharacter));
						strAttachFilePathEncoded 			= MaBase64Utils.base64Encode(strAttachParam[0].getBytes(gstrCharacter));
					}
				}
				catch (Exception e){}

				// The name length is the length of its Base64 text, which is the value the later
				// name-length field announces.
				pDmAttachFile[iLoop].strFileName		= strAttachFileNameEncoded;
				pDmAttachFile[iLoop].iFileNameSize		= strAttachFileNameEncoded.length();

				// Only mode 1 carries the encoded full path; the other modes send the file
				// contents instead.
				if(iSendMode == 1)
				{
					pDmAttachFile[iLoop].strFilePath		= strAttachFilePathEncoded;
					pDmAttachFile[iLoop].iFilePathSize		= strAttachFilePathEncoded.length();
				}
			}

			// attach data length field, attach data and attach count field
			iTotalLength = 10 + bsDRMAttach.length + 5;

			// For example, in mode 0 a 100-byte DRM attachment with one file gives 115 + (5 + 12 +
			// 10 + 3000 + 5) = 3147, where the encoded name has 12 characters and the file has
			// 3000 bytes. In mode 1 the file size is replaced by the encoded path plus its
			// 5-character length field.
			for(int iLoop = 0 ; iLoop < iAttachCount ; iLoop++)
			{
				if(iSendMode == 1)
				{
					iTotalLength += 5 + pDmAttachFile[iLoop].iFileNameSize + 10 + 5
							 + pDmAttachFile[iLoop].iFilePathSize + 5;
				}
				else
				{
					iTotalLength += 5 + pDmAttachFile[iLoop].iFileNameSize + 10
							 + (int)pDmAttachFile[iLoop].iFileSize + 5;
				}
			}

			strTempPacketType = "FSSMDM";
			// The caller's packet type is kept by writing it into the 15-character local IP field,
			// so a type longer than 15 characters is cropped there.
			strLocalIP = strServerPacketType;
		}
		else
		{
			strTempPacketType = strServerPacketType;
		}

		// Fields are appended in a fixed order and width, and the server relies on these
		// positions. Inserting, removing or resizing a field shifts every later offset.
		strPacketDataBuffer = new StringBuffer(4092);

		// strRightTrim pads with NUL characters; "FSSMDM", for example, becomes six letters
		// followed by four NULs.
		strPacketDataBuffer.append(strRightTrim(strTempPacketType, MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strLocalIP, MAX_IP_SIZE));
		strPacketDataBuffer.append(strRightTrim(strLocalIPPort, MAX_PORT_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDRMFileNameEncoded, MAX_PATH));
		strPacketDataBuffer.append(strRightTrim(strUserID, MAX_USERID_SIZE));
		strPacketDataBuffer.append(strRightTrim(strUserNameEncoded, MAX_USERNAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strPassword, MAX_PASSWORD_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDocIDEncoded, MAX_DOCID_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDocPreNameEncoded, MAX_DOCPRENAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDocExt, MAX_DOCEXT_SIZE));
		strPacketDataBuffer.append(strRightTrim(strSecondDocPreNameEncoded, MAX_DOCPRENAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strSecondDocExt, MAX_DOCEXT_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDocAddStringEncoded, MAX_DOC_ADD_STRING_SIZE));
		strPacketDataBuffer.append(strRightTrim(strOrgInfoPacketDataLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strOrgData1Length, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strOrgData2Length, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFlag, 128));
		strPacketDataBuffer.append(strRightTrim(strOrgPolicyInfo, MAX_FLAG_SIZE));
		strPacketDataBuffer.append(strRightTrim(strOrgAuthorInfo, 128));
		strPacketDataBuffer.append(strRightTrim(strOrgIpInfo, 128));
		strPacketDataBuffer.append(strRightTrim(strOrgRequestInfoEncoded, 256));
		strPacketDataBuffer.append(strRightTrim(strFileVersionInfo, MAX_FILE_VERSION_SIZE));
		strPacketDataBuffer.append(strRightTrim(strLogServerIP, MAX_LOG_SERVER_SIZE));
		strPacketDataBuffer.append(strRightTrim(strLogUrl, 256));
		strPacketDataBuffer.append(strRightTrim(strLogUrlParam, MAX_LOG_URLPARAM_SIZE));
		strPacketDataBuffer.append(strRightTrim(strDNValueEncoded, MAX_DN_VALUE_SIZE));
		strPacketDataBuffer.append(strRightTrim(strAuthorityInfo, 64));
		// Single-position options use strIntToStr, which pads with NUL. A value of 10 or more, or
		// a negative one, needs two positions and throws ArrayIndexOutOfBoundsException.
		strPacketDataBuffer.append(strIntToStr(iSendMode, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iCurlMode, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iIntegrityCheck, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iExceptProcess, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iCurlViewArea, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iChSupportFormat, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strRightTrim(strChBinderDataEncoded, MAX_CONFIG_DATA_SIZE));
		strPacketDataBuffer.append(strRightTrim(strMultiDocumentSupportOpt, MAX_MULTI_DOCUMENT_SUPPORT_OPTION_SIZE));
		strPacketDataBuffer.append(strIntToStr(iSSControlCellCount, MAX_CELLROW_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr(iWWControlCellCount, MAX_CELLCOUNT_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr(iSSControlCP, MAX_CELLCOUNT_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr(iWWContolCP, MAX_CELLCOUNT_DATA_SIZE));
		strPacketDataBuffer.append(strRightTrim(strToolInfoOptionPacketDataLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strReportOptionPacketDataLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strIntToStr(iAttachMode, MAX_OPTION_SIZE));
		strPacketDataBuffer.append(strRightTrim(strAttachLength, MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strCompanyCode, MAX_COMPANY_NAME_SIZE));
		// The total length is 0 unless the multi-file layout is active, and that 0 is also what
		// skips the final block below.
		strPacketDataBuffer.append(strIntToStr(iTotalLength, MAX_RET_LENGTH_SIZE));

		// try each server of the ';' separated list until one connects
		StringTokenizer Tokens = new StringTokenizer(strServerIP, ";");
		// Becomes 1 at the first server that accepts, so later addresses are not tried; each
		// failed address sets it to -1.
		int iConnectResult = 0;
		while(Tokens.hasMoreTokens())
		{
			if(server_connection(Tokens.nextToken(), iServerPort))
			{
				iConnectResult = 1;
				break;
			}
			iConnectResult = -1;
		}

		if(iConnectResult == -1)
		{
			return E_CONNECT_SOCKET;
		}

		boolean bRet;

		// The read/write timeout can be applied only after a connection exists.
		czSocket.setSoTimeOut(giTimeoutSecond);
		bRet = czSocket.sendPacketHeader(WebToMdmServerReq_Sig, strPacketDataBuffer.toString());
		if(!bRet)
		{
			server_disconnection();
			return E_WRITE_SOCKET;
		}

		// After the header, payloads follow in this order: certificate, first original, second
		// original, tool info, report option, attachment, multi-file block. Each is written only
		// when its header length is non-zero.
		if(iCertificationLength > 0)
		{
			try
			{
				czSocket.sendPacketBinary(bsCertData, iCertificationLength);
			}
			catch(Exception e)
			{
				server_disconnection();
				return E_PACKET;
			}
		}

		if(iOrgData1Length > 0)
		{
			if(strOrgFileName1.length() > 10)
			{
				if(iSendMode == 1 || iSendMode == 2)
				{
					try
					{
						// In send modes 1 and 2 the block is the Base64 text of the path, whose
						// length was announced in place of a file size.
						byte[] bsOrgFileName = strEncOrgData1.getBytes();
						czSocket.sendPacketBinary(bsOrgFileName, bsOrgFileName.length);
					}
					catch(Exception e)
					{
						server_disconnection();
						return E_PACKET;
					}
				}
				else
				{
					try
					{
						BufferedInputStream btInputStream = null;
						int iReadBytes = 0;
						// The file is streamed in readBuffer-sized chunks with a 5 ms pause after
						// each. A read of -1 ends the loop, and any exception disconnects and
						// returns E_PACKET.
						btInputStream = new BufferedInputStream(new FileInputStream(encFile1));

						while(((iReadBytes = btInputStream.read(readBuffer)) >= 0))
						{
							czSocket.sendPacketBinary(readBuffer, iReadBytes);
							Thread.sleep(5);
						}
						if(btInputStream != null)
							btInputStream.close();
					}
					catch(Exception e)
					{
						server_disconnection();
						return E_PACKET;
					}
				}
			}
			else
			{
				try
				{
					// A short path means the in-memory array is sent, limited to its measured
					// length.
					czSocket.sendPacketBinary(bsOrgData1, iOrgData1Length);
				}
				catch(Exception e)
				{
					server_disconnection();
					return E_PACKET;
				}
			}
		}

		// The second original is sent under the same rules as the first.
		if(iOrgData2Length > 0)
		{
			if(strOrgFileName2.length() > 10)
			{
				if(iSendMode == 1 || iSendMode == 2)
				{
					try
					{
						byte[] bsOrgFileName = strEncOrgData2.getBytes();
						czSocket.sendPacketBinary(bsOrgFileName, bsOrgFileName.length);
					}
					catch(Exception e)
					{
						server_disconnection();
						return E_PACKET;
					}
				}
				else
				{
					try
					{
						BufferedInputStream btInputStream = null;
						int iReadBytes = 0;
						btInputStream = new BufferedInputStream(new FileInputStream(encFile2));

						while(((iReadBytes = btInputStream.read(readBuffer)) >= 0))
						{
							czSocket.sendPacketBinary(readBuffer, iReadBytes);
							Thread.sleep(5);
						}
						if(btInputStream != null)
							btInputStream.close();
					}
					catch(Exception e)
					{
						server_disconnection();
						return E_PACKET;
					}
				}
			}
			else
			{
				try
				{
					czSocket.sendPacketBinary(bsOrgData2, iOrgData2Length);
				}
				catch(Exception e)
				{
					server_disconnection();
					return E_PACKET;
				}
			}
		}

		if(iToolInfoOptionLength > 0)
		{
			try
			{
				czSocket.sendPacketBinary(bsSubData1, iToolInfoOptionLength);
			}
			catch(Exception e)
			{
				server_disconnection();
				return E_PACKET;
			}
		}

		if(iReportOptionLength > 0)
		{
			try
			{
				czSocket.sendPacketBinary(bsSubData2, iReportOptionLength);
			}
			catch(Exception e)
			{
				server_disconnection();
				return E_PACKET;
			}
		}

		// The single attachment follows the mode and path rules that were used when its length was
		// measured.
		if(iAttachLength > 0)
		{
			if(iSendMode == 1 || iSendMode == 2)
			{
				try
				{
					byte[] bsAttachFileName = strEncAttachFile.getBytes();
					czSocket.sendPacketBinary(bsAttachFileName, bsAttachFileName.length);
				}
				catch(Exception e)
				{
					server_disconnection();
					return E_PACKET;
				}
			}
			else
			{
				try
				{
					BufferedInputStream btAttachInputStream = null;
					int iReadBytes = 0;
					btAttachInputStream = new BufferedInputStream(new FileInputStream(attachFile));

					while(((iReadBytes = btAttachInputStream.read(readBuffer)) >= 0))
					{
						czSocket.sendPacketBinary(readBuffer, iReadBytes);
						Thread.sleep(5);
					}
					if(btAttachInputStream != null)
						btAttachInputStream.close();
				}
				catch(Exception e)
				{
					server_disconnection();
					return E_PACKET;
				}
			}
		}

		// Layout: a 10-digit DRM attachment length, its bytes, and a 5-digit file count. Each file
		// then gets a 5-digit name length, its encoded name, a 10-digit size and a 5-digit
		// conversion flag. These are followed by either the file contents or, in mode 1, a 5-digit
		// path length and the encoded path.
		if(iTotalLength > 10)
		{
			DecimalFormat intFormatter = new DecimalFormat("00000");
			DecimalFormat longFormatter = new DecimalFormat("0000000000");
			// DecimalFormat pads with zeros, so 100 becomes "0000000100" and a count of 2 becomes
			// "00002".
			String strDRMAttachLength = longFormatter.format(bsDRMAttach.length);
			String strAttachCount = intFormatter.format(iAttachCount);

			String strFileNameLength;
			String strFileLength;
			String strConvYn;

			czSocket.sendPacketBinary(strDRMAttachLength.getBytes(), 10);
			czSocket.sendPacketBinary(bsDRMAttach, bsDRMAttach.length);

			czSocket.sendPacketBinary(strAttachCount.getBytes(), 5);
			for(int iLoop = 0; iLoop < iAttachCount; iLoop++)
			{
				strFileNameLength = intFormatter.format(pDmAttachFile[iLoop].iFileNameSize);
				strFileLength = longFormatter.format((int)pDmAttachFile[iLoop].iFileSize);
				strConvYn = intFormatter.format(pDmAttachFile[iLoop].iConvYN);

				czSocket.sendPacketBinary(strFileNameLength.getBytes(), 5);
				czSocket.sendPacketBinary(pDmAttachFile[iLoop].strFileName.getBytes(), pDmAttachFile[iLoop].iFileNameSize);

				czSocket.sendPacketBinary(strFileLength.getBytes(), 10);

				czSocket.sendPacketBinary(strConvYn.getBytes(), 5);

				// Outside mode 1 the file contents follow the size and flag fields and are
				// streamed the same way as the originals.
				if(iSendMode != 1)
				{
					try
					{
						BufferedInputStream btInputStream = null;
						int iReadBytes = 0;
						btInputStream = new BufferedInputStream(new FileInputStream(pDmAttachFile[iLoop].fileAttach));

						while(((iReadBytes = btInputStream.read(readBuffer)) >= 0))
						{
							czSocket.sendPacketBinary(readBuffer, iReadBytes);
							Thread.sleep(5);
						}
						if(btInputStream != null)
							btInputStream.close();
					}
					catch(Exception e)
					{
						server_disconnection();
						return E_PACKET;
					}
				}
				else
				{
					String strFilePathLength = intFormatter.format(pDmAttachFile[iLoop].iFilePathSize);
					czSocket.sendPacketBinary(strFilePathLength.getBytes(), 5);

					czSocket.sendPacketBinary(pDmAttachFile[iLoop].strFilePath.getBytes(), pDmAttachFile[iLoop].iFilePathSize);
				}
			}
		}

		String strTransmitPacketHeader = new String();
		int iRecvSignature[] = new int[1];

		// The reply header is read only after all blocks are written, and its signature comes back
		// through the one-element array.
		byte[] byteBuffer = czSocket.receivePacketHeader(iRecvSignature);

		if(iRecvSignature[0] != WebToMdmServerRep_Sig)
		{
			server_disconnection();
			return E_PACKET;
		}
		// The first 15 characters hold a 5-character code and a 10-digit body length, decoded with
		// the platform charset.
		strTransmitPacketHeader = new String(byteBuffer, 0, MAX_RET_CODE + MAX_RET_LENGTH_SIZE);

		String strReturn;
		String strRecvSize;
		int iLength;

		try
		{
			// trim removes surrounding spaces and control characters, including NUL padding,
			// before the split. For "00000" followed by "0000001234", the code is "00000" and the
			// length is 1234. A header that is too short after trimming, or a length that is not
			// numeric, gives E_PACKET.
			strTemp = strTransmitPacketHeader.trim();
			strReturn = strTemp.substring(0, MAX_RET_CODE);
			strRecvSize = strTemp.substring(MAX_RET_CODE, MAX_RET_CODE +MAX_RET_LENGTH_SIZE);
			iLength = Integer.parseInt(strRecvSize);
		}
		catch(StringIndexOutOfBoundsException | NumberFormatException sie)
		{
			server_disconnection();
			return E_PACKET;
		}
		int iRealLength;

		// A positive length means a body follows. It is handed to iReadAndSaveBinaryStream with
		// strDRMFileName, the chunk size and bsRecvData, and a returned count other than iLength
		// replaces the code with "-555".
		if(iLength > 0)
		{
			iRealLength = czSocket.iReadAndSaveBinaryStream(strDRMFileName, giReadFileBuffer, iLength, bsRecvData, 0);
			if(iLength != iRealLength)
			{
				strReturn = "-555";
			}
		}
		else
		{
			// With no body, the server code 07777 is reported as success "00000"; other codes pass
			// through unchanged.
			if(strReturn.equals("07777"))
			{
				strReturn = "00000";
			}
		}

		// The connection is also closed on the normal path, so each call opens its own connection.
		server_disconnection();

		return strReturn;
	}


	/**
	 * Left-pads a decimal string with '0' to ten characters, so "123" gives "0000000123". Strings
	 * of ten or more characters are returned unchanged.
	 */
	String format(String sLength)
	{
		int iLen = sLength.length();
		if ( iLen >= 10 )
		{
			return sLength;
		}

		StringBuffer sb = new StringBuffer(10);
		for ( int i = 0; i < (10-iLen); i++ )
		{
			sb.append('0');
		}
		sb.append(sLength);

		return sb.toString();
	}

	/**
	 * Returns the local time of day as six digits in 24-hour form; 14:05:09 gives "140509".
	 */
	String getCurTime()
	{
		Date d = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");

		return formatter.format(d);

	}


	/**
	 * Writes the decimal text of Num into buf from index 0, including a '-' sign for negative
	 * numbers, and fills the rest up to bufSize with NUL characters. Text longer than bufSize
	 * throws ArrayIndexOutOfBoundsException.
	 */
	void vToChar(int Num, char buf[], int bufSize)
	{
		int Loop;

		String tempStr = String.valueOf(Num);

		for(Loop = 0 ; Loop < tempStr.length() ; Loop++)
		{
			buf[Loop] =tempStr.charAt(Loop);
		}

		for( ; Loop < bufSize ; Loop++)
		{
			buf[Loop] = 0;
		}
	}

	/**
	 * Turns an integer into a field of iNumSize characters, digits first and then NUL padding. For
	 * example, 7 with width 3 gives "7" plus two NULs, not "007".
	 */
	String strIntToStr(int iNum, int iNumSize)
	{
		char cTemp[] = new char[iNumSize];

		vToChar(iNum, cTemp, iNumSize);

		StringBuffer strCopyBuf = new StringBuffer(iNumSize);
		strCopyBuf.append(cTemp, 0, iNumSize);

		return strCopyBuf.toString();
	}

	/**
	 * Keeps leading characters until a byte count reaches iMaxSize, counting a character above
	 * 0x7F as two bytes. For "é" plus three NULs with a size of 4, the count runs 2, 3, 4 and
	 * three characters are kept. A null input returns "". The input needs at least iMaxSize
	 * characters unless wide characters end the loop sooner, which strRightTrim ensures through
	 * padding.
	 */
	String strCropByte(String strSrcBuffer, int iMaxSize)
	{
		if(strSrcBuffer == null)
		{
			strSrcBuffer = "";
			return strSrcBuffer;
		}

		String strTempBuffer = strSrcBuffer;
		int iCharCount = 0;
		int iByteCount = 0;
		int iStartIdx = 0;
		char cTemp;

		// characters above 0x7F count as two bytes
		for(int al = 0 ; al < iMaxSize ; al++)
		{
			cTemp = strTempBuffer.charAt(iCharCount);

			iCharCount++;
			iByteCount++;

			if( cTemp > 127 )
			{
				iByteCount++;
			}
			if(iMaxSize <= iByteCount)
			{
				al = iMaxSize;
			}
		}

		strSrcBuffer = strTempBuffer.substring(iStartIdx, iCharCount);

		return strSrcBuffer;
	}

	/**
	 * Pads str with NUL characters to iNum positions, or takes str whole when it is longer, then
	 * crops the result by byte count with strCropByte. For example, "AB" with width 5 gives "AB"
	 * plus three NULs. str must not be null.
	 */
	String strRightTrim(String str, int iNum)
	{
		StringBuffer strSrcBuffer = new StringBuffer();
		String strTarBuffer = new String();
		int iReplaceInt = 0;

		strSrcBuffer.setLength(iNum);
		// replace stops at the buffer end, so a str longer than iNum replaces the whole padded
		// buffer and leaves the cropping to strCropByte.
		strSrcBuffer.replace(iReplaceInt, str.length(), str);
		strTarBuffer = strSrcBuffer.toString();

		return strCropByte(strTarBuffer, iNum);
	}

	/**
	 * Returns str followed by sCatInfo.
	 */
	String strConcatChar(String str, String sCatInfo)
	{
		StringBuffer sbuf;

		sbuf = new StringBuffer().append(str);
		str = sbuf.append(sCatInfo).toString();
		return str;
	}

	/**
	 * Returns the ClientProgram connection result for one address. An IOException closes the
	 * socket and reports false, so the caller can try the next address.
	 */
	boolean server_connection(String ip, int nPort)
	{
		try
		{
			return czSocket.connection(ip, nPort, giConnectTimeoutSecond);
		}
		catch(IOException e)
		{
			server_disconnection();
			return false;
		}
	}

	/**
	 * Reports whether ClientProgram closed the connection; the callers here ignore the result.
	 */
	boolean server_disconnection()
	{
		if(czSocket.disconnection())
		{
			return true;
		}
		else return false;
	}

	/**
	 * Returns 0 when iValue lies in the inclusive range from iMinLength to iMaxLength, and -1
	 * otherwise.
	 */
	int iCheckParameter(int iValue, int iMinLength, int iMaxLength)
	{
		if(iValue < iMinLength || iValue > iMaxLength)
		{
			return -1;
		}
		return 0;
	}

	/**
	 * Checks the byte length of strValue in the KSC5601 charset against an inclusive range. If
	 * encoding fails the length stays 0, so the value then passes only when iMinLength is 0 or
	 * less.
	 */
	int iCheckParameter(String strValue, int iMinLength, int iMaxLength)
	{
		int iLength = 0;

		try
		{
			iLength = strValue.getBytes("KSC5601").length;
		}
		catch (Exception e){}

		if(iLength < iMinLength || iLength > iMaxLength)
		{
			return -1;
		}
		return 0;
	}

	/**
	 * Replaces each non-overlapping occurrence of toSearch, scanning left to right; "a-b-c" with
	 * "-" replaced by "+" gives "a+b+c". A null original returns an empty string.
	 */
	String strMaReplaceAll(String original, String toSearch, String toBeReplaced)
	{
		String temp = "";
		String string = original;

  		int len = toSearch.length();

		if(original == null)
		{
			return temp;
		}
		while( ( string.indexOf(toSearch) ) != -1 )
		{
			temp = temp + string.substring(0,string.indexOf(toSearch)) + toBeReplaced;
			string = string.substring(string.indexOf(toSearch) + len, string.length());
		}
		temp = temp + string;
		return temp;
	}

	/**
	 * Returns the largest of four values; a tie resolves to the earlier argument, which holds the
	 * same value.
	 */
	int MaMax(int iValue1, int iValue2, int iValue3, int iValue4)
	{
		int iReturn;
		if(iValue1 >= iValue2 && iValue1 >= iValue3 && iValue1 >= iValue4)
		{
			iReturn = iValue1;
		}
		else if(iValue2 >= iValue1 && iValue2 >= iValue3 && iValue2 >= iValue4)
		{
			iReturn = iValue2;
		}
		else if(iValue3 >= iValue1 && iValue3 >= iValue2 && iValue3 >= iValue4)
		{
			iReturn = iValue3;
		}
		else
		{
			iReturn = iValue4;
		}
		return iReturn;
	}
}
