/*
 * Base class for document savers: a subclass formats a document through writeC, writeWord,
 * writeString and the like, and this class sends the bytes to one destination. Formatted bytes go
 * to the attached compressor if there is one. The compressor hands its output back through
 * writeCompressedC and writeCompressedBytes. Raw bytes then go to the intercept buffer, the master
 * saver, the ByteFISTwriter or the OutputStream, whichever comes first. initWrite has to run
 * before any output when only a file or URL was given, and completeWrite closes the stream
 * afterwards. The saveDoc methods do nothing here, so each format supplies its own.
 */
package pririVex.doc.save;

import pririVex.BaseFIST;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTwriter;
import pririVex.FISTprogress;
import pririVex.compress.FISTcompressor;
import pririVex.compress.FISTcompressorSink;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class BaseFISTdocSaver extends BaseFIST implements ByteFISTwriter,FISTdocSaver,FISTcompressorSink {
	/**
	 * When set, raw bytes go to the master's routing instead of this saver's writer or stream,
	 * unless this saver has an intercept buffer.
	 */
	private BaseFISTdocSaver itsMaster;
	private FISTprogress itsProgress;
	private URL itsURL;
	private File itsFile;
	private OutputStream itsOut;
	private ByteFISTwriter itsW;
	private ByteFISTbuffer itsIntercept;
	/**
	 * Byte order for the multi-byte writers; the first constructor leaves it false, which means
	 * little-endian.
	 */
	private boolean itsBigEndian;
	private FISTcompressor itsCompressor;
	private String itsFileExtension,itsMimeType;
	protected BaseFISTdocSaver(String fE,String mT) {
		itsMaster=null;
		itsProgress=null;
		itsURL=null;
		itsFile=null;
		itsOut=null;
		itsW=null;
		itsIntercept=null;
		itsCompressor=null;
		itsFileExtension=fE;
		itsMimeType=mT;
		}
	/**
	 * Copies the master's byte order once, so later changes on the master are not seen here;
	 * master must be non-null or this throws at the endianness copy.
	 */
	protected BaseFISTdocSaver(String fE,String mT,BaseFISTdocSaver master) {
		itsMaster=null;
		itsProgress=null;
		itsURL=null;
		itsFile=null;
		itsOut=null;
		itsW=null;
		itsIntercept=null;
		itsCompressor=null;
		itsFileExtension=fE;
		itsMimeType=mT;
		itsMaster=master;
		itsBigEndian=itsMaster.itsBigEndian;
		}
	// Route a raw byte to the intercept buffer, the master saver, the writer or the stream, in that order
	private void baseWriteC(int v) {
		if (itsIntercept!=null)
			itsIntercept.addByte(v);
		else if (itsMaster!=null)
			itsMaster.baseWriteC(v);
		else if (itsW!=null)
			itsW.writeByte((byte)v);
		else if (itsOut!=null) {
			// Write failures are raised as unchecked exceptions so the save does not report success.
			try {
				itsOut.write(v);}
			catch (IOException e) {
				throw new RuntimeException(e);}
			}
		}
	/**
	 * Follows the same routing order as baseWriteC, passing the slice from ofs of length len
	 * unchanged.
	 */
	private void baseWriteBytes(byte[] D,int ofs,int len) {
		if (itsIntercept!=null)
			itsIntercept.addBytes(D,ofs,len);
		else if (itsMaster!=null)
			itsMaster.baseWriteBytes(D,ofs,len);
		else if (itsW!=null)
			itsW.writeBytes(D,ofs,len);
		else if (itsOut!=null) {
			try {
				itsOut.write(D,ofs,len);}
			catch (IOException e) {
				throw new RuntimeException(e);}
			}
		}
	protected FISTprogress getDocProgress() {
		return itsProgress;
		}
	/**
	 * The page progress is the "%" sub-progress of the document progress, or null when no progress
	 * was set.
	 */
	protected FISTprogress getPageProgress() {
		FISTprogress p=getDocProgress();
		if (p!=null)
			return p.getSub("%");
		else
			return null;
		}
	/**
	 * Opens a destination only if neither a writer nor a stream was supplied; a file is tried
	 * first, and if it fails the URL is used as a fallback when one exists, otherwise the failure
	 * is rethrown unchecked.
	 */
	protected void initWrite() {
		if (itsW==null&&itsOut==null) {
			if (itsFile!=null) {
				try {
					itsOut=new FileOutputStream(itsFile);}
				catch (IOException e) {
					if (itsURL==null)
						throw new RuntimeException(e);}
				}
			if (itsOut==null&&itsURL!=null) {
				try {
					URLConnection conn=itsURL.openConnection();
					conn.setDoInput(false);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					itsOut=conn.getOutputStream();}
				catch (IOException E) {
					throw new RuntimeException(E);}
				}
			}
		}
	/**
	 * Closes only the OutputStream, including one passed in by the caller, and ignores close
	 * errors; a ByteFISTwriter destination is left open.
	 */
	protected void completeWrite() {
		if (itsOut!=null) {
			try {
				itsOut.close();}
			catch (IOException e) {}
			}
		}
	protected void writeC(int v) {
		if (itsCompressor!=null)
			itsCompressor.compressC(v);
		else
			baseWriteC(v);
		}
	protected ByteFISTwriter getByteWriter() {
		return this;
		}
	protected void setBigEndian(boolean endian) {
		itsBigEndian=endian;
		}
	/**
	 * Writes the low 16 bits; for v=0x1234 the bytes are 0x12, 0x34 when big-endian and 0x34, 0x12
	 * when little-endian.
	 */
	protected void writeWord(int v) {
		if (itsBigEndian) {
			writeC((v>>8)&255);
			writeC(v&255);
			}
		else {
			writeC(v&255);
			writeC((v>>8)&255);
			}
		}
	/**
	 * Writes the low 24 bits; for v=0x123456 big-endian gives 0x12, 0x34, 0x56.
	 */
	protected void write24Word(int v) {
		if (itsBigEndian) {
			writeC((v>>16)&255);
			writeC((v>>8)&255);
			writeC(v&255);
			}
		else {
			writeC(v&255);
			writeC((v>>8)&255);
			writeC((v>>16)&255);
			}
		}
	protected void writeDWord(int v) {
		if (itsBigEndian) {
			writeC((v>>24)&255);
			writeC((v>>16)&255);
			writeC((v>>8)&255);
			writeC(v&255);
			}
		else {
			writeC(v&255);
			writeC((v>>8)&255);
			writeC((v>>16)&255);
			writeC((v>>24)&255);
			}
		}
	/**
	 * Sends each char as an int; the stream and writer destinations keep only its low 8 bits, and
	 * a null string writes nothing.
	 */
	protected void writeString(String str) {
		if (str!=null) {
			for (int i=0;i<str.length();i++)
				writeC(str.charAt(i));
			}
		}
	/**
	 * While an intercept is set, every raw byte (after compression) goes into it instead of the
	 * master or the real destination.
	 */
	protected void setIntercept(ByteFISTbuffer intercept) {
		itsIntercept=intercept;
		}
	protected ByteFISTbuffer getIntercept() {
		return itsIntercept;
		}
	/**
	 * The old compressor is flushed before it is detached so its pending output still reaches this
	 * saver; the new one gets this saver as its sink.
	 */
	protected void attachCompressor(FISTcompressor c) {
		if (itsCompressor!=null) {
			itsCompressor.flushCompressor();
			itsCompressor.setSink(null);
			}
		itsCompressor=c;
		if (itsCompressor!=null)
			itsCompressor.setSink(this);
		}
	protected FISTcompressor getCompressor() {
		return itsCompressor;
		}
	/**
	 * Flushes first so buffered compressed data is written before plain writes resume.
	 */
	protected void removeCompressor() {
		if (itsCompressor!=null) {
			itsCompressor.flushCompressor();
			itsCompressor.setSink(null);
			itsCompressor=null;
			}
		}
	/**
	 * Accepts any non-null document; subclasses narrow this.
	 */
	public boolean canSaveDoc(FISTdoc d) {
		if (d==null)
			return false;
		return true;
		}
	public boolean addExtension(Object o) {
		return false;
		}
	public void setProgress(FISTprogress p) {
		itsProgress=p;
		}
	public void setDocURL(URL u) {
		itsURL=u;
		}
	public void setDocFile(File f) {
		itsFile=f;
		}
	public void setDocOutput(OutputStream out) {
		itsOut=out;
		}
	public void setDocOutput(ByteFISTwriter out) {
		itsW=out;
		}
	public boolean hasSpecialAnnotMode() {
		return false;
		}
	public void saveDoc(FISTdoc doc) {
		}
	public void saveDoc(FISTdoc doc,FISTdocViewableSpec[] specs) {
		}
	public void saveDoc(FISTdoc doc,FISTdocSpec spec,boolean copyAnnotations,boolean copyMarked) {
		}
	/**
	 * Handles only a one-document array; null or any other length writes nothing.
	 */
	public void saveDocs(FISTdoc[] docs) {
		if (docs!=null&&docs.length==1)
			saveDoc(docs[0]);
		}
	/**
	 * Uses specs[0] for the single document, so a non-null specs must have at least one element.
	 */
	public void saveDocs(FISTdoc[] docs,FISTdocViewableSpec[][] specs) {
		if (docs!=null&&docs.length==1) {
			FISTdocViewableSpec[] dSpecs=null;
			if (specs!=null)
				dSpecs=specs[0];
			saveDoc(docs[0],dSpecs);
			}
		}
	public void saveDocs(FISTdoc[] docs,FISTdocSpec[] specs,boolean copyAnnotations,boolean copyMarked) {
		if (docs!=null&&docs.length==1) {
			FISTdocSpec dSpec=null;
			if (specs!=null)
				dSpec=specs[0];
			saveDoc(docs[0],dSpec,copyAnnotations,copyMarked);
			}
		}
	public void saveDocAnnots(Vector annots,int flags) {
		}
	public String getFileExtension() {
		return itsFileExtension;
		}
	public String getMimeType() {
		return itsMimeType;
		}
	/**
	 * Compressor callback; it goes straight to the raw routing so output is not compressed a
	 * second time.
	 */
	public void writeCompressedC(int v) {
		baseWriteC(v);
		}
	public void writeCompressedBytes(byte[] D,int ofs,int len) {
		baseWriteBytes(D,ofs,len);
		}
	/**
	 * Masking with 255 turns a negative byte such as -1 into 255 before it is compressed or
	 * routed.
	 */
	public void writeByte(byte v) {
		if (itsCompressor!=null)
			itsCompressor.compressC(((int)v)&255);
		else
			baseWriteC(((int)v)&255);
		}
	public void writeBytes(byte[] D,int ofs,int len) {
		if (itsCompressor!=null)
			itsCompressor.compressBytes(D,ofs,len);
		else
			baseWriteBytes(D,ofs,len);
		}
	/**
	 * Drops references only; it does not close the stream.
	 */
	protected void localDestroy() {
		itsMaster=null;
		itsURL=null;
		itsFile=null;
		itsOut=null;
		itsW=null;
		itsIntercept=null;
		itsCompressor=null;
		super.localDestroy();
		}
	}
