/*
 * Sends a print-data request to the first reachable server in a ';'-separated list and passes the
 * reply bytes to a caller-given OutputStream. A 40-character header goes first (action, printer
 * name, original length and certificate length, each NUL-padded to 10), then the original data and
 * the certificate if its length is announced. A reply code of 0 leads either to a sized read or to
 * an unsized stream copy into socketOS; any other code just disconnects. Calls on one instance
 * share czSocket and the packet buffer field, so they must not overlap.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class MaFpsMakePrt
{
    public static final String ISUCCESS = new String("00000");
    public static final String IFAILED = new String("10000");

    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 5;
    public static final int MAX_RET_CODE = 5;

    static final int MAX_RET_LENGTH_SIZE = 10;
    static final int MAX_ACTION_FLAG = 10;
    static final int MAX_FLAG_SIZE = 1;
    static final int MAX_IP_SIZE = 15;
    static final int MAX_PORT_SIZE = 10;
    static final int MAX_PATH = 260;
    static final int MAX_FPS_PATH = 512;
    static final int MA_MAX_FILE_EXTENSION_SIZE = 10;
    static final int MAX_PORT_NUM = 65535;
    static final int MAX_IP_LIST = 20;
    private String strReturn;

    static final String E_PARAMETER = new String("90001");
    static final String E_CONNECT_SOCKET = new String("10001");
    static final String E_WRITE_SOCKET = new String("10015");
    static final String E_READ_SOCKET = new String("10016");
    static final String E_SOCKET = new String("10014");
    static final String E_PACKET = new String("10017");
    static final String E_ORG_DATA = new String("10022");

    private StringBuffer strPacketDataBuffer;

    ClientProgram czSocket;

    /**
     * The reply must carry MakePrtDataRep_Sig; any other signature disconnects and returns
     * E_PACKET.
     */
    static final int MakePrtDataReq_Sig = 3840;

    static final int MakePrtDataRep_Sig = 12032;

    static final int MAX_SOCK_DATA_SIZE = 4096;

    /**
     * Passed unchanged to setSoTimeOut after each successful connection, so a new value applies
     * from the next request.
     */
    private int iTimeoutSecond = 120;

    public MaFpsMakePrt()
    {
        this.czSocket = new ClientProgram();
    }

    public void bSetSocketTimeOut(int iSec) {
        this.iTimeoutSecond = iSec;
    }

    /**
     * Forwards the arguments in a different order; unlike the image request, there is no pause and
     * no retry on E_PACKET.
     */
    public String strMaMakePrtData(String strAction, String strServerIP, int iServerPort, String strPrinterName, byte[] byOrgData, byte[] byCertData, OutputStream socketOS)
    {
        String str = new String();
        return strMaMakePrtDataInternal(strServerIP, iServerPort, strAction, strPrinterName, byOrgData, byCertData, socketOS);
    }

    /**
     * A null array or a null string throws NullPointerException before connecting. The caller
     * keeps ownership of socketOS: nothing here flushes or closes it.
     */
    public String strMaMakePrtDataInternal(String strServerIP, int iServerPort, String strAction, String strPrinterName, byte[] byOrgData, byte[] byCertData, OutputStream socketOS)
    {
        String strReturn = new String();

        String strOrgDataLength = new String();
        String strCertDataLength = new String();

        int OrgDataLength = byOrgData.length;

        // A payload shorter than 5 bytes is announced as "0" and not sent, so a 3-byte certificate
        // is left out.
        if (OrgDataLength >= 5)
            strOrgDataLength = String.valueOf(byOrgData.length);
        else {
            strOrgDataLength = "0";
        }
        int CertDataLength = byCertData.length;

        if (CertDataLength >= 5)
            strCertDataLength = String.valueOf(byCertData.length);
        else {
            strCertDataLength = "0";
        }
        // Only the original data is required: under 5 bytes returns E_ORG_DATA without connecting.
        if (Integer.parseInt(strOrgDataLength) == 0)
        {
            return E_ORG_DATA;
        }

        this.strPacketDataBuffer = new StringBuffer(4092);

        this.strPacketDataBuffer.append(strRightTrim(strAction, MAX_ACTION_FLAG));
        // The printer name field is 10 wide, so an ASCII name of 14 characters keeps only its
        // first 10, and fewer when it contains non-ASCII characters.
        this.strPacketDataBuffer.append(strRightTrim(strPrinterName, 10));
        this.strPacketDataBuffer.append(strRightTrim(strOrgDataLength, 10));
        this.strPacketDataBuffer.append(strRightTrim(strCertDataLength, 10));

        // Servers are tried left to right; the first successful connection ends the search.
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

        if (!this.czSocket.sendPacketHeader(MakePrtDataReq_Sig, this.strPacketDataBuffer.toString()))
        {
            server_disconnection();
            return E_WRITE_SOCKET;
        }

        // Both a false result and an exception from sendPacketBinary disconnect and return
        // E_PACKET.
        if (Integer.parseInt(strOrgDataLength) > 0)
            try {
                if (!this.czSocket.sendPacketBinary(byOrgData)) {
                    server_disconnection();
                    return E_PACKET;
                }
            } catch (Exception e) {
                server_disconnection();
                return E_PACKET;
            }

        if (Integer.parseInt(strCertDataLength) > 0)
            try {
                if (!this.czSocket.sendPacketBinary(byCertData)) {
                    server_disconnection();
                    return E_PACKET;
                }
            } catch (Exception e) {
                server_disconnection();
                return E_PACKET;
            }

        int[] pSignature = new int[1];
        String strRetCode = new String();
        String strParseReturnValue = new String();
        // receivePacketHeader stores the signature in pSignature[0]; the first 15 returned bytes
        // are decoded with the platform charset.
        String strRecvHeader = new String(this.czSocket.receivePacketHeader(pSignature), 0, 15);

        if (pSignature[0] != MakePrtDataRep_Sig) {
            server_disconnection();
            return E_PACKET;
        }

        int iDataSize;
        // The trim, both substrings and the size parse share one catch, so a short header or a
        // non-numeric size disconnects and returns E_PACKET.
        try
        {
            strReturn = strRecvHeader.trim();

            strRetCode = strReturn.substring(iRetCodeStartIdx, iRetCodeEndIdx);
            strParseReturnValue = strReturn.substring(5, 15);

            iDataSize = Integer.parseInt(strParseReturnValue);
        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
            server_disconnection();
            return E_PACKET;
        }
        byte[] byBuffer = new byte[MAX_SOCK_DATA_SIZE];

        // The code is compared as a number, so "00000" selects the data path; a nonzero code
        // disconnects and is returned without reading any data.
        if (Integer.parseInt(strRetCode) == 0)
            if (iDataSize > 0) {
                // Reads exactly iDataSize bytes and disconnects before writing, so the write to
                // socketOS happens after the connection is closed.
                byte[] byDstDataBuffer = this.czSocket.iReadBinaryStream(iDataSize);
                server_disconnection();
                try {
                    socketOS.write(byDstDataBuffer, 0, iDataSize);
                } catch (Exception e) {
                    return E_PACKET;
                }
            }
            else {
                // no size given: stream the print data straight to the output
                try {
                    this.czSocket.iReadPrtStream(MAX_SOCK_DATA_SIZE, socketOS);
                }
                catch (Exception e) {
                    return E_PACKET;
                }
                finally
                {
                    // The finally block disconnects on both the normal path and the E_PACKET
                    // return.
                    server_disconnection();
                }
            }
        else
            server_disconnection();

        return strRetCode;
    }

    /**
     * Writes the decimal digits of iSrc and NUL-fills up to iDstLen; a number with more digits
     * than iDstLen throws ArrayIndexOutOfBoundsException.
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
     * Fixed-width number field: 42 at width 4 gives "42" followed by two NUL characters.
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
     * Counts a character at 128 or above as two bytes, and returns the shortest prefix whose count
     * reaches iMaxBytes: "ab\0\0" with 3 gives "ab\0". The input must be long enough to reach the
     * count.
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
            if (iMaxBytes <= iTempMaxBytes) {
                i = iMaxBytes;
            }
        }
        return str.substring(0, iReadByte);
    }

    /**
     * Pads with NUL to strLen, overlays strSrc, then crops by byte count, so every header field
     * fills its width for ASCII input.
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
     * Returns the connection result; an IOException disconnects and yields false.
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

    boolean server_disconnection()
    {
        if (this.czSocket.disconnection()) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive range check returning 0 inside and -1 outside.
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
     * Measures KSC5601 bytes; a null string or an encoding failure leaves the length 0.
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
     * Replaces every occurrence left to right: "a..b" with "." and "-" gives "a--b", and a null
     * str gives "".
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
