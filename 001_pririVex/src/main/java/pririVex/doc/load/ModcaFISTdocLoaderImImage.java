/*
 * Mutable state for an image built up cell by cell: axis origins and rotations, double-dot flags,
 * resolution, overall size, default cell size, colour and the place and size of the current cell.
 */
package pririVex.doc.load;

class ModcaFISTdocLoaderImImage
	{
	//--- members

	int x_axis_origin;
	int y_axis_origin;
	int x_axis_rotation;
	int y_axis_rotation;
	boolean x_double_dot; // default = false
	boolean y_double_dot; // default = false
	double x_dpi;
	double y_dpi;

	int width;
	int height;

	int default_cell_width;
	int default_cell_height;

	int color;

	boolean in_cell;

	int current_cell_x;
	int current_cell_y;
	int current_cell_width;
	int current_cell_height;
	int current_cell_fill_width;
	int current_cell_fill_height;

	//--- constructor

	ModcaFISTdocLoaderImImage()
		{
		// The integer fields start at -1 and the dpi values at 0.0, so an unset value can be told
		// apart from one that has been read; the current cell position starts at (0, 0).
		x_axis_origin = -1;
		y_axis_origin = -1;
		x_axis_rotation = -1;
		y_axis_rotation = -1;
		x_double_dot = false;
		y_double_dot = false;
		x_dpi = 0.0d;
		y_dpi = 0.0d;

		width = -1;
		height = -1;

		default_cell_width = -1;
		default_cell_height = -1;

		color = -1;

		// No cell is open until a loader sets this flag to true.
		in_cell = false;

		current_cell_x = 0;
		current_cell_y = 0;
		current_cell_width = -1;
		current_cell_height = -1;
		current_cell_fill_width = -1;
		current_cell_fill_height = -1;
		}

	} // end of ModcaFISTdocLoaderImImage
	
// End ModcaFISTdocLoaderImImage.java
