/*
 * Shows a FISTprogress as a top bar with a text label plus one bar per sub-name. setProgress swaps
 * the monitored object and rebuilds the children with make and unmake. Each revision of that
 * object refreshes the bars and the label.
 */
package pririVex.imaging.screen;

import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.FISTtextUtils;

public class ProgressFISTscreenGroup extends BaseLayoutFISTscreenGroup
{
	// private
	private FISTprogress itsProgress =null;
	private String itsTopName =null;
	private boolean itsTopPlus1 =false;
	private ProgressFISTscreenObj itsTopProgress =null;
	private ProgressFISTscreenGroupL itsTopLabel =null;
	private String[] itsSubNames =null;
	private ProgressFISTscreenObj[] itsSubProgresses =null;

	// life
	public ProgressFISTscreenGroup()
	{
		super(1);
	}

	protected void make()
	{
		if(itsProgress==null)
			return;
		itsTopName =itsProgress.getName();
		itsTopPlus1 =itsProgress.getPlus1();
		add(itsTopProgress =new ProgressFISTscreenObj());
		add(itsTopLabel =new ProgressFISTscreenGroupL());
		// Sub-names are read only here, so bars for subs added later appear only after the
		// progress is set again.
		itsSubNames =itsProgress.getSubNames();
		if(itsSubNames!=null)
		{
			itsSubProgresses =new ProgressFISTscreenObj[itsSubNames.length];
			for(int i=0;i<itsSubNames.length;i++)
			{
				add(itsSubProgresses[i] =new ProgressFISTscreenObj());
			}
		}
	}

	protected void unmake()
	{
		if(itsTopProgress==null)
			return;
		itsTopName =null;
		remove(itsTopProgress);
		itsTopProgress =null;
		remove(itsTopLabel);
		itsTopLabel =null;
		itsSubNames =null;
		if(itsSubProgresses!=null)
		{
			for(int i=0;i<itsSubProgresses.length;i++)
				remove(itsSubProgresses[i]);
			itsSubProgresses =null;
		}
	}

	// overrides
	protected void monitoredObjRevised(FISTobj aObj)
	{
		if(aObj==itsProgress)
		{
			int topTot,topDone;

			topTot =itsProgress.getTotal();
			topDone =itsProgress.getCompleted();
			if(itsTopProgress!=null)
				itsTopProgress.set(topTot,topDone);
			if(itsTopLabel!=null)
			{
				String topStr;

				// A known total that has been reached reads "Complete.", and that includes 0 of 0.
				// A total of -1 with 3 done and plus1 set gives the name, then 4 in bold and a
				// period. With total 10 the label adds " / " and 10 in bold. The empty string is
				// left only for a zero total with negative progress.
				if(topTot>=0 && topDone>=topTot)
					topStr ="Complete.";
				else if(topTot!=0)
				{
					topStr =itsTopName;
					topStr +=" <B>";
					topStr +=FISTtextUtils.comma(topDone+(itsTopPlus1 ? 1 : 0));
					topStr +="</B>";
					if(topTot>0)
					{
						topStr +=" / <B>";
						topStr +=FISTtextUtils.comma(topTot);
						topStr +="</B>.";
					}
					else // if total<0
					{
						topStr +=".";
					}
				}
				else
					topStr ="";
				itsTopLabel.set(topStr);
			}
			if(itsSubNames!=null)
			{
				FISTprogress sub;

				for(int i=0;i<itsSubNames.length;i++)
				{
					// Indices match itsSubProgresses because both were built from the same names
					// array; a sub that is no longer found keeps its bar as it was.
					sub =itsProgress.getSub(itsSubNames[i]);
					if(sub!=null)
					{
						itsSubProgresses[i].set(sub.getTotal(),sub.getCompleted());
					}
				}
			}
		}
		else
			super.monitoredObjRevised(aObj);
	}

	// overrides
	public void hide()
	{
	}

	// public
	public synchronized void setProgress(FISTprogress aProgress)
	{
		if(aProgress==itsProgress)
			return;
		// The old object is unmonitored before its children are removed, so no revision reaches
		// removed bars.
		if(itsProgress!=null)
		{
			unmonitor(itsProgress);
			unmake();
			deref(itsProgress);
		}
		itsProgress =aProgress;
		if(itsProgress!=null)
		{
			// The new object is referenced and its children are built before monitoring starts, so
			// the first revision finds the bars in place.
			ref(itsProgress);
			make();
			monitor(itsProgress);
		}
		incRevision();
	}

	protected void localDestroy()
	{
		itsProgress =null;
		itsTopName =null;
		itsTopProgress =null;
		itsTopLabel =null;
		itsSubNames =null;
		itsSubProgresses =null;
		super.localDestroy();
	}
}
