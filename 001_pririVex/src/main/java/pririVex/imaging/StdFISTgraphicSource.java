/*
 * Records drawing calls as a compact command stream and plays them back to any FISTgraphicDest.
 * Each recording method appends one opcode to the op buffer and its operands to separate int,
 * double and boolean buffers and an object vector. Playback reads an opcode, then pulls the
 * operands back from each stream in the same per-stream order they were written. getGraphic
 * replays everything in one pass, while newStepObj, stepGetGraphic and destroyStepObj replay one
 * op per call, with the reader positions kept in a step object. String-table and complex-text ops
 * go to an adapted destination that is created the first time one is needed, and text variables
 * set with cSetTextVar are pushed to the complex destination before any op runs. While recording,
 * inherited itsHas flags are set so callers can learn what kinds of content the stream holds
 * without replaying it.
 */
package pririVex.imaging;

import pririVex.BooleanFISTbuffer;
import pririVex.BooleanFISTreader;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTreader;
import pririVex.DoubleFISTbuffer;
import pririVex.DoubleFISTreader;
import pririVex.FISTcharEncoding;
import pririVex.FISTfunc;
import pririVex.FISTobj;
import pririVex.FISTstrings;
import pririVex.IntFISTbuffer;
import pririVex.IntFISTreader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as both the recording side (every destination method) and the replay side. The two sides
 * share only the four buffers, the object vector and the text-variable table. Each replay opens
 * fresh readers, so one recording can be replayed many times and to different destinations.
 */
public class StdFISTgraphicSource extends BaseFISTgraphicSource implements StepFISTgraphicSource,
	FISTgraphicDest, StringsFISTgraphicDest, ComplexFISTgraphicDest {

	/**
	 * Opcode numbers. All of them are -1 until initOpVals gives them consecutive values starting
	 * at 1, in the order listed there. They are instance fields, not constants, so a subclass
	 * overriding the protected initOpVals can renumber them. The write side and the read side both
	 * compare against these same fields, so the numbering is consistent within one instance as
	 * long as every name gets a distinct value. OP_ stays 0 and is never assigned there.
	 */
	private int
		OP_						= 0,
		OP_setDPI				= -1,
		OP_setVerticalFlip		= -1,
		OP_globalTransform		= -1,
		OP_globalOpacity		= -1,
		OP_globalFilter			= -1,
		OP_saveGlobal			= -1,
		OP_loadGlobal			= -1,
		OP_saveTransform		= -1,
		OP_loadTransform		= -1,
		OP_saveClip				= -1,
		OP_loadClip				= -1,
		OP_savePos				= -1,
		OP_loadPos				= -1,
		OP_saveComposite		= -1,
		OP_loadComposite		= -1,
		OP_savePen				= -1,
		OP_loadPen				= -1,
		OP_saveLine				= -1,
		OP_loadLine				= -1,
		OP_saveBrush			= -1,
		OP_loadBrush			= -1,
		OP_saveFont				= -1,
		OP_loadFont				= -1,
		OP_saveText				= -1,
		OP_loadText				= -1,
		OP_saveRaster			= -1,
		OP_loadRaster			= -1,
		OP_savePath				= -1,
		OP_loadPath				= -1,
		OP_saveAll				= -1,
		OP_loadAll				= -1,
		OP_setTransform			= -1,
		OP_applyTransform		= -1,
		OP_applyTranslateFromSavedPos
								= -1,
		OP_makePosTransformOrigin
								= -1,
		OP_overrideTransform	= -1,
		OP_clip					= -1,
		OP_moveTo				= -1,
		OP_moveTo_dbl			= -1,
		OP_moveToX				= -1,
		OP_moveToX_dbl			= -1,
		OP_moveToY				= -1,
		OP_moveToY_dbl			= -1,
		OP_move					= -1,
		OP_move_dbl				= -1,
		OP_includePos			= -1,
		OP_arc					= -1,
		OP_bezierTo				= -1,
		OP_bezierTo_dbl			= -1,
		OP_bezierTo2			= -1,
		OP_bezierTo2_dbl		= -1,
		OP_bezier				= -1,
		OP_bezier_dbl			= -1,
		OP_bspline_dbl			= -1,
		OP_compositeMode		= -1,
		OP_compositeOpacity		= -1,
		OP_penDPI				= -1,
		OP_penColor				= -1,
		OP_penImage				= -1,
		OP_penWidth				= -1,
		OP_penSolid				= -1,
		OP_penPattern			= -1,
		OP_penOpacity			= -1,
		OP_lineCap				= -1,
		OP_lineJoin				= -1,
		OP_miterLimit			= -1,
		OP_lineDash				= -1,
		OP_fontFace				= -1,
		OP_fontFamily			= -1,
		OP_fontStyle			= -1,
		OP_fontSize				= -1,
		OP_setFont				= -1,
		OP_penDown				= -1,
		OP_penUp				= -1,
		OP_brushColor			= -1,
		OP_brushImage			= -1,
		OP_brushAxialShade		= -1,
		OP_brushRadialShade		= -1,
		OP_brushSolid			= -1,
		OP_brushPattern			= -1,
		OP_brushOpacity			= -1,
		OP_textCharSpace		= -1,
		OP_textWordSpace		= -1,
		OP_textHorizScale		= -1,
		OP_textRise				= -1,
		OP_textEncoding			= -1,
		OP_rasterOpacity		= -1,
		OP_brushRaster			= -1,
		OP_strokeLine			= -1,
		OP_strokeRect			= -1,
		OP_strokeRect2			= -1,
		OP_fillRect				= -1,
		OP_fillRect2			= -1,
		OP_fillRect2_dbl		= -1,
		OP_strokeRRect			= -1,
		OP_fillRRect			= -1,
		OP_strokeOval			= -1,
		OP_strokeOval2			= -1,
		OP_fillOval				= -1,
		OP_fillOval2			= -1,
		OP_strokeArc			= -1,
		OP_strokeArcB			= -1,
		OP_strokeArc2A			= -1,
		OP_strokeArc3A			= -1,
		OP_strokePoly			= -1,
		OP_fillPoly				= -1,
		OP_strokeRelPoly		= -1,
		OP_fillRelPoly			= -1,
		OP_fillPolys			= -1,
		OP_fillRegion			= -1,
		OP_strokeChar			= -1,
		OP_strokeText			= -1,
		OP_fillText				= -1,
		OP_outlineText			= -1,
		OP_fillThenOutlineText	= -1,
		OP_pathText				= -1,
		OP_invisibleText		= -1,
		OP_textAF				= -1,
		OP_textLF				= -1,
		OP_strokeText2			= -1,
		OP_strokeFittedText		= -1,
		OP_strokeRaster			= -1,
		OP_strokeRaster2		= -1,
		OP_fillRegion2			= -1,
		OP_fillRegion3			= -1,
		OP_newPath				= -1,
		OP_pathDown				= -1,
		OP_pathDownAdd			= -1,
		OP_closePath			= -1,
		OP_pathUp				= -1,
		OP_strokePath			= -1,
		OP_fillPath				= -1,
		OP_fillPathNZW			= -1,
		OP_strokeAndFillPath	= -1,
		OP_strokeAndFillPathNZW	= -1,
		OP_clipPath				= -1,
		OP_clipPathNZW			= -1,
		OP_fillClip				= -1,
		OP_incLayer				= -1,
		OP_decLayer				= -1,
		OP_setStrings			= -1,
		OP_strokeString			= -1,
								
		OP_cTextPadding			= -1,
		OP_cFontSizeStyledText	= -1,
		OP_cStrokeText			= -1,
		OP_cStrokeStyledText	= -1,
		OP_cStrokeStyledVarText	= -1,
		OP_cStrokeText2			= -1,
		OP_cStrokeStyledText2	= -1,
		OP_cStrokeStyledVarText2
								= -1,
		OP_cStrokeBorder		= -1
		;
		
	/**
	 * Opcode stream, one entry per recorded call. Replay reads it with readByte, and a negative
	 * value read back marks the end.
	 */
	private ByteFISTbuffer itsOpBuffer;
	/**
	 * Int operands of every op, in write order. This also holds the length prefix of every array,
	 * including double arrays and packed byte arrays.
	 */
	private IntFISTbuffer itsIntBuffer;
	/**
	 * Double operands in write order. The elements of a double array sit here, while their count
	 * is in itsIntBuffer.
	 */
	private DoubleFISTbuffer itsDoubleBuffer;
	/**
	 * Boolean operands in write order, such as text flip or rotate flags and the shading flags.
	 */
	private BooleanFISTbuffer itsBooleanBuffer;
	/**
	 * Object operands in write order: strings, fonts, families, regions, rasters, graphics,
	 * filters, encodings, functions, layer keys and string tables. Replay walks them with a single
	 * Enumeration, so every op must take back exactly as many objects as it stored, or every later
	 * object cast is misaligned.
	 */
	private Vector itsObjects = new Vector();
	/**
	 * Text variables from cSetTextVar. It stays null until the first one is set. They are not part
	 * of the op stream and are applied before replay starts.
	 */
	private Hashtable itsTextVars = null;
	
	/**
	 * Creates the four empty buffers and hands each one to ref, then numbers the opcodes.
	 * initOpVals must run before any recording method, because every opcode is -1 until then.
	 */
	public StdFISTgraphicSource() {
		itsOpBuffer = new ByteFISTbuffer();
		ref(itsOpBuffer);
		itsIntBuffer = new IntFISTbuffer();
		ref(itsIntBuffer);
		itsDoubleBuffer = new DoubleFISTbuffer();
		ref(itsDoubleBuffer);
		itsBooleanBuffer = new BooleanFISTbuffer();
		ref(itsBooleanBuffer);
		
		// Runs inside this constructor. An override in a subclass therefore runs before that
		// subclass's own field initializers and constructor body.
		initOpVals();
	}

	/**
	 * Numbers the opcodes 1, 2, 3 and so on in listed order, for example OP_setDPI = 1,
	 * OP_setVerticalFlip = 2, OP_globalTransform = 3. Inserting or moving a line shifts every
	 * later value. That only matters where op bytes read through getOps are compared with
	 * numbering from another source. Within one instance, the writer and the reader use the same
	 * fields.
	 */
	protected void initOpVals() {
		int i = 1;
		OP_setDPI = i++;
		OP_setVerticalFlip = i++;
		OP_globalTransform = i++;
		OP_globalOpacity = i++;
		OP_globalFilter = i++;
		OP_saveGlobal = i++;
		OP_loadGlobal = i++;
		OP_saveTransform = i++;
		OP_loadTransform = i++;
		OP_saveClip = i++;
		OP_loadClip = i++;
		OP_savePos = i++;
		OP_loadPos = i++;
		OP_saveComposite = i++;
		OP_loadComposite = i++;
		OP_savePen = i++;
		OP_loadPen = i++;
		OP_saveLine = i++;
		OP_loadLine = i++;
		OP_saveBrush = i++;
		OP_loadBrush = i++;
		OP_saveFont = i++;
		OP_loadFont = i++;
		OP_saveText = i++;
		OP_loadText = i++;
		OP_saveRaster = i++;
		OP_loadRaster = i++;
		OP_savePath = i++;
		OP_loadPath = i++;
		OP_saveAll = i++;
		OP_loadAll = i++;
		OP_setTransform = i++;
		OP_applyTransform = i++;
		OP_applyTranslateFromSavedPos = i++;
		OP_makePosTransformOrigin = i++;
		OP_overrideTransform = i++;
		OP_clip = i++;
		OP_moveTo = i++;
		OP_moveTo_dbl = i++;
		OP_moveToX = i++;
		OP_moveToX_dbl = i++;
		OP_moveToY = i++;
		OP_moveToY_dbl = i++;
		OP_move = i++;
		OP_move_dbl = i++;
		OP_includePos = i++;
		OP_arc = i++;
		OP_bezierTo = i++;
		OP_bezierTo_dbl = i++;
		OP_bezierTo2 = i++;
		OP_bezierTo2_dbl = i++;
		OP_bezier = i++;
		OP_bezier_dbl = i++;
		OP_bspline_dbl = i++;
		OP_compositeMode = i++;
		OP_compositeOpacity = i++;
		OP_penDPI = i++;
		OP_penColor = i++;
		OP_penImage = i++;
		OP_penWidth = i++;
		OP_penSolid = i++;
		OP_penPattern = i++;
		OP_penOpacity = i++;
		OP_lineCap = i++;
		OP_lineJoin = i++;
		OP_miterLimit = i++;
		OP_lineDash = i++;
		OP_fontFace = i++;
		OP_fontFamily = i++;
		OP_fontStyle = i++;
		OP_fontSize = i++;
		OP_setFont = i++;
		OP_penDown = i++;
		OP_penUp = i++;
		OP_brushColor = i++;
		OP_brushImage = i++;
		OP_brushAxialShade = i++;
		OP_brushRadialShade = i++;
		OP_brushSolid = i++;
		OP_brushPattern = i++;
		OP_brushOpacity = i++;
		OP_textCharSpace = i++;
		OP_textWordSpace = i++;
		OP_textHorizScale = i++;
		OP_textRise = i++;
		OP_textEncoding = i++;
		OP_rasterOpacity = i++;
		OP_brushRaster = i++;
		OP_strokeLine = i++;
		OP_strokeRect = i++;
		OP_strokeRect2 = i++;
		OP_fillRect = i++;
		OP_fillRect2 = i++;
		OP_fillRect2_dbl = i++;
		OP_strokeRRect = i++;
		OP_fillRRect = i++;
		OP_strokeOval = i++;
		OP_strokeOval2 = i++;
		OP_fillOval = i++;
		OP_fillOval2 = i++;
		OP_strokeArc = i++;
		OP_strokeArcB = i++;
		OP_strokeArc2A = i++;
		OP_strokeArc3A = i++;
		OP_strokePoly = i++;
		OP_fillPoly = i++;
		OP_strokeRelPoly = i++;
		OP_fillRelPoly = i++;
		OP_fillPolys = i++;
		OP_fillRegion = i++;
		OP_strokeChar = i++;
		OP_strokeText = i++;
		OP_fillText = i++;
		OP_outlineText = i++;
		OP_fillThenOutlineText = i++;
		OP_pathText = i++;
		OP_invisibleText = i++;
		OP_textAF = i++;
		OP_textLF = i++;
		OP_strokeText2 = i++;
		OP_strokeFittedText = i++;
		OP_strokeRaster = i++;
		OP_strokeRaster2 = i++;
		OP_fillRegion2 = i++;
		OP_fillRegion3 = i++;
		OP_newPath = i++;
		OP_pathDown = i++;
		OP_pathDownAdd = i++;
		OP_closePath = i++;
		OP_pathUp = i++;
		OP_strokePath = i++;
		OP_fillPath = i++;
		OP_fillPathNZW = i++;
		OP_strokeAndFillPath = i++;
		OP_strokeAndFillPathNZW = i++;
		OP_clipPath = i++;
		OP_clipPathNZW = i++;
		OP_fillClip = i++;
		OP_incLayer = i++;
		OP_decLayer = i++;
		OP_setStrings = i++;
		OP_strokeString = i++;
		
		// The complex-text opcodes continue the same counter straight after OP_strokeString.
		OP_cTextPadding = i++;
		OP_cFontSizeStyledText = i++;
		OP_cStrokeText = i++;
		OP_cStrokeStyledText = i++;
		OP_cStrokeStyledVarText = i++;
		OP_cStrokeText2 = i++;
		OP_cStrokeStyledText2 = i++;
		OP_cStrokeStyledVarText2 = i++;
		OP_cStrokeBorder = i++;
	}

	/**
	 * Appends the opcode through addByte. Replay treats the first negative value from readByte as
	 * the end of the stream.
	 */
	protected void writeOp(int opCode) {
		itsOpBuffer.addByte(opCode);
	}
	
	protected void writeInt(int val) {
		itsIntBuffer.addInt(val);
	}

	protected void writeDouble(double val) {
		itsDoubleBuffer.addDouble(val);
	}

	protected void writeBoolean(boolean val) {
		itsBooleanBuffer.addBoolean(val);
	}
	
	/**
	 * Strings go into the object vector as they are, without ref, unlike most of the object
	 * writers below.
	 */
	protected void writeString(String val) {
		itsObjects.addElement(val);
	}

	/**
	 * The object writers from here follow one pattern: pass the object to ref, then append it to
	 * itsObjects so replay can take it back with obj_en.nextElement() and cast it.
	 */
	protected void writeFilter(FISTgraphicFilter val) {
		ref(val);
		itsObjects.addElement(val);
	}

	protected void writeFontFamily(FISTfontFamily val) {
		ref(val);
		itsObjects.addElement(val);
	}
	
	protected void writeFont(FISTfont val) {
		ref(val);
		itsObjects.addElement(val);
	}

	protected void writeRegion(FISTregion val) {
		ref(val);
		itsObjects.addElement(val);
	}

	protected void writeRaster(FISTraster val) {
		ref(val);
		itsObjects.addElement(val);
	}

	protected void writeGraphic(FISTgraphic val) {
		ref(val);
		itsObjects.addElement(val);
	}

	protected void writeEncoding(FISTcharEncoding val) {
		ref(val);
		itsObjects.addElement(val);
	}

	/**
	 * A layer key may be any Object, so it is appended without ref.
	 */
	protected void writeLayer(Object val) {
		itsObjects.addElement(val);
	}

	protected void writeStrings(FISTstrings val) {
		ref(val);
		itsObjects.addElement(val);
	}

	/**
	 * A function is passed to ref only when it is also a FISTobj. Either way it takes exactly one
	 * slot in the object vector, which keeps the cast in sendOp aligned.
	 */
	protected void writeFunc(FISTfunc val) {
		if (val instanceof FISTobj) ref((FISTobj)val);
		itsObjects.addElement(val);
	}

	// packs the bytes big-endian, four per int
	protected void writeByteArray(byte[] val) {
		// A null array writes only a zero length, exactly like an empty array.
		if (val == null) {
			writeInt(0);
		}
		else {
			// The length goes first so a reader knows how many bytes the following ints hold.
			// Unused low bytes of the last int are left as zero.
			writeInt(val.length);
			int i_val = 0;
			// Each byte is masked to 0..255 before shifting, so a negative byte doesn't
			// sign-extend over the bytes already placed. Bytes are placed at bit offsets 24, 16, 8
			// and 0 in turn. Example: bytes 0x01 0x02 0x03 0x04 0x05 write length 5, then
			// 0x01020304, then 0x05000000.
			int shift = 24;
			for (int i = 0; i < val.length; i++) {
				i_val |= (((int)val[i]) & 0x00FF) << shift;
				shift -= 8;
				if (shift < 0) {
					writeInt(i_val);
					i_val = 0;
					shift = 24;
				}
			}
			// Flushes a partly filled int. When the length is a multiple of four, shift is already
			// back at 24 and nothing extra is written.
			if (shift != 24) {
				writeInt(i_val);
			}
		}
	}
	
	/**
	 * Writes the length into the int stream, followed by each element. A null array and an empty
	 * array both produce a single 0.
	 */
	protected void writeIntArray(int[] val) {
		if (val == null) {
			writeInt(0);
		}
		else {
			writeInt(val.length);
			for (int i = 0; i < val.length; i++) {
				writeInt(val[i]);
			}
		}
	}

	/**
	 * The length prefix goes to the int stream while the elements go to the double stream, which
	 * is why readDoubleArray needs both readers.
	 */
	protected void writeDoubleArray(double[] val) {
		if (val == null) {
			writeInt(0);
		}
		else {
			writeInt(val.length);
			for (int i = 0; i < val.length; i++) {
				writeDouble(val[i]);
			}
		}
	}

	/**
	 * Nested form: the outer length, then each row as its own writeIntArray, so a null or empty
	 * row costs a single 0. Example: {{1,2},null} writes 2, 2, 1, 2, 0.
	 */
	protected void writeIntArrayArray(int[][] val) {
		if (val == null) {
			writeInt(0);
		}
		else {
			writeInt(val.length);
			for (int i = 0; i < val.length; i++) {
				writeIntArray(val[i]);
			}
		}
	}

	/**
	 * Reads a length and then that many ints. A length of 0, from a null or an empty array,
	 * returns null without reading more. So an empty array recorded by writeIntArray comes back as
	 * null, and a negative length also gives null.
	 */
	protected int[] readIntArray(IntFISTreader int_reader) {
		int len = int_reader.readInt();
		if (len <= 0) return null;
		int[] i_ret = new int[len];
		for (int i = 0; i < i_ret.length; i++) {
			i_ret[i] = int_reader.readInt();
		}
		return i_ret;
	}

	/**
	 * Same layout as readIntArray, but the count comes from the int reader and the values from the
	 * double reader. A zero count gives null and leaves the double stream untouched.
	 */
	protected double[] readDoubleArray(IntFISTreader int_reader,
		DoubleFISTreader dbl_reader) {
		int len = int_reader.readInt();
		if (len <= 0) return null;
		double[] d_ret = new double[len];
		for (int i = 0; i < d_ret.length; i++) {
			d_ret[i] = dbl_reader.readDouble();
		}
		return d_ret;
	}

	/**
	 * Inverse of writeIntArrayArray. Rows written empty come back as null entries, and an empty or
	 * null outer array comes back as null.
	 */
	protected int[][] readIntArrayArray(IntFISTreader int_reader) {
		int len = int_reader.readInt();
		if (len <= 0) return (int[][])null;
		int[][] i_ret = new int[len][];
		for (int i = 0; i < i_ret.length; i++) {
			i_ret[i] = readIntArray(int_reader);
		}
		return i_ret;
	}

	/**
	 * Returns dest itself when it already implements StringsFISTgraphicDest. Otherwise it wraps
	 * dest in a new StringsFISTgraphicConverter.
	 */
	protected StringsFISTgraphicDest makeStringsDest(FISTgraphicDest dest) {
		if (dest instanceof StringsFISTgraphicDest)
			return (StringsFISTgraphicDest)dest;
		return new StringsFISTgraphicConverter(dest);
	}

	/**
	 * Returns dest itself when it already implements ComplexFISTgraphicDest. Otherwise it wraps
	 * dest in a new ComplexFISTgraphicConverter.
	 */
	protected ComplexFISTgraphicDest makeComplexDest(FISTgraphicDest dest) {
		if (dest instanceof ComplexFISTgraphicDest)
			return (ComplexFISTgraphicDest)dest;
		return new ComplexFISTgraphicConverter(dest);
	}

	/**
	 * Executes one opcode against dest. Each branch reads exactly the operands the matching
	 * recording method wrote, from the same streams and in the same per-stream order; this relies
	 * on Java evaluating call arguments left to right. Returns null unless the op needed a strings
	 * or complex destination the caller didn't supply. In that case the returned news object
	 * carries the new adapter, so the caller can reuse it on later ops instead of building another
	 * converter.
	 */
	protected StdFISTgraphicNews sendOp(
		int op,
		FISTgraphicDest dest,
		IntFISTreader int_reader,
		DoubleFISTreader dbl_reader,
		BooleanFISTreader bool_reader,
		Enumeration obj_en,
		StringsFISTgraphicDest old_strings_dest,
		ComplexFISTgraphicDest old_complex_dest) {
		
		// Start from the caller's adapters. Only one that is still null gets replaced below.
		StringsFISTgraphicDest new_strings_dest;
		ComplexFISTgraphicDest new_complex_dest;

		new_strings_dest = old_strings_dest;
		new_complex_dest = old_complex_dest;

		// Set only when an adapter is created in this call. They decide whether a news object is
		// returned.
		boolean copyStrings = false, copyComplex = false;

		// The opcode fields are not compile-time constants, so Java can't use them as switch
		// labels and an if/else chain is used instead. Overloaded destination methods are picked
		// by the operand types read back: OP_moveTo_dbl reads two doubles, so dest.moveTo(double,
		// double) is called, while OP_moveTo reads two ints.
		if (op == OP_setDPI)
			dest.setDPI(dbl_reader.readDouble());
		else if (op == OP_setVerticalFlip)
			dest.setVerticalFlip(bool_reader.readBoolean());
		else if (op == OP_globalTransform)
			dest.globalTransform(readDoubleArray(int_reader, dbl_reader));
		else if (op == OP_globalOpacity)
			dest.globalOpacity(dbl_reader.readDouble());
		else if (op == OP_globalFilter)
			dest.globalFilter((FISTgraphicFilter)obj_en.nextElement());
		else if (op == OP_saveGlobal)
			dest.saveGlobal(int_reader.readInt());
		else if (op == OP_loadGlobal)
			dest.loadGlobal(int_reader.readInt());
		else if (op == OP_saveTransform)
			dest.saveTransform(int_reader.readInt());
		else if (op == OP_loadTransform)
			dest.loadTransform(int_reader.readInt());
		else if (op == OP_saveClip)
			dest.saveClip(int_reader.readInt());
		else if (op == OP_loadClip)
			dest.loadClip(int_reader.readInt());
		else if (op == OP_savePos)
			dest.savePos(int_reader.readInt());
		else if (op == OP_loadPos)
			dest.loadPos(int_reader.readInt());
		else if (op == OP_saveComposite)
			dest.saveComposite(int_reader.readInt());
		else if (op == OP_loadComposite)
			dest.loadComposite(int_reader.readInt());
		else if (op == OP_savePen)
			dest.savePen(int_reader.readInt());
		else if (op == OP_loadPen)
			dest.loadPen(int_reader.readInt());
		else if (op == OP_saveLine)
			dest.saveLine(int_reader.readInt());
		else if (op == OP_loadLine)
			dest.loadLine(int_reader.readInt());
		else if (op == OP_saveBrush)
			dest.saveBrush(int_reader.readInt());
		else if (op == OP_loadBrush)
			dest.loadBrush(int_reader.readInt());
		else if (op == OP_saveFont)
			dest.saveFont(int_reader.readInt());
		else if (op == OP_loadFont)
			dest.loadFont(int_reader.readInt());
		else if (op == OP_saveText)
			dest.saveText(int_reader.readInt());
		else if (op == OP_loadText)
			dest.loadText(int_reader.readInt());
		else if (op == OP_saveRaster)
			dest.saveRaster(int_reader.readInt());
		else if (op == OP_loadRaster)
			dest.loadRaster(int_reader.readInt());
		else if (op == OP_savePath)
			dest.savePath(int_reader.readInt());
		else if (op == OP_loadPath)
			dest.loadPath(int_reader.readInt());
		else if (op == OP_saveAll)
			dest.saveAll(int_reader.readInt());
		else if (op == OP_loadAll)
			dest.loadAll(int_reader.readInt());
		else if (op == OP_setTransform)
			dest.setTransform(readDoubleArray(int_reader, dbl_reader));
		else if (op == OP_applyTransform)
			dest.applyTransform(readDoubleArray(int_reader, dbl_reader));
		else if (op == OP_applyTranslateFromSavedPos)
			dest.applyTranslateFromSavedPos(int_reader.readInt());
		else if (op == OP_makePosTransformOrigin)
			dest.makePosTransformOrigin();
		else if (op == OP_overrideTransform)
			dest.overrideTransform(readDoubleArray(int_reader, dbl_reader));
		else if (op == OP_clip)
			dest.clip(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_moveTo)
			dest.moveTo(int_reader.readInt(), int_reader.readInt());
		else if (op == OP_moveTo_dbl)
			dest.moveTo(dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_moveToX)
			dest.moveToX(int_reader.readInt());
		else if (op == OP_moveToX_dbl)
			dest.moveToX(dbl_reader.readDouble());
		else if (op == OP_moveToY)
			dest.moveToY(int_reader.readInt());
		else if (op == OP_moveToY_dbl)
			dest.moveToY(dbl_reader.readDouble());
		else if (op == OP_move)
			dest.move(int_reader.readInt(), int_reader.readInt());
		else if (op == OP_move_dbl)
			dest.move(dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_includePos)
			dest.includePos();
		else if (op == OP_arc)
			dest.arc(dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble());
		else if (op == OP_bezierTo)
			dest.bezierTo(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_bezierTo_dbl)
			dest.bezierTo(dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_bezierTo2)
			dest.bezierTo(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_bezierTo2_dbl)
			dest.bezierTo(dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_bezier)
			dest.bezier(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_bezier_dbl)
			dest.bezier(dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_bspline_dbl)
			dest.bspline(readDoubleArray(int_reader, dbl_reader));
		else if (op == OP_compositeMode)
			dest.compositeMode(int_reader.readInt());
		else if (op == OP_compositeOpacity)
			dest.compositeOpacity(dbl_reader.readDouble());
		else if (op == OP_penDPI)
			dest.penDPI(dbl_reader.readDouble());
		else if (op == OP_penColor)
			dest.penColor(int_reader.readInt(), int_reader.readInt());
		else if (op == OP_penImage)
			dest.penImage((FISTgraphic)obj_en.nextElement(),
				int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_penWidth)
			dest.penWidth(int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_penSolid)
			dest.penSolid();
		else if (op == OP_penPattern)
			dest.penPattern(readIntArray(int_reader));
		else if (op == OP_penOpacity)
			dest.penOpacity(dbl_reader.readDouble());
		else if (op == OP_lineCap)
			dest.lineCap(int_reader.readInt());
		else if (op == OP_lineJoin)
			dest.lineJoin(int_reader.readInt());
		else if (op == OP_miterLimit)
			dest.miterLimit(dbl_reader.readDouble());
		else if (op == OP_lineDash)
			dest.lineDash(int_reader.readInt(),
				readDoubleArray(int_reader, dbl_reader), dbl_reader.readDouble());
		else if (op == OP_fontFace)
			dest.fontFace((String)obj_en.nextElement());
		else if (op == OP_fontFamily)
			dest.fontFamily((FISTfontFamily)obj_en.nextElement());
		else if (op == OP_fontStyle)
			dest.fontStyle(int_reader.readInt());
		else if (op == OP_fontSize)
			dest.fontSize(int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_setFont)
			dest.setFont((FISTfont)obj_en.nextElement());
		else if (op == OP_penDown)
			dest.penDown();
		else if (op == OP_penUp)
			dest.penUp();
		else if (op == OP_brushColor)
			dest.brushColor(int_reader.readInt(), int_reader.readInt());
		else if (op == OP_brushImage)
			dest.brushImage((FISTgraphic)obj_en.nextElement(),
				int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_brushAxialShade)
			dest.brushAxialShade(bool_reader.readBoolean(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				bool_reader.readBoolean(), int_reader.readInt(),
				(FISTfunc)obj_en.nextElement());
		else if (op == OP_brushRadialShade)
			dest.brushRadialShade(bool_reader.readBoolean(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				bool_reader.readBoolean(), int_reader.readInt(),
				(FISTfunc)obj_en.nextElement());
		else if (op == OP_brushSolid)
			dest.brushSolid();
		else if (op == OP_brushPattern)
			dest.brushPattern(readIntArray(int_reader));
		else if (op == OP_brushOpacity)
			dest.brushOpacity(dbl_reader.readDouble());
		else if (op == OP_textCharSpace)
			dest.textCharSpace(int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_textWordSpace)
			dest.textWordSpace(int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_textHorizScale)
			dest.textHorizScale(dbl_reader.readDouble());
		else if (op == OP_textRise)
			dest.textRise(int_reader.readInt(), dbl_reader.readDouble());
		else if (op == OP_textEncoding)
			dest.textEncoding((FISTcharEncoding)obj_en.nextElement());
		else if (op == OP_rasterOpacity)
			dest.rasterOpacity(dbl_reader.readDouble());
		else if (op == OP_brushRaster)
			dest.brushRaster(bool_reader.readBoolean());
		else if (op == OP_strokeLine)
			dest.strokeLine(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_strokeRect)
			dest.strokeRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_strokeRect2)
			dest.strokeRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_fillRect)
			dest.fillRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_fillRect2)
			dest.fillRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_fillRect2_dbl)
			dest.fillRect(dbl_reader.readDouble(), dbl_reader.readDouble(),
				int_reader.readInt());
		else if (op == OP_strokeRRect)
			dest.strokeRRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_fillRRect)
			dest.fillRRect(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_strokeOval)
			dest.strokeOval(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_strokeOval2)
			dest.strokeOval(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_fillOval)
			dest.fillOval(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_fillOval2)
			dest.fillOval(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt());
		else if (op == OP_strokeArc)
			dest.strokeArc(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(),
				dbl_reader.readDouble());
		else if (op == OP_strokeArcB)
			dest.strokeArc(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_strokeArc2A)
			dest.strokeArc(dbl_reader.readDouble(), dbl_reader.readDouble(),
				dbl_reader.readDouble());
		else if (op == OP_strokeArc3A)
			dest.strokeArc(int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), dbl_reader.readDouble(),
				dbl_reader.readDouble());
		else if (op == OP_strokePoly)
			dest.strokePoly(readIntArray(int_reader));
		else if (op == OP_fillPoly)
			dest.fillPoly(readIntArray(int_reader));
		else if (op == OP_strokeRelPoly)
			dest.strokeRelPoly(readIntArray(int_reader));
		else if (op == OP_fillRelPoly)
			dest.fillRelPoly(readIntArray(int_reader));
		else if (op == OP_fillPolys)
			dest.fillPolys(readIntArrayArray(int_reader));
		else if (op == OP_fillRegion)
			dest.fillRegion((FISTregion)obj_en.nextElement());
		else if (op == OP_strokeChar)
			dest.strokeChar(int_reader.readInt(),
				bool_reader.readBoolean());
		else if (op == OP_strokeText)
			dest.strokeText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_fillText)
			dest.fillText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_outlineText)
			dest.outlineText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_fillThenOutlineText)
			dest.fillThenOutlineText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_pathText)
			dest.pathText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_invisibleText)
			dest.invisibleText((String)obj_en.nextElement(),
				bool_reader.readBoolean());
		else if (op == OP_textAF)
			dest.textAF();
		else if (op == OP_textLF)
			dest.textLF();
		else if (op == OP_strokeText2)
			dest.strokeText((String)obj_en.nextElement(),
				int_reader.readInt(), int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_strokeFittedText)
			dest.strokeFittedText((String)obj_en.nextElement(),
				int_reader.readInt(), int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt(), int_reader.readInt(),
				int_reader.readInt(), int_reader.readInt());
		else if (op == OP_strokeRaster)
			dest.strokeRaster((FISTraster)obj_en.nextElement());
		else if (op == OP_strokeRaster2)
			dest.strokeRaster((FISTraster)obj_en.nextElement(),
				int_reader.readInt(), dbl_reader.readDouble(),
				dbl_reader.readDouble());
		else if (op == OP_fillRegion2)
			dest.fillRegion((FISTregion)obj_en.nextElement(), int_reader.readInt(),
				dbl_reader.readDouble(), dbl_reader.readDouble());
		else if (op == OP_fillRegion3)
			dest.fillRegion((FISTregion)obj_en.nextElement(), int_reader.readInt(),
				dbl_reader.readDouble(), dbl_reader.readDouble(),
				(FISTraster)obj_en.nextElement());
		else if (op == OP_newPath)
			dest.newPath();
		else if (op == OP_pathDown)
			dest.pathDown();
		else if (op == OP_pathDownAdd)
			dest.pathDownAdd();
		else if (op == OP_closePath)
			dest.closePath();
		else if (op == OP_pathUp)
			dest.pathUp();
		else if (op == OP_strokePath)
			dest.strokePath();
		else if (op == OP_fillPath)
			dest.fillPath();
		else if (op == OP_fillPathNZW)
			dest.fillPathNZW();
		else if (op == OP_strokeAndFillPath)
			dest.strokeAndFillPath();
		else if (op == OP_strokeAndFillPathNZW)
			dest.strokeAndFillPathNZW();
		else if (op == OP_clipPath)
			dest.clipPath();
		else if (op == OP_clipPathNZW)
			dest.clipPathNZW();
		else if (op == OP_fillClip)
			dest.fillClip();
		else if (op == OP_incLayer)
			dest.incLayer(obj_en.nextElement());
		else if (op == OP_decLayer)
			dest.decLayer(obj_en.nextElement());
		else if (op == OP_setStrings) {
			// The string table is taken from the object stream before any adapter work, so the
			// object position stays correct for later ops.
			FISTstrings strs = (FISTstrings)obj_en.nextElement();
			// First strings op of this replay: build the adapter once, and flag it so it is passed
			// back to the caller.
			if (new_strings_dest == null) {
				new_strings_dest = makeStringsDest(dest);
				copyStrings = true;
			}
			if (new_strings_dest != null)
				new_strings_dest.setStrings(strs);
		}
		else if (op == OP_strokeString) {
			// Both operands are read into locals first, so the int and boolean streams advance the
			// same way whether or not an adapter has to be created.
			int id = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			if (new_strings_dest == null) {
				new_strings_dest = makeStringsDest(dest);
				copyStrings = true;
			}
			if (new_strings_dest != null)
				new_strings_dest.strokeString(id, rotate);
		}

		else if (op == OP_cTextPadding) {
			// Complex ops follow the same pattern as the strings ops. Read every operand first,
			// then create the complex adapter on first use and report it through the news object.
			int sp = int_reader.readInt();
			double overflow = dbl_reader.readDouble();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cTextPadding(sp, overflow);
		}
		else if (op == OP_cFontSizeStyledText) {
			// The three ints are read under the names size, percSpace and percSize but passed in
			// the same positions. They therefore reach the destination in the order
			// cFontSizeStyledText wrote them: percWidth, percHeight, percSpace.
			String text = (String)obj_en.nextElement();
			int size = int_reader.readInt();
			int percSpace = int_reader.readInt();
			int percSize = int_reader.readInt();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cFontSizeStyledText(text, size, percSpace, percSize);
		}
		else if (op == OP_cStrokeText) {
			// Object, then int, then boolean. Each comes from its own stream, so only the order
			// within each stream has to match cStrokeText.
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeText(text, id, rotate);
		}
		else if (op == OP_cStrokeStyledText) {
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeStyledText(text, id, rotate);
		}
		else if (op == OP_cStrokeStyledVarText) {
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeStyledVarText(text, id, rotate);
		}
		else if (op == OP_cStrokeText2) {
			// In the int stream, the four box ints follow the style id. The two booleans, rotate
			// then dynamic, come from the boolean stream in that order.
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			int x = int_reader.readInt();
			int y = int_reader.readInt();
			int w = int_reader.readInt();
			int h = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			boolean dynamic = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeText(text, id, x, y, w, h, rotate, dynamic);
		}
		else if (op == OP_cStrokeStyledText2) {
			// Same operand layout as OP_cStrokeText2, forwarded to the styled-text method.
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			int x = int_reader.readInt();
			int y = int_reader.readInt();
			int w = int_reader.readInt();
			int h = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			boolean dynamic = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeStyledText(text, id, x, y, w, h, rotate, dynamic);
		}
		else if (op == OP_cStrokeStyledVarText2) {
			// Same operand layout again, forwarded to the styled variable-text method.
			String text = (String)obj_en.nextElement();
			int id = int_reader.readInt();
			int x = int_reader.readInt();
			int y = int_reader.readInt();
			int w = int_reader.readInt();
			int h = int_reader.readInt();
			boolean rotate = bool_reader.readBoolean();
			boolean dynamic = bool_reader.readBoolean();
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeStyledVarText(text, id, x, y, w, h, rotate, dynamic);
		}
		else if (op == OP_cStrokeBorder) {
			// cStrokeBorder has no operands; it only needs the adapter.
			if (new_complex_dest == null) {
				new_complex_dest = makeComplexDest(dest);
				copyComplex = true;
			}
			if (new_complex_dest != null)
				new_complex_dest.cStrokeBorder();
		}
		else {
			// An unknown op consumes no operands. The error is reported, and the caller goes on to
			// read the next op byte.
			errorMsg("unhandled op: "+op);
		}
		
		// Most ops end here. Null tells the caller its adapters are unchanged.
		if (!copyStrings && !copyComplex) {
			return null;
		}
		// Only the adapter created in this call is set. The other field stays null, so the caller
		// keeps its current one.
		StdFISTgraphicNews news = new StdFISTgraphicNews();
		if (copyStrings)
			news.strings_dest = new_strings_dest;
		if (copyComplex)
			news.complex_dest = new_complex_dest;
		return news;
	}

	/**
	 * Drops the step's readers and adapters. stepGetGraphic returns false for a step whose
	 * op_reader is null, so a cleared step can't be resumed.
	 */
	protected void clearStep(StdFISTgraphicSourceStep step) {
		step.op_reader = null;
		step.int_reader = null;
		step.double_reader = null;
		step.boolean_reader = null;
		step.obj_en = null;
		step.strings_dest = null;
		step.complex_dest = null;
	}
	
	/**
	 * Each of these getters opens a fresh reader on its buffer, so scanning the recorded data
	 * doesn't move the position of a replay in progress.
	 */
	public ByteFISTreader getOps() {
		return itsOpBuffer.newByteReader();
	}

	public IntFISTreader getInts() {
		return itsIntBuffer.newIntReader();
	}

	public DoubleFISTreader getDoubles() {
		return itsDoubleBuffer.newDoubleReader();
	}

	public BooleanFISTreader getBooleans() {
		return itsBooleanBuffer.newBooleanReader();
	}

	/**
	 * Enumerates the object operands in recording order. It is a separate enumeration from the
	 * ones replay uses.
	 */
	public Enumeration getObjects() {
		return itsObjects.elements();
	}

	/**
	 * Replays the whole stream to dest in one pass. Fresh readers are opened on every call, so the
	 * same recording can be replayed any number of times. A null dest returns without reading
	 * anything.
	 */
	public void getGraphic(FISTgraphicDest dest) {
		if (dest == null) return;

		ByteFISTreader op_reader = itsOpBuffer.newByteReader();
		IntFISTreader int_reader = itsIntBuffer.newIntReader();
		DoubleFISTreader dbl_reader = itsDoubleBuffer.newDoubleReader();
		BooleanFISTreader bool_reader = itsBooleanBuffer.newBooleanReader();
		Enumeration obj_en = itsObjects.elements();

		// Both adapters start null and sendOp creates them lazily, except that text variables
		// force the complex adapter up front.
		StringsFISTgraphicDest strs_dest = null;
		ComplexFISTgraphicDest cx_dest = null;

		// Text variables are applied before the first op, so complex-text ops see them wherever
		// cSetTextVar was called during recording. The adapter made here is then reused by every
		// complex op in this replay.
		if (itsTextVars != null) {
			cx_dest = makeComplexDest(dest);
			if (cx_dest != null) {
				Enumeration tv_en = itsTextVars.keys();
				while (tv_en.hasMoreElements()) {
					String key = (String)tv_en.nextElement();
					String val = (String)itsTextVars.get(key);
					cx_dest.cSetTextVar(key, val);
				}
			}
		}
		
		// Loops until readByte returns a negative value, which is how the end of the op stream is
		// detected.
		while (true) {
			int op = op_reader.readByte();
			if (op < 0) return;
			StdFISTgraphicNews news = sendOp(op, dest,
				int_reader, dbl_reader, bool_reader, obj_en, strs_dest, cx_dest);
			// Keep any adapter sendOp created, so later strings or complex ops reuse it rather
			// than wrapping dest again.
			if (news != null) {
				if (news.strings_dest != null)
					strs_dest = news.strings_dest;
				if (news.complex_dest != null)
					cx_dest = news.complex_dest;
			}
		}
	}

	// StepFISTgraphicSource...
	
	public Object newStepObj() {
		// Captures fresh readers and the current text-variable table in a step object. The step
		// holds the whole replay position, so several steps over the same recording can run side
		// by side.
		StdFISTgraphicSourceStep step = new StdFISTgraphicSourceStep();
		step.op_reader = itsOpBuffer.newByteReader();
		step.int_reader = itsIntBuffer.newIntReader();
		step.double_reader = itsDoubleBuffer.newDoubleReader();
		step.boolean_reader = itsBooleanBuffer.newBooleanReader();
		step.obj_en = itsObjects.elements();
		step.strings_dest = null;
		step.complex_dest = null;
		// Only the table reference is stored. The variables are applied on the first
		// stepGetGraphic call.
		step.text_vars = itsTextVars;
		return step;
	}
	
	/**
	 * Performs one op per call and returns true while ops remain. It returns false when the stream
	 * has ended (the step is then cleared), when stepObj is not a StdFISTgraphicSourceStep, or
	 * when the step was already cleared or destroyed. dest may change between calls, but an
	 * adapter created for an earlier dest stays in the step and is reused.
	 */
	public boolean stepGetGraphic(Object stepObj, FISTgraphicDest dest) {
		if (!(stepObj instanceof StdFISTgraphicSourceStep)) return false;
		StdFISTgraphicSourceStep step = (StdFISTgraphicSourceStep)stepObj;
		
		// First call only: build the complex adapter and push every variable to it, with keys
		// taken from itsTextVars and values looked up in step.text_vars. text_vars is then set to
		// null, so this block runs once per step.
		if (step.text_vars != null) {
			step.complex_dest = makeComplexDest(dest);
			if (step.complex_dest != null) {
				Enumeration tv_en = itsTextVars.keys();
				while (tv_en.hasMoreElements()) {
					String key = (String)tv_en.nextElement();
					String val = (String)step.text_vars.get(key);
					step.complex_dest.cSetTextVar(key, val);
				}
			}
			step.text_vars = null; //getting rid of ref
		}

		boolean end = false;
		if (step.op_reader == null) return false;
		// A negative byte marks the end. That call performs no op and returns false.
		int op = step.op_reader.readByte();
		if (op < 0) {
			end = true;
		}
		else {
			StdFISTgraphicNews news = sendOp(op, dest,
				step.int_reader, step.double_reader, step.boolean_reader, step.obj_en,
				step.strings_dest, step.complex_dest);
			if (news != null) {
				if (news.strings_dest != null)
					step.strings_dest = news.strings_dest;
				if (news.complex_dest != null)
					step.complex_dest = news.complex_dest;
			}
		}
		
		// Clearing at the end makes any later call with this step stop at the op_reader check.
		if (end) clearStep(step);
		
		return (!end);
	}

	/**
	 * Releases a step's readers and adapters before its end. Objects of another type are ignored.
	 * Afterwards stepGetGraphic on the same object returns false.
	 */
	public void destroyStepObj(Object stepObj) {
		if (!(stepObj instanceof StdFISTgraphicSourceStep)) return;
		clearStep((StdFISTgraphicSourceStep)stepObj);
	}

	// FISTgraphicDest...
	
	public void setDPI(double factor) {
		// Every recording method from here on appends its opcode first, then its operands in
		// exactly the order sendOp reads them back. Changing the order on either side shifts every
		// later operand in the affected stream.
		writeOp(OP_setDPI);
		writeDouble(factor);
	}
	
	public void setVerticalFlip(boolean flip) {
		writeOp(OP_setVerticalFlip);
		writeBoolean(flip);
	}
	
	public void globalTransform(double[] trans) {
		writeOp(OP_globalTransform);
		writeDoubleArray(trans);
	}
	
	public void globalOpacity(double opacity) {
		writeOp(OP_globalOpacity);
		writeDouble(opacity);
		// Only an opacity strictly between 0 and 1 marks the recording as having composites. 0.5
		// sets itsHasComposites, while 0 or 1 leaves it unchanged. The pen, brush, raster and
		// composite opacity setters use the same test.
		if ((opacity > 0) && (opacity < 1))
			itsHasComposites = true;
	}
	
	public void globalFilter(FISTgraphicFilter filter) {
		writeOp(OP_globalFilter);
		// The filter takes one object slot, and replay casts it back to FISTgraphicFilter.
		writeFilter(filter);
	}
	
	public void saveGlobal(int memId) {
		// The save and load ops only record the slot number. What a slot holds is handled by the
		// destination at replay.
		writeOp(OP_saveGlobal);
		writeInt(memId);
	}
	
	public void loadGlobal(int memId) {
		writeOp(OP_loadGlobal);
		writeInt(memId);
	}
	
	public void saveTransform(int memId) {
		writeOp(OP_saveTransform);
		writeInt(memId);
	}
	
	public void loadTransform(int memId) {
		writeOp(OP_loadTransform);
		writeInt(memId);
	}
	
	public void saveClip(int memId) {
		writeOp(OP_saveClip);
		writeInt(memId);
	}
	
	public void loadClip(int memId) {
		writeOp(OP_loadClip);
		writeInt(memId);
	}
	
	public void savePos(int memId) {
		writeOp(OP_savePos);
		writeInt(memId);
	}
	
	public void loadPos(int memId) {
		writeOp(OP_loadPos);
		writeInt(memId);
	}
	
	public void saveComposite(int memId) {
		writeOp(OP_saveComposite);
		writeInt(memId);
	}
	
	public void loadComposite(int memId) {
		writeOp(OP_loadComposite);
		writeInt(memId);
	}
	
	public void savePen(int memId) {
		writeOp(OP_savePen);
		writeInt(memId);
	}
	
	public void loadPen(int memId) {
		writeOp(OP_loadPen);
		writeInt(memId);
	}
	
	public void saveLine(int memId) {
		writeOp(OP_saveLine);
		writeInt(memId);
	}
	
	public void loadLine(int memId) {
		writeOp(OP_loadLine);
		writeInt(memId);
	}
	
	public void saveBrush(int memId) {
		writeOp(OP_saveBrush);
		writeInt(memId);
	}
	
	public void loadBrush(int memId) {
		writeOp(OP_loadBrush);
		writeInt(memId);
	}
	
	public void saveFont(int memId) {
		writeOp(OP_saveFont);
		writeInt(memId);
	}
	
	public void loadFont(int memId) {
		writeOp(OP_loadFont);
		writeInt(memId);
	}
	
	public void saveText(int memId) {
		writeOp(OP_saveText);
		writeInt(memId);
	}
	
	public void loadText(int memId) {
		writeOp(OP_loadText);
		writeInt(memId);
	}
	
	public void saveRaster(int memId) {
		writeOp(OP_saveRaster);
		writeInt(memId);
	}
	
	public void loadRaster(int memId) {
		writeOp(OP_loadRaster);
		writeInt(memId);
	}
	
	public void savePath(int memId) {
		writeOp(OP_savePath);
		writeInt(memId);
	}
	
	public void loadPath(int memId) {
		writeOp(OP_loadPath);
		writeInt(memId);
	}
	
	public void saveAll(int memId) {
		writeOp(OP_saveAll);
		writeInt(memId);
	}
	
	public void loadAll(int memId) {
		writeOp(OP_loadAll);
		writeInt(memId);
	}
	
	public void setTransform(double[] trans) {
		writeOp(OP_setTransform);
		// A null transform is recorded as length 0 and replays as null, and so does an empty
		// array.
		writeDoubleArray(trans);
	}
	
	public void applyTransform(double[] trans) {
		writeOp(OP_applyTransform);
		writeDoubleArray(trans);
	}
	
	public void applyTranslateFromSavedPos(int savePosMemId) {
		writeOp(OP_applyTranslateFromSavedPos);
		writeInt(savePosMemId);
	}
	
	public void makePosTransformOrigin() {
		writeOp(OP_makePosTransformOrigin);
	}
	
	public void overrideTransform(double[] trans) {
		writeOp(OP_overrideTransform);
		writeDoubleArray(trans);
	}
	
	public void clip(int x, int y, int w, int h) {
		writeOp(OP_clip);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		// Any rectangular clip sets itsHasClips, as do clipPath and clipPathNZW.
		itsHasClips = true;
	}

	public void moveTo(int x, int y) {
		// The int and double overloads use different opcodes, so replay calls back the overload of
		// the same type. The same holds for moveToX, moveToY, move, bezierTo and bezier.
		writeOp(OP_moveTo);
		writeInt(x);
		writeInt(y);
	}
	
	public void moveTo(double x, double y) {
		writeOp(OP_moveTo_dbl);
		writeDouble(x);
		writeDouble(y);
	}
	
	public void moveToX(int x) {
		writeOp(OP_moveToX);
		writeInt(x);
	}
	
	public void moveToX(double x) {
		writeOp(OP_moveToX_dbl);
		writeDouble(x);
	}
	
	public void moveToY(int y) {
		writeOp(OP_moveToY);
		writeInt(y);
	}
	
	public void moveToY(double y) {
		writeOp(OP_moveToY_dbl);
		writeDouble(y);
	}
	
	public void move(int dx, int dy) {
		writeOp(OP_move);
		writeInt(dx);
		writeInt(dy);
	}
	
	public void move(double dx, double dy) {
		writeOp(OP_move_dbl);
		writeDouble(dx);
		writeDouble(dy);
	}
	
	public void includePos() {
		writeOp(OP_includePos);
	}
	
	public void arc(double dTheta, double dw, double dh) {
		writeOp(OP_arc);
		writeDouble(dTheta);
		writeDouble(dw);
		writeDouble(dh);
	}
	
	public void bezierTo(int x0, int y0, int x1, int y1, int x2, int y2) {
		// Six ints go to the int stream. The four-argument overload uses OP_bezierTo2 and carries
		// only four.
		writeOp(OP_bezierTo);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeInt(x2);
		writeInt(y2);
	}
	
	public void bezierTo(double x0, double y0, double x1, double y1, double x2, double y2) {
		writeOp(OP_bezierTo_dbl);
		writeDouble(x0);
		writeDouble(y0);
		writeDouble(x1);
		writeDouble(y1);
		writeDouble(x2);
		writeDouble(y2);
	}
	
	public void bezierTo(int x0, int y0, int x1, int y1) {
		writeOp(OP_bezierTo2);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
	}
	
	public void bezierTo(double x0, double y0, double x1, double y1) {
		writeOp(OP_bezierTo2_dbl);
		writeDouble(x0);
		writeDouble(y0);
		writeDouble(x1);
		writeDouble(y1);
	}
	
	public void bezier(int x0, int y0, int x1, int y1, int x2, int y2) {
		writeOp(OP_bezier);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeInt(x2);
		writeInt(y2);
	}
	
	public void bezier(double x0, double y0, double x1, double y1, double x2, double y2) {
		writeOp(OP_bezier_dbl);
		writeDouble(x0);
		writeDouble(y0);
		writeDouble(x1);
		writeDouble(y1);
		writeDouble(x2);
		writeDouble(y2);
	}
	
	public void bspline(double[] xyPairs) {
		// The point pairs are stored as one length-prefixed double array. A null or empty array
		// replays as null.
		writeOp(OP_bspline_dbl);
		writeDoubleArray(xyPairs);
	}

	public void compositeMode(int mode) {
		writeOp(OP_compositeMode);
		writeInt(mode);
		// Any mode other than 0 marks composites, whatever the mode value.
		if (mode != 0)
			itsHasComposites = true;
	}
	
	public void compositeOpacity(double opacity) {
		writeOp(OP_compositeOpacity);
		writeDouble(opacity);
		if ((opacity > 0) && (opacity < 1))
			itsHasComposites = true;
	}
	
	public void penDPI(double factor) {
		writeOp(OP_penDPI);
		writeDouble(factor);
	}

	public void penColor(int color, int colorSpace) {
		writeOp(OP_penColor);
		writeInt(color);
		writeInt(colorSpace);
		// Once both flags are set, the conversion is skipped. Otherwise the color is converted
		// with convertColor and classified: black 0x000000 and white 0xFFFFFF are ignored, equal
		// red, green and blue bytes mean grayscale, and anything else means colour. Example:
		// 0x808080 sets itsHasGrayscale, and 0x804020 sets itsHasColor.
		if (!itsHasColor || !itsHasGrayscale) {
			// The parameter is overwritten only after the original color and space were written,
			// so the buffer keeps what the caller passed.
			color = FISTimagingUtils.convertColor(color, colorSpace, 1);
				if ((color != 0x000000) && (color != 0xFFFFFF)) { //ignoring non-colors
					if (((color >> 16) & 255) == (color & 255) &&
						((color >> 8) & 255) == (color & 255))
						itsHasGrayscale = true;
					else
						itsHasColor = true;
				}
			}
	}
	
	public void penImage(FISTgraphic image, int grid, double opacity) {
		writeOp(OP_penImage);
		// The graphic takes an object slot, then grid and opacity go to the int and double
		// streams.
		writeGraphic(image);
		writeInt(grid);
		writeDouble(opacity);
		// Sets the image flag and passes the image to doHas so the content flags are updated too.
		itsHasPenBrushImages = true;
		doHas(image);
	}
	
	public void penWidth(int width, double widthDPI) {
		writeOp(OP_penWidth);
		writeInt(width);
		writeDouble(widthDPI);
	}
	
	public void penSolid() {
		writeOp(OP_penSolid);
	}
	
	public void penPattern(int[] pattern) {
		writeOp(OP_penPattern);
		// Patterns use the length-prefixed int form, so a null or empty pattern replays as null.
		// Recording any pattern sets itsHasPenBrushPatterns.
		writeIntArray(pattern);
		itsHasPenBrushPatterns = true;
	}
	
	public void penOpacity(double opacity) {
		writeOp(OP_penOpacity);
		writeDouble(opacity);
		if ((opacity > 0) && (opacity < 1))
			itsHasComposites = true;
	}
	
	public void lineCap(int cap) {
		writeOp(OP_lineCap);
		writeInt(cap);
	}
	
	public void lineJoin(int join) {
		writeOp(OP_lineJoin);
		writeInt(join);
	}
	
	public void miterLimit(double limit) {
		writeOp(OP_miterLimit);
		writeDouble(limit);
	}
	
	public void lineDash(int cycleType, double[] info, double dpi) {
		writeOp(OP_lineDash);
		// One op spans two numeric streams. cycleType, then the dash array's length, go to the int
		// stream; the dash values, then dpi, go to the double stream. A null info replays as null,
		// and dpi is still read correctly.
		writeInt(cycleType);
		writeDoubleArray(info);
		writeDouble(dpi);
	}
	
	public void fontFace(String face) {
		writeOp(OP_fontFace);
		// The face name takes an object slot without ref, and replay casts it back to String.
		writeString(face);
	}
	
	public void fontFamily(FISTfontFamily family) {
		writeOp(OP_fontFamily);
		writeFontFamily(family);
		// Any family marks fonts. itsAllFontsAreSystem is cleared only by a family whose
		// isSystem() is false, or by setFont.
		itsHasFonts = true;
		if (!family.isSystem())
			itsAllFontsAreSystem = false;
	}
	
	public void fontStyle(int style) {
		writeOp(OP_fontStyle);
		writeInt(style);
	}
	
	public void fontSize(int whatBox, double size) {
		writeOp(OP_fontSize);
		writeInt(whatBox);
		writeDouble(size);
	}
	
	public void setFont(FISTfont font) {
		writeOp(OP_setFont);
		writeFont(font);
		// An explicit font always clears itsAllFontsAreSystem, whatever the font is.
		itsHasFonts = true;
		itsAllFontsAreSystem = false;
	}
	
	public void penDown() {
		writeOp(OP_penDown);
		// Putting the pen down counts as graphics content even if nothing is drawn afterwards.
		itsHasGraphics = true;
	}
	
	public void penUp() {
		writeOp(OP_penUp);
	}
	
	public void brushColor(int color, int colorSpace) {
		writeOp(OP_brushColor);
		writeInt(color);
		writeInt(colorSpace);
		// Same classification as penColor: black and white are ignored, equal channels mean
		// grayscale, anything else means colour.
		if (!itsHasColor || !itsHasGrayscale) {
			color = FISTimagingUtils.convertColor(color, colorSpace, 1);
				if ((color != 0x000000) && (color != 0xFFFFFF)) { //ignoring non-colors
					if (((color >> 16) & 255) == (color & 255) &&
						((color >> 8) & 255) == (color & 255))
						itsHasGrayscale = true;
					else
						itsHasColor = true;
				}
			}
	}
	
	public void brushImage(FISTgraphic image, int grid, double opacity) {
		writeOp(OP_brushImage);
		writeGraphic(image);
		writeInt(grid);
		writeDouble(opacity);
		// Brush images set the same flags as pen images.
		itsHasPenBrushImages = true;
		doHas(image);
	}
	
	public void brushAxialShade(
		boolean directProperties, double x0, double y0, double x1, double y1,
		boolean directColors, int colorSpace, FISTfunc func) {
		// The two booleans go to the boolean stream in the order directProperties then
		// directColors. sendOp reads them before and after the four doubles to match. The function
		// takes one object slot.
		writeOp(OP_brushAxialShade);
		writeBoolean(directProperties);
		writeDouble(x0);
		writeDouble(y0);
		writeDouble(x1);
		writeDouble(y1);
		writeBoolean(directColors);
		writeInt(colorSpace);
		writeFunc(func);
	}
	
	public void brushRadialShade(
		boolean directProperties, double cx, double cy, double r, 
		double fx, double fy, double fr,
		boolean directColors, int colorSpace, FISTfunc func) {
		// Six doubles in the order cx, cy, r, fx, fy, fr, which sendOp reads back in that same
		// order between the two booleans.
		writeOp(OP_brushRadialShade);
		writeBoolean(directProperties);
		writeDouble(cx);
		writeDouble(cy);
		writeDouble(r);
		writeDouble(fx);
		writeDouble(fy);
		writeDouble(fr);
		writeBoolean(directColors);
		writeInt(colorSpace);
		writeFunc(func);
	}
	
	public void brushSolid() {
		writeOp(OP_brushSolid);
	}
	
	public void brushPattern(int[] pattern) {
		writeOp(OP_brushPattern);
		writeIntArray(pattern);
		itsHasPenBrushPatterns = true;
	}
	
	public void brushOpacity(double opacity) {
		writeOp(OP_brushOpacity);
		writeDouble(opacity);
		if ((opacity > 0) && (opacity < 1))
			itsHasComposites = true;
	}
	
	public void textCharSpace(int whatBox, double spaceDPI) {
		writeOp(OP_textCharSpace);
		writeInt(whatBox);
		writeDouble(spaceDPI);
		// Text spacing, scale and rise set itsHasTextEffects, but only methods that draw text set
		// itsHasText.
		itsHasTextEffects = true;
	}
	
	public void textWordSpace(int whatBox, double spaceDPI) {
		writeOp(OP_textWordSpace);
		writeInt(whatBox);
		writeDouble(spaceDPI);
		itsHasTextEffects = true;
	}
	
	public void textHorizScale(double scale) {
		writeOp(OP_textHorizScale);
		writeDouble(scale);
		itsHasTextEffects = true;
	}
	
	public void textRise(int whatBox, double riseDPI) {
		writeOp(OP_textRise);
		writeInt(whatBox);
		writeDouble(riseDPI);
		itsHasTextEffects = true;
	}
	
	public void textEncoding(FISTcharEncoding encoding) {
		writeOp(OP_textEncoding);
		// The encoding takes an object slot and sets no flag.
		writeEncoding(encoding);
	}
	
	public void rasterOpacity(double opacity) {
		writeOp(OP_rasterOpacity);
		writeDouble(opacity);
		// Raster opacity is the one opacity setter that doesn't pair with a drawing flag; it only
		// affects composites.
		if ((opacity > 0) && (opacity < 1))
			itsHasComposites = true;
	}
	
	public void brushRaster(boolean isPattern) {
		writeOp(OP_brushRaster);
		// Only a boolean is stored for this op.
		writeBoolean(isPattern);
	}
	
	public void strokeLine(int x0, int y0, int x1, int y1) {
		writeOp(OP_strokeLine);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		// Every stroke or fill of a shape sets itsHasGraphics.
		itsHasGraphics = true;
	}
	
	public void strokeRect(int x0, int y0, int x1, int y1) {
		writeOp(OP_strokeRect);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		itsHasGraphics = true;
	}
	
	public void strokeRect(int x0, int y0, int len) {
		// The three-argument form has its own opcode, OP_strokeRect2, carrying x0, y0 and len.
		writeOp(OP_strokeRect2);
		writeInt(x0);
		writeInt(y0);
		writeInt(len);
		itsHasGraphics = true;
	}
	
	public void fillRect(int x0, int y0, int x1, int y1) {
		writeOp(OP_fillRect);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		itsHasGraphics = true;
	}
	
	public void fillRect(int x0, int y0, int len) {
		writeOp(OP_fillRect2);
		writeInt(x0);
		writeInt(y0);
		writeInt(len);
		itsHasGraphics = true;
	}
	
	public void fillRect(double x0, double y0, int len) {
		// Mixed operands: x0 and y0 go to the double stream and len to the int stream. sendOp
		// reads two doubles, then one int.
		writeOp(OP_fillRect2_dbl);
		writeDouble(x0);
		writeDouble(y0);
		writeInt(len);
		itsHasGraphics = true;
	}
	
	public void strokeRRect(int x0, int y0, int x1, int y1, double cw, double ch) {
		writeOp(OP_strokeRRect);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeDouble(cw);
		writeDouble(ch);
		itsHasGraphics = true;
	}
	
	public void fillRRect(int x0, int y0, int x1, int y1, double cw, double ch) {
		writeOp(OP_fillRRect);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeDouble(cw);
		writeDouble(ch);
		itsHasGraphics = true;
	}
	
	public void strokeOval(int x0, int y0, int x1, int y1) {
		writeOp(OP_strokeOval);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		itsHasGraphics = true;
	}
	
	public void strokeOval(int x0, int y0, int len) {
		writeOp(OP_strokeOval2);
		writeInt(x0);
		writeInt(y0);
		writeInt(len);
		itsHasGraphics = true;
	}
	
	public void fillOval(int x0, int y0, int x1, int y1) {
		writeOp(OP_fillOval);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		itsHasGraphics = true;
	}
	
	public void fillOval(int x0, int y0, int len) {
		writeOp(OP_fillOval2);
		writeInt(x0);
		writeInt(y0);
		writeInt(len);
		itsHasGraphics = true;
	}
	
	public void strokeArc(int x0, int y0, int x1, int y1, int cx, int cy, double dTheta) {
		// Each of the four strokeArc overloads has its own opcode, so replay picks the same
		// overload. Here that is six ints plus one double; OP_strokeArcB carries four ints plus
		// two doubles.
		writeOp(OP_strokeArc);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeInt(cx);
		writeInt(cy);
		writeDouble(dTheta);
		itsHasGraphics = true;
	}
	
	public void strokeArc(int x0, int y0, int x1, int y1, double theta, double dTheta) {
		writeOp(OP_strokeArcB);
		writeInt(x0);
		writeInt(y0);
		writeInt(x1);
		writeInt(y1);
		writeDouble(theta);
		writeDouble(dTheta);
		itsHasGraphics = true;
	}
	
	public void strokeArc(double cx, double cy, double r) {
		writeOp(OP_strokeArc2A);
		writeDouble(cx);
		writeDouble(cy);
		writeDouble(r);
		itsHasGraphics = true;
	}
	
	public void strokeArc(int cx, int cy, int r, double theta, double dTheta) {
		writeOp(OP_strokeArc3A);
		writeInt(cx);
		writeInt(cy);
		writeInt(r);
		writeDouble(theta);
		writeDouble(dTheta);
		itsHasGraphics = true;
	}
	
	public void strokePoly(int[] points) {
		writeOp(OP_strokePoly);
		// Point lists use the length-prefixed int form. A null or empty list replays as null.
		writeIntArray(points);
		itsHasGraphics = true;
	}
	
	public void fillPoly(int[] points) {
		writeOp(OP_fillPoly);
		writeIntArray(points);
		itsHasGraphics = true;
	}
	
	public void strokeRelPoly(int[] points) {
		writeOp(OP_strokeRelPoly);
		writeIntArray(points);
		itsHasGraphics = true;
	}
	
	public void fillRelPoly(int[] points) {
		writeOp(OP_fillRelPoly);
		writeIntArray(points);
		itsHasGraphics = true;
	}
	
	public void fillPolys(int[][] polys) {
		writeOp(OP_fillPolys);
		// Several polygons are written as nested int arrays. Empty rows replay as null entries.
		writeIntArrayArray(polys);
		itsHasGraphics = true;
	}
	
	public void fillRegion(FISTregion region) {
		writeOp(OP_fillRegion);
		// Regions set itsHasRegions rather than itsHasGraphics.
		writeRegion(region);
		itsHasRegions = true;
	}
	
	public void strokeChar(int c, boolean flip) {
		writeOp(OP_strokeChar);
		// The character is stored as an int code, and flip in the boolean stream.
		writeInt(c);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void strokeText(String text, boolean flip) {
		writeOp(OP_strokeText);
		// The text takes an object slot and the flip flag a boolean slot. The other one-string
		// text ops below use the same layout.
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void fillText(String text, boolean flip) {
		writeOp(OP_fillText);
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void outlineText(String text, boolean flip) {
		writeOp(OP_outlineText);
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void fillThenOutlineText(String text, boolean flip) {
		writeOp(OP_fillThenOutlineText);
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void pathText(String text, boolean flip) {
		writeOp(OP_pathText);
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void invisibleText(String text, boolean flip) {
		writeOp(OP_invisibleText);
		writeString(text);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	public void textAF() {
		// No operands. It marks text content only.
		writeOp(OP_textAF);
		itsHasText = true;
	}
	
	public void textLF() {
		writeOp(OP_textLF);
		itsHasText = true;
		// Also sets itsHasTextLFs, the only method in this class that does.
		itsHasTextLFs = true;
	}
	
	public void strokeText(
		String text, int x, int y, int w, int h, int hJust
	) {
		// The boxed text form has its own opcode and also counts as a text effect.
		writeOp(OP_strokeText2);
		writeString(text);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		writeInt(hJust);
		itsHasText = true;
		itsHasTextEffects = true;
	}
	
	public void strokeFittedText(
		String text, int x, int y, int w, int h, int hJust, int vJust,
		int startPerc, int endPerc) {
		// Eight ints follow the string: box, two justifications and the start and end percentages,
		// in the order sendOp reads them.
		writeOp(OP_strokeFittedText);
		writeString(text);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		writeInt(hJust);
		writeInt(vJust);
		writeInt(startPerc);
		writeInt(endPerc);
		itsHasText = true;
		itsHasTextEffects = true;
	}
	
	/**
	 * Marks rasters and sorts the raster's format into grayscale or colour. Formats 2 and 60 count
	 * as grayscale. Format 100 counts as grayscale unless the raster is a BitFISTraster, in which
	 * case neither flag changes. Every other format counts as colour.
	 */
	private void doHas(FISTraster raster) {
		itsHasRasters = true;
		switch(raster.getFormat()) {
			case 2:
			case 60:
				itsHasGrayscale = true;
				break;
			case 100:
				if (!(raster instanceof BitFISTraster)) {
					itsHasGrayscale = true;
				}
				break;
			default:
				itsHasColor = true;
		}
	}

	public void strokeRaster(FISTraster raster) {
		writeOp(OP_strokeRaster);
		writeRaster(raster);
		// Rasters set their flags through doHas rather than itsHasGraphics.
		doHas(raster);
	}
	
	public void strokeRaster(FISTraster raster, int grid,
		double x, double y) {
		writeOp(OP_strokeRaster2);
		writeRaster(raster);
		writeInt(grid);
		writeDouble(x);
		writeDouble(y);
		doHas(raster);
	}
	
	public void fillRegion(FISTregion region, int grid,
		double x, double y) {
		// The region takes an object slot, then grid goes to the int stream and x, y to the double
		// stream.
		writeOp(OP_fillRegion2);
		writeRegion(region);
		writeInt(grid);
		writeDouble(x);
		writeDouble(y);
		itsHasRegions = true;
	}
	
	public void fillRegion(FISTregion region, int grid,
		double x, double y, FISTraster raster) {
		// Two objects in one op: the region is written before grid and coordinates, and the raster
		// after. sendOp takes them from the object stream in that order.
		writeOp(OP_fillRegion3);
		writeRegion(region);
		writeInt(grid);
		writeDouble(x);
		writeDouble(y);
		writeRaster(raster);
		itsHasRegions = true;
		doHas(raster);
	}
	
	public void newPath() {
		// Path construction ops carry no operands and set no flags. Only the painting ops below
		// mark graphics.
		writeOp(OP_newPath);
	}
	
	public void pathDown() {
		writeOp(OP_pathDown);
	}
	
	public void pathDownAdd() {
		writeOp(OP_pathDownAdd);
	}
	
	public void closePath() {
		writeOp(OP_closePath);
	}
	
	public void pathUp() {
		writeOp(OP_pathUp);
	}
	
	public void strokePath() {
		writeOp(OP_strokePath);
		// Painting a path marks graphics, whatever the path holds.
		itsHasGraphics = true;
	}
	
	public void fillPath() {
		writeOp(OP_fillPath);
		itsHasGraphics = true;
	}
	
	public void fillPathNZW() {
		writeOp(OP_fillPathNZW);
		itsHasGraphics = true;
	}
	
	public void strokeAndFillPath() {
		writeOp(OP_strokeAndFillPath);
		itsHasGraphics = true;
	}
	
	public void strokeAndFillPathNZW() {
		writeOp(OP_strokeAndFillPathNZW);
		itsHasGraphics = true;
	}
	
	public void clipPath() {
		writeOp(OP_clipPath);
		// Path clips set itsHasClips, like rectangular clips.
		itsHasClips = true;
	}
	
	public void clipPathNZW() {
		writeOp(OP_clipPathNZW);
		itsHasClips = true;
	}
	
	public void fillClip() {
		// Sets no flags.
		writeOp(OP_fillClip);
	}

	public void incLayer(Object obj) {
		// Layer markers carry one object key. Both opening and closing a layer set itsHasLayers.
		writeOp(OP_incLayer);
		writeLayer(obj);
		itsHasLayers = true;
	}
	
	public void decLayer(Object obj) {
		writeOp(OP_decLayer);
		writeLayer(obj);
		itsHasLayers = true;
	}

	// StringsFISTgraphicDest...
	
	public void setStrings(FISTstrings strings) {
		// Records the string table into the object stream. At replay, a destination without the
		// strings interface gets a converter built on the first strings op.
		writeOp(OP_setStrings);
		writeStrings(strings);
	}
	
	public void strokeString(int stringId, boolean flip) {
		// Only the id and flip flag are recorded. Resolving the id is left to the strings
		// destination at replay.
		writeOp(OP_strokeString);
		writeInt(stringId);
		writeBoolean(flip);
		itsHasText = true;
	}
	
	// ComplexFISTgraphicDest...
	
	public void cTextPadding(int whatBox, double overflowDPI) {
		// Records padding for complex text and sets no content flag.
		writeOp(OP_cTextPadding);
		writeInt(whatBox);
		writeDouble(overflowDPI);
	}
	
	public void cFontSizeStyledText(
		String text, int percWidth, int percHeight, int percSpace) {
		// Records three ints after the text and sets no flag.
		writeOp(OP_cFontSizeStyledText);
		writeString(text);
		writeInt(percWidth);
		writeInt(percHeight);
		writeInt(percSpace);
	}
	
	/**
	 * Doesn't write an op. The variable is kept in itsTextVars and replayed to the complex
	 * destination before any op, so its position in the recording has no effect. A later value for
	 * the same name replaces the earlier one. Hashtable rejects a null name or value with
	 * NullPointerException.
	 */
	public void cSetTextVar(String name, String value) {
		if (itsTextVars == null)
			itsTextVars = new Hashtable();
		itsTextVars.put(name, value);
	}
	
	public void cStrokeText(String text, int styleId, boolean rotate) {
		// The style id goes to the int stream and rotate to the boolean stream, matching the reads
		// in sendOp.
		writeOp(OP_cStrokeText);
		writeString(text);
		writeInt(styleId);
		writeBoolean(rotate);
		itsHasText = true;
	}

	public void cStrokeStyledText(String text, int styleId, boolean rotate) {
		writeOp(OP_cStrokeStyledText);
		writeString(text);
		writeInt(styleId);
		writeBoolean(rotate);
		itsHasText = true;
	}

	public void cStrokeStyledVarText(String text, int styleId, boolean rotate) {
		writeOp(OP_cStrokeStyledVarText);
		writeString(text);
		writeInt(styleId);
		writeBoolean(rotate);
		itsHasText = true;
	}

	public void cStrokeText(
		String text, int styleId, int x, int y, int w, int h, 
		boolean rotate, boolean dynamic) {
		// Boxed variant: the style id, then x, y, w and h, go to the int stream; rotate, then
		// dynamic, go to the boolean stream.
		writeOp(OP_cStrokeText2);
		writeString(text);
		writeInt(styleId);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		writeBoolean(rotate);
		writeBoolean(dynamic);
		itsHasText = true;
	}

	public void cStrokeStyledText(
		String text, int styleId, int x, int y, int w, int h, 
		boolean rotate, boolean dynamic) {
		// Same layout as the boxed cStrokeText, under its own opcode.
		writeOp(OP_cStrokeStyledText2);
		writeString(text);
		writeInt(styleId);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		writeBoolean(rotate);
		writeBoolean(dynamic);
		itsHasText = true;
	}

	public void cStrokeStyledVarText(
		String text, int styleId, int x, int y, int w, int h, 
		boolean rotate, boolean dynamic) {
		// Same layout again, under its own opcode.
		writeOp(OP_cStrokeStyledVarText2);
		writeString(text);
		writeInt(styleId);
		writeInt(x);
		writeInt(y);
		writeInt(w);
		writeInt(h);
		writeBoolean(rotate);
		writeBoolean(dynamic);
		itsHasText = true;
	}

	public void cStrokeBorder() {
		// Carries no operands but sets itsHasGraphics.
		writeOp(OP_cStrokeBorder);
		itsHasGraphics = true;
	}

	public void lockdown() {
		// Passes lockdown to the four buffers. The object vector and the text-variable table are
		// left as they are.
		itsOpBuffer.lockdown();
		itsIntBuffer.lockdown();
		itsDoubleBuffer.lockdown();
		itsBooleanBuffer.lockdown();
	}
	
	protected void localDestroy() {
		// Drops the buffers, empties and drops the object vector and the text-variable table, then
		// runs the base cleanup. No recording or replay may follow, because the buffer fields are
		// null afterwards.
		itsOpBuffer = null;
		itsIntBuffer = null;
		itsDoubleBuffer = null;
		itsBooleanBuffer = null;
		if (itsObjects != null) {
			itsObjects.removeAllElements();
			itsObjects = null;
		}
		if (itsTextVars != null) {
			itsTextVars.clear();
			itsTextVars = null;
		}
		super.localDestroy();
	}
	
}
