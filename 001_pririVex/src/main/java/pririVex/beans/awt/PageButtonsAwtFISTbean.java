/*
 * A row of four page-navigation buttons (first, previous, next and last) tied to the docview
 * client. makeCustom builds them into a one-row grid, and getButton maps indexes 1 to 4 to them so
 * the help, enable and sync loops can walk them. Action events are routed by target to the
 * matching client move. syncTool2 enables each button from the client's matching query, and
 * customDestroy releases all four.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

import java.awt.Event;
import java.awt.GridLayout;

public class PageButtonsAwtFISTbean
	extends BaseDocviewToolAwtFISTbean {

	private AwtFISTuiButton itsFirstButton, itsPrevButton, itsNextButton, itsLastButton;

	public PageButtonsAwtFISTbean() {
		// There is no single help topic for the bean; each button's topic comes from getHelpTool,
		// based on the source.
		setHelpTool(null);
		}

	/**
	 * Indexes 1 to 4 are first, prev, next and last; any other index returns null, and after
	 * customDestroy all four return null.
	 */
	protected synchronized AwtFISTuiButton getButton(int which) {
		switch (which) {
			case 1		: return itsFirstButton;
			case 2		: return itsPrevButton;
			case 3		: return itsNextButton;
			case 4		: return itsLastButton;
			default		: return null;
			}
		}
	
	// COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////
	
	protected boolean makeCustom() {
		itsFirstButton = new AwtFISTuiButton(new AwtFISTuiIcon("firstpage"), "First").setTooltip("First Image");
		itsPrevButton = new AwtFISTuiButton(new AwtFISTuiIcon("prevpage"), "Prev").setTooltip("Previous Image");
		itsNextButton = new AwtFISTuiButton(new AwtFISTuiIcon("nextpage"), "Next").setTooltip("Next Image");
		itsLastButton = new AwtFISTuiButton(new AwtFISTuiIcon("lastpage"), "Last").setTooltip("Last Image");
		// A grid with one row and zero columns lets the column count follow the number of added
		// components, giving four equal cells here.
		setLayout(new GridLayout(1, 0));
		add(itsFirstButton);
		add(itsPrevButton);
		add(itsNextButton);
		add(itsLastButton);
		return true;
		}

	protected void customSetHelp() {
		for (int i = 1; i <= 4; i++) {
			AwtFISTuiButton button = getButton(i);
			// Each button gets this bean as its help owner, and getHelpTool below tells the
			// buttons apart by source.
			if (button != null)
				button.setHelp(this);
			}
		}

	protected void customEnable(boolean enb) {
		for (int i = 1; i <= 4; i++) {
			AwtFISTuiButton button = getButton(i);
			if (button != null)
				button.setButtonEnabled(enb);
			}
		}

	protected boolean customEvent(Event event) {
		if (event.id != Event.ACTION_EVENT)
			return false;
		DocviewFISTclient client = getDocviewClient();
		if (client != null) {
			// The target is matched by identity against the four stored buttons.
			if (event.target == itsFirstButton)
				client.first();
			else if (event.target == itsPrevButton)
				client.prev();
			else if (event.target == itsNextButton)
				client.next();
			else if (event.target == itsLastButton)
				client.last();
			else
				return false;
			}
		return false;
		}

	protected void customDestroy() {
		if (itsFirstButton != null) {
			itsFirstButton.destroy();
			itsFirstButton = null;
			}
		if (itsPrevButton != null) {
			itsPrevButton.destroy();
			itsPrevButton = null;
			}
		if (itsNextButton != null) {
			itsNextButton.destroy();
			itsNextButton = null;
			}
		if (itsLastButton != null) {
			itsLastButton.destroy();
			itsLastButton = null;
			}
		}
        
	// HELP MESSAGES ///////////////////////////////////////////////////////////////////////
	
	protected String getHelpTool(Object source) {
		// Returns the topic for one of the four buttons; any other source, including the bean
		// itself, gives null.
		if (source == itsFirstButton)
			return "firstpage";
		if (source == itsPrevButton)
			return "prevpage";
		if (source == itsNextButton)
			return "nextpage";
		if (source == itsLastButton)
			return "lastpage";
		return null;
		}
	
	// SYNC METHODS /////////////////////////////////////////////////////////////
	
	protected boolean toolEnabled(DocviewFISTclient client) {
		return true;
		}

	protected void syncTool2(DocviewFISTclient client) {
		// Each button is enabled from its own client query, independently of the other three, and
		// an empty slot is skipped.
		AwtFISTuiButton button = getButton(1);
		if (button != null)
			button.setButtonEnabled(client.canFirst());
		button = getButton(2);
		if (button != null)
			button.setButtonEnabled(client.canPrev());
		button = getButton(3);
		if (button != null)
			button.setButtonEnabled(client.canNext());
		button = getButton(4);
		if (button != null)
			button.setButtonEnabled(client.canLast());
		}
	
	}


// end of file
