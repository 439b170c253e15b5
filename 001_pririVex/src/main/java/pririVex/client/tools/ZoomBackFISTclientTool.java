package pririVex.client.tools;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;

/**
 * Keeps the zooms the display went through for the image shown (a new image starts again) and
 * goes back to the one before the current one.
 */
public class ZoomBackFISTclientTool extends BaseDisplayFISTclientTool {
	/**
	 * Room for 99 zooms with one slot spare; when full, the oldest is dropped.
	 */
	private double[] itsZoomBuffer = new double[100];
	private int itsZoomIndex = 0;
	private Object itsZoomImage = null;

	public ZoomBackFISTclientTool (DisplayFISTclient theClient) {
		super (theClient,true);
		displayRevised (theClient);
	}

	protected void perform (DisplayFISTclient theClient) {
		FISTrasterTransformWriter writer = theClient.getTransformWriter();
		// The current zoom is dropped and the one before it applied; it is then current again.
		if (writer != null && itsZoomIndex > 1) {
			--itsZoomIndex;
			// The zoom applied equals the new last entry, so a later revision with it adds
			// nothing.
			writer.setZoom (itsZoomBuffer[itsZoomIndex - 1]);
		}
	}

	protected void displayRevised (DisplayFISTclient theClient) {
		Object image = theClient.getImageObject();
		// A null image always starts the list again.
		if (image == null || image != itsZoomImage) {
			itsZoomIndex = 0;
			itsZoomImage = image;
		}
		FISTrasterTransform xform = theClient.getTransform();
		if (xform != null && image != null) {
			// Example: with 100 slots, at index 99 entries 1..99 move to 0..98 and the index
			// becomes 98.
			if (itsZoomIndex >= itsZoomBuffer.length - 1) {
				System.arraycopy (itsZoomBuffer,1,itsZoomBuffer,0,itsZoomBuffer.length - 1);
				itsZoomIndex = itsZoomBuffer.length - 2;
			}
			double zoom = xform.getZoomPercent();
			// A revision that leaves the zoom as it was, such as a pan, adds nothing.
			if (itsZoomIndex == 0 || zoom != itsZoomBuffer[itsZoomIndex - 1]) {
				itsZoomBuffer[itsZoomIndex++] = zoom;
			}
		}
		// Enabled only when a zoom before the current one exists.
		enableTool (itsZoomIndex > 1);
	}

	protected void localDestroy() {
		itsZoomImage = null;
		super.localDestroy();
	}
}
