/*
 * Builds a text area with a vertical scrollbar at its right and, when either constructor flag is
 * set, a toolbar of four style buttons and three alignment buttons above it. Scroll events from
 * the scrollbar are passed to the area. A style button's action event toggles that style in the
 * area and then refreshes every style button's pressed state. An action event from the area itself
 * only refreshes the buttons.
 */
package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Event;

/**
 *
 *	Creates a style-aware text editor panel.
 *
 *	By default, this panel consists of a vertically scrollable
 *	AwtFISTuiTextArea along with Style controls (bold, italic, underline
 *	and strikeout, and justify left/center/right) above it.
 *
 */

public class AwtFISTuiTextPanel extends AwtFISTuiPanel {

	//	Text area
	//	Style buttons
	private	AwtFISTuiTextArea		itsText								= new AwtFISTuiTextArea();
	private	AwtFISTuiScrollbar	itsTextScroll;
	private	AwtFISTuiButton		itsBoldButton, itsItalicButton, itsUnderlineButton, itsStrikeoutButton,
													itsLeftAlignButton, itsCenterAlignButton, itsRightAlignButton;

	public	AwtFISTuiTextPanel(boolean showStyles, boolean showAlign) {
		// If both flags are false, all button fields stay null; readStyles checks each one, and
		// handleEvent's target comparisons will not match them.
		setLayout(new BorderLayout());

		add("Center", itsText);
		add("East", itsTextScroll = new AwtFISTuiScrollbar());

		//	If either flag is set, the full toolbar (styles and alignment) is shown.
		if (showStyles || showAlign) {
			AwtFISTuiHorizToolbar top = new AwtFISTuiHorizToolbar();

			AwtFISTuiHorizToolbar styles = new AwtFISTuiHorizToolbar();
			styles.addTool(itsBoldButton = new AwtFISTuiButton(new AwtFISTuiIcon("bold")).setTooltip("Bold"));
			styles.addTool(itsItalicButton = new AwtFISTuiButton(new AwtFISTuiIcon("italic")).setTooltip("Italic"));
			styles.addTool(itsUnderlineButton = new AwtFISTuiButton(new AwtFISTuiIcon("underline")).setTooltip("Underline"));
			styles.addTool(itsStrikeoutButton = new AwtFISTuiButton(new AwtFISTuiIcon("strikeout")).setTooltip("Strikeout"));
			top.addTool(styles);

			AwtFISTuiHorizToolbar aligns = new AwtFISTuiHorizToolbar();
			aligns.addTool(itsLeftAlignButton = new AwtFISTuiButton(new AwtFISTuiIcon("lefttextalign")).setTooltip("Left Align"));
			aligns.addTool(itsCenterAlignButton = new AwtFISTuiButton(new AwtFISTuiIcon("centertextalign")).setTooltip("Center Align"));
			aligns.addTool(itsRightAlignButton = new AwtFISTuiButton(new AwtFISTuiIcon("righttextalign")).setTooltip("Right Align"));
			top.setMainLogo(aligns);

			add("North", top);

			// Asks the area to report its changes as action events, which handleEvent uses to keep
			// the style buttons in step with the selection.
			itsText.setTriggerActionEvents(true);
		}

		itsText.attachScrollbar(itsTextScroll);
		enableMouseWheel(itsTextScroll);
	}

	public	AwtFISTuiTextPanel() {
		this(true, true);
	}

	//	style bits: 1 = bold, 2 = italic, 4 = underline, 8 = strikeout
	private void readStyles(AwtFISTuiTextArea ta) {
		// With a null area, styles stays 0 and every button is shown unpressed; for example,
		// styles 5 (bold plus underline) presses only the bold and underline buttons.
		int styles = 0;

		if (ta != null)
			styles = ta.getSelectedStyle();

		if (itsBoldButton != null)
			itsBoldButton.setPermaPressed((styles&1) != 0);
		if (itsItalicButton != null)
			itsItalicButton.setPermaPressed((styles&2) != 0);
		if (itsUnderlineButton != null)
			itsUnderlineButton.setPermaPressed((styles&4) != 0);
		if (itsStrikeoutButton != null)
			itsStrikeoutButton.setPermaPressed((styles&8) != 0);
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {

			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				// Only the panel's own scrollbar is handled here; other scroll events go to the
				// superclass handler.
				if (evt.target == itsTextScroll) {
					itsText.scrollbarChanged();
					return true;
				}
				break;

			case Event.ACTION_EVENT:
				boolean bold = false, italic = false, uline = false, strike = false;

				if (evt.target == itsBoldButton) {
					bold = true;
				}
				else if (evt.target == itsItalicButton) {
					italic = true;
				}
				else if (evt.target == itsUnderlineButton) {
					uline = true;
				}
				else if (evt.target == itsStrikeoutButton) {
					strike = true;
				}
				else if (evt.target == itsText) {
					readStyles(itsText);
					return true;
				}

				// For example, clicking Italic sets only italic, calls toggleStyles(false, true,
				// false, false) and then re-reads the styles; a target matching no branch reaches
				// the superclass handler.
				if (bold || italic || uline || strike) {
					if (itsText != null) {
						itsText.toggleStyles(bold, italic, uline, strike);
						readStyles(itsText);
					}

					return true;
				}
				break;
		}

		return super.handleEvent(evt);
	}

	public AwtFISTuiTextArea getTextArea() {
		return itsText;
	}

}
