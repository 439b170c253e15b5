/*
 * Holder of a type, count and id with no behavior.
 */
package pririVex.doc.load;

class TiffFISTdocLoaderPosWatch {
   int itsType;
   int itsCount;
   int itsId;
}
