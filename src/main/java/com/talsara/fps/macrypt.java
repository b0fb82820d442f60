/*
 * Sends a file or byte array to the first server that accepts a connection from a ';'-separated
 * list and returns either the server's binary reply or a five-character return code. iMaCrypt
 * reads the input file, calls byteMaCryptInternal with sub-command 1 and writes any reply longer
 * than six bytes to strReturnPath. byteMaCrypt calls the same method with sub-command 0 and
 * returns the bytes directly. byteMaCryptInternal builds a 524-character header, sends it and then
 * the payload over czSocket, reads a 15-character reply header, and closes the connection on every
 * path that gets past the connect step.
 */
package com.talsara.fps;

import com.talsara.fnets.ClientProgram;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class macrypt {
    /**
     * The constant <code>ISUCCESS</code>, return OK
     * <BR/>
     */
    public static final String ISUCCESS = new String("00000");
    
    /**
     * The constant <code>IFAILED</code>,  return Fail
     * <BR/>
     */
    public static final String IFAILED  = new String("10000");
    
    /*
     * 최대 반환코드 길이
     */
    public static final int iRetCodeStartIdx = 0;
    public static final int iRetCodeEndIdx = 5;
    public static final int MAX_RET_CODE = 5;

    /*
     * 최대 사이즈
     */
    static final int MAX_PATH = 512;
    /**
     * Ten-character width shared by the payload-size field of the request and the body-length
     * field of the reply header.
     */
    static final int MAX_RET_LENGTH_SIZE = 10;
    static final int WM_STRENGTH_SIZE = 10;
    static final int MAX_FLAG = 1;
    static final int MAX_HOSTIP = 15;
    static final int WM_KEY_SIZE = 256;    
    
    static final int MAX_PORT_NUM = 65535;

    static final int MAX_IP_LIST = 20;
    
    private String strReturn;

    /*
     * 에러코드 정의
     */
    static final String E_PARAMETER = new String("90001");

    static final String E_CONNECT_SOCKET = new String("10001");
    static final String E_WRITE_SOCKET = new String("10015");
    static final String E_READ_SOCKET = new String("10016");
    static final String E_SOCKET = new String("10014");
    static final String E_PACKET = new String("10017");
    /**
     * iMaCrypt returns these file codes parsed to int, e.g. E_OPEN_FILE becomes 10020.
     */
    static final String E_WRITE_FILE = new String("10018");
    static final String E_READ_FILE = new String("10019");
    static final String E_OPEN_FILE = new String("10020");
    
    /**
     * The field <code>strPacketDataBuffer</code>,  packet data buffer
     * <BR/>
     */
    private StringBuffer strPacketDataBuffer;

    /**
     * The field <code>Socket</code>,  Socket Library Object
     * <BR/>
     */
    ClientProgram czSocket = new ClientProgram();
    
    /**
     * The constant <code>PreprocessorHtml_GetCryptReq_Sig</code>,  암호화 요청값
     * <BR/>
     */
    static final int PreprocessorHtml_GetCryptReq_Sig = (0x03 << 8) + 0x02;

    /**
     * The constant <code>PreprocessorHtml_GetCryptRep_Sig</code>,  암호화 반환값
     * <BR/>
     */
    static final int PreprocessorHtml_GetCryptRep_Sig = (0x33 << 8) + 0x02;	

    /**
     * The constant <code>MAX_DATA_SIZE</code>,  Max. Data Buffer Size 
     * <BR/>
     */
    static final int MAX_DATA_SIZE = 1020;

    /**
     * The constant <code>PACKET_SIZE</code>,  Max. Packet Size 
     * <BR/>
     */
    static final int PACKET_SIZE = MAX_DATA_SIZE + 4;

    
    public int iMaCrypt(String ipaddress, int port, int iMode, String strOutputPath, String strReturnPath)
    {
		int i = 0;
		int iSubCommand = 1;
		
		String strFilePath = null;

		long iCryptFileSize = 0;
		int iMinuteOffSet = 0;
		
		String strwmkey = new String();
		int strength = 0;
		int wmstrLen = 0;

		int nFlag = 0;
		
		int iRet = 0;		
		
		File file = new File(strOutputPath);
		
	    if(!file.exists())
	    {
			// A missing input file is reported as 10020 before anything is read or sent.
			return Integer.parseInt(E_OPEN_FILE);
		}
		
		// The long length goes through Integer.parseInt, so a file longer than Integer.MAX_VALUE
		// bytes throws NumberFormatException here.
		iCryptFileSize = Integer.parseInt(String.valueOf(file.length()));
		
		byte[] bIn = new byte[(int)iCryptFileSize];

	  	try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
		    bis.read(bIn,0,(int)iCryptFileSize); //already use the buffer In[] 
	    }
	    catch (Exception e) 
	    {
			return Integer.parseInt(E_READ_FILE);
	    }
  
		// strReturnPath is both the path sent in the request header and the file the reply is
		// written to.
		byte[] baRet = byteMaCryptInternal(ipaddress, 		port, iMode, 
				   						   iSubCommand, 	strReturnPath, bIn);

  		// 결과가 6바이트 이하이면 반환코드로 처리
  		if(baRet.length > 6)		
  		{
   		  	// A reply longer than six bytes is taken as output data and written whole to
   		  	// strReturnPath, overwriting it; iRet then stays 0.
   		  	File f = new File(strReturnPath);
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f)))
			{
				bos.write(baRet); //document write
			} 
			catch (Exception e)
			{
			    return Integer.parseInt(E_WRITE_FILE);
			}
  		}
  		else
  		{
  	  		// A short reply is a return code or an E_ string, e.g. "00000" parses to 0 and "10001"
  	  		// to 10001.
  	  		iRet = Integer.parseInt(new String(baRet));
  	  	}
  	  	return iRet;
	}    
    
           
    public byte[] byteMaCrypt(String ipaddress, int port, int iMode, String strPath, byte[] bIn)
    {

		// Sends sub-command 0, where iMaCrypt sends 1.
		return byteMaCryptInternal(ipaddress, port, iMode, 0, strPath, bIn);				  	  	
    }

    public byte[] byteMaCryptInternal(String ipaddress, int port, int iMode, int iSubCommand, String strPath, byte[] bIn)
    {
		int i = 0;

		int j = 0;

        String         strResponse = new String();

		// 입력변수 체크 OK
        int iRet = iCheckParameter(port, 1, MAX_PORT_NUM);
        // Only the port is checked (inclusive 1 to 65535); errors come back as the bytes of the
        // five-digit code.
        if (iRet < 0)
            return E_PARAMETER.getBytes();
       
        int     pSignature[] = new int[1];
    	
    	// The payload length travels as decimal text in a ten-character field, e.g. 2048 becomes
    	// "2048" followed by six '\0'.
    	String strFileSizeBuffer = String.valueOf(bIn.length);          
    	
        strPacketDataBuffer = new StringBuffer(4092);
        // Header layout: mode 1, sub-command 1, path 512, payload length 10, which is 524
        // characters when each field fits; this strRightTrim pads but does not cut, so a longer
        // path widens the header.
        strPacketDataBuffer.append(strIntToStr(iMode, MAX_FLAG));
        strPacketDataBuffer.append(strIntToStr(iSubCommand, MAX_FLAG));
        strPacketDataBuffer.append(strRightTrim(strPath,MAX_PATH));
        strPacketDataBuffer.append(strRightTrim(strFileSizeBuffer, MAX_RET_LENGTH_SIZE));        

        // 서버 목록(';' 구분) 중 처음으로 연결되는 서버에 접속한다.
        StringTokenizer st_readServerIp = new StringTokenizer(ipaddress,";");

        String strServerIp = new String();
        int iConnect = 0;
        while(st_readServerIp.hasMoreTokens())
        {
            strServerIp = st_readServerIp.nextToken();
            // iConnect ends at 1 once a server accepts and at -1 when the last server tried
            // failed.
            iConnect = 1;
            if(server_connection(strServerIp, port))
               break;
            else iConnect = -1;
       }
        
        if(iConnect == -1)
            return E_CONNECT_SOCKET.getBytes();

        //서버와 연결이 끝났으면 전송할 데이타를 전송한다.
        if(!czSocket.sendPacketHeader(PreprocessorHtml_GetCryptReq_Sig, strPacketDataBuffer.toString()))
        {
 			server_disconnection();
            return E_WRITE_SOCKET.getBytes();
        }        
		   
        try
        {
        	if(!czSocket.sendPacketBinary(bIn))
        	{
 				server_disconnection();
            	return E_WRITE_SOCKET.getBytes();
        	}
        }
        catch(Exception ex)
        {
	    };
        
        // The 15 kept characters hold the five-character code and the ten-digit body length.
        strResponse = new String(czSocket.receivePacketHeader(pSignature),0,MAX_RET_CODE + MAX_RET_LENGTH_SIZE);        
        
        // Any signature other than the crypt-reply value gives E_PACKET.
        if(pSignature[0] != PreprocessorHtml_GetCryptRep_Sig)
        {
 			server_disconnection();
            return E_PACKET.getBytes();
        }        

        String strRetCode;
		int iRetCode;
		int iLength;
	    try
	    {        
			strResponse = strResponse.trim();
	        
	        // 반환 코드
	        strRetCode = strResponse.substring(0,MAX_RET_CODE);
			// Parsing the code requires it to be numeric, so a non-digit code is rejected as
			// E_PACKET even though only its text is returned later.
			iRetCode = Integer.parseInt(strRetCode);   
			iLength = Integer.parseInt(strResponse.substring(5,15));
	    }
		catch(StringIndexOutOfBoundsException | NumberFormatException e)
		{
			server_disconnection();
            return E_PACKET.getBytes();
		}
                
        i = 0;          
                
        // 서버와의 connection 을 유지하지 않는다. 
		byte[] baRecvData = null;
		
		// A positive length returns the raw body; otherwise the five-character code is returned,
		// so callers tell the two apart by length, as iMaCrypt does with its six-byte test.
		if(iLength > 0)
		{
    	    baRecvData = czSocket.iReadBinaryStream(iLength);	
		    // 서버와 연결을 끊는다. 
		    server_disconnection();
		    return baRecvData;
		}
		else
		{
		    // 서버와 연결을 끊는다. 
		    server_disconnection();
		    return strRetCode.getBytes();
		}
    }    
    
 
    /**
     * 정수를 char 형으로 변환시킨다.
     * <BR/>
     *
     * @param     int
     * @return    void
     */       
    void vToChar(int iValue, char[] szTemp, int iSize)
    {
        // Copies the decimal digits of iValue into szTemp and pads up to iSize with '\0', e.g. 1
        // with size 1 gives '1'.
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
     * <BR/>
     *
     * @param     int
     * @return    String
     */  
     String strIntToStr(int iValue, int iSize)
    {
		String str = new String();
        StringBuffer strTemp = new StringBuffer(iSize);
		char[] sz = new char[iSize];
     
	 	vToChar(iValue, sz, iSize);
        strTemp.append(sz,0,iSize);
        
        return strTemp.toString();		
    }                
        
    
    /**
     * 문자열을 문자 길이만큼 채운다.
     * <BR/>
     *
     * @param     String, int            
     * @return    String
     */
    String strRightTrim(String szData, int iSize)
    {
        StringBuffer str = new StringBuffer();
        String strData = szData;
   
        // Pads with '\0' without cutting: "C:/a" with 512 becomes those four characters followed
        // by 508 '\0', while longer data is kept whole.
        str.setLength(iSize);
        str.replace(0, strData.length(), strData);

        return str.toString();
    }
    
    
    /**
     * String with charaters.
     * <BR/>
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
     * <BR/>
     *
     * @param     String ipAddr, int portNo
     * @return    boolean
     */
    boolean server_connection(String ipAddr, int portNo)
    {
        try 
        {
            // An IOException while connecting closes the socket and counts as a failed attempt, so
            // the next server in the list is tried.
            if(czSocket.connection(ipAddr, portNo))
                return true;
            else 
                return false;
        } 
        catch(IOException e) {
        	server_disconnection();
            return false;
        }
    }
        
   /**
     * 서버와 접속을 끊는다.
     * <BR/>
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
     * <BR/>
     *
     * @param     int, int, int
     * @return    int
     */
    int iCheckParameter(int iValue, int iMin, int iMax)
    {
       // Both bounds are inclusive, so a port of 0 or 65536 returns -1.
       if ((iValue < iMin) || iValue > iMax)
           return -1;
           
       return 0;
    }
    
    int iCheckParameter(String szData, int iMin, int iMax)
    {
        int iLen = 0;
        
        try { 
            // Length is counted in KSC5601 bytes; if getting them throws, iLen stays 0 and fails
            // any iMin above 0.
            iLen = szData.getBytes("KSC5601").length; 
        }catch(Exception ex){};
        
        if (iLen < iMin || iLen > iMax)
            return -1;
            
        return 0;
    }
}
