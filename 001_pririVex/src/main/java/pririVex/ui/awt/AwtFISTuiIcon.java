/*
 * Draws one image from an ordered set, centred inside configurable margins, on an AWT canvas, and
 * can step a melt filter through percentages over successive repaints. Constructors build the set:
 * the base image is index 0 and each addIcon call appends the next index. update calls doUpdate,
 * which picks the image, advances the animation stage, swaps in a disabled rendering when needed,
 * and returns a delay that update passes to AwtFISTuiUtils.repaint. Filtered and disabled images
 * are cached in fields across calls and are rebuilt when the image they came from changes.
 */
package pririVex.ui.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class AwtFISTuiIcon extends AwtFISTuiCanvas {
	public AwtFISTuiIcon(Image itsImage) {
		this(itsImage, 0);
	}

	/**
	 * Mode values are bit flags to combine with OR; doUpdate tests MELT_IN_MODE, MELT_OUT_MODE and
	 * LOOP_MODE, and paint tests RESTART_MODE.
	 */
	public static final int PLAIN_MODE = 0x00000000;
	public static final int MELT_IN_MODE = 0x00000001;
	public static final int MELT_OUT_MODE = 0x00000002;
	public static final int LOOP_MODE = 0x00004000;
	public static final int RESTART_MODE = 0x00008000;

	private Image itsImage;
	/**
	 * A value of -1 means not yet known; imageSize fills these in, and doUpdate uses them only for
	 * the base image and otherwise asks the image itself.
	 */
	private int itsImageW, itsImageH;
	private Vector itsAddedImages = null;
	private AwtFISTuiReplaceImageFilter itsReplaceFilter = null;
	private int itsMode;
	private int itsTopMargin = 0;
	private int itsLeftMargin = 0;
	private int itsBottomMargin = 0;
	private int itsRightMargin = 0;
	/**
	 * Animation stage: 0 start, 1 melting in, 2 melting out, -2 finished, after which doUpdate
	 * draws nothing.
	 */
	private int itsStage = 0;
	private int itsPercent;
	private Image itsFilteredImage = null;
	/**
	 * Melt-filtered images cached by percent; the stepping only yields multiples of 10, and
	 * itsFilteredImageIndexes records which image index each entry was built from.
	 */
	private Image itsFilteredImages[] = new Image[100];
	private int itsFilteredImageIndexes[] = new int[100];
	private Image itsDisabledImage = null;
	/**
	 * True only when the disabled image was made here with createImage, so only then does this
	 * class destroy it.
	 */
	private boolean itsDisabledImageCreated;
	private Image itsDisabledImageRef = null;

	public AwtFISTuiIcon(Image iImage,
			int iMode) {
		itsImage = iImage;
		itsImageW = -1;
		itsImageH = -1;
		itsMode = iMode;
	}

	public AwtFISTuiIcon(Image iImages[]) {
		this(iImages, 0);
	}

	/**
	 * Element i of the array becomes drawing index i; an empty array fails on the first element.
	 */
	public AwtFISTuiIcon(Image iImages[],
			int iMode) {
		this(iImages[0], iMode);
		for (int i = 1; i < iImages.length; i++) {
			addIcon(iImages[i]);
		}
	}

	public AwtFISTuiIcon(String iName) {
		this(iName, true, false);
	}

	/**
	 * Indexes follow the flags: with both true, plain is 0, "H" is 1 and "P" is 2, but with only
	 * iPressed true the "P" image is index 1.
	 */
	public AwtFISTuiIcon(String iName, boolean iHover, boolean iPressed) {
		this(AwtFISTuiUtils.getIcon(iName + ".gif"));
		if (iHover) {
			addIcon(AwtFISTuiUtils.getIcon(iName + "H.gif"));
		}
		if (iPressed) {
			addIcon(AwtFISTuiUtils.getIcon(iName + "P.gif"));
		}
	}

	/**
	 * The second name's images come after the first's, so with both flags true iName2's plain, "H"
	 * and "P" images are indexes 3, 4 and 5.
	 */
	public AwtFISTuiIcon(String iName1, String iName2, boolean iHover,
			boolean iPressed) {
		this(iName1, iHover, iPressed);
		addIcon(AwtFISTuiUtils.getIcon(iName2 + ".gif"));
		if (iHover) {
			addIcon(AwtFISTuiUtils.getIcon(iName2 + "H.gif"));
		}
		if (iPressed) {
			addIcon(AwtFISTuiUtils.getIcon(iName2 + "P.gif"));
		}
	}

	public AwtFISTuiIcon(String iName1, String iName2) {
		this(AwtFISTuiUtils.getIcon(iName1 + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName1 + "H.gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName2 + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName2 + "H.gif"));
	}

	public AwtFISTuiIcon(String iName1, String iName2, String iName3) {
		this(AwtFISTuiUtils.getIcon(iName1 + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName1 + "H.gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName2 + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName2 + "H.gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName3 + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iName3 + "H.gif"));
	}

	/**
	 * Each name adds a plain and an "H" image, so name i sits at index 2i and its "H" image at
	 * 2i+1.
	 */
	public AwtFISTuiIcon(String iNames[]) {
		this(AwtFISTuiUtils.getIcon(iNames[0] + ".gif"));
		addIcon(AwtFISTuiUtils.getIcon(iNames[0] + "H.gif"));
		for (int i = 1; i < iNames.length; i++) {
			addIcon(AwtFISTuiUtils.getIcon(iNames[i] + ".gif"));
			addIcon(AwtFISTuiUtils.getIcon(iNames[i] + "H.gif"));
		}
	}

	/**
	 * Margins shift the drawing origin, shrink the area used for centring and enlarge the reported
	 * sizes; returns this for chaining.
	 */
	public AwtFISTuiIcon setMargins(int iTopMargin,
			int iLeftMargin,
			int iBottomMargin, int iRightMargin) {
		itsTopMargin = iTopMargin;
		itsLeftMargin = iLeftMargin;
		itsBottomMargin = iBottomMargin;
		itsRightMargin = iRightMargin;
		return this;
	}

	/**
	 * A null entry is allowed; doUpdate then falls back to the base image for that index.
	 */
	public void addIcon(Image iImage) {
		if (itsAddedImages == null) {
			itsAddedImages = new Vector();
		}
		itsAddedImages.addElement(iImage);
	}

	/**
	 * With RESTART_MODE every paint starts the animation again; otherwise a finished sequence
	 * stays blank after the clear.
	 */
	public void paint(Graphics iGraphics) {
		clearRect(iGraphics);
		if ((itsMode & RESTART_MODE) != 0) {
			itsStage = 0;
		}
		update(iGraphics);
	}

	/**
	 * Draws image iIndex, where 0 is the base image and n is the nth added one, centred in the
	 * given box, and advances the animation one step per call. Returns 100 while another step
	 * should be painted, else -1.
	 */
	public int doUpdate(Graphics iGraphics,
			int iX,
			int iY,
			int iW,
			int iH,
			int iIndex,
			boolean iEnabled, boolean iKeepBackground, Color iDisable, ImageObserver iIO) {

		int iDoRepaint = -1;

		// An uncached filtered image is only ever made when the cache array is null, and is
		// released here on the next call.
		if (itsFilteredImage != null) {
			destroyImage(itsFilteredImage);
			itsFilteredImage = null;
		}
		Image iImage = null;
		int iImageW = -1;
		int iImageH = -1;
		if ((itsStage == -2)) {
			return iDoRepaint;
		}

		// An out-of-range or null entry falls back to the base image.
		if (iIndex > 0 && itsAddedImages != null && iIndex <= itsAddedImages.size()) {
			iImage = (Image) itsAddedImages.elementAt(iIndex - 1);
		}
		if (iImage == null) {
			iImage = itsImage;
			iImageW = itsImageW;
			iImageH = itsImageH;
		}
		if (iImage == null) {
			return iDoRepaint;
		}
		// getWidth and getHeight give -1 while the image is loading; then nothing is drawn, -1 is
		// returned and the observer is notified later.
		if (iImageW < 0) {
			iImageW = iImage.getWidth(iIO);
		}
		if (iImageH < 0) {
			iImageH = iImage.getHeight(iIO);
		}
		if (iImageW > 0 && iImageH > 0) {
			int iPercent = -1;
			boolean iPainted = false;
			// Cases fall through on purpose. With MELT_IN_MODE and MELT_OUT_MODE, calls draw 0,
			// 10, ..., 90, then the call that finds 100 moves to stage 2 and draws 100, then 90
			// down to 10, and finally 0.
			if (itsStage >= 0) {
				switch (itsStage) {
					case 0:
						itsStage++;
						itsPercent = ((itsMode & MELT_IN_MODE) != 0) ? 0 : 100;
					case 1:
						if ((itsMode & MELT_IN_MODE) != 0) {
							if (itsPercent < 100) {
								iPercent = itsPercent;
								iDoRepaint = 100;
								itsPercent += 10;
								iPainted = true;
							} else {
								itsStage++;
							}
						}
						if (iPainted) {
							break;
						}
					case 2:
						// At 0 without LOOP_MODE the stage becomes -2 and -1 is returned, so
						// repainting stops; with LOOP_MODE the stage resets to 0 and another step
						// is scheduled.
						if ((itsMode & MELT_OUT_MODE) != 0) {
							if (itsPercent > 0) {
								iPercent = itsPercent;
								iDoRepaint = 100;
								itsPercent -= 10;
								iPainted = true;
							} else {
								if ((itsMode & LOOP_MODE) != 0) {
									iDoRepaint = 100;
									iPercent = 0;
									itsStage = 0;
								} else {
									iPercent = 0;
									itsStage = -2;
								}
								iPainted = true;
							}
						}
				}
			}
			// Disabled drawing overrides any melt step; the cached disabled image is rebuilt when
			// the source image differs.
			if (!iEnabled) {
				if (itsDisabledImage != null) {
					if (iImage != itsDisabledImageRef) {
						if (itsDisabledImageCreated) {
							destroyImage(itsDisabledImage);
						}
						itsDisabledImage = null;
					}
				}
				if (itsDisabledImage == null) {
					if (iDisable == null) {
						iDisable = Color.lightGray;
					}
					itsDisabledImage = AwtFISTuiUtils.getDisabledIcon(iImage, iDisable);
					itsDisabledImageCreated = false;
					if (itsDisabledImage == null) {
						itsDisabledImage = createImage(
								new FilteredImageSource(iImage.getSource(), new AwtFISTuiDisableImageFilter(iDisable)));
						itsDisabledImageCreated = true;
					}
					itsDisabledImageRef = iImage;
				}
				iImage = itsDisabledImage;
			} else {
				// A step of 0 draws nothing; the area is cleared unless the caller keeps its
				// background.
				if (iPercent == 0) {
					if (!iKeepBackground) {
						clearRect(iGraphics);
					}
					iImage = null;
				} else if (iPercent > 0 && iPercent < 100) {
					// An entry cached for another index at the same percent is destroyed and
					// rebuilt from the current image.
					if (itsFilteredImages != null) {
						if (itsFilteredImages[iPercent] != null) {
							if (iIndex != itsFilteredImageIndexes[iPercent]) {
								destroyImage(itsFilteredImages[iPercent]);
								itsFilteredImages[iPercent] = null;
							}
						}
						if (itsFilteredImages[iPercent] == null) {
							itsFilteredImages[iPercent] = createImage(new FilteredImageSource(iImage.getSource(),
									new AwtFISTuiMeltImageFilter(iPercent)));
							itsFilteredImageIndexes[iPercent] = iIndex;
						}
						iImage = itsFilteredImages[iPercent];
					} else {
						itsFilteredImage = createImage(new FilteredImageSource(iImage.getSource(),
								new AwtFISTuiMeltImageFilter(iPercent)));
						iImage = itsFilteredImage;
					}
				}
			}
			if (iImage != null) {
				// Example: iW 40, left margin 4, right margin 2, image width 20 gives
				// (40-4-2-20)/2 = 7, so x = iX + 11; an image larger than the area gives a
				// negative offset.
				int iXX = (iW - itsLeftMargin - itsRightMargin - iImageW) / 2;
				int iYY = (iH - itsTopMargin - itsBottomMargin - iImageH) / 2;
				iGraphics.drawImage(iImage,
						iX + itsLeftMargin + iXX, iY + itsTopMargin + iYY, iIO);
			}
		}
		return iDoRepaint;
	}

	/**
	 * Draws the base image over the whole component without clearing first (paint does the
	 * clearing) and schedules the next step when doUpdate asks.
	 */
	public void update(Graphics iGraphics) {
		Dimension iSize = size();
		int iDoRepaint = doUpdate(iGraphics, 0, 0, iSize.width, iSize.height, 0, isEnabled(), false,
				getBackground(), this);
		if (iDoRepaint >= 0) {
			AwtFISTuiUtils.repaint(this, iDoRepaint);
		}
	}

	/**
	 * Reads the base image size without an observer and stores it for doUpdate, storing -1 while
	 * the size is unknown; returns null until both sides are positive.
	 */
	private Dimension imageSize() {
		Image iImage = itsImage;
		if (iImage != null) {
			itsImageW = iImage.getWidth(null);
			itsImageH = iImage.getHeight(null);
			if ((itsImageW > 0) && (itsImageH > 0)) {
				return new Dimension(itsImageW + itsLeftMargin + itsRightMargin,
						itsImageH + itsTopMargin + itsBottomMargin);
			}
		}
		return null;
	}

	/** Return a preferred size based on the image size. */
	public Dimension preferredSize() {
		Dimension iSize = imageSize();
		if (iSize != null) {
			return iSize;
		}
		return super.preferredSize();
	}

	/** Return the minimum size based on the image size. */
	public Dimension minimumSize() {
		Dimension iSize = imageSize();
		if (iSize != null) {
			return iSize;
		}
		return super.minimumSize();
	}

	/**
	 * The first call wraps the base and every added image in one shared replace filter, so all of
	 * them get the same colour. Freshly wrapped images are produced on first use, so only later
	 * calls flush the images to rerun the filter with the new colour.
	 */
	public void setReplaceColor(int iRGB) {
		boolean iFlush = true;
		if (itsReplaceFilter == null) {
			itsReplaceFilter = new AwtFISTuiReplaceImageFilter();
			itsImage = createImage(new FilteredImageSource(itsImage.getSource(), itsReplaceFilter));
			if (itsAddedImages != null) {
				for (int i = 0; i < itsAddedImages.size(); i++) {
					Image iImage = (Image) itsAddedImages.elementAt(i);
					if (iImage != null) {
						itsAddedImages.setElementAt(
								createImage(new FilteredImageSource(iImage.getSource(), itsReplaceFilter)), i);
					}
				}
			}
			iFlush = false;
		}
		itsReplaceFilter.setReplacementRGB(iRGB);
		if (iFlush) {
			itsImage.flush();
			if (itsAddedImages != null) {
				for (int i = 0; i < itsAddedImages.size(); i++) {
					Image iImage = (Image) itsAddedImages.elementAt(i);
					if (iImage != null) {
						iImage.flush();
					}
				}
			}
		}
	}

	/**
	 * The stage and percent are left as they are, so new flags apply from the current point of the
	 * animation.
	 */
	public void changeMode(int iMode) {
		itsMode = iMode;
	}

	public void destroy() {
		itsImage = null;
		if (itsAddedImages != null) {
			itsAddedImages.removeAllElements();
			itsAddedImages = null;
		}
		itsReplaceFilter = null;
		itsFilteredImage = null;
		if (itsFilteredImages != null) {
			for (int i = 0; i < itsFilteredImages.length; i++) {
				itsFilteredImages[i] = null;
			}
			itsFilteredImages = null;
		}
		itsFilteredImageIndexes = null;
		itsDisabledImage = null;
		itsDisabledImageRef = null;
		super.destroy();
	}
}
