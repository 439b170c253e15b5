/*
 * Stamps a new text annotation onto the client. perform creates a text element and, if the client
 * has a dummy element, copies its colour, line width and font. It then loads the tool's property
 * string into the element and counter-rotates it against the view's coarse rotation. Next it fills
 * DATE, TIME, USERNAME and HOSTNAME placeholders in its text, and finally adds the element and
 * makes it current. Only the text and the options have setters; the four copy flags keep their
 * initial true.
 */
package pririVex.client.tools;

import pririVex.BaseFISTpropsLoader;
import pririVex.FISTdateUtils;
import pririVex.FISTnetUtils;
import pririVex.FISTpropsObj;
import pririVex.FISTtextUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;

import java.util.Date;
import java.util.Hashtable;

public class AnnotNewTextStampFISTclientTool extends BaseAnnotateFISTclientTool {
	
	/**
	 * Because the four flags start true and nothing here changes them, every stamp copies style
	 * from the dummy element and counter-rotates.
	 */
	private boolean itsSetRGBcolor = true;

	private boolean itsSetLineWidth = true;

	private boolean itsSetFontProps = true;

	private boolean itsForceCurrentRotation = true;

	/**
	 * Stamp template; when null the element's own text is used, which the tool options may have
	 * set.
	 */
	private String itsText = null;

	private String itsToolOptions = null;

	public AnnotNewTextStampFISTclientTool (AnnotateFISTclient theClient) {
		super (theClient,false);
	}
	
	protected void perform (AnnotateFISTclient theClient) {
		FISTannotElem newElem = new TextFISTannotElem();
		if (newElem != null) {
			FISTannotElem dummyElem = theClient.getDummyElem();
			if (dummyElem != null) {
				if (itsSetRGBcolor) {
					newElem.setRGBcolor (dummyElem.getRGBcolor());
				}
				if (itsSetLineWidth) {
					newElem.setLineWidth (dummyElem.getLineWidth());
				}
				if (itsSetFontProps) {
					newElem.setFontFace (dummyElem.getFontFace());
					newElem.setPointSize (dummyElem.getPointSize());
				}
			}
			// Options load after the dummy-element copies, so any colour, width or font they set
			// overrides the copied values.
			if (itsToolOptions != null) {
				if (newElem instanceof FISTpropsObj) {
					BaseFISTpropsLoader.loadTo (itsToolOptions,(FISTpropsObj) newElem);
				}
			}
			if (itsForceCurrentRotation) {
				FISTrasterTransform t = theClient.getTransform();
				if (t != null) {
					double rot = t.getCoarseRotation();
					// The element gets the negated view rotation: a coarse rotation of 90 gives an
					// internal rotation of -90, while 0 leaves the element untouched.
					if (rot != 0.0) {
						newElem.setInternalRotation (-rot);
					}
				}
			}
			String str = itsText;
			if (str == null) {
				str = newElem.getText();
			}
			if (str != null) {
				Hashtable subst = new Hashtable();
				Date dt = new Date();
				subst.put ("DATE",FISTdateUtils.getDate (dt));
				subst.put ("TIME",FISTdateUtils.getTime (dt));
				String user = null;
				// System.getProperty can throw SecurityException; the failure only leaves USERNAME
				// out of the table.
				try {
					user = System.getProperty ("user.name");
				}
				catch (Exception e) {
					// ignore;
				}
				if(user != null) {
					subst.put ("USERNAME",user);
				}
				user = FISTnetUtils.getLocalHostName();
				if (user != null) {
					subst.put ("HOSTNAME",user);
				}
				// Only placeholders that produced a value are in the table, and the table is
				// cleared once the text is built.
				str = FISTtextUtils.substitute (str,subst,null);
				subst.clear();
				newElem.setText (str);
			}
			theClient.addAnnotation (newElem);
			theClient.setAnnotateElem (newElem);
		}
	}
	
	public String getText() {
		return itsText;
	}
	
	public void setText (String theText) {
		itsText = theText;
	}
	
	public String getToolOptions() {
		return itsToolOptions;
	}
	
	public void setToolOptions (String theText) {
		itsToolOptions = theText;
	}
	
	protected void localDestroy() {
		super.localDestroy();
	}
}
