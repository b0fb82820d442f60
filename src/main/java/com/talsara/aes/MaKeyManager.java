/*
 * Turns a key string into raw key bytes and fills a key block, recording the key length in
 * size_of_key. getKeyByteArray picks the length. When none is set, it tries a 0x-prefixed hex key
 * of 16, 24 or 32 bytes and otherwise falls back to a 32-byte SHA-derived key. When a length is
 * already set, it always hashes. setUpKeyConstants then sizes key_block from that length.
 */
package com.talsara.aes;

import java.security.MessageDigest;

class MaKeyManager
{

    /**
     * Fills key_block with alternating bytes -57 and 56, copies the first 16 cipher key bytes over
     * the start, and sets the low bit of byte 0. size_of_key must be even and at least 16.
     */
    void setUpKeyConstants(MaBlock cipherKey)
    {
        key_block = new MaBlock(size_of_key);
        for(int i = 0; i < size_of_key; i += 2)
        {
            key_block.data[i] = -57;
            key_block.data[i + 1] = 56;
        }

        for(int i = 0; i < 16; i++)
            key_block.data[i] = cipherKey.data[i];

        key_block.data[0] |= 1;
    }

    byte[] getKeyByteArray(String key)
    {
        byte keyinBytes[] = null;
        if(size_of_key == 0)
        {
            if((keyinBytes = getHexKey(key)) == null)
            {
                size_of_key = 32;
                keyinBytes = getHashKey(key);
            }
        } else
        {
            keyinBytes = getHashKey(key);
        }
        return keyinBytes;
    }

    /**
     * Takes bytes 0 to 15 from the SHA digest of the key's low char bytes. When size_of_key is
     * over 16, the remaining size_of_key - 16 bytes (8 or 16) come from a second digest after one
     * zero byte is fed in.
     */
    byte[] getHashKey(String key)
    {
        byte hashkey[] = new byte[size_of_key];
        try
        {
            byte keyInBytes[] = stringToByteArray(key);
            MessageDigest sha = MessageDigest.getInstance("SHA");
            sha.update(keyInBytes);
            byte digest1[] = sha.digest();
            System.arraycopy(digest1, 0, hashkey, 0, 16);
            if(size_of_key > 16)
            {
                byte flag[] = new byte[1];
                sha.update(flag);
                byte digest2[] = sha.digest();
                System.arraycopy(digest2, 0, hashkey, 16, size_of_key - 16);
            }
        }
        catch(Exception exception) { }
        return hashkey;
    }

    /**
     * Resets size_of_key to 0 on entry. For a key of "0x" plus 32 hex digits, the loop ends at i =
     * 34, so total = 16. Without the prefix, i stays 0 and (0 - 2) >>> 1 is a large positive
     * value, so the method returns null. A parse error or an odd trailing digit stops the loop,
     * and only the complete pairs before it are counted.
     */
    byte[] getHexKey(String key)
    {
        int i = 0;
        byte temp_key[] = new byte[48];
        byte hexkey[] = new byte[48];
        int size = key.length();
        size_of_key = 0;
        try
        {
            if(key.charAt(0) == '0' && key.charAt(1) == 'x')
            {
                int counter_key = 0;
                for(i = 2; i < size; i += 2)
                    temp_key[counter_key++] = (byte)Integer.parseInt((new StringBuffer("")).append(key.charAt(i)).append(key.charAt(i + 1)).toString(), 16);

            }
        }
        catch(Exception e) { }
        int total = i - 2;
        total >>>= 1;
        if(total != 16 && total != 24 && total != 32)
            return null;
        size_of_key = total;
        byte realHexkey[] = new byte[size_of_key];
        System.arraycopy(temp_key, 0, realHexkey, 0, size_of_key);
        return realHexkey;
    }

    int getKeySize()
    {
        return size_of_key;
    }

    int getBestBlockSize()
    {
        // Gives 16 only for a 16-byte key and 32 for any other size.
        return size_of_key != 16 ? 32 : 16;
    }

    byte[] stringToByteArray(String str)
    {
        int lengthOfString = str.length();
        byte asciiValue[] = new byte[lengthOfString];
        for(int i = 0; i < lengthOfString; i++)
            asciiValue[i] = (byte)str.charAt(i);

        return asciiValue;
    }

    String appendByteArrayToString(String str, byte buf[])
    {
        StringBuffer composed = new StringBuffer(str);
        int lengthOfBuffer = buf.length;
        byte b[] = new byte[lengthOfBuffer];
        for(int i = 0; i < lengthOfBuffer; i++)
        {
            composed.append((char)buf[i]);
        }

        return composed.toString();
    }

    int size_of_key;
    MaBlock key_block;
}
