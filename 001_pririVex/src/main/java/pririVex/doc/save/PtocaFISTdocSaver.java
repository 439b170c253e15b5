package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.FISTdimension;
import pririVex.FISTgeomUtils;
import pririVex.FISTtextUtils;
import pririVex.imaging.annot.FISTannotElem;

/**
 * This class is used by ModcaFISTdocSaver to produce PTOCA text data to save a styled text string as an annotation.
 */
public class PtocaFISTdocSaver extends BaseFISTdocSaver {
	/**
	 * Code page used to encode the text.
	 */
	private int itsCodePage = -1;

	/**
	 * Sequential field intercept to store current sequential field.
	 */
	private ByteFISTbuffer itsSeqIntercept = null;

	/**
	 * SEQTT of current sequential field.
	 */
	private int itsSeqTT = -1;

	/**
	 * Default constructor.
	 */
	public PtocaFISTdocSaver() {
		super("ptoca", "Image/ptoca");
	}

	/**
	 * Constructor saying we are within an existing saver.
	 */
	public PtocaFISTdocSaver(ModcaFISTdocSaver theSaver) {
		super("ptoca", "Image/ptoca", theSaver);
	}

	/**
	 * End a sequential field if one is in operation, return true if one was in operation.
	 */
	private boolean endSeq(boolean doZeroLen) {
		// direct to byte writer
		setIntercept(null);
		// The intercept is always cleared, even when no sequential field was open.
		if (itsSeqIntercept == null || itsSeqTT < 0)
			return false;
		// write the field
		writeC(itsSeqIntercept.getLength() + 2);
		// The low bit of the type marks the field as chained to the next one; false marks the end
		// of a chain.
		writeC(itsSeqTT | (doZeroLen ? 1 : 0));
		itsSeqIntercept.writeTo(getByteWriter());
		// not in a field
		itsSeqTT = -1;
		return true;
	}

	/**
	 * End any old sequential field, then start a new one.
	 */
	private void newSeq(int theSeqTT) {
		// Only the first field of a chain is preceded by the 0x2b 0xd3 prefix; later fields in the
		// chain need none.
		if (!endSeq(true)) {
			// need to write TLE
			writeC(0x2b);
			writeC(0xd3);
		}
		if (itsSeqIntercept == null)
			itsSeqIntercept = new ByteFISTbuffer();
		else
			itsSeqIntercept.reset();
		setIntercept(itsSeqIntercept);
		itsSeqTT = theSeqTT;
	}

	/**
	 * Write a set inline margin field.
	 */
	private void writeSetInlineMargin(int theMargin) {
		newSeq(0xc0);
		writeWord(theMargin);
	}

	/**
	 * Write an absolute move inline field.
	 */
	private void writeAbsoluteMoveInline(int thePos) {
		newSeq(0xc6);
		writeWord(thePos);
	}

	/**
	 * Write a relative move inline field.
	 */
	private void writeRelativeMoveInline(int theDist) {
		newSeq(0xc8);
		writeWord(theDist);
	}

	/**
	 * Write a set baseline increment field.
	 */
	private void writeSetBaselineIncrement(int theInc) {
		newSeq(0xd0);
		writeWord(theInc);
	}

	/**
	 * Write an absolute move baseline field.
	 */
	private void writeAbsoluteMoveBaseline(int thePos) {
		newSeq(0xd2);
		writeWord(thePos);
	}

	/**
	 * Write a relative move baseline field.
	 */
	private void writeRelativeMoveBaseline(int theDist) {
		newSeq(0xd4);
		writeWord(theDist);
	}

	/**
	 * Write a begin line field.
	 */
	private void writeBeginLine() {
		newSeq(0xd8);
	}

	/**
	 * Write a transparent data field for the given string.
	 */
	private void writeTransparentData(String theStr) {
		newSeq(0xda);
		// A null string fails here.
		for (int i = 0; i < theStr.length(); ++i) {
			// a field holds 253 characters, so a longer string goes on in a chained field
			if (i > 0 && i % 253 == 0)
				newSeq(0xda);
			writeC(ModcaFISTdocSaveUtils.getChar(theStr.charAt(i), itsCodePage));
		}
	}

	/**
	 * Write a draw i-axis rule field.
	 */
	private void writeDrawIRule(int theLength) {
		newSeq(0xe4);
		writeWord(theLength);
	}

	/**
	 * Write a draw b-axis rule field.
	 */
	private void writeDrawBRule(int theLength) {
		newSeq(0xe6);
		writeWord(theLength);
	}

	/**
	 * Write a set local id field.
	 */
	private void writeSetLocalId(int theId) {
		newSeq(0xf0);
		writeC(theId);
	}

	/**
	 * Write a set text orientation field.
	 */
	private void writeSetTextOrientation(double theDegrees) {
		// what we've been called with is the degrees counting from the horizontal
		double degrees1 = theDegrees + 90.0;
		double degrees2 = FISTgeomUtils.stdDegrees(theDegrees);
		double degrees3 = FISTgeomUtils.stdDegrees(degrees1);
		newSeq(0xf6);
		// Angles are written in 1/128 degree units after being reduced by stdDegrees; 90 degrees
		// becomes 11520.
		int x1 = (int) (degrees2 * 128.0 + 0.5);
		int y1 = (int) (degrees3 * 128.0 + 0.5);
		writeWord(x1);
		writeWord(y1);
	}

	/**
	 * Set the code page to use.
	 */
	public void setCodePage(int theCP) {
		itsCodePage = theCP;
	}

	/**
	 * Save the given text object with the given width and height info.
	 */
	public void saveAnnot(FISTannotElem theAnnot, FISTdimension theDim) {
		// get some dimension info
		int w = theDim.getWidth();
		int h = theDim.getHeight();
		// start by declaring the text as being one white border off the window edge
		writeSetLocalId(1);
		// line spacing and starting offsets
		writeSetBaselineIncrement(464);
		writeRelativeMoveInline(160);
		writeRelativeMoveBaseline(627);
		writeSetInlineMargin(160);
		// text orientation for a rotated annotation, ahead of the text and rules it turns
		double rot = theAnnot.getInternalRotation();
		if (rot != 0.0)
			writeSetTextOrientation(-rot);
		endSeq(false);
		// now dump out the text deStyled
		String rest = FISTtextUtils.deStyle(theAnnot.getText());
		// Each line between newlines becomes its own transparent data field; an empty line writes
		// only the begin line field.
		while (rest != null) {
			// tail is carried onto the next line if \n found
			int posNL = rest.indexOf('\n');
			String next = null;
			if (posNL >= 0) {
				next = rest.substring(posNL + 1);
				rest = rest.substring(0, posNL);
			}
			// output when we need to
			if (rest.length() > 0) {
				writeTransparentData(rest);
				endSeq(false);
			}
			// new line if there is one
			if (posNL >= 0) {
				writeBeginLine();
				endSeq(false);
			}
			// next loop iteration
			rest = next;
		}
		// draw an outline box
		writeAbsoluteMoveInline(80);
		writeAbsoluteMoveBaseline(80);
		// The box is inset 80 units on each side, so its rules are 160 shorter than the area.
		writeDrawIRule(w - 160);
		writeDrawBRule(h - 160);
		writeRelativeMoveInline(w - 160);
		writeDrawBRule(h - 160);
		writeAbsoluteMoveInline(80);
		writeRelativeMoveBaseline(h - 160);
		writeDrawIRule(w - 160);
		// The last chained field is closed here.
		endSeq(false);
	}
}
