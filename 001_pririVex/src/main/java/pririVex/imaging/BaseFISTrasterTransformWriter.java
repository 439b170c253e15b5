/*
 * Passes every transform call through to a destination writer, with two changes: zoom values are
 * multiplied by a scale factor, and coarse rotations can keep the pan fixed relative to the image.
 * When a constant source is set and doConstantRot returns true, the pan read from that source is
 * mapped out of its current rotation and into the new one. The destination's pan range is then
 * cleared and the new pan set. Otherwise the hook noConstantPostRot runs after the rotation.
 */
package pririVex.imaging;

public class BaseFISTrasterTransformWriter implements FISTrasterTransformWriter {

	private FISTrasterTransformWriter itsDest;
	/**
	 * Null by default, which turns the pan correction off; when set, its pan and coarse rotation
	 * are read on each rotation call.
	 */
	private FISTrasterTransform itsConstantSource = null;

	protected BaseFISTrasterTransformWriter(FISTrasterTransformWriter dest) {
		itsDest = dest;
	}

	protected void setConstantSource(FISTrasterTransform constantSource) {
		itsConstantSource = constantSource;
	}

	/**
	 * Hooks for subclasses: by default zoom is unscaled, pan correction is on, and the
	 * post-rotation hook does nothing.
	 */
	protected double getZoomScale() { return 1.0; }
	protected boolean doConstantRot() { return true; }
	protected void noConstantPostRot() { }

	public void setZoomRange(double min, double max) {
		itsDest.setZoomRange(min, max);
	}

	public void clearZoomRange() {
		itsDest.clearZoomRange();
	}

	public void setPanRangeX(int min, int max) {
		itsDest.setPanRangeX(min, max);
	}

	public void clearPanRangeX() {
		itsDest.clearPanRangeX();
	}

	public void setPanRangeY(int min, int max) {
		itsDest.setPanRangeY(min, max);
	}

	public void clearPanRangeY() {
		itsDest.clearPanRangeY();
	}

	public void clearPanRange() {
		itsDest.clearPanRange();
	}

	public void setFlip(boolean horizontal, boolean vertical) {
		itsDest.setFlip(horizontal, vertical);
	}

	public void setCoarseRotation(int rotation) {
		final boolean constantRot= doConstantRot();
		if ( constantRot && itsConstantSource != null ) {
			final int coarseRotation= itsConstantSource.getCoarseRotation();
			if ( rotation != coarseRotation ) {
				int panX= itsConstantSource.getPanX(), panY= itsConstantSource.getPanY();
				// Undoes the source's current rotation, so at 90 a pan of (3,5) becomes (5,-3).
				switch ( coarseRotation ) {
				case 90: int temp= panX; panX= panY; panY= -temp; break;
				case 180: panX= -panX; panY= -panY; break;
				case 270: temp= panX; panX= -panY; panY= temp; break;
				}
				// Applies the requested rotation: for 180, (5,-3) becomes (-5,3), which is set as
				// the pan before the destination itself rotates.
				switch ( rotation ) {
				case 90: int temp= panX; panX= -panY; panY= temp; break;
				case 180: panX= -panX; panY= -panY; break;
				case 270: temp= panX; panX= panY; panY= -temp; break;
				}
				itsDest.clearPanRange(); itsDest.setPan(panX, panY);
			}
		}
		itsDest.setCoarseRotation(rotation);
		if ( !constantRot ) noConstantPostRot();
	}

	public void setRot45(double angle) {
		itsDest.setRot45(angle);
	}

	public void setZoom(double zoom) {
		itsDest.setZoom(zoom*getZoomScale());
	}

	public void setPan(int panX, int panY) {
		itsDest.setPan(panX, panY);
	}

	public void setPanX(int panX) {
		itsDest.setPanX(panX);
	}

	public void setPanY(int panY) {
		itsDest.setPanY(panY);
	}

	public void flip(boolean horizontal, boolean vertical) {
		itsDest.flip(horizontal, vertical);
	}

	public void coarseRotate(int rotation) {
		final boolean constantRot= doConstantRot();
		if ( constantRot && itsConstantSource != null ) {
			int panX= itsConstantSource.getPanX(), panY= itsConstantSource.getPanY();
			switch ( itsConstantSource.getCoarseRotation() ) { // back off the current coarse pos
			case 90: int temp= panX; panX= panY; panY= -temp; break;
			case 180: panX= -panX; panY= -panY; break;
			case 270: temp= panX; panX= -panY; panY= temp; break;
			}
			itsDest.coarseRotate(rotation); // do it
			// The source's rotation is read again after the destination has rotated, so the pan is
			// mapped with whatever rotation the source reports at that point.
			switch ( itsConstantSource.getCoarseRotation() ) { // change pan center
			case 90: int temp= panX; panX= -panY; panY= temp; break;
			case 180: panX= -panX; panY= -panY; break;
			case 270: temp= panX; panX= panY; panY= -temp; break;
			}
			itsDest.clearPanRange(); itsDest.setPan(panX, panY); // set in destination
		} else itsDest.coarseRotate(rotation);
		if ( !constantRot ) noConstantPostRot();
	}

	public void scaleZoom(double factor) {
		itsDest.scaleZoom(factor);
	}

	public void pan(int dx, int dy) {
		itsDest.pan(dx, dy);
	}

	public void loadFrom(FISTrasterTransform transform) {
		itsDest.loadFrom(transform);
	}

}
