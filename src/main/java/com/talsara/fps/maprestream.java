package com.talsara.fps;

import java.io.IOException;
import java.io.OutputStream;

/*
    maprestreambase64의 스트림 버전입니다.
    서버에서 받은 메타 데이터를 문자열로 돌려주지 않고 OutputStream에 바로 씁니다.
    반환값은 결과 코드입니다.
*/
public class maprestream extends maprestreambase64 {

    /**
     * Same request as the string version, but the payload after the first MAX_RET_CODE characters
     * goes to the stream and only the code is returned.
     */
    public String strMaPrestreamWmByte(String strServerIP, int iPORT,
            String method, String key, String strJuminKey, String print_count,
            String folder, byte byteInHtml[], int iInDataLength,
            String szHtmlSavePath, String szWmImagePath, String szWmPosx1,
            String szWmPosy1, String szWmPosx2, String szWmPosy2,
            String szWmKey, String szWmAlphaValue, String szWmFlag,
            String szWmWidthPosition, String szWmHeightPosition,
            OutputStream streamOutputStream) {
        // 문자열 버전의 결과에서 5자리 결과 코드 뒤의 메타 데이터를 스트림에 쓴다
        String strRet = strMaPrestreamWmByte(strServerIP, iPORT, method, key,
                strJuminKey, print_count, folder, byteInHtml, iInDataLength,
                szHtmlSavePath, szWmImagePath, szWmPosx1, szWmPosy1, szWmPosx2,
                szWmPosy2, szWmKey, szWmAlphaValue, szWmFlag, szWmWidthPosition,
                szWmHeightPosition);
        try {
            // For codes returned before any data is read, the string is only the 5-character code,
            // so nothing is written. Otherwise the payload is written as bytes in the platform
            // default charset.
            streamOutputStream.write(strRet.substring(MAX_RET_CODE).getBytes());
            streamOutputStream.flush();
        } catch (IOException e) {
            // A stream write failure replaces whatever code the request itself produced.
            return E_RESULT_FILE_WRITE;
        }
        return strRet.substring(0, MAX_RET_CODE);
    }
}
