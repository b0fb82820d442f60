/*
 * Sends a document to a remote server over a ClientProgram socket and returns a five-digit result
 * code followed by any data the server sent back. The public entry points differ in three ways:
 * whether the document comes from a file or a byte array, whether a watermark block is sent, and
 * whether the port rotates on retry. All of them funnel into strMaPrestreamInternal. That method
 * validates the fields and connects to the first reachable host. It then sends a fixed-width
 * header, the document (or only a temp-file path for a local server), and an optional
 * 1024-character watermark block, then reads a reply header and body. For methods starting "BM" or
 * "BV" the body is split into page images by strSave2DImage, which also stores the page JSON that
 * strGet2DBarcodeInfoJson and objGetJsonData hand out afterwards.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBmpToJpg;
import com.talsara.futils.MaMakeJsonData;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Each instance owns one ClientProgram and its settings; strMaPrestreamInternal connects and
 * disconnects within one call, and the header buffer and the 2D JSON live in fields that each call
 * overwrites.
 */
public class maprestreambase64 {
    // maprestreambase64 Return code
    public static final String ISUCCESS = new String("00000"); // 성공
    public static final String IFAILED = new String("10000"); // 실패
    /**
     * Key prefix that makes strMaPrestreamInternal check that the reply repeats the original
     * document after the key; its size constant is the prefix's character count and also the
     * number of characters stripped from the key in the returned data.
     */
    public static final String D_COMPARE_ORG_DATA = new String("CMPORG");
    public static final int D_COMPARE_ORG_DATA_SIZE = 6;
    /**
     * Character bounds of the five-digit result code at the start of the trimmed reply header,
     * i.e. chars 0 to 4.
     */
    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 5;
    public static final int iRetJuminNoIdx = 13;
    /**
     * Width of the result code that strMaPrestreamMail strips before writing its output file;
     * MAX_RET_LENGTH_SIZE is the width of each decimal length field, both in the reply header and
     * in strMakeVoiceCodeData's input.
     */
    public static final int MAX_RET_CODE = 5;
    public static final int MAX_RET_LENGTH_SIZE = 10;

    /**
     * Limits from here down are byte maximums for iCheckParameter and widths that strRightTrim
     * pads request fields to; the watermark widths add up to 512 + 4*4 + 256 + 4*4 + 224 = 1024
     * characters.
     */
    static final int MAX_PATH = 256;
    static final int MAX_FLAG = 1;
    static final int MAX_FUNCTION_GUBUN = 4;
    static final int MAX_PRINTCOUNT = 2;
    static final int MAX_FOLDER = 128;
    static final int MAX_METHOD = 16;
    static final int MAX_HOSTIP = 15;
    static final int MAX_PORT = 5;
    static final int MAX_URL = 1024;
    /**
     * Upper end of the inclusive port range 1 to 65535 that strMaPrestreamInternal accepts.
     */
    static final int MAX_PORT_NUM = 65535;
    static final int MAX_IP_LIST = 20;
    static final int WM_IMAGE_PATH_SIZE = 512;
    static final int WM_POS_SIZE = 4;
    static final int WM_KEY_SIZE = 256;
    static final int WM_TMP_SIZE = 224;

    /**
     * Result codes are five characters so a caller can take the first five characters of the
     * return value as the code; strMaPrestreamMail parses them as integers, e.g. E_PARAMETER
     * becomes 90001.
     */
    static final String E_PARAMETER = new String("90001"); // 900 : Fps
    // Parameter Error
    private String strReturn;
    /**
     * Of the 100xx codes, only E_CONNECT_SOCKET, E_WRITE_SOCKET, E_READ_SOCKET, E_SOCKET,
     * E_PACKET_HEADER and E_PACKET_HEADER_TRIM make strMaPrestreamBigMailWmByte move to the next
     * port and retry.
     */
    static final String E_CONNECT_SOCKET = new String("10001"); // 100 :
    // Server
    // Connection
    // Error
    static final String E_WRITE_SOCKET = new String("10015"); // 100 : Packet
    // Write error
    static final String E_READ_SOCKET = new String("10016"); // 100 : Packet
    // Read error
    static final String E_SOCKET = new String("10014"); // 100 : Fps
    // connection
    // error
    static final String E_DATA_SIZE_MISMATCH = new String("10018"); // 100 :
    // 송신할
    // data
    // size와
    // size
    // parameter의
    // Size
    // 가
    // 일치하지
    // 않음.
    static final String E_PACKET = new String("10017"); // 100 : 다신호 처리
    // 에러

    static final String E_DATA_NULL = new String("10019"); // 100 : data
    // is null
    static final String E_KEY_NOT_MATCH = new String("10020"); // 100 :
    // return
    // value's
    // prefix
    // key is
    // not
    // matched
    static final String E_DATA_NOT_MATCH = new String("10021"); // 100 :
    // sending
    // data is
    // not
    // contained
    // in
    // return
    // data
    static final String E_ORG_FILE_READ = new String("10022"); // 100 :
    // original
    // file
    // read
    // error
    static final String E_RESULT_FILE_WRITE = new String("10023"); // 100 :
    // result
    // file
    // write
    // error
    static final String E_PACKET_HEADER = new String("10030"); // 100 : Http
    // header
    // processing
    // error
    static final String E_PACKET_HEADER_TRIM = new String("10031"); // 100 :
    // Http
    // header
    // tirm
    // processing
    // error

    static final String E_SAVE_BMP = new String("90005"); // 900 : bitmap 저장
    // 실패

    static final String E_SAVE_JPG_INPUT_NULL = new String("90006"); // 900 :
    // jpeg
    // image
    // data is
    // null
    static final String E_SAVE_JPG_FILE_PATH = new String("90007"); // 900 :
    // jpeg
    // image
    // file
    // save
    // path
    // wrong
    static final String E_SAVE_JPG_UNKNOWN = new String("90008"); // 900 :
    // jpeg
    // file
    // write
    // exception

    static final String DEF_FUNCTION_FLAG_BMP = new String("BM"); // 비트맵
    // (2)
    static final String DEF_FUNCTION_FLAG_BMPVC = new String("BV"); // 비트맵(음성코드
    // 포함)

    static final String DEF_REPORT_2DBMP_NONE = new String("NO");

    /**
     * Request header of the current call, rebuilt from scratch in each strMaPrestreamInternal call
     * before it is sent.
     */
    private StringBuffer strPacketDataBuffer;

    // 소켓 프로그램 선언
    ClientProgram czSocket;

    // Server signal (Client -> Server)
    static final int PrestreamHtml_GetHtmlReq_Sig = 0x0310;
    // Server signal (Server -> Client)
    static final int PrestreamHtml_GetHtmlRep_Sig = 0x3400;

    static final int MAX_DATA_SIZE = 1020;
    /**
     * Only used as the initial capacity of the watermark block, which is exactly this many
     * characters long.
     */
    static final int PACKET_SIZE = 1024; // BUFFER SIZE
    /**
     * Temp-file mode is possible only when the host used from strMaPrestreamInternal's host list
     * is this loopback address.
     */
    static final String LOCAL_IP = new String("127.0.0.1");

    /**
     * Read timeout passed to ClientProgram.setSoTimeOut after connecting; giConnectTimeoutSecond
     * below bounds the connect itself.
     */
    private int giTimeoutSecond = 300;
    private int giConnectTimeoutSecond = 30;
    /**
     * 1 enables temp-file transfer for loopback connections; any other value keeps the document on
     * the socket.
     */
    private int giUseTempFile = 0;
    /**
     * Replaced in the constructor by an OS-dependent default and again by bSetTempDirectory; used
     * as the directory for File.createTempFile.
     */
    private String gstrTempDir = "C:/temp";
    /**
     * Prefix and suffix for temp files; the reply key from the folder field is appended to the
     * prefix when present, and File.createTempFile requires the final prefix to be at least three
     * characters.
     */
    private String gstrTempFilePrefix = "~MaTmp_";
    private String gstrTempFileExtension = ".html";
    /**
     * Name of the file, under the caller's save directory, that holds the next port for
     * strMaPrestreamBigMailWmByte retries.
     */
    private String gstrServerPortFileName = "MaFpsPort.dat";
    /**
     * 1 turns each 2D page image into a JPEG via MaBmpToJpg at gfCompressQuality; any other value
     * writes the raw page bytes as .bmp.
     */
    private int giConvertJpeg = 0;
    private float gfCompressQuality = (float) 0.0;

    /**
     * Page JSON from the last strSave2DImage call; null until one has run.
     */
    JSONObject gjson2DBarcodeInfoJson = null;

    /**
     * An os.name containing "win" in any letter case picks C:/temp, everything else /var/tmp.
     */
    public maprestreambase64() {
        czSocket = new ClientProgram();
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            gstrTempDir = "C:/temp";
        } else {
            gstrTempDir = "/var/tmp";
        }
    }

    public void vSetSocketConnectTimeOut(int iTimeoutSecond) {
        giConnectTimeoutSecond = iTimeoutSecond;
    }

    /**
     * Stores the read timeout applied on the next conversion.
     */
    public void bSetSocketTimeOut(int iTimeoutSecond) {
        giTimeoutSecond = iTimeoutSecond;
    }

    public void vSetConvertJpeg(int iConvertJpeg, float fCompressQuality) {
        giConvertJpeg = iConvertJpeg;
        gfCompressQuality = fCompressQuality;
    }

    /**
     * Precondition: a BM/BV conversion has already stored JSON, since toString is called on the
     * field directly.
     */
    public String strGet2DBarcodeInfoJson() {
        return gjson2DBarcodeInfoJson.toString();
    }

    /**
     * Returns the field itself, which is null before any BM/BV conversion.
     */
    public JSONObject objGetJsonData() {
        return gjson2DBarcodeInfoJson;
    }

    /**
     * Only takes effect when the connected host is 127.0.0.1.
     */
    public void bSetUseTempFile(int iUseTempFile) {
        giUseTempFile = iUseTempFile;
    }

    /**
     * Overrides the constructor's OS default; the directory must exist, or strMakeTempFile returns
     * "-1".
     */
    public void bSetTempDirectory(String strTempDirectory) {
        gstrTempDir = strTempDirectory;
    }

    /**
     * Splits a string laid out as a 5-char code, a 10-digit entry count, then per entry a 10-digit
     * length followed by that many characters. Example: "00000" + "0000000002" + "0000000003abc" +
     * "0000000001x": count 2, the length in chars 15-24 is 3, "abc" is chars 25-27, the length in
     * chars 28-37 is 1, "x" is char 38, giving {"abc", "x"}. A count of 0 yields an empty array;
     * non-digit fields throw NumberFormatException.
     */
    public static String[] strMakeVoiceCodeData(String strVoiceCode) {
        int iVoiceCodeCount = 0;
        int iVoiceCodeLength = 0;
        int iCurIdx = 0;
        String strTemp = new String();
        int iCodeStartIdx = 0;
        int iCodeEndIdx = 0;

        iVoiceCodeCount = Integer.parseInt(strVoiceCode.substring(5, 15));

        String[] strRetData = new String[iVoiceCodeCount];

        iCurIdx = 15;
        iCodeStartIdx = iCurIdx;
        iCodeEndIdx = iCurIdx + maprestreambase64.MAX_RET_LENGTH_SIZE;

        // The index pair leapfrogs: after each length field the window spans the data, and after
        // the data it spans the next 10-char length.
        for (int i = 0; i < iVoiceCodeCount; i++) {
            iVoiceCodeLength = Integer.parseInt(strVoiceCode.substring(
                    iCodeStartIdx, iCodeEndIdx));

            iCodeStartIdx = iCodeEndIdx;
            iCodeEndIdx += iVoiceCodeLength;

            strRetData[i] = strVoiceCode.substring(iCodeStartIdx, iCodeEndIdx);

            iCodeStartIdx = iCodeEndIdx;
            iCodeEndIdx += maprestreambase64.MAX_RET_LENGTH_SIZE;
        }

        return strRetData;
    }

    /**
     * File input (mode 1): the one-byte array and zero length are placeholders that
     * strMaPrestreamInternal replaces with the file's contents, and the "0" watermark arguments
     * map to watermark flag "0", so no watermark block is sent.
     */
    public String strMaPrestream(String strServerIP, int iPORT, String method,
            String key, String strJuminKey, String print_count, String folder,
            String strInFilePath, String szHtmlSavePath) {
        int iInputFileExist = 1;
        byte[] byteInHtml = new byte[1];
        int iInDataLength = 0;
        String strNewInFileName = new String();

        return strMaPrestreamInternal(iInputFileExist, strServerIP, iPORT,
                method, key, strJuminKey, print_count, folder, strInFilePath,
                szHtmlSavePath, byteInHtml, iInDataLength, "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0", "0");
    }

    /**
     * Byte input (mode 2): iInDataLength must be positive and equal byteInHtml.length, and the
     * empty path leaves the header's path field blank unless temp-file mode writes the bytes to a
     * file.
     */
    public String strMaPrestreamByte(String strServerIP, int iPORT,
            String method, String key, String strJuminKey, String print_count,
            String folder, byte byteInHtml[], int iInDataLength,
            String szHtmlSavePath) {
        int iInputFileExist = 2;
        String strInFilePath = new String();
        String strNewInFileName = new String();

        return strMaPrestreamInternal(iInputFileExist, strServerIP, iPORT,
                method, key, strJuminKey, print_count, folder, strInFilePath,
                szHtmlSavePath, byteInHtml, iInDataLength, "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0", "0");
    }

    /**
     * File input with a watermark; szWmKey "0" sends no watermark block, while any other value
     * sends the 1024-character block after the document.
     */
    public String strMaPrestreamWm(String strServerIP, int iPORT,
            String method, String key, String strJuminKey, String print_count,
            String folder, String strInFilePath, String szHtmlSavePath,
            String szWmImagePath, String szWmPosx1, String szWmPosy1,
            String szWmPosx2, String szWmPosy2, String szWmKey,
            String szWmAlphaValue, String szWmFlag, String szWmWidthPosition,
            String szWmHeightPosition) {
        int iInputFileExist = 1;
        byte[] byteInHtml = new byte[1];
        int iInDataLength = 0;
        String strNewInFileName = new String();

        return strMaPrestreamInternal(iInputFileExist, strServerIP, iPORT,
                method, key, strJuminKey, print_count, folder, strInFilePath,
                szHtmlSavePath, byteInHtml, iInDataLength, szWmImagePath,
                szWmPosx1, szWmPosy1, szWmPosx2, szWmPosy2, szWmKey,
                szWmAlphaValue, szWmFlag, szWmWidthPosition,
                szWmHeightPosition, "0");
    }

    /**
     * Byte input with a watermark; same length rules as strMaPrestreamByte and same watermark
     * rules as strMaPrestreamWm.
     */
    public String strMaPrestreamWmByte(String strServerIP, int iPORT,
            String method, String key, String strJuminKey, String print_count,
            String folder, byte byteInHtml[], int iInDataLength,
            String szHtmlSavePath, String szWmImagePath, String szWmPosx1,
            String szWmPosy1, String szWmPosx2, String szWmPosy2,
            String szWmKey, String szWmAlphaValue, String szWmFlag,
            String szWmWidthPosition, String szWmHeightPosition) {
        int iInputFileExist = 2;
        String strInFilePath = new String();
        String strNewInFileName = new String();

        return strMaPrestreamInternal(iInputFileExist, strServerIP, iPORT,
                method, key, strJuminKey, print_count, folder, strInFilePath,
                szHtmlSavePath, byteInHtml, iInDataLength, szWmImagePath,
                szWmPosx1, szWmPosy1, szWmPosx2, szWmPosy2, szWmKey,
                szWmAlphaValue, szWmFlag, szWmWidthPosition,
                szWmHeightPosition, "0");
    }

    /**
     * With iTryCount 0 this is one byte-input call on iPORT with retry flag "0". With iTryCount
     * above 0 the port comes from the port file, and a connection, send, receive or header failure
     * advances the stored port and repeats the call once with retry flag "1". Example: iPORT 9000,
     * iTryCount 2, file holding 9002: the first try uses 9002; on failure iWritePortInfo wraps
     * 9003 back to 9000, and if it can lock the file the retry uses 9000.
     */
    public String strMaPrestreamBigMailWmByte(String strServerIP, int iPORT,
            String method, String key, String strJuminKey, String print_count,
            String folder, byte byteInHtml[], int iInDataLength,
            String szHtmlSavePath, String szWmImagePath, String szWmPosx1,
            String szWmPosy1, String szWmPosx2, String szWmPosy2,
            String szWmKey, String szWmAlphaValue, String szWmFlag,
            String szWmWidthPosition, String szWmHeightPosition,
            int iTryCount, String strFileSavePath) {
        int iInputFileExist = 2;
        String strInFilePath = new String();
        String strNewInFileName = new String();
        int iConnectStatus = 0;
        int iServerPort = iPORT;
        String strServerPortFilePath = new String();
        if (iTryCount > 0) {
            strServerPortFilePath = strFileSavePath + "/"
                    + gstrServerPortFileName;
            // A missing or empty port file falls back to iPORT.
            iServerPort = iReadPortInfo(strServerPortFilePath, iPORT);
        }
        String strReturnData = strMaPrestreamInternal(iInputFileExist,
                strServerIP, iServerPort, method, key, strJuminKey, print_count,
                folder, strInFilePath, szHtmlSavePath, byteInHtml,
                iInDataLength, szWmImagePath, szWmPosx1, szWmPosy1, szWmPosx2,
                szWmPosy2, szWmKey, szWmAlphaValue, szWmFlag, szWmWidthPosition,
                szWmHeightPosition, "0");
        // 변환 connect error
        if (iTryCount > 0
                && (strReturnData.equals(E_CONNECT_SOCKET)
                        || strReturnData.equals(E_WRITE_SOCKET)
                        || strReturnData.equals(E_READ_SOCKET)
                        || strReturnData.equals(E_SOCKET)

                        || strReturnData.equals(E_PACKET_HEADER)
                        || strReturnData.equals(E_PACKET_HEADER_TRIM))) {
            // iWritePortInfo returns the port unchanged when it cannot lock or write the file, in
            // which case the retry goes to the same port.
            iServerPort = iWritePortInfo(strServerPortFilePath, iServerPort,
                    iPORT, iTryCount);
            strReturnData = strMaPrestreamInternal(iInputFileExist, strServerIP,
                    iServerPort, method, key, strJuminKey, print_count, folder,
                    strInFilePath, szHtmlSavePath, byteInHtml, iInDataLength,
                    szWmImagePath, szWmPosx1, szWmPosy1, szWmPosx2, szWmPosy2,
                    szWmKey, szWmAlphaValue, szWmFlag, szWmWidthPosition,
                    szWmHeightPosition, "1");
        }
        return strReturnData;
    }

    /**
     * Converts a file to a file. It reads szInFilePath whole, runs the fixed "MA" method with key
     * flag "4" and print count "99", and on success writes the returned data without its five-char
     * code to szOutFilePath. Returns 0 on success, otherwise the five-digit code as an int, e.g.
     * 10022 for a read failure.
     */
    public int strMaPrestreamMail(String strServerIP, int iPORT,
            int iSourceID, int iDestID, String strFileID, String szInFilePath,
            String szOutFilePath) {
        String strExactKey = new String("0");
        int iErrorCode = 0;
        int iInputFileExist = 1;
        String method = new String("MA");

        String key = new String("4");
        String strJuminKey = new String("1");

        String strTemp = new String("Mail_Data");
        // The folder field becomes "src^dest^0^Mail_Data^fileID"; strMaPrestreamInternal takes the
        // fifth token, strFileID, as the reply key, so a strFileID longer than one character makes
        // the returned data have to start with it.
        String strNewInFileName = new StringBuffer().append(iSourceID)
                .append("^").append(iDestID).append("^").append("0").append("^")
                .append(strTemp).append("^").append(strFileID).toString();

        String print_count = new String("99");
        String folder = new String("");

        String strReturn = new String();

        File fRead = new File(szInFilePath);
        // The file size goes through a String to an int, so it must fit in an int.
        String strLength = String.valueOf(fRead.length());
        int iLength = Integer.parseInt(strLength);

        byte[] byteHtmlData = new byte[iLength];
        int iReadSize = 0;

        try {
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(fRead));
            in.read(byteHtmlData, 0, iLength);
            in.close();
        } catch (Exception e) {

            // A read failure is reported as E_ORG_FILE_READ and skips the server call.
            iErrorCode = Integer.parseInt(E_ORG_FILE_READ);
        }

        if (iErrorCode == 0) {
            // Arguments are positional: the built string goes in the folder slot, the input path
            // in the file-path slot and the empty folder variable in the save-path slot; with mode
            // 1, strMaPrestreamInternal reads the file again and replaces byteHtmlData.
            strReturn = strMaPrestreamInternal(iInputFileExist, strServerIP,
                    iPORT, method, key, strJuminKey, print_count,
                    strNewInFileName, szInFilePath, folder, byteHtmlData,
                    iLength, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                    "0");

            // The first five characters carry the result code; a code of 0 means the rest is the
            // converted output.
            String strRetCode = strReturn.substring(0, maprestreambase64.MAX_RET_CODE);

            iErrorCode = Integer.parseInt(strRetCode);

            if (iErrorCode == 0) {
                strReturn = new String(strReturn
                        .substring(maprestreambase64.MAX_RET_CODE));

                File fWrite = new File(szOutFilePath);

                // getBytes uses the platform default charset, so the output file's bytes depend on
                // it.
                byte[] byteResult = strReturn.getBytes();

                try {
                    BufferedOutputStream out = new BufferedOutputStream(
                            new FileOutputStream(fWrite));

                    out.write(byteResult, 0, byteResult.length);
                    out.close();
                } catch (Exception e) {

                    iErrorCode = Integer.parseInt(E_RESULT_FILE_WRITE);
                }
            }
        }

        return iErrorCode;
    }

    /**
     * Returns the result code followed by the data. Mode 1 reads strInFilePath and mode 2 uses
     * byteInHtml. Validation and input errors return before any connection is made, and send
     * failures disconnect before returning. szWmRetry travels unchanged in the header's 14-char
     * retry field.
     */
    String strMaPrestreamInternal(int iInputFileExist, String strServerIP,
            int iPORT, String method, String key, String strJuminKey,
            String print_count, String folder, String strInFilePath,
            String szHtmlSavePath, byte byteInHtml[], int iInDataLength,
            String szWmImagePath, String szWmPosx1, String szWmPosy1,
            String szWmPosx2, String szWmPosy2, String szWmKey,
            String szWmAlphaValue, String szWmFlag, String szWmWidthPosition,
            String szWmHeightPosition, String szWmRetry) {

        String strNewInFileName = new String();

        String strInHtmlLength = new String();
        int iKeyExist = 0;
        int iResult = 0;
        String strTempInFileName = new String();
        int iRcvDataLength = 0;
        int iUseTempFile = 0;
        String strWmUseFlag = new String();
        String strOriginData = new String();
        File rFile = null;
        int iConnect = 0;

        // Each check returns E_PARAMETER before anything is read or connected; strings are
        // measured in KSC5601 bytes, so a folder name of 64 Korean characters (128 bytes) still
        // passes MAX_FOLDER while 65 do not.
        if (iCheckParameter(iPORT, 1, MAX_PORT_NUM) < 0) {
            return E_PARAMETER;
        }

        if (iCheckParameter(method, 0, MAX_FUNCTION_GUBUN) < 0) {
            return E_PARAMETER;
        }

        if (iCheckParameter(strJuminKey, 0, MAX_FLAG) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(key, 0, MAX_FLAG) < 0) {
            return E_PARAMETER;
        }

        if (iCheckParameter(print_count, 0, MAX_PRINTCOUNT) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(folder, 0, MAX_FOLDER) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(strInFilePath, 0, MAX_PATH) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szHtmlSavePath, 0, MAX_PATH) < 0) {
            return E_PARAMETER;
        }

        if (iCheckParameter(szWmImagePath, 0, WM_IMAGE_PATH_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmPosx1, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmPosy1, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmPosx2, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmPosy2, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmKey, 0, WM_KEY_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmAlphaValue, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmFlag, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmWidthPosition, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }
        if (iCheckParameter(szWmHeightPosition, 0, WM_POS_SIZE) < 0) {
            return E_PARAMETER;
        }

        // Maps the watermark key to the one-char flag in the header: "1" gives "2", "2" gives "3",
        // "0" gives "0", and any other key gives "1"; any flag but "0" also sends the watermark
        // block after the document.
        strWmUseFlag = new String("0");
        if (szWmKey.equals("1")) {
            strWmUseFlag = new String("2");
        } else if (szWmKey.equals("2")) {
            strWmUseFlag = new String("3");
        } else if (szWmKey.equals("0")) {
            strWmUseFlag = new String("0");
        } else {
            strWmUseFlag = new String("1");
        }

        // Mode 1 loads the whole file and sets iInDataLength from it, so the size check below
        // always passes for files; mode 2 needs a positive length and a non-empty array.
        if (iInputFileExist == 1) {
            rFile = new File(strInFilePath);
            strInHtmlLength = String.valueOf(rFile.length());
            try {
                byteInHtml = Files.readAllBytes(rFile.toPath());
            } catch (IOException e) {
                return E_ORG_FILE_READ;
            }
            iInDataLength = byteInHtml.length;
        } else {

            if (iInDataLength <= 0) {
                return E_PARAMETER;
            }
            if (byteInHtml.length <= 0) {
                return E_PARAMETER;
            }
            strInHtmlLength = String.valueOf(iInDataLength);
        }

        int iIndex = 0;
        StringTokenizer st;
        st = new StringTokenizer(folder, "^");

        // 키 값 확인 , 전송시 키값 있으면 받는데이터에서 체크한다.
        String strTempKey = new String();
        // The folder field is split on '^' and its fifth token is the reply key; a key longer than
        // one character turns on the checks after the reply is read. StringTokenizer skips empty
        // tokens, so "a^^b^c^d^K" yields a, b, c, d, K and K is the key.
        while (st.hasMoreTokens()) {
            String strTokenTemp = st.nextToken();

            if (iIndex == 4) {
                strTempKey = strTokenTemp;
                if (strTempKey.length() > 1) {
                    iKeyExist = 1;
                }
            }
            iIndex++;
        }

        if (byteInHtml.length != iInDataLength) {
            return E_DATA_SIZE_MISMATCH;
        }

        // Decodes with the default charset; fewer than 25 characters counts as no data.
        String strCheckByte = new String(byteInHtml);
        if (strCheckByte.length() < 25) {
            return E_DATA_NULL;
        }

        StringTokenizer strTokenServer;
        // strServerIP may hold several hosts separated by ';'; they are tried in order on the same
        // port and the loop stops at the first that connects, so strConnectIP ends as that host or
        // as the last one that failed.
        strTokenServer = new StringTokenizer(strServerIP, ";");

        String strConnectIP = new String();

        // 접속 ip 리스트 확인
        while (strTokenServer.hasMoreTokens()) {
            strConnectIP = strTokenServer.nextToken();

            if (server_connection(strConnectIP, iPORT)) {
                iConnect = 1;
                break;
            } else {
                iConnect = -1;
            }
        }

        if (strConnectIP.equals(LOCAL_IP) && giUseTempFile == 1) {
            iUseTempFile = 1;
        }

        // In temp-file mode the document goes by path: a file input passes its own path, byte
        // input is written to a new temp file (named with the key when there is one), and the
        // length field is set to "0". The document is then not sent over the socket, and the
        // result is read back from "<path>.meta".
        if (iUseTempFile == 1) {
            if (iInputFileExist == 1) {
                strTempInFileName = strInFilePath;
            } else {
                if (iKeyExist == 1) {
                    strTempInFileName = strMakeTempFile(gstrTempDir,
                            new StringBuffer().append(gstrTempFilePrefix)
                                    .append(strTempKey).toString(),
                            gstrTempFileExtension, byteInHtml);
                } else {
                    strTempInFileName = strMakeTempFile(gstrTempDir,
                            gstrTempFilePrefix, gstrTempFileExtension,
                            byteInHtml);
                }
            }
            strInHtmlLength = "0";
        }

        // 변환 호출 packet
        // packet : 기능 구분(4)+key(1)+strJuminKey(1)+인쇄부수(2)+인쇄폴더명(128)+원본총길이(16)+워터마
        // 크사용여부(1)+재시도(14)+(5)+임시파일경로(1024)
        // packet 생성
        strPacketDataBuffer = new StringBuffer(4092);
        // Header layout, each field NUL-padded by strRightTrim: method 4, key flag 1, JuminKey
        // flag 1, print count 2, folder 128, document length 16, watermark flag 1, retry 14, a
        // fixed "0" field of 5, temp path 1024. The two flags are appended as given and are at
        // most one byte each, so the header is 1196 characters when both are present; non-ASCII
        // characters count double within each width.
        strPacketDataBuffer.append(strRightTrim(method, MAX_FUNCTION_GUBUN));
        strPacketDataBuffer.append(key);
        strPacketDataBuffer.append(strJuminKey);
        strPacketDataBuffer.append(strRightTrim(print_count, MAX_PRINTCOUNT));
        strPacketDataBuffer.append(strRightTrim(folder, MAX_FOLDER));
        // e.g. a 5234-byte document gives "5234" followed by 12 NULs.
        strPacketDataBuffer.append(strRightTrim(strInHtmlLength, 16));
        strPacketDataBuffer.append(strWmUseFlag);
        strPacketDataBuffer.append(strRightTrim(szWmRetry, 14));

        strPacketDataBuffer.append(strRightTrim("0", 5));

        strPacketDataBuffer.append(strRightTrim(strTempInFileName, MAX_URL));

        // The connection result is checked only now, after the header is built; nothing has been
        // sent when E_CONNECT_SOCKET is returned.
        if (iConnect == -1) {
            return E_CONNECT_SOCKET;
        }

        // Applied on every call, so a bSetSocketTimeOut change takes effect on the next
        // conversion.
        czSocket.setSoTimeOut(giTimeoutSecond);

        // Packet 생성 및 전송
        if (!czSocket.sendPacketHeader(PrestreamHtml_GetHtmlReq_Sig,
                strPacketDataBuffer.toString())) {
            // Each send failure disconnects before returning E_WRITE_SOCKET.
            server_disconnection();
            return E_WRITE_SOCKET; // 전송 에러
        }
        if (iUseTempFile == 0) {
            if (iInputFileExist == 1) {
                // For file input the file is read again into one buffer of the recorded length and
                // sent; the loop ends at end of file or once that many bytes have been read.
                int iLeng = Integer.parseInt(strInHtmlLength);
                byte[] byteTmp = new byte[iLeng];
                int iread = 0;

                int iReadTotalSize = 0;

                try {
                    BufferedInputStream in = new BufferedInputStream(
                            new FileInputStream(rFile));

                    while ((iread = in.read(byteTmp, 0, iLeng)) != -1) {
                        if (!czSocket.sendPacketBinary(byteTmp)) {
                            server_disconnection();
                            return E_WRITE_SOCKET;
                        }
                        iReadTotalSize += iread;
                        if (iReadTotalSize >= iLeng) {
                            break;
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    System.out
                            .println("[TalsaRa com.talsara.fps maprestreambase64 Library] file read exception ["
                                    + e.getMessage() + "]");

                    server_disconnection();
                    return E_WRITE_SOCKET;
                }

            } else {
                // Byte input is sent as one block of the whole array, already checked to equal
                // iInDataLength.
                if (!czSocket.sendPacketBinary(byteInHtml)) {
                    server_disconnection();
                    return E_WRITE_SOCKET; // 전송 에러
                }
            }
        }

        if (!strWmUseFlag.equals("0")) {
            // The watermark block is 1024 characters: eleven NUL-padded fields whose widths sum to
            // PACKET_SIZE, with a fixed filler text in the last 224-character field.
            StringBuffer strWmData = new StringBuffer(PACKET_SIZE);
            String strTmp = new String("Test temp");
            strWmData.append(strRightTrim(szWmImagePath, WM_IMAGE_PATH_SIZE));
            strWmData.append(strRightTrim(szWmPosx1, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmPosy1, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmPosx2, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmPosy2, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmKey, WM_KEY_SIZE));
            strWmData.append(strRightTrim(szWmAlphaValue, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmFlag, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmWidthPosition, WM_POS_SIZE));
            strWmData.append(strRightTrim(szWmHeightPosition, WM_POS_SIZE));
            strWmData.append(strRightTrim(strTmp, WM_TMP_SIZE));
            byte[] byteWmData = strWmData.toString().getBytes();

            if (!czSocket.sendPacketBinary(byteWmData)) {
                server_disconnection();
                return E_WRITE_SOCKET; // 전송 에러
            }
        }

        int[] iSignal = new int[1];
        String strTemp = new String();
        String strMsg = new String();
        String strOut = new String();
        String strExactRet = new String();
        String strRetData = new String();
        // receivePacketHeader stores the reply's signal in iSignal[0] and returns the header
        // bytes; null means no header could be read.
        byte[] byteRcvPacketData = czSocket.receivePacketHeader(iSignal);

        if (byteRcvPacketData == null) {
            System.out
                    .println("[TalsaRa com.talsara.fps maprestreambase64 Library] byteRcvPacketHeader is null");

            server_disconnection();
            return E_PACKET_HEADER;
        }

        // Only the first 15 bytes are used: a 5-char code, then a 10-char body length.
        String strRcvPacketData = new String(byteRcvPacketData, 0,
                MAX_RET_CODE + MAX_RET_LENGTH_SIZE);

        // Html signal check
        if (iSignal[0] != PrestreamHtml_GetHtmlRep_Sig) {
            // A reply with any signal other than PrestreamHtml_GetHtmlRep_Sig is treated like a
            // missing header.
            System.out
                    .println("[TalsaRa com.talsara.fps maprestreambase64 Library] Signal is not match");
            server_disconnection();
            return E_PACKET_HEADER;
        }

        try {
            // trim drops leading and trailing chars up to U+0020, NUL padding included, before the
            // fixed offsets are applied.
            strTemp = strRcvPacketData.trim();
        } catch (StringIndexOutOfBoundsException e) {
            System.out
                    .println("[TalsaRa com.talsara.fps maprestreambase64 Library] string trim exception ["
                            + e.getMessage() + "]");
            server_disconnection();
            return E_PACKET_HEADER_TRIM;
        }

        strOut = new String(strTemp);
        try {
            // A non-numeric code throws and becomes E_PACKET in the catch below; a non-zero
            // numeric code is returned as the server sent it, with no data.
            strExactRet = strTemp.substring(iRetCodeStartIdx, iRetCodeEndIdx);
            iResult = Integer.parseInt(strExactRet);

            if (iResult == 0) {
                if (iUseTempFile == 0) {
                    // The body length follows the code, e.g. header "00000" + "0000004096" gives
                    // 4096 bytes to read.
                    String strLength = strOut.substring(iRetCodeEndIdx,
                            iRetCodeEndIdx
                                    + maprestreambase64.MAX_RET_LENGTH_SIZE);
                    iRcvDataLength = Integer.parseInt(strLength);

                    // Methods whose first two chars are "BM" or "BV" return page images; a
                    // one-char method throws here and is reported as E_PACKET.
                    if (method.substring(0, 2).equals(DEF_FUNCTION_FLAG_BMP)
                            || method.substring(0, 2).equals(
                                    DEF_FUNCTION_FLAG_BMPVC)) {
                        byte[] byteBinData = new byte[iRcvDataLength];
                        // The binary body goes to strSave2DImage, whose code replaces the server's
                        // success code; a body of 10 bytes or fewer is read but not saved, leaving
                        // "00000" and no data.
                        byte[] wrStreamByte = czSocket.iReadBinaryStream(iRcvDataLength);
                        if (iRcvDataLength > 10) {
                            strExactRet = strSave2DImage(wrStreamByte,
                                    szHtmlSavePath);
                        }
                    } else {
                        // Other methods read the body through iReadBase64Stream; a zero length
                        // leaves the data empty, and a null read becomes E_READ_SOCKET with empty
                        // data.
                        if (iRcvDataLength > 0) {
                            strRetData = czSocket.iReadBase64Stream(iRcvDataLength);
                            if (strRetData == null) {
                                System.out
                                        .println("[TalsaRa com.talsara.fps maprestreambase64 Library] strRetData is null");
                                strRetData = new String();
                                strExactRet = E_READ_SOCKET;
                            }
                        }
                    }
                } else {

                    // Temp-file mode reads the whole result from "<temp path>.meta"; a read error
                    // is only logged, leaving a zero-filled buffer of the file's size, which then
                    // goes through the same BM/BV split.
                    File fTarget = new File(
                            new StringBuffer().append(strTempInFileName)
                                    .append(".meta").toString());
                    long fLength = fTarget.length();
                    int iMetaFileSize = (int) fLength;

                    byte[] byteTmp = new byte[iMetaFileSize];
                    int iRead = 0;

                    try {
                        BufferedInputStream in = new BufferedInputStream(
                                new FileInputStream(fTarget));
                        in.read(byteTmp, 0, iMetaFileSize);

                        in.close();
                    } catch (Exception e) {
                        System.out
                                .println(new StringBuffer()
                                        .append(
                                                "[TalsaRa com.talsara.fps ] Result file read exception [")
                                        .append(e.getMessage()).append("]")
                                        .toString());
                    }

                    if (method.substring(0, 2).equals(DEF_FUNCTION_FLAG_BMP)
                            || method.substring(0, 2).equals(
                                    DEF_FUNCTION_FLAG_BMPVC)) {
                        strExactRet = strSave2DImage(byteTmp, szHtmlSavePath);
                    } else {
                        strRetData = new String(byteTmp);
                    }

                    // The input temp file is deleted only for byte input, so a caller's own input
                    // file is not removed; deletion of the .meta file is tried whenever it exists.
                    File dTarget = new File(strTempInFileName);
                    if (iInputFileExist != 1 && dTarget.exists()) {
                        boolean bTemp = dTarget.delete();
                    }
                    if (fTarget.exists()) {
                        boolean bTemp = fTarget.delete();
                    }

                }

                // Key check: the data must start with the key; otherwise the returned data is cut
                // to the key-length prefix and the code becomes E_KEY_NOT_MATCH. Data shorter than
                // the key makes substring throw, giving E_PACKET.
                if (iKeyExist == 1) {

                    // 변환 된 데이터 확인
                    // key check
                    String strTmpData = strRetData.substring(0,
                            strTempKey.length());

                    if (!strTempKey.equals(strTmpData)) {
                        strRetData = strTmpData;
                        strExactRet = E_KEY_NOT_MATCH;
                    } else {
                        // Keys of six or more chars starting with CMPORG also require the original
                        // document right after the key. Example: key "CMPORG77" and data
                        // "CMPORG77" + original + "XYZ": the middle slice equals the original
                        // bytes, and the result is "77" + "XYZ" = "77XYZ".
                        if (strTempKey.length() > 5
                                && strTempKey.substring(0, D_COMPARE_ORG_DATA_SIZE).equals(
                                        D_COMPARE_ORG_DATA)) {

                            strOriginData = new String(byteInHtml);
                            // Slice lengths come from the original decoded with the default
                            // charset, and the slice is encoded again for the byte comparison, so
                            // a match needs that round trip to reproduce the original bytes.
                            strTmpData = strRetData.substring(strTempKey
                                    .length(), strOriginData.length()
                                    + strTempKey.length());

                            boolean bCompareData = compareByteArray(byteInHtml,
                                    strTmpData.getBytes());

                            if (bCompareData) {
                                strTmpData = strRetData.substring(D_COMPARE_ORG_DATA_SIZE,
                                        strTempKey.length());
                                String strFinalData = strRetData
                                        .substring(strOriginData.length()
                                                + strTempKey.length());
                                strRetData = new StringBuffer().append(
                                        strTmpData).append(strFinalData)
                                        .toString();
                            } else {
                                // On mismatch the returned data is the slice that should have held
                                // the original, with E_DATA_NOT_MATCH.
                                strRetData = strTmpData;
                                strExactRet = E_DATA_NOT_MATCH;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or reading the body, including short substrings and bad
            // numbers, becomes E_PACKET, and the finally block disconnects in both outcomes.
            System.out
                    .println("[TalsaRa com.talsara.fps maprestreambase64 Library] string trim exception ["
                            + e.getMessage() + "]");
            strExactRet = E_PACKET;

        } finally {
            server_disconnection();
        }

        // Success gives "00000" plus data; a failure gives its five-digit code plus whatever data
        // had been set, such as the mismatching slice for key errors.
        return new StringBuffer().append(strExactRet).append(strRetData)
                .toString();
    }

    /**
     * Writes VALUE's decimal digits from the start of BUF_PTR and fills the rest up to BUF_SIZE
     * with char 0, e.g. 42 into 5 slots gives '4','2',0,0,0; more digits than BUF_SIZE (a minus
     * sign counts) throw ArrayIndexOutOfBoundsException.
     */
    void vToChar(int VALUE, char[] BUF_PTR, int BUF_SIZE) {
        int IndexCount = 0;

        String StrTemp = Integer.toString(VALUE);

        for (IndexCount = 0; IndexCount < StrTemp.length(); IndexCount++) {
            BUF_PTR[IndexCount] = StrTemp.charAt(IndexCount);
        }

        for (IndexCount = StrTemp.length(); IndexCount < BUF_SIZE; IndexCount++) {
            BUF_PTR[IndexCount] = 0;
        }
    }

    /**
     * 정수를 iSize 길이의 문자열로 변환한다. 남는 자리는 '\0'으로 채운다.
     * 
     * @param iInt
     *            : 변환할 정수
     * @param iSize
     *            : 결과 문자열 길이
     * @return String
     */
    String strIntToStr(int iInt, int iSize) {
        String strMesg = new String();

        char[] acTempBuffer = new char[iSize];

        // e.g. 7 with iSize 3 yields "7" followed by two NUL chars.
        vToChar(iInt, acTempBuffer, iSize);

        StringBuffer sbMesgBuffer = new StringBuffer(iSize);

        sbMesgBuffer.append(acTempBuffer, 0, iSize);

        return sbMesgBuffer.toString();
    }

    /**
     * Cuts strSource to at most iSize bytes, counting chars above U+007F as two and others as one,
     * and stops at the char that reaches the limit. Example with iSize 4: "가나다\0" counts 2, then
     * 4, and returns "가나"; "abcdef" returns "abcd". The string needs enough chars for the walk,
     * which strRightTrim's padding provides; null gives "".
     */
    String strCropByte(String strSource, int iSize) {
        if (strSource == null) {
            return "";
        }

        String strTemp = new String(strSource);
        int iCount = 0;
        int iByteCount = 0;
        int iByteReal = 0;

        for (iCount = 0; iCount < iSize; iCount++) {
            char cChar = strTemp.charAt(iByteReal);

            iByteReal = iByteReal + 1;
            iByteCount = iByteCount + 1;

            if (cChar > 0x007F) {
                iByteCount = iByteCount + 1;
            }
            if (iByteCount >= iSize) {
                iCount = iSize;
            }
        }
        strTemp = strTemp.substring(0, iByteReal);

        return strTemp;

    }

    /**
     * Pads s with NUL chars to size chars, then crops it to size bytes through strCropByte to make
     * a fixed-width field: "MA" with size 4 becomes "MA\0\0", and a longer ASCII string is cut to
     * its first size chars. s must not be null.
     */
    String strRightTrim(String s, int size) {
        StringBuffer strBuffer = new StringBuffer();
        String strTemp = new String();

        strBuffer.setLength(size);

        strBuffer.replace(0, s.length(), s);

        strTemp = strBuffer.toString();

        return strCropByte(strTemp, size);
    }

    /**
     * String형 덧붙이기이다.
     * 
     * @param lhs
     *            : + 앞의 string
     * @param rhs
     *            : + 뒤의 string
     * @return String : 앞과 뒤를 붙인 String
     */
    String strConcatChar(String lhs, String rhs) {
        return new StringBuffer().append(lhs).append(rhs).toString();
    }

    /**
     * Connects with giConnectTimeoutSecond; an IOException becomes false after disconnecting, so
     * callers only see the boolean.
     */
    boolean server_connection(String server_ip, int port) {
        try {
            return czSocket.connection(server_ip, port, giConnectTimeoutSecond);
        } catch (IOException e) {

            server_disconnection();
            return false;
        }
    }

    /**
     * Reports whether ClientProgram.disconnection succeeded; callers in this class ignore the
     * result.
     */
    boolean server_disconnection() {
        if (czSocket.disconnection()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * int형 Parameter를 Check한다
     * 
     * @param iCheckNum
     *            : 비교대상 수
     * @param iMin
     *            : 최소값
     * @param iMax
     *            : 최대값
     * @return int : OK : 0, FAIL : -1
     */
    int iCheckParameter(int iCheckNum, int iMin, int iMax) {
        // Bounds are inclusive: for ports, 1 and 65535 pass, while 0 and 65536 fail.
        if ((iCheckNum < iMin) || (iCheckNum > iMax))
            return -1;
        else
            return 0;
    }

    /**
     * 문자형 Parameter를 KSC5601 byte 길이 기준으로 Check한다
     * 
     * @param strCheck
     *            : 비교대상 문자열
     * @param iMin
     *            : 최소값
     * @param iMax
     *            : 최대값
     * @return int : OK : 0, FAIL : -1
     */
    int iCheckParameter(String strCheck, int iMin, int iMax) {
        byte[] byteCheck;
        int iLen = 0;

        try {
            // If encoding fails, including on a null string, the exception is dropped and the
            // length stays 0, which passes any check whose minimum is 0.
            byteCheck = strCheck.getBytes("KSC5601");
            iLen = byteCheck.length;
        } catch (Exception ex) {
        }

        if ((iLen < iMin) || (iLen > iMax))
            return -1;
        else
            return 0;
    }

    /**
     * Writes byteBinData to strFileName, replacing any existing file; returns 0 on success and -1
     * on any exception.
     */
    int iMakeFile(String strFileName, byte[] byteBinData) {
        BufferedOutputStream out = null;
        File rFile = new File(strFileName);

        try {
            out = new BufferedOutputStream(new FileOutputStream(rFile));
            out.write(byteBinData);
            out.close();

            return 0;
        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Creates a uniquely named file in strDir with File.createTempFile and writes the bytes to it;
     * returns its absolute path, or "-1" if the directory is missing, the prefix is under three
     * chars or the write fails.
     */
    String strMakeTempFile(String strDir, String strPrefix, String strExt,
            byte[] byteBinData) {
        String strFilePath = new String();
        BufferedOutputStream out = null;

        File rFile = null;

        try {
            rFile = File.createTempFile(strPrefix, strExt, new File(strDir));

            strFilePath = rFile.getAbsolutePath();

            out = new BufferedOutputStream(new FileOutputStream(rFile));
            out.write(byteBinData);

            out.close();

            return strFilePath;
        } catch (Exception e) {

            return "-1";
        }
    }

    /**
     * Splits a BM/BV body: a 10-digit page count, a 10-digit page size, then per page either the
     * two bytes "NO" for a blank page or iPageSize bytes of image. Example: count 3, size 100,
     * pages image/blank/image are read at offsets 20, 120 ("NO") and 122. Files are named
     * szHtmlSavePath + 0-based page index (blanks included) + ".bmp" or ".jpg", so this example
     * writes indexes 0 and 2. The JSON numbers pages from 1, with 0 for blank and 1 for image.
     */
    String strSave2DImage(byte[] wrStreamByte, String szHtmlSavePath) {
        byte[] bytePageCount = new byte[0xa];
        String strReturn = new String();
        String strPageCount = new String();
        String strPageSize = new String();
        byte[] bytePageSize = new byte[0xa];
        int iError = 0;
        int iPageCount = 0;
        int iData = 0;
        int iPageSize = 0;
        int iPageIdx = 0;
        int iBlankIdx = 0;
        byte[] byteProduceCode = new byte[2];
        String strCompare = new String();

        String strResult = new String(ISUCCESS);

        // The count and size fields must be ASCII digits, or parseInt throws.
        System.arraycopy(wrStreamByte, 0, bytePageCount, 0, 0xa);
        System.arraycopy(wrStreamByte, 0xa, bytePageSize, 0, 0xa);

        strPageCount = new String(bytePageCount);
        strPageSize = new String(bytePageSize);

        iPageCount = Integer.parseInt(strPageCount);
        iPageSize = Integer.parseInt(strPageSize);
        String strBmpPath = new String();

        MaMakeJsonData jsonMake = new MaMakeJsonData(iPageCount);
        BufferedOutputStream bOut = null;
        byteProduceCode = new byte[2];

        byte[] bytePageData = new byte[iPageSize];

        for (iData = 0; iData < iPageCount; iData++) {
            // A page's first two bytes are compared with "NO" before the whole page is copied, so
            // an image page must not begin with those bytes.
            System.arraycopy(wrStreamByte, 20 + (iPageSize * iPageIdx)
                    + (iBlankIdx * 2), byteProduceCode, 0, 2);

            strCompare = new String(byteProduceCode);

            if (strCompare.equals(DEF_REPORT_2DBMP_NONE)) {
                iBlankIdx = iBlankIdx + 1;

                jsonMake.vAddPageData(iData + 1, 0);

                continue;
            }

            jsonMake.vAddPageData(iData + 1, 1);

            System.arraycopy(wrStreamByte, 20 + (iPageSize * iPageIdx)
                    + (iBlankIdx * 2), bytePageData, 0, iPageSize);

            if (giConvertJpeg == 1) {
                // MaBmpToJpg codes -1, -2 and -3 map to E_SAVE_JPG_INPUT_NULL,
                // E_SAVE_JPG_FILE_PATH and E_SAVE_JPG_UNKNOWN; any non-zero value stops the loop,
                // so pages after a failure are neither saved nor added to the JSON.
                int iReturn = MaBmpToJpg.iBmp2Jpeg(bytePageData, new StringBuffer()
                        .append(szHtmlSavePath).append(iData).append(".jpg")
                        .toString(), gfCompressQuality);

                if (iReturn != 0) {
                    if (iReturn == -1) {
                        strResult = new String(E_SAVE_JPG_INPUT_NULL);
                        break;
                    } else if (iReturn == -2) {
                        strResult = new String(E_SAVE_JPG_FILE_PATH);
                        break;
                    } else if (iReturn == -3) {
                        strResult = new String(E_SAVE_JPG_UNKNOWN);
                    }
                    break;
                }
            } else {
                strBmpPath = new StringBuffer().append(szHtmlSavePath).append(
                        iData).append(".bmp").toString();

                File rFile = new File(strBmpPath);

                try {

                    bOut = new BufferedOutputStream(new FileOutputStream(rFile));

                    bOut.write(bytePageData);

                    bOut.close();
                } catch (Exception e) {
                    strResult = new String(E_SAVE_BMP);
                    break;
                }

            }

            iPageIdx = iPageIdx + 1;
        }

        // The JSON is finished and stored even when the loop stopped early, so it lists only the
        // pages handled before the stop.
        jsonMake.vAddPages();
        gjson2DBarcodeInfoJson = jsonMake.objGetJsonData();

        return strResult;
    }

    /**
     * Same page layout as the byte version but read in sequence from szVCodeFile. The two marker
     * bytes are the first two bytes of an image page, so they are copied back in front and only
     * iPageSize - 2 more bytes are read. Any exception gives E_SAVE_BMP, and szVCodeFile is
     * deleted afterwards whatever the outcome.
     */
    String strSave2DImage(String szVCodeFile, String szHtmlSavePath) {

        String strReturn = new String();
        byte[] bytePageCount = new byte[0xa];
        String strPageCount = new String();
        String strPageSize = new String();
        byte[] bytePageSize = new byte[0xa];
        int iError = 0;
        int iPageCount = 0;
        int iData = 0;
        int iPageSize = 0;
        int iPageIdx = 0;
        int iBlankIdx = 0;

        byte[] byteProduceCode = new byte[2];
        String strCompare = new String();
        MaMakeJsonData jsonMake = null;
        String strResult = new String(ISUCCESS);
        try {

            FileInputStream fin = new FileInputStream(szVCodeFile);

            fin.read(bytePageCount);
            fin.read(bytePageSize);
            strPageCount = new String(bytePageCount);
            strPageSize = new String(bytePageSize);

            iPageCount = Integer.parseInt(strPageCount);
            iPageSize = Integer.parseInt(strPageSize);
            String strBmpPath = new String();

            jsonMake = new MaMakeJsonData(iPageCount);
            BufferedOutputStream bOut = null;
            byteProduceCode = new byte[2];

            byte[] bytePageData = new byte[iPageSize];

            for (iData = 0; iData < iPageCount; iData++) {

                fin.read(byteProduceCode);

                strCompare = new String(byteProduceCode);

                if (strCompare.equals(DEF_REPORT_2DBMP_NONE)) {
                    iBlankIdx = iBlankIdx + 1;

                    // 빈페이지
                    jsonMake.vAddPageData(iData + 1, 0);

                    continue;
                }

                jsonMake.vAddPageData(iData + 1, 1);

                System.arraycopy(byteProduceCode, 0, bytePageData, 0, 2);
                fin.read(bytePageData, 2, (iPageSize - 2));

                if (giConvertJpeg == 1) {
                    int iReturn = MaBmpToJpg.iBmp2Jpeg(bytePageData,
                            new StringBuffer().append(szHtmlSavePath).append(
                                    iData).append(".jpg").toString(),
                            gfCompressQuality);

                    if (iReturn != 0) {
                        if (iReturn == -1) {
                            strResult = new String(E_SAVE_JPG_INPUT_NULL);
                            break;
                        } else if (iReturn == -2) {
                            strResult = new String(E_SAVE_JPG_FILE_PATH);
                            break;
                        } else if (iReturn == -3) {
                            strResult = new String(E_SAVE_JPG_UNKNOWN);
                        }
                        break;
                    }
                } else {

                    strBmpPath = new StringBuffer().append(szHtmlSavePath)
                            .append(iData).append(".bmp").toString();

                    File rFile = new File(strBmpPath);

                    try {

                        bOut = new BufferedOutputStream(new FileOutputStream(
                                rFile));

                        bOut.write(bytePageData);

                        bOut.close();
                    } catch (Exception e) {
                        strResult = new String(E_SAVE_BMP);
                        break;
                    }

                }
                iPageIdx = iPageIdx + 1;
            }

            fin.close();
        } catch (Exception e) {
            strResult = new String(E_SAVE_BMP);
        }

        File rFile = new File(szVCodeFile);

        if (rFile.exists()) {
            boolean bTemp = rFile.delete();
        }

        jsonMake.vAddPages();
        gjson2DBarcodeInfoJson = jsonMake.objGetJsonData();

        return strResult;
    }

    /**
     * True only when both arrays have the same length and equal bytes at every index.
     */
    boolean compareByteArray(byte[] reply, byte[] excepted) {
        int i = 0;
        return Arrays.equals(reply, excepted);
    }

    /**
     * Advances the port in a ring from iPortCount to iPortCount + iTryCount and stores it, e.g.
     * base 9000 with 2 tries cycles 9000, 9001, 9002, then back to 9000. The new port is written
     * only under a FileLock from tryLock; if another process holds the lock or an IOException
     * occurs, the port passed in is returned unchanged.
     */
    int iWritePortInfo(String strServerPortFilePath, int iServerPort,
            int iPortCount, int iTryCount) {
        int iRetPort = iServerPort;
        iServerPort = iServerPort + 1;

        FileOutputStream outStream = null;
        FileLock lock = null;

        if (iServerPort == iPortCount + iTryCount + 1) {
            iServerPort = iPortCount;
        }

        try {
            outStream = new FileOutputStream(strServerPortFilePath);

            PrintWriter ps = new PrintWriter(new OutputStreamWriter(
                    outStream));

            FileChannel channel = outStream.getChannel();

            // tryLock does not wait: null means another program holds the lock, and nothing is
            // written.
            if ((lock = channel.tryLock()) != null) {
                ps.print(String.valueOf(iServerPort));
                ps.close();
                iRetPort = iServerPort;
            }

        } catch (IOException noe) {

        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {

            }
        }

        return iRetPort;
    }

    /**
     * Returns the number on the file's first line, or iPort when the file is missing, empty or
     * unreadable; the line must hold digits only.
     */
    int iReadPortInfo(String strServerPortFilePath, int iPort) {
        int iRetPort = iPort;

        BufferedReader br = null;
        File rFile = new File(strServerPortFilePath);

        if (rFile.exists()) {
            try {
                br = new BufferedReader(new FileReader(rFile));

                String line = null;

                if ((line = br.readLine()) != null) {
                    iRetPort = Integer.parseInt(line);
                }
            } catch (IOException e) {
            }
        }

        return iRetPort;
    }
}
