/*
 * Builds a fixed-width request for 2D barcode issuance, sends it with the payload sections that
 * follow it, and turns the reply into a result code plus optional data. The many iGen2DCodeEx and
 * iGen2DCodeNonActive overloads fill in default placeholders and delegate to iGen2DCodeInternal.
 * iGen2DCodeNT calls the native module directly and bypasses the socket. iGen2DCodeInternal picks
 * the first reachable server from a semicolon-separated list through the shared czSocket. It
 * writes a header string, then the signature, ToD, AFP/PDF, BMP, side and invisible sections, each
 * only when its size is positive. It then reads a 24-byte reply header and saves, streams or
 * returns the body according to the function flag and mode. Setters must be called before a
 * generation so that timeouts, chunk size and JPEG conversion take effect, and the page-layout
 * JSON and counters are valid only after a parse method has filled them.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;
import com.talsara.futils.MaBmpToJpg;
import com.talsara.futils.MaMakeJsonData;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/*
* 파일설명 : 2차원 바코드 발급
*/
public class MaFpsMake2DCode {

	//---< Return code >-------------------------------------------------------
	public		static final	String	ISUCCESS               				= new String("0000");
	public		static final	String	IFAILED                				= new String("1000");
	public		static final	int	    iRetCodeStartIdx      				= 0;
	public		static final	int	    iRetCodeEndIdx       				= 5;
	public		static final	int 	MAX_RET_CODE						= 4;

	//---< Max size >----------------------------------------------------------
	static		final			int		MAX_RET_LENGTH_SIZE					= 10;
	/**
	 * strConfigData is cut or NUL-padded to this many characters in the request header.
	 */
	static		final			int		MAX_CONFIG_DATA_SIZE				= 256;
	/**
	 * Cell count and cell row are each written as decimal digits in a 3-character field, so a
	 * value needs at most 3 characters, sign included. For example, 1000 makes strIntToStr throw
	 * an ArrayIndexOutOfBoundsException.
	 */
	static		final			int		MAX_CELLCOUNT_DATA_SIZE				= 3;
	static		final			int		MAX_CELLROW_DATA_SIZE				= 3;
	/**
	 * Width of the hash field in the request header; a longer hash string, or a longer Base64 form
	 * in mode 4, is cut to this width.
	 */
	static		final			int		MAX_HASH_DATA_SIZE					= 128;
	static		final			int		MAX_SIGN_DATA_SIZE					= 2560;
	/**
	 * Each of strCompanyA and strCompanyB takes exactly this many characters in the header,
	 * truncated or padded with char 0.
	 */
	static		final			int		MAX_COMPANY_NAME_SIZE				= 4;
	/**
	 * Upper bound for the port check in iGen2DCodeInternal; ports outside 1..65535 return
	 * E_PARAMETER before any connection is tried.
	 */
	static		final			int		MAX_PORT_NUM						= 65535;
	static		final			int		MAX_IP_LIST							= 20; //여기서는 사용되고 있지 않는다.
	private						String 	strReturn;

	//---< Error code >--------------------------------------------------------
	static 	final				String 	E_PARAMETER							= new String("9001");
	/**
	 * Like E_PARAMETER, these codes are returned alone, with no data appended, when connecting,
	 * writing or reading the socket fails, or when the reply header is malformed.
	 */
	static 	final				String 	E_CONNECT_SOCKET					= new String("1001");
	static 	final				String 	E_WRITE_SOCKET						= new String("1015");
	static 	final				String 	E_READ_SOCKET						= new String("1016");
	static	final 				String 	E_SOCKET							= new String("1014");
	static	final 				String 	E_PACKET							= new String("1017");
	static	final 				String 	E_READ_SOCKET_TIMEOUT               = new String("1020");

	//---< Packet >------------------------------------------------------------
	private						StringBuffer strPacketDataBuffer			= null;
	/**
	 * When 1, iGen2DCodeInternal sends HELLO_PACKET_DATA over the socket after reading the reply
	 * and before disconnecting; vSetUseCompleteReturn is the only place it is set.
	 */
	private						int 	giUseCompleteReturn					= 0;
	/**
	 * Fixed completion message whose bytes are sent with sendPacketData when giUseCompleteReturn
	 * is 1.
	 */
	private static				String	HELLO_PACKET_DATA					= new String("ePageSafer");

	//---< Class >-------------------------------------------------------------
	ClientProgram 			czSocket;

	//---< Protocol >----------------------------------------------------------
	static		final			int		PrefpsapistreamHtml_GetToDReq_Sig  	= 0x0320;
	/**
	 * The reply header's signature must equal this value, otherwise the call disconnects and
	 * returns E_PACKET.
	 */
	static		final			int		PrefpsapistreamHtml_GetToDRep_Sig  	= 0x3500;

	//---< etc >---------------------------------------------------------------
	static		final			String	OS_WINDOWS							= "WINDOWS";


	/**
	 * Codes put in place of the server's code when saving received images fails: iSave2DImage
	 * returns -100..-103 and these are the matching strings, while MaBmpToJpg's -1, -2 and -3 map
	 * to the last three.
	 */
	static		final			String	E_SAVE_BMP							= new String("9005");
	static		final			String	E_SAVE_JPG_INPUT_NULL				= new String("9006");
	static		final			String	E_SAVE_JPG_FILE_PATH				= new String("9007");
	static		final			String	E_SAVE_JPG_UNKNOWN					= new String("9008");

	/**
	 * Selects how a non-empty reply body is consumed. BMP parses it in memory into page image
	 * files, or streams it in page-pass mode. BIGDATA saves it raw to strAFPOutputPath. BMPBIGDATA
	 * saves it to a temp file and then splits it into pages.
	 */
	public		static 			final 	String	DEF_FUNCTION_FLAG_BMP				= new String("BMP");
	public		static 			final 	String	DEF_FUNCTION_FLAG_BIGDATA			= new String("BIGDATA");
	public		static 			final 	String	DEF_FUNCTION_FLAG_BMPBIGDATA		= new String("BMPBIGDATA");



	/**
	 * 4194304 = 4 * 1024 * 1024 bytes, the default chunk size for streaming files to the socket
	 * and for saving large replies.
	 */
	static 		final		 	int 	MAX_FILE_READ_BUFFER                = 4194304;  //4M
	/**
	 * Upper bound for each file read buffer: the buffer is the smaller of this value and the file
	 * size, and it is also passed to the save-to-file reads.
	 */
	private 					int 	giReadFileBuffer                    = MAX_FILE_READ_BUFFER;

	/**
	 * A ToD path longer than 10 characters whose first 7 characters equal this prefix, or any PDF
	 * path that starts with it, is sent as its own text instead of as file contents.
	 */
	public      static 			final 	String DEF_USE_FILE_FLAG		    = new String("USEFILE");

	/**
	 * A PDF path starting with this prefix makes bytePDFData the AFP payload, and an empty
	 * bytePDFData then returns E_PARAMETER.
	 */
	public		static 			final 	String DEF_USE_PDF_MEMORY		    = new String("USEMEMORY");
	/**
	 * Passing exactly this PDF path sends the 4-character text itself as the AFP section, with
	 * declared size 4.
	 */
	public		static 			final 	String DEF_PDF_NONE_FLAG		    = new String("NONE");

	/**
	 * Two-byte page markers in a received image stream: NO marks a page with no image, which takes
	 * only these 2 bytes; LD starts a landscape image laid out as marker, 10-digit size, then
	 * image bytes.
	 */
	public      static 			final 	String DEF_REPORT_2DBMP_NONE	 	= new String("NO");
	public      static 			final 	String DEF_REPORT_2DBMP_LAND	 	= new String("LD");

	/**
	 * File name suffixes for voice-code (mode 1) and mobile-code (mode 2) images. For base path
	 * out and page 0 in mode 1 the name is out_vc0.bmp, or out_vc_vcall.bmp when the section's
	 * IsAll byte is "1".
	 */
	public		static 			final 	String DEF_BMP_VOICECODE_POSTFIX	= new String("_vc");
	public		static 			final 	String DEF_BMP_VOICECODE_ALL		= new String("_vcall");
	public		static 			final 	String DEF_BMP_MOBILECODE_POSTFIX	= new String("_mc");
	public		static 			final 	String DEF_BMP_MOBILECODE_ALL		= new String("_mcall");


	private 					int		giConnectTimeoutSecond				= 10;
	/**
	 * Passed to czSocket.setSoTimeOut just before the request header is sent; the default is 300,
	 * which the field's own note gives as seconds.
	 */
	private 					int 	giTimeoutSecond                     = 300; //second

	/**
	 * When 1, page images go through MaBmpToJpg with gfCompressQuality and are saved as .jpg.
	 * Otherwise the raw bytes are written as .bmp, and voice and mobile pages are always written
	 * raw.
	 */
	private 					int		giConvertJpeg						= 0;
	private 					float	gfCompressQuality					= (float)0.0;

	/**
	 * Filled from MaMakeJsonData by iSave2DImage and the strSave2DImage overloads; it stays null
	 * until one of them runs, and the file-based overload leaves it unchanged when the header is
	 * invalid.
	 */
	JSONObject					gjson2DBarcodeInfoJson				= null;
	/**
	 * Set only by iGet2DImagePageCount, from the page count and image size read from the stream
	 * header.
	 */
	private 					int		giBarcodePageCount					= 0;
	private						int 	giBarcodeImageSize					= 0;

	//---< 생성자 >-----------------------------------------------------------
	public MaFpsMake2DCode() {
		// One ClientProgram serves every call on this instance; iGen2DCodeInternal connects at its
		// start and disconnects on every return path that follows the connection attempt.
		czSocket = new ClientProgram();
	}
	/**
	 * Makes later generations send the completion message after the reply is read; there is no
	 * setter here to turn it off again.
	 */
	public void vSetUseCompleteReturn()
	{
		giUseCompleteReturn = 1;
	}

	/**
	 * Sets the maximum chunk size used for file sends and for save-to-file reads.
	 */
	public void vSetReadFileSize(int aiReadFileBuffer)
	{
		giReadFileBuffer = aiReadFileBuffer;
	}

	/**
	 * Stores the connect timeout value in giConnectTimeoutSecond.
	 */
	public	void vSetSocketConnectTimeOut(int aiConnectTimeout)
	{
		giConnectTimeoutSecond = aiConnectTimeout;
	}

	/**
	 * Sets the socket read timeout applied before each request is sent.
	 */
	public	void bSetSocketTimeOut(int aiTimeout)
	{
		giTimeoutSecond = aiTimeout;
	}

	/**
	 * Both values are read during image saving, so they must be set before the generation call
	 * whose images should be converted.
	 */
	public	void vSetConvertJpeg(int aiConvertJpeg, float afCompressQuality)
	{
		giConvertJpeg = aiConvertJpeg;
		gfCompressQuality = afCompressQuality;
	}

	public	int iGetConvertJpeg() {
		return giConvertJpeg;
	}

	/**
	 * Throws NullPointerException until an image parse has stored the JSON object.
	 */
	public	String strGet2DBarcodeInfoJson() {
		return gjson2DBarcodeInfoJson.toString();
	}

	public	JSONObject objGetJsonData() {
		return 	gjson2DBarcodeInfoJson;
	}

	/**
	 * Reflects only the most recent iGet2DImagePageCount call, not the saving methods.
	 */
	public	int iGetBarcodePageCount() {
		return	giBarcodePageCount;
	}
	public	int iGetBarcodeImageSize() {
		return 	giBarcodeImageSize;
	}

	//-------------------------------------------------------------------------
	//	Method Name		: iGen2DCodeNT
	//	개		요			: 네이티브 모듈로 2D 발급 (strIP, iPort 는 사용하지 않음)
	//	리	턴		값			: 결과값
	//-------------------------------------------------------------------------
	public String iGen2DCodeNT(
			String strIP								,
			int iPort									,
			String strBarcodeData						,
			int iCellCount								,
			int iCellRow								,
			byte[] byteInData							,
			String strSignKey							,
			String strKeyConfigData						,
			String strDepartIDTNum						,
			String strCompanyA							,
			String strCompanyB							,
			int iMode									,
			String strHashData							,
			String strSignData							)
	{
		// Native path: strIP and iPort are ignored, and the input length is passed alongside the
		// bytes, so byteInData must not be null.
		MaFpsMake2DCodeJni objFpsMake2DCodeJni = new MaFpsMake2DCodeJni();

		byte[] chBuf = objFpsMake2DCodeJni.iGen2DCodeJniByte(
				strBarcodeData					,
				iCellCount						,
				iCellRow						,
				byteInData						,
				byteInData.length				,
				strSignKey						,
				strKeyConfigData				,
				strDepartIDTNum					,
				strCompanyA						,
				strCompanyB						,
				iMode							,
				strHashData						,
				strSignData						);
		// The native result bytes are decoded with the platform default charset.
		return new String(chBuf);
	}


	/**
	 * Short form: mode 0, no hash or signature, and strSignKey is also placed in the strConfigData
	 * position.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        )
	{
		// The "0".getBytes() placeholders are 1 byte long, below the 5-byte thresholds, so the
		// BMP, side and seal handling are all skipped. Empty paths are shorter than the path
		// thresholds, so ToD comes from byteInData and no AFP section is sent.
		return iGen2DCodeInternal(strIP, iPort, strBarcodeData, iCellCount, iCellRow, byteInData,
				strSignKey, strKeyConfigData, strDepartIDTNum, strCompanyA, strCompanyB,
				0, "", "", strSignKey, "", "",
				"0".getBytes(), "", "", "", "", "",
				"0".getBytes(), "0".getBytes(), "",
				"0".getBytes(), "0".getBytes(), "",
				null, "", 0, 0.0F );
	}

	/**
	 * Adds mode, hash and signature, and sends "0" as the config data.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        )
	{
		// An iMode of 100 passed here still becomes page-pass mode inside iGen2DCodeInternal.
		return iGen2DCodeInternal(strIP, iPort, strBarcodeData, iCellCount, iCellRow, byteInData,
				strSignKey, strKeyConfigData, strDepartIDTNum, strCompanyA, strCompanyB,
				iMode, strHashData, strSignData, "0", "", "",
				"0".getBytes(), "", "", "", "", "",
				"0".getBytes(), "0".getBytes(), "",
				"0".getBytes(), "0".getBytes(), "",
				null, "", 0, 0.0F );
	}

	/**
	 * Same as the mode overload but with caller-supplied config data.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      )
	{
		return iGen2DCodeInternal(strIP, iPort, strBarcodeData, iCellCount, iCellRow, byteInData,
				strSignKey, strKeyConfigData, strDepartIDTNum, strCompanyA, strCompanyB,
				iMode, strHashData, strSignData, strConfigData, "", "",
				"0".getBytes(), "", "", "", "", "",
				"0".getBytes(), "0".getBytes(), "",
				"0".getBytes(), "0".getBytes(), "",
				null, "", 0, 0.0F );
	}

	/**
	 * strFunctionFlag chooses how the reply body is handled, and strAFPOutputPath is the base path
	 * for saved files; a ToD path longer than 10 characters replaces byteInData as the ToD source.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   )
	{
		return iGen2DCodeInternal(strIP, iPort, strBarcodeData, iCellCount, iCellRow, byteInData,
				strSignKey, strKeyConfigData, strDepartIDTNum, strCompanyA, strCompanyB,
				iMode, strHashData, strSignData, "0", "", "",
				"0".getBytes(), "", "", strFunctionFlag, strToDFilePath, strAFPOutputPath,
				"0".getBytes(), "0".getBytes(), "",
				"0".getBytes(), "0".getBytes(), "",
				null, "", 0, 0.0F );
	}

	/**
	 * With an empty function flag and mode 5, the reply body goes to streamOutputStream through
	 * iReadMetaStream and strReturnData stays empty, so the returned string is just the
	 * 4-character code.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			OutputStream streamOutputStream           )
	{
		// 결과를 streamOutputStream 으로 받는 모드(5)
		return iGen2DCodeInternal(strIP, iPort, "0", iCellCount, iCellRow, byteInData,
				"0", "0", "0", strCompanyA, strCompanyB,
				5, "0", "0", "0", "", "",
				"0".getBytes(), "", "", "", "", "",
				"0".getBytes(), "0".getBytes(), "",
				"0".getBytes(), "0".getBytes(), "",
				streamOutputStream, "", 0, 0.0F );
	}

	/**
	 * Adds a side section: byteSideSubData precedes either the file at strSideFilePath, when that
	 * path is longer than 10 characters and the file is non-empty, or byteSideData.
	 */
	public String iGen2DCodeEx(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    )
	{
		return iGen2DCodeInternal(strIP, iPort, strBarcodeData, iCellCount, iCellRow, byteInData,
				strSignKey, strKeyConfigData, strDepartIDTNum, strCompanyA, strCompanyB,
				iMode, strHashData, strSignData, "0", "", "",
				"0".getBytes(), "", "", strFunctionFlag, strToDFilePath, strAFPOutputPath,
				byteSideData, byteSideSubData, strSideFilePath,
				"0".getBytes(), "0".getBytes(), "",
				null, "", 0, 0.0F );
	}




	/**
	 * Variant carrying PDF and BMP inputs: the sign key, key config and depart ID slots are blank,
	 * and byteBMPData with its sign key and hash form the BMP section when it has at least 5
	 * bytes.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     )
	{
		// Empty function flag and no output stream: unless iMode is 5, the reply body is read as
		// Base64 text and appended to the code.
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				""                                ,
				""                                ,
				""                                ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				null                              ,
				""                                ,
				0                                 ,
				0.0F);

	}

	/**
	 * Adds a function flag and output path, so replies can be saved as page images or raw files;
	 * the ToD path is blank, so ToD comes from byteInData.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strAFPOutputPath                   )
	{
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				""                                ,
				strAFPOutputPath                  ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				null                              ,
				""                                ,
				0                                 ,
				0.0F);
	}

	/**
	 * Same as the previous overload, plus a ToD path that can name a file or carry the USEFILE
	 * prefix.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   )
	{
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				strToDFilePath                    ,
				strAFPOutputPath                  ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				null                              ,
				""                                ,
				0                                 ,
				0.0F);
	}

	/**
	 * Adds the side section on top of the ToD-path overload.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    )
	{
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				strToDFilePath                    ,
				strAFPOutputPath                  ,
				byteSideData                      ,
				byteSideSubData                   ,
				strSideFilePath                   ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				null                              ,
				""                                ,
				0                                 ,
				0.0F);
	}

	/**
	 * Adds in-memory PDF bytes, used when strPDFFilePath starts with USEMEMORY, and seal bytes. A
	 * seal longer than 5 bytes is passed to the BIGDATA save call, or is decoded with the charset
	 * named by strSealInfo and appended to Base64 results.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    ,
			byte[] bytePDFData                        ,
			byte[] byteSeal                           ,
			String strSealInfo                        )
	{
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				strToDFilePath                    ,
				strAFPOutputPath                  ,
				byteSideData                      ,
				byteSideSubData                   ,
				strSideFilePath                   ,
				bytePDFData                       ,
				byteSeal                          ,
				strSealInfo                       ,
				null                              ,
				""                                ,
				0                                 ,
				0.0F);
	}

	// iMode 값과 관계없이 페이지 패스 모드(100)로 요청하고 결과를 streamOutputStream 으로 받는다.
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strAFPOutputPath                   ,
			OutputStream streamOutputStream           )
	{
		// Mode 100 becomes iPagePassFlag 1 and mode 0 inside iGen2DCodeInternal. With the BMP flag
		// the reply body is copied to streamOutputStream and the code becomes ISUCCESS; page-pass
		// data over 10 bytes goes to the output path plus .rst.pdf.
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				100                               ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				""                                ,
				strAFPOutputPath                  ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				streamOutputStream                ,
				""                                ,
				0                                 ,
				0.0F);
	}

	// iMode 값과 관계없이 페이지 패스 모드(100)로 요청하고 결과를 streamOutputStream 으로 받는다.
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    ,
			OutputStream streamOutputStream           )
	{
		// Page-pass variant that also sends the side section; streamOutputStream is written only
		// when the function flag is BMP, so it must be non-null in that case.
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				100                               ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				""                                ,
				strAFPOutputPath                  ,
				byteSideData                      ,
				byteSideSubData                   ,
				strSideFilePath                   ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				streamOutputStream                ,
				""                                ,
				0                                 ,
				0.0F);
	}

	/**
	 * strInvisibleData is sent as a final section only when its default-charset bytes number at
	 * least 5; shorter text is declared as length 0 and not sent.
	 */
	public String iGen2DCodeNonActive(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    ,
			String strInvisibleData                   )
	{
		return this.iGen2DCodeInternal(
				strIP                             ,
				iPort                             ,
				strBarcodeData                    ,
				iCellCount                        ,
				iCellRow                          ,
				byteInData                        ,
				""                                ,
				""                                ,
				""                                ,
				strCompanyA                       ,
				strCompanyB                       ,
				iMode                             ,
				strHashData                       ,
				strSignData                       ,
				strConfigData                     ,
				strPDFFilePath                    ,
				strPDFOption                      ,
				byteBMPData                       ,
				strBMPSignKey                     ,
				strBMPHashData                    ,
				strFunctionFlag                   ,
				strToDFilePath                    ,
				strAFPOutputPath                  ,
				byteSideData                      ,
				byteSideSubData                   ,
				strSideFilePath                   ,
				"0".getBytes()                    ,
				"0".getBytes()                    ,
				""                                ,
				null                              ,
				strInvisibleData                  ,
				0                                 ,
				0.0F);


	}



	//-------------------------------------------------------------------------
	//	Method Name		: iGen2DCodeInternal
	//	개				요	: 2D 발급 요청 패킷을 서버로 전송하고 결과를 수신
	//	리	턴		값		: 결과코드(4자리) + 결과 데이터
	//-------------------------------------------------------------------------
	public String iGen2DCodeInternal(
			String strIP                              ,
			int iPort                                 ,
			String strBarcodeData                     ,
			int iCellCount                            ,
			int iCellRow                              ,
			byte[] byteInData                         ,
			String strSignKey                         ,
			String strKeyConfigData                   ,
			String strDepartIDTNum                    ,
			String strCompanyA                        ,
			String strCompanyB                        ,
			int iMode                                 ,
			String strHashData                        ,
			String strSignData                        ,
			String strConfigData                      ,
			String strPDFFilePath                     ,
			String strPDFOption                       ,
			byte[] byteBMPData                        ,
			String strBMPSignKey                      ,
			String strBMPHashData                     ,
			String strFunctionFlag                    ,
			String strToDFilePath                     ,
			String strAFPOutputPath                   ,
			byte[] byteSideData                       ,
			byte[] byteSideSubData                    ,
			String strSideFilePath                    ,
			byte[] bytePDFData                        ,
			byte[] byteSeal                           ,
			String strSealInfo                        ,
			OutputStream streamOutputStream           ,
			String strInvisibleData                   ,
			int iPagePass							  ,
			float fbrowserScreenWidth
	)
	{  //----< 변수 >---------------------------------------------------
		// Shared by the ToD, AFP and side file sends; each recomputes it as the smaller of
		// giReadFileBuffer and that file's size.
		int    	iReadBufferSize         = 0		                                    ;
		int     iToDSize                = 0                                         ;
		// Stays "0" except in mode 2, where it becomes the signature's character count; mode 4
		// carries the signature inline, so its length field is also "0".
		String 	strSignLength           = "0"                                       ;
		long    lAFPSize                = 0                                         ;
		File    flAFPBuf                = null                                      ;
		File    flToDBuf                = null                                      ;
		boolean isToDFile               = false                                     ;
		boolean isToDFlag               = false                                     ;
		boolean isAFPFlag               = false                                     ;
		boolean isAFPMemory             = false                                     ;
		boolean isSideFile              = false                                     ;
		long    lSideSize               = 0                                         ;
		String  strSideSubSize          = ""                                        ;
		File    flSideBuf               = null                                      ;
		// Set to 1 only when iMode arrives as 100, and checked later when a BMP-flag reply is
		// read.
		int     iPagePassFlag           = 0                                         ;

		//--------------------------------------------
		// 입력 값 검사
		// PORT		: 1 ~ MAX_PORT_NUM
		//--------------------------------------------
		if( iCheckParameter(iPort, 1, MAX_PORT_NUM) < 0) {
			// Only the port is range-checked; the IP list is validated only by whether a
			// connection succeeds.
			return E_PARAMETER;
		}

		//--------------------------------------------
		// 데이타 크기 check
		//--------------------------------------------
		if (strToDFilePath.length() > 10) {
			// A ToD path longer than 10 characters whose first 7 characters equal USEFILE is sent
			// as text, and iToDSize becomes its byte length; for example, a path of 15 ASCII
			// characters declares 15.
			if(strToDFilePath.substring(0, 7).equals(DEF_USE_FILE_FLAG) ) {
				isToDFlag = true;
				iToDSize = strToDFilePath.getBytes().length;
			} else {
				// Any other long path is read as a file; iToDSize is its length cast to int, and
				// it stays 0 when the file does not exist.
				isToDFile = true;
				flToDBuf = new File(strToDFilePath);
				if( flToDBuf.exists() ) {
					iToDSize = (int)flToDBuf.length();
				}
			}
		}else{
			// Without a ToD path, byteInData is the payload, and under 10 bytes counts as none;
			// for example, the "0".getBytes() placeholder gives 1, so 0 is declared and nothing is
			// sent.
			iToDSize = byteInData.length;
			if(iToDSize < 10)
				iToDSize = 0;
		}

		// 100 은 페이지 패스 모드
		if(iMode == 100){
			// Page-pass mode is recorded and iMode is reset to 0 before the header is built, so
			// the single-digit mode fields never see 100, which would not fit in one character.
			iPagePassFlag = 1;
			iMode = 0;
		}

		//--------------------------------------------
		// BMP 데이타 크기 check
		//--------------------------------------------
		long lBMPSize = byteBMPData.length;
		int iBMPSignKeyLength;
		int iBMPTotalSize;
		// BMP data under 5 bytes is treated as absent, so no BMP section is declared or sent.
		if (lBMPSize < 5) {
			iBMPSignKeyLength = 0;
			iBMPTotalSize = 0;
		} else {
			iBMPSignKeyLength = strBMPSignKey.getBytes().length;
			if (iBMPSignKeyLength < 0)
				iBMPSignKeyLength = 0;
			// Total covers exactly what is sent later: the 10-character key-length field, the key
			// bytes and the BMP bytes; for example, a 32-byte key and 1000-byte BMP give
			// 10+32+1000 = 1042.
			iBMPTotalSize = MAX_RET_LENGTH_SIZE + iBMPSignKeyLength + (int)lBMPSize;
		}
		// Key length as decimal digits padded with char 0 to 10 characters; this is the first
		// thing written in the BMP section.
		String strBMPSignKeyLength = strIntToStr(iBMPSignKeyLength, MAX_RET_LENGTH_SIZE);

		//--------------------------------------------
		// Side 데이타 크기 check
		//--------------------------------------------
		if (strSideFilePath.length() > 10) {
			// A side path over 10 characters is treated as a file; if the file is missing or empty
			// the size stays 0 and byteSideData is used instead.
			isSideFile = true;
			flSideBuf = new File(strSideFilePath);
			if (flSideBuf.exists()) {
				lSideSize = (int)flSideBuf.length();
			}
		}
		if (lSideSize == 0) {
			lSideSize = byteSideData.length;
		}
		int iSideSubSize;
		int iSideTotalSize;
		// Side data must exceed 5 bytes; the total is the 10-character sub-size field plus the sub
		// bytes plus the side bytes, for example 10+20+500 = 530.
		if (lSideSize > 5) {
			iSideSubSize = byteSideSubData.length;
			if (iSideSubSize < 0)
				iSideSubSize = 0;
			iSideTotalSize = MAX_RET_LENGTH_SIZE + iSideSubSize + (int)lSideSize;
			strSideSubSize = strIntToStr(iSideSubSize, MAX_RET_LENGTH_SIZE);
		} else {
			// Resetting to 0 here keeps the side section out of both the header and the send
			// phase.
			lSideSize = 0;
			iSideSubSize = 0;
			iSideTotalSize = 0;
		}

		// At least one of ToD, side or BMP payload is required; otherwise the call returns
		// E_PARAMETER before connecting.
		if (iToDSize <= 0 && lSideSize < 5 && iBMPTotalSize < 5)
		{
			return E_PARAMETER;
		}

		String strToDSize = String.valueOf(iToDSize);

		// Invisible text under 5 bytes is treated as absent, and the same length value decides
		// both the header field and whether it is sent.
		int iInvisibleLength = strInvisibleData.getBytes().length;
		if (iInvisibleLength < 5)
			iInvisibleLength = 0;

		// '^' 가 포함된 바코드 데이타는 Base64 로 인코딩하여 전송
		String strEncBarcodeData;
		// Barcode data containing '^' is sent as Base64 of its default-charset bytes, and the
		// encoded text is then cut to 256 characters like any other barcode value.
		if (strBarcodeData.indexOf("^", 0) == -1) {
			strEncBarcodeData = strBarcodeData;
		} else {
			strEncBarcodeData = MaBase64Utils.base64Encode(strBarcodeData.getBytes());
		}

		// The capacity is only an initial size. The finished header is always 3296 characters: 280
		// for barcode through ToD size, 2689 for mode through the reserved area, 267 for sign
		// length, config and repeated mode, and 60 for the six 10-character trailing fields.
		strPacketDataBuffer = new StringBuffer(4092);

		// Every field below has a fixed width, through strRightTrim for text or strIntToStr for
		// numbers, so field positions never depend on input lengths.
		strPacketDataBuffer.append(strRightTrim(strEncBarcodeData,256));
		strPacketDataBuffer.append(strIntToStr(iCellCount,MAX_CELLCOUNT_DATA_SIZE));
		strPacketDataBuffer.append(strIntToStr(iCellRow,MAX_CELLROW_DATA_SIZE));
		strPacketDataBuffer.append(strRightTrim(strCompanyA,MAX_COMPANY_NAME_SIZE));
		strPacketDataBuffer.append(strRightTrim(strCompanyB,MAX_COMPANY_NAME_SIZE));
		// The ToD size digits go through strRightTrim, which gives the same 10-character
		// char-0-padded form as strIntToStr.
		strPacketDataBuffer.append(strRightTrim(strToDSize,MAX_RET_LENGTH_SIZE));

		// Mode 2: the hash goes in as given, the 256-character signature area stays blank, and the
		// signature itself is sent as binary right after the header, with its length in the
		// sign-length field.
		if(iMode == 2)
		{
			strPacketDataBuffer.append(strIntToStr(iMode,1));
			strPacketDataBuffer.append(strRightTrim(strHashData,MAX_HASH_DATA_SIZE));
			strSignLength = String.valueOf(strSignData.length());

			strPacketDataBuffer.append(strRightTrim(" ",256));
			strPacketDataBuffer.append(strRightTrim(strBMPHashData,256));
			strPacketDataBuffer.append(strRightTrim(" ",2048));
		}
		else if(iMode == 4)
		{
			// Mode 4 Base64-encodes the hash before fitting it into 128 characters and carries the
			// signature inline, cut to 256 characters.
			String strBase64HashValue = MaBase64Utils.base64Encode(strHashData.getBytes());

			strPacketDataBuffer.append(strIntToStr(iMode,1));
			strPacketDataBuffer.append(strRightTrim(strBase64HashValue,MAX_HASH_DATA_SIZE));
			strPacketDataBuffer.append(strRightTrim(strSignData,256));
			strPacketDataBuffer.append(strRightTrim(strBMPHashData,256));
			strPacketDataBuffer.append(strRightTrim(" ",2048));

		}
		else {
			// Other modes send the hash as given and leave the signature area blank; the leading
			// space is padded with char 0 to 256.
			strPacketDataBuffer.append(strIntToStr(iMode,1));
			strPacketDataBuffer.append(strRightTrim(strHashData,MAX_HASH_DATA_SIZE));
			strPacketDataBuffer.append(strRightTrim(" ",256));
			strPacketDataBuffer.append(strRightTrim(strBMPHashData,256));
			strPacketDataBuffer.append(strRightTrim(" ",2048));
		}
		strPacketDataBuffer.append(strRightTrim(strSignLength,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strConfigData,MAX_CONFIG_DATA_SIZE));
		// The mode digit is written a second time after the config field, as the header layout
		// requires.
		strPacketDataBuffer.append(strIntToStr(iMode,1));

		//--------------------------------------------
		// AFP(PDF) 크기 check
		//--------------------------------------------
		if (strPDFFilePath.length() > 5) {
			// A PDF path longer than 5 characters is either USEFILE text (size is its byte
			// length), USEMEMORY (size of bytePDFData, where 0 bytes returns E_PARAMETER) or a
			// file path (size 0 when the file is missing).
			if(strPDFFilePath.startsWith(DEF_USE_FILE_FLAG)){
				isAFPFlag = true;
				lAFPSize = strPDFFilePath.getBytes().length;
			}
			else if (strPDFFilePath.startsWith(DEF_USE_PDF_MEMORY) ) {
				isAFPMemory = true;
				lAFPSize = bytePDFData.length;
				if(lAFPSize == 0 ) {
					return E_PARAMETER;
				}
			}
			else {
				flAFPBuf = new File(strPDFFilePath);
				if( flAFPBuf.exists() ){
					lAFPSize = flAFPBuf.length();
				}
			}
		}
		else if(strPDFFilePath.equals(DEF_PDF_NONE_FLAG))
		{
			// "NONE" 문자열 자체를 전송하므로 길이 4
			lAFPSize = 4;
		}

		// The AFP size is cast to int before formatting, so it must fit in an int and in 10
		// digits.
		strPacketDataBuffer.append(strIntToStr((int)lAFPSize,MAX_RET_LENGTH_SIZE));
		// These six fields close the header, in the order in which the AFP, BMP, side and
		// invisible sections are later sent.
		strPacketDataBuffer.append(strRightTrim(strPDFOption,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strIntToStr(iBMPTotalSize,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strRightTrim(strFunctionFlag,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strIntToStr(iSideTotalSize,MAX_RET_LENGTH_SIZE));
		strPacketDataBuffer.append(strIntToStr(iInvisibleLength,MAX_RET_LENGTH_SIZE));



		//------------------------------------------
		// 서버에 연결
		// - 서버 IP 리스트 중 하나를 선택
		//------------------------------------------
		StringTokenizer ServerList = new StringTokenizer(strIP, ";");
		// Hosts are tried in list order; the loop stops at the first that connects, and
		// E_CONNECT_SOCKET is returned only when the last host tried failed.
		String szMyIpInfo = "";
		int bCheckServer = 0;

		while (ServerList.hasMoreTokens()) {
			szMyIpInfo = ServerList.nextToken();


			if ( !server_connection(szMyIpInfo, iPort) ) {
				bCheckServer = -1;
				continue;
			}

			bCheckServer = 1;
			break;
		}

		if (bCheckServer == -1) {
			return E_CONNECT_SOCKET;
		}

		//---------------------------------------------------
		// 패킷헤더 전송 FID : 800,  Sequence, 패킷본문의 길이
		//---------------------------------------------------
		czSocket.setSoTimeOut(giTimeoutSecond);
		// The header carries the request signature and the full field string; a failed send
		// disconnects and returns E_WRITE_SOCKET.
		if( !czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString() ) ) {
			server_disconnection();
			return E_WRITE_SOCKET;
		}
		// In mode 2 the signature bytes follow the header directly, ahead of every payload
		// section.
		if(iMode == 2)
		{
			try {
				czSocket.sendPacketBinary((strSignData.getBytes() ) );
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}


		// Payload sections follow in this order: ToD, AFP, BMP, side, invisible, matching the
		// sizes declared in the header fields.
		if (isToDFile)
		{
			// The buffer is capped at the file size, for example 4M against a 1000-byte file gives
			// 1000, so small files need no oversized allocation.
			if(giReadFileBuffer > iToDSize)
				iReadBufferSize = iToDSize;
			else
				iReadBufferSize = giReadFileBuffer;

			byte[] byteToDInputBuf = new byte[iReadBufferSize];
			BufferedInputStream inStream = null;

			try {
				int iReadSize = 0;
				inStream = new BufferedInputStream(new FileInputStream(flToDBuf));

				// Only the bytes actually read are sent, with a 3 ms pause between chunks; a read
				// or send exception closes the file, disconnects and returns E_PACKET.
				while ( ( iReadSize = inStream.read(byteToDInputBuf ) ) >0) {
					czSocket.sendPacketBinary( byteToDInputBuf, iReadSize );
					Thread.sleep(3);
				}

				inStream.close();
			}catch(Exception e){
				try { if (inStream != null) inStream.close(); } catch(IOException ie) {}
				server_disconnection();
				return E_PACKET;
			}
		}
		else if (isToDFlag)
		{
			try {
				// For the USEFILE prefix the path text itself is the ToD payload, consistent with
				// iToDSize being its byte length.
				if (!czSocket.sendPacketBinary( strToDFilePath.getBytes() )) {
					server_disconnection();
					return E_WRITE_SOCKET;
				}
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}
		else if (iToDSize > 0) {
			try {
				// Plain in-memory ToD bytes are sent in one call.
				czSocket.sendPacketBinary( byteInData );
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		//----------------------------------------------------------------
		// AFP(PDF) 전송 (NONE / USEFILE 문자열, 파일, 메모리)
		//----------------------------------------------------------------
		if (lAFPSize > 0)
		{
			// A declared size of 4 or the USEFILE prefix sends the path text itself, which covers
			// the NONE marker.
			if(lAFPSize == 4 || isAFPFlag) {
				try {
					if (!czSocket.sendPacketBinary( strPDFFilePath.getBytes() )) {
						server_disconnection();
						return E_WRITE_SOCKET;
					}
				}catch(Exception e){
					server_disconnection();
					return E_WRITE_SOCKET;
				}
			}
			else if (!isAFPMemory)
			{
				// File-based AFP is streamed in chunks of at most giReadFileBuffer bytes, with the
				// same 3 ms pause as ToD.
				if(giReadFileBuffer > lAFPSize)
					iReadBufferSize = (int)lAFPSize;
				else
					iReadBufferSize = giReadFileBuffer;
				byte[] byteAFPInputBuf = new byte[iReadBufferSize];
				BufferedInputStream inStream = null;

				try {
					int iReadSize = 0;
					inStream = new BufferedInputStream(new FileInputStream(flAFPBuf));

					while ( ( iReadSize = inStream.read(byteAFPInputBuf ) ) >=0) {
						czSocket.sendPacketBinary( byteAFPInputBuf, iReadSize );
						Thread.sleep(3);
					}
					inStream.close();
				}catch(Exception e){
					try { if (inStream != null) inStream.close(); } catch(IOException ie) {}
					server_disconnection();
					return E_PACKET;
				}
			}
			else {
				try {
					// The in-memory PDF is sent in one call; an exception disconnects and returns
					// E_WRITE_SOCKET.
					czSocket.sendPacketBinary( bytePDFData );
				}catch(Exception e){
					server_disconnection();
					return E_WRITE_SOCKET;
				}
			}
		}

		//----------------------------------------------------------------
		// BMP 데이타 전송 (서명키 길이 + 서명키 + BMP)
		//----------------------------------------------------------------
		if (iBMPTotalSize > 0) {
			try {
				// The 10-character key length is always sent, while the key bytes are skipped when
				// the key is empty, so a reader of the 10-character length knows how many key
				// bytes follow.
				czSocket.sendPacketBinary( strBMPSignKeyLength.getBytes() );
				if (iBMPSignKeyLength > 0) {
					czSocket.sendPacketBinary( strBMPSignKey.getBytes() );
				}
				czSocket.sendPacketBinary( byteBMPData );
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		//----------------------------------------------------------------
		// Side 데이타 전송 (Sub 길이 + Sub 데이타 + Side 파일 또는 메모리)
		//----------------------------------------------------------------
		if (iSideTotalSize > 0) {
			BufferedInputStream inStream = null;
			try {
				// The side section is the 10-character sub-size field, then the sub bytes when
				// there are any, then the side file in chunks or byteSideData in one call.
				czSocket.sendPacketBinary( strSideSubSize.getBytes() );
				if (iSideSubSize > 0) {
					czSocket.sendPacketBinary( byteSideSubData );
				}
				if (isSideFile) {
					int iReadSize = 0;
					if(giReadFileBuffer > lSideSize)
						iReadBufferSize = (int)lSideSize;
					else
						iReadBufferSize = giReadFileBuffer;
					byte[] byteSideInputBuf = new byte[iReadBufferSize];
					inStream = new BufferedInputStream(new FileInputStream(flSideBuf));
					while((iReadSize = inStream.read(byteSideInputBuf))>=0)
					{
						czSocket.sendPacketBinary(byteSideInputBuf, iReadSize);
						Thread.sleep(3);
					}
					inStream.close();
				}
				else {
					czSocket.sendPacketBinary( byteSideData  );
				}
			}catch(Exception e){
				try { if (inStream != null) inStream.close(); } catch(IOException ie) {}
				server_disconnection();
				return E_PACKET;
			}
		}

		//----------------------------------------------------------------
		// strInvisibleData 전송
		//----------------------------------------------------------------
		if(iInvisibleLength > 0)
		{
			try {
				// Invisible data comes last, encoded with the default charset as when its length
				// was measured.
				czSocket.sendPacketBinary( strInvisibleData.getBytes() );
			}catch(Exception e){
				server_disconnection();
				return E_WRITE_SOCKET;
			}
		}

		//----------------------------------------------------------------
		// 결과를 기다린다. FID : 3500,  Sequence, 패킷본문의 길이
		//----------------------------------------------------------------
		int[] pSignature = new int[1];
		String strPacketHeaderBuffer;

		try {
			// Only the first 24 bytes of the reply header are used; a null header raises
			// NullPointerException here, which is reported as E_READ_SOCKET_TIMEOUT after
			// disconnecting.
			strPacketHeaderBuffer = new String(czSocket.receivePacketHeader(pSignature),0,24);
		} catch(java.lang.NullPointerException npe) {
			server_disconnection();
			return E_READ_SOCKET_TIMEOUT;
		}

		//check signal
		if(pSignature[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
			// A reply with any other signature disconnects and returns E_PACKET.
			server_disconnection();
			return E_PACKET;
		}

		String strErrorCode;
		String strInContentsLength;
		int iInContentsLength;
		try{
			// trim removes leading and trailing characters up to space, char 0 included, so a
			// header whose page-pass field is all char 0 becomes 14 characters long.
			strPacketHeaderBuffer = strPacketHeaderBuffer.trim();

			// 응답 헤더 : 결과코드(4) + 본문 길이(10) + 페이지 패스 데이타 길이(10)
			strErrorCode = (strPacketHeaderBuffer.substring(0, 4));

			// The body length must parse as an integer; a short or non-numeric header disconnects
			// and returns E_PACKET.
			strInContentsLength = (strPacketHeaderBuffer.substring(4, 14));
			iInContentsLength = Integer.parseInt(strInContentsLength);
		}catch(StringIndexOutOfBoundsException | NumberFormatException sie) {
			server_disconnection();
			return E_PACKET;
		}

		String strPagePassLength;
		try{
			// A trimmed header shorter than 24 characters makes this substring throw, and the
			// page-pass length falls back to "0".
			strPagePassLength = (strPacketHeaderBuffer.substring(14, 24));
		}
		catch(Exception e) {
			strPagePassLength = "0";
		}

		// Left empty except on the Base64 path, so every other path returns just the code.
		String strReturnData = new String();
		int iPagePassLength = 0;
		try{
			// An unparsable page-pass length leaves 0, which skips the .rst.pdf save.
			iPagePassLength = Integer.parseInt(strPagePassLength);
		}catch(Exception e) {}

		// With an empty body nothing more is read, and the server's code is returned as is.
		if( iInContentsLength > 0 ) {
			if (strFunctionFlag.equals(DEF_FUNCTION_FLAG_BMPBIGDATA))
			{
				// The body is saved to the output path plus .rst.tmp and then split into page
				// images by the file-based strSave2DImage, which deletes the temp file; a short
				// save gives "-555".
				String strSaveImageFile = strAFPOutputPath + ".rst.tmp";

				if( czSocket.iReadAndSaveBinaryStream( strSaveImageFile, giReadFileBuffer,iInContentsLength ) != iInContentsLength ){
					strErrorCode = "-555";
				}
				else {
					strErrorCode = strSave2DImage(strSaveImageFile, strAFPOutputPath);
				}
			}
			else if(strFunctionFlag.equals(DEF_FUNCTION_FLAG_BMP))
			{
				// In page-pass mode the BMP body is copied to the caller's stream and the code is
				// forced to ISUCCESS, without parsing into pages.
				if(iPagePassFlag == 1) {
					czSocket.iReadMetaStream(streamOutputStream, iInContentsLength );
					strErrorCode = ISUCCESS;
					try {
						streamOutputStream.flush();
					}catch(Exception e) {}
				}
				else {
					// The whole body is read into memory; iSave2DImage in mode 0 saves the barcode
					// pages and returns the offset just past them, or a negative code.
					byte[] byteReceivedBmpData = czSocket.iReadBinaryStream( iInContentsLength );

					int iReturnLength = iSave2DImage( byteReceivedBmpData,strAFPOutputPath, 0,0 );

					// Negative returns -100..-103 become the matching save error codes.
					if( iReturnLength == -100 )
						strErrorCode = E_SAVE_BMP;
					else if( iReturnLength == -101)
						strErrorCode = E_SAVE_JPG_INPUT_NULL;
					else if( iReturnLength == -102)
						strErrorCode = E_SAVE_JPG_FILE_PATH;
					else if( iReturnLength == -103)
						strErrorCode = E_SAVE_JPG_UNKNOWN;
					else if(iInContentsLength>(iReturnLength + 10)) {
						// 바코드 이미지 뒤에 음성코드(1), 모바일코드(2) 이미지가 이어진다.
						int iReturnLength1 = iSave2DImage( byteReceivedBmpData, strAFPOutputPath,1,iReturnLength );

						// Each further section must leave more than its 20-byte header after the
						// previous end offset. For example, a 5000-byte body whose barcode pages
						// end at 3000 has 5000 > 3010, so the voice section is parsed from 3000
						// and the mobile section is tried after it.
						if(iInContentsLength>(iReturnLength1 + 10)) {
							iSave2DImage( byteReceivedBmpData, strAFPOutputPath,2,iReturnLength1 );
						}
						// ISUCCESS replaces the server's code only on this branch; if the body
						// holds just barcode pages, the server's own code is kept.
						strErrorCode = ISUCCESS;
					}
				}
			}
			else if(strFunctionFlag.equals(DEF_FUNCTION_FLAG_BIGDATA))
			{
				int iResult = 0;
				if(byteSeal.length > 5) {
					// When the seal exceeds 5 bytes, it and the flag 1 go to the save call along
					// with the body; a byte count that differs from the body length gives "-555".
					iResult = czSocket.iReadAndSaveBinaryStream( strAFPOutputPath, giReadFileBuffer,iInContentsLength,byteSeal, 1 );
				}
				else {
					iResult = czSocket.iReadAndSaveBinaryStream( strAFPOutputPath, giReadFileBuffer,iInContentsLength );
				}
				if( iResult  != iInContentsLength ) {
					strErrorCode = "-555";
				}
			}
			else if (iMode == 5) {
				// Mode 5 streams the body to the caller; errors from flush are ignored, so the
				// code stays the server's.
				czSocket.iReadMetaStream(streamOutputStream, iInContentsLength );
				try{streamOutputStream.flush();}catch(Exception e ){}
			}
			else {
				// The default path reads the body as Base64 text, and a null read disconnects and
				// returns E_READ_SOCKET.
				strReturnData = czSocket.iReadBase64Stream(iInContentsLength);
				if( strReturnData == null ) { server_disconnection(); return E_READ_SOCKET; }
				if(byteSeal.length > 5)
				{
					try{
						// The seal bytes are decoded with the charset named by strSealInfo and
						// appended; if that name is not supported, the exception is swallowed and
						// nothing is appended.
						String strSealData = new String(byteSeal,strSealInfo);
						strReturnData = strReturnData +strSealData;
					}catch(Exception e) {}
				}
			}

			// Page-pass data follows the body and is saved only when longer than 10 bytes, to the
			// output path plus .rst.pdf; a short save gives "-556".
			if (iPagePassLength > 10 )
			{
				String strSavePageFile = strAFPOutputPath + ".rst.pdf";

				if( czSocket.iReadAndSaveBinaryStream( strSavePageFile, giReadFileBuffer,iPagePassLength ) != iPagePassLength ){
					strErrorCode = "-556";
				}
			}

		}
		if(giUseCompleteReturn == 1)
		{
			// The completion message is sent after the whole reply is consumed, just before the
			// socket is closed.
			czSocket.sendPacketData(HELLO_PACKET_DATA.getBytes());
		}

		server_disconnection();

		// The result is the 4-character code, or a replacement such as -555 or a 5-character save
		// result, followed by any Base64 text.
		return strErrorCode + strReturnData;
	}

	// 2D 이미지 데이타의 페이지 수와 이미지 크기를 저장하고, 이미지 영역의 끝 위치를 돌려준다.
	public int iGet2DImagePageCount(
			byte[] byteBMPData       ,
			int iMode                ,
			int iStartOffset
	)
	{
		// Reads the image-stream header at iStartOffset and walks the page markers to find where
		// the image area ends.
		String sReturnMode 		= new String();
		byte[] byteReceivedMode	= new byte[10];
		byte[] byteReceivedMode1= new byte[9];
		byte[] byteReceivedBmpSize = new byte[10];
		byte[] byteReceivedIsAll = new byte[1];
		byte[] sReturnIsAll 	= new byte[2];
		int iPageCount 			= 0         ;
		int iNoCount 			= 0         ;

		// Mode 0 reads a 10-digit page count; modes 1 and 2 read one IsAll byte plus a 9-digit
		// count. Any other mode leaves the text empty, and parseInt then throws
		// NumberFormatException.
		if(iMode == 0) {
			System.arraycopy( byteBMPData, iStartOffset, byteReceivedMode, 0, 10);
			sReturnMode = new String(byteReceivedMode);
		}
		else if(iMode==1 || iMode ==2) {
			System.arraycopy( byteBMPData, iStartOffset, byteReceivedIsAll, 0, 1 );
			System.arraycopy( byteBMPData, iStartOffset + 1, byteReceivedMode1, 0, 9);
			sReturnMode = new String(byteReceivedMode1);
		}

		// The 10-digit image size always sits 10 bytes after iStartOffset, whatever the mode.
		System.arraycopy( byteBMPData, iStartOffset + 10, byteReceivedBmpSize, 0, 10 );

		String sReturnBmpSize = new String(byteReceivedBmpSize);

		int iPageNo = Integer.parseInt(sReturnMode);
		int iBmpSize = Integer.parseInt(sReturnBmpSize);
		giBarcodePageCount = iPageNo;
		giBarcodeImageSize = iBmpSize;

		// Each page is either NO (2 bytes) or an image of iBmpSize bytes whose own first 2 bytes
		// are what is compared. Here every non-NO marker, LD included, counts as a full image.
		for ( int i = 0; i < iPageNo ; i ++ )
		{
			System.arraycopy( byteBMPData, iStartOffset + 20 + iBmpSize*iPageCount + 2*iNoCount, sReturnIsAll, 0, 2 );

			if (new String(sReturnIsAll).equals(DEF_REPORT_2DBMP_NONE))
			{
				iNoCount += 1;
			}
			else
			{
				iPageCount += 1;
			}
		}

		// For example, start 0, size 100 and pages [NO, image, image] give 0+20+200+2 = 222.
		return iStartOffset + 20 + iBmpSize*iPageCount + 2*iNoCount;
	}

	// iImageRequestIndex(1부터) 번째 페이지의 2D 이미지를 돌려준다. 없으면 null
	public byte[] byteGet2DImage(
			byte[] byteBMPData       ,
			int iImageRequestIndex   ,
			int iImagePagePass       ,
			int iBmpSize             ,
			int iStartOffset                   )
	{

		// Unlike the counting method, this one does no bounds checks, so a bad offset or size
		// throws from System.arraycopy.
		int iPageCount = 0         ;
		int iNoCount = 0        ;
		byte[] sReturnIsAll 	= new byte[2];
		byte[] byteresult = null;

		// The index counts every page, empty ones included. For pages [NO, image, image], a
		// request for index 2 returns the first image, while a request for 1 hits the NO page and
		// ends with null.
		for ( int j = 0; j < iImagePagePass ; j ++ ) {
			System.arraycopy( byteBMPData, iStartOffset + 20 + iBmpSize*iPageCount + 2*iNoCount, sReturnIsAll, 0, 2 );

			if (new String(sReturnIsAll).equals(DEF_REPORT_2DBMP_NONE)) {
				iNoCount += 1;
			}
			else {
				if(j == (iImageRequestIndex -1 )) {
					byteresult = new byte[iBmpSize];
					// The copy starts at the image's first byte, which is where its 2-byte marker
					// was read, so the returned array is the full image.
					System.arraycopy( byteBMPData, iStartOffset + 20 + iBmpSize*iPageCount + 2*iNoCount, byteresult, 0, iBmpSize   );
					return byteresult;
				}
				iPageCount +=1;
			}
		}

		return byteresult;
	}

	//-------------------------------------------------------------------------
	//	Method Name		: vToChar
	//	개				요	: Integer 를 Char 로 변환
	//	인				자	: int iInputValue  : 입력 값
	//						  : char* cOutputValue : 출력 값
	//						  : int iOutputSize 	 : 출력 크기
	//	리		턴	값	: no return
	//-------------------------------------------------------------------------
	void vToChar( int iInputValue, char[] cOutputValue, int iOutputSize  )
	{
		// The decimal digits fill the front and the rest is char 0; for example, 12 with size 3
		// gives '1', '2', char 0. More digits than iOutputSize, a minus sign counted, throw
		// ArrayIndexOutOfBoundsException.
		String strTmp = Integer.toString(iInputValue);

		for (int i=0; i < strTmp.length(); i++)
			cOutputValue[i] = strTmp.charAt(i);

		for (int i=strTmp.length(); i < iOutputSize; i++)
			cOutputValue[i] = '\0';
	}

	//-------------------------------------------------------------------------
	//	Method Name			:	strIntToStr
	//	개				요		:	정수를 문자열로 변경
	//	인				자		:	integer iInputValue : 변환 할 정수
	//									: integer iRet : 최대 리턴길이
	//	리		턴	값	:	10진수 문자열 뒤를 NUL 로 채운 iRet 길이의 문자열
	//-------------------------------------------------------------------------
	String strIntToStr(
			int  iInputValue,
			int  iRet )
	{
		// The result always has exactly iRet characters, which keeps numeric header fields at
		// fixed widths.
		char[] c_temp = new char[iRet];

		vToChar(iInputValue, c_temp, iRet);

		StringBuffer strReturn = new StringBuffer(iRet);

		strReturn.append(c_temp, 0, iRet);
		return strReturn.toString();
	}

	// iStrSize 길이로 자르거나 뒤를 NUL 로 채운다.
	String strRightTrim(String strInputValue, int iStrSize) {
		// Always returns exactly iStrSize characters; for example, "AB" with 4 gives "AB" plus two
		// char 0, and "ABCDE" with 4 gives "ABCD". A null input throws NullPointerException.
		StringBuffer strReturn = new StringBuffer();
		for (int iCount = 0; iCount < iStrSize; iCount++) {
			if (iCount < strInputValue.length())
				strReturn.append(strInputValue.charAt(iCount));
			else 
				strReturn.append((char)0);
		}

		return strReturn.toString();
	}

	String strConcatChar(String strFirst, String strSecond) {
		return strFirst + strSecond;
	}


	/*
          	  Server Connection
	 */


	boolean server_connection(String strServerIP, int iServerPort) {
		boolean bResult = true;

		try {
			// A false result from connection is passed straight through; only an IOException
			// triggers a disconnect here before false is returned.
			bResult = czSocket.connection(strServerIP, iServerPort);
		} catch (IOException ioe) {
			server_disconnection(); // socket close
			bResult = false;
		}
		return bResult;
	}

	boolean server_disconnection() {
		boolean bResult = false;
		// Returns true only when the socket layer reports a successful close; the callers here
		// ignore the result.
		if (czSocket.disconnection()) {
			bResult = true;
		}
		return bResult;
	}

	int iCheckParameter(int iValue, int iMin, int iMax)
	{
		// Inclusive range: returns 0 when iMin <= iValue <= iMax, else -1.
		if(iValue >= iMin && iValue <= iMax) return 0;
		else return -1;
	}

	private static boolean bInRange(byte[] byteData, int iOffset, int iLength)
	{
		// Comparing iOffset with the array length minus iLength never forms iOffset + iLength, so
		// large values cannot wrap. For example, length 30, offset 15 and length 20 give 15 <= 10,
		// which is false.
		return iOffset >= 0 && iLength >= 0 && iOffset <= byteData.length - iLength;
	}

	int iCheckParameter(String strParam, int iMin, int iMax)
	{
		int iLength = 0;

		try
		{
			// A null string throws here and is caught, leaving length 0, so null passes whenever
			// iMin is 0 or less.
			iLength = strParam.length();
		}
		catch(Exception e)
		{
		}

		if(iLength >= iMin && iLength <= iMax) return 0;
		else return -1;
	}


	// 수신한 2D 이미지 데이타를 페이지별 파일로 저장하고 다음 데이타 시작 위치를 돌려준다.
	// 저장 실패 시 -100(BMP), -101/-102/-103(JPG) 을 돌려준다.
	int iSave2DImage( byte[] byteReceivedBmpData,String sReport2DPath ,int iMode, int iStartOffSet )
	{
		// Parses one image section starting at iStartOffSet: mode 0 for barcode pages, 1 for voice
		// code, 2 for mobile code. It returns the offset just past the section, or -100..-103 on
		// failure.
		String sIsAll 					= "0";
		String sReturnMode 				= new String();
		String sReport2DSavePath 		= new String();
		byte[] byteReceivedMode 		= new byte[10];
		byte[] byteReceivedBmpSize 		= new byte[10];
		byte[] byteReceivedIsAll 		= new byte[1];
		byte[] byteReceivedMode1 		= new byte[9];
		int iPageCount 					= 0;
		int iNoCount 					= 0;
		int iReturnLength 				= -1;
		int iLandCount 					= 0;
		int iLandSize 					= 0;
		int iBmpLandSize 				= 0;
		byte[] byteLandSize 			= new byte[10];

		// The 20-byte section header must fit inside the array, otherwise the method returns -100
		// before reading it.
		if (!bInRange(byteReceivedBmpData, iStartOffSet, 20)) {
			return -100;
		}

		if(iMode == 0) {
			System.arraycopy( byteReceivedBmpData, iStartOffSet, byteReceivedMode , 0, 10 );
			sReturnMode = new String(byteReceivedMode);
		}
		else if(iMode == 1 || iMode==2) {
			System.arraycopy( byteReceivedBmpData, iStartOffSet, byteReceivedIsAll , 0, 1 );
			System.arraycopy( byteReceivedBmpData, iStartOffSet+1, byteReceivedMode1 , 0, 9 );
			sIsAll = new String(byteReceivedIsAll);
			sReturnMode = new String(byteReceivedMode1);
		}

		// As in iGet2DImagePageCount, the 10-digit image size sits 10 bytes past the start, after
		// the count field.
		System.arraycopy( byteReceivedBmpData, iStartOffSet+10, byteReceivedBmpSize , 0, 10 );

		String sReturnBmpSize = new String(byteReceivedBmpSize);

		int iPageNo = Integer.parseInt(sReturnMode);
		int iBmpSize1 = Integer.parseInt(sReturnBmpSize);

		// Each page takes at least 2 bytes, so the page count can be at most half the remaining
		// bytes, and the image size can be at most all of them; a count or size read from bad data
		// returns -100.
		int iRemainSize = byteReceivedBmpData.length - iStartOffSet - 20;
		if (iPageNo < 0 || iPageNo > iRemainSize / 2 || iBmpSize1 < 0 || iBmpSize1 > iRemainSize) {
			return -100;
		}

		// A section with no pages ends right after its header: mode 0 returns 20, which equals
		// iStartOffSet + 20 for the offset-0 call it receives, and mode 1 returns iStartOffSet +
		// 20.
		if(iPageNo ==0){
			if(iMode == 0) return 20;
			if(iMode == 1) return iStartOffSet + 20;
		}

		MaMakeJsonData bmpInfoData = new MaMakeJsonData( iPageNo );

		byte[] sReturnIsAll1 = new byte[2];
		// One buffer is reused for every portrait page, so each save must finish writing it before
		// the next copy.
		byte[] byteresult = new byte[iBmpSize1];
		byte[] byteLandData = null;

		for ( int i = 0; i < iPageNo ; i++ )
		{
			// Page position = start + 20 + portrait pages x image size + landscape pages x (12 +
			// landscape size) + 2 x empty pages, and this bound check guards the 2-byte marker
			// read.
			if (!bInRange(byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount, 2)) {
				iReturnLength = -100;
				break;
			}
			System.arraycopy( byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount, sReturnIsAll1, 0, 2 );
			String sbmpGroup1 = new String(sReturnIsAll1);

			if (sbmpGroup1.equals(DEF_REPORT_2DBMP_NONE))
			{
				iNoCount += 1;
				bmpInfoData.vAddPageData(i+1,0);
			}
			else if(sbmpGroup1.equals(DEF_REPORT_2DBMP_LAND))
			{
				bmpInfoData.vAddPageData(i+1,1);

				// 가로 이미지 : "LD" + 크기(10) + 이미지, 크기는 첫 가로 페이지에서 읽는다.
				if(iLandSize == 0) {
					if (!bInRange(byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2, 10)) {
						iReturnLength = -100;
						break;
					}
					System.arraycopy( byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2, byteLandSize , 0, 10 );
					iLandSize = Integer.parseInt(new String(byteLandSize));
					iBmpLandSize = 12 + iLandSize;
					if (!bInRange(byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2 + 10, iLandSize)) {
						iReturnLength = -100;
						break;
					}
					byteLandData = new byte[iLandSize];
					System.arraycopy( byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2 + 10, byteLandData , 0, iLandSize  );
				}
				else {
					if (!bInRange(byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2 + 10, iLandSize)) {
						iReturnLength = -100;
						break;
					}
					System.arraycopy( byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount + 2 + 10, byteLandData , 0, iLandSize  );
				}

				// Landscape pages are named after the page index and converted to JPEG whenever
				// giConvertJpeg is 1, whatever the mode.
				if (giConvertJpeg == 1) {
					sReport2DSavePath = sReport2DPath + i + ".jpg";
				}
				else {
					sReport2DSavePath = sReport2DPath + i + ".bmp";
				}

				if(giConvertJpeg == 1) {
					int iBmp2Jpeg = MaBmpToJpg.iBmp2Jpeg(byteLandData ,sReport2DSavePath,gfCompressQuality);
					// Only a nonzero MaBmpToJpg result stops the loop; -1, -2 and -3 become -101,
					// -102 and -103.
					if (iBmp2Jpeg != 0 ) {
						if(iBmp2Jpeg == -1) {
							iReturnLength = -101;
						}
						else if( iBmp2Jpeg == -2) {
							iReturnLength = -102;
						}
						else if( iBmp2Jpeg == -3) {
							iReturnLength = -103;
						}
						break;
					}
				}
				else {
					File flBufBmpFile = new File(sReport2DSavePath);
					try{
						BufferedOutputStream  outStream = new BufferedOutputStream( new  FileOutputStream(flBufBmpFile));
						outStream.write( byteLandData );
						outStream.close();
					}
					catch ( Exception e )
					{
						iReturnLength = -100;
						break;
					}
				}
				// Counting landscape pages separately lets later offsets add 12 + landscape size
				// for each of them.
				iLandCount += 1;
			}
			else
			{
				bmpInfoData.vAddPageData(i+1, 1);

				// A portrait image must fit entirely inside the array, or the loop stops with
				// -100.
				if (!bInRange(byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount, iBmpSize1)) {
					iReturnLength = -100;
					break;
				}
				System.arraycopy( byteReceivedBmpData, iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount, byteresult, 0, iBmpSize1  );

				// Mode 0 names files base path plus page index; modes 1 and 2 add the voice or
				// mobile suffix, or the all-suffix when the IsAll byte was "1", so all pages then
				// write to the same file name.
				if (iMode==0)
				{
					if (giConvertJpeg == 1) {
						sReport2DSavePath = sReport2DPath + i + ".jpg";
					}
					else {
						sReport2DSavePath = sReport2DPath + i + ".bmp";
					}
				}
				else if(iMode==1)
				{
					if(sIsAll.equals("1")) sReport2DSavePath = sReport2DPath + DEF_BMP_VOICECODE_POSTFIX + DEF_BMP_VOICECODE_ALL + ".bmp" ;
					else sReport2DSavePath = sReport2DPath + DEF_BMP_VOICECODE_POSTFIX + i + ".bmp";
				}
				else if(iMode==2)
				{
					if(sIsAll.equals("1")) sReport2DSavePath = sReport2DPath + DEF_BMP_MOBILECODE_POSTFIX + DEF_BMP_MOBILECODE_ALL + ".bmp" ;
					else sReport2DSavePath = sReport2DPath + DEF_BMP_MOBILECODE_POSTFIX + i + ".bmp";
				}


				// JPEG conversion applies to portrait pages only in mode 0; voice and mobile
				// images are always written as raw bytes.
				if (iMode==0 && giConvertJpeg == 1)
				{
					int iBmp2Jpeg = MaBmpToJpg.iBmp2Jpeg(byteresult ,sReport2DSavePath,gfCompressQuality);
					if (iBmp2Jpeg != 0 ) {
						if(iBmp2Jpeg == -1) {
							iReturnLength = -101;
						}
						else if( iBmp2Jpeg == -2) {
							iReturnLength = -102;
						}
						else if( iBmp2Jpeg == -3) {
							iReturnLength = -103;
						}
						break;
					}
				}
				else {
					File flBufBmpFile = new File(sReport2DSavePath);

					try{
						BufferedOutputStream  outStream = new BufferedOutputStream( new  FileOutputStream(flBufBmpFile));
						outStream.write( byteresult );
						outStream.close();
					}
					catch ( Exception e )
					{
						iReturnLength = -100;
						break;
					}
				}

				// Only saved portrait pages advance the portrait count; NO pages add 2 bytes
				// through iNoCount.
				iPageCount += 1;
			}

			// Recomputed after each page, so on success it holds the offset past the last page;
			// for example, start 0, size 100 and pages [image, NO, image] give 222.
			iReturnLength = iStartOffSet + 20 + iBmpSize1*iPageCount + iBmpLandSize*iLandCount + 2*iNoCount;
		}

		// The JSON is stored even when the loop stopped on an error, so it lists only the pages
		// reached.
		bmpInfoData.vAddPages();

		gjson2DBarcodeInfoJson = bmpInfoData.objGetJsonData();
		return iReturnLength;
	}



	// 메모리의 2D 이미지 데이타를 페이지별 파일로 저장하고 결과코드를 돌려준다.
	String strSave2DImage( byte[] byteReceivedBmpData,String sReport2DPath )
	{
		// In-memory form of the page split: the header is at offset 0, landscape pages are not
		// handled, and the result is a code string instead of an offset.
		byte[] byteReceivedMode   = new byte[10];
		byte[] byteReceivedBmpSize = new byte[10];
		int iPageCount              = 0     ;
		int iNoCount                = 0     ;
		// Starts as "00000" and is replaced by the first save error; the loop stops there.
		String sResult              = new String("00000");

		if (!bInRange(byteReceivedBmpData, 0, 20)) {
			return E_SAVE_BMP;
		}
		System.arraycopy( byteReceivedBmpData, 0, byteReceivedMode , 0, 10 );
		System.arraycopy( byteReceivedBmpData, 10, byteReceivedBmpSize , 0, 10 );
		String sReturnMode = new String(byteReceivedMode);
		String sReturnBmpSize = new String(byteReceivedBmpSize);

		int iPageNo = Integer.parseInt(sReturnMode);
		int iBmpSize1 = Integer.parseInt(sReturnBmpSize);

		// Same sanity bound as iSave2DImage: pages at 2 bytes each, and an image no larger than
		// the data after the 20-byte header.
		int iRemainSize = byteReceivedBmpData.length - 20;
		if (iPageNo < 0 || iPageNo > iRemainSize / 2 || iBmpSize1 < 0 || iBmpSize1 > iRemainSize) {
			return E_SAVE_BMP;
		}

		MaMakeJsonData bmpInfoData = new MaMakeJsonData( iPageNo );

		byte[] sReturnIsAll1 = new byte[2];
		byte[] byteresult = new byte[iBmpSize1];

		for ( int i = 0; i < iPageNo ; i ++ )
		{
			// Page offset is 20 + portrait pages x image size + 2 x empty pages, and the 2 marker
			// bytes must fit before they are compared.
			if (!bInRange(byteReceivedBmpData, 20 + iBmpSize1*iPageCount + 2*iNoCount, 2)) {
				sResult = E_SAVE_BMP;
				break;
			}
			System.arraycopy( byteReceivedBmpData,  20 + iBmpSize1*iPageCount + 2*iNoCount, sReturnIsAll1, 0, 2 );

			if (new String(sReturnIsAll1).equals(DEF_REPORT_2DBMP_NONE))
			{
				iNoCount += 1;
				bmpInfoData.vAddPageData(i+1,0);
			}
			else
			{
				bmpInfoData.vAddPageData(i+1, 1);

				if (!bInRange(byteReceivedBmpData, 20 + iBmpSize1*iPageCount + 2*iNoCount, iBmpSize1)) {
					sResult = E_SAVE_BMP;
					break;
				}
				System.arraycopy( byteReceivedBmpData, 20 + iBmpSize1*iPageCount + 2*iNoCount, byteresult, 0, iBmpSize1  );

				// With conversion on, each image goes to base path plus page index plus .jpg;
				// otherwise the raw bytes go to the .bmp name.
				if(giConvertJpeg == 1) {
					int iBmp2Jpeg = MaBmpToJpg.iBmp2Jpeg(byteresult ,sReport2DPath + i + ".jpg",gfCompressQuality) ;
					if (iBmp2Jpeg != 0 ) {
						if(iBmp2Jpeg == -1) {
							sResult = E_SAVE_JPG_INPUT_NULL;
						}
						else if( iBmp2Jpeg == -2) {
							sResult = E_SAVE_JPG_FILE_PATH;
						}
						else if( iBmp2Jpeg == -3) {
							sResult = E_SAVE_JPG_UNKNOWN;
						}
						break;
					}
				}
				else {
					String sReport2DSavePath = sReport2DPath + i + ".bmp";
					File flBufBmpFile = new File(sReport2DSavePath);

					try{
						BufferedOutputStream  outStream = new BufferedOutputStream( new  FileOutputStream(flBufBmpFile));
						outStream.write( byteresult );
						outStream.close();
					}
					catch ( Exception e )
					{
						sResult = E_SAVE_BMP;
						break;
					}
				}

				// Only saved images advance the portrait count used for the next offset.
				iPageCount += 1;
			}
		}

		// The JSON records the pages reached, even after a save error stopped the loop.
		bmpInfoData.vAddPages();

		gjson2DBarcodeInfoJson = bmpInfoData.objGetJsonData();
		return sResult;
	}


	// 임시 파일에 받은 2D 이미지 데이타를 페이지별 파일로 저장하고 임시 파일을 삭제한다.
	String strSave2DImage( String sTempFile,String sReport2DPath )
	{
		// File-based form: reads the header and pages in order from sTempFile instead of indexing
		// an array, so no offsets are kept.
		byte[] byteReceivedMode   = new byte[10];
		byte[] byteReceivedBmpSize = new byte[10];
		MaMakeJsonData      bmpInfoData              = null;
		// "00000" means every page was saved; any exception, including a bad header, turns it into
		// E_SAVE_BMP.
		String sResult              = new String("00000");

		try{
			FileInputStream inStream = new FileInputStream(sTempFile);

			inStream.read( byteReceivedMode );
			inStream.read( byteReceivedBmpSize );
			String sReturnMode = new String(byteReceivedMode);
			String sReturnBmpSize = new String(byteReceivedBmpSize);

			int iPageNo = Integer.parseInt(sReturnMode);
			int iBmpSize1 = Integer.parseInt(sReturnBmpSize);

			// The page count and image size are checked against the file length minus the 20-byte
			// header; a failed check closes the file and throws, so bmpInfoData stays null and the
			// stored JSON is left as it was.
			long lDataSize = new File(sTempFile).length() - 20;
			if (iPageNo < 0 || iPageNo > lDataSize / 2 || iBmpSize1 < 0 || iBmpSize1 > lDataSize) {
				inStream.close();
				throw new IOException("invalid image header");
			}

			bmpInfoData = new MaMakeJsonData( iPageNo );

			byte[] sReturnIsAll1 = new byte[2];
			byte[] byteresult = new byte[iBmpSize1];

			for ( int i = 0; i < iPageNo ; i ++ )
			{
				// Two bytes are read per page, and NO pages consume only these bytes.
				inStream.read( sReturnIsAll1 );

				if (new String(sReturnIsAll1).equals(DEF_REPORT_2DBMP_NONE))
				{
					bmpInfoData.vAddPageData(i+1,0);
				}
				else
				{
					bmpInfoData.vAddPageData(i+1, 1);

					// 이미 읽은 2바이트는 이미지의 앞부분이다.
					System.arraycopy( sReturnIsAll1, 0, byteresult, 0, 2 );
					// The marker bytes already read are the image's first two bytes, so only the
					// remaining size minus 2 bytes are read to complete it.
					inStream.read(byteresult, 2, iBmpSize1 - 2);

					// Conversion and raw saving follow the same naming as the in-memory form: base
					// path plus page index plus .jpg or .bmp.
					if(giConvertJpeg == 1) {
						int iBmp2Jpeg = MaBmpToJpg.iBmp2Jpeg(byteresult ,sReport2DPath + i + ".jpg",gfCompressQuality) ;
						if (iBmp2Jpeg != 0 ) {
							if(iBmp2Jpeg == -1) {
								sResult = E_SAVE_JPG_INPUT_NULL;
							}
							else if( iBmp2Jpeg == -2) {
								sResult = E_SAVE_JPG_FILE_PATH;
							}
							else if( iBmp2Jpeg == -3) {
								sResult = E_SAVE_JPG_UNKNOWN;
							}
							break;
						}
					}
					else {
						String sReport2DSavePath = sReport2DPath + i + ".bmp";
						File flBufBmpFile = new File(sReport2DSavePath);

						try{
							BufferedOutputStream  outStream = new BufferedOutputStream( new  FileOutputStream(flBufBmpFile));
							outStream.write( byteresult );
							outStream.close();
						}
						catch ( Exception e )
						{
							sResult = E_SAVE_BMP;
							break;
						}
					}
				}
			}
			// The input stream is closed before the temp file is deleted, on the normal path.
			inStream.close();
		}catch ( Exception e )
		{
			sResult = E_SAVE_BMP;
		}

		//파일 삭제
		File flFile = new File(sTempFile);
		// The temp file is deleted whatever the outcome, so a failed split leaves no .rst.tmp file
		// behind.
		if(flFile.exists()) {
			flFile.delete();
		}

		// The JSON is stored only when the header parsed; after a failure in the header check,
		// earlier JSON is kept.
		if (bmpInfoData != null) {
			bmpInfoData.vAddPages();
			gjson2DBarcodeInfoJson = bmpInfoData.objGetJsonData();
		}
		return sResult;
	}
}
