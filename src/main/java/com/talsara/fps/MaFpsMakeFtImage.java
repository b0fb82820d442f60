/*
 * Sends an image-conversion request to the first reachable server in a ';'-separated list and
 * saves the returned bytes to a file. The public entry fixes most header values and calls the
 * internal method, retrying once when it returns E_PACKET. The internal method builds a
 * fixed-width, NUL-padded text header, connects through czSocket, sends the header and then each
 * announced binary payload, and reads a 15-character reply holding a five-character code and a
 * ten-character size. It then writes that many bytes to strFTImageFileName. Calls on one instance
 * share czSocket and the strPacketDataBuffer field, so they must not overlap.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class MaFpsMakeFtImage
{
    public static final String ISUCCESS = new String("00000");
    public static final String IFAILED = new String("10000");

    /**
     * Position of the return code in the trimmed reply header; the size field follows at 5 to 15.
     */
    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 5;
    public static final int MAX_RET_CODE = 5;

    static final int MAX_RET_LENGTH_SIZE = 10;
    static final int MAX_ACTION_FLAG = 10;
    static final int MAX_FLAG_SIZE = 1;
    static final int MAX_IP_SIZE = 15;
    static final int MAX_PORT_SIZE = 10;
    static final int MAX_PATH = 260;
    static final int MAX_BACKGROUND_DATA = 64;
    static final int MAX_USERID_SIZE = 64;
    static final int MAX_USERNAME_SIZE = 128;
    static final int MAX_WATERMARKKEY_SIZE = 64;
    static final int MAX_FONT_FLAG_SIZE = 3;
    static final int MAX_FILE_INDEX_SIZE = 128;
    static final int MAX_FPS_PATH = 512;
    static final int MAX_PORT_NUM = 65535;
    static final int MAX_IP_LIST = 20;
    private String strReturn;

    /**
     * Local codes, returned in place of the server's five-character code when a check, the
     * connection or the exchange fails.
     */
    static final String E_PARAMETER = new String("90001");
    static final String E_CONNECT_SOCKET = new String("10001");
    static final String E_WRITE_SOCKET = new String("10015");
    static final String E_READ_SOCKET = new String("10016");
    static final String E_SOCKET = new String("10014");
    static final String E_PACKET = new String("10017");
    static final String E_ORGFILENAME = new String("10020");
    static final String E_CERT_DATA = new String("10021");
    static final String E_ORG_DATA = new String("10022");



    private StringBuffer strPacketDataBuffer;

    ClientProgram czSocket;

    /**
     * The reply must carry WebToConvFtImageServerRep_Sig; any other signature is rejected as
     * E_PACKET.
     */
    static final int WebToConvFtImageServerReq_Sig = 3584;
    static final int WebToConvFtImageServerRep_Sig = 11776;

    /**
     * Passed unchanged to setSoTimeOut after each successful connection, so a change made through
     * bSetSocketTimeOut applies from the next request on.
     */
    private int iTimeoutSecond = 120;

    public MaFpsMakeFtImage()
    {
        this.czSocket = new ClientProgram();
    }

    public void bSetSocketTimeOut(int iSec) {
        this.iTimeoutSecond = iSec;
    }

    /**
     * Always sends action "1" with an empty user ID, user name, watermark key and font key, and
     * zero font size, start positions and DB type. Only the payloads, the file name, the key,
     * iLogConfig and iConvType vary between calls.
     */
    public String strMaMakeFtImage(String strReserved, int iLogConfig, String strServerIP, int iServerPort, byte[] byConvImage, byte[] byCertData, byte[] byBackgroundData, String strFTImageFileName, String strFPSFileKey, int iConvType)
    {

        String  str = new String();
        String  strAction = "1";
        String  strTmp = strMaMakeFtImageInternal(strServerIP, iServerPort, strAction, iLogConfig, "", "", "", "", 0, 0, 0, 0, byConvImage, byCertData, byBackgroundData, strFTImageFileName, strFPSFileKey, iConvType);

        try{
            // The 300 ms pause runs after every first attempt, including successful ones, and an
            // interrupt is ignored.
            Thread.sleep(300);
        }catch(Exception ex){

        }

        // retry once on a packet error
        if(strTmp.equals(E_PACKET))
            strTmp = strMaMakeFtImageInternal(strServerIP, iServerPort, strAction, iLogConfig, "", "", "", "", 0, 0, 0, 0, byConvImage, byCertData, byBackgroundData, strFTImageFileName, strFPSFileKey, iConvType);

        // After a retry the second attempt's code is returned as is, even if it is E_PACKET again.
        return strTmp;

    }

    /**
     * Steps run in a fixed order: check lengths, build the header, connect, send the header, send
     * each payload whose length field is nonzero, then read the reply. A null byte array or a null
     * string throws NullPointerException before any connection is made.
     */
    public String strMaMakeFtImageInternal(String strServerIP, int iServerPort, String strAction, int iLogConfig, String strUserID, String strUserName, String strWaterMarkKey, String strFontKey, int iSecuFontSize, int iSecuFontStartX, int iSecuFontStartY, int iConvDBType, byte[] byConvImage, byte[] byCertData, byte[] byBackgroundData, String strFTImageFileName, String strFPSFileKey, int iConvType)
    {
        String strReturn = new String();
        String strConvImageLength = new String();
        String strUserID_base64 = new String();
        String strUserName_base64 = new String();
        String strWaterMarkKey_base64 = new String();
        String strBackGround_Base64 = new String();

        // For action "2", the image is replaced by the 13 bytes of a fixed literal, so the image
        // length check below passes.
        if (strAction.equals("2")) {
            byConvImage = new String("HELLOWORLD!!!").getBytes();
        }

        // A payload shorter than 5 bytes is announced as length "0" and is then not sent at all;
        // for example, a 4-byte certificate is left out.
        if (byConvImage.length >= 5) {
            strConvImageLength = String.valueOf(byConvImage.length);
        } else {
            strConvImageLength = "0";
        }

        String strCertDataLength = new String();

        if (byCertData.length >= 5)
            strCertDataLength = String.valueOf(byCertData.length);
        else {
            strCertDataLength = "0";
        }

        String strBackgroundDataLength = new String();

        if (byBackgroundData.length >= 5)
            strBackgroundDataLength = String.valueOf(byBackgroundData.length);
        else {
            strBackgroundDataLength = "0";
        }

        // Only the image is required: an image under 5 bytes returns E_ORG_DATA without
        // connecting.
        if (Integer.parseInt(strConvImageLength) == 0)
        {
            return E_ORG_DATA;
        }

        // Text values are encoded as MS949 bytes and then Base64. A string of 0 or 1 characters
        // stays empty, and an encoding failure leaves that and every later value empty without
        // reporting an error.
        try
        {
            if (strUserID.length() > 1) {
                strUserID_base64 = MaBase64Utils.base64Encode(strUserID.getBytes("ms949"));
            }

            if (strUserName.length() > 1) {
                strUserName_base64 = MaBase64Utils.base64Encode(strUserName.getBytes("ms949"));

            }

            if (strWaterMarkKey.length() > 1) {
                strWaterMarkKey_base64 = MaBase64Utils.base64Encode(strWaterMarkKey.getBytes("ms949"));
            }

            // The font key is carried in the header's background field.
            if (strFontKey.length() > 1)
                strBackGround_Base64 = MaBase64Utils.base64Encode(strFontKey.getBytes("ms949"));
        }
        catch (Exception e)
        {
        }

        String strConvDBType = String.valueOf(iConvDBType);
        String strSecuFontStartX = String.valueOf(iSecuFontStartX);
        String strSecuFontStartY = String.valueOf(iSecuFontStartY);
        String strSecuFontSize = String.valueOf(iSecuFontSize);

        // Field widths in order are 10, 1, 64, 128, 64, 64, 3, 3, 10, 10, 10, 10, 10, 512, 128 and
        // 3, so an all-ASCII header is 1030 characters. A non-ASCII character counts double, so
        // such a field holds fewer characters.
        this.strPacketDataBuffer = new StringBuffer(4092);


        this.strPacketDataBuffer.append(strRightTrim(strAction, MAX_ACTION_FLAG));
        this.strPacketDataBuffer.append(strIntToStr(iLogConfig, MAX_FLAG_SIZE));
        this.strPacketDataBuffer.append(strRightTrim(strUserID_base64, MAX_USERID_SIZE));
        this.strPacketDataBuffer.append(strRightTrim(strUserName_base64, MAX_USERNAME_SIZE));
        this.strPacketDataBuffer.append(strRightTrim(strWaterMarkKey_base64, MAX_WATERMARKKEY_SIZE));
        this.strPacketDataBuffer.append(strRightTrim(strBackGround_Base64, MAX_BACKGROUND_DATA));
        this.strPacketDataBuffer.append(strRightTrim(strSecuFontSize, 3));
        this.strPacketDataBuffer.append(strRightTrim(strSecuFontStartX, 3));
        this.strPacketDataBuffer.append(strRightTrim(strSecuFontStartY, 10));
        this.strPacketDataBuffer.append(strRightTrim(strConvDBType, 10));
        this.strPacketDataBuffer.append(strRightTrim(strConvImageLength, 10));
        this.strPacketDataBuffer.append(strRightTrim(strCertDataLength, 10));
        this.strPacketDataBuffer.append(strRightTrim(strBackgroundDataLength, 10));
        this.strPacketDataBuffer.append(strRightTrim(strFTImageFileName, MAX_FPS_PATH));
        this.strPacketDataBuffer.append(strRightTrim(strFPSFileKey, 128));
        this.strPacketDataBuffer.append(strIntToStr(iConvType, 3));

        // Servers are tried left to right and the first successful connection wins; for
        // "hostA;hostB", hostB is tried only if hostA fails.
        StringTokenizer stIP = new StringTokenizer(strServerIP, ";");
        String strCurrentServerIP = new String();
        int iIdx = 0;

        while (stIP.hasMoreTokens()) {
            strCurrentServerIP = stIP.nextToken();

            if (server_connection(strCurrentServerIP, iServerPort)) {
                iIdx = 1;
                break;
            }
            iIdx = -1;
        }

        if (iIdx == -1) {
            return E_CONNECT_SOCKET;
        }
        this.czSocket.setSoTimeOut(iTimeoutSecond);

        if (!this.czSocket.sendPacketHeader(WebToConvFtImageServerReq_Sig, this.strPacketDataBuffer.toString()))

        {
            server_disconnection();
            return E_WRITE_SOCKET;
        }

        // Payloads go in the same order as their length fields in the header. An exception from a
        // send disconnects and returns E_PACKET, which the public entry retries once.
        if (Integer.parseInt(strConvImageLength) > 0)
            try {
                this.czSocket.sendPacketBinary(byConvImage);
            } catch (Exception e) {
                server_disconnection();
                return E_PACKET;
            }


        if (Integer.parseInt(strCertDataLength) > 0)
            try {
                this.czSocket.sendPacketBinary(byCertData);
            } catch (Exception e) {
                server_disconnection();
                return E_PACKET;
            }


        if (Integer.parseInt(strBackgroundDataLength) > 0) {
            try {
                this.czSocket.sendPacketBinary(byBackgroundData);
            } catch (Exception e) {
                server_disconnection();
                return E_PACKET;
            }
        }
        int[] pSignature = new int[1];
        String strRetCode = new String();
        String strParseReturnValue = new String();
        // receivePacketHeader stores the reply signature in pSignature[0]; only the first 15 bytes
        // it returns are decoded, using the platform charset.
        String strRecvHeader = new String(this.czSocket.receivePacketHeader(pSignature), 0, 15);

        if (pSignature[0] != WebToConvFtImageServerRep_Sig) {
            server_disconnection();
            return E_PACKET;
        }

        try
        {
            strReturn = strRecvHeader.trim();
        } catch (StringIndexOutOfBoundsException e) {
            server_disconnection();
            return E_PACKET;
        }

        // Example: a trimmed reply "000000000012345" gives code "00000" and size 12345. A size
        // that is not a plain decimal integer throws NumberFormatException out of this method.
        strRetCode = strReturn.substring(iRetCodeStartIdx, iRetCodeEndIdx);
        strParseReturnValue = strReturn.substring(5, 15);

        int iDocToPdfDstByteSize = Integer.parseInt(strParseReturnValue);
        byte[] byDocToPdfDstDataBuffer = new byte[iDocToPdfDstByteSize];

        // The size, not the code, decides whether a file is written; a zero size just disconnects
        // and returns the server's code.
        if (iDocToPdfDstByteSize > 0)
        {

            // Reads exactly the announced number of bytes and disconnects before touching the
            // file, so the connection is closed even if the write fails.
            byDocToPdfDstDataBuffer = this.czSocket.iReadBinaryStream(iDocToPdfDstByteSize);
            server_disconnection();
            File file = null;
            BufferedOutputStream dst = null;

            try {
                // The file is created or overwritten at the same name that was sent in the header.
                file = new File(strFTImageFileName);
                dst = new BufferedOutputStream(new FileOutputStream(file));

                dst.write(byDocToPdfDstDataBuffer, 0, iDocToPdfDstByteSize);
                dst.close();

            }
            catch (IOException e) {
                // A write failure replaces the server's code with "-555", which the public entry
                // does not retry.
                strRetCode = "-555";
            }
        } else {
            server_disconnection();
        }

        return strRetCode;
    }

    /**
     * Writes the decimal digits of iSrc into chrDst and fills the rest up to iDstLen with NUL. The
     * digits must fit: 12345 into 3 chars throws ArrayIndexOutOfBoundsException.
     */
    void vToChar(int iSrc, char[] chrDst, int iDstLen)
    {
        String str = String.valueOf(iSrc);
        int iLen = str.length();

        for (int j = 0; j < iLen; j++) {
            chrDst[j] = str.charAt(j);
        }

        for (int j = iLen; j < iDstLen; j++)
            chrDst[j] = 0;
    }

    /**
     * Fixed-width number field: 7 at width 3 gives "7" plus two NUL characters, while -1 at width
     * 1 does not fit.
     */
    String strIntToStr(int iSrc, int iLeng)
    {
        char[] chrSrc = new char[iLeng];
        vToChar(iSrc, chrSrc, iLeng);

        StringBuffer strBuffer = new StringBuffer(iLeng);

        strBuffer.append(chrSrc, 0, iLeng);

        return strBuffer.toString();
    }

    /**
     * Counts a character at code 128 or above as two bytes and any other as one, and returns the
     * shortest prefix whose count reaches iMaxBytes. For example, "가a\0" with 3 gives "가a", since
     * 2 + 1 = 3. The input must be long enough to reach the count, which strRightTrim ensures by
     * padding.
     */
    String strCropByte(String strData, int iMaxBytes)
    {
        if (strData == null)
            return "";
        String str = strData;

        int iReadByte = 0;
        int iTempMaxBytes = 0;
        int i = 0;
        for (; i < iMaxBytes; i++) {
            char ch = str.charAt(iReadByte);
            iReadByte++;
            iTempMaxBytes++;
            if (ch >= 128) {
                iTempMaxBytes++;
            }
            // Setting i to iMaxBytes ends the loop; a two-byte character crossing the limit is
            // kept, so the prefix can count one more than iMaxBytes.
            if (iMaxBytes <= iTempMaxBytes) {
                i = iMaxBytes;
            }
        }
        return str.substring(0, iReadByte);
    }

    /**
     * Pads with NUL to strLen, overlays strSrc from the start, then crops by byte count: "1" at
     * width 10 gives "1" followed by nine NULs. A longer ASCII source, say 12 characters, keeps
     * only its first 10.
     */
    String strRightTrim(String strSrc, int strLen)
    {
        StringBuffer sb = new StringBuffer();
        String key = new String();
        String value = new String();

        sb.setLength(strLen);
        sb.replace(0, strSrc.length(), strSrc);

        String rightTrim = sb.toString();

        return strCropByte(rightTrim, strLen);
    }

    String strConcatChar(String strSrc1, String strSrc2)
    {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(strSrc1);
        strBuffer.append(strSrc2);
        strBuffer.toString();
        return strBuffer.toString();
    }

    /**
     * Returns the connection result; an IOException disconnects and yields false, so the caller
     * moves on to the next server.
     */
    boolean server_connection(String strServerIP, int iServerPort)
    {
        try {
            return this.czSocket.connection(strServerIP, iServerPort);
        }
        catch (IOException e)
        {
            server_disconnection();
        }return false;
    }

    /**
     * Reports what czSocket.disconnection returns; the callers here ignore it.
     */
    boolean server_disconnection()
    {
        if (this.czSocket.disconnection()) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive range check returning 0 inside and -1 outside: 65535 with bounds 0 and
     * MAX_PORT_NUM gives 0.
     */
    int iCheckParameter(int iParameter, int iMinNum, int iMaxNum)
    {
        int iReturnValue = -1;
        if ((iParameter < iMinNum) || (iParameter > iMaxNum)){
            iReturnValue = -1;
        } else {
            iReturnValue = 0;
        }
        return iReturnValue;
    }

    /**
     * Checks the KSC5601 byte length, where a Korean syllable takes two bytes. A null string or an
     * encoding failure leaves the length 0, so the check then passes only when iMinNum is 0 or
     * less.
     */
    int iCheckParameter(String strParameter, int iMinNum, int iMaxNum) {
        int iReturnValue = -1;
        int iLength = 0;
        try
        {
            byte[] buf = strParameter.getBytes("KSC5601");
            iLength = buf.length;
        }
        catch (Exception e)
        {
        }

        if ((iLength < iMinNum) || (iLength > iMaxNum))
            iReturnValue = -1;
        else {
            iReturnValue = 0;
        }
        return iReturnValue;
    }

    /**
     * Replaces each occurrence from left to right without rescanning inserted text: "a.b.c" with
     * "." and "-" gives "a-b-c", and a null str gives "".
     */
    String strMaReplaceAll(String str, String strFindStr, String strDstStr) { String strReturn = "";
        String strLeft = "";
        int iIndex = 0;
        if (str == null) return strReturn;

      
        
    	while ((iIndex = str.indexOf(strFindStr)) != -1)
        {
           
    		strLeft = str.substring(0, iIndex);
    		str = str.substring(iIndex + strFindStr.length(), str.length());
           
			strReturn = strReturn + strLeft + strDstStr;
            iIndex += strFindStr.length();
           
        }
        strReturn = (strReturn + str);
        return strReturn;
    }
}
