package pririVex.doc.load;

import pririVex.ByteFISTbuffer;
import pririVex.FISTcachedFile;
import pririVex.FISTfileCache;
import pririVex.FISTmemoryPolicy;
import pririVex.FISTnetUtils;
import pririVex.FISTprogress;
import pririVex.FISTurlOpener;
import pririVex.LocalFISTenvironment;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.imaging.SharedFISTfonts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
* This public class holds a set of utility functions to load documents.
* 
*/

public class FISTdocLoadUtils {
	
	/**
	* The sole instance of this class.
	*/
	private static FISTdocLoadUtils itsSoleInstance = null;
	
	/**
	* Get the sole instance of this class.
	* 
	* @return The sole instance of this class.
	*/
	private static synchronized FISTdocLoadUtils getInstance() {
		// Created lazily on first use; the method is synchronized so concurrent first calls still
		// share one instance.
		if (itsSoleInstance == null) itsSoleInstance = new FISTdocLoadUtils();
		return itsSoleInstance;
	}
	
	/**
	* Close a stream, ignoring errors.
	* 
	* @param in The stream to close, or null.
	*/
	private static void closeStream(InputStream in) {
		if (in == null) return;
		try {
			in.close();
		}
		catch (IOException ioe) {}
	}
	
	/**
	* The primary domain specific document loader classes. We will create at most one of every
	* such class, and use it subsequently to load documents that pass its canLoadDoc() method.
	*/
	private Vector itsPrimaryLoaderClasses = new Vector();
	
	/**
	* The primary domain specific document loaders.
	*/
	private Vector itsPrimaryLoaders = new Vector();
	
	/**
	* The primary domain specific document loader backup classes. We will create at most one of every
	* such class, and use it subsequently to load documents that pass its canLoadDoc() method, if all
	* primary loaders have failed.
	*/
	private Vector itsPrimaryBackupLoaderClasses = new Vector();
	
	/**
	* The primary domain specific backup document loaders.
	*/
	private Vector itsPrimaryBackupLoaders = new Vector();
	
	/**
	* The secondary domain specific document loader classes. We will create at most one of every
	* such class, and use it subsequently to load documents that pass its canLoadDoc() method,
	* if all primary loaders and primary backup loaders have failed.
	*/
	private Vector itsSecondaryLoaderClasses = new Vector();
	
	/**
	* The secondary domain specific document loaders.
	*/
	private Vector itsSecondaryLoaders = new Vector();
	
	/**
	* The last chance domain specific document loader classes. We will create at most one of every
	* such class, and use it subsequently to load documents that pass its canLoadDoc() method,
	* if all primary loaders, primary backup loaders, and secondary loaders have failed.
	*/
	private Vector itsLastChanceLoaderClasses = new Vector();
	
	/**
	* The last chance domain specific document loaders.
	*/
	private Vector itsLastChanceLoaders = new Vector();
	
	/**
	* The class names of the acceptable FISTdocLoader objects, or null if we accept all.
	*/
	private String[] itsValidLoaderClasses = null;
	
	/**
	* The class names of the extensions registered so far.
	*/
	private Vector itsExtensionClasses = new Vector();
	
	/**
	* The extension objects registered so far.
	*/
	private Vector itsExtensionObjects = new Vector();
	
	/**
	* Create the sole instance of this class.
	*/
	FISTdocLoadUtils() {
		// Primary loaders, tried first and in this order; the first whose canLoadDoc() accepts the
		// header wins, so a loader listed earlier takes precedence over a later one that would
		// also accept the same data.
		String[] classes = new String[] {
			"pririVex.doc.load.PackedResourcesFISTdocLoader",
			"pririVex.doc.load.TiffFISTdocLoader",
			"pririVex.doc.load.BitTiffFISTdocLoader",
			"pririVex.doc.load.PngFISTdocLoader",
			"pririVex.doc.load.BmpFISTdocLoader",
			"pririVex.doc.load.PcxFISTdocLoader",
			"pririVex.doc.load.WinfaxFISTdocLoader",
			"pririVex.doc.load.PdfFISTdocLoader",
			"pririVex.doc.load.PsFISTdocLoader",
			"pririVex.doc.load.PsFontFISTdocLoader",
			"pririVex.doc.load.JpegFISTdocLoader",
			"pririVex.doc.load.JpcFISTdocLoader",
			"pririVex.doc.load.Jp2FISTdocLoader",
			"pririVex.doc.load.Jbig2FISTdocLoader",
			"pririVex.doc.load.DwfFISTdocLoader",
			"pririVex.doc.load.XmlFISTdocLoader",
			"pririVex.doc.load.ZipFISTdocLoader",
			"pririVex.doc.load.DpViewAnnotFISTdocLoader",
		};
		// Each class name gets a parallel null slot in itsPrimaryLoaders. The two vectors must
		// stay the same length and in the same order, because getDocLoader() pairs them by index.
		for (int c = 0; c < classes.length; c++) {
			itsPrimaryLoaderClasses.addElement(classes[c]);
			itsPrimaryLoaders.addElement(null);
		}
		
		// Backup loaders are consulted only when no primary loader accepted the header.
		classes = new String[] {
			"pririVex.doc.load.AwtFISTdocLoader",
			"pririVex.doc.load.GrayAwtFISTdocLoader",
		};
		for (int c = 0; c < classes.length; c++) {
			itsPrimaryBackupLoaderClasses.addElement(classes[c]);
			itsPrimaryBackupLoaders.addElement(null);
		}
		
		// Secondary loaders are consulted only after the primary and backup tiers both found
		// nothing.
		classes = new String[] {
			"pririVex.doc.load.ModcaFISTdocLoader",
			"pririVex.doc.load.FilenetFISTdocLoader",
			"pririVex.doc.load.PclFISTdocLoader",
			"pririVex.doc.load.TruetypeFontFISTdocLoader",
			"pririVex.doc.load.IocaFISTdocLoader",
		};
		for (int c = 0; c < classes.length; c++) {
			itsSecondaryLoaderClasses.addElement(classes[c]);
			itsSecondaryLoaders.addElement(null);
		}
		
		// Last chance loaders come last, after every other tier has declined the header.
		classes = new String[] {
			"pririVex.doc.load.LinedataFISTdocLoader",
			"pririVex.doc.load.TextFISTdocLoader",
		};
		for (int c = 0; c < classes.length; c++) {
			itsLastChanceLoaderClasses.addElement(classes[c]);
			itsLastChanceLoaders.addElement(null);
		}
	}
	
	/**
	* Add the registered extensions to a FISTdocLoader object.
	* 
	* @param dl The FISTdocLoader object to add the extensions to.
	*/
	private void addExtensions(FISTdocLoader dl) {
		// itsExtensionObjects runs parallel to itsExtensionClasses. A null slot means the cached
		// instance was handed to an earlier loader, so a fresh one is created here. A non-null
		// slot holds an instance that no loader has taken yet.
		for (int c = 0; c < itsExtensionClasses.size(); c++) {
			Object o = itsExtensionObjects.elementAt(c);
			boolean newO = false;
			if (o == null) {
				o = LocalFISTenvironment.newClass((String) itsExtensionClasses.elementAt(c));
				// If the class cannot be instantiated now, it is skipped for this loader only and
				// retried the next time.
				if (o == null) continue;
				newO = true;
			}
			// Once a loader takes the cached instance, the slot is cleared so the same object is
			// never given to a second loader. A newly made instance that the loader refuses is
			// cached for the next loader instead.
			if (dl.addExtension(o)) {
				if (!newO) itsExtensionObjects.setElementAt(null, c);
			}
			else if (newO) itsExtensionObjects.setElementAt(o, c);
		}
	}
	
	/**
	* Validate a loader class name.
	* 
	* @param className The loader class name to validate.
	* @return True if the loader class name is not null and either all classes are acceptable or the given name is part of the acceptable ones, false otherwise.
	*/
	private boolean validLoaderClass(String className) {
		// A null class name is always rejected, even when itsValidLoaderClasses is null and every
		// other name would be accepted.
		if (className == null) return false;
		else if (itsValidLoaderClasses == null) return true;
		else {
			// Matching uses exact, case-sensitive string equality against the full class name.
			for (int v = 0; v < itsValidLoaderClasses.length; v++) {
				if (className.equals(itsValidLoaderClasses[v])) return true;
			}
			return false;
		}
	}
	
	/**
	* Get the first document loader that can handle a given document.
	* 
	* @param loaders The available document loaders.
	* @param loaderClasses The classes of the available document loaders.
	* @param docData The document to find the loader for.
	* @param docDataOff The array offset of the document.
	* @param docDataLen The length of the document.
	* @return The document loader we found, or null if we did not find any.
	*/
	private FISTdocLoader getDocLoader(Vector loaders, Vector loaderClasses, byte[] docData, int docDataOff, int docDataLen) {
		// Each slot in loaders is in one of three states. Null means not tried yet, or handed out
		// earlier. A FISTdocLoader means it is cached and unused. Boolean false marks a class that
		// could not be instantiated.
		for (int l = 0; l < loaders.size(); l++) {
			FISTdocLoader tl = null;
			Object o = loaders.elementAt(l);
			if (o instanceof FISTdocLoader) tl = ((FISTdocLoader) o);
			else if (o == null) {
				// Class names rejected by validLoaderClass() leave their slot null, so they are
				// checked again on every call. A later setValidLoaderClasses() therefore takes
				// effect for loaders that have not been created yet.
				String className = ((String) loaderClasses.elementAt(l));
				if (validLoaderClass(className)) {
					o = LocalFISTenvironment.newClass(className);
					// Storing a Boolean placeholder records the failed instantiation, so
					// newClass() is not attempted again for this class on later calls.
					if (o == null) o = (new Boolean(false));
					loaders.setElementAt(o, l);
					if (o instanceof FISTdocLoader) tl = ((FISTdocLoader) o);
				}
			}
			// A cached loader that declines the header stays in its slot and is reused for the
			// next document.
			if ((tl != null) && tl.canLoadDoc(docData, docDataOff, docDataLen)) {
				// The accepting loader is removed from the cache because the caller owns it and
				// destroys it after one load. The next document of the same type gets a new
				// instance of the class.
				loaders.setElementAt(null, l);
				return tl;
			}
		}
		return null;
	}
	
	/**
	* Get a document loader that can handle a given document.
	* 
	* @param docData The document to find the loader for.
	* @param docDataOff The array offset of the document.
	* @param docDataLen The length of the document.
	* @return A document loader that can handle the given document, or null if we could not find a suitable one.
	*/
	protected synchronized FISTdocLoader getDocLoader(byte[] docData, int docDataOff, int docDataLen) {
		// The method is synchronized because the loader and extension caches are modified without
		// any other locking.
		FISTdocLoader dl = null;
		// Tiers are searched strictly in order, and the first hit ends the search. A later tier is
		// never asked when an earlier one accepts the header.
		dl = getDocLoader(itsPrimaryLoaders, itsPrimaryLoaderClasses, docData, docDataOff, docDataLen);
		if (dl != null) {
			// Extensions are attached only to the loader actually returned, so an unused cached
			// loader never consumes an extension instance.
			addExtensions(dl);
			return dl;
		}
		dl = getDocLoader(itsPrimaryBackupLoaders, itsPrimaryBackupLoaderClasses, docData, docDataOff, docDataLen);
		if (dl != null) {
			addExtensions(dl);
			return dl;
		}
		dl = getDocLoader(itsSecondaryLoaders, itsSecondaryLoaderClasses, docData, docDataOff, docDataLen);
		if (dl != null) {
			addExtensions(dl);
			return dl;
		}
		dl = getDocLoader(itsLastChanceLoaders, itsLastChanceLoaderClasses, docData, docDataOff, docDataLen);
		if (dl != null) {
			addExtensions(dl);
			return dl;
		}
		// Null means no loader in any tier accepted these bytes, or that none of the acceptable
		// classes could be instantiated.
		return null;
	}
	
	/**
	* Select the acceptable document loader classes.<br>
	* Each time we load a document, we will try to find exactly one 
	* document loader that accepts the document for loading.
	* The possible choices are the registered generic document loaders,
	* and the registered domain specific document loaders.
	* If you pass in <i>null</i> for the loader names, then all loaders 
	* are acceptable. Otherwise, you can select only the loaders you need, 
	* which in some cases can speed up class loading. For instance, if you know
	* that you will work with TIFF documents only, you can speed up 
	* progressive loading by choosing only the image related loader classes.
	* The functions to set acceptable loaders classes will not affect 
	* loaders that are already registered, only those that will be 
	* registered in the future.
	* 
	* @param validClasses The class names of the document loaders that are acceptable to us, or null if we accept all.
	*/
	public static void setValidLoaderClasses(String[] validClasses) {
		getInstance().instance_setValidLoaderClasses(validClasses);
	}
	
	/**
	* Select the acceptable document loader classes.<br>
	* Each time we load a document, we will try to find exactly one 
	* document loader that accepts the document for loading.
	* The possible choices are the registered generic document loaders,
	* and the registered domain specific document loaders.
	* If you pass in <i>null</i> for the loader names, then all loaders 
	* are acceptable. Otherwise, you can select only the loaders you need, 
	* which in some cases can speed up class loading. For instance, if you know
	* that you will work with TIFF documents only, you can speed up 
	* progressive loading by choosing only the image related loader classes.
	* The functions to set acceptable loaders classes will not affect 
	* loaders that are already registered, only those that will be 
	* registered in the future.
	* 
	* @param validClasses The class names of the document loaders that are acceptable to us, or null if we accept all.
	*/
	void instance_setValidLoaderClasses(String[] validClasses) {
		// The array is stored by reference rather than copied. Loaders already instantiated and
		// cached in the slots keep being used whatever this list says.
		itsValidLoaderClasses = validClasses;
	}
	
	/**
	* Add an extension class.
	* 
	* @param className The name of the extension class.
	*/
	public static void addExtensionClass(String className) {
		getInstance().instance_addExtensionClass(className);
	}
	
	/**
	* Add an extension class.
	* 
	* @param className The name of the extension class.
	*/
	void instance_addExtensionClass(String className) {
		// Null and duplicate class names are ignored, so each extension class is registered at
		// most once.
		if ((className == null) || itsExtensionClasses.contains(className)) return;
		Object ext = LocalFISTenvironment.newClass(className);
		// A class that cannot be instantiated is not registered at all, so it never reaches
		// addExtensions().
		if (ext == null) return;
		itsExtensionClasses.addElement(className);
		// This first instance is kept for the first loader that accepts it.
		itsExtensionObjects.addElement(ext);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(URL url, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(url, null, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @param config The configuration to use for loading the document.
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(URL url, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(url, null, config, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param status The document status to update while loading.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(URL url, FISTdocLoadStatus status, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(url, status, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(URL url, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return getInstance().instance_loadDoc(url, status, config, memPolicy, tfonts);
	}
	
	/**
	* Prepare the loading of a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param status The document status to update while loading.
	* @return The document loader supposed to load this document.
	*/
	private FISTdocLoader prepLoader(URL url, FISTdocLoadStatus status) {
		
		//	create file object for cache
		FISTcachedFile docFile = null;
		
		//	open stream
		InputStream docIn = null;
		
		//	get format buffer
		int docInBuf = 1024;
		// The first bytes of the document, at most docInBuf (1024), are read to let canLoadDoc()
		// identify the format.
		byte[] docInBytes = new byte[docInBuf];
		int docInBytesUsed = 0;
		
		//	read format
		try {
			// With no status, defaults apply: no URL opener, caching of streams allowed, no file
			// cache and no cookies.
			FISTurlOpener uo = null;
			boolean dontCacheStreams = false;
			String fileCacheName = null;
			Hashtable cookies = null;
			if (status != null) {
				uo = status.getUrlOpener();
				dontCacheStreams = status.getDontCacheStreams();
				fileCacheName = status.getCache();
				cookies = status.getCookies();
			}
			if (fileCacheName != null) {
				FISTfileCache fc = LocalFISTenvironment.getFileCache(fileCacheName);
				if (fc != null) {
					docFile = fc.getMakeFile(url, cookies);
				}
			}
			// A readable cached file is preferred over the network. If it cannot be opened,
			// docFile is dropped so the loader is not pointed at it.
			if ((docFile != null) && docFile.isReadable()) {
				docIn = docFile.openStream();
				if (docIn == null) docFile = null;
			}
			if (docIn == null) docIn = FISTnetUtils.openStream(url, uo, dontCacheStreams, cookies, status);
			// read() may return fewer bytes than asked for, so this loops until the buffer is full
			// or the stream ends. docInBuf holds the room left. For example, reads of 600 and then
			// 424 bytes fill the 1024-byte buffer, and docInBuf reaches 0.
			if (docIn != null) while (docInBuf > 0) {
				int bytesRead = docIn.read(docInBytes, docInBytesUsed, docInBuf);
				if (bytesRead <= 0) break;
				docInBytesUsed += bytesRead;
				docInBuf -= bytesRead;
			}
		}
		catch (IOException ioe) {
			// Exceptions are recorded in status and not rethrown. Any bytes read before the
			// failure are still used for format detection.
			if (status != null) status.addIoError("IO EXCEPTION FOR \"" + url.toExternalForm() + "\": " + ioe.getMessage());
		}
		catch (SecurityException se) {
			if (status != null) status.addIoError("SECURITY EXCEPTION FOR \"" + url.toExternalForm() + "\": " + se.getMessage());
		}
		
		//	update status
		if (status != null) status.setBytesRead(docInBytesUsed);
		if (docInBytesUsed <= 0) closeStream(docIn);
		
		//	anything read?
		if (docInBytesUsed <= 0) return null;
		
		//	find a loader for that doc
		FISTdocLoader loader = getDocLoader(docInBytes, 0, docInBytesUsed);
		// When no loader matches, the stream that was opened is closed and nothing more is
		// read from it.
		if (loader == null) {
			closeStream(docIn);
			return null;
		}
		
		//	set start properties
		loader.setDocURL(url);
		// The cached file is passed on only when it was actually opened, not when the stream came
		// from the network.
		if (docFile != null) loader.setDocCachedFile(docFile);
		
		//	read byte array instead of streaming necessary?
		if ((status != null) && status.getUseSingleBuffer()) {
			
			//	read doc into byte buffer
			ByteFISTbuffer docBytes = new ByteFISTbuffer();
			// The header bytes were already consumed from docIn, so they must go in first to keep
			// the full document contiguous.
			docBytes.addBytes(docInBytes, 0, docInBytesUsed);
			
			//	read bytes
			try {
				// Reading continues from the current stream position, right after the header
				// bytes.
				docBytes.addBytesFrom(docIn);
			}
			catch (IOException ioe) {
				if (status != null) status.addIoError("IO EXCEPTION FOR \"" + url.toExternalForm() + "\": " + ioe.getMessage());
			}
			closeStream(docIn);
			
			//	assign bytes to loader
			byte[] acDocData;
			// The buffer is destroyed once its single array exists; the loader only ever sees
			// acDocData.
			acDocData = docBytes.makeSingleArray();
			docBytes.destroy();
			
			//	anything there at all?
			if (acDocData != null) {
				loader.setDocInput(acDocData, 0, acDocData.length);
				// status is known to be non-null in this branch. The byte count is replaced by the
				// full document length instead of the header length set earlier.
				status.setBytesRead(acDocData.length);
			}
		}
		
		//	set stream
		else loader.setDocStartInput(docIn, docInBytes, docInBytesUsed);
		
		return loader;
	}
	
	/**
	* Do the loading part of a PDM document.
	* 
	* @param dl The document loader to use for loading the document.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	private FISTdoc doLoad(FISTdocLoader dl, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		
		//	load doc
		FISTdoc loadedDoc = null;
		// These flags are read from the loader after loading, even when loadDoc() threw an
		// exception.
		boolean needsSingleBuffer = false;
		boolean memoryFailed = false;
		try {
			// Only non-null config values are applied; with no config the loader keeps its own
			// defaults.
			if (config != null) {
				String metadata = config.getMetadata();
				if (metadata != null) dl.setDocMetadata(metadata);
				String defaultName = config.getDefaultName();
				if (defaultName != null) dl.setDocDefaultName(defaultName);
				String overrideUID = config.getOverrideUID();
				if (overrideUID != null) dl.setDocOverrideUID(overrideUID);
				// makePages can only be switched on from here, never off.
				if (config.getMakePages()) dl.setMakePages(true);
			}
			if (status != null) {
				FISTurlOpener uo = status.getUrlOpener();
				if (uo != null) dl.setUrlOpener(uo);
				if (status.getDontCacheStreams()) dl.setDontCacheStreams(true);
				Hashtable cookies = status.getCookies();
				if (cookies != null) dl.setCookies(cookies);
				dl.setNetResponseDest(status);
				FISTdocLoadNotify notify = status.getNotify();
				if (notify != null) dl.setNotify(notify);
				FISTprogress progress = status.getProgress();
				if (progress != null) dl.setProgress(progress);
			}
			// The memory policy is always set, even when it is null.
			dl.setMemoryPolicy(memPolicy);
			if (tfonts != null) dl.setSharedFonts(tfonts);
			dl.loadDoc();
		}
		catch (Exception e) {
			// Any exception from the loader is reduced to a status message. The partial document
			// is still collected below.
			if (status != null) status.addIoError("EXCEPTION: " + e.getMessage());
		}
		
		//	collect document status data
		if (status != null) {
			int bytesRead = dl.getBytesRead();
			// The status byte count only grows. The loader's count replaces the header or buffer
			// count set in prepLoader() only when it is larger.
			if (bytesRead > status.getBytesRead()) status.setBytesRead(bytesRead);
		}
		// Results are taken before destroy(), since they cannot be read from the loader once it
		// has been disposed of.
		loadedDoc = dl.getDoc();
		needsSingleBuffer = dl.getNeedsSingleBuffer();
		memoryFailed = dl.getMemoryFailed();
		
		//	dispose of document loader
		dl.destroy();
		
		//	anything failed during loading ?
		if (status != null) {
			// These status flags tell the caller why the document came back null, for example that
			// it should retry with getUseSingleBuffer() set.
			if (needsSingleBuffer) status.setNeedsSingleBuffer();
			if (memoryFailed) status.setOutOfMemory();
		}
		// A document loaded while the loader reported needing a single buffer or running out of
		// memory is discarded instead of being returned incomplete.
		if ((needsSingleBuffer || memoryFailed) && (loadedDoc != null)) {
			loadedDoc.destroy();
			loadedDoc = null;
		}
		
		//	return document
		return loadedDoc;
	}
	
	/**
	* Do the loading part of a PDM annotation.
	* 
	* @param dl The document loader to use for loading the annotations.
	* @param status The document status to update while loading.
	* @return The annotations embedded in the document.
	*/
	private Vector doLoadAnnots(FISTdocLoader dl, FISTdocLoadStatus status) {
		
		//	set annots load mode
		Vector annots = null;
		// Loaders that do not support annotation mode return false. The result is then null, but
		// the loader is still destroyed below.
		if (dl.setSpecialAnnotMode()) {
			
			//	load annots
			try {
				if (status != null) {
					FISTurlOpener uo = status.getUrlOpener();
					if (uo != null) dl.setUrlOpener(uo);
					if (status.getDontCacheStreams()) dl.setDontCacheStreams(true);
					Hashtable cookies = status.getCookies();
					if (cookies != null) dl.setCookies(cookies);
					dl.setNetResponseDest(status);
					FISTdocLoadNotify notify = status.getNotify();
					if (notify != null) dl.setNotify(notify);
					FISTprogress progress = status.getProgress();
					if (progress != null) dl.setProgress(progress);
				}
				// Unlike doLoad(), no config, memory policy or shared fonts are passed on here.
				dl.loadDoc();
			}
			catch (Exception e) {
				if (status != null) status.addIoError("EXCEPTION: " + e.getMessage());
			}
			
			//	collect updated annots
			annots = dl.takeDocAnnots();
		}
		
		//	dispose of document loader
		dl.destroy();
		
		//	return what we've got
		return annots;
	}
	
	/**
	* Load a PDM document.
	* 
	* @param url The URL to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	FISTdoc instance_loadDoc(URL url, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(url, status);
		// Null comes from prepLoader() when nothing could be read or no loader matched. The
		// reasons are recorded in status, if one was given.
		if (loader == null) return null;
		
		//	do the loading
		return doLoad(loader, status, config, memPolicy, tfonts);
	}
	
	/**
	* Re-load the annotations of a PDM document from the URL it was originally loaded from.
	* 
	* @param urlOfDoc The URL the document was originally loaded from.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(URL urlOfDoc) {
		return loadDocAnnots(urlOfDoc, null);
	}
	
	/**
	* Re-load the annotations of a PDM document from the URL it was originally loaded from.
	* 
	* @param urlOfDoc The URL the document was originally loaded from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(URL urlOfDoc, FISTdocLoadStatus status) {
		return getInstance().instance_loadDocAnnots(urlOfDoc, status);
	}
	
	/**
	* Re-load the annotations of a PDM document from the URL it was originally loaded from.
	* 
	* @param urlOfDoc The URL the document was originally loaded from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	Vector instance_loadDocAnnots(URL urlOfDoc, FISTdocLoadStatus status) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(urlOfDoc, status);
		// Null from prepLoader() is passed straight through as no annotations.
		if (loader == null) return null;
		
		//	do the loading
		return doLoadAnnots(loader, status);
	}
	
	/**
	* Load a PDM note from a URL. A PDM note is the plain text equivalent of a 
	* managed note (non-image) that should be stored separately.
	* 
	* @param url The URL to load the note from.
	* @return The note we have loaded, or null if we could not load it.
	*/
	public static FISTdocSpecNote loadDocNote(URL url) {
		return loadDocNote(url, null);
	}
	
	/**
	* Load a PDM note from a URL. A PDM note is the plain text equivalent of a 
	* managed note (non-image) that should be stored separately.
	* 
	* @param url The URL to load the note from.
	* @param status The document status to update while loading.
	* @return The note we have loaded, or null if we could not load it.
	*/
	public static FISTdocSpecNote loadDocNote(URL url, FISTdocLoadStatus status) {
		
		//	check URL
		if (url == null) return null;
		
		//	read note text
		String noteText = null;
		try {
			InputStream noteIn = null;
			FISTurlOpener uo = null;
			boolean dontCacheStreams = false;
			Hashtable cookies = null;
			if (status != null) {
				uo = status.getUrlOpener();
				dontCacheStreams = status.getDontCacheStreams();
				cookies = status.getCookies();
			}
			noteIn = FISTnetUtils.openStream(url, uo, dontCacheStreams, cookies, status);
			if (noteIn != null) {
				// Each byte read becomes one char with the same value, with no charset decoding.
				// For example, byte 0xE9 becomes char U+00E9.
				StringBuffer noteTextBuffer = new StringBuffer();
				for (int c; true;) {
					c = noteIn.read();
					if (c < 0) break;
					else noteTextBuffer.append((char) c);
				}
				// A stream that opens but is empty produces empty text and still yields a note;
				// null is returned only when no stream could be opened or reading failed.
				noteText = new String(noteTextBuffer);
				noteIn.close();
			}
		}
		catch (IOException ioe) {
			if (status != null) status.addIoError(ioe.toString());
		}
		
		//	anything read at all ?
		if (noteText == null) return null;
		
		//	wrap note text
		FISTdocSpecNote docNote = new FISTdocSpecNote();
		docNote.setURL(url);
		docNote.setText(noteText);
		
		//	finished
		return docNote;
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(File inputFile, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputFile, null, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @param config The configuration to use for loading the document.
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(File inputFile, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputFile, null, config, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(File inputFile, FISTdocLoadStatus status, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputFile, status, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(File inputFile, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return getInstance().instance_loadDoc(inputFile, status, config, memPolicy, tfonts);
	}
	
	/**
	* Prepare the loading of a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @return The document loader supposed to load this document.
	*/
	private FISTdocLoader prepLoader(File inputFile, FISTdocLoadStatus status) {
		
		//	open stream
		InputStream docIn = null;
		
		//	get format buffer
		int docInBuf = 1024;
		byte[] docInBytes = new byte[docInBuf];
		int docInBytesUsed = 0;
		
		//	read format
		try {
			// FileInputStream never returns null, so the null check that follows always passes. A
			// missing file raises FileNotFoundException instead.
			docIn = new FileInputStream(inputFile);
			if (docIn != null) while (docInBuf > 0) {
				// This uses the same short-read loop as the URL version and reads at most 1024
				// header bytes.
				int bytesRead = docIn.read(docInBytes, docInBytesUsed, docInBuf);
				if (bytesRead <= 0) break;
				docInBytesUsed += bytesRead;
				docInBuf -= bytesRead;
			}
		}
		catch (FileNotFoundException fnfe) {
			// A missing file is reported separately from other IO errors. In both cases
			// docInBytesUsed stays 0 and null is returned.
			if (status != null) status.addIoError("FILE \"" + inputFile.getPath() + "\" NOT FOUND: " + fnfe.getMessage());
		}
		catch (IOException ioe) {
			if (status != null) status.addIoError("IO EXCEPTION FOR \"" + inputFile.getPath() + "\": " + ioe.getMessage());
		}
		if (docInBytesUsed <= 0) closeStream(docIn);
		
		//	anything read?
		if (docInBytesUsed <= 0) return null;
		
		//	find a loader for that doc
		FISTdocLoader loader = getDocLoader(docInBytes, 0, docInBytesUsed);
		if (loader == null) {
			closeStream(docIn);
			return null;
		}
		
		//	set start properties
		loader.setDocFile(inputFile);
		
		//	set stream
		loader.setDocStartInput(docIn, docInBytes, docInBytesUsed);
		
		return loader;
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	FISTdoc instance_loadDoc(File inputFile, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(inputFile, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoad(loader, status, config, memPolicy, tfonts);
	}
	
	/**
	* Re-load the annotations of a PDM document from the file it was originally loaded from.
	* 
	* @param inputFile The file to load the document from.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(File inputFile) {
		return loadDocAnnots(inputFile, null);
	}
	
	/**
	* Re-load the annotations of a PDM document from the file it was originally loaded from.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(File inputFile, FISTdocLoadStatus status) {
		return getInstance().instance_loadDocAnnots(inputFile, status);
	}
	
	/**
	* Re-load the annotations of a PDM document from the file it was originally loaded from.
	* 
	* @param inputFile The file to load the document from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	Vector instance_loadDocAnnots(File inputFile, FISTdocLoadStatus status) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(inputFile, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoadAnnots(loader, status);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(InputStream inputStream, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputStream, null, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @param config The configuration to use for loading the document.
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(InputStream inputStream, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputStream, null, config, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(InputStream inputStream, FISTdocLoadStatus status, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(inputStream, status, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(InputStream inputStream, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return getInstance().instance_loadDoc(inputStream, status, config, memPolicy, tfonts);
	}
	
	/**
	* Prepare the loading of a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @return The document loader supposed to load this document.
	*/
	private FISTdocLoader prepLoader(InputStream inputStream, FISTdocLoadStatus status) {
		
		//	anything given at all ?
		if (inputStream == null) return null;
		
		//	get format buffer
		int docInBuf = 1024;
		byte[] docInBytes = new byte[docInBuf];
		int docInBytesUsed = 0;
		
		//	read format
		try {
			// The caller's stream is advanced by the header bytes read here. From then on the data
			// can only be recovered through the header that is passed to the loader.
			for (int bytesRead; docInBuf > 0;) {
				bytesRead = inputStream.read(docInBytes, docInBytesUsed, docInBuf);
				if (bytesRead <= 0) break;
				docInBytesUsed += bytesRead;
				docInBuf -= bytesRead;
			}
		}
		catch (IOException ioe) {
			if (status != null) status.addIoError("IO EXCEPTION: " + ioe.getMessage());
		}
		
		//	anything read?
		if (docInBytesUsed <= 0) return null;
		
		//	find a loader for that doc
		FISTdocLoader loader = getDocLoader(docInBytes, 0, docInBytesUsed);
		// When no loader matches, the caller's stream has already lost up to 1024 bytes and is not
		// rewound.
		if (loader == null) return null;
		
		//	set stream
		loader.setDocStartInput(inputStream, docInBytes, docInBytesUsed);
		
		return loader;
	}
	
	/**
	* Load a PDM document.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	FISTdoc instance_loadDoc(InputStream inputStream, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(inputStream, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoad(loader, status, config, memPolicy, tfonts);
	}
	
	/**
	* Re-load the annotations of a PDM document from a stream.
	* 
	* @param inputStream The stream to load the document from.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(InputStream inputStream) {
		return loadDocAnnots(inputStream, null);
	}
	
	/**
	* Re-load the annotations of a PDM document from a stream.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(InputStream inputStream, FISTdocLoadStatus status) {
		return getInstance().instance_loadDocAnnots(inputStream, status);
	}
	
	/**
	* Re-load the annotations of a PDM document from a stream.
	* 
	* @param inputStream The stream to load the document from.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	Vector instance_loadDocAnnots(InputStream inputStream, FISTdocLoadStatus status) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(inputStream, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoadAnnots(loader, status);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(byte[] docData, int docDataOff, int docDataLen, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(docData, docDataOff, docDataLen, null, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @param config The configuration to use for loading the document.
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(docData, docDataOff, docDataLen, null, config, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return loadDoc(docData, docDataOff, docDataLen, status, null, memPolicy, tfonts);
	}
	
	/**
	* Load a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	public static FISTdoc loadDoc(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		return getInstance().instance_loadDoc(docData, docDataOff, docDataLen, status, config, memPolicy, tfonts);
	}
	
	/**
	* Prepare the loading of a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @return The document loader supposed to load this document.
	*/
	private FISTdocLoader prepLoader(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status) {
		
		//	anything given at all ?
		if (docData == null) return null;
		
		//	find loader
		FISTdocLoader loader = getDocLoader(docData, docDataOff, docDataLen);
		if (loader == null) return null;
		
		//	set stream
		loader.setDocInput(docData, docDataOff, docDataLen);
		
		return loader;
	}
	
	/**
	* Load a PDM document.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @param config The configuration to use for loading the document.
	* @param memPolicy The memory management policy to work with.
	* @param tfonts The shared fonts used for rendering (shared across multiple calls).
	* @return The document we have loaded, or null if we could not load it.
	*/
	FISTdoc instance_loadDoc(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status, FISTdocLoadConfig config, FISTmemoryPolicy memPolicy, SharedFISTfonts tfonts) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(docData, docDataOff, docDataLen, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoad(loader, status, config, memPolicy, tfonts);
	}
	
	/**
	* Re-load the annotations of a PDM document from a byte array it was originally loaded from.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(byte[] docData, int docDataOff, int docDataLen) {
		return loadDocAnnots(docData, docDataOff, docDataLen, null);
	}
	
	/**
	* Re-load the annotations of a PDM document from a byte array it was originally loaded from.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	public static Vector loadDocAnnots(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status) {
		return getInstance().instance_loadDocAnnots(docData, docDataOff, docDataLen, status);
	}
	
	/**
	* Re-load the annotations of a PDM document from a byte array it was originally loaded from.
	* 
	* @param docData The document to load.
	* @param docDataOff The array offset of the data representing the document.
	* @param docDataLen The number of bytes representing the document.
	* @param status The document status to update while loading.
	* @return The updated annotations, or null if we couldn't load 'em.
	*/
	Vector instance_loadDocAnnots(byte[] docData, int docDataOff, int docDataLen, FISTdocLoadStatus status) {
		
		//	find loader
		FISTdocLoader loader = prepLoader(docData, docDataOff, docDataLen, status);
		if (loader == null) return null;
		
		//	do the loading
		return doLoadAnnots(loader, status);
	}
}
