package pririVex.doc.load;

import pririVex.FISTnetResponseDest;
import pririVex.FISTprogress;
import pririVex.FISTurlOpener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/** How a document is to be loaded (cache, cookies, single buffer, progress, notify) and
  * what happened while loading it (bytes read, HTTP response, I/O errors, memory failure).
  * @see FISTdocLoadUtils
  */
public class FISTdocLoadStatus implements FISTnetResponseDest
{
	//	how to load
	private FISTurlOpener		itsUrlOpener = null;
	private boolean				itsDontCacheStreams = false;
	private String				itsCache = null;
	private Hashtable			itsCookies = null;
	private boolean				itsUseSingleBuffer = false;
	private FISTdocLoadNotify	itsNotify = null;
	private FISTprogress		itsProgress = null;

	//	what happened
	private int					itsBytesRead = -1;
	private int					itsResponseCode = -1;
	private String				itsResponseMessage = null;
	private String				itsResponseContent = null;
	private Vector				itsIoErrors = null;
	private boolean				itsNeedsSingleBuffer = false;
	private boolean				itsOutOfMemory = false;

/**
 * Every accessor locks this object, so settings and results can be read from another thread while
 * a load runs.
 */
public synchronized void setUrlOpener(FISTurlOpener uo) { itsUrlOpener = uo; }
public synchronized FISTurlOpener getUrlOpener() { return itsUrlOpener; }

public synchronized void setDontCacheStreams(boolean dontCache) { itsDontCacheStreams = dontCache; }
public synchronized boolean getDontCacheStreams() { return itsDontCacheStreams; }

/** Name of the file cache to keep the loaded data in, or <code>null</code> for none. */
public synchronized void setCache(String cacheName) { itsCache = cacheName; }
public synchronized String getCache() { return itsCache; }

/** Add cookies (name to value) to send with the requests; later ones replace earlier ones of the same name. */
public synchronized void addCookies(Hashtable cookies) {
	// Null adds nothing; the table is made on first use, so getCookies() stays null until cookies
	// are added.
	if (cookies == null) return;
	if (itsCookies == null) itsCookies = new Hashtable();
	itsCookies.putAll(cookies);
}
/**
 * The table itself is returned, so changes to it show here.
 */
public synchronized Hashtable getCookies() { return itsCookies; }

/** Read the whole document into one buffer before handing it to the loader. */
public synchronized void useSingleBuffer() { itsUseSingleBuffer = true; }
public synchronized boolean getUseSingleBuffer() { return itsUseSingleBuffer; }

public synchronized void setNotify(FISTdocLoadNotify notify) { itsNotify = notify; }
public synchronized FISTdocLoadNotify getNotify() { return itsNotify; }

public synchronized void setProgress(FISTprogress progress) { itsProgress = progress; }
public synchronized FISTprogress getProgress() { return itsProgress; }

public synchronized void setBytesRead(int bytesRead) { itsBytesRead = bytesRead; }
/** Bytes read, or -1 if nothing was read. */
public synchronized int getBytesRead() { return itsBytesRead; }

public synchronized void addIoError(String error) {
	// Null errors are dropped.
	if (error == null) return;
	if (itsIoErrors == null) itsIoErrors = new Vector();
	itsIoErrors.addElement(error);
}
/** The I/O errors in the order they happened, or <code>null</code> if there were none. */
public synchronized String[] getIoErrors() {
	if (itsIoErrors == null) return null;
	// A copy is returned, so callers cannot change the list.
	String[] ret = new String[itsIoErrors.size()];
	itsIoErrors.copyInto(ret);
	return ret;
}

/** The loader can only load this document from a single buffer: load it again that way. */
public synchronized void setNeedsSingleBuffer() { itsNeedsSingleBuffer = true; }
public synchronized boolean getNeedsSingleBuffer() { return itsNeedsSingleBuffer; }

public synchronized void setOutOfMemory() { itsOutOfMemory = true; }
public synchronized boolean getOutOfMemory() { return itsOutOfMemory; }

//	FISTnetResponseDest

public synchronized void addRedirect(int code, String loc) {
	// Redirects are kept among the I/O errors, with code and location.
	addIoError("REDIRECT " + code + ": " + loc);
}
public synchronized void setResponseCode(int code) { itsResponseCode = code; }
/** HTTP response code, or -1 if there was no HTTP response. */
public synchronized int getResponseCode() { return itsResponseCode; }
public synchronized void setResponseMessage(String msg) { itsResponseMessage = msg; }
public synchronized String getResponseMessage() { return itsResponseMessage; }

/** Keep the content sent with an error response, read byte by byte as characters. */
public void readResponseContent(InputStream in) {
	// Each byte becomes one char; multibyte text is not decoded.
	StringBuffer buf = new StringBuffer();
	try {
		// Reads to the end of the stream; after an exception the bytes read so far are kept.
		for (int c; (c = in.read()) >= 0; ) buf.append((char) c);
	}
	catch (IOException ioe) {
		addIoError("IO EXCEPTION: " + ioe.getMessage());
	}
	// The stream is read without the lock; only storing the result takes it, so other calls wait
	// for no slow read.
	synchronized (this) { itsResponseContent = new String(buf); }
}
public synchronized String getResponseContent() { return itsResponseContent; }
}
