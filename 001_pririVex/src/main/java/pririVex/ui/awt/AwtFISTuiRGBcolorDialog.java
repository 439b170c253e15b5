/*
 * Dialog for editing a 24-bit RGB value through three text fields, red, green and blue, each with
 * repeating minus and plus buttons, beside a preview canvas. Before makeMain builds the fields,
 * setRGBcolor and getRGBcolor use itsRGBcolor. After that, the fields hold the value, parsed and
 * clamped to 0 to 255. Button and canvas actions arrive through customDoEvent, which adjusts a
 * field and then pushes the recombined color to the canvas's lower half.
 */
package pririVex.ui.awt;

import java.awt.Component;
import java.awt.Event;

public class AwtFISTuiRGBcolorDialog extends AwtFISTuiOkCancelDialog {

	/**
	 * Holds the color only until the fields exist. It also seeds the canvas's original color.
	 */
	private int itsRGBcolor = 0;

	private AwtFISTuiTextField itsRedAmountField;
	private AwtFISTuiButton itsRedMinusButton;
	private AwtFISTuiButton itsRedPlusButton;

	private AwtFISTuiTextField itsGreenAmountField;
	private AwtFISTuiButton itsGreenMinusButton;
	private AwtFISTuiButton itsGreenPlusButton;

	private AwtFISTuiTextField itsBlueAmountField;
	private AwtFISTuiButton itsBlueMinusButton;
	private AwtFISTuiButton itsBluePlusButton;

	private AwtFISTuiRGBcolorDlgCanvas itsCanvas;

	public AwtFISTuiRGBcolorDialog() {

		setMessage("Enter RGB:");
	}

	protected Component makeMain() {

		AwtFISTuiHorizToolbar mainbar = new AwtFISTuiHorizToolbar();
		AwtFISTuiVertToolbar rgbbar = new AwtFISTuiVertToolbar().setNumCols(4);

		rgbbar.addTool(new AwtFISTuiLabel("Red: "));
		rgbbar.addTool(itsRedAmountField = new AwtFISTuiTextField(8));
		rgbbar.addTool(itsRedMinusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("minus")).setTooltip("Decrease Red"));
		itsRedMinusButton.setPrefSize(15, 15);
		rgbbar.addTool(itsRedPlusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("plus")).setTooltip("Increase Red"));
		itsRedPlusButton.setPrefSize(15, 15);

		rgbbar.addTool(new AwtFISTuiLabel("Green: "));
		rgbbar.addTool(itsGreenAmountField = new AwtFISTuiTextField(8));
		rgbbar.addTool(itsGreenMinusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("minus")).setTooltip("Decrease Green"));
		itsGreenMinusButton.setPrefSize(15, 15);
		rgbbar.addTool(itsGreenPlusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("plus")).setTooltip("Increase Green"));
		itsGreenPlusButton.setPrefSize(15, 15);

		rgbbar.addTool(new AwtFISTuiLabel("Blue: "));
		rgbbar.addTool(itsBlueAmountField = new AwtFISTuiTextField(8));
		rgbbar.addTool(itsBlueMinusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("minus")).setTooltip("Decrease Blue"));
		itsBlueMinusButton.setPrefSize(15, 15);
		rgbbar.addTool(itsBluePlusButton = new AwtFISTuiRepeatingButton(new AwtFISTuiIcon("plus")).setTooltip("Increase Blue"));
		itsBluePlusButton.setPrefSize(15, 15);

		mainbar.addTool(rgbbar);
		// The canvas takes the stored color as its fixed original. The following setRGBcolor call
		// fills the fields, which now exist.
		mainbar.addSpacedTool(itsCanvas = new AwtFISTuiRGBcolorDlgCanvas(itsRGBcolor));

		setRGBcolor(itsRGBcolor);

		return mainbar;
	}

	/**
	 * The current amount is already clamped, and the sum is clamped again. For example, "255" plus
	 * 1 gives 256, which becomes 255, and unparsable text minus 1 gives -1, which becomes 0.
	 */
	private void changeFieldAmount(AwtFISTuiTextField field, int delta) {

		int amount = getFieldAmount(field) + delta;
		if (amount < 0)
			amount = 0;
		else if (amount > 255)
			amount = 255;

		field.setText("" + amount);
	}

	protected boolean customDoEvent(Event e) {

		if (e.id == Event.ACTION_EVENT) {

			boolean took = false;

			if (e.target == itsRedMinusButton) {

				changeFieldAmount(itsRedAmountField, -1);
				took = true;
			}
			else if (e.target == itsRedPlusButton) {

				changeFieldAmount(itsRedAmountField, 1);
				took = true;
			}
			else if (e.target == itsGreenMinusButton) {

				changeFieldAmount(itsGreenAmountField, -1);
				took = true;
			}
			else if (e.target == itsGreenPlusButton) {

				changeFieldAmount(itsGreenAmountField, 1);
				took = true;
			}
			else if (e.target == itsBlueMinusButton) {

				changeFieldAmount(itsBlueAmountField, -1);
				took = true;
			}
			else if (e.target == itsBluePlusButton) {

				changeFieldAmount(itsBlueAmountField, 1);
				took = true;
			}
			else if (e.target == itsCanvas) {

				// the canvas sends key 123 when the original color half was clicked
				if (e.key == 123) {

					int color_rgb = itsCanvas.getOrigRGB();
					setRGBcolor(color_rgb);
				}
				took = true;
			}

			// Every handled action recombines the fields and repaints the preview. Unhandled
			// events fall through to the superclass.
			if (took) {

				if (itsCanvas != null)
					itsCanvas.setNewRGB(getRGBcolor());

				return true;
			}
		}

		return super.customDoEvent(e);
	}

	/**
	 * For example, 0x3366CC fills the fields with 51, 102 and 204. Once the fields exist,
	 * itsRGBcolor is left unchanged and the canvas is not repainted here.
	 */
	public void setRGBcolor(int color_rgb) {

		if (itsRedAmountField == null)
			itsRGBcolor = color_rgb;
		else {
			itsRedAmountField.setText("" + ((color_rgb >> 16) & 0xff));
			itsGreenAmountField.setText("" + ((color_rgb >> 8) & 0xff));
			itsBlueAmountField.setText("" + (color_rgb & 0xff));
		}
	}

	/**
	 * Null or unparsable text yields 0, and parsed values are clamped, so "300" gives 255 and "-5"
	 * gives 0.
	 */
	private int getFieldAmount(AwtFISTuiTextField field) {

		int amount = 0;

		String s = field.getText();
		if (s == null)
			return amount;

		try {
			amount = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			;
		}

		if (amount < 0)
			amount = 0;
		else if (amount > 255)
			amount = 255;

		return amount;
	}

	/**
	 * Fields of 51, 102 and 204 give (51<<16)|(102<<8)|204, which is 0x3366CC. No alpha bits are
	 * set.
	 */
	public int getRGBcolor() {

		if (itsRedAmountField == null)
			return itsRGBcolor;
		else
			return (getFieldAmount(itsRedAmountField) << 16) |
					(getFieldAmount(itsGreenAmountField) << 8) |
					getFieldAmount(itsBlueAmountField);
	}

}
