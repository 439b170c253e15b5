/*
 * Parses a classic cross-reference table line by line, because its fixed-column layout does not
 * follow the normal token rules. Each subsection header gives a first object number and a count,
 * and each in-use entry is reported to the PdfReader through objectXref. Parsing ends at the
 * trailer keyword, leaving the bytes after it unread, or at end of input. perform then tells the
 * reader the offset of the table.
 */
package pririVex.ps;

/**
 * If the parser finds an xref table in the file, it can't parse it
 * with basic PS syntax rules, since xref's don't follow them.
 * Instead they're handled by this operator.
 */
class PdfReaderXrefOp implements FISTpsOp
{
    /**
     * Reads one line of an xref.  Returns early once the line reads
     * "trailer", and returns null at the end of the input.
     */
    private static String readLine(FISTpsReader reader)
    {
        StringBuffer line = null;
        boolean eof = false;
        int i;

        while (true)
        {
            i = reader.readStreamByte();

            if (i < 0)
            {
                // EOF
                eof = true;
                break;
            }
            else if (i == 13)
            {
                // check for following LF
                i = reader.readStreamByte();
                if (i != 10)
                {
                    reader.unreadStreamByte(i);
                }
                break;
            }
            else if (i == 10)
            {
                break;
            }
            else
            {
                if (line == null)
                {
                    line = new StringBuffer();
                }
                line.append((char)i);
                // Checking at exactly seven characters lets "trailer" return before its line ends,
                // so a dictionary on the same line stays in the input.
                if (line.length() == 7 && line.charAt(0) == 't')
                {
                    String lineStr = new String(line);

                    if (lineStr.equals("trailer"))
                    {
                        return lineStr;
                    }
                }
            }
        }

        // A line cut off by end of input still returns its text; null comes only when end of input
        // arrives before any character, and "" for a blank line.
        if (line != null)
        {
            return new String(line);
        }
        else if (eof)
        {
            return null;
        }
        return "";
    }

    public static boolean readXref(FISTpsReader reader, boolean doXrefReads)
    {
        // The first call discards the rest of the line holding the xref keyword.
        readLine(reader);

        boolean gotTrailer = false;
        while (true)
        {
            String line = readLine(reader);
            if (line == null)
            {
                return gotTrailer;
            }
            else if (line.indexOf("trailer") >= 0)
            {
                gotTrailer = true;
                break;
            }

            // If the header does not parse, numobjects stays 0 and the next line is read as
            // another header.
            int startobjnum = 0, numobjects = 0;
            line = line.trim();
            int pos = line.indexOf(' ');
            if (pos > 0)
            {
                try
                {
                    startobjnum = Integer.parseInt(line.substring(0, pos));
                    numobjects = Integer.parseInt(line.substring(pos + 1).trim());
                }
                catch (NumberFormatException nfe)
                {}
            }

            // Blank lines are skipped without using up the count.
            while (numobjects > 0)
            {
                line = readLine(reader);
                if (line == null)
                {
                    break;
                }
                else if (line.indexOf("trailer") >= 0)
                {
                    return true;
                }
                else if (line.length() > 0)
                {
                    try
                    {
                        // Entries use fixed columns: "0000000017 00000 n" gives loc 17 and gen 0,
                        // and n marks it in use, so it is reported as object startobjnum.
                        int loc = Integer.parseInt(line.substring(0, 10));
                        int gen = Integer.parseInt(line.substring(11, 16));

                        if (line.charAt(17) == 'n')
                        {
                            ((PdfReader)reader).objectXref(startobjnum,
                                                            gen,
                                                            loc,
                                                            doXrefReads);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {}
                    catch (StringIndexOutOfBoundsException sioobe)
                    {}
                    // Entries not marked n, malformed or too short are still counted here, so
                    // later entries keep their object numbers.
                    startobjnum++;
                    numobjects--;
                }
            }
        }

        // Both true returns follow a trailer line; input ending before one gives false.
        return true;
    }

    public void perform(FISTpsReader reader)
    {
        // The offset is taken before readXref moves the input on.
        int xrefpos = reader.getCurrentFileOffset() - 5;

        // read xref
        if (readXref(reader, true))
        {
            // notify reader
            ((PdfReader)reader).notifyXref(xrefpos);
        }
    }
}
