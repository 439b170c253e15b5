package pririVex;

//
// Basic interface for a selection
//

public interface FISTselection extends FISTobj
{
    //
    // selection modes.
    //
    public final static int	SELECTMODE_OFF 	= 0;
    /**
     * The only modes defined here are off and rectangle.
     */
    public final static int	SELECTMODE_RECT 	= 1;

    //
    // Get the selection mode
    //
    public int getSelectMode();


    /**
     * Holds an object associated with the selection.
     */
    public void setRef(Object ref);
    public Object getRef();


    //
    // Select a rect
    //
    public void selectRect(int x1, int x2, int y1, int y2);

    //
    // Select a polygon
    //
    public void selectPolys(int [][] polys);


    //
    // Remove selection
    //
    public void unselect();


    /**
     * Marks the selection as complete; isFinished reports this.
     */
    public void finishSelecting();


    //
    // is some selection made
    //
    public boolean hasSelection();


    //
    // get the selection colour
    //
    public int getSelectedColor();


    // 
    // Get selected region.
    //
    public int [] getSelectedRect();


    //
    // get an array of points
    //
    public int [][] getSelectedPolys();


    //
    // Is the selection finished.
    //
    public boolean isFinished();


    //
    // set/get rotation
    //
    public void setRotation(int rotationDegrees);
    public int  getRotation();


    //
    // get & set zoom
    //
    public void   setZoom(double zoomLevel);
    public double getZoom();


    //
    // Request copy & take copy
    //
    public void requestCopy();
    /**
     * Reports whether a copy was requested by requestCopy.
     */
    public boolean takeCopyRequested();
}
