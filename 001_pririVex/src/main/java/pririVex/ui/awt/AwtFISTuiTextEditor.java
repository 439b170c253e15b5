/*
 * Collects the text, alignment, lock flag, font face, point size and an optional existing text
 * through setters, and builds a modal OK/Cancel dialog from them each time edit is called. Values
 * are copied back from the dialog's widgets only when the dialog was not cancelled, so the getters
 * return the setter values until an accepted edit replaces them. Each dialog is destroyed before
 * edit returns.
 */
package pririVex.ui.awt;

import pririVex.ui.FISTuiTextEditor;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * Edits a text in a modal dialog over the given container: the existing text (when there is
 * one) above, the styled text with its style buttons below, and lists of font faces and point
 * sizes beside it.
 */
public class AwtFISTuiTextEditor implements FISTuiTextEditor
{
	private static final String[] kFaces = { "TimesRoman", "Helvetica", "Courier" };
	/**
	 * Kept as strings because they fill a list whose selected text edit parses back into
	 * itsPointSize.
	 */
	private static final String[] kSizes = { "9", "10", "11", "12", "14", "18", "20", "24", "30", "36", "72", "144" };

	private Container itsParent;
	private String itsTitle = null;
	private String itsText = null;
	private int itsAlignment = 1;
	private boolean itsTextLocked = false;
	private String itsFontFace = null;
	/**
	 * Shown in the size list as "12" until set otherwise.
	 */
	private int itsPointSize = 12;
	private String itsExistingText = null;
	private boolean itsExistingLocked = true;
	/**
	 * Only edit sets this, so it reads false before the first edit.
	 */
	private boolean itsCancelled = false;

	public AwtFISTuiTextEditor(Container parent)
	{
		itsParent = parent;
	}

	public void setTitle(String title) { itsTitle = title; }
	public void setText(String text) { itsText = text; }
	public String getText() { return itsText; }
	public void setTextAlignment(int alignment) { itsAlignment = alignment; }
	public int getTextAlignment() { return itsAlignment; }
	public void setTextLocked(boolean locked) { itsTextLocked = locked; }
	public void setFontFace(String face) { itsFontFace = face; }
	public String getFontFace() { return itsFontFace; }
	public void setPointSize(int size) { itsPointSize = size; }
	public int getPointSize() { return itsPointSize; }

	public void setExistingText(String text, boolean locked)
	{
		itsExistingText = text;
		itsExistingLocked = locked;
	}

	public String getExistingText() { return itsExistingText; }

	public boolean userCancelled() { return itsCancelled; }

	/** Shows the dialog and waits; the values are taken over only when the user presses OK. */
	public boolean edit(Object owner)
	{
		AwtFISTuiOkCancelDialog dialog = new AwtFISTuiOkCancelDialog();
		dialog.setMessage(itsTitle != null ? itsTitle : "Edit Text");

		AwtFISTuiVertToolbar main = new AwtFISTuiVertToolbar().setAlignment(5);
		AwtFISTuiTextArea existing = null;
		// The existing-text area is built only for non-null existing text, so existing stays null
		// otherwise and is not read back.
		if (itsExistingText != null)
		{
			AwtFISTuiPanel p = new AwtFISTuiPanel();
			p.setLayout(new BorderLayout());
			existing = new AwtFISTuiTextArea();
			existing.setText(itsExistingText);
			existing.setLocked(itsExistingLocked);
			existing.setPrefSize(250, 60);
			p.add("Center", existing);
			main.addTool(p);
		}

		AwtFISTuiHorizToolbar lists = new AwtFISTuiHorizToolbar();
		AwtFISTuiListPanel faces = listPanel(kFaces, true);
		AwtFISTuiListPanel sizes = listPanel(kSizes, false);
		lists.addTool(new AwtFISTuiEnclosure(faces, 10));
		lists.addTool(new AwtFISTuiEnclosure(sizes, 10));
		main.addSpacedTool(lists);

		AwtFISTuiTextPanel textPanel = new AwtFISTuiTextPanel();
		AwtFISTuiTextArea area = textPanel.getTextArea();
		area.setText(itsText);
		area.setAlignment(itsAlignment);
		area.setLocked(itsTextLocked);
		// A null face leaves the area's own face in place.
		if (itsFontFace != null)
			area.setFontFace(itsFontFace);
		area.setPrefSize(250, 150);
		main.addSpacedTool(textPanel);

		faces.setText(itsFontFace);
		sizes.setText(Integer.toString(itsPointSize));
		dialog.setMain(main);
		dialog.setInitialFocus(area);

		int msg = dialog.doModal(itsParent, false);
		// Any result other than CANCEL counts as accepted.
		itsCancelled = msg == AwtFISTuiDialog.CANCEL;
		if (!itsCancelled)
		{
			itsText = area.getText();
			itsAlignment = area.getAlignment();
			if (existing != null)
				itsExistingText = existing.getText();
			String face = faces.getText();
			// A null or empty face text keeps the previous face.
			if (face != null && face.length() > 0)
				itsFontFace = face;
			// For example, " 14 " gives 14. Non-numeric text, or a null text (whose
			// NullPointerException is a RuntimeException), leaves the previous size.
			try
			{
				itsPointSize = Integer.parseInt(sizes.getText().trim());
			}
			catch (RuntimeException e)
			{
			}
		}
		// Runs only after the values have been read, because they are read from the dialog's
		// widgets.
		dialog.destroy();
		return !itsCancelled;
	}

	private static AwtFISTuiListPanel listPanel(String[] items, boolean typed)
	{
		AwtFISTuiListPanel p = new AwtFISTuiListPanel();
		p.textField(typed);
		AwtFISTuiList list = p.getList();
		// The lists show four lines at a time.
		list.setPrefLines(4);
		for (int i = 0; i < items.length; i++)
			list.addItem(items[i]).setSelectable();
		return p;
	}
}
