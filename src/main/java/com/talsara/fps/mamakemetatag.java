/*
 * JSP body tag that takes its body text, can save it once to storedfilename, and sends it with the
 * '|'-separated settings through a maprestream call that receives an output stream opened on
 * filename. Attributes arrive through the lowercase setters before doAfterBody runs. commondata
 * must hold five tokens. wmdata (six tokens) and tddata (four tokens) replace the built-in
 * defaults only when they are non-empty.
 */
package com.talsara.fps;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class mamakemetatag extends BodyTagSupport
{
    String strGubun = new String("|");
    
    private String filename = new String("");
    private String fpsip = new String("127.0.0.1");
    private int fpsport = 18000;
    private String commondata = new String("");    
    private String printcount = new String("1");
    private String storedfilename = new String("");    
    private String wmdata = new String("");    
    private String tddata = new String("");    

    public void setfilename(String fi_filename)
    {
	  	this.filename = fi_filename;
	}
    
    public void setfpsip(String fi_fpsip)
    {
	  	this.fpsip = fi_fpsip;
	}
    
    public void setfpsport(String fi_fpsport)
    {
	  	// A non-numeric port throws NumberFormatException when the attribute is set.
	  	this.fpsport = Integer.parseInt(fi_fpsport);
	}
    
    public void setcommondata(String fi_commondata)
    {
	  	this.commondata = fi_commondata;
	}
    
    public void setprintcount(String fi_printcount)
    {
	  	this.printcount = fi_printcount;
	}
    
    public void setstoredfilename(String fi_storedfilename)
    {
	  	this.storedfilename = fi_storedfilename;
	}
    
    public void setwmdata(String fi_wmdata)
    {
	  	this.wmdata = fi_wmdata;
	}

    public void settddata(String fi_tddata)
    {
	  	this.tddata = fi_tddata;
	}
	
    public int doAfterBody() throws JspException 
    {
        try 
        {
		  	String strTagBody = getBodyContent().getString();			
			// The body becomes bytes in the platform default charset, so nSrcDataLen is a byte
			// count, not a character count.
			byte[] bIn = strTagBody.getBytes();
			
			int	nSrcDataLen = bIn.length;

			maprestream maStream = new maprestream();

			String strReturn = new String("");

			// Tokens are taken in order tencode, mode, tcode, URL, site; fewer than five throws
			// NoSuchElementException, which is not wrapped below, and empty fields are skipped, so
			// "a||b" yields two tokens.
			StringTokenizer st = new StringTokenizer(commondata, strGubun);

			String strTencode = st.nextToken();
			String strMode = st.nextToken();
			String strTcode = st.nextToken();
			String strURL = st.nextToken();
			String strSite = st.nextToken();
			
			String strWmkey = new String("PATH");
			String strLength = new String("160");
			String strStrength = new String("250");
			String strAngle = new String("0");
			String strTextFont = new String("260");
			String strFlag = new String("0");

			// When wmdata is set it must carry all six values; no single field falls back to the
			// default above.
			if( wmdata.length() > 0 )
			{
				StringTokenizer stw = new StringTokenizer(wmdata, strGubun);
				strWmkey  = stw.nextToken();
				strLength = stw.nextToken();
				strStrength = stw.nextToken();
				strAngle = stw.nextToken();
				strTextFont = stw.nextToken();
				strFlag = stw.nextToken();
			}

			String strHaze = new String("100");
			String strLightness = new String("270");
			String strContrast = new String("0");
			String strGlamour = new String("0");

			if( tddata.length() > 0 )
			{
				StringTokenizer std = new StringTokenizer(tddata, strGubun);
				strHaze       = std.nextToken();
				strLightness  = std.nextToken();
				strContrast   = std.nextToken();
				strGlamour    = std.nextToken();
			}

			// The body is saved only if storedfilename does not exist yet, so an existing file
			// keeps its first content.
			if( storedfilename.length() > 0 )
			{
				File file = new File(storedfilename);

				if(!file.exists())
				{
					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
						bos.write(bIn, 0, nSrcDataLen); //document write
					} //stream closing
				}

			}

		    File file = new File(filename);
			// filename is created or truncated before the call, and its stream is handed to
			// strMaPrestreamWmByte, then closed when the call returns.
			try (OutputStream os = new FileOutputStream(file)) {


			strReturn = new String(maStream.strMaPrestreamWmByte(fpsip, fpsport,
    			                      strTencode, strMode, strTcode,
		        	                  printcount, strURL, bIn,
		        	                  nSrcDataLen, strSite, strWmkey,
		        	                  strLength, strStrength, strAngle,
		        	                  strTextFont, strFlag,
		        	                  strHaze, strLightness, strContrast, strGlamour, os));
            } // stream closing

		} catch (IOException e) {
		    // I/O failures from the file writes or from opening filename surface as a JspException
		    // carrying the message.
		    throw new JspException ("Error:"+e.getMessage());
		}

		// SKIP_BODY stops the body from being evaluated again after this single pass.
		return SKIP_BODY;
	}

}
