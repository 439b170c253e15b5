package pririVex.ui;

/** The raster display that annotations are made on */
public interface FISTuiRasterAnnotate
  extends FISTuiRasterDisplay
{
}
