/*
 * Filters pixels so that pure black becomes a chosen color and pure white becomes transparent when
 * alpha is supported.
 */
package pririVex.imaging;

class StdFISTgraphicRasterizerRF implements FISTrasterFilter {

	private int itsBlackFormat;
	private int itsBlackColor;

	StdFISTgraphicRasterizerRF(int blackFormat, int blackColor)
	{
		itsBlackFormat = blackFormat;
		itsBlackColor = blackColor;
	}

	/**
	 * Format 100 becomes format 1 when the black replacement is not gray, and alpha is added to
	 * every format.
	 */
	public int filterFormat(int format)
	{
		if (format == 100 &&
				!FISTimagingUtils.isGray(itsBlackFormat, itsBlackColor))
		{
			format = 1;
		}
		return FISTimagingUtils.addAlpha(format);
	}

	/**
	 * Colors are tested for black and white after convertColor with alpha argument 1.
	 */
	public int filterPixel(int format, int color, int alpha)
	{
		if (FISTimagingUtils.convertColor(format, color, 1) == 0x000000) {
			format = itsBlackFormat;
			color = itsBlackColor;
		} else if (FISTimagingUtils.convertColor(format, color, 1) == 0xFFFFFF &&
				FISTimagingUtils.hasAlpha(alpha))
		{
			return FISTimagingUtils.transparentPixel(alpha);
		}
		return FISTimagingUtils.convertColor(format, color, alpha);
	}
}
