package pririVex.doc.load;

import pririVex.FISTcachedFile;
import pririVex.FISTmemoryPolicy;
import pririVex.FISTnetResponseDest;
import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.FISTurlOpener;
import pririVex.doc.FISTdoc;
import pririVex.imaging.SharedFISTfonts;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** Interface for a loader of one document format. <code>FISTdocLoadUtils</code> asks each
  * loader in turn whether it can load the first bytes of a document, gives the one that
  * can the input and the settings, calls <code>loadDoc()</code>, takes the document and
  * destroys the loader.
  * @see BaseFISTdocLoader
  * @see FISTdocLoadUtils
  */
public interface FISTdocLoader extends FISTobj
{
/** Test if the document starting with these bytes is of this loader's format. */
public boolean canLoadDoc(byte[] docData, int docDataOff, int docDataLen);
/** Offer an extension object; return true if the loader takes it. */
public boolean addExtension(Object extension);

/** The whole document is in <code>docData</code>. */
public void setDocInput(byte[] docData, int docDataOff, int docDataLen);
/** The document is <code>startBytes</code> followed by the rest of <code>docIn</code>. */
public void setDocStartInput(InputStream docIn, byte[] startBytes, int startBytesLen);
/**
 * These document settings match the options of FISTdocLoadConfig.
 */
public void setDocURL(URL docURL);
public void setDocFile(File docFile);
/** A cache file that the data read should be written to, if it is open for writing. */
public void setDocCachedFile(FISTcachedFile docFile);
public void setDocMetadata(String metadata);
public void setDocDefaultName(String defaultName);
public void setDocOverrideUID(String overrideUID);
/** Make one page per part for documents that have no views. */
public void setMakePages(boolean makePages);

/**
 * These load settings match those of FISTdocLoadStatus.
 */
public void setUrlOpener(FISTurlOpener urlOpener);
public void setDontCacheStreams(boolean dontCacheStreams);
public void setCookies(Hashtable cookies);
/**
 * FISTdocLoadStatus implements FISTnetResponseDest.
 */
public void setNetResponseDest(FISTnetResponseDest responseDest);
public void setNotify(FISTdocLoadNotify notify);
public void setProgress(FISTprogress progress);
public void setMemoryPolicy(FISTmemoryPolicy memPolicy);
public void setSharedFonts(SharedFISTfonts sharedFonts);

/** Load only the annotations of the document.
  * @return False if this loader cannot load annotations alone.
  */
public boolean setSpecialAnnotMode();

/**
 * Called after the input and settings are set; the result is then taken with getDoc().
 */
public void loadDoc();

/** The document loaded, or <code>null</code> if nothing could be loaded. */
public FISTdoc getDoc();
/** The annotations loaded in special annotation mode; the loader keeps none of them. */
public Vector takeDocAnnots();
/**
 * The counterpart of FISTdocLoadStatus.getBytesRead().
 */
public int getBytesRead();
/** The document can be loaded only from a single buffer. */
public boolean getNeedsSingleBuffer();
public boolean getMemoryFailed();
}
