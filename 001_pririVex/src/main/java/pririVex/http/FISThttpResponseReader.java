/*
 * Parses one HTTP response from an input stream while the object is constructed. The status line
 * supplies protocol, status code and reason phrase, then the inherited reader takes the headers
 * and body. Interim 100 responses are read and discarded until a later one arrives.
 */
package pririVex.http;

import java.io.InputStream;

public class FISThttpResponseReader extends FISThttpReader {




 public FISThttpResponseReader (InputStream theIn)
 {
   setIn(theIn);
   initResponse();
   readResponse();





 }


 private int itsStatusCode;
 private String itsReasonPhrase;



 protected boolean readFirst ()
 {
   boolean wRes = false;

   for (;;) {
     String wLine = readLine();

     if (wLine == null) break;

     int wPB1, wPB2;

     // Lines without two spaces, or whose protocol does not start with HTTP/, are skipped. A
     // non-numeric status code throws NumberFormatException out of the constructor.
     if ((wPB1 = wLine.indexOf(' ')) <= 0) continue;

     String wProt = wLine.substring(0, wPB1);

     if ((wPB2 = wLine.indexOf(' ', wPB1 + 1)) <= wPB1) continue;

     if (!validProtocol(wProt)) continue;

     setProtocol(wProt);

     itsStatusCode = Integer.parseInt(wLine.substring(wPB1 + 1, wPB2));

     itsReasonPhrase = wLine.substring(wPB2 + 1);

     wRes = true;

     break;
   }

   return wRes;
 }


 protected void initResponse ()
 {
   initRead();

   itsStatusCode = -1;
   itsReasonPhrase = null;



 }

 protected void readResponse ()
 {
   for (;;) {
     read();

     // If no status line was found, the code stays -1 and the loop ends; haveResponse then returns
     // false.
     if (itsStatusCode != 100) break;

     initResponse();

   }
 }


 public boolean haveResponse ()
 {
   return getProtocol() != null;



 }

 public int getStatusCode ()
 {
   return itsStatusCode;



 }

 public String getReasonPhrase ()
 {
   return itsReasonPhrase;



 }

 protected void localDestroy ()
 {
   itsReasonPhrase = null;

   super.localDestroy();



 }
}
