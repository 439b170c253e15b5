/*
 * Describes a requested width and height, each either absolute or a percent of an enclosing size,
 * with -1 meaning unset. The five-argument getters resolve the request against an nx by ny ratio
 * and an enclosing box. An absolute side wins, then the other absolute side scaled by the ratio,
 * then percentages of the box, and otherwise nx or ny itself. The string setters parse either
 * form, and resize and resizeBy change the absolute sides and bump the revision.
 */
package pririVex;

public class FISTdimension extends BaseFIST
{
    private boolean itsCanSet = true;
    private boolean itsCanChange = true;
    private String itsDomain = null;
    private int itsWidth = -1;
    private int itsHeight = -1;
    private double itsWidthPercent = -1.0;
    private double itsHeightPercent = -1.0;

    public FISTdimension() {
    }

    public FISTdimension(int width, int height) {
        itsWidth = width;
        itsHeight = height;
    }

    public FISTdimension(String width, String height) {
        setWidth(width);
        setHeight(height);
    }

    public FISTdimension(FISTdimension d) {
	itsCanSet = d.canSet();
	itsCanChange = d.canChange();
        itsDomain = d.getDomain();
	itsWidth = d.getWidth();
	itsHeight = d.getHeight();
        itsWidthPercent = d.getWidthPercent();
	itsHeightPercent = d.getHeightPercent();
    }

    public boolean canSet() {
        return itsCanSet;
    }

    public void setDomain(String domain) {
        itsDomain = domain;
    }

    /**
     * A trailing % sets the percent; otherwise the absolute value is parsed. Text that fails to
     * parse leaves the field unchanged, and setting one form does not clear the other.
     */
    public void setWidth(String width) {
        if (width.endsWith("%")) {
            try {
                itsWidthPercent =
                    Double.valueOf(width.substring(0, width.length() - 1));
            }
            catch (NumberFormatException e) {
            }
        }
        else {
            try {
                itsWidth = Integer.parseInt(width);
            }
            catch (NumberFormatException e) {
            }
        }
    }

    public void setHeight(String height) {
        if (height.endsWith("%")) {
            try {
                itsHeightPercent =
                    Double.valueOf(height.substring(0, height.length() - 1));
            }
            catch (NumberFormatException e) {
            }
        }
        else {
            try {
                itsHeight = Integer.parseInt(height);
            }
            catch (NumberFormatException e) {
            }
        }
    }

    public void setWidth(int width) {
        itsWidth = width;
    }

    public void setHeight(int height) {
        itsHeight = height;
    }

    public String getDomain() {
        return itsDomain;
    }

    public int getWidth() {
        return itsWidth;
    }

    public int getHeight() {
        return itsHeight;
    }

    public int getWidth(int nx, int ny, int rotateAngle,
                        int enclosingWidth, int enclosingHeight) {

        // An absolute height is scaled by nx/ny in integer arithmetic, e.g. nx=200, ny=100 and a
        // height of 50 give a width of 100.
        if (itsWidth >= 0) return itsWidth;
        if (itsHeight >= 0 && ny > 0) return nx * itsHeight / ny;

        // For 90 or 270 degrees the enclosing sides are swapped, so the percentages apply to the
        // rotated box.
        switch (rotateAngle) {
        default:
            break;
        case 90:
        case 270:
            int temp = enclosingWidth;
            enclosingWidth = enclosingHeight;
            enclosingHeight = temp;
            break;
        }

        // hWidth is the width that keeps the nx/ny ratio at the height percent, and +0.5 rounds to
        // nearest. With both percents set the smaller width wins: nx=200, ny=100, an enclosing 400
        // by 300 and 50% each way give hWidth 300 against wWidth 200, so 200 is returned.
        int hWidth = -1;
        if (itsHeightPercent >= 0.0 && enclosingHeight >= 0 && ny > 0)
            hWidth = (int) (nx * enclosingHeight * itsHeightPercent / 100.0 /
                            ny + 0.5);
        if (itsWidthPercent >= 0.0 && enclosingWidth >= 0) {
            int wWidth = (int) (enclosingWidth * itsWidthPercent / 100.0 + 0.5);
            if (hWidth < 0 || hWidth >= wWidth) return wWidth;
            return hWidth;
        }
        if (hWidth >= 0) return hWidth;
        return nx;
    }

    /**
     * Mirrors the width calculation with the axes exchanged; with both percentages set, the
     * smaller height wins.
     */
    public int getHeight(int nx, int ny, int rotateAngle,
                         int enclosingWidth, int enclosingHeight) {

        if (itsHeight >= 0) return itsHeight;
        if (itsWidth >= 0 && nx > 0) return ny * itsWidth / nx;

        switch (rotateAngle) {
        default:
            break;
        case 90:
        case 270:
            int temp = enclosingWidth;
            enclosingWidth = enclosingHeight;
            enclosingHeight = temp;
            break;
        }

        int wHeight = -1;
        if (itsWidthPercent >= 0.0 && enclosingWidth >= 0 && nx > 0)
            wHeight = (int) (ny * enclosingWidth * itsWidthPercent / 100.0 /
                             nx + 0.5);
        if (itsHeightPercent >= 0.0 && enclosingHeight >= 0) {
            int hHeight = (int) (enclosingHeight * itsHeightPercent / 100.0 + 0.5);
            if (wHeight < 0 || wHeight >= hHeight) return hHeight;
            return wHeight;
        }
        if (wHeight >= 0) return wHeight;
        return ny;
    }

    /**
     * Passing ny=0 with no rotation turns off every height-based branch, leaving the absolute
     * width, then the width percent, then ni.
     */
    public int getWidth(int ni, int enclosingWidth) {
        return getWidth(ni, 0, 0, enclosingWidth, 0);
    }

    public int getHeight(int nj, int enclosingHeight) {
        return getHeight(0, nj, 0, 0, enclosingHeight);
    }

    public double getWidthPercent() {
        return itsWidthPercent;
    }

    public double getHeightPercent() {
        return itsHeightPercent;
    }

    public boolean isNull() {
        return itsWidth < 0 && itsHeight < 0 &&
            itsWidthPercent < 0.0 && itsHeightPercent < 0.0;
    }

    public boolean canChange()
    {
        return itsCanChange;
    }

    public boolean resize(int width, int height)
    {
	if (width != itsWidth || height != itsHeight) {
	    itsWidth = width;
	    itsHeight = height;
	    incRevision();
	    return true;
	}
	return false;
    }

    /**
     * Both new sides must stay positive, so an unset side of -1 with a delta of 1 is refused.
     */
    public boolean resizeBy(int dx, int dy)
    {
	if (itsWidth + dx > 0 && itsHeight + dy > 0) {
	    return resize(itsWidth + dx, itsHeight + dy);
	}
	return false;
    }

    /**
     * Compares the domain, treating two nulls as equal, and all four size values; canSet and
     * canChange are not compared.
     */
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof FISTdimension)) return false;
	FISTdimension tod = (FISTdimension)o;
	String domain = tod.getDomain();
	if (itsDomain != null) {
	    if (!itsDomain.equals(domain)) return false;
	}
	else if (domain != null) return false;
	return (tod.getWidth() == itsWidth &&
	        tod.getHeight() == itsHeight &&
		tod.getWidthPercent() == itsWidthPercent &&
		tod.getHeightPercent() == itsHeightPercent);
    }

    public void localDestroy()
    {
	itsDomain = null;
	super.localDestroy();
    }
}
