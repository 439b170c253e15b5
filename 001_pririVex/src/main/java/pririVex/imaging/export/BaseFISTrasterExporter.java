/*
 * Serializes a raster or raster set into bytes, either collected in a ByteFISTbuffer or streamed
 * to an OutputStream. A subclass overrides exportRasters, and optionally canExportDirect or
 * exportFormat. It pulls rows with startStrip, readyStrip and finishStrip, and emits bytes with
 * writeC, writeWord or writeDWord. Those bytes pass through any attached compressor, then through
 * a 1024-byte staging array, before reaching the sink. Markers let a subclass reserve header
 * bytes, write a body, measure or process it, and then patch the reserved bytes in place. Using a
 * marker forces an in-memory buffer even when exporting to a stream.
 */
package pririVex.imaging.export;

import pririVex.ByteFISTOutputStream;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTwriter;
import pririVex.FISTbyteProcessor;
import pririVex.FISTprogress;
import pririVex.compress.FISTcompressor;
import pririVex.compress.FISTcompressorSink;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterPipeline;
import pririVex.imaging.FISTrasterSet;
import pririVex.imaging.FISTrasterUtils;
import pririVex.imaging.StdFISTrasterSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;

public class BaseFISTrasterExporter extends BaseFISTimaging implements ByteFISTwriter, FISTrasterExporter, FISTcompressorSink {
	private String itsFileExtension;
	private String itsMimeType;
	private boolean itsCanExportMultiple;
	private int itsTempBufSize;
	/**
	 * Staging array filled by outC; it is flushed to itsBuffer, or else to itsOut, when full or on
	 * outFlush.
	 */
	private byte[] itsTempBuf;
	private int itsTempBufOffs;
	/**
	 * Count of bytes accepted by outC, outBytes and skipBytes; bytes sent to the intercept are not
	 * counted.
	 */
	private int itsPos;
	/**
	 * While set, outC and outBytes hand every byte to this buffer, bypassing staging, the sinks
	 * and itsPos.
	 */
	private ByteFISTbuffer itsIntercept;
	private double itsCoercedDPI;
	private Vector itsProcs;
	private Vector itsProcObjs;
	private int itsStripHeight;
	private FISTraster itsStripRas;
	private Object itsStripAssoc;
	private int itsStripH;
	private int itsStripY;
	private boolean itsStripReverse;
	private FISTraster itsStripExport;
	private FISTrasterPipeline itsStripPipeline;
	private ByteFISTbuffer itsBuffer;
	private OutputStream itsOut;
	private boolean itsIOerr;
	private FISTcompressor itsCompressor;
	private boolean itsBigEndian;
	private Stack itsMarkers;
	private BaseFISTrasterExporterMarker itsMostRecentMarker;
	private FISTprogress itsProgress;
	
	
	protected BaseFISTrasterExporter(String a_ext, String a_mime, boolean a_can_multiple) {
		itsIntercept = null;
		itsCoercedDPI = 0.0;
		itsProcs = null;
		itsProcObjs = null;
		// Rows per strip; zero, a negative value or anything above the raster height means one
		// strip covering the whole raster.
		itsStripHeight = 128;
		itsBuffer = null;
		itsOut = null;
		itsIOerr = false;
		itsCompressor = null;
		itsBigEndian = true;
		itsMarkers = null;
		itsMostRecentMarker = null;
		itsProgress = null;
		itsFileExtension = a_ext;
		itsMimeType = a_mime;
		itsCanExportMultiple = a_can_multiple;
		itsTempBufSize = 1024;
		itsTempBuf = new byte[itsTempBufSize];
		itsTempBufOffs = 0;
		itsPos = 0;
	}
	private void outC(int a_c) {
		if(itsIntercept != null) {
			itsIntercept.addByte(a_c);
			return;
		}
		// Flushes only when the staging array is full, so bytes still sit in staging until
		// outFlush runs; with neither sink set, flushed bytes are dropped.
		if(itsTempBufOffs >= itsTempBufSize) {
			if(itsBuffer != null) {
				itsBuffer.addBytes(itsTempBuf,0,itsTempBufOffs);
			}
			else if(itsOut != null) {
				try {
					itsOut.write(itsTempBuf,0,itsTempBufOffs);
				}
				catch(IOException ignored) {
					itsIOerr = true;	
				}
			}
			itsTempBufOffs = 0;
		}
		itsTempBuf[itsTempBufOffs++] = (byte)a_c;
		++itsPos;
	}
	private void outFlush() {
		if(itsTempBufOffs > 0) {
			if(itsBuffer != null) {
				itsBuffer.addBytes(itsTempBuf,0,itsTempBufOffs);
			}
			else if(itsOut != null) {
				try {
					itsOut.write(itsTempBuf,0,itsTempBufOffs);
				}catch(IOException ignored) {
					itsIOerr = true;
				}
			}
			itsTempBufOffs = 0;
		}
	}
	private void outBytes(byte[] a_bytes, int a_offs, int a_length) {
		if(itsIntercept != null) {
			itsIntercept.addBytes(a_bytes,a_offs,a_length);
			return;
		}
		// Staged bytes must go out first, otherwise this block would land ahead of earlier single
		// bytes.
		outFlush();
		if(itsBuffer != null) {
			itsBuffer.addBytes(a_bytes,a_offs,a_length);
		}
		else if(itsOut != null) {
			try {
				itsOut.write(a_bytes,a_offs,a_length);
			}catch(IOException ignored) {
				itsIOerr = true;
			}
		}
		itsPos += a_length;
	}
	private void skipBytes(int a_length) {
		// Advances over staging slots without writing them, leaving room that exitMarkerReserved
		// later overwrites; if they do not fit, the staged bytes are flushed and the gap restarts
		// at offset 0.
		if(itsTempBufOffs+a_length < itsTempBufSize) {
			itsTempBufOffs += a_length;
		}
		else {
			if(itsBuffer != null) {
				itsBuffer.addBytes(itsTempBuf,0,itsTempBufOffs);
			}
			else if(itsOut != null) {
				try {
					itsOut.write(itsTempBuf,0,itsTempBufOffs);
				}
				catch(IOException ignored) {
					itsIOerr = true;	
				}
			}
			itsTempBufOffs = a_length;
		}
		itsPos += a_length;
	}
	private void ensureBuffer() {
		if(itsBuffer == null) {
			itsBuffer = new ByteFISTbuffer(8192);
		}
	}
	protected void setIntercept(ByteFISTbuffer a_buffer) {
		itsIntercept = a_buffer;
	}
	protected void attachCompressor(FISTcompressor a_compr) {
		// The previous compressor is flushed first so its pending output reaches the sink before
		// the new one takes over.
		removeCompressor();
		if(a_compr != null) {
			itsCompressor = a_compr;
			itsCompressor.setSink(this);
		}
	}
	protected void removeCompressor() {
		if(itsCompressor != null) {
			itsCompressor.flushCompressor();
			itsCompressor.setSink(null);
			itsCompressor = null;
		}
	}
	protected void setBigEndian(boolean a_be) {
		itsBigEndian = a_be;
	}
	protected boolean getBigEndian() {
		return itsBigEndian;
	}
	protected void writeC(int a_c) {
		// The compressor hands its output back through writeCompressedC, which goes straight to
		// outC.
		if(itsCompressor != null) {
			itsCompressor.compressC(a_c);
		}
		else outC(a_c);
	}
	public void writeBytes(byte[] a_bytes, int a_offs, int a_length) {
		if(itsCompressor != null) {
			itsCompressor.compressBytes(a_bytes,a_offs,a_length);
		}
		else outBytes(a_bytes,a_offs,a_length);
	}
	protected ByteFISTwriter getByteWriter() {
		return this;
	}
	protected OutputStream getOutputStream() {
		return new ByteFISTOutputStream(this);
	}
	public void writeByte(byte a_val){writeC(a_val & 0xFF);}
	protected void writeWord(int a_val) {
		// Example: writeWord(0x1234) emits 0x12 then 0x34 when big-endian, and 0x34 then 0x12
		// otherwise.
		if(itsBigEndian) {
			writeC((a_val >> 8) & 0xFF);
			writeC(a_val & 0xFF);
		}
		else {
			writeC(a_val & 0xFF);
			writeC((a_val >> 8) & 0xFF);
		}
	}
	protected void write24Word(int a_val) {
		if(itsBigEndian) {
			writeC((a_val >> 16) & 0xFF);
			writeC((a_val >> 8) & 0xFF);
			writeC(a_val & 0xFF);
		}
		else {
			writeC(a_val & 0xFF);
			writeC((a_val >> 8) & 0xFF);
			writeC((a_val >> 16) & 0xFF);
		}
	}
	protected void writeDWord(int a_val) {
		if(itsBigEndian) {
			writeC((a_val >> 24) & 0xFF);
			writeC((a_val >> 16) & 0xFF);
			writeC((a_val >> 8) & 0xFF);
			writeC(a_val & 0xFF);
		}
		else {
			writeC(a_val & 0xFF);
			writeC((a_val >> 8) & 0xFF);
			writeC((a_val >> 16) & 0xFF);
			writeC((a_val >> 24) & 0xFF);
		}
	}
	protected void writeBytes(byte[] a_bytes) {
		writeBytes(a_bytes,0,a_bytes.length);
	}
	protected void writeBytes(String a_str) {
		for(int i=0;i<a_str.length();++i) {
			// Each char goes through writeC, so on the uncompressed path only its low 8 bits are
			// kept.
			writeC(a_str.charAt(i));
		}
	}
	protected int getPos(){return itsPos;}
	protected double getCoercedDPI() {return itsCoercedDPI;}
	protected void pushMarker(int a_reserved) {
		// Markers need random access to already-written bytes, so from here on output collects in
		// itsBuffer even when itsOut is set.
		ensureBuffer();
		if(itsMarkers == null) {
			itsMarkers = new Stack();
		}
		BaseFISTrasterExporterMarker rec = new BaseFISTrasterExporterMarker();
		// Absolute offset where the reserved bytes start: bytes already in the buffer plus those
		// still staged.
		rec.pos = itsBuffer.getLength() + itsTempBufOffs;
		rec.reserved_bytes = a_reserved;
		itsMarkers.push(rec);
		if(a_reserved > 0) {
			skipBytes(a_reserved);
		}
	}
	protected void popMarker() {
		if(itsMarkers == null) {
			itsMostRecentMarker = null;
			return;
		}
		itsMostRecentMarker = (BaseFISTrasterExporterMarker)itsMarkers.pop();
		if(itsMarkers.empty()) {
			itsMarkers = null;
		}
		// Flushing makes the buffer length include every body byte, which getMarkerLength relies
		// on.
		outFlush();
	}
	protected int getMarkerLength() {
		if(itsMostRecentMarker == null) {
			return 0;
		}
		// Body length after the reserved bytes; e.g. pos 100, 4 reserved and buffer length 150
		// give 46.
		return itsBuffer.getLength()-itsMostRecentMarker.pos-itsMostRecentMarker.reserved_bytes;
	}
	protected void markerProcess(FISTbyteProcessor a_proc) {
		if(itsMostRecentMarker == null) {
			return;
		}
		
		itsBuffer.process(a_proc,itsMostRecentMarker.pos+itsMostRecentMarker.reserved_bytes);
	}
	protected void enterMarkerReserved() {
		// Empties staging so the reserved bytes written next can be copied verbatim by
		// exitMarkerReserved.
		outFlush();
	}
	/**
	 * Call order: pushMarker(n), write the body, popMarker, then enterMarkerReserved, write
	 * exactly the n reserved bytes, and exitMarkerReserved, which overwrites the placeholder at
	 * the marker position.
	 */
	protected void exitMarkerReserved() {
		if(itsMostRecentMarker == null) { 
			return;
		}
		if(itsTempBufOffs > 0) {
			itsBuffer.setBytes(itsMostRecentMarker.pos, itsTempBuf,0,itsTempBufOffs);
			itsTempBufOffs = 0;
		}
	}
	protected void process(FISTraster a_src, Object a_srcassoc, int a_x, int a_y, FISTraster a_exported) {
		if(itsProcs != null) {
			// Procs run in the order added, each receiving the object registered alongside it.
			for(int i=0;i<itsProcs.size();++i) {
				FISTrasterExporterProc proc = (FISTrasterExporterProc)itsProcs.elementAt(i);
				Object o = itsProcObjs.elementAt(i);
				proc.processExportRas(a_src,a_srcassoc,a_x,a_y,a_exported,o);
			}
		}
	}
	protected boolean canExportDirect(FISTraster a_src) {
		return true;
	}
	protected int exportFormat(int a_fmt) {
		return a_fmt;
	}
	protected FISTraster startStrip(FISTraster a_raster, Object a_assoc) {
		itsStripRas = a_raster;
		itsStripAssoc = a_assoc;
		int h = a_raster.getHeight();
		itsStripH = itsStripHeight;
		// The last strip may be shorter; getNumStrips and readyStrip handle that.
		if(itsStripH <= 0 || itsStripH > h) {
			itsStripH = h;
		}
		itsStripY = 0;
		itsStripReverse = false;
		boolean needs_export = false;
		boolean needs_pipeline = false;
		// A separate strip-sized export raster is needed when procs may alter pixels, the subclass
		// refuses the source raster, or the pixel format changes; format conversion also needs the
		// pipeline.
		if(itsProcs != null) {
			needs_export = true;
		}
		if(!canExportDirect(a_raster)) {
			needs_export = true;
		}
		int srcfmt = a_raster.getFormat();
		int dstfmt = exportFormat(srcfmt);
		if(dstfmt != srcfmt) {
			needs_export = true;
			needs_pipeline = true;
		}
		if(needs_export) {
			itsStripExport = FISTrasterUtils.newCompatibleRaster(a_raster,dstfmt,a_raster.getWidth(),itsStripH);
			ref(itsStripExport);
		}
		if(needs_pipeline) {
			itsStripPipeline = new FISTrasterPipeline();
			ref(itsStripPipeline);
		}
		if(itsStripExport != null) {
			return itsStripExport;
		}
		else return itsStripRas;
	}
	protected int getStripH(){return itsStripH;    }
	/**
	 * Ceiling division; a height of 300 with 128-row strips gives 3.
	 */
	protected int getNumStrips(){return (itsStripRas.getHeight() + itsStripH - 1)/itsStripH;    }
	protected void reverseStrips() {
		// Only takes effect before any strip is read; afterwards the cursor starts at the bottom
		// and moves upward.
		if(itsStripY != 0) return;
		itsStripY = itsStripRas.getHeight();
		itsStripReverse = true;
	}
	protected int getStripI() {
		// With an export raster each strip is copied to its top row, so the offset is 0; otherwise
		// it is derived from the cursor into the source raster.
		if(itsStripExport != null) return 0;
		if(itsStripReverse) {
			int i = itsStripY - itsStripH;
			if(i < 0) {
				i = 0;
			}
			return i;
		}
		else{return itsStripY;}
	}
	/**
	 * Returns the row count of the next strip, and 0 once the raster is exhausted. For a height of
	 * 300 with 128-row strips, forward order yields 128, 128, 44, then 0. Reverse order yields the
	 * same counts, working from the bottom up.
	 */
	protected int readyStrip() {
		int h = itsStripH;
		int h2 = itsStripRas.getHeight();
		if(itsStripReverse) {
			if(itsStripY - h < 0) {
				h = itsStripY;
			}
		}
		else if(itsStripY+h > h2) {
			h = h2 - itsStripY;
		}
		if(h > 0) {
			if(itsStripReverse) {
				// In reverse order the cursor moves before the copy, so itsStripY names the
				// strip's top row; in forward order it advances after.
				itsStripY -= h;
			}
			if(itsStripExport != null) {
				int w = itsStripRas.getWidth();
				if(itsStripPipeline != null) {
					itsStripPipeline.apply(itsStripRas,0,itsStripY,w,h,itsStripExport,0,0);
				}
				else itsStripRas.getPixels(0,itsStripY,w,h,FISTrasterUtils.getDest(itsStripExport),0,0);
				process(itsStripRas,itsStripAssoc,0,itsStripY,itsStripExport);
			}
			if(!itsStripReverse) {
				itsStripY += h;
			}
		}
		return h;
	}
	protected void finishStrip() {
		// Releases the references taken in startStrip; it must be called after each startStrip.
		if(itsStripPipeline != null) {
			deref(itsStripPipeline);
			itsStripPipeline = null;
		}
		if(itsStripExport != null) {
			deref(itsStripExport);
			itsStripExport = null;
		}
	}
	protected FISTprogress getDocProgress(){return itsProgress;    }
	protected FISTprogress getPageProgress() {
		FISTprogress sub;
		FISTprogress doc = getDocProgress();
		if(doc != null) {
			// Sub-progress keyed "%"; null when no document progress is set.
			sub = doc.getSub("%");
		}
		else sub = null;
		return sub;
	}
	protected boolean exportRaster(FISTraster a_raster, Object a_assoc) {
		// Wraps the single raster as a one-item set; subclasses that cannot export multiple
		// rasters must override this.
		if(itsCanExportMultiple) {
			StdFISTrasterSet rset = new StdFISTrasterSet(a_raster,a_assoc);
			return exportRasters(rset);
		}
		else return false;
	}
	protected boolean exportRasters(FISTrasterSet a_rs) {
		return false;
	}
	public int getStripHeight(){return itsStripHeight;    }
	public void setStripHeight(int a_h){itsStripHeight = a_h;    }
	public void setProgress(FISTprogress a_progress){itsProgress = a_progress;    }
	public void coerceExportDPI(double a_dpi){itsCoercedDPI = a_dpi;    }
	/**
	 * The proc and its object are kept at the same index of two parallel vectors; a null proc is
	 * ignored.
	 */
	public void addProc(FISTrasterExporterProc a_pr, Object a_obj) {
		if(a_pr == null) return;
		if(itsProcs == null) {
			itsProcs = new Vector();
			itsProcObjs = new Vector();
		}
		itsProcs.addElement(a_pr);
		itsProcObjs.addElement(a_obj);
	}
	public void removeProc(FISTrasterExporterProc a_pr) {
		if(a_pr == null) return;
		if(itsProcs == null) return;
		int i = itsProcs.indexOf(a_pr);
		if(i < 0) return;
		itsProcs.removeElementAt(i);
		itsProcObjs.removeElementAt(i);
		// Resetting to null when the list is empty lets startStrip skip the export raster.
		if(itsProcs.size() <= 0) {
			itsProcs = null;
			itsProcObjs = null;
		}
	}
	public boolean canExportMultiple() {
		return itsCanExportMultiple;
	}
	public ByteFISTbuffer export(FISTraster a_raster,Object a_assoc) {
		ByteFISTbuffer buffer;
		FISTprogress prog = getDocProgress();
		if(prog != null) {
			prog.start(1);
		}
		itsBuffer = new ByteFISTbuffer(8192);
		boolean ok = exportRaster(a_raster,a_assoc);
		outFlush();
		buffer = itsBuffer;
		itsBuffer = null;
		// An empty result or a failed export yields null, and the buffer is destroyed.
		if(buffer.getLength() > 0 && ok) {
			return buffer;
		}
		else {
			buffer.destroy();
			buffer = null;
			return null;
		}
	}
	public boolean export(FISTraster a_raster,Object a_assoc,OutputStream a_out) {
		FISTprogress prog = getDocProgress();
		if(prog != null) {
			prog.start(1);
		}
		itsOut = a_out;
		itsIOerr = false;
		boolean ok = exportRaster(a_raster,a_assoc);
		outFlush();
		// Set only if a marker was used; bytes produced before the first marker already went to
		// the stream, and the rest are written here.
		if(itsBuffer != null) {
			try{
				itsBuffer.writeTo(a_out);
			}catch(IOException ignored) {
				itsIOerr = true;
			}
			itsBuffer.destroy();
			itsBuffer = null;
		}
		// False if the export failed or any write raised IOException.
		return ok && !itsIOerr;
	}
	public ByteFISTbuffer export(FISTrasterSet a_rs) {
		if(!itsCanExportMultiple) return null;
		FISTprogress prog = getDocProgress();
		if(prog != null) {
			prog.start(a_rs.getSize());
		}
		itsBuffer = new ByteFISTbuffer(8192);
		boolean ok = exportRasters(a_rs);
		outFlush();
		ByteFISTbuffer buffer;
		buffer = itsBuffer;
		itsBuffer = null;
		if(buffer.getLength() > 0 && ok) {
			return buffer;
		}
		else {
			buffer.destroy();
			buffer = null;
			return null;
		}
	}
	public boolean export(FISTrasterSet a_rs,OutputStream a_out) {
		if(!itsCanExportMultiple){return false;}
		FISTprogress prog = getDocProgress();
		if(prog != null) {
			prog.start(a_rs.getSize());
		}
		itsOut = a_out;
		itsIOerr = false;
		boolean ok = exportRasters(a_rs);
		outFlush();
		if(itsBuffer != null) {
			try{itsBuffer.writeTo(a_out);}
			catch(IOException ignored) {
				itsIOerr = true;
			}
			itsBuffer.destroy();
			itsBuffer = null;
		}
		return ok && !itsIOerr;
	}
	public String getFileExtension(){return itsFileExtension;    }
	public String getMimeType(){return itsMimeType;    }
	/**
	 * Sink callback for the compressor; goes straight to outC so compressed bytes are not
	 * compressed again.
	 */
	public void writeCompressedC(int a_c)
	{
		outC(a_c);
	}
	public void writeCompressedBytes(byte[] a_bytes, int a_offs, int a_length){
		outBytes(a_bytes,a_offs,a_length);
	}
	protected void localDestroy()
	{
		itsFileExtension = null;
		itsMimeType = null;
		itsTempBuf = null;
		itsIntercept = null;
		if(itsProcs != null) {
			itsProcs.removeAllElements();
			itsProcs = null;
		}
		if(itsProcObjs != null) {
			itsProcObjs.removeAllElements();
			itsProcObjs = null;
		}
		itsBuffer = null;
		itsOut = null;
		itsCompressor = null;
		itsMarkers = null;
		itsMostRecentMarker = null;
		super.localDestroy();
	}
}
