/*
 * Links a vertical screen scrollbar to the client's vertical pan. attachTo creates the bar once,
 * sets this tool as its controller and adds the bar to a screen. Because monitoring is on,
 * displayRevised runs on each client revision and copies the negated pan range and position into
 * the bar. barValueChanging writes the negated bar value back as pan Y, so bar and view stay in
 * step.
 */
package pririVex.client.tools;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.screen.FISTscreenBarController;
import pririVex.imaging.screen.StdFISTscreen;
import pririVex.imaging.screen.VertBarFISTscreenObj;

public class VertPanScrollFISTclientTool extends BaseDisplayFISTclientTool
	implements FISTscreenBarController {
	
	private VertBarFISTscreenObj itsVertScroll;
	
	public VertPanScrollFISTclientTool (DisplayFISTclient theClient) {
		super (theClient,true);
	}
	
  protected VertBarFISTscreenObj getScrollbar() {
		return itsVertScroll;
	}
	
	protected void displayRevised (DisplayFISTclient theClient) {
		VertBarFISTscreenObj bar = getScrollbar();
		if (bar != null) {
			FISTrasterTransform t = theClient.getTransform();
			if (t != null) {
				// Example: min pan -300, max pan 0 and pan -120 give max 0, min 300 and value 120,
				// which are passed in the order value, max, min.
				int max = -t.getMaxPanY();
				int min = -t.getMinPanY();
				int value = -t.getPanY();
				int win = 0;
				// When min and max pan are equal there is nothing to scroll, so the bar is set to
				// all zeros.
				if (max < min) {
					win = 1;
				}
				else {
					value = 0;
					max = 0;
					min = 0;
				}
				bar.setValues (value,max,min);
			}
		}
	}
	
	/**
	 * A null screen is ignored; later calls reuse the same bar and add it to the given screen.
	 */
	public void attachTo (StdFISTscreen theScreen) {
		if (theScreen == null) {
			return;
		}
		if (itsVertScroll == null) {
			itsVertScroll = new VertBarFISTscreenObj (true);
			itsVertScroll.setController (this);
		}
		theScreen.addObj (itsVertScroll);
	}
	
	/**
	 * A bar value of 120 sets pan Y to -120, the inverse of the mapping in displayRevised.
	 */
	public void barValueChanging (int newValue) {
		DisplayFISTclient client = getDisplayClient();
		if (client != null) {
			client.getTransformWriter().setPanY (-newValue);
		}
	}
	
	protected void localDestroy() {
		itsVertScroll = null;
		super.localDestroy();
	}
}
