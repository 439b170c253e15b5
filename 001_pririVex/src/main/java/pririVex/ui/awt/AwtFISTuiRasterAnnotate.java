package pririVex.ui.awt;

import pririVex.ui.FISTuiRasterAnnotate;

/**
 * The raster display of the viewer's main view, on which the annotation client shows the
 * document and its annotations.
 */
public class AwtFISTuiRasterAnnotate extends AwtFISTuiRasterDisplay implements FISTuiRasterAnnotate
{
	public AwtFISTuiRasterAnnotate()
	{
	}
}
