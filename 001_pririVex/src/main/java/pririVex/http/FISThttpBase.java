/*
 * Holds the parts of one HTTP message: a protocol string, a header table and a body. The body is
 * either one single content value or a table of named parts. Setting a single content value first
 * releases the old one. A FISTobj body is referenced when set and dereferenced when dumped. Files
 * kept as named content are deleted when that table is dumped. localDestroy clears all of it
 * before handing over to the superclass.
 */
package pririVex.http;

import pririVex.BaseFIST;
import pririVex.ByteFISTbuffer;
import pririVex.FISTobj;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FISThttpBase extends BaseFIST {




 /**
  * Whole message body, as one of the types the setSingleContent overloads accept. At most one
  * value is held, and only a FISTobj among them carries a reference that dumpSingleContent
  * releases.
  */
 private Object itsSingleContent;




 /**
  * Body parts keyed by name. The table is created on the first addNamedContent and set back to
  * null by dumpNamedContent, and hasNamedContent reports that null state.
  */
 private Hashtable itsNamedContent;



 protected FISThttpBase ()
 {














 }








 protected boolean validProtocol (String theProtocol)
 {
   // Only the prefix is checked, so any version after "HTTP/" passes; null is rejected.
   return theProtocol != null && theProtocol.startsWith("HTTP/");



 }



 protected String defaultProtocol ()
 {
   return "HTTP/1.1";



 }




 private String itsProtocol;



 protected void setProtocol (String theProtocol)
 {
   itsProtocol = theProtocol;
 }



 protected String getProtocol ()
 {
   return itsProtocol;



 }




 private Hashtable itsHeaders = new Hashtable();


 protected void clearHeads ()
 {
   if (itsHeaders != null) itsHeaders.clear();



 }


 protected void addHead (String theName, String theVal)
 {
   if (itsHeaders != null && theName != null) {
     // Keys are stored lowercased and getHead lowercases its lookup, so "Content-Length" and
     // "content-length" name one entry. A repeat replaces the earlier value after a console note.
     // theVal must not be null, as Hashtable rejects null values.
     Object wPrev = itsHeaders.get(theName = theName.toLowerCase());

     if (wPrev != null) {
       System.out.println("REPLACING HEADER " + theName + " VAL=" + wPrev + " WITH VAL=" + theVal);
     }

     itsHeaders.put(theName, theVal);

   }
 }


 protected Enumeration getHeadNamesEnum ()
 {
   if (itsHeaders != null) {
     return itsHeaders.keys();
   } else
   {
     return null;
   }
 }





 protected String getHead (String theName)
 {
   return itsHeaders == null || theName == null? null : (String) itsHeaders.get(theName.toLowerCase());



 }












 protected void setSingleContent (byte[] theContent)
 {
   dumpSingleContent();

   itsSingleContent = theContent;



 }

 protected void setSingleContent (ByteFISTbuffer theContent)
 {
   dumpSingleContent();

   itsSingleContent = theContent;

   // The reference taken here is the one dumpSingleContent releases, so replacing or dropping the
   // content must go through that method.
   if (itsSingleContent instanceof FISTobj)
   {
     ref((FISTobj) itsSingleContent);
   }

 }

 protected void setSingleContent (File theContent)
 {
   dumpSingleContent();

   itsSingleContent = theContent;


 }

 protected void setSingleContent (String theContent)
 {
   dumpSingleContent();

   itsSingleContent = theContent;



 }

 protected void setSingleContent (Vector theContent)
 {
   dumpSingleContent();

   itsSingleContent = theContent;




 }


 protected Object getSingleContent ()
 {
   return itsSingleContent;



 }

 protected String getSingleContentAsString ()
 {
   String wRes;

   if (itsSingleContent instanceof byte[]) {
     // Bytes are decoded with the platform default charset. File, Vector and buffer content yield
     // null.
     wRes = new String((byte[]) itsSingleContent);
   } else
   if (itsSingleContent instanceof String) {
     wRes = (String) itsSingleContent;
   } else
   {
     wRes = null;
   }



   return wRes;
 }

 protected void dumpSingleContent ()
 {
   if (itsSingleContent != null) {
     // A Vector body is emptied in place, so the caller's list is cleared too. A File body is only
     // dropped, not deleted, unlike File values among the named content.
     if (itsSingleContent instanceof Vector) {
       ((Vector) itsSingleContent).removeAllElements();
     } else
     if (itsSingleContent instanceof FISTobj) {
       deref((FISTobj) itsSingleContent);
     }

     itsSingleContent = null;
   }
 }




 protected void addNamedContent (String theName, Object theVal)
 {
   if (theName != null && theVal != null) {
     if (itsNamedContent == null) itsNamedContent =  new Hashtable();

     itsNamedContent.put(theName, theVal);
   }
 }


 protected boolean hasNamedContent ()
 {
   // Stays true after takeNamedContent has emptied the table, since only dumpNamedContent resets
   // it.
   return itsNamedContent != null;



 }


 protected Enumeration getNamedContentNamesEnum ()
 {
   if (itsNamedContent != null) {
     return itsNamedContent.keys();
   } else
   {
     return null;
   }
 }


 protected Object getNamedContent (String theName)
 {
   return itsNamedContent != null? itsNamedContent.get(theName) : null;



 }




 protected Object takeNamedContent (String theName)
 {
   Object wRes;

   if (itsNamedContent != null) {
     Object wVal = itsNamedContent.get(theName);

     // Removing the entry hands it to the caller, so a later dumpNamedContent no longer deletes a
     // File taken this way.
     if (wVal != null) itsNamedContent.remove(theName);

     wRes = wVal;
   } else
   {
     wRes = null;





   }

   return wRes;
 }




 protected void dumpNamedContent ()
 {
   if (itsNamedContent != null) {
     Enumeration wEnum = itsNamedContent.elements();

     while (wEnum.hasMoreElements()) {
       Object wVal = wEnum.nextElement();

       if (wVal instanceof File) {
         // Each File value is deleted from disk. A failed delete is only logged to the console and
         // does not stop the loop.
         if (!((File) wVal).delete()) System.out.println("FILE NOT DELETED: " + ((File) wVal).getAbsolutePath());



       }
     }

     itsNamedContent.clear();

     itsNamedContent = null;
   }
 }


 protected void dumpContent ()
 {
   dumpSingleContent();

   dumpNamedContent();



 }



 protected void localDestroy ()
 {
   // After this, the header methods find a null table and do nothing or return null. Content is
   // dumped before the superclass cleanup runs.
   itsProtocol = null;

   if (itsHeaders != null) {
     itsHeaders.clear();

     itsHeaders = null;


   }

   dumpContent();

   super.localDestroy();

 }

}
