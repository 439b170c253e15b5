/*
 * Label for the progress group; it shows placeholder text until set replaces it.
 */
package pririVex.imaging.screen;

class ProgressFISTscreenGroupL extends BaseLabelFISTscreenObj
{
	// life
	ProgressFISTscreenGroupL()
	{
		setText("Progress");
	}

	// package
	void set(String aText)
	{
		setText(aText);
	}
}
