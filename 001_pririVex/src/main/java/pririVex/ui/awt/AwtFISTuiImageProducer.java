/*
 * Feeds a fixed 32-bit ARGB pixel array to image consumers in a single static frame. Pixel (x, y)
 * is read at offset + y * scanSize + x. Each startProduction registers the consumer and then
 * resends the whole image to every registered consumer; consumers stay registered until
 * removeConsumer is called.
 */
package pririVex.ui.awt;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

public class AwtFISTuiImageProducer implements ImageProducer
{
  	private int itsPixels[];
	private int itsOffset;
	private int itsScanSize;
	private int itsWidth;
	private int itsHeight;
	private ColorModel itsColorModel = null;
	/**
	 * addConsumer keeps this free of duplicates, so each consumer gets one copy per production
	 * run.
	 */
	private Vector itsConsumers = new Vector();

    public AwtFISTuiImageProducer(int iPixels[], int iOffset, int iScanSize, int iWidth, int iHeight) 
    {
      	itsPixels = iPixels;
      	itsOffset = iOffset;
      	itsScanSize = iScanSize;
		itsWidth = iWidth;
		itsHeight = iHeight;
     }

	/**
	 * Follows the ImageConsumer order of dimensions, colour model, hints, pixels and completion,
	 * sending each call to all consumers before the next. Null pixels or a zero or negative size
	 * sends IMAGEERROR instead.
	 */
	private synchronized void produce()
	{
		if (itsColorModel == null)
		{
			// The alpha byte is the top 8 bits, followed by red, green and blue.
			itsColorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000);
		}
		if (itsPixels != null && itsWidth > 0 && itsHeight > 0 && itsColorModel != null)
		{
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).setDimensions(itsWidth, itsHeight);
			}
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).setColorModel(itsColorModel);
			}
			// These hints tell consumers the whole image arrives in one setPixels call, top to
			// bottom.
			int iHints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.SINGLEPASS | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEFRAME;
			
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).setHints(iHints);
			}
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).setPixels(0, 0, itsWidth, itsHeight, itsColorModel, itsPixels, itsOffset, itsScanSize);
			}
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).imageComplete(ImageConsumer.STATICIMAGEDONE);
			}			
		}
		else
		{
			for (int i = itsConsumers.size() - 1 ; i>=0; i--)
			{
				((ImageConsumer) itsConsumers.elementAt(i)).imageComplete(ImageConsumer.IMAGEERROR);
			}			
		}
	}

	public void addConsumer(ImageConsumer consumer)
	{
		if (!itsConsumers.contains(consumer))
		{
			itsConsumers.addElement(consumer);
		}
	}

	public boolean isConsumer(ImageConsumer consumer)
	{
		return itsConsumers.contains(consumer);
	}

	public void removeConsumer(ImageConsumer consumer)
	{
		itsConsumers.removeElement(consumer);
	}

	/**
	 * Because produce notifies every registered consumer, starting production for one consumer
	 * also resends the image to the others.
	 */
	public void startProduction(ImageConsumer consumer)
	{
		addConsumer(consumer);
		produce();
	}

	/**
	 * The data is already delivered top-down in one pass, so a resend repeats the full production.
	 */
	public void requestTopDownLeftRightResend(ImageConsumer consumer)
	{
		startProduction(consumer);
	}
}
