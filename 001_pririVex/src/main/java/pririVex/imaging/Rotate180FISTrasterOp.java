package pririVex.imaging;

/**
 * A {@link BaseRotateFISTrasterOp} that turns its input by 180 degrees clockwise.
 */
public class Rotate180FISTrasterOp
    extends BaseRotateFISTrasterOp
    {
	/**
	 * Only the angle is set here; the base class does the turning.
	 */
	public Rotate180FISTrasterOp() {
	    super(180);
	}
    }
