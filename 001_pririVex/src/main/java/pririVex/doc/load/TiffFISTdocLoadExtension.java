/*
 * Contract for extra TIFF tags: claimed ids, slave copies, tag data, annotations.
 */
package pririVex.doc.load;

import java.util.Vector;

public interface TiffFISTdocLoadExtension {
   int[] getSupportedTagIds();
   TiffFISTdocLoadExtension makeSlave();
   void processExtTagData(int theTagId, byte[] theData);
   Vector getAnnotations();
}
