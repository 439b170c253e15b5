/*
 * Links a horizontal screen scrollbar to the client's horizontal pan. attachTo creates the bar
 * once, sets this tool as its controller and adds the bar to a screen. Because monitoring is on,
 * displayRevised runs on each client revision and copies the negated pan range and position into
 * the bar. barValueChanging writes the negated bar value back as the pan, so the two negations
 * keep bar and view in step.
 */
package pririVex.client.tools;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.screen.FISTscreenBarController;
import pririVex.imaging.screen.HorizBarFISTscreenObj;
import pririVex.imaging.screen.StdFISTscreen;

public class HorizPanScrollFISTclientTool extends BaseDisplayFISTclientTool
	implements FISTscreenBarController {
	
	private HorizBarFISTscreenObj itsHorizScroll;
	
	public HorizPanScrollFISTclientTool (DisplayFISTclient theClient) {
		super (theClient,true);
	}
	
  protected HorizBarFISTscreenObj getScrollbar() {
		return itsHorizScroll;
	}
	
	protected void displayRevised (DisplayFISTclient theClient) {
		HorizBarFISTscreenObj bar = getScrollbar();
		if (bar != null) {
			FISTrasterTransform t = theClient.getTransform();
			if (t != null) {
				// Example: min pan -200, max pan 0 and pan -50 give max 0, min 200 and value 50,
				// which are passed in the order value, max, min.
				int max = -t.getMaxPanX();
				int min = -t.getMinPanX();
				int value = -t.getPanX();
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
		if (itsHorizScroll == null) {
			itsHorizScroll = new HorizBarFISTscreenObj (true);
			itsHorizScroll.setController (this);
		}
		theScreen.addObj (itsHorizScroll);
	}
	
	/**
	 * A bar value of 50 sets pan X to -50, the inverse of the mapping in displayRevised.
	 */
	public void barValueChanging (int newValue) {
		DisplayFISTclient client = getDisplayClient();
		if (client != null) {
			client.getTransformWriter().setPanX (-newValue);
		}
	}
	
	protected void localDestroy() {
		itsHorizScroll = null;
		super.localDestroy();
	}
}
