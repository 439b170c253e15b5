/*
 * Decrypts one object's data with RC4 under a key derived from the encryption dictionary. The
 * constructor hashes the padded empty password, the O string, P as four little-endian bytes and
 * the file ID, rehashes for revision 3, then appends the object and generation numbers and hashes
 * again to get the per-object key. initS builds the RC4 state from that key, and readByte turns
 * each input byte into one output byte, advancing the state every time.
 */
package pririVex.ps;

import pririVex.FISTmd5;

import java.util.Hashtable;

public class StandardDecryptFISTpsFilter extends BaseFISTpsFilter
{
    private StringBuffer itsO, itsU;

    private int itsV;

    private int itsKeyBits;

    private int itsP, itsR;

    private boolean itsEOF = false;

    /**
     * RC4 permutation of 0 to 255, walked by the indices itsSx and itsSy.
     */
    private int itsS[];

    private int itsSx, itsSy;

    public StandardDecryptFISTpsFilter(
        Hashtable parms, FISTpsReader reader, String fileID, int objnum, int gennum)
    {
        itsV = reader.getInt(parms, "V");
        // V 1 fixes 40 key bits; V 2 and 3 read Length and use 40 if it is negative; any other V
        // leaves itsKeyBits at 0.
        switch (itsV)
        {
            case 1:
                itsKeyBits = 40;
                break;
            case 2:
            case 3:
                itsKeyBits = reader.getInt(parms, "Length");
                if (itsKeyBits < 0)
                {
                    itsKeyBits = 40;
                }
                break;
            default:
                break;
        }

        itsO = reader.getString(parms, "O");
        itsU = reader.getString(parms, "U");
        itsP = reader.getInt(parms, "P");
        itsR = reader.getInt(parms, "R");

        FISTmd5 hash = new FISTmd5();
        hash.addInput(keyPassword(""));
        byte ob[] = new byte[itsO.length()];
        for (int i = 0; i < ob.length; i++)
        {
            // Each character is cut to its low byte, so O is hashed as raw bytes.
            ob[i] = (byte)itsO.charAt(i);
        }
        hash.addInput(ob);

        byte pb[] = new byte[4];
        pb[0] = (byte)(itsP & 0xff);
        pb[1] = (byte)((itsP >> 8) & 0xff);
        pb[2] = (byte)((itsP >> 16) & 0xff);
        pb[3] = (byte)((itsP >> 24) & 0xff);
        hash.addInput(pb);

        if (fileID != null)
        {
            byte fb[] = new byte[fileID.length()];
            for (int i = 0; i < fb.length; i++)
            {
                fb[i] = (byte)fileID.charAt(i);
            }
            hash.addInput(fb);
        }

        if (itsR == 3)
        {
        }
        // Outside revision 3 the key is 5 bytes whatever Length says.
        int keysize = 5;

        byte[] key = hash.getDigest();
        if (itsR == 3)
        {
            // Example: Length 40 gives 5 bytes and Length 128 gives 16; the result is capped at
            // the digest length.
            keysize = itsKeyBits / 8;
            if (keysize > key.length)
            {
                keysize = key.length;
            }
            else if (keysize < 0)
            {
                keysize = 0;
            }

            // revision 3 rehashes the first keysize bytes of the key another 50 times
            for (int i = 0; i < 50; i++)
            {
                byte[] part = new byte[keysize];
                System.arraycopy(key, 0, part, 0, keysize);
                hash = new FISTmd5();
                hash.addInput(part);
                key = hash.getDigest();
            }
        }
        // Five more bytes hold the low three bytes of objnum and the low two of gennum, least
        // significant first.
        int keylen = keysize + 5;

        byte[] keytmp = new byte[keylen];
        System.arraycopy(key, 0, keytmp, 0, keysize);

        // add object identifier and generation
        keytmp[keysize] = (byte)(objnum & 0xff);
        keytmp[keysize + 1] = (byte)((objnum >> 8) & 0xff);
        keytmp[keysize + 2] = (byte)((objnum >> 16) & 0xff);
        keytmp[keysize + 3] = (byte)(gennum & 0xff);
        keytmp[keysize + 4] = (byte)((gennum >> 8) & 0xff);

        hash = new FISTmd5();
        hash.addInput(keytmp);
        key = hash.getDigest();

        // Example: a 5-byte key gives keylen 10, while a 16-byte key gives 21, cut here to 16.
        if (keylen > 16)
        {
            keylen = 16;
        }

        byte[] rc4key = new byte[keylen];
        System.arraycopy(key, 0, rc4key, 0, keylen);

        initS(rc4key);
    }

    /**
     * Converts a password to a 32-byte key.
     */
    private byte[] keyPassword(String pwd)
    {
        byte padbytes[] =
        {
            (byte)0x28, (byte)0xbf, (byte)0x4e, (byte)0x5e, (byte)0x4e,
            (byte)0x75, (byte)0x8a, (byte)0x41, (byte)0x64, (byte)0x00,
            (byte)0x4e, (byte)0x56, (byte)0xff, (byte)0xfa, (byte)0x01,
            (byte)0x08, (byte)0x2e, (byte)0x2e, (byte)0x00, (byte)0xb6,
            (byte)0xd0, (byte)0x68, (byte)0x3e, (byte)0x80, (byte)0x2f,
            (byte)0x0c, (byte)0xa9, (byte)0xfe, (byte)0x64, (byte)0x53,
            (byte)0x69, (byte)0x7a
        };
        byte buf[] = new byte[32];
        int bufpos = 0;

        if (pwd != null)
        {
            for (int i = 0; i < pwd.length() && bufpos < buf.length; i++)
            {
                buf[bufpos++] = (byte)pwd.charAt(i);
            }
        }

        // Padding starts at the table's first byte and fills up to 32; a password of 32 or more
        // characters is truncated with no padding. With the empty password used above, all 32
        // bytes come from the table.
        for (int i = 0; bufpos < buf.length; i++)
        {
            buf[bufpos++] = padbytes[i];
        }

        return buf;
    }

    /**
     * Sets the key to be used during decryption.
     */
    private void initS(byte secretKey[])
    {
        itsS = new int[256];
        for (int i = 0; i < itsS.length; i++)
        {
            itsS[i] = i;
        }

        int j = 0;
        for (int i = 0; i < itsS.length; i++)
        {
            // Key bytes are signed, but masking with 0xff gives the same j as unsigned addition
            // modulo 256.
            j = (j + itsS[i] + secretKey[i % secretKey.length]) & 0xff;

            int temp = itsS[i];
            itsS[i] = itsS[j];
            itsS[j] = temp;
        }

        itsSx = 0;
        itsSy = 0;
    }

    public int readByte()
    {
        if (itsEOF)
        {
            return -1;
        }

        int c = readC();
        // End of input is latched so later calls return -1 without reading.
        if (c < 0)
        {
            itsEOF = true;
            return -1;
        }

        itsSx = (itsSx + 1) & 0xff;
        itsSy = (itsSy + itsS[itsSx]) & 0xff;

        int temp = itsS[itsSx];
        itsS[itsSx] = itsS[itsSy];
        itsS[itsSy] = temp;

        // The swap just above changes the state for every byte, so successive bytes are XORed with
        // different keystream values.
        return c ^ itsS[(itsS[itsSx] + itsS[itsSy]) & 0xff];
    }
}
