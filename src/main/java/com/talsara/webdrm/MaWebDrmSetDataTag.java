/*
 * A JSP tag that appends a marker to the webdata attribute, converts it to bytes, encrypts them
 * with a Rijndael key built from the sid, and writes the Base64 ciphertext inside a div. All three
 * setters must run before doStartTag, which reads every field.
 */
package com.talsara.webdrm;

import com.talsara.aes.MaAesCrypt;
import com.talsara.aes.MaRijndael;
import com.talsara.futils.MaBase64Utils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MaWebDrmSetDataTag extends BodyTagSupport {
    private String webdata = new String("");
    private String characterset = new String("");
    private String sid = new String("");

    MaRijndael czRijndael = new MaRijndael();
    MaAesCrypt czCrypt = new MaAesCrypt();

    public MaWebDrmSetDataTag() {
    }

    public void setWebdata(String webdata) {
        this.webdata = webdata;
    }

    public void setCharacterset(String characterset) {
        this.characterset = characterset;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
    
    /**
     * Interleaves fixed letters with the sid characters at indexes 7, 3, 4, 8, 1, 9, 0 and 2,
     * giving a 16-character key. The sid needs at least 10 characters or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String strGetKey_WEBTAG(String sid) {
        StringBuffer sbKey = new StringBuffer();		
        sbKey.append("m").append(sid.substring(7, 8));
        sbKey.append("A").append(sid.substring(3, 4));
        sbKey.append("R").append(sid.substring(4, 5));
        sbKey.append("k").append(sid.substring(8, 9));
        sbKey.append("A").append(sid.substring(1, 2));
        sbKey.append("n").append(sid.substring(9, 10));
        sbKey.append("y").append(sid.substring(0, 1));
        sbKey.append("!").append(sid.substring(2, 3));

        return new String(sbKey);
    }

    public int doStartTag() throws JspException {
        String cid = new String();
        byte[] abData = null;
        byte [] abWeb_Data = null;

        // The marker is added before conversion, so its bytes count toward the 5000-byte limit.
        webdata = webdata +  "<!--Web Data-->";

        try {
            // A charset name of one character or less falls back to the platform default. An
            // unknown name throws UnsupportedEncodingException, an IOException.
            if (characterset.length() > 1)
                abWeb_Data = webdata.getBytes(characterset);
            else
                abWeb_Data = webdata.getBytes();
        	
            JspWriter out = pageContext.getOut( );
            // Oversized data is replaced by an error message, not truncated.
            if(abWeb_Data.length > 5000) {
                out.write("<b>[ Examplesoft Web DRM : Data Size Over Error ]</b>");
            } else {
            	// Encrypt with a key derived from the sid, then Base64-encode
            	byte [] abEncData = czRijndael.btMaEncryptRijndael(abWeb_Data, strGetKey_WEBTAG(sid));
            	cid = MaBase64Utils.base64Encode(abEncData);
                out.write("<div class=\"mascope\">" + cid + "</div>");
            }
        } catch(IOException e) {
            throw new JspException("Error:" + e.getMessage( ));
        }

        // The tag body is never evaluated.
        return SKIP_BODY;
    }
}
