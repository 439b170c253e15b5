/*
 * Handles a PDF stream keyword: the dictionary on top of the operand stack is replaced by a stream
 * object whose bytes are copied raw from the input, up to the dictionary's Length. Xref-typed
 * streams are marked as not to be decrypted and handed to the PdfReader for later use. After the
 * data, line breaks are skipped, and a following endstream keyword also ends the enclosing object
 * through PdfReaderEndobjOp. Any other text read while checking for that keyword is given back to
 * the reader as a pending token.
 */
package pririVex.ps;

import pririVex.ByteFISTbuffer;

import java.util.Hashtable;

class PdfReaderStreamOp implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        PdfReaderStream stream = new PdfReaderStream();

        reader.manage(stream);

        // skip the end of line that follows the 'stream' keyword
        while (true)
        {
            int b = reader.readStreamByte();

            // Bytes other than CR and LF are dropped; LF, CR, CR LF or end of input ends the skip.
            if (b == 0x0A || b < 0)
            {
                break;
            }
            else if (b == 0x0D)
            {
                b = reader.readStreamByte();
                if (b != 0x0A)
                {
                    // A lone CR is followed directly by data, so the byte read after it is pushed
                    // back.
                    reader.unreadStreamByte(b);
                }
                break;
            }
        }

        Object top = reader.pop();
        if (top instanceof Hashtable)
        {
            Hashtable dict = (Hashtable)top;
            int keylen = reader.getInt(dict, "Length");

            // With a Length of zero or less, no buffer is set on the stream.
            if (keylen > 0)
            {
                ByteFISTbuffer bb = new ByteFISTbuffer();
                int i;

                // Reading stops early at end of input, so the buffer can be shorter than Length.
                for (i = 0; i < keylen; i++)
                {
                    int b = reader.readStreamByte();
                    if (b < 0)
                    {
                        break;
                    }
                    bb.addByte(b);
                }
                stream.setBuffer(bb);
            }

            stream.dict = dict;

            // if we're reading an xref stream...
            if ("XRef".equals(reader.getName(dict, "Type")))
            {
                // ...don't decrypt
                stream.can_decrypt = false;

                // save it for processing later
                ((PdfReader)reader).addXref(stream);
            }
        }
        else
        {
            System.out.println("UNIMPL stream: " + top);
        }

        reader.push(stream);

        int b;

        do
        {
            b = reader.readStreamByte();
        }
        while (b == 0x0A || b == 0x0D);

        // detect the 'endstream' keyword
        if (b == 'e')
        {
            char tmpstr[] = {'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};
            int pos;

            for (pos = 0; pos < tmpstr.length; pos++)
            {
                b = reader.readStreamByte();
                if (b != tmpstr[pos])
                {
                    break;
                }
            }

            // pos reaches 8 only when every letter after the e matched.
            if (pos >= tmpstr.length)
            {
                // Consumed all of 'endstream'
                PdfReaderEndobjOp.endObj(reader);
            }
            else
            {
                // Example: input "endobj" matches n and d, then fails at o with pos 2, so "endo"
                // is rebuilt and pended.
                StringBuffer str = new StringBuffer();

                str.append('e');
                for (int i = 0; i < pos; i++)
                {
                    str.append(tmpstr[i]);
                }
                str.append((char)b);

                reader.pendToken(str);
            }
        }
        else
        {
            reader.unreadStreamByte(b);
        }
    }
}
