package pririVex.doc.load;

import pririVex.BaseFIST;
import pririVex.ByteFISTwriter;
import pririVex.FISTcachedFile;
import pririVex.FISTmemoryPolicy;
import pririVex.FISTnetResponseDest;
import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.FISTurlOpener;
import pririVex.doc.BaseFISTdocPart;
import pririVex.doc.BaseFISTdocPicture;
import pririVex.doc.BaseFISTdocView;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPartsView;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocProps;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.StdFISTdocImage;
import pririVex.doc.StdFISTdocLinkable;
import pririVex.doc.StdFISTdocViewPage;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.StdFISTfontFamily;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

//=====================================================================================================
// CLASS:       BaseFISTdocLoader
/**
 * Base of the document loaders. It reads the input (a byte array, or the first bytes and a
 * stream, kept as read so that a loader may go back with position()), with big or little endian
 * words, bytes pushed back in front, and a limit on the bytes a record may read that a loader can
 * extend through expandMaxRead(). It builds the LoadedFISTdoc: parts, pages of one view, parts
 * views, resources, messages and annotations. A loader made from another one (an IOCA image in a
 * MO:DCA page) reads from that one's input and hands its parts back through finishLoad().
 * Subclasses give bufIsCompatible() and mainDocLoad().
 */
public abstract class BaseFISTdocLoader extends BaseFIST implements FISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES: input
	private BaseFISTdocLoader	itsParent = null;		// loader we read from, if any
	private byte[]				itsBuf = null;			// data read so far
	private int					itsBufOff = 0;			// document start in itsBuf
	private int					itsBufEnd = 0;			// end of the valid data in itsBuf
	/**
	 * itsBufOff + itsPos is the buffer index of the next byte; it stays at or below itsBufEnd.
	 */
	private int					itsPos = 0;				// read position, relative to itsBufOff
	private InputStream			itsIn = null;			// rest of the document, if streamed
	private ByteFISTwriter		itsCacheWriter = null;	// cache file written while reading
	private FISTcachedFile		itsCachedFile = null;
	private boolean				itsReadFailed = false;	// reading the stream failed before its end
	private byte[]				itsPushed = null;		// bytes pushed in front of the input
	private int					itsPushedStart = 0;
	private int					itsPushedEnd = 0;
	/**
	 * Counts down only for bytes actually returned, pushed bytes included.
	 */
	private int					itsMaxRead = -1;		// bytes the current record may read, -1 = all
	private boolean				itsInMaxRead = false;	// inside finishMaxRead() or expandMaxRead()
	private boolean				itsBigEndian = true;
	
	// INSTANCE VARIABLES: settings
	private URL					itsDocURL = null;
	private File				itsDocFile = null;
	private String				itsMetadata = null;
	private String				itsDefaultName = null;
	private String				itsOverrideUID = null;
	private boolean				itsMakePages = false;
	private FISTurlOpener		itsUrlOpener = null;
	private boolean				itsDontCacheStreams = false;
	private Hashtable			itsCookies = null;
	private FISTnetResponseDest	itsResponseDest = null;
	private FISTdocLoadNotify	itsNotify = null;
	private FISTprogress		itsProgress = null;
	private SharedFISTfonts		itsSharedFonts = null;
	private boolean				itsUsesViews = false;
	private boolean				itsDisabled = false;
	private boolean				itsNeedsSingleBuffer = false;
	
	// INSTANCE VARIABLES: results
	private LoadedFISTdoc		itsDoc = null;
	private boolean				itsDocTaken = false;
	private boolean				itsValid = false;
	private boolean				itsCompleted = false;
	private boolean				itsPartialNotified = false;
	private LoadedView			itsView = null;
	private int					itsNumPages = 0;
	private Vector				itsLoadErrors = null;
	private Vector				itsLoadWarnings = null;
	private Vector				itsLoadNotifications = null;
	private boolean				itsSpecialAnnotMode = false;
	private Vector				itsDocAnnots = null;


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	protected BaseFISTdocLoader() {}


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT (INHERIT): read from the input of another loader, with its settings
	protected BaseFISTdocLoader(BaseFISTdocLoader toInheritFrom) {
		// A child keeps no buffer of its own: readRawC() reads through the parent, and position()
		// and getBytesRead() refuse.
		itsParent = toInheritFrom;
		if (toInheritFrom == null) return;
		itsBigEndian = toInheritFrom.itsBigEndian;
		itsProgress = toInheritFrom.itsProgress;
		itsSharedFonts = toInheritFrom.itsSharedFonts;
		itsSpecialAnnotMode = toInheritFrom.itsSpecialAnnotMode;
		itsUrlOpener = toInheritFrom.itsUrlOpener;
		itsDontCacheStreams = toInheritFrom.itsDontCacheStreams;
		itsCookies = toInheritFrom.itsCookies;
		// Settings are copied once; later changes to the parent do not reach this loader.
		setMemPolicy(toInheritFrom.getMemPolicy());
	}


	//-----------------------------------------------------------------------------------------
	// ABSTRACT: the format
	protected abstract boolean bufIsCompatible(byte[] buf, int off, int len);
	protected abstract void mainDocLoad(FISTpropsObj docProps);


	//-----------------------------------------------------------------------------------------
	// HOOKS
	/** Called after mainDocLoad(), or by finishLoad() for a loader whose mainDocLoad() was not run. */
	protected void docLoadComplete() {}
	/** Called when the record limit of setMaxRead() is used up; may set a new limit. */
	protected void expandMaxRead() {}
	/** Test if this loader can load the annotations alone. */
	protected boolean canLoadSpecialAnnots() { return false; }
	/** Type given to the parts this loader makes. */
	protected String getLoadPartType() { return null; }
	/** Name given to the parts this loader makes. */
	protected String getLoadPartName() { return null; }
	/** Set the page variables of an annotation loaded in special annotation mode. */
	protected void setAnnotPageVars(Object annot) {}


	//=========================================================================================
	// FISTdocLoader
	public boolean canLoadDoc(byte[] docData, int docDataOff, int docDataLen) {
		// An empty or null buffer is refused without asking the subclass.
		if (docData == null || docDataLen <= 0) return false;
		return bufIsCompatible(docData, docDataOff, docDataLen);
	}
	
	public boolean addExtension(Object extension) { return false; }
	
	public synchronized void setDocInput(byte[] docData, int docDataOff, int docDataLen) {
		// The array is kept, not copied; reading stops at docDataOff + docDataLen, not at the
		// array end.
		itsBuf = docData;
		itsBufOff = docDataOff;
		itsBufEnd = docDataOff + docDataLen;
		itsPos = 0;
		itsIn = null;
	}
	
	public synchronized void setDocStartInput(InputStream docIn, byte[] startBytes, int startBytesLen) {
		// At least 4096 bytes, so fill() always has room to read into and a length to double.
		itsBuf = new byte[Math.max(startBytesLen, 4096)];
		if (startBytesLen > 0) System.arraycopy(startBytes, 0, itsBuf, 0, startBytesLen);
		itsBufOff = 0;
		itsBufEnd = startBytesLen;
		itsPos = 0;
		itsIn = docIn;
	}
	
	public synchronized void setDocURL(URL docURL) { itsDocURL = docURL; }
	public synchronized void setDocFile(File docFile) { itsDocFile = docFile; }
	public synchronized void setDocCachedFile(FISTcachedFile docFile) { itsCachedFile = docFile; }
	public synchronized void setDocMetadata(String metadata) { itsMetadata = metadata; }
	public synchronized void setDocDefaultName(String defaultName) { itsDefaultName = defaultName; }
	public synchronized void setDocOverrideUID(String overrideUID) { itsOverrideUID = overrideUID; }
	public synchronized void setMakePages(boolean makePages) { itsMakePages = makePages; }
	public synchronized void setUrlOpener(FISTurlOpener urlOpener) { itsUrlOpener = urlOpener; }
	public synchronized void setDontCacheStreams(boolean dontCache) { itsDontCacheStreams = dontCache; }
	public synchronized void setCookies(Hashtable cookies) { itsCookies = cookies; }
	public synchronized void setNetResponseDest(FISTnetResponseDest responseDest) { itsResponseDest = responseDest; }
	public synchronized void setNotify(FISTdocLoadNotify notify) { itsNotify = notify; }
	public synchronized void setProgress(FISTprogress progress) { itsProgress = progress; }
	public void setMemoryPolicy(FISTmemoryPolicy memPolicy) { setMemPolicy(memPolicy); }
	public synchronized void setSharedFonts(SharedFISTfonts sharedFonts) { itsSharedFonts = sharedFonts; }
	
	public boolean setSpecialAnnotMode() {
		if (!canLoadSpecialAnnots()) return false;
		itsSpecialAnnotMode = true;
		return true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// LOAD DOC
	public void loadDoc() {
		// A loader loads once; later calls do nothing.
		if (itsDoc != null) return;
		itsDoc = new LoadedFISTdoc();
		
		//	name: the default name, else the file name of the URL or file; UID: the override, else the URL or file
		String path = null;
		if (itsDocURL != null) {
			itsDoc.setDocURL(itsDocURL);
			path = itsDocURL.getFile();
		}
		else if (itsDocFile != null) path = itsDocFile.getPath();
		String name = itsDefaultName;
		if (name == null && path != null) {
			// Query strips before taking the last segment: "/docs/a.afp?x=1" gives the name
			// "a.afp".
			int q = path.indexOf('?');
			if (q >= 0) path = path.substring(0, q);
			name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
		}
		itsDoc.setDocName(name);
		String uid = itsOverrideUID;
		if (uid == null && itsDocURL != null) uid = itsDocURL.toExternalForm();
		if (uid == null && itsDocFile != null) uid = itsDocFile.getPath();
		itsDoc.setDocUID(uid);
		// Made before loading, so the view exists even if no page is ever added.
		if (itsUsesViews) getView();
		
		//	cache what is read, if the cache file is open for writing
		if (itsCachedFile != null && itsIn != null) {
			itsCacheWriter = itsCachedFile.getWriter();
			// The start bytes were read before the writer existed, so they go first to keep the
			// cache in stream order.
			if (itsCacheWriter != null && itsBufEnd > 0) itsCacheWriter.writeBytes(itsBuf, 0, itsBufEnd);
		}
		
		FISTdocProps props = new FISTdocProps();
		if (itsMetadata != null) props.addStringProp("Metadata", itsMetadata);
		boolean ok = false;
		// The finally block sets the props, builds pages and links and closes the cache even when
		// mainDocLoad() throws; then ok stays false and the cache is marked failed.
		try {
			if (!itsDisabled) mainDocLoad(props);
			// docLoadComplete() runs at most once, even if the subclass already called
			// finishLoad(this).
			if (!itsCompleted) {
				itsCompleted = true;
				docLoadComplete();
			}
			ok = true;
		}
		finally {
			itsDoc.setDocProps(props);
			finishDoc();
			finishCache(ok);
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FINISH DOC: pages, links and leftover messages
	private void finishDoc() {
		int numParts = itsDoc.getNumDocParts();
		// Pages are only made when no view exists; a loader using views makes its own.
		if (itsMakePages && itsView == null) {
			for (int i = 0; i < numParts; i++) {
				StdFISTdocViewPage page = new StdFISTdocViewPage();
				page.addPagePart(itsDoc.getDocPart(i), null);
				addPage(page);
			}
		}
		// Links resolve only against this document.
		StdFISTdocLinkable.linkAll(itsDoc, new FISTdoc[] {itsDoc});
		// Messages added after the last part was made go to that part; with no parts they stay in
		// the loader.
		if (numParts > 0) {
			FISTdocPart last = itsDoc.getDocPart(numParts - 1);
			if (last instanceof BaseFISTdocPart) {
				((BaseFISTdocPart)last).insertErrors(takeLoadErrors());
				((BaseFISTdocPart)last).insertWarnings(takeLoadWarnings());
				((BaseFISTdocPart)last).insertNotifications(takeLoadNotifications());
			}
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FINISH CACHE: the rest of the stream goes to the cache file too
	private void finishCache(boolean ok) {
		if (itsCacheWriter == null) return;
		try {
			// The rest of the stream is cached only after a good load, so the cache holds the
			// whole document.
			if (ok) while (fill()) {}
			if (itsReadFailed) ok = false;
		}
		catch (RuntimeException re) {
			ok = false;
		}
		itsCacheWriter = null;
		// finishWrite() is called once per writer, since the writer is dropped first.
		itsCachedFile.finishWrite(ok);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FINISH LOAD of a loader reading from this one (or of this one)
	protected void finishLoad(BaseFISTdocLoader loader) {
		if (loader == null) return;
		// A child that never loaded gets an empty document, so the loop below has something to
		// read.
		if (loader.itsDoc == null) loader.itsDoc = new LoadedFISTdoc();
		if (!loader.itsCompleted) {
			loader.itsCompleted = true;
			loader.docLoadComplete();
		}
		// finishLoad(this) only completes; it must not copy this loader's parts into itself.
		if (loader == this) return;
		if (itsDoc == null) return;
		for (int i = 0; i < loader.itsDoc.getNumDocParts(); i++) {
			itsDoc.addDocPart(loader.itsDoc.getDocPart(i));
		}
		// The child's messages are taken, so it keeps none of its own.
		addAll(itsLoadErrors = vec(itsLoadErrors), loader.takeLoadErrors());
		addAll(itsLoadWarnings = vec(itsLoadWarnings), loader.takeLoadWarnings());
		addAll(itsLoadNotifications = vec(itsLoadNotifications), loader.takeLoadNotifications());
		Vector annots = loader.takeDocAnnots();
		if (annots != null) {
			if (itsDocAnnots == null) itsDocAnnots = new Vector();
			for (int i = 0; i < annots.size(); i++) itsDocAnnots.addElement(annots.elementAt(i));
		}
	}
	
	private static Vector vec(Vector v) { return (v == null) ? new Vector() : v; }
	private static void addAll(Vector v, String[] s) {
		for (int i = 0; s != null && i < s.length; i++) v.addElement(s[i]);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// RESULTS
	public synchronized FISTdoc getDoc() {
		if (itsDoc == null) return null;
		// Null until something was loaded or validate() was called. Once returned, localDestroy()
		// leaves the document alone.
		if (!itsValid && itsDoc.getNumDocParts() <= 0 && itsNumPages <= 0 && itsDoc.getNumDocPartsViews() <= 0) return null;
		itsDocTaken = true;
		return itsDoc;
	}
	
	public synchronized Vector takeDocAnnots() {
		Vector ret = itsDocAnnots;
		itsDocAnnots = null;
		return ret;
	}
	
	/** Bytes read from the input so far. */
	public synchronized int getBytesRead() {
		// A child reads through its parent, so it reports none of its own bytes. Bytes are counted
		// as buffered, which can be ahead of the read position.
		if (itsParent != null) return 0;
		return itsBufEnd - itsBufOff;
	}
	
	public synchronized boolean getNeedsSingleBuffer() { return itsNeedsSingleBuffer; }
	/** This loader can only read its format from a single buffer (see FISTdocLoadStatus.useSingleBuffer). */
	protected synchronized void setNeedsSingleBuffer() { itsNeedsSingleBuffer = true; }
	
	public boolean getMemoryFailed() { return getMemFailed(); }
	
	
	//=========================================================================================
	// INPUT
	
	//-----------------------------------------------------------------------------------------
	// FILL: read more of the stream into the buffer; false at its end
	private boolean fill() {
		if (itsIn == null) return false;
		// The buffer doubles and keeps every earlier byte, so position() can still go back. On
		// memory failure the input ends and the read is marked failed.
		if (itsBufEnd >= itsBuf.length) {
			byte[] nb = newByteArray(itsBuf.length * 2);
			if (nb == null) {
				setMemFailed();
				itsReadFailed = true;
				return false;
			}
			System.arraycopy(itsBuf, 0, nb, 0, itsBufEnd);
			itsBuf = nb;
		}
		int n;
		try {
			n = itsIn.read(itsBuf, itsBufEnd, itsBuf.length - itsBufEnd);
		}
		catch (IOException ioe) {
			addLoadError("IO EXCEPTION: " + ioe.getMessage());
			itsReadFailed = true;
			n = -1;
		}
		// At the end or on an error the stream is closed; from then on fill() returns false.
		if (n <= 0) {
			try { itsIn.close(); } catch (IOException ioe) {}
			itsIn = null;
			return false;
		}
		// Each new chunk reaches the cache in stream order.
		if (itsCacheWriter != null) itsCacheWriter.writeBytes(itsBuf, itsBufEnd, n);
		itsBufEnd += n;
		return true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// READ RAW C: next input byte, before any decompression, or -1
	protected int readRawC() {
		// At the limit, expandMaxRead() may set a new one. itsInMaxRead stops a second call when
		// expandMaxRead() itself reads or finishMaxRead() skips; then the read ends with -1.
		if (itsMaxRead == 0) {
			if (itsInMaxRead) return -1;
			itsInMaxRead = true;
			try { expandMaxRead(); }
			finally { itsInMaxRead = false; }
			if (itsMaxRead == 0) return -1;
		}
		int c;
		// Pushed bytes come before the parent or buffer and count against the limit.
		if (itsPushedStart < itsPushedEnd) c = itsPushed[itsPushedStart++] & 0xff;
		else if (itsParent != null) c = itsParent.readRawC();
		else {
			if (itsBuf == null) return -1;
			// In array mode input ends at itsBufEnd. A stream is read on demand.
			if (itsBufOff + itsPos >= itsBufEnd && !fill()) return -1;
			c = itsBuf[itsBufOff + itsPos++] & 0xff;
		}
		if (c >= 0 && itsMaxRead > 0) itsMaxRead--;
		return c;
	}
	
	/** Next byte as 0..255, or -1 at the end of the input or of the record. */
	protected int readC() { return readRawC(); }
	
	/** Read 16 bits, in the byte order of setBigEndian(); -1 at the end. */
	protected int readWord() {
		int a = readC(), b = readC();
		if (a < 0 || b < 0) return -1;
		// Bytes 0x12, 0x34 give 0x1234 big endian and 0x3412 little endian.
		return itsBigEndian ? ((a << 8) | b) : ((b << 8) | a);
	}
	
	protected int readSWord() {
		int w = readWord();
		// Sign-extends: 0xfffe gives -2.
		return (w < 0) ? w : (short) w;
	}
	
	/** Read 24 bits; -1 at the end. */
	protected int read24Word() {
		int a = readC(), b = readC(), c = readC();
		if (a < 0 || b < 0 || c < 0) return -1;
		return itsBigEndian ? ((a << 16) | (b << 8) | c) : ((c << 16) | (b << 8) | a);
	}
	
	protected int readS24Word() {
		int w = read24Word();
		// Shifting up 8 and arithmetically back sign-extends: 0x800000 gives -8388608.
		return (w < 0) ? w : ((w << 8) >> 8);
	}
	
	/** Read 32 bits; -1 at the end. */
	protected int readDWord() {
		int a = readC(), b = readC(), c = readC(), d = readC();
		if (a < 0 || b < 0 || c < 0 || d < 0) return -1;
		return itsBigEndian ? ((a << 24) | (b << 16) | (c << 8) | d) : ((d << 24) | (c << 16) | (b << 8) | a);
	}
	
	/** Read up to len bytes; returns the number read. */
	protected int readBytes(byte[] buf, int off, int len) {
		int n = 0;
		// Stops early at the end of input or record; buf needs room from off to off+len.
		for (int c; n < len && (c = readC()) >= 0; n++) buf[off + n] = (byte) c;
		return n;
	}
	
	/** Skip up to n bytes; returns the number skipped. */
	protected int skipBytes(int n) {
		int i = 0;
		while (i < n && readC() >= 0) i++;
		return i;
	}
	
	/** Read chars until <code>term</code> (not kept) or the end; null if nothing was there. */
	protected String readStringUntil(int term) {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = readC()) >= 0 && c != term) sb.append((char) c);
		// A terminator read first gives "", while an end with nothing read gives null.
		if (c < 0 && sb.length() == 0) return null;
		return new String(sb);
	}
	
	/** Go to an offset from the start of the document; false if it is past the end. */
	protected boolean position(int pos) {
		// Pushed bytes are dropped and the stream read on until pos is buffered. pos equal to the
		// length is allowed. The record limit is left as it is.
		if (itsParent != null || itsBuf == null || pos < 0) return false;
		itsPushedStart = itsPushedEnd = 0;
		while (itsBufOff + pos > itsBufEnd) {
			if (!fill()) return false;
		}
		itsPos = pos;
		return true;
	}
	
	protected void setBigEndian(boolean bigEndian) { itsBigEndian = bigEndian; }
	
	/** Put a byte in front of the input; pushed bytes are read in the order pushed. */
	protected void pushByte(byte b) {
		// Once every pushed byte is read, the array is reused from the start instead of growing.
		if (itsPushedStart >= itsPushedEnd) itsPushedStart = itsPushedEnd = 0;
		if (itsPushed == null) itsPushed = new byte[64];
		if (itsPushedEnd >= itsPushed.length) {
			byte[] np = new byte[itsPushed.length * 2];
			System.arraycopy(itsPushed, 0, np, 0, itsPushedEnd);
			itsPushed = np;
		}
		itsPushed[itsPushedEnd++] = b;
	}
	
	/** Let the current record read only <code>maxRead</code> more bytes; -1 for no limit. */
	protected void setMaxRead(int maxRead) { itsMaxRead = maxRead; }
	
	/** End the record: skip what it did not read if <code>skipRest</code>, then lift the limit. */
	protected void finishMaxRead(boolean skipRest) {
		// The skip must not trigger expandMaxRead(), so itsInMaxRead is held. The limit is lifted
		// even if the input ends first.
		if (skipRest && itsMaxRead > 0) {
			boolean was = itsInMaxRead;
			itsInMaxRead = true;
			try { while (itsMaxRead > 0 && readRawC() >= 0) {} }
			finally { itsInMaxRead = was; }
		}
		itsMaxRead = -1;
	}
	
	
	//=========================================================================================
	// MESSAGES
	protected synchronized void addLoadError(String msg) { if (msg != null) (itsLoadErrors = vec(itsLoadErrors)).addElement(msg); }
	protected synchronized void addLoadWarning(String msg) { if (msg != null) (itsLoadWarnings = vec(itsLoadWarnings)).addElement(msg); }
	protected synchronized void addLoadNotification(String msg) { if (msg != null) (itsLoadNotifications = vec(itsLoadNotifications)).addElement(msg); }
	
	private static String[] take(Vector v) {
		// Empty gives null, not an empty array. The vector is cleared so a message is taken once.
		if (v == null || v.size() == 0) return null;
		String[] ret = new String[v.size()];
		v.copyInto(ret);
		v.removeAllElements();
		return ret;
	}
	/** The errors added since the last take, or null. */
	protected synchronized String[] takeLoadErrors() { return take(itsLoadErrors); }
	protected synchronized String[] takeLoadWarnings() { return take(itsLoadWarnings); }
	protected synchronized String[] takeLoadNotifications() { return take(itsLoadNotifications); }
	
	
	//=========================================================================================
	// PROGRESS
	/** Progress over the pages of the document, or null. */
	protected FISTprogress getDocProgress() { return itsProgress; }
	
	/** Progress within the current page (the first sub progress of the document's), or null. */
	protected FISTprogress getPageProgress() {
		if (itsProgress == null) return null;
		// The page progress is the sub named first; no subs means none.
		String[] subs = itsProgress.getSubNames();
		if (subs == null || subs.length == 0) return null;
		return itsProgress.getSub(subs[0]);
	}
	
	
	//=========================================================================================
	// DOCUMENT BUILDING
	
	protected void setFileExt(String fileExt) { if (itsDoc != null) itsDoc.setDocFileExt(fileExt); }
	protected void setDefaultPrintOrientation(String orientation) { if (itsDoc != null) itsDoc.setDefaultPrintOrientation(orientation); }
	protected void addResource(String name, Object resource) { if (itsDoc != null) itsDoc.addDocResource(name, resource); }
	protected void addPartsView(FISTdocPartsView view) { if (itsDoc != null) itsDoc.addDocPartsView(view); }
	/** The document is loaded even if it has no parts or pages (resources only). */
	protected void validate() { itsValid = true; }
	/** The document has one view, even before it has pages. */
	protected void usesViews() { itsUsesViews = true; }
	/** Licence: this document type is not registered, so nothing is loaded. */
	protected void d() { itsDisabled = true; }
	
	/** Add a part made by this loader, with the messages gathered so far. */
	protected void addPart(FISTdocPart part) {
		if (itsDoc == null || part == null) return;
		itsDoc.addDocPart(part);
	}
	
	/** Add an image part showing <code>raster</code>. */
	protected FISTdocImage addRaster(FISTraster raster) {
		if (raster == null || itsDoc == null) return null;
		if (raster.getMemoryFailed()) setMemFailed();
		// The part takes every message gathered since the last take.
		StdFISTdocImage image = new StdFISTdocImage(getLoadPartType(), getLoadPartName(), raster,
			takeLoadErrors(), takeLoadWarnings(), takeLoadNotifications());
		addPart(image);
		return image;
	}
	
	/** Add a picture part that draws <code>graphic</code>. */
	protected FISTdocPicture addGraphic(FISTgraphic graphic) {
		if (graphic == null || itsDoc == null) return null;
		LoadedPicture pic = new LoadedPicture(getLoadPartType(), getLoadPartName(), graphic,
			takeLoadErrors(), takeLoadWarnings(), takeLoadNotifications());
		addPart(pic);
		return pic;
	}
	
	private LoadedView getView() {
		if (itsView == null && itsDoc != null) {
			itsView = new LoadedView();
			itsDoc.addDocView(itsView);
		}
		return itsView;
	}
	
	/** Add a page to the document's view. */
	protected void addPage(FISTdocViewPage page) {
		if (page == null || getView() == null) return;
		itsView.addViewPage(page);
		// Counted for getDoc(), which accepts a document that has pages but no parts.
		itsNumPages++;
	}
	
	/** Annotations found with a page: in special annotation mode they are collected for
	  * takeDocAnnots(), else the page starts with them. */
	protected void addLoadedAnnots(FISTdocViewPage page, Vector annots) {
		// In special mode each annotation gets its page variables before it is collected.
		if (annots == null || annots.size() == 0) return;
		if (itsSpecialAnnotMode) {
			if (itsDocAnnots == null) itsDocAnnots = new Vector();
			for (int i = 0; i < annots.size(); i++) {
				Object annot = annots.elementAt(i);
				setAnnotPageVars(annot);
				itsDocAnnots.addElement(annot);
			}
		}
		else if (itsDoc != null) {
			FISTdocViewPageSpec spec = new FISTdocViewPageSpec();
			spec.addAnnots(annots);
			itsDoc.addLoadedPageSpec(page, spec);
		}
	}
	
	/** Start the annotations of a document in special annotation mode. */
	protected void initDocAnnots() { itsDocAnnots = new Vector(); }
	protected boolean specialAnnotMode() { return itsSpecialAnnotMode; }
	
	/** Test if someone wants to show the document before it is loaded. */
	protected boolean supportPartial() { return itsNotify != null; }
	
	/** Tell the notify, once, that the document can be shown. */
	protected void notifyPartial() {
		FISTdocLoadNotify notify;
		// The notify is called outside the lock, so its callback may call synchronized methods of
		// this loader.
		synchronized (this) {
			if (itsPartialNotified || itsNotify == null || itsDoc == null) return;
			itsPartialNotified = true;
			notify = itsNotify;
		}
		notify.docLoadNotifyPartialReady(this, itsDoc);
	}
	
	
	//=========================================================================================
	// FONTS
	/** A family of the system font <code>face</code> (plain, bold, italic, bold italic), or null. */
	protected FISTfontFamily getFontFamily(String face) {
		if (itsSharedFonts == null || face == null) return null;
		// Styles 0 to 3 are plain, bold, italic and bold italic. Without a plain font there is no
		// family; a missing style is left unset.
		FISTfont font = itsSharedFonts.getMakeSystemFont(null, face, false, 0);
		if (font == null) return null;
		StdFISTfontFamily family = new StdFISTfontFamily(true, font);
		if ((font = itsSharedFonts.getMakeSystemFont(null, face, false, 1)) != null) family.setBold(font);
		if ((font = itsSharedFonts.getMakeSystemFont(null, face, false, 2)) != null) family.setItalic(font);
		if ((font = itsSharedFonts.getMakeSystemFont(null, face, false, 3)) != null) family.setBoldItalic(font);
		return family;
	}
	
	
	//=========================================================================================
	// NUMBERS
	protected static int d2i(double d) { return (int) Math.floor(d + 0.5); }
	protected static int d2i_ceil(double d) { return (int) Math.ceil(d); }
	
	
	//-----------------------------------------------------------------------------------------
	// LOCAL DESTROY: a document nobody took goes with the loader
	protected void localDestroy() {
		// A document handed out by getDoc() belongs to the caller and is not destroyed here.
		if (itsDoc != null && !itsDocTaken) itsDoc.destroy();
		itsDoc = null;
		itsView = null;
		itsParent = null;
		itsBuf = null;
		itsPushed = null;
		if (itsIn != null) {
			try { itsIn.close(); } catch (IOException ioe) {}
			itsIn = null;
		}
		itsDocAnnots = null;
		itsLoadErrors = itsLoadWarnings = itsLoadNotifications = null;
		super.localDestroy();
	}
	
	
	//=========================================================================================
	// PARTS AND VIEW OF A LOADED DOCUMENT
	private static class LoadedPicture extends BaseFISTdocPicture {
		LoadedPicture(String type, String name, FISTgraphic graphic, String[] errors, String[] warnings, String[] notifications) {
			setType(type);
			setName(name);
			setGraphic(graphic);
			setErrors(errors);
			setWarnings(warnings);
			setNotifications(notifications);
		}
	}
	
	private static class LoadedView extends BaseFISTdocView {
		void addViewPage(FISTdocViewPage page) { addPage(page); }
	}

}//END of CLASS
