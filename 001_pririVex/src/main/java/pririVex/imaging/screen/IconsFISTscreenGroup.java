/*
 * Lays out icon elements and pushes one shared scale to each icon child, both when it is added and
 * whenever the group scale changes; hide does nothing here.
 */
package pririVex.imaging.screen;

public class IconsFISTscreenGroup extends BaseLayoutFISTscreenGroup
{
	// private
	private double itsScale =1.;

	// life
	public IconsFISTscreenGroup()
	{
		super(2);
	}

	// overrides(BaseGroupFISTscreenGroup)
	protected void objAdded(FISTscreenGroupable aObj)
	{
		if(aObj instanceof IconFISTscreenObj)
			((IconFISTscreenObj)aObj).setScale(itsScale);
		super.objAdded(aObj);
	}

	// overrides
	public void hide()
	{
	}

	// public
	public synchronized void setScale(double aScale)
	{
		if(aScale!=itsScale)
		{
			itsScale =aScale;
			FISTscreenGroupable[] objs;

			objs =getObjs();
			if(objs!=null)
			{
				// Only IconFISTscreenObj children get the scale; other children are left as they
				// are.
				for(int i=0;i<objs.length;i++)
					if(objs[i] instanceof IconFISTscreenObj)
						((IconFISTscreenObj)objs[i]).setScale(itsScale);
			}
		}
	}

	protected void localDestroy()
	{
		super.localDestroy();
	}
}
