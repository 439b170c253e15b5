package pririVex.imaging;

/**
 * A {@link BaseRotateFISTrasterOp} that turns its input by 270 degrees clockwise.
 */
public class Rotate270FISTrasterOp
    extends BaseRotateFISTrasterOp
    {
	/**
	 * Only the angle is set here; the base class does the turning.
	 */
	public Rotate270FISTrasterOp() {
	    super(270);
	}
    }
