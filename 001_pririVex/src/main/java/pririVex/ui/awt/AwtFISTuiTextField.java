package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *
 *	An AWT single-line text field, which supports full editing and
 *	a variety of text styles (bold, italic, underlined, strikeouted).
 *
 *	@see AwtFISTuiEditableTextCanvas
 *
 */

public class AwtFISTuiTextField extends AwtFISTuiEditableTextCanvas implements Runnable {

	//	Number of columns = # of W's which look wide enough
	//	to fit entire field's usual text.
	private int		itsNumCols			= 0;
	private boolean	itsTriggerActionEvents=false;	//	if true, then action events are triggered whenever text is modified.

	private	String	itsText				= null;
	private	boolean	itsLocked			= false;

	/**
	 * Enduring focus is requested so the field keeps editing while toolbar buttons are clicked.
	 */
	public	AwtFISTuiTextField() {
		setEnduringFocus(true);
	}

	public	AwtFISTuiTextField(int cols) {
		itsNumCols = cols;
		setEnduringFocus(true);
	}

	protected void sizeDynamic() {
		//	Create minimum-size string for sizer.
		StringBuffer	minText = new StringBuffer();
		minText.append("W");
		// Starts at 1 because one W is already appended, so the string holds itsNumCols W's; with
		// zero or one column it still holds a single W.
		for (int c=1; c<itsNumCols; c++)
			minText.append("W");

		// 32767 on both axes leaves the measurement effectively unconstrained, so the bounds
		// reflect the text alone.
		Rectangle bounds = getEditableTextBounds(null, new String(minText), 0, 0, 32767, 32767, 1, false);
		if (bounds != null)
			setMinSize(bounds.width, bounds.height);
	}

	public void paint(Graphics g) {
		// Painting goes through update so both paths draw the same way.
		update(g);
	}

	public synchronized void update(Graphics g) {
		if (specialUpdate(g))
			return;

		Dimension d = size();
		if (d != null)
			drawEditableStyledTextField(g, Color.black, itsText, 0, 0, d.width, d.height, 1, itsLocked);
	}

	public boolean handleEvent(Event evt) {
		if (specialEvent(evt))
			return true;

		switch (evt.id) {

			case Event.MOUSE_DOWN:
				// A locked field never enters edit mode; a press fires its action instead.
				if (itsLocked) {
					doAction(evt.modifiers);
					return true;
				}
				break;

			case Event.MOUSE_UP:
				if (!itsLocked && !inEdit()) {
					// Editing runs on its own thread because run() blocks until the user finishes
					// the edit.
					LocalFISTenvironment.newThread(this).start();
					return true;
				}
				break;
		}

		return super.handleEvent(evt);
	}

	public boolean isFocusTraversable() {
		return true;
	}

	//	Start editing when we gain the focus, unless we're locked.
	public boolean gotFocus(Event evt, Object what) {
		// Only focus aimed at this field, outside an edit already in progress, starts a new edit.
		if ((evt.target == this) && !inEdit()) {
			if (itsLocked)
				return true;

			LocalFISTenvironment.newThread(this).start();
		}

		return super.gotFocus(evt, what);
	}

	//	Leave edit mode when the enduring focus is lost.
	protected void enduringFocusLost() {
		stopEdit();
	}

	protected boolean handleUpDown() {
		return false;	//	causes UP/DOWN to go to default event handler
	}

	protected boolean handleTab() {
		return false;	//	causes TAB to go to default event handler
	}

	protected boolean handleEnter() {
		return false;	//	causes ENTER to go to default event handler
	}

	protected void afterProcessMouse() {
		//	If we've changed because of mouse...
		if (itsTriggerActionEvents)
			doAction(0);
	}

	protected void afterProcessKey() {
		//	If we've changed because of typing...
		if (itsTriggerActionEvents)
			doAction(0);
	}

	public void setTriggerActionEvents(boolean b) {
		itsTriggerActionEvents = b;
	}

	public void setText(String s) {
		//	If we're editing now, force the given text
		//	into the edit buffer.
		if (setEditingText(s))
			return;

		String currentText = itsText;
		// A null itsText compares as empty, so setting "" on a fresh field causes no repaint.
		if (itsText == null)
			currentText = "";

		//	If given text is different, then permanently change our text
		//	and repaint.
		if (!currentText.equals(s)) {
			itsText = s;
			repaint();
		}
	}

	public String getText() {
		String t = getEditingText();
		if (t != null)
			return t;

		return itsText;
	}

	public void setLocked(boolean b) {
		if (b != itsLocked) {
			// Any edit in progress is ended before the lock changes, so the new state applies to
			// the drawn text.
			stopEdit();
			itsLocked = b;
			repaint();
		}
	}

	public boolean getLocked() {
		return itsLocked;
	}

	public void insert(String s) {
		insertEditingText(s);
	}

	public int getSelectedStyle() {
		int s = getEditingStyle();
		// A negative editing style, including when no edit is active, is reported as 0.
		if (s >= 0)
			return s;

		return 0;
	}

	public void toggleStyles(boolean bold, boolean ital, boolean under, boolean strike) {
		changeEditingStyles(bold, ital, under, strike);
	}

	//	Perform field edit.
	public void run() {
		//	Get size of field, so we know how much text it can show.
		Dimension d = size();

		if (d != null) {
			String s;
			if (itsText == null)
				s = "";
			else s = itsText;

			//	Perform the edit... blocks until user completes edit.
			s = editStyledTextNoWrap(s, 0, 0, d.width, d.height, 1, false, null, false);
			if (s != null)
				setText(s);
		}
	}

}
