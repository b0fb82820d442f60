/*
 * Hashing helpers: a SHA digest over the tail of a buffer, and an MD5 hex string.
 */
package com.talsara.aes;

import java.security.MessageDigest;

public class MaChecksum {

	/**
	 * Digests buffer.data from offset up to buffer.length; any exception gives null.
	 */
	static byte[] Checksum(MaTerminatedFile buffer, int offset){
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(buffer.data, offset, buffer.length - offset);

    		return md.digest();
		}
		catch (Exception e) { }
    		return null;
	}
	
  /**
   * Returns the MD5 of the string's platform-charset bytes as 32 lowercase hex digits, or null on
   * failure.
   */
  public String strMakeHash(String s) 
  {
    
    try 
    {
      MessageDigest m = MessageDigest.getInstance("MD5");
      m.update(s.getBytes());
      byte[] b = m.digest();
      
      int size = b.length;
      StringBuffer h = new StringBuffer(size);
      for (int i = 0; i < size; i++) {
        int u = b[i] & 255;
        if (u < 16)
          h.append("0" + Integer.toHexString(u));
        else
          h.append(Integer.toHexString(u));
      }
      return h.toString();
    } 
    catch (Exception e) 
    {
      return null;
    }
  }
}
