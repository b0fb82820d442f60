/*
 * Uploads a byte buffer to a server by connecting to the first reachable address in a
 * semicolon-separated list. It then sends a fixed-width text header under the request signature,
 * follows it with the raw bytes, and reads a reply header that must carry the reply signature.
 * Header fields are padded with NUL characters and cut to byte widths by strRightTrim and
 * strCropByte, where non-ASCII characters count as two bytes. The call order is connect,
 * sendPacketHeader, sendPacketBinary, receivePacketHeader and then disconnect, all on the one
 * czSocket field that calls on an instance share. The method returns either the server's
 * five-character result code or one of the local error codes.
 */
package com.talsara.dipdrm;

import com.talsara.fnets.SmallClientProgram;

import java.io.IOException;
import java.util.StringTokenizer;

public class MaDipData {
    /**
     * Result codes are five characters long, the same width as the code cut from the reply.
     */
    public static final String ISUCCESS = new String("00000");
    public static final String IFAILED = new String("10000");
    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 4;
    public static final int MAX_RET_CODE = 5;

    static final int MAX_RET_LENGTH_SIZE = 10;
    static final int MAX_DOCNUM_SIZE = 128;
    static final int MAX_USERNAME_SIZE = 128;
    static final int MAX_KEY_VALUE_SIZE = 32;
    static final int MAX_DN_VALUE_SIZE = 256;
    static final int MAX_TEMP_SIZE = 128;
    static final int MAX_PORT_NUM = 65535;
    static final int MAX_IP_LIST = 20;
    static final int MAX_FUNCTION_GUBUN = 4;

    private String strReturn;

    /**
     * Local error codes are returned in place of a server reply code.
     */
    static final String E_PARAMETER = new String("90001");
    static final String E_CONNECT_SOCKET = new String("10001");
    static final String E_WRITE_SOCKET = new String("10015");
    static final String E_READ_SOCKET = new String("10016");
    static final String E_SOCKET = new String("10014");
    static final String E_PACKET = new String("10017");

    private StringBuffer strPacketDataBuffer;
    SmallClientProgram czSocket = new SmallClientProgram();

    /**
     * The request header is sent with 0x360, and only a reply header carrying 0x3900 is accepted.
     */
    static final int PredipstreamArchive_GetToDReq_Sig = 0x360;
    static final int PredipstreamArchive_GetToDRep_Sig = 0x3900;

    /**
     * Passes "0" as the one-character function field.
     */
    public String strMaDipPutValue(String g_strServerList, int nPort,
                                   String g_strDocNum, String g_strUserID, String g_strDnValue,
                                   byte[] inBuf, String g_strKeyValue, String g_strTempData) {
        return strMaDipPutValueInternal("0", g_strServerList, nPort, g_strDocNum,
                g_strUserID, g_strDnValue, inBuf, g_strKeyValue,
                g_strTempData);
    }

    public String strMaDipPutValueInternal(String g_strFunctionGubun,
                                           String g_strServerList, int nPort, String g_strDocNum,
                                           String g_strUserID, String g_strDnValue, byte[] inBuf,
                                           String g_strKeyValue, String g_strTempData) {
        int[] iSigVal = new int[1];
        // The port must lie in the inclusive range 1 to 65535.
        if (iCheckParameter(nPort, 1, MAX_PORT_NUM) < 0) {
            return E_PARAMETER;
        }

        int iDataLength = inBuf.length;
        if (iDataLength <= 0)
            return E_PARAMETER;

        String strDataLength = String.valueOf(iDataLength);

        // The header is 1 + 128 + 128 + 256 + 10 byte-counted fields. A data length of 5000
        // becomes "5000" followed by six NUL characters.
        strPacketDataBuffer = new StringBuffer(1020);
        strPacketDataBuffer.append(strRightTrim(g_strFunctionGubun, 1));
        strPacketDataBuffer.append(strRightTrim(g_strDocNum, MAX_DOCNUM_SIZE));
        strPacketDataBuffer.append(strRightTrim(g_strUserID, MAX_USERNAME_SIZE));
        strPacketDataBuffer.append(strRightTrim(g_strDnValue, MAX_DN_VALUE_SIZE));
        strPacketDataBuffer.append(strRightTrim(strDataLength, MAX_RET_LENGTH_SIZE));

        int iDBOk = 0;

        //get ip addres
        StringTokenizer stTokenIP = new StringTokenizer(g_strServerList, ";");
        String strTempIP = new String();

        while (stTokenIP.hasMoreTokens()) {
            strTempIP = stTokenIP.nextToken();
            if (server_connection(strTempIP, nPort)) {
                iDBOk = 1;
                break;
            } else {
                iDBOk = -1;
            }
        }
        if (iDBOk == -1) {
            return E_CONNECT_SOCKET;
        }
        if (!czSocket.sendPacketHeader(PredipstreamArchive_GetToDReq_Sig, strPacketDataBuffer.toString())) {
            server_disconnection();
            return E_WRITE_SOCKET;
        }

        try {
            czSocket.sendPacketBinary(inBuf);
        } catch (Exception e) {
            server_disconnection();
            return E_PACKET;
        }

        String strHeaderBuffer = " ";

        // The 15 zero bytes decode to a 15-character string whose length then limits how much of
        // the reply header is decoded.
        byte[] rBuf = new byte[15];
        String rBufs = new String(rBuf, 0, rBuf.length);
        rBuf = czSocket.receivePacketHeader(iSigVal);
        rBufs = new String(rBuf, 0, rBufs.length());
        String strBuf = rBufs;
        if (iSigVal[0] != PredipstreamArchive_GetToDRep_Sig) {
            server_disconnection();
            return E_PACKET;
        }

        String strRet;
        try {
            // Trimming removes leading and trailing spaces and NULs. The first 5 characters are
            // the result code and characters 5 to 15 hold a size, so fewer than 15 remaining
            // characters gives E_PACKET.
            rBufs = rBufs.trim();

            strRet = rBufs.substring(0, 5);

            String strFileSize = rBufs.substring(5, 15);
        } catch (StringIndexOutOfBoundsException e) {
            server_disconnection();
            return E_PACKET;
        }

        // Disconnects on this path too, so that every exit after connecting releases the socket.
        server_disconnection();

        return strRet;
    }

    /**
     * Writes the decimal digits and fills the rest with zero characters, for example 42 with
     * length 5 gives '4','2',0,0,0. The digits must fit in iLength.
     */
    void vToChar(int wReturn, char[] cRet, int iLength) {
        String npInteger = String.valueOf(wReturn);
        int dLngth = npInteger.length();
        for (int dCntr = 0; dCntr < npInteger.length(); dCntr++)
            cRet[dCntr] = npInteger.charAt(dCntr);
        for (int dCntr = dLngth; dCntr < iLength; dCntr++)
            cRet[dCntr] = 0;
    }

    /**
     * Produces a fixed-width string of exactly iLength characters through vToChar.
     */
    String strIntToStr(int wReturn, int iLength) {
        char[] npBuffer = new char[iLength];
        vToChar(wReturn, npBuffer, iLength);
        StringBuffer npString = new StringBuffer(iLength);
        npString.append(npBuffer, 0, iLength);
        return npString.toString();
    }

    /**
     * Cuts the string so that it takes at most iSize bytes, counting non-ASCII characters as two bytes.
     */
    String strCropByte(String strFrom, int iSize) {
        // Callers must pass at least iSize characters, because the loop reads one character per
        // pass. strRightTrim guarantees this by padding.
        if (strFrom == null)
            return "";
        char cReturn;
        String szMemo = strFrom;
        int cntChar = 0;
        int len = 0;
        int nRet = 0;
        for (int i = 0; i < iSize; i++) {
            cntChar++;
            cReturn = szMemo.charAt(cntChar - 1);
            len = len + 1;
            if (cReturn > 127)
                len = len + 1;
            // Stops once the byte count reaches iSize. A wide character at the limit is still
            // kept, so for iSize 3, "ab" followed by a wide character keeps all three characters,
            // counting 4.
            if (iSize <= len)
                i = iSize;
        }
        return szMemo.substring(0, cntChar);
    }

    String strRightTrim(String g_Str, int iSize) {
        StringBuffer stsBuffer = new StringBuffer();
        String strFront = new String();
        // setLength fills the buffer with NUL characters, and replace overwrites the front. A
        // longer string replaces the whole buffer and is then cut by strCropByte.
        stsBuffer.setLength(iSize);
        stsBuffer.replace(0, g_Str.length(), g_Str);
        return strCropByte(stsBuffer.toString(), iSize);
    }

    String strConcatChar(String strStr1, String strStr2) {
        return (new StringBuffer().append(strStr1).append(strStr2)).toString();
    }

    /**
     * An IOException is turned into a disconnect and a false result.
     */
    boolean server_connection(String szWebip, int Webport) {
        boolean isRet = true;
        try {
            isRet = czSocket.connection(szWebip, Webport);
        } catch (IOException e) {
            server_disconnection();
            return false;
        }
        if (isRet == true)
            return true;
        else
            return false;
    }

    boolean server_disconnection() {
        boolean isRet = czSocket.disconnection();
        if (isRet == true)
            return true;
        else
            return false;
    }

    /**
     * The range check is inclusive and returns 0 inside the range and -1 outside it.
     */
    int iCheckParameter(int iValue, int iMinValue, int iMaxValue) {
        if (iValue >= iMinValue && iMaxValue >= iValue)
            return 0;
        else
            return -1;
    }

    int iCheckParameter(String g_String, int iMinSize, int iMaxSize) {
        int len = 0;
        try {
            // A failed encoding or a null string leaves len at 0, so the check then passes only
            // when iMinSize is 0 or less.
            byte[] bBuffer = g_String.getBytes("KSC5601");
            len = bBuffer.length;
        } catch (Exception be) {
        }

        if (len >= iMinSize && len <= iMaxSize)
            return 0;
        else
            return -1;
    }

    /**
     * Replaces every occurrence from left to right, for example ("a,b,c", ",", ";") gives "a;b;c".
     * A null source gives an empty string.
     */
    String strMaReplaceAll(String strSource, String strDelimiter, String strNewDelimiter) {
        String strOrder = "";
        String strFront = "";
        String strEnd = "";
        int iCut = 0;

        if (strSource == null)
            return strOrder;

        while ((iCut = strSource.indexOf(strDelimiter)) != -1) {
            strFront = strSource.substring(0, iCut);
            strSource = strSource.substring(iCut + strDelimiter.length(), strSource.length());
            strOrder += strFront + strNewDelimiter;
            iCut += strDelimiter.length();
        }
        strOrder += strSource;
        return strOrder;
    }
}
