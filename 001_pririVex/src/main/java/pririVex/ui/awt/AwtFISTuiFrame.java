package pririVex.ui.awt;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;

/**
 * Real window of its own holding the viewer (the popup mode). Events that reach the frame,
 * closing it included, are handed to its owner, the component that made it; mouse events are
 * not, as the owner's own mouse events mean something else.
 */
public class AwtFISTuiFrame extends Frame
{
	private Component itsOwner;

	public AwtFISTuiFrame(String title, Component owner)
	{
		super(title);
		itsOwner = owner;
	}

	public boolean handleEvent(Event e)
	{
		Component owner = itsOwner;
		// Mouse events are never forwarded; an event the owner handles goes no further.
		if (owner != null && !AwtFISTuiWindow.isMouse(e) && owner.handleEvent(e))
			return true;
		return super.handleEvent(e);
	}

	public void dispose()
	{
		// With the owner dropped, events after dispose are no longer forwarded.
		itsOwner = null;
		super.dispose();
	}
}
