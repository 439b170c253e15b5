package pririVex;

import pririVex.imaging.FISTraster;

/////////////////////////////////////////////////////////////////////////////////////////
///=========================================================================FISTsystemUI===
////////////////////////////////////////////////////////////////////////////////////////

/** FISTsystemUI provides several methods which are closely related to the user interface; konsoles
 that wish to provide any of these services implement FISTsystemUI */
public interface FISTsystemUI
{
 /** Copy the specified text to the system clipboard */
  public void clipboardCopy(String text);

 /** Obtain the current contents of the system clipboard as text */
  public String clipboardGetPasteText();

 /** Copy raw pixel data to the system clipboard */
  public void clipboardCopy(FISTraster raster);

 /** Obtain the current contents of the system clipboard as an FISTraster */
  public FISTraster clipboardGetPasteRaster();
}
