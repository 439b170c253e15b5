package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.FISTtextUtils;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.imaging.FISTgraphicUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotUtils;
import pririVex.imaging.export.IocaFISTrasterExporter;

import java.util.Stack;
import java.util.Vector;

/**
 * This class can save a document or a set of annotations in MODCA format. In AFP mode each field is
 * preceded by the AFP field introducer.
 */
public class ModcaFISTdocSaver extends BaseFISTdocSaver {
	/**
	 * Set to true in order to use AFP field headers.
	 */
	private boolean itsAFPmode = false;

	/**
	 * Set to true in order to omit null names in field headers.
	 */
	private boolean itsTruncateNulls = true;

	/**
	 * Set to true in order to include end names in end field headers.
	 */
	private boolean itsWriteEndNames = true;

	/**
	 * Context information.
	 */
	private ModcaFISTdocSaverContext itsCurrentContext = new ModcaFISTdocSaverContext();

	/**
	 * Context stack.
	 */
	private Stack itsContextStack = new Stack();

	/**
	 * Type-type of field being created.
	 */
	private int itsFieldTT;

	/**
	 * Control code of field being created.
	 */
	private int itsFieldCC;

	/**
	 * Field intercept object.
	 */
	private ByteFISTbuffer itsFieldIntercept = null;

	/**
	 * Public constructor.
	 */
	public ModcaFISTdocSaver() {
		// Output is big-endian, so every word and 24-bit word that follows is written most
		// significant byte first.
		super("modca", "Image/modca");
		// default character set 980 and code page 850
		setBigEndian(true);
		// These ids also go into the document's character set and code page triplet, and the code
		// page drives every later character conversion.
		itsCurrentContext.char_set = 0x03d4;
		itsCurrentContext.code_page = 0x0352;
	}

	/**
	 * Start writing a field, redirected to intercept.
	 */
	private void startField(int theType, int theCtrl) {
		// remember
		itsFieldTT = theType;
		// The type and control codes are only kept here; finishField puts them in the header,
		// after the data length is known.
		itsFieldCC = theCtrl;
		// initialise for field
		if (itsFieldIntercept == null)
			itsFieldIntercept = new ByteFISTbuffer();
		else
			itsFieldIntercept.reset();
		// Everything written until finishField goes into the buffer, so the field length can be
		// counted before the header is written.
		setIntercept(itsFieldIntercept);
		// null length initially
		int flags = 0;
		// These three bytes are the flags and a zero word that start every field's data and are
		// counted in its length.
		int length = 0;
		writeC(flags);
		writeWord(length);
	}

	/**
	 * Complete writing a field, with the AFP introducer if in AFP mode.
	 */
	private void finishField() {
		// direct to byte writer
		setIntercept(null);
		// A field with no startField before it writes nothing at all, not even a header.
		if (itsFieldIntercept == null)
			return; // should never happen
		// write header if AFP
		if (itsAFPmode)
			writeC(0x5a);
		// The length counts its own two bytes and the three type bytes but not the 0x5a
		// introducer; for example 11 buffered bytes give a length of 16.
		int fieldLength = 5 + itsFieldIntercept.getLength();
		writeWord(fieldLength);
		writeC(0xd3);
		writeC(itsFieldTT);
		writeC(itsFieldCC);
		// write field data
		itsFieldIntercept.writeTo(getByteWriter());
	}

	/**
	 * Write a field string of exact length.
	 */
	private void writeFieldString(String text, int nbytes) {
		// Exactly nbytes bytes are always written: a short or null name is padded with 0xff and a
		// long one is cut off.
		for (int i = 0; i < nbytes; ++i)
			if (text == null || i >= text.length())
				writeC(0xff);
			else
				writeC(ModcaFISTdocSaveUtils.getChar(text.charAt(i), itsCurrentContext.code_page));
	}

	/**
	 * Write a word which is a degrees-by-90 value.
	 */
	private void writeDegreeWord(int degrees) {
		// Only 90, 180 and 270 have codes of their own; any other angle, including 0 and negative
		// or unreduced angles such as 360, is written as zero.
		switch (degrees) {
			case 90:
				writeWord(0x2d00);
				break;
			case 180:
				writeWord(0x5a00);
				break;
			case 270:
				writeWord(0x8700);
				break;
			default:
				writeWord(0x0000);
				break;
		}
	}

	/**
	 * Get new object for adding triplets.
	 */
	private ModcaFISTdocSaveTriplets newTriplets() {
		return new ModcaFISTdocSaveTriplets(itsCurrentContext.code_page);
	}

	/**
	 * Write given triplets to normal field.
	 */
	private void writeTriplets(ModcaFISTdocSaveTriplets triplets) {
		// The triplets go to the current writer, which is the field buffer while a field is open,
		// so they are counted in the field length.
		triplets.writeTo(getByteWriter());
	}

	/**
	 * Write given triplets to repeating group.
	 */
	private void writeRgTriplets(ModcaFISTdocSaveTriplets triplets) {
		// A repeating group starts with a length word that counts itself, so the triplets are
		// buffered first to learn their size; 10 bytes of triplets give a word of 12.
		ByteFISTbuffer buff = new ByteFISTbuffer();
		triplets.writeTo(buff);
		writeWord(2 + buff.getLength());
		buff.writeTo(getByteWriter());
	}

	/**
	 * Set standard triplet information.
	 */
	private void setObjectDim(ModcaFISTdocSaveTriplets triplets, double dpi, FISTdimension dim) {
		// measurement units at ten times the DPI
		triplets.setMeasurementUnits(false, (int) (dpi * 10.0 + 0.5), false, (int) (dpi * 10.0 + 0.5));
		// area size
		if (dim != null)
			triplets.setObjectAreaSize(dim.getWidth(), dim.getHeight());
		else
			triplets.setObjectAreaSize(0, 0);
	}

	/**
	 * Get string for four-digit decimal number.
	 */
	private String fourdig(int theNumber) {
		// Numbers of four or more digits are not cut, and a negative number is padded in front of
		// its minus sign.
		String retn = "" + theNumber;
		while (retn.length() < 4)
			retn = "0" + retn;
		return retn;
	}

	/**
	 * Begin document.
	 */
	protected void beginDocument(String theName) {
		// A document name is always written, as eight 0xff bytes when null, whatever the truncate
		// setting.
		startField(0xa8, 0xa8);
		writeFieldString(theName, 8);
		// zero word, then the character set and code page triplets
		writeWord(0);
		ModcaFISTdocSaveTriplets triplets = newTriplets();
		triplets.setCharSetCodePage(itsCurrentContext.char_set, itsCurrentContext.code_page);
		triplets.setInterchangeSet(1, 0x0c00);
		writeTriplets(triplets);
		finishField();
	}

	/**
	 * End document.
	 */
	protected void endDocument(String theName) {
		startField(0xa9, 0xa8);
		// End names are left out when they are turned off, and a null name is left out when
		// truncation is on.
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/** 
	 * Begin page.
	 */
	protected void beginPage(String theName) {
		startField(0xa8, 0xaf);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * End page.
	 */
	protected void endPage(String theName) {
		startField(0xa9, 0xaf);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Begin active environment group.
	 */
	protected void beginAEG(String theName) {
		startField(0xa8, 0xc9);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * CFM data for an AEG.
	 */
	protected void codedFontMap(int theNumber, String theFace, int thePoint, boolean isBold, boolean isItalic) {
		startField(0xab, 0x8a);
		// make local map coded font
		ModcaFISTdocSaveTriplets triplets = newTriplets();
		triplets.setResourceLocal(5, 1);
		int fontType = 0x0900;
		// Gives units from the point size; 12 points gives (int)(2400 / 26.0 + 0.5) = 92.
		int fontUnits = (int) (thePoint * 200 / 26.0 + 0.5);
		// An unknown face keeps the plain Helvetica type with the units worked out above.
		if ("Helvetica".equalsIgnoreCase(theFace)) {
			// Helvetica face
			fontType = 0x0900;
			if (isBold) {
				if (isItalic)
					fontType = 0x0903;
				else
					fontType = 0x0901;
			} else {
				if (isItalic)
					fontType = 0x0902;
			}
		} else if ("TimesRoman".equalsIgnoreCase(theFace)) {
			// TimesRoman face
			fontType = 0x0904;
			if (isBold) {
				if (isItalic)
					fontType = 0x0907;
				else
					fontType = 0x0905;
			} else {
				if (isItalic)
					fontType = 0x0906;
			}
		} else if ("Courier".equalsIgnoreCase(theFace)) {
			// Courier face
			fontType = 0x01a0;
			if (isBold)
				fontType |= 0x0004;
			if (isItalic)
				fontType |= 0x0008;
			// Courier takes its units from a 144-per-12 scale, so 12 points gives 144.
			fontUnits = (int) (thePoint * 144 / 12.0 + 0.5);
		}
		triplets.setFont(fontType, fontUnits);
		// font character set and code page
		triplets.setFontCsCp(0x0397, 0x01b5);
		writeRgTriplets(triplets);
		finishField();
	}

	/**
	 * Page descriptor data for an AEG.
	 */
	protected void pageDescriptor(double theDPI, FISTdimension theDim) {
		startField(0xa6, 0xaf);
		// inch as the units
		writeC(0x00);
		writeC(0x00);
		// write resolutions at correct scaling
		writeWord((int) (theDPI * 10.0 + 0.5));
		writeWord((int) (theDPI * 10.0 + 0.5));
		// write page dimensions if known
		if (theDim != null) {
			write24Word(theDim.getWidth());
			write24Word(theDim.getHeight());
		} else {
			write24Word(0);
			write24Word(0);
		}
		// zero rotation
		write24Word(0);
		finishField();
	}

	/**
	 * Text migrate data for an AEG.
	 */
	protected void textMigrate(double theDPI, FISTdimension theDim) {
		startField(0xb1, 0x9b);
		// inch as the units
		writeC(0x00);
		writeC(0x00);
		// write resolutions at correct scaling
		writeWord((int) (theDPI * 10.0 + 0.5));
		writeWord((int) (theDPI * 10.0 + 0.5));
		// write page dimensions if known
		if (theDim != null) {
			write24Word(theDim.getWidth());
			write24Word(theDim.getHeight());
		} else {
			write24Word(0);
			write24Word(0);
		}
		// zero rotation
		writeWord(0);
		finishField();
	}

	/**
	 * End active environment group.
	 */
	protected void endAEG(String theName) {
		startField(0xa9, 0xc9);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Begin PTOCA text object.
	 */
	protected void beginText(String theName) {
		startField(0xa8, 0x9b);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * End PTOCA text object.
	 */
	protected void endText(String theName) {
		startField(0xa9, 0x9b);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Begin GOCA picture object.
	 */
	protected void beginGraphic(String theName) {
		startField(0xa8, 0xbb);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * End GOCA picture object.
	 */
	protected void endGraphic(String theName) {
		startField(0xa9, 0xbb);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Begin object environment group.
	 */
	protected void beginOEG(String theName) {
		startField(0xa8, 0xc7);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Object descriptor data for an OEG.
	 */
	protected void objectDescriptor(int theNumber, double theDPI, FISTdimension theDim) {
		startField(0xa6, 0x6b);
		// descriptor position makes the object active
		ModcaFISTdocSaveTriplets triplets = newTriplets();
		triplets.setDescriptorPosition(theNumber);
		setObjectDim(triplets, theDPI, theDim);
		writeTriplets(triplets);
		finishField();
	}

	/**
	 * Object position data for an OEG.
	 */
	protected void objectPosition(int theNumber, double theDPI, FISTposition thePos) {
		startField(0xac, 0x6b);
		writeC(theNumber);
		writeC(0x17);
		// don't use the position at the moment
		write24Word(0);
		write24Word(0);
		// degree orientation
		writeDegreeWord(0);
		writeDegreeWord(90);
		// reserved
		writeC(0x00);
		// don't use the dimensions again!
		write24Word(0);
		write24Word(0);
		// degree orientation again
		writeDegreeWord(0);
		writeDegreeWord(90);
		// again in reserved
		writeC(0x00);
		finishField();
	}

	/**
	 * Map data for GOCA.
	 */
	protected void graphicMap(int theOption) {
		startField(0xab, 0xbb);
		// we have to write triplets, so intercept to a buffer
		ByteFISTbuffer saveIntercept = getIntercept();
		ByteFISTbuffer triplets = new ByteFISTbuffer();
		setIntercept(triplets);
		ModcaFISTdocSaveTriplets modcaTriplets = newTriplets();
		modcaTriplets.setMappingOption(theOption);
		writeTriplets(modcaTriplets);
		setIntercept(saveIntercept);
		// now write the triplets in the repeating group format
		writeWord(2 + triplets.getLength());
		triplets.writeTo(getByteWriter());
		finishField();
	}

	/**
	 * Graphic descriptor data for GOCA.
	 */
	protected void graphicDescriptor(int theType) {
		startField(0xa6, 0xbb);
		// This writes to the byte writer, which is the open field buffer, so the descriptor is
		// counted in the field length.
		GocaFISTdocSaver.writeDescriptor(theType, getByteWriter());
		finishField();
	}

	/**
	 * End object environment group.
	 */
	protected void endOEG(String theName) {
		startField(0xa9, 0xc7);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Begin IOCA image object.
	 */
	protected void beginImage(String theName) {
		startField(0xa8, 0xfb);
		if (theName != null || !itsTruncateNulls)
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Image descriptor data for IOCA.
	 */
	protected void imageDescriptor(FISTraster theRaster) {
		startField(0xa6, 0xfb);
		// inch as the units
		writeC(0x00);
		// the aspect ratios, just in case
		double xDPI = theRaster.getDPI();
		double yDPI = xDPI;
		double ratio = theRaster.getPixelAspectRatio();
		// The DPI along the denser axis is lowered; a 200 DPI raster with ratio 0.5 gives 200 by
		// 100. A ratio of zero or less leaves both alone.
		if (ratio <= 0.0) {
			// no valid aspect ratio, keep the same DPI
		} else if (ratio < 1.0)
			yDPI *= ratio;
		else if (ratio > 1.0)
			xDPI /= ratio;
		// The DPI is written in tenths as in the page descriptor.
		writeWord((int) (xDPI * 10.0 + 0.5));
		writeWord((int) (yDPI * 10.0 + 0.5));
		// the image pixel dimensions
		writeWord(theRaster.getWidth());
		writeWord(theRaster.getHeight());
		finishField();
	}

	/**
	 * Object environment group for IOCA.
	 */
	protected void imageOEG(FISTraster theRaster) {
		beginOEG(null);
		objectDescriptor(1, theRaster.getDPI(), new FISTdimension(theRaster.getWidth(), theRaster.getHeight()));
		objectPosition(1, theRaster.getDPI(), null);
		imageDescriptor(theRaster);
		endOEG(null);
	}

	/**
	 * Image content data for IOCA.
	 */
	protected void imageData(FISTraster theRaster) {
		// build the image data
		IocaFISTrasterExporter exporter = new IocaFISTrasterExporter();
		// don't use strips
		exporter.setStripHeight(-1);
		// When the exporter gives nothing, no image data field is written and the begin and end
		// image fields are left around no data.
		ByteFISTbuffer buff = exporter.export(theRaster, null);
		if (buff == null)
			return;
		// The buffer is kept referenced only while it is copied into the field.
		ref(buff);
		// give it out as data
		startField(0xee, 0xfb);
		buff.writeTo(this);
		finishField();
		deref(buff);
	}

	/**
	 * End IOCA image object.
	 */
	protected void endImage(String theName) {
		startField(0xa9, 0xfb);
		if (itsWriteEndNames && (theName != null || !itsTruncateNulls))
			writeFieldString(theName, 8);
		finishField();
	}

	/**
	 * Cheeky method to write a TLE of our own.
	 */
	protected void nopAnnotPosition(int theType, int theIndex, FISTposition thePos) {
		startField(0xee, 0xee);
		// make up a TLE...
		byte[] ourTLE = new byte[] { 0, 0x18, (byte) 0xd3, (byte) 0xaf, (byte) 0xd8, 0, 0, 1 };
		writeBytes(ourTLE, 0, ourTLE.length);
		// the actual data - page index, position, then type
		writeDWord(theIndex);
		if (thePos != null) {
			writeDWord(thePos.getX());
			writeDWord(thePos.getY());
		} else {
			writeDWord(0);
			writeDWord(0);
		}
		// conformance, curkey, this is a dummy
		writeWord(0);
		writeC(theType);
		writeC(0x01);
		finishField();
	}

	/**
	 * Get position in 1440 DPI.
	 */
	protected FISTposition getAnnotPos1440(FISTannotElem theAnnot) {
		// element position information
		FISTposition pAnnotPos = theAnnot.getPos();
		if (pAnnotPos == null)
			return null;
		// the DPI info
		double refDPI = theAnnot.getRefDPI();
		if (refDPI <= 0.0)
			return null;
		// get position at this DPI
		double posDPI = 1440.0;
		// Scales from the annotation DPI to 1440; at 200 DPI, x 100 gives (int)(100 * 7.2 + 0.5) =
		// 720.
		double ratio = posDPI / refDPI;
		FISTposition pRetn = new FISTposition();
		pRetn.setX((int) (pAnnotPos.getX() * ratio + 0.5));
		pRetn.setY((int) (pAnnotPos.getY() * ratio + 0.5));
		return pRetn;
	}

	/**
	 * Get dimensions in 1440 DPI.
	 */
	protected FISTdimension getAnnotDim1440(FISTannotElem theAnnot) {
		// the DPI info
		double refDPI = theAnnot.getRefDPI();
		if (refDPI <= 0.0)
			return null;
		// easy if the dimension information is in the original DPI
		int xDim = 0;
		int yDim = 0;
		FISTdimension annotDim = theAnnot.getDim();
		if (annotDim != null) {
			xDim = annotDim.getWidth();
			yDim = annotDim.getHeight();
		} else {
			// a rectangle?
			FISTposition pos = theAnnot.getPos();
			FISTposition pos2 = theAnnot.get2ndPos();
			if (pos != null && pos2 != null) {
				// The size of a rectangle includes both corners, so corners at x 10 and x 19 give
				// a width of 10.
				xDim = pos2.getX() - pos.getX();
				if (xDim < 0)
					xDim = -xDim;
				xDim++;
				yDim = pos2.getY() - pos.getY();
				if (yDim < 0)
					yDim = -yDim;
				yDim++;
			} else {
				// maybe a polyline?
				int nPolys = theAnnot.getNumPolys();
				if (nPolys > 0) {
					for (int i = 0; i < nPolys; ++i) {
						int[] points = theAnnot.getPolyPoints(i);
						if (points == null)
							continue;
						// Points are read as x,y pairs, and the size is the largest coordinate
						// plus one measured from zero, not from the smallest point.
						for (int j = 0; j < points.length; j += 2) {
							if (points[j] >= xDim)
								xDim = points[j] + 1;
							if (points[j + 1] >= yDim)
								yDim = points[j + 1] + 1;
						}
					}
				} else {
					// maybe it's styled text?
					String text = theAnnot.getText();
					if (text != null) {
						int[] dims = FISTgraphicUtils.getStyledTextDims(refDPI, theAnnot.getFontFace(), FISTannotUtils.getFontUnits(theAnnot), theAnnot.getPointSize(), text, theAnnot.getTextAlignment());
						if (dims != null) {
							xDim = dims[0];
							yDim = dims[1];
						}
					}
				}
			}
		}
		// no dimensions found
		if (xDim <= 0 && yDim <= 0)
			return null;
		// dimension at the 1440 DPI
		double posDPI = 1440.0;
		double ratio = posDPI / refDPI;
		FISTdimension dRetn = new FISTdimension();
		dRetn.setWidth((int) (xDim * ratio + 0.5));
		dRetn.setHeight((int) (yDim * ratio + 0.5));
		return dRetn;
	}

	/**
	 * Return whether this saver has any special features regarding the saving of annotations.
	 * Just returns true; annotations are saved at 1440 DPI.
	 */
	public boolean hasSpecialAnnotMode() {
		return true;
	}

	/**
	 * Save a document, one page per document part.
	 */
	public void saveDoc(FISTdoc theDoc) {
		// disable end names
		itsWriteEndNames = false;
		initWrite();
		// unnamed document
		beginDocument(null);
		if (theDoc != null) {
			for (int i = 0; i < theDoc.getNumDocParts(); ++i) {
				FISTdocPart part = theDoc.getDocPart(i);
				beginPage(null);
				// output if it is an image
				if (part instanceof FISTdocImage) {
					beginImage(null);
					imageOEG(((FISTdocImage) part).getImageRaster());
					imageData(((FISTdocImage) part).getImageRaster());
					endImage(null);
				}
				endPage(null);
			}
		}
		endDocument(null);
		completeWrite();
	}

	/**
	 * Save annotations, each annotation of the input vector written as its own page.
	 */
	public void saveDocAnnots(Vector theData, int theDPI) {
		// disable end names
		itsWriteEndNames = false;
		initWrite();
		// unnamed document
		beginDocument(null);
		if (theData != null) {
			for (int i = 0; i < theData.size(); ++i) {
				Object obj = theData.elementAt(i);
				// work out the page number
				int pIndex = -1;
				if (obj instanceof FISTpropsObj)
					pIndex = ((FISTpropsObj) obj).getIntegerProp("doc.page_index");
				if (pIndex < 0)
					pIndex = 0;
				pIndex++;
				// dealing with an annotation?
				if (obj instanceof FISTannotElem) {
					FISTannotElem annot = (FISTannotElem) obj;
					// get position and dimensions here
					FISTposition annotPos1440 = getAnnotPos1440(annot);
					FISTdimension annotDim1440 = getAnnotDim1440(annot);
					// is this a graphic object or text object?
					int annotType = GocaFISTdocSaver.getAnnotType(annot);
					// Only notes of type 0x0f become text; other types of zero or above become
					// graphics, and negative types are skipped with no page written.
					if (annotType == 0x0f && annot.textIsNote()) {
						// plain text note
						boolean isBold = false;
						boolean isItalic = false;
						String text = annot.getText();
						if (text != null) {
							// use the font styles of all the strings
							Vector v = FISTtextUtils.makeStyledVector(text);
							if (v != null) {
								// If there are no string elements iFirst stays -1 and is passed on
								// as it is.
								int iFirst = -1;
								int iLast = 0;
								for (int j = 0; j < v.size(); ++j) {
									if (v.elementAt(j) instanceof String) {
										if (iFirst < 0)
											iFirst = j;
										iLast = j;
									}
								}
								isBold = FISTtextUtils.allBold(v, iFirst, iLast);
								isItalic = FISTtextUtils.allItalic(v, iFirst, iLast);
								v.removeAllElements();
							}
						}
						// write out text object
						PtocaFISTdocSaver saver = new PtocaFISTdocSaver(this);
						saver.setCodePage(itsCurrentContext.code_page);
						// create page
						String name = fourdig(pIndex) + fourdig(i + 1);
						beginPage(name);
						// The page index here starts at zero again.
						nopAnnotPosition(1, pIndex - 1, annotPos1440);
						beginAEG(null);
						// map font, and then let the world know that we're at 1440 DPI and our size
						codedFontMap(1, annot.getFontFace(), annot.getPointSize(), isBold, isItalic);
						pageDescriptor(1440.0, annotDim1440);
						textMigrate(1440.0, annotDim1440);
						endAEG(null);
						// create text object
						beginText(null);
						// The PTOCA saver writes through this saver, so its output goes into the
						// field opened here.
						startField(0xee, 0x9b);
						// annotDim1440 can be null here, and PtocaFISTdocSaver.saveAnnot reads its
						// width and height with no check.
						saver.saveAnnot(annot, annotDim1440);
						finishField();
						endText(null);
						endPage(name);
					} else if (annotType >= 0) {
						// write out graphic object
						GocaFISTdocSaver saver = new GocaFISTdocSaver(this);
						saver.setCodePage(itsCurrentContext.code_page);
						String name = fourdig(pIndex) + fourdig(i + 1);
						beginPage(name);
						nopAnnotPosition(annotType, pIndex - 1, annotPos1440);
						// map the page size at the 1440 DPI
						beginAEG(null);
						pageDescriptor(1440.0, annotDim1440);
						endAEG(null);
						beginGraphic(null);
						beginOEG(null);
						objectDescriptor(1, 1440.0, annotDim1440);
						objectPosition(1, 1440.0, null);
						graphicMap(0x10);
						graphicDescriptor(annotType);
						endOEG(null);
						startField(0xee, 0xbb);
						saver.saveAnnot(annot, annotDim1440);
						finishField();
						endGraphic(null);
						endPage(name);
					}
				}
			}
		}
		endDocument(null);
		completeWrite();
	}
}
