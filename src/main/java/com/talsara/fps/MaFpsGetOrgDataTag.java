/*
 * JSP body tag that writes its evaluated body to the file named by filename, overwriting any
 * content already there. The text is encoded with characterset or the platform default, and the
 * body is then skipped. setFilename and setfilename set the same field.
 */
package com.talsara.fps;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MaFpsGetOrgDataTag extends BodyTagSupport {
	
	private String filename = new String("");
	private String characterset = new String("");
	
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setfilename(String filename) {
		this.filename = filename;
	}
	public void setCharacterset(String characterset){
		this.characterset = characterset;
	}

	@Override
	public int doAfterBody() throws JspException {
		
		try {
			byte[] bytes = null;
			BodyContent bc = getBodyContent();
			String body = bc.getString();
			
			// A characterset of zero or one characters, including the "" default, falls back to
			// the platform charset.
			if(characterset.length() > 1){
				bytes = body.getBytes(characterset);
			}else{
				bytes = body.getBytes();
			}
			int  nSize = bytes.length;

			
			File file = new File(filename);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(bytes, 0, nSize);
			out.close();
		} catch (IOException e) {
			// An unknown charset name throws UnsupportedEncodingException, an IOException, so it
			// is wrapped here too.
			throw new JspException("Error:"+e.getMessage());
		}
		
		// SKIP_BODY makes the body be processed only once.
		return SKIP_BODY;
	}
}
