/*
 * Encrypts and decrypts byte arrays 16 bytes at a time through a Rijndael_Algorithm instance, and
 * reads and writes whole files as byte arrays. There are two pairs of cipher methods. The MOBILE
 * pair zero-pads the data to a multiple of 16 and adds a 20-byte header: a 10-byte marker, then
 * the original length as 10 decimal digits, so decryption can strip the padding. The Rijndael pair
 * keeps the input length and passes any trailing partial block through unchanged. Each
 * one-argument overload supplies a built-in key, every cipher call expands its key with makeKey,
 * and each block is processed on its own with no chaining between blocks.
 */
package com.talsara.aes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class MaRijndael
{
    /**
     * Shared by all four cipher methods. Each call builds its own expanded key through makeKey
     * rather than storing one here.
     */
    Rijndael_Algorithm czRijndael;
    /**
     * Marker that btMaEncryptDataMOBILE writes as the first 10 header bytes and that
     * btMaDecryptDataMOBILE compares against to recognise its own output.
     */
    private String strpFlag;

    public MaRijndael()
    {
        czRijndael = new Rijndael_Algorithm();
        strpFlag = new String("MAMOBILENC");
    }

    /**
     * Right-aligns the decimal digits in a field of nLength characters. It appends the digits to
     * nLength zeros, then drops as many leading characters as there are digits. For example, 21
     * with length 10 gives "000000000021", and dropping 2 characters leaves "0000000021". When
     * there are more digits than nLength, only the last nLength characters are kept.
     */
    String strFormatString(int iData, int nLength)
    {
        String strData = Integer.toString(iData);
        String strForm = "";
        for(int i = 0; i < nLength; i++)
            strForm = (new StringBuffer(String.valueOf(strForm))).append("0").toString();

        strForm = (new StringBuffer(String.valueOf(strForm))).append(strData).toString();
        strForm = strForm.substring(strData.length());
        return strForm;
    }

    /**
     * Builds the fixed 16-character key used by the one-argument MOBILE overloads. It differs from
     * the key from strGetKey only in its last character.
     */
    private String strGetKey_MOBILE()
    {
        char strKey[] = new char[16];
        strKey[0] = 'K';
        strKey[1] = 'E';
        strKey[2] = 'Y';
        strKey[3] = '_';
        strKey[4] = 'P';
        strKey[5] = 'L';
        strKey[6] = 'A';
        strKey[7] = 'C';
        strKey[8] = 'E';
        strKey[9] = 'H';
        strKey[10] = 'O';
        strKey[11] = 'L';
        strKey[12] = 'D';
        strKey[13] = 'E';
        strKey[14] = 'R';
        strKey[15] = '1';
        return new String(strKey);
    }

    public byte[] btMaEncryptDataMOBILE(byte btData[])
    {
        return btMaEncryptDataMOBILE(btData, strGetKey_MOBILE());
    }

    /**
     * Returns the header plus the ciphertext, so the output is the padded length plus 20 bytes.
     * Returns null if the key is not 16 bytes or if any step throws.
     */
    public byte[] btMaEncryptDataMOBILE(byte btData[], String skey)
    {
        byte btResult[] = null;
        // This read is outside the try, so a null array throws NullPointerException instead of
        // returning null.
        int nSrcLen = btData.length;
        int nDesLen;
        // Rounds the length up to the next multiple of 16. For example, 21 bytes gives (21 + 16) -
        // 5 = 32. Empty input stays at 0 and produces a 20-byte header only.
        if(nSrcLen % 16 == 0)
            nDesLen = nSrcLen;
        else
            nDesLen = (nSrcLen + 16) - nSrcLen % 16;
        byte btSrc[] = new byte[nDesLen];
        // The new array starts zeroed, so the padding bytes after the data are zeros.
        System.arraycopy(btData, 0, btSrc, 0, nSrcLen);
        try
        {
            byte btSrc_enc[] = btSrc;
            int nLen = btSrc_enc.length;
            byte [] btdes_enc = new byte[nLen];
            // getBytes uses the platform default charset, so the key must encode to exactly 16
            // bytes in that charset.
            byte sk1[] = skey.getBytes();
            if(sk1.length != 16)
                return null;
            Object sk1_ext = czRijndael.makeKey(sk1, 16);
            for(int i = 0; i < nLen / 16; i++)
            {
                byte bloc_src1[] = new byte[16];
                for(int j = 0; j < 16; j++)
                    bloc_src1[j] = btSrc_enc[i * 16 + j];

                byte bloc_src2[] = new byte[16];
                byte crypted1[] = czRijndael.blockEncrypt(bloc_src1, 0, sk1_ext, 16);
                System.arraycopy(crypted1, 0, bloc_src2, 0, 16);
                for(int x = 0; x < 16; x++)
                    btdes_enc[i * 16 + x] = bloc_src2[x];

            }

            // Header layout: bytes 0 to 9 hold the marker, bytes 10 to 19 hold the unpadded length
            // as zero-filled digits, and the ciphertext starts at byte 20.
            btResult = new byte[nLen + 20];
            String strLength = strFormatString(nSrcLen, 10);
            byte btDataLength[] = strLength.getBytes();
            System.arraycopy(strpFlag.getBytes(), 0, btResult, 0, 10);
            System.arraycopy(btDataLength, 0, btResult, 10, 10);
            System.arraycopy(btdes_enc, 0, btResult, 20, nLen);
        }
        catch(Exception e)
        {
            return null;
        }
        return btResult;
    }

    public byte[] btMaDecryptDataMOBILE(byte btCDrms[])
    {
        return btMaDecryptDataMOBILE(btCDrms, strGetKey_MOBILE());
    }

    /**
     * Reverses btMaEncryptDataMOBILE. Input without the marker is returned as the same array, not
     * null. Marked input that fails key, length or size checks gives null.
     */
    public byte[] btMaDecryptDataMOBILE(byte btCDrms[], String skey)
    {
        byte btResult[] = null;
        byte btHeader[] = new byte[10];
        // Math.min keeps input shorter than 10 bytes from throwing. The unfilled zero bytes then
        // stop the header from matching, so that input is returned unchanged.
        System.arraycopy(btCDrms, 0, btHeader, 0, Math.min(10, btCDrms.length));
        String strHeader = new String(btHeader);
        if(!strHeader.equals(strpFlag))
            return btCDrms;
        try
        {
            byte btDataLength[] = new byte[10];
            System.arraycopy(btCDrms, 10, btDataLength, 0, 10);
            String strLength = new String(btDataLength);
            // A length field with anything other than digits throws NumberFormatException, which
            // ends in the null return below.
            int nDataLength = Integer.parseInt(strLength);
            int nSrcLen = nDataLength;
            int nDesLen;
            if(nSrcLen % 16 == 0)
                nDesLen = nSrcLen;
            else
                nDesLen = (nSrcLen + 16) - nSrcLen % 16;
            byte btSrc[] = new byte[nDesLen];
            // Recomputes the padded size from the stored length. Input shorter than 20 plus that
            // size makes arraycopy throw, which gives null.
            System.arraycopy(btCDrms, 20, btSrc, 0, nDesLen);
            byte btSrc_dec[] = btSrc;
            int nLen = btSrc_dec.length;
            byte [] btdes_dec = new byte[nLen];
            byte sk1[] = skey.getBytes();
            // The key length is checked only after the marker check, so unmarked data comes back
            // unchanged even with a wrong key.
            if(sk1.length != 16)
                return null;
            Object sk1_ext = czRijndael.makeKey(sk1, 16);
            for(int i = 0; i < nLen / 16; i++)
            {
                byte bloc_src1[] = new byte[16];
                byte bloc_src2[] = new byte[16];
                for(int j = 0; j < 16; j++)
                    bloc_src1[j] = btSrc_dec[i * 16 + j];

                byte crypted2[] = czRijndael.blockDecrypt(bloc_src1, 0, sk1_ext);
                for(int j = 0; j < 16; j++)
                    btdes_dec[i * 16 + j] = crypted2[j];

            }

            // Copies only the stored length, which removes the zero padding added by encryption.
            // For example, 32 decrypted bytes with a stored length of 21 return 21 bytes.
            btResult = new byte[nDataLength];
            System.arraycopy(btdes_dec, 0, btResult, 0, nDataLength);
        }
        catch(Exception e)
        {
            return null;
        }
        return btResult;
    }

    /**
     * Builds the fixed key used by the one-argument Rijndael overloads.
     */
    private String strGetKey()
    {
        char strKey[] = new char[16];
        strKey[0] = 'K';
        strKey[1] = 'E';
        strKey[2] = 'Y';
        strKey[3] = '_';
        strKey[4] = 'P';
        strKey[5] = 'L';
        strKey[6] = 'A';
        strKey[7] = 'C';
        strKey[8] = 'E';
        strKey[9] = 'H';
        strKey[10] = 'O';
        strKey[11] = 'L';
        strKey[12] = 'D';
        strKey[13] = 'E';
        strKey[14] = 'R';
        strKey[15] = '2';
        return new String(strKey);
    }

    public byte[] btMaDecryptRijndael(byte btCDrms[])
    {
        return btMaDecryptRijndael(btCDrms, strGetKey());
    }

    /**
     * Output has the same length as the input, with no header. Only whole 16-byte blocks are
     * decrypted.
     */
    public byte[] btMaDecryptRijndael(byte btCDrms[], String skey)
    {
        byte btResult[] = null;
        try
        {
            byte btSrc_dec[] = btCDrms;
            int nLen = btSrc_dec.length;
            byte [] btdes_dec = new byte[nLen];
            byte sk1[] = skey.getBytes();
            if(sk1.length != 16)
                return null;
            Object sk1_ext = czRijndael.makeKey(sk1, 16);
            for(int i = 0; i < nLen / 16; i++)
            {
                byte bloc_src1[] = new byte[16];
                byte bloc_src2[] = new byte[16];
                for(int j = 0; j < 16; j++)
                    bloc_src1[j] = btSrc_dec[i * 16 + j];

                byte crypted2[] = czRijndael.blockDecrypt(bloc_src1, 0, sk1_ext);
                for(int j = 0; j < 16; j++)
                    btdes_dec[i * 16 + j] = crypted2[j];

            }

            // The last nLen % 16 bytes are copied through unchanged. For example, with 37 bytes,
            // bytes 0 to 31 are decrypted as two blocks and bytes 32 to 36 are copied as they are.
            // This mirrors btMaEncryptRijndael.
            if(nLen % 16 > 0)
            {
                byte nHanging[] = new byte[16];
                byte nHangingThis[] = new byte[16];
                for(int i = 0; i < nLen % 16; i++)
                    nHanging[i] = btSrc_dec[nLen / 16 * 16 + i];

                for(int i = 0; i < nLen % 16; i++)
                    nHangingThis[i] = nHanging[i];

                for(int i = 0; i < nLen % 16; i++)
                    btdes_dec[nLen / 16 * 16 + i] = nHangingThis[i];

            }
            btResult = btdes_dec;
        }
        catch(Exception e)
        {
            return null;
        }
        return btResult;
    }

    public byte[] btMaEncryptRijndael(byte btData[])
    {
        return btMaEncryptRijndael(btData, strGetKey());
    }

    /**
     * Encrypts whole 16-byte blocks in place positions. Any trailing partial block is left as
     * plain bytes, so btMaDecryptRijndael can restore input of any length.
     */
    public byte[] btMaEncryptRijndael(byte btData[], String skey)
    {
        byte btResult[] = null;
        try
        {
            byte btSrc_enc[] = btData;
            int nLen = btSrc_enc.length;
            byte [] btdes_enc = new byte[nLen];
            byte sk1[] = skey.getBytes();
            if(sk1.length != 16)
                return null;
            Object sk1_ext = czRijndael.makeKey(sk1, 16);
            for(int i = 0; i < nLen / 16; i++)
            {
                byte bloc_src1[] = new byte[16];
                for(int j = 0; j < 16; j++)
                    bloc_src1[j] = btSrc_enc[i * 16 + j];

                byte bloc_src2[] = new byte[16];
                byte crypted1[] = czRijndael.blockEncrypt(bloc_src1, 0, sk1_ext, 16);
                System.arraycopy(crypted1, 0, bloc_src2, 0, 16);
                for(int x = 0; x < 16; x++)
                    btdes_enc[i * 16 + x] = bloc_src2[x];

            }

            if(nLen % 16 > 0)
            {
                byte nHanging[] = new byte[16];
                byte nHangingThis[] = new byte[16];
                for(int i = 0; i < nLen % 16; i++)
                    nHanging[i] = btSrc_enc[nLen / 16 * 16 + i];

                for(int i = 0; i < nLen % 16; i++)
                    nHangingThis[i] = nHanging[i];

                for(int i = 0; i < nLen % 16; i++)
                    btdes_enc[nLen / 16 * 16 + i] = nHangingThis[i];

            }
            btResult = btdes_enc;
        }
        catch(Exception e)
        {
            return null;
        }
        return btResult;
    }

    /**
     * Returns 0 on success and -1 for an empty name or any exception, including a null name or
     * null data. The try-with-resources block closes the file.
     */
    public int iWriteFile(String strFileName, byte btData[])
    {
        try
        {
            int iSize = strFileName.length();
            if(iSize <= 0)
                return -1;
            try(FileOutputStream stOutFile = new FileOutputStream(strFileName))
            {
                DataOutputStream stDataStream = new DataOutputStream(stOutFile);
                stDataStream.write(btData, 0, btData.length);
            }
            return 0;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * Returns the whole file, or null for an empty name, any exception, or a short read.
     */
    public byte[] iReadFile(String strFileName)
    {
        byte btData[] = null;
        int iFileSize = 0;
        RandomAccessFile stFileDesc = null;
        try
        {
            int iSize = strFileName.length();
            if(iSize <= 0)
                return btData;
            stFileDesc = new RandomAccessFile(strFileName, "r");
            // The size comes from a separate RandomAccessFile opened before the stream. It is cast
            // to int, so it assumes the file fits in an int.
            iFileSize = (int)stFileDesc.length();
            stFileDesc.close();
            btData = new byte[iFileSize];
            FileInputStream stInFile = new FileInputStream(strFileName);
            DataInputStream stDataStream = new DataInputStream(stInFile);
            int nReaded = stDataStream.read(btData, 0, iFileSize);
            stDataStream.close();
            // A single read call must return the full size. Any shortfall is treated as failure
            // and gives null rather than partial data.
            if(nReaded == iFileSize)
                return btData;
            btData = null;
            return btData;
        }
        catch(Exception e)
        {
            btData = null;
        }
        return btData;
    }
}
