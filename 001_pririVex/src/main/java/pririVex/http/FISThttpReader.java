/*
 * Reads one HTTP message from an InputStream. read runs readFirst, readHeaders, analyze and
 * readContent in that order, so start line, headers, derived fields and body follow each other.
 * All byte input goes through readC and readBuf, which honour a remaining-byte limit. readContent
 * sets that limit to the body length so reading stops at the message end, and clearReadLimit(true)
 * then drains any leftover bytes. A multipart/form-data body is split into named parts. Any other
 * body goes first to the readContent(String,int) hook, otherwise it is stored as raw bytes. Read
 * errors and end of input are kept in flags.
 */
package pririVex.http;

import pririVex.ByteFISTbuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class FISThttpReader extends FISThttpBase {





























 private InputStream itsIn = null;

 protected void setIn (InputStream theIn)
 {
   itsIn = theIn;



 }





 /**
  * Bytes still allowed from the stream. -1 means no limit, and 0 makes readC and readBuf behave as
  * at end of input.
  */
 private int itsInLimit = -1;



 protected void setReadLimit (int theMax)
 {
   itsInLimit = theMax;



 }



 protected void clearReadLimit (boolean theFlush)
 {
   // Flushing reads and discards the bytes left under the limit, so a following message on the
   // same stream starts at its first byte. With no limit set, the loop does not run.
   if (theFlush) {
     InputStream wIn = itsIn;



     if (wIn != null) {
       try {
         int II;
         for(II=itsInLimit; II>0;II--) {
           if (wIn.read() < 0) break;
         }
       } catch (IOException e) {
         exception(e, "read", wIn);
         itsIOerr = true;
       }
     }
   }

   itsInLimit = -1;



 }






 private boolean itsIOerr = false;

 private boolean itsEOF = false;



 protected int readC ()
 {
   int wRes = -1;

   // A spent limit returns -1 without touching the stream and without setting itsEOF, so
   // ioErrOrEOF stays false at the end of a bounded body.
   if (itsInLimit != 0) {
     if (itsInLimit > 0) itsInLimit--;

     InputStream wIn = itsIn;



     if (wIn != null) {
       try {
         wRes = wIn.read();

         if (wRes < 0) itsEOF = true;

       } catch (IOException e) {
         exception(e, "read", wIn);
         itsIOerr = true;
       }
     } else
     {
       // Having no stream counts as an I/O error, and -1 is returned.
       itsIOerr = true;



     }
   }

   return wRes;
 }


 /**
  * Returns -1 only when no stream is set. Otherwise it returns the total bytes placed in theBuf,
  * which is 0 when the limit is already spent.
  */
 protected int readBuf (byte[] theBuf)
 {
   int wRes = -1;

   InputStream wIn = itsIn;



   if (wIn != null) {
     wRes = 0;

     int wMax = itsInLimit;
     int wIdx = 0;
     int wLen = theBuf.length;
     int wRem = wLen;

     while (wRem > 0) {
       if (wMax >= 0) {
         if (wMax == 0) break;

         // Each pass clips the request to what the limit still allows. With a limit of 10 and an
         // 8192-byte buffer, the first read asks for 10. If 4 arrive, the next asks for 6, and
         // once the limit reaches 0 the loop ends.
         if (wMax < wRem) wRem = wMax;

       }

       int wCnt;

       try {
         wCnt = wIn.read(theBuf, wIdx, wRem);
       } catch (IOException e) {
         exception(e, "read", wIn);
         wCnt = -1;
       }

       if (wCnt < 0) break;

       wRes += wCnt;
       wIdx += wCnt;

       wRem -= wCnt;

       if (wMax > 0) wMax -=wCnt;

     }

     // The remaining allowance is written back so later reads continue from the same count.
     itsInLimit = wMax;

   }

   return wRes;
 }







 /**
  * Returns the line without its ending: "ab\r\n" and "ab\n" both give "ab", while a CR not
  * followed by LF is kept, as in "a\rb". At end of input the partial text is returned, or null if
  * nothing was read. Each byte becomes one char, with no charset decoding.
  */
 protected String readLine ()
 {
   StringBuffer wRes =  new StringBuffer();
   boolean wCR0 = false;

   for (;;) {
     int wC = readC();

     if (wC == '\n') break;

     if (wC == '\r') {
       if (!wCR0) {
         wCR0 = true;

         continue;
       }
     } else
     if (wCR0) {
       wRes.append('\r');

       wCR0 = false;



     }

     if (wC < 0) {
       if (wRes.length() > 0) break;

       wRes = null;

       break;
     }

     wRes.append((char) wC);
   }



   return wRes == null? null : new String(wRes);
 }


 /**
  * Copies raw bytes, including the closing CR LF, into theBuf and returns the count, which is 0 at
  * end of input. One slot is held back so the byte after a CR always fits. A longer line is split
  * across calls, and a bare LF does not end it.
  */
 protected int readLine (byte[] theBuf)
 {
   int wIdx = 0;
   int wEnd = theBuf.length - 1;

   while (wIdx < wEnd) {
     int wB;

     if ((wB = readC()) < 0) break;

     theBuf[wIdx++] = (byte) wB;

     if (wB != '\r') continue;

     // a line ends only at CR LF
     if ((wB = readC()) < 0) break;

     theBuf[wIdx++] = (byte) wB;

     if (wB == '\n') break;
   }

   return wIdx;
 }



 protected boolean ioErrOrEOF ()
 {
   return itsIOerr || itsEOF;



 }








 /**
  * Parses a multipart/form-data body. For each part it finds a Content-Disposition line of type
  * form-data and takes the name and optional filename. It then skips an optional Content-Type line
  * and the blank line, and copies body lines until one starts with "--" plus the boundary.
  */
 protected void readNamedContent (int theContentLen, String theBoundary)
 {
   String wBoundary = "--" + theBoundary;

   byte[] wBuf = new byte[8192+1];

   for (;;) {
     String wLine = readLine();

     if (wLine == null) break;

     // Matching runs on a lowercase copy, while name and filename are cut from the original line
     // at the same indexes, so their case is kept.
     String wLoLine = wLine.toLowerCase();

     String wCtype = "Content-Disposition: ".toLowerCase();

     int wPCtype; if ((wPCtype=wLoLine.indexOf(wCtype))  < 0) continue;

     int wBB = wPCtype + wCtype.length();


     wCtype = ";";

     int wPEcont;

     // indexOf gives -1 when the text is missing, which is below the earlier position, so the line
     // is skipped.
     if ((wPEcont = wLoLine.indexOf(wCtype, wBB)) < wPCtype) continue;

     wCtype = wLoLine.substring(wBB, wPEcont);

     if (!wCtype.equals("form-data")) {
       System.out.println("unsupported content disposition: " + wCtype);

       continue;
     }

     wBB = wPEcont + 1;

     wCtype = "name=\"";

     int wPName;

     if ((wPName = wLoLine.indexOf(wCtype, wBB)) < wPEcont) continue;

     wBB = wPName + wCtype.length();

     wCtype = "\"";

     int wPEname;

     if ((wPEname = wLoLine.indexOf(wCtype, wBB)) < wPName) continue;

     String wName = wLine.substring(wBB, wPEname);

     String wFileName = null;

     wBB = wPEname + 1;

     int wPFile = wLoLine.indexOf("filename=\"", wBB);

     if (wPFile < wPEname) wFileName = null; else
     {
       wBB = wPFile + 10;

       wCtype = "\"";

       if ((wPEcont = wLoLine.indexOf(wCtype, wBB)) < wPFile) wFileName = null; else
       {
         wFileName = wLine.substring(wBB, wPEcont);



       }
     }

     OutputStream wOut = null;

     File wFile = null;

     ByteFISTbuffer wBuffer = null;

     String wContent = null;

     // A part with a filename goes to a file when an output stream could be opened, else to a
     // ByteFISTbuffer. Any other part is gathered into a String.
     if (wFileName != null) {
       File wDir = null;



       if (wDir != null) {
         int wLs = wFileName.lastIndexOf('/');

         if (wLs < 0) wLs = wFileName.lastIndexOf('\\');

         if (wLs >= 0) wFileName = wFileName.substring(wLs + 1);

         File wNew =  new File(wDir, wFileName);

         try {
           wOut =  new FileOutputStream(wNew);

           wFile = wNew;

         } catch (IOException e) {
           exception(e, "new FileOutputStream", wNew);
         }
       }

       if (wOut == null) wBuffer =  new ByteFISTbuffer();

     }

     if (wOut == null && wBuffer == null) wContent = "";

     wLine = readLine();

     if (wLine == null) break;

     wLoLine = wLine.toLowerCase();

     if (wLoLine.startsWith("content-type")) {
       int wPData;

       wPData = "content-type".length();

       wLoLine.substring(wPData).trim();



       wLine = readLine();
     }

     if (wLine == null) break;

     // A non-blank line here is only reported; it is dropped and not counted as body.
     if (wLine.length() > 0) System.out.println("missing blank line: " + wLine);

     boolean wCRpend = false;

     for(;;) {
       int wLen = readLine(wBuf);

       if (wLen <= 0) break;

       boolean wCmp = true;

       int II;
       // Only the first min(line length, boundary length) bytes are compared, so both "--B" and
       // the closing "--B--" end the part.
       for(II=0; II<wLen && II<wBoundary.length();II++) {
         if (wBoundary.charAt(II) != (wBuf[II]&0xff)) {
           wCmp = false;

           break;
         }
       }

       if (wCmp) break;

       // The CR LF that ended the previous line is written only once another body line follows, so
       // the CR LF before the boundary is left out. For "ab\r\ncd\r\n--B" the stored value is
       // "ab\r\ncd".
       if (wCRpend) {
         if (wOut != null) {
           try {
             wOut.write('\r');

             wOut.write('\n');

           } catch (IOException e) {
             exception(e, "write", wOut);
           }
         } else
         if (wBuffer != null) {
           wBuffer.addByte('\r');

           wBuffer.addByte('\n');

         } else
         {
           wContent += "\r\n";




         }
       }

       if (wLen >= 2 && wBuf[wLen - 2] == '\r' && wBuf[wLen - 1] == '\n') {
         wLen -= 2;

         wCRpend = true;

       } else
       {
         wCRpend = false;



       }

       if (wOut != null) {
         try {
           wOut.write(wBuf, 0, wLen);

         } catch (IOException e) {
           exception(e, "write", wOut);
         }
       } else
       if (wBuffer != null) {
         wBuffer.addBytes(wBuf, 0, wLen);

       } else
       {
         wContent += new String(wBuf, 0, wLen);




       }
     }

     // A part whose name was already stored replaces the earlier entry.
     if (wOut != null) addNamedContent(wName, wFile); else
     if (wBuffer != null) addNamedContent(wName, wBuffer); else
     addNamedContent(wName, wContent);

     if (wOut != null) {
       try {
         wOut.close();
       } catch (IOException e) {
         exception(e, "close", wOut);
       } finally
       {
         wOut = null;



       }
     }
   }
 }








 private int itsHttpVersion;
 private String itsContentType;
 private String itsContentTypeCase;
 private int itsContentLength;
 private boolean itsKeepAlive;



 /**
  * Resets state for a new message. dumpContent also deletes files kept as named content from the
  * previous one.
  */
 protected void initRead ()
 {
   setProtocol(null);

   clearHeads();

   dumpContent();

   itsHttpVersion = -1;
   itsContentType = null;
   itsContentLength = -1;
   itsKeepAlive = false;



 }







 /**
  * Hook for the start line. Returning false makes read stop before the headers, so a subclass must
  * override it for anything to be read.
  */
 protected boolean readFirst ()
 {
   return false;
 }



 protected void readHeaders ()
 {
   for (;;) {
     String wHead = readLine();

     // A blank line or end of input ends the header block.
     if (wHead == null || wHead.length() <= 0) break;

     int wCol;

     // Lines without a colon, or starting with one, are skipped. Name and value are trimmed.
     if ((wCol = wHead.indexOf(':')) <= 0) continue;

     addHead(wHead.substring(0, wCol).trim(), wHead.substring(wCol + 1).trim());

   }
 }





 protected void setContentType (String theStr)
 {
   if (theStr != null) {
     itsContentType = theStr.toLowerCase();
     itsContentTypeCase = theStr;


   }
 }


 protected void setContentLength (int theLen)
 {
   itsContentLength = theLen;



 }




 protected void analyze ()
 {
   String wProt = getProtocol();

   // Any other protocol leaves itsHttpVersion at -1.
   if ("HTTP/1.0".equals(wProt)) { itsHttpVersion = 10; } else


   if ("HTTP/1.1".equals(wProt)) { itsHttpVersion = 11; }




   // A Content-Type header overrides a value given earlier through setContentType.
   String wStr = getHeader("content-type");

   if (wStr != null) {
     itsContentType = wStr.toLowerCase();
     itsContentTypeCase = wStr;


   }

   wStr = getHeader("content-length");

   try {
     if (wStr != null) {
       // A value that is not a number leaves the previous length, which is -1 after initRead.
       itsContentLength = Integer.parseInt(wStr);
     }
   } catch (NumberFormatException e) {
   }

   wStr = getHeader("connection");

   // An explicit Connection value wins. Otherwise HTTP/1.1 keeps the connection open, and HTTP/1.0
   // or an unknown version does not.
   if ("Keep-Alive".equalsIgnoreCase(wStr)) { itsKeepAlive = true; } else



   if ("close".equalsIgnoreCase(wStr)) { itsKeepAlive = false; } else
   if (itsHttpVersion > 10) {
     itsKeepAlive = true;


   } else
   {
     itsKeepAlive = false;


   }
 }






 /**
  * Hook for non-multipart bodies. Returning true means the subclass consumed the body; false falls
  * back to reading raw bytes.
  */
 protected boolean readContent (String theContentType, int theContentLength)
 {
   return false;



 }


 protected void readContent ()
 {
   // With a zero or unknown length no body is read.
   if (itsContentLength <= 0) return;

   setReadLimit(itsContentLength);

   boolean wContentDone = false;

   if (itsContentType != null) {
     String wCnt = "multipart/form-data";




     if (itsContentType.indexOf(wCnt) >= 0) {
       String wBoun = "boundary=";

       int wPBound;

       if ((wPBound = itsContentType.indexOf(wBoun)) >= 0)
       {
         // The boundary is cut from the original-case header, since the lowercase copy would alter
         // it. The indexes line up for ASCII text.
         wBoun = itsContentTypeCase.substring(wPBound + wBoun.length());

         readNamedContent(itsContentLength, wBoun);

         wContentDone = true;


       }
     } else
     {
       wContentDone = readContent(itsContentType, itsContentLength);
     }
   }

   // A multipart type without a boundary also ends up here and is stored as raw bytes.
   if (!wContentDone) {
     // The buffer size is the body length capped at 8192. For 20000 bytes, readBuf returns 8192,
     // 8192 and 3616, then 0 once the limit is spent.
     int wChunk = Math.min(itsContentLength, 8192);

     ByteArrayOutputStream wAcc = new ByteArrayOutputStream(wChunk);

     byte[] wBuf = new byte[wChunk];

     for (;;) {
       int wCnt = readBuf(wBuf);

       if (wCnt <= 0) break;

       wAcc.write(wBuf, 0, wCnt);
     }

     setSingleContent(wAcc.toByteArray());
   }

   // Unread body bytes are drained and the limit lifted, even when multipart parsing stopped
   // early.
   clearReadLimit(true);



 }






 protected void read ()
 {
   // Order matters: analyze reads the parsed headers, and readContent needs the length and type
   // that analyze sets.
   if (readFirst()) {
     readHeaders();
     analyze();
     readContent();

   }
 }


 public Enumeration getHeaderNamesEnum ()
 {
   return getHeadNamesEnum();



 }





 public String getHeader (String theName)
 {
   return getHead(theName);



 }















 /**
  * Returns 10, 11, or -1 when the protocol was neither.
  */
 public int getHttpVersion ()
 {
   return itsHttpVersion;



 }




 public String getContentType ()
 {
   return itsContentType;



 }







 public int getContentLength ()
 {
   return itsContentLength;



 }





 public boolean getKeepAlive ()
 {
   return itsKeepAlive;



 }



 protected void localDestroy ()
 {
   itsIn = null;

   itsContentType = null;

   super.localDestroy();



 }
}
