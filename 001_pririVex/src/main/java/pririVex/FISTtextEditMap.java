package pririVex;

import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////
///=======================================================================FISTtextEditMap===
/////////////////////////////////////////////////////////////////////////////////////////

/** FISTtextEdit objects working with different displays (or display modes) may need to map text
 *  coordinates differently from the default mappings; an object implementing this interface
 *  supplies such a mapping */
public interface FISTtextEditMap
{
 /** Reference DPI value for the FISTtextEdit for which this object was specified */
  public void setRefDPI(double refDPI);

 /** Return line height to use for mapping */
  public int getMapLineHeight();

 /** Height of the mapping area in pixels */
  public int getMapAreaHeight();

 /** Plaintext offset -> XY */
  public int[] mapPos2XY(Vector text,int itsUp,int limit);

 /** XY -> plaintext offset */
  public int[] mapXY2Pos(Vector text,int x, int y);
}
