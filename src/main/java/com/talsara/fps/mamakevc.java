/*
 * Sends a PDF payload to a voicecode server over a MiniClientProgram socket and returns the
 * server's reply, either as raw reply bytes or as a five-character result code in bytes. The
 * public byteMakeVc and strMakeVc overloads pick the server host and port, either from the
 * talsara.property resource or from their arguments, and all of them call byteMakeVcInternal. That
 * method builds a fixed-width text header, tries each server in a ';'-separated list, sends the
 * header and then the binary payload, and reads a reply header that holds a return code and a body
 * length. In PERDOCUBMP mode the body is saved to a temp file, and strSave2DImage splits it into
 * per-page BMP or JPEG files and builds a per-page JSON result that strGet2DBarcodeInfoJson and
 * objGetJsonData return. Calls on one instance share the socket, the packet buffer, the timeouts,
 * the JPEG settings and the JSON field, so vSetConvertJpeg must be called before a per-page
 * request for JPEG output to apply.
 */
package com.talsara.fps;

import com.talsara.fnets.MiniClientProgram;
import com.talsara.futils.MaBase64Utils;
import com.talsara.futils.MaBmpToJpg;
import com.talsara.futils.MaMakeJsonData;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class mamakevc {
    
    /**
     * ISUCCESS is the starting result of strSave2DImage and is kept unless a page fails to save.
     */
    static public final String ISUCCESS =                   new String("00000");
    static public final String IFAILED =                    new String("10000");
    
    static public final int iRetCodeStartIdx =              0;
    static public final int iRetCodeEndIdx =                5; // RET_CODE(5)
    static public final int MAX_RET_CODE =                  5;
    
    static final int MAX_METHOD =                           16;
    static final int MAX_TEMP_FILENAME_SIZE =               128;
    /**
     * Width of each numeric text field in the request header, and of the RET_LENGTH field that
     * follows the five-character code in the reply header.
     */
    static final int MAX_RET_LENGTH_SIZE =                  10;
    
    /**
     * Widths of the base64 user field (128) and the base64 MAC field (64) in the request header.
     */
    static final int MAX_VC_NAME_SIZE =                     128;
    static final int MAX_VC_PAGENAME_SIZE =                 64;
    static final int MAX_PORT_NUM =                         65535;
    
    static final int MAX_IP_LIST =                          20;
    
    private String strReturn;
    
    /////////////////////////////////////////////////////////////
    static public final String DEF_REPORT_2DBMP_NONE =      new String("NO");
    static public final String DEF_REPORT_2DBMP_LAND =      new String("LD");
    static public final String DEF_BMP_VOICECODE_POSTFIX =  new String("_vc");
    static public final String DEF_BMP_VOICECODE_ALL =      new String("_vcall");
    
    // 2D bmp 저장 및 jpeg 변환시 에러 리턴 값
    static final String E_SAVE_BMP =                              new String("90005");
    /**
     * These map MaBmpToJpg.iBmp2Jpeg return codes -1, -2 and -3 to result codes; E_SAVE_BMP covers
     * BMP write failures and any exception while parsing the temp file.
     */
    static final String E_SAVE_JPG_INPUT_NULL =                   new String("90006");
    static final String E_SAVE_JPG_FILE_PATH =                    new String("90007");
    static final String E_SAVE_JPG_UNKNOWN =                      new String("90008");
    
    /**
     * When this is passed as the function flag, the reply body is written to a file and split into
     * per-page images instead of being returned as bytes.
     */
    static public final String DEF_FUNCTION_FLAG_PERDOCUBMP =     new String("PERDOCUBMP"); // page별 현황 호출시.
    
    /////////////////////////////////////////////////////////////
    static final String E_PARAMETER =                       new String("90001");
    /**
     * byteMakeVcInternal returns these codes as the bytes of the code string, in the same byte[]
     * that otherwise carries the reply body.
     */
    static final String E_CONNECT_SOCKET =                  new String("10001");
    static final String E_WRITE_SOCKET =                    new String("10015");
    static final String E_READ_SOCKET =                     new String("10016");
    static final String E_SOCKET =                          new String("10014");
    static final String E_PACKET =                          new String("10017");
    
    static final int MAX_FILE_READ_BUFFER =                 (1024 * 1024 * 4);
    /**
     * Buffer size passed to iReadAndSaveBinaryStream when a per-page reply body is streamed to the
     * temp file.
     */
    private int giReadFileBuffer =                          MAX_FILE_READ_BUFFER;
    
    /**
     * Read timeout, applied after a connection is made; the setters below change this and the
     * connect timeout only when the new value is greater than 60.
     */
    private int giTimeoutSecond =                           600; // seconds
    private int giConnectTimeoutSecond =                    300; // seconds
    
    /**
     * Rebuilt on each byteMakeVcInternal call, so it holds only the most recent request header.
     */
    private StringBuffer strPacketDataBuffer;
    
    /**
     * A flag of 1 makes strSave2DImage write JPEG files at gfCompressQuality; any other value
     * writes the image bytes unchanged as .bmp files.
     */
    private int giConvertJpeg = 0;
    private float gfCompressQuality = (float)0.0;
    
    //////////////////////// Socket ///////////////////////////////
    MiniClientProgram czSocket;
    
    ///////////////////////// Public Socket Message //////////////////////////////
    // makeVC Command Signal
    static final int PrefpsvcstreamHtml_MakeVcReq_Sig =      0x360;
    /**
     * The reply header's signal must equal this value, or the request ends with E_PACKET.
     */
    static final int PrefpsvcstreamHtml_MakeVcRep_Sig =      0x3900;
    
    /**
     * Stays null until strSave2DImage has parsed a page count, so strGet2DBarcodeInfoJson must not
     * be called before a per-page request has reached that point.
     */
    JSONObject gjson2DBarcodeInfoJson = null;
    
    public mamakevc() {
        
        // A single socket client is created per instance and reused for every request, with
        // connect and disconnect around each one.
        czSocket = new MiniClientProgram();
        
    }
    
    public void vSetSocketConnectTimeOut(int iTimeOutValue) {
        
        // Values of 60 or less are ignored, which keeps the previous value (300 by default).
        if(iTimeOutValue > 60)
            giConnectTimeoutSecond = iTimeOutValue;
        
    }
    
    public void vSetSocketTimeOut(int iTimeOutValue) {
        
        if(iTimeOutValue > 60)
            giTimeoutSecond = iTimeOutValue;
        
    }
    
    public void vSetReadFileSize(int iReadFileBuffervalue) {
        
        // No range is applied here; the value goes straight to the streaming read in per-page
        // mode.
        giReadFileBuffer = iReadFileBuffervalue;
        
    }
    
    
    public void vSetConvertJpeg(int iJpegFlag, float fValueQuality) {
        
        // Takes effect only for per-page requests made after this call.
        giConvertJpeg = iJpegFlag;
        gfCompressQuality = fValueQuality;
        
    }
    
    public String strGet2DBarcodeInfoJson() {
        
        // Throws if no per-page request has yet produced JSON, because the field is still null.
        return gjson2DBarcodeInfoJson.toString();
        
    }
    
    public JSONObject objGetJsonData() {
        
        return gjson2DBarcodeInfoJson;
    }
    
    /**
     * Returns "ip:port,companyCode,systemPropertyName". If the resource cannot be loaded, the
     * exception is caught and the result is ":,,". A missing key becomes the text "null", because
     * StringBuffer.append of a null String appends "null".
     */
    public String iReadPropery() {
        
        String strVcServerIPI = new String();
        String strVcServerPortI = new String();
        String strCompanyCode = new String();
        String strSystemPropertyName = new String();
        
        try {
            
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream("/com/talsara/talsara.property"));
            strVcServerIPI = props.getProperty("MA_FPSVC_IP");
            strVcServerPortI = props.getProperty("MA_FPSVC_PORT");
            strCompanyCode  = props.getProperty("MA_FPSVC_COMPANY_CODE");
            
            if(strCompanyCode != null) {
                
                if(strCompanyCode.equals("NTS")) {
                    // The system property name is read only for the one company code checked here;
                    // for any other code it stays an empty string.
                    strSystemPropertyName = props.getProperty("MA_FPSVC_SYSTEM_PROPERTY_NAME");
                }
                
            }
            
        } catch (Exception e) {
            System.out.println("Property is not exist....");
        }
        
        return (new StringBuffer().append(strVcServerIPI).append(":").append(strVcServerPortI).append(",").append(strCompanyCode).append(",").append(strSystemPropertyName).toString());
    }
    
    
    /**
     * Resolves host and port from the property resource, starting from a loopback default host and
     * port 18440, then sends bytePack with empty user and MAC fields in normal (non-per-page)
     * mode.
     */
    public byte[] byteMakeVc(byte[] bytePack) {
        
        String strVcServerIPI = "127.0.0.1";
        int iVcServerPortI = 18440;
        String strVcServerPortI = new String();
        String strCompanyCode = new String();
        String strSystemPropertyName = new String();
        
        // One-byte arrays are length 2 or less, so byteMakeVcInternal sends empty user and MAC
        // fields.
        byte[] byteServerListI = new byte[1];
        byte[] byteMacAddressO = new byte[1];
        
        try {
            
            // read property
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream("/com/talsara/talsara.property"));
            strCompanyCode  = props.getProperty("MA_FPSVC_COMPANY_CODE");
            
            // For the special company code, the port can be chosen per JVM through a system
            // property; every other code uses MA_FPSVC_IP and MA_FPSVC_PORT directly.
            if(strCompanyCode != null && strCompanyCode.equals("NTS")) {
                
                strSystemPropertyName = props.getProperty("MA_FPSVC_SYSTEM_PROPERTY_NAME");
                
                strVcServerIPI = props.getProperty("MA_FPSVC_IP");
                
                if(strSystemPropertyName != null) {
                    
                    String strPort = System.getProperty(strSystemPropertyName);
                    
                    // The port key is MA_FPSVC_PORT followed by the system property value with its
                    // first eight characters dropped; for example, a value of "abcdefgh2" gives
                    // the key "MA_FPSVC_PORT2".
                    strVcServerPortI = "MA_FPSVC_PORT" + strPort.substring(8);
                    
                    String strTmpPort = props.getProperty(strVcServerPortI);
                    
                    if(strTmpPort != null) {
                        
                        iVcServerPortI = Integer.parseInt(strTmpPort);
                        
                    } else {
                        
                        System.out.println("TalsaRa : " + strVcServerPortI + " is not exist");
                        // When the per-JVM key is missing, the shared MA_FPSVC_PORT value is used
                        // instead.
                        iVcServerPortI = Integer.parseInt(props.getProperty("MA_FPSVC_PORT"));
                        
                    }
                    
                }
                
            } else {
                
                strVcServerIPI = props.getProperty("MA_FPSVC_IP");
                iVcServerPortI = Integer.parseInt(props.getProperty("MA_FPSVC_PORT"));
                
            }
            
        } catch (Exception e) {
        }
        
        // Any exception above is swallowed, so host and port keep whatever was assigned before it.
        // The call passes encoding name "utf-8", header counts of 1 and 1, and function flag "0",
        // which selects the raw-bytes return.
        return byteMakeVcInternal(0, strVcServerIPI, iVcServerPortI, "utf-8", 1, 1, byteServerListI, byteMacAddressO, "0", bytePack, "0");
    }
    
    /**
     * Resolves the server the same way as the one-argument overload, but sends the caller's user
     * name and MAC bytes; each is base64-encoded into the header only if it is longer than 2
     * bytes.
     */
    public byte[] byteMakeVc(byte[] bytePDFBytes, byte[] byteUserName, byte[] byteMacAddress, String strVoiceCode) {
        
        String strVcServerIPI = "127.0.0.1";
        int iVcServerPortI = 18440;
        String strVcServerPortI = new String();
        String strCompanyCode = new String();
        String strSystemPropertyName = new String();
        
        byte[] byteServerListI = byteUserName;
        byte[] byteMacAddressO = byteMacAddress;
        
        try {
            
            // read property
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream("/com/talsara/talsara.property"));
            
            strCompanyCode  = props.getProperty("MA_FPSVC_COMPANY_CODE");
            
            if(strCompanyCode != null && strCompanyCode.equals("NTS")) {
                
                strSystemPropertyName = props.getProperty("MA_FPSVC_SYSTEM_PROPERTY_NAME");
                
                strVcServerIPI = props.getProperty("MA_FPSVC_IP");
                
                if(strSystemPropertyName != null) {
                    
                    String strPort = System.getProperty(strSystemPropertyName);
                    
                    strVcServerPortI = "MA_FPSVC_PORT" + strPort.substring(8);
                    
                    String strTmpPort = props.getProperty(strVcServerPortI);
                    
                    if(strTmpPort != null) {
                        
                        iVcServerPortI = Integer.parseInt(strTmpPort);
                        
                    } else {
                        
                        System.out.println("TalsaRa : " + strVcServerPortI + " is not exist");
                        iVcServerPortI = Integer.parseInt(props.getProperty("MA_FPSVC_PORT"));
                        
                    }
                    
                }
            } else {
                
                strVcServerIPI = props.getProperty("MA_FPSVC_IP");
                iVcServerPortI = Integer.parseInt(props.getProperty("MA_FPSVC_PORT"));
                
            }
            
        } catch (Exception e) {
        }
        
        return byteMakeVcInternal(0, strVcServerIPI, iVcServerPortI, "utf-8", 1, 1, byteServerListI, byteMacAddressO, "0", bytePDFBytes, "0");
    }
    
    /**
     * Uses the given host, or a ';'-separated host list, and port without reading properties; user
     * and MAC fields are sent empty.
     */
    public byte[] byteMakeVc(String strVcServerIP, int iVcServerPort, byte[] bytePDFBytes) {
        
        byte[] byteMacAddress = new byte[1];
        byte[] byteServerList   = new byte[1];
        
        return byteMakeVcInternal(0, strVcServerIP, iVcServerPort, "utf-8", 1, 1, byteServerList, byteMacAddress, "0", bytePDFBytes, "0");
    }
    
    /**
     * Per-page mode: the result text is "00000" on success, one of the save error codes, "-555"
     * for a short read, a connect or socket error code, or the server's own return code when the
     * reply body is empty. strPDFName2DFlag is the path prefix for the temp file and for the page
     * images.
     */
    public String strMakeVc(String strVcServerIP, int iVcServerPort, byte[] bytePDFBytes, String strPDFName2DFlag) {
        
        byte[] byteMacAddress = new byte[1];
        byte[] byteServerList   = new byte[1];
        
        byte[] byte2DReturn = byteMakeVcInternal(0, strVcServerIP, iVcServerPort, "utf-8", 1, 1, byteServerList, byteMacAddress, DEF_FUNCTION_FLAG_PERDOCUBMP, bytePDFBytes, strPDFName2DFlag);
        
        
        return new String(byte2DReturn);
        
    }
    
    /**************************************************************************************
     *
     *            voicecode server 로 PDF 를 전송하고 결과를 리턴
     *
     * [Input]
     *               iMethod                - 사용 안됨
     *               strVcServerIP          - voicecode server Ip (';' 로 구분된 목록)
     *               iVcServerPort          - voicecode server port
     *               strVcPageName          - 인코딩명 (utf-8)
     *               iVcPageNameLength      - 패킷 헤더 숫자 값
     *               iVcNameLength          - 패킷 헤더 숫자 값
     *               byteServerList         - 사용자 구분자
     *               byteMacAddress         - 사용자 MAC address
     *               strFunctionFlag        - "0" or PERDOCUBMP
     *               byteVcName             - PDF Bytes
     *               strPDFName2DFlag       - PERDOCUBMP 일 때 저장할 파일명 prefix
     *
     * [Output]      ReturnValue or byteArray
     *
     **************************************************************************************/
    byte[] byteMakeVcInternal(int iMethod, String strVcServerIP, int iVcServerPort, String strVcPageName, int iVcPageNameLength, int iVcNameLength, byte[] byteServerList, byte[] byteMacAddress, String strFunctionFlag, byte[] byteVcName, String strPDFName2DFlag) {
        
        int iSocketStatus = 0;
        String strReturnValue = new String();
        
        String strServerListUU;
        String strVoiceCode;
        
        String strTmpPDFBytesSize;
        
        // Re-check Parameter
        if(iCheckParameter(iVcServerPort, 1, MAX_PORT_NUM) < 0)  {
            // The port is checked against 1..65535 before any socket work, so a bad port never
            // opens a connection.
            return E_PARAMETER.getBytes();
        }
        
        // The payload size travels as decimal text, for example "52340" for a 52340-byte PDF,
        // padded to 10 characters.
        strTmpPDFBytesSize = String.valueOf(byteVcName.length);
        
        // Arrays of 2 bytes or fewer count as absent and produce an empty field.
        if(byteServerList.length > 2)
            strServerListUU = MaBase64Utils.base64Encode(byteServerList);
        else
            strServerListUU = "";
        
        if(byteMacAddress.length > 2)
            strVoiceCode = MaBase64Utils.base64Encode(byteMacAddress);
        else
            strVoiceCode = "";
        
        // Header layout in order: encoding name 16, count 10, count 10, user 128, payload size 10,
        // MAC 64, function flag 10, which is 248 characters when every value is ASCII.
        strPacketDataBuffer = new StringBuffer(252);
        // strRightTrim pads with NUL characters up to the width; for example, "utf-8" becomes
        // those 5 characters followed by 11 NULs.
        strPacketDataBuffer.append(strRightTrim(strVcPageName, 16));
        // strIntToStr writes the digits and then NULs, so 1 becomes "1" followed by nine NUL
        // characters.
        strPacketDataBuffer.append(strIntToStr(iVcPageNameLength, MAX_RET_LENGTH_SIZE));
        strPacketDataBuffer.append(strIntToStr(iVcNameLength, MAX_RET_LENGTH_SIZE));
        strPacketDataBuffer.append(strRightTrim(strServerListUU, MAX_VC_NAME_SIZE));
        strPacketDataBuffer.append(strRightTrim(strTmpPDFBytesSize, MAX_RET_LENGTH_SIZE));
        strPacketDataBuffer.append(strRightTrim(strVoiceCode, MAX_VC_PAGENAME_SIZE));
        strPacketDataBuffer.append(strRightTrim(strFunctionFlag, MAX_RET_LENGTH_SIZE));
        
        // Hosts are tried in list order, and the first one that connects is used for the whole
        // exchange.
        StringTokenizer st = new StringTokenizer(strVcServerIP, ";");
        
        String strServerip;
        
        // 0: 시도 안함, 1: 연결됨, -1: 모두 실패
        int iConnectStatus = 0;
        
        // iConnectStatus stays 0 only when the list has no tokens; only -1, meaning every host was
        // tried and failed, triggers the connect-error return.
        while(st.hasMoreTokens()) {
            
            strServerip = st.nextToken();
            
            // server_connection already closes the socket when the client throws IOException.
            if(server_connection(strServerip, iVcServerPort)) {
                iConnectStatus = 1;
                break;
            }
            
            iConnectStatus = -1;
            
        }
        
        if(iConnectStatus == -1) {
            return E_CONNECT_SOCKET.getBytes();
        }
        
        // The read timeout is set only after a connection exists, so it applies to this exchange.
        czSocket.setSoTimeOut(giTimeoutSecond);
        
        // The text header goes first, under the request signal, and the raw payload follows; its
        // length was given in the header's size field.
        if(!czSocket.sendPacketHeader(PrefpsvcstreamHtml_MakeVcReq_Sig, strPacketDataBuffer.toString())) {
            server_disconnection();
            return E_WRITE_SOCKET.getBytes();
        }
        
        // An exception from sending the payload is caught, and the method goes on to read the
        // reply, which then decides the result.
        try {
            czSocket.sendPacketBinary(byteVcName);
        } catch (Exception e) {
        }
        
        // read Signal ----------------------------------------------------
        int iSignal[] = new int[1];
        String strHeader = new String();
        
        // receivePacketHeader returns the header text and stores the reply signal in iSignal[0].
        String strTmp = new String(czSocket.receivePacketHeader(iSignal));
        
        // A reply header of 5 characters or fewer means no usable return code or length, which
        // leads to E_READ_SOCKET below.
        if(strTmp.length() > MAX_RET_CODE) {
            
            // The first 15 characters are the 5-character return code followed by the 10-character
            // body length.
            strHeader = strTmp.substring(0, 15);
            
            if(iSignal[0] != PrefpsvcstreamHtml_MakeVcRep_Sig) {
                server_disconnection();
                return E_PACKET.getBytes();
            }
            
            try {
                strTmp = strHeader.trim();
            } catch (StringIndexOutOfBoundsException se) {
                server_disconnection();
                return E_PACKET.getBytes();
            }
            
            // Packet Header의 RET_CODE(5) 리턴 코드값 정리
            strReturnValue = strTmp.substring(0, MAX_RET_CODE);
            
            // The return code must be numeric text, since it is parsed with Integer.parseInt.
            iSocketStatus = Integer.parseInt(strReturnValue);
            
            // Packet Header의 RET_LENGTH(10)
            int iMakeVCLength = Integer.parseInt(strTmp.substring(5, 15));
            
            // For example, a header of "00000" followed by "0000001234" gives return code 0 and a
            // body of 1234 bytes to read; a length of 0 or less skips the body read.
            if(iMakeVCLength > 0) {
                
                // In per-page mode the body is streamed to disk instead of being held in memory,
                // then parsed from the file.
                if(strFunctionFlag.equals(DEF_FUNCTION_FLAG_PERDOCUBMP)) { // page별 bmp/jpg 저장하는 경우
                    
                    ////////////////////////////////////////////////////////////////////////////////////////////////////
                    int iFileWriteSize;
                    // For example, the prefix "out/doc" gives the temp file "out/doc.rst.tmp", and
                    // the pages are written as "out/doc0.bmp", "out/doc1.bmp" and so on.
                    String strWriteTPDFBmpFileName = strPDFName2DFlag + ".rst.tmp";
                    iFileWriteSize = czSocket.iReadAndSaveBinaryStream(strWriteTPDFBmpFileName, giReadFileBuffer, iMakeVCLength);
                    // The connection is closed before the file is parsed, because no more socket
                    // data is needed.
                    server_disconnection();
                    
                    // A byte count that differs from the header length gives "-555", and the file
                    // is then not parsed.
                    if(iFileWriteSize != iMakeVCLength)
                        strReturnValue = new String("-555");
                    else
                        strReturnValue = strSave2DImage(strWriteTPDFBmpFileName, strPDFName2DFlag);
                    
                    return strReturnValue.getBytes();
                }
                
                // In normal mode the body bytes are returned exactly as received.
                byte[] byteVcData = czSocket.iReadBinaryStream(iMakeVCLength);
                server_disconnection();
                return byteVcData;
                
            }
            
            // An empty body returns the server's five-character return code as bytes, for example
            // "00000".
            server_disconnection();
            
            return strReturnValue.getBytes();
            
        }
        
        server_disconnection();
        // Reached when the reply header is 5 characters or shorter.
        return E_READ_SOCKET.getBytes();
    }
    
    /**
     * Temp file layout: a 10-character decimal page count, a 10-character image size, then for
     * each page a 2-byte code. "NO" means the page has no image; any other code is the first 2
     * bytes of an image of exactly that size. File names use the zero-based page index, while the
     * JSON page numbers start at 1. The temp file is deleted on every path.
     */
    String strSave2DImage(String strTmpBmpFullFileName, String strPDFName2D) {
        
        /////////////////////////////////////////////////////////////////
        // strPDFName2D
        // --> 저장할 bmp/jpg 파일명 prefix
        
        byte[] byteSubPageCount = new byte[10];
        // Both header fields must be decimal text with no padding, or parseInt throws, which ends
        // the method with E_SAVE_BMP and no JSON.
        byte[] byteBmpJpgSize = new byte[10];
        
        int iSubPageCount = 0;
        int iBmpJpgSize = 0;
        int iNextPageCount = 0;
        
        MaMakeJsonData JsonData = null;
        
        String strReturn = new String(ISUCCESS);
        String strTmp;
        
        try {
            
            ////////////////////////////////// Read stream
            FileInputStream filestream = new FileInputStream(strTmpBmpFullFileName);
            
            // 1. rst < 10byte > 총 페이지 수
            filestream.read(byteSubPageCount);
            
            // 2. size < 10byte > 페이지별 bmp 크기
            filestream.read(byteBmpJpgSize);
            
            strTmp = new String(byteSubPageCount);
            iSubPageCount = Integer.parseInt(strTmp);
            
            strTmp = new String(byteBmpJpgSize);
            iBmpJpgSize = Integer.parseInt(strTmp);
            
            // 헤더 이후 남은 데이터 크기를 넘는 페이지 수 / 이미지 크기는 허용하지 않음
            long lRemainLength = new File(strTmpBmpFullFileName).length() - (byteSubPageCount.length + byteBmpJpgSize.length);
            
            // Each page needs at least its 2-byte code, and one image cannot be larger than the
            // data left after the header. For example, a 1020-byte file leaves 1000 bytes, so a
            // page count of 600 (1200 bytes) is rejected.
            if(iSubPageCount < 0 || iBmpJpgSize < 0 || (long)iSubPageCount * 2 > lRemainLength || (long)iBmpJpgSize > lRemainLength) {
                filestream.close();
                throw new IOException("invalid page count or image size");
            }
            
            // The JSON builder is created only after the header passes the checks, so a rejected
            // header leaves gjson2DBarcodeInfoJson unchanged.
            JsonData = new MaMakeJsonData(iSubPageCount);
            
            ///////////////////////////////
            
            byte[] byteProduceCode = new byte[2];
            // One buffer of the declared size is reused for every image, so all images share a
            // single size.
            byte[] byteReadArray = new byte[iBmpJpgSize];
            
            int iFileCount = 0;
            
            int iTotalPageCount = iSubPageCount;
            
            for(int i = 0; i < iTotalPageCount; i++) {
                
                filestream.read(byteProduceCode);
                
                strTmp = new String(byteProduceCode);
                
                // Pages marked "NO" get flag 0 and no file; every other page gets flag 1.
                if(strTmp.equals(DEF_REPORT_2DBMP_NONE)) {
                    
                    iNextPageCount++;
                    JsonData.vAddPageData(i+1, 0);
                    
                } else {
                    
                    JsonData.vAddPageData(i+1, 1);
                    
                    // The 2 code bytes already read are the start of the image, so they are put at
                    // the front of the buffer before the rest is read.
                    System.arraycopy(byteProduceCode, 0, byteReadArray, 0, byteProduceCode.length);
                    
                    // For an image size of 1000, this reads the remaining 998 bytes after the 2
                    // code bytes.
                    filestream.read(byteReadArray, byteProduceCode.length, iBmpJpgSize - byteProduceCode.length);
                    
                    if(giConvertJpeg == 1) {
                        // The page number in the file name is zero-based, so JSON page 1 is
                        // written as prefix0.jpg.
                        int iReturnCode = MaBmpToJpg.iBmp2Jpeg(byteReadArray, strPDFName2D+(i)+".jpg", gfCompressQuality);
                        
                        // Any nonzero code stops the loop; only -1, -2 and -3 change the result
                        // code.
                        if(iReturnCode != 0) {
                            if(iReturnCode == -1) {
                                strReturn = E_SAVE_JPG_INPUT_NULL;
                            } else if(iReturnCode == -2) {
                                strReturn = E_SAVE_JPG_FILE_PATH;
                            } else if(iReturnCode == -3) {
                                strReturn = E_SAVE_JPG_UNKNOWN;
                            }
                            
                            break;
                        }
                        
                    } else {
                        
                        // BMP output writes the buffer unchanged, for example prefix2.bmp for the
                        // third page.
                        String strName = strPDFName2D + i + ".bmp";
                        
                        try {
                            File outFile = new File(strName);
                            
                            BufferedOutputStream outFileStream = new BufferedOutputStream(new FileOutputStream(outFile));
                            
                            outFileStream.write(byteReadArray);
                            
                            outFileStream.close();
                        } catch (Exception e) {
                            // A failed write stops processing, and the pages after it are not
                            // added to the JSON.
                            strReturn = E_SAVE_BMP;
                            break;
                        }
                    }
                    
                    iFileCount++;
                }
            }
            
            filestream.close();
            
        } catch (Exception e) {
            // Any exception while reading or parsing sets E_SAVE_BMP and replaces an earlier JPEG
            // error code.
            strReturn = E_SAVE_BMP;
        }
        
        // The temp file is removed after both success and failure.
        File fFile = new File(strTmpBmpFullFileName);
        if(fFile.exists())
            fFile.delete();
        
        // JSON is stored even after a stop partway through, and it then lists only the pages
        // handled before the stop.
        if(JsonData != null) {
            JsonData.vAddPages();
            
            gjson2DBarcodeInfoJson = JsonData.objGetJsonData();
        }
        
        return strReturn;
        
    }
    
    
    /**
     * Fills buf with the decimal digits of iNumber, including a leading '-' when it is negative,
     * then NUL characters up to iMaxLen.
     */
    void vToChar(int iNumber, char[] buf, int iMaxLen) {
        
        int i = 0;
        
        String intString = Integer.toString(iNumber);
        
        for(i = 0; i < intString.length(); i++) {
            buf[i] = intString.charAt(i);
        }
        
        for(i = intString.length(); i < iMaxLen; i++) {
            buf[i] = 0;
        }
    }
    
    /**
     * Returns exactly iLength characters: the digits first, then NUL padding.
     */
    String strIntToStr(int iNumber, int iLength) {
        
        char[] charArray = new char[iLength];
        
        vToChar(iNumber, charArray, iLength);
        
        StringBuffer intBuffer = new StringBuffer(iLength);
        intBuffer.append(charArray, 0, iLength);
        
        return intBuffer.toString();
    }
    
    /**
     * Returns the shortest prefix whose width reaches nBytes, counting characters above 0x7f as
     * width 2 and all others as 1; a null input returns "". The string must be long enough to
     * reach nBytes, which strRightTrim ensures by padding. For ASCII text the result is exactly
     * nBytes characters.
     */
    String strCropByte(String strTmp, int nBytes) {
        
        int  i = 0, LBytes = 0, len = 0, prev = 0;
        
        if(strTmp == null)
            return "";
        
        String origString = strTmp;
        
        char ch;
        
        // 0x7f 초과 문자는 2byte 로 계산
        while(i < nBytes) {
            
            ch = origString.charAt(prev++);
            LBytes++;
            if(ch > 0x7f)
                LBytes++;
            
            if(nBytes <= LBytes)
                i = nBytes;
            
            i++;
        }
        
        len = prev;
        return origString.substring(0, len);
        
    }
    
    String strRightTrim(String strTmp, int  iLength) {
        
        StringBuffer  defaultCode =  new StringBuffer();
        String strOrigin = new String();
        
        // setLength fills the buffer with NUL characters, which become the padding after the
        // copied text.
        defaultCode.setLength(iLength);
        
        // Text longer than iLength extends the buffer here and is cut back to the width by
        // strCropByte.
        defaultCode.replace(0, strTmp.length(), strTmp);
        
        strOrigin = defaultCode.toString();
        
        strOrigin = strCropByte(strOrigin, iLength);
        
        return strOrigin;
        
    }
    
    /**
     * Joins the two strings in order.
     */
    String strConcatChar(String str1, String str2) {
        
        StringBuffer strConcat = new StringBuffer();
        
        strConcat.append(str1);
        strConcat.append(str2);
        
        return strConcat.toString();
        
    }
    
    /**
     * Returns the client's own connect result; an IOException closes the socket and gives false.
     */
    boolean server_connection(String strIP, int iPort) {
        
        boolean isConnected = false;
        
        try {
            isConnected = czSocket.connection(strIP, iPort, giConnectTimeoutSecond);
        } catch (IOException e) {
            server_disconnection();
            return false;
        }
        
        return isConnected;
    }
    
    /**
     * Returns the client's disconnection result unchanged.
     */
    boolean server_disconnection() {
        
        if(czSocket.disconnection())
            return true;
        else
            return false;
    }
    
    // 숫자형 Parameter Validation Test
    int iCheckParameter(int iValue, int min, int max) {
        // Both bounds are inclusive; for example, a port of 65535 passes and a port of 0 fails.
        if(iValue < min || iValue > max) {
            return -1;
        }
        
        return 0;
    }
    
    // 문자열형 Parameter Validation Test
    int iCheckParameter(String str, int min, int max) {
        int iStrLen = 0;
        
        try {
            // The length is measured in KSC5601 bytes, not in characters; if encoding fails, the
            // length stays 0 and is checked against min.
            iStrLen = str.getBytes("KSC5601").length;
        } catch (Exception e) {
        }
        
        if(iStrLen < min || iStrLen > max) {
            return -1;
        }
        
        return 0;
    }
}
