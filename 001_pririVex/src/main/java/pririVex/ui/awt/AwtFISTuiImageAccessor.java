/*
 * Declares image lookup by a string key and a release call.
 */
package pririVex.ui.awt;

import java.awt.Image;

public interface AwtFISTuiImageAccessor
{
	public Image getImage(String iLabelClass);
	public void destroy();
}
