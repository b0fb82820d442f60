/*
 * Builds fixed-width text packets and sends them to the first server that accepts a connection
 * from a ';'-separated list. It reads a five-character return code from the reply header. Both
 * strGenSign overloads pass to strGenSignInternal, which Base64-encodes the message code, packs
 * the fields, sends the header and then the signature bytes, and appends the Base64 reply body to
 * the return code. strGetCertificate sends a shorter header and writes the binary reply to a file.
 * Both requests share the czSocket connection and the strPacketDataBuffer field, run connect,
 * send, receive and disconnect in that order, and report failures by returning five-digit E_
 * codes.
 */
package com.talsara.fps;

import com.talsara.fnets.SmallClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class MaFpsMakeSign {
    /**
     * The constant <code>ISUCCESS</code>, return OK ∴<BR/>
     */
    public static final String ISUCCESS = new String("00000");
    /**
     * The constant <code>IFAILED</code>,  return Fail ∴<BR/>
     */
    public static final String IFAILED  = new String("10000");
    
    /*
     * 최대 반환코드 길이
     */
    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 4;
    /**
     * Width of the return code at the start of each reply header; with MAX_RET_LENGTH_SIZE it
     * gives the 15 characters kept from every header.
     */
    public static final int MAX_RET_CODE = 5;

    /*
     * 최대 사이즈
     */
    static final int MAX_RET_LENGTH_SIZE = 10;
    /**
     * Field width for the Base64 message code in sign requests and for the customer code in
     * certificate requests.
     */
    static final int MAX_CONFIG_DATA_SIZE = 256;
    static final int MAX_CELLCOUNT_DATA_SIZE = 3;
    static final int MAX_CELLROW_DATA_SIZE = 3;
    static final int MAX_COMPANY_NAME_SIZE = 4;
    static final int MAX_FILE_NAME_SIZE = 128;

    static final int MAX_PORT_NUM = 65535;

    static final int MAX_IP_LIST = 20;
    
    
    static final int MAX_FUNCTION_GUBUN = 4;
    
    private String strReturn;

    /*
     * 에러코드 정의
     */
    static final String E_PARAMETER = new String("90001");

    /**
     * These codes are returned in place of a reply, so a caller can tell them from a server return
     * code only by value.
     */
    static final String E_CONNECT_SOCKET = new String("10001");
    static final String E_WRITE_SOCKET = new String("10015");
    static final String E_READ_SOCKET = new String("10016");
    static final String E_SOCKET = new String("10014");
    static final String E_PACKET = new String("10017");
    
    /**
     * The field <code>strPacketDataBuffer</code>,  packet data buffer ∴<BR/>
     */
    private StringBuffer strPacketDataBuffer;

    /**
     * The field <code>Socket</code>,  Socket Library Object ∴<BR/>
     */
    SmallClientProgram czSocket = new SmallClientProgram();
    
    /**
     * The constant <code>PrefpscsstreamHtml_GetToDReq_Sig</code>,  전자서명 요청값 ∴<BR/>
     */
    static final int PrefpscsstreamHtml_GetToDReq_Sig = (0x03 << 8) + 0x50;

    /**
     * The constant <code>PrefpscsstreamHtml_GetToDRep_Sig</code>,  전자서명 반환값 ∴<BR/>
     */
    static final int PrefpscsstreamHtml_GetToDRep_Sig = (0x38 << 8) + 0x00;	
    
    /**
     * The constant <code>FpsSignature_GetCertReq_Sig</code>,  인증서 요청값 ∴<BR/>
     */
    static final int FpsSignature_GetCertReq_Sig = (0x04 << 8) + 0x20;

    /**
     * The constant <code>FpsSignature_GetCertRep_Sig</code>,  인증서 반환값 ∴<BR/>
     */
    static final int FpsSignature_GetCertRep_Sig = (0x43 << 8) + 0x00;	
    
    /**
     * The constant <code>OS_WINDOWS</code>,  OS 구분값 ∴<BR/>
     */
    static final String OS_WINDOWS = "WINDOWS";	

    /**   
     * This method strGenSign.
     * fps 와 연결하여 전자서명 이미지를 얻고 에러재처리를 분석한다.
     * @return String
     */
	public String strGenSign(int fi_iOsGubun, int fi_iImageGubun, String fi_sMsgCode, 
							String fi_sFpsIpList, int fi_iPortNum, 
							int fi_iCellCount, int fi_iCellRowCount, String fi_sCustomerCode, String fi_sOssCode, 
							int fi_iOssData, byte[] fi_baSignData, String fi_sUploadFilePath)
    {

		// Passes an empty extension type, which strRightTrim turns into four '\0' characters in
		// the packet.
		return strGenSignInternal(fi_iOsGubun,		fi_iImageGubun,	fi_sMsgCode, 			fi_sFpsIpList, 	fi_iPortNum,
								  fi_iCellCount,        fi_iCellRowCount, 		fi_sCustomerCode, 		fi_sOssCode, 	 fi_iOssData, 			
								  fi_baSignData, 		fi_sUploadFilePath, "");
	}

    /**   
     * This method strGenSign.
     * fps 와 연결하여 전자서명 이미지를 얻고 에러재처리를 분석한다.
     * @return String
     */
	public String strGenSign(int fi_iOsGubun, int fi_iImageGubun, String fi_sMsgCode, 
							String fi_sFpsIpList, int fi_iPortNum, 
							int fi_iCellCount, int fi_iCellRowCount, String fi_sCustomerCode, String fi_sOssCode, 
							int fi_iOssData, byte[] fi_baSignData, String fi_sUploadFilePath, String fi_sExtType)
    {
		return strGenSignInternal(fi_iOsGubun,		fi_iImageGubun,	fi_sMsgCode, 			fi_sFpsIpList, 	fi_iPortNum,
								  fi_iCellCount,        fi_iCellRowCount, 		fi_sCustomerCode, 		fi_sOssCode, 	 fi_iOssData, 			
								  fi_baSignData, 		fi_sUploadFilePath, fi_sExtType);
	}
    /**   
     * This method strGenSignInternal.
     * fps 와 연결하여 전자서명 이미지를 얻고 에러재처리를 분석한다.
     * @return String
     */
    public String strGenSignInternal(int fi_iOsGubun, int fi_iImageGubun, String fi_sMsgCode, 
							String fi_sFpsIpList, int fi_iPortNum, 
							int fi_iCellCount, int fi_iCellRowCount, String fi_sCustomerCode, String fi_sOssCode, 
							int fi_iOssData, byte[] fi_baSignData, String fi_sUploadFilePath, String fi_sExtType)
    {
        String		strRet = new String();
        String		strRetCode = new String();
        
        int iRet;

        // 입력변수 체크 OK
        iRet = iCheckParameter(fi_iPortNum, 1, MAX_PORT_NUM);
        // Only the port is range-checked (1 to 65535); the string arguments are packed as given.
        if (iRet < 0)
            return E_PARAMETER;

        String strCellData;
        // fi_iOssData goes out as decimal text in a ten-character field, e.g. 42 becomes "42"
        // followed by eight '\0' characters.
        strCellData = String.valueOf(fi_iOssData);


		// The message code is Base64-encoded from its default-charset bytes before packing, so the
		// 256-character field holds the encoded text, not the raw code.
		fi_sMsgCode = MaBase64Utils.base64Encode(fi_sMsgCode.getBytes()); 

		//패킷 생성 Start 
		strPacketDataBuffer = new StringBuffer(1020);		
        // Request layout in order: OS flag 1, image flag 1, message code 256, cell count 3, cell
        // row count 3, customer code 4, OSS code 4, OSS data 10, upload path 128, extension type
        // 4, which is 414 characters when every field is ASCII.
        strPacketDataBuffer.append(strIntToStr(fi_iOsGubun, 1));
        strPacketDataBuffer.append(strIntToStr(fi_iImageGubun, 1));
        strPacketDataBuffer.append(strRightTrim(fi_sMsgCode, MAX_CONFIG_DATA_SIZE));
        strPacketDataBuffer.append(strIntToStr(fi_iCellCount, MAX_CELLCOUNT_DATA_SIZE));
        strPacketDataBuffer.append(strIntToStr(fi_iCellRowCount, MAX_CELLROW_DATA_SIZE));
        strPacketDataBuffer.append(strRightTrim(fi_sCustomerCode, MAX_COMPANY_NAME_SIZE));
        strPacketDataBuffer.append(strRightTrim(fi_sOssCode, MAX_COMPANY_NAME_SIZE));
        strPacketDataBuffer.append(strRightTrim(strCellData, MAX_RET_LENGTH_SIZE));
        strPacketDataBuffer.append(strRightTrim(fi_sUploadFilePath, MAX_FILE_NAME_SIZE));      
        strPacketDataBuffer.append(strRightTrim(fi_sExtType, MAX_COMPANY_NAME_SIZE));

        // 서버 목록(';' 구분) 중 처음으로 연결되는 서버에 접속한다.
        StringTokenizer st_readServerIp = new StringTokenizer(fi_sFpsIpList,";");
        String strServerIp = new String();
        // iConnect ends at 1 once a server accepts and at -1 when the last server tried failed; no
        // server after the first success is tried.
        int iConnect = 0;
        while(st_readServerIp.hasMoreTokens())
        {
            strServerIp = st_readServerIp.nextToken();
            iConnect = 1;
            if(server_connection(strServerIp, fi_iPortNum))
               break;
            else iConnect = -1;
       }
        
        if(iConnect == -1)
            return E_CONNECT_SOCKET;

        //서버와 연결이 끝났으면 전송할 데이타를 전송한다.
        if(!czSocket.sendPacketHeader(PrefpscsstreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString()))
        {
 			// Every failure path closes the connection before returning its code, so the shared
 			// czSocket is not left connected.
 			server_disconnection();
            return E_WRITE_SOCKET;
        }        
		   
		// The signature bytes follow the header as a separate binary send; a false result and an
		// exception both map to E_PACKET.
		try
		{	  
	        if(!czSocket.sendPacketBinary(fi_baSignData))
	        {
	 			server_disconnection();
	            return E_PACKET;
	        }
		}
		catch(Exception ex)
		{
			server_disconnection();
            return E_PACKET;
		}	   

        // One-element array used as an out-parameter through which receivePacketHeader reports the
        // reply signature.
        int     pSignature[] = new int[1];
 		String  strTemp = new String();
        
        // Only the first 15 characters of the header are kept: five for the return code and ten
        // for the body length.
        String strResponse = new String(czSocket.receivePacketHeader(pSignature),0,MAX_RET_CODE + MAX_RET_LENGTH_SIZE);	
 		 
 		// A reply carrying any signature other than the sign-reply value is rejected as E_PACKET.
 		if(pSignature[0] != PrefpscsstreamHtml_GetToDRep_Sig)
        {
 			server_disconnection();
            return E_PACKET;
        }        
 
        String strLength = new String();
		int iLength;
	    try
	    {        
	      // The length field must be plain digits, e.g. "000000000000512" gives code "00000" and
	      // length 512; a header that trims to fewer than 15 characters or has a non-numeric
	      // length goes to the catch.
	      strResponse = strResponse.trim();
	        
	        // 반환 코드
		  strRetCode = strResponse.substring(0,5);       
           
          // 데이터 길이
		  strLength = strResponse.substring(5,15);
		  iLength = Integer.parseInt(strLength);
	    }
		catch(StringIndexOutOfBoundsException | NumberFormatException e)
		{
			server_disconnection();
            return E_PACKET;
		}
	
		String strData = new String();
	
		// A positive length means a Base64 body follows and is read in full; zero or less means
		// only the return code was sent, and it is returned alone.
		if(iLength > 0)
		    strData = czSocket.iReadBase64Stream(iLength);
		else
		{
			/* 
			 data length 반환값 없음
			 */		

			server_disconnection();
		    return strRetCode;
		}
	
	    // 서버와 연결을 끊는다. 
	    server_disconnection();
		// A null body from the read is reported as E_READ_SOCKET, after the connection has already
		// been closed.
		if (strData == null) return E_READ_SOCKET;
	
		// On success the result is the five-character return code immediately followed by the
		// Base64 body, so the body starts at index 5.
		return ((new StringBuffer()).append(strRetCode).append(strData).toString());
    }        


    /**   
     * This method strGetCertificate.
     * fps 와 연결하여 인증서를 얻는다.
     * @param fi_sFpsIpList, fi_iPortNum, fi_sCustomerCode, fi_sFilePath        
     * @return String
     */
    public String strGetCertificate(String fi_sFpsIpList, int fi_iPortNum, String fi_sCustomerCode, String fi_sFilePath)
    {
        String		strRetCode = new String();
        int iRet;

       
        // 입력변수 체크 OK
        iRet = iCheckParameter(fi_iPortNum, 1, MAX_PORT_NUM);
        if (iRet < 0)
            return E_PARAMETER;

		//패킷 생성 Start 
		strPacketDataBuffer = new StringBuffer(1020);		
        // The certificate request is two "0" flag characters followed by the customer code padded
        // to 256, which is 258 characters for ASCII input.
        strPacketDataBuffer.append(strIntToStr(0, 1));
        strPacketDataBuffer.append(strIntToStr(0, 1));
        strPacketDataBuffer.append(strRightTrim(fi_sCustomerCode, MAX_CONFIG_DATA_SIZE));
      
        // 서버 목록(';' 구분) 중 처음으로 연결되는 서버에 접속한다.
        StringTokenizer st_readServerIp = new StringTokenizer(fi_sFpsIpList,";");
        String strServerIp = new String();
        int iConnect = 0;
        while(st_readServerIp.hasMoreTokens())
        {
            strServerIp = st_readServerIp.nextToken();
            iConnect = 1;
            if(server_connection(strServerIp, fi_iPortNum))
               break;
            else iConnect = -1;
       }
        
        if(iConnect == -1)
            return E_CONNECT_SOCKET;

        //서버와 연결이 끝났으면 전송할 데이타를 전송한다.
        if(!czSocket.sendPacketHeader(FpsSignature_GetCertReq_Sig, strPacketDataBuffer.toString()))
        {
 			server_disconnection();
            return E_WRITE_SOCKET;
        }        
		     
        int     pSignature[] = new int[1];
 		String  strTemp = new String();
        
        String strResponse = new String(czSocket.receivePacketHeader(pSignature),0,MAX_RET_CODE + MAX_RET_LENGTH_SIZE);	
 		 
 		// Uses the same 15-character header layout as the sign reply, but expects the
 		// certificate-reply signature.
 		if(pSignature[0] != FpsSignature_GetCertRep_Sig)
        {
 			server_disconnection();
            return E_PACKET;
        }        
 
		int iLength;
	    try
	    {        
	      strResponse = strResponse.trim();
	        
	      // 반환 코드
		  strRetCode = strResponse.substring(0,5);           
           
          // 데이터 길이
		  iLength = Integer.parseInt(strResponse.substring(5,15));
	    }
		catch(StringIndexOutOfBoundsException | NumberFormatException e)
		{
			server_disconnection();
            return E_PACKET;
		}
        byte[]  baData = null;
		
	
		// With a body, the connection is closed right after the binary read and before the file
		// write, so a write failure cannot leave the socket open.
		if(iLength > 0)
		{
    	    baData = czSocket.iReadBinaryStream(iLength);	
			
		    // 서버와 연결을 끊는다. 
		    server_disconnection();
			if (baData == null) return E_READ_SOCKET;

			try
			{
				File file = new File(fi_sFilePath);
				// Creates or overwrites fi_sFilePath with the first iLength bytes of the reply;
				// any I/O failure returns "-555" instead of a five-digit code.
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
				{
					bos.write(baData, 0, iLength);
				}
				
			} 
			catch (IOException e)
			{
			    return "-555";
			}
				
		}
		else
		{
		    // 서버와 연결을 끊는다. 
		    server_disconnection();

		    return strRetCode;
		}
	
		// After a successful write only the return code is returned; the certificate itself exists
		// only in the file.
		return strRetCode;
    }        

  
    /**   
     * 정수를 char 형으로 변환시킨다.
     *
     * @param     int
     * @return    void
     */       
    void vToChar(int iValue, char[] szTemp, int iSize)
    {
        // Writes the decimal digits of iValue into szTemp from index 0 and fills the rest up to
        // iSize with '\0', e.g. 12 with size 3 gives '1','2','\0'.
        String str = String.valueOf(iValue); /* integer -> string */	

        for(int i = 0; i < str.length(); i++)
        {
            szTemp[i] = str.charAt(i);
        }
        
        for(int i = str.length(); i < iSize; i++)
        {
            szTemp[i] = '\0';
        }
    }
        
    /**   
     * 정수를 문자열로 변환한다.(iSize Max.)
     *
     * @param     int
     * @return    String
     */  
     String strIntToStr(int iValue, int iSize)
    {
		// When the digits fit, the result has exactly iSize characters, so numeric fields keep
		// their width: 7 with size 3 becomes "7\0\0".
		String str = new String();
        StringBuffer strTemp = new StringBuffer(iSize);
		char[] sz = new char[iSize];
     
	 	vToChar(iValue, sz, iSize);
        strTemp.append(sz,0,iSize);
        
        return strTemp.toString();		
    }                

    /**
     * 바이트단위로 Mid
     * 한글은 2바이트로 처리
     *
     * @param     String, int nFromBytes
     * @return    String
     */       
    String strCropByte(String s, int nFromBytes)
    {
        // Byte 단위 LeftB 구현
        if(s == null)
            return "";
        
        // Counts each character above 127 as two bytes and the others as one, and stops once the
        // count reaches nFromBytes; e.g. "가나다" with 4 gives "가나", and "ABCD" with 4 gives "ABCD".
        String strTmp = s;
        int dwLen = 0;
        int dwCnt = 0;
        char szCh = 0;
        
        // nFrom Bytes 만큼 한글로 보며 글자 수를 구한다.
        for(int i = 0; i < nFromBytes; i++)
        {
            szCh = strTmp.charAt(dwLen);
            dwLen++;
            dwCnt++;            

            if(szCh > 127)
                dwCnt++;            
            if(nFromBytes <= dwCnt)
                break;
        }
        
        return strTmp.substring(0,dwLen);
    }
        
    /**
     * 문자열을 문자 길이만큼 채운다.
     * 한글은 2바이트로 처리
     *
     * @param     String, int            
     * @return    String
     */
    String strRightTrim(String szData, int iSize)
    {
        // setLength fills the buffer with iSize '\0' characters and replace overlays the data from
        // index 0, so shorter data is padded ("AB" with 4 gives "AB\0\0") and longer data is kept
        // until strCropByte cuts it to the byte budget.
        StringBuffer str = new StringBuffer();
        String strData = szData;
   
        str.setLength(iSize);
        str.replace(0, strData.length(), strData);

        return strCropByte(str.toString(), iSize);
    }
        
    /**   
     * String with charaters.
     *
     * @param     String, String            
     * @return    String
     */
    String strConcatChar(String strData, String strSrc)
    {            
        return ((new StringBuffer()).append(strData).append(strSrc).toString());
    }
        
    /**   
     * 서버와 접속 연결한다.
     *
     * @param     String ipAddr, int portNo
     * @return    boolean
     */
    boolean server_connection(String ipAddr, int portNo)
    {
        try 
        {
            // An IOException during connect counts as a failed attempt, so the caller's loop moves
            // to the next server; the socket is closed first.
            if(czSocket.connection(ipAddr, portNo))
                return true;
            else 
                return false;
        } 
        catch (IOException e) {
        	server_disconnection();
            return false;
        }
    }
        
   /**   
     * 서버와 접속을 끊는다.
     *
     * @param     void
     * @return    boolean
     */
    boolean server_disconnection()
    {
		if(czSocket.disconnection())
		  	return true;
		
		return false;
	}

	
  /**   
     * 정수 데이터를 체크한다.
     *
     * @param     int, int, int
     * @return    int
     */
    int iCheckParameter(int iValue, int iMin, int iMax)
    {
       // Both bounds are inclusive: 1 and 65535 pass, 0 and 65536 fail.
       if ((iValue < iMin) || iValue > iMax)
           return -1;
           
       return 0;
    }
    
    int iCheckParameter(String szData, int iMin, int iMax)
    {
        int iLen = 0;
        
        try { 
            // Length is measured in KSC5601 bytes, so a Korean character counts as two; if getting
            // the bytes throws, iLen stays 0 and the check fails whenever iMin is above 0.
            iLen = szData.getBytes("KSC5601").length; 
        }catch(Exception ex){};
        
        if (iLen < iMin || iLen > iMax)
            return -1;
            
        return 0;
    }

    /**   
     * 문자열을 특정 문자열로 치환한다.
     *
     * @param     String, String, String
     * @return    String
     */
    String strMaReplaceAll(String s, String pattern, String replace)
    {
        String strAll = "";
        String strCur = "";
        int iPattern = 0;
        
        if(s == null)
            return strAll;
        
        do
        {
            // index 검출
            iPattern = s.indexOf(pattern);
            if(iPattern == -1)
                break;
            
            strCur = s.substring(0, iPattern);
            s = s.substring(iPattern + pattern.length(), s.length());
            strAll = ((new StringBuffer()).append(strAll).append(strCur).append(replace).toString());
            iPattern += pattern.length();
        }
        while(true);

        // Whatever follows the last match is appended once the search finds no more.
        strAll = ((new StringBuffer()).append(strAll).append(s).toString());    
             
        return strAll;
    }
}
