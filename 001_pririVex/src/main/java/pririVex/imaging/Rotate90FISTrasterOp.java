package pririVex.imaging;

/**
 * A {@link BaseRotateFISTrasterOp} that turns its input by 90 degrees clockwise.
 */
public class Rotate90FISTrasterOp
    extends BaseRotateFISTrasterOp
    {
	/**
	 * Only the angle is set here; the base class does the turning.
	 */
	public Rotate90FISTrasterOp() {
	    super(90);
	}
    }
