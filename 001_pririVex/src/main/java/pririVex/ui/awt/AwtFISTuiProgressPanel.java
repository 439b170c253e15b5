/*
 * Shows a progress object as a vertical toolbar: one bar and a styled text label for the overall
 * progress, then one bar per named sub-progress. setProgress and setHorizontal tear the toolbar
 * down with unmake and rebuild it with make, then revalidate the parent. When the attached
 * progress is revised, monitoredObjRevised copies totals and completed counts into the bars and
 * rebuilds the label text. Revisions of any other object go to the superclass.
 */
package pririVex.ui.awt;

import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.FISTtextUtils;
import pririVex.ui.FISTuiProgressPanel;

import java.awt.BorderLayout;
import java.awt.Container;

public class AwtFISTuiProgressPanel extends AwtFISTuiPanel implements FISTuiProgressPanel {

	private FISTprogress itsProgress = null;
	private boolean itsHoriz = true;
	private AwtFISTuiVertToolbar itsToolbar;

	private String itsTopName;
	private boolean itsTopPlus1;
	private AwtFISTuiProgress itsTopProgress;
	private AwtFISTuiLabel itsTopLabel;

	private String[] itsSubNames;
	private AwtFISTuiProgress[] itsSubProgresses;

	public AwtFISTuiProgressPanel() {
		setLayout(new BorderLayout());
	}

	/**
	 * Does nothing when no progress is attached. The name, plus-one flag and sub names are read
	 * only here, so the label and the set of sub bars reflect the progress as it was at build
	 * time.
	 */
	private void make() {

		if (itsProgress == null)
			return;

		itsToolbar = new AwtFISTuiVertToolbar().setAlignment(15);

		itsTopName = itsProgress.getName();
		itsTopPlus1 = itsProgress.getPlus1();
		itsToolbar.addTool(itsTopProgress = new AwtFISTuiProgress(itsHoriz));
		itsToolbar.addTool(itsTopLabel = new AwtFISTuiLabel(""));

		itsSubNames = itsProgress.getSubNames();
		if (itsSubNames != null) {
			// itsSubProgresses is kept parallel to itsSubNames, so index i pairs each bar with its
			// name during updates.
			itsSubProgresses = new AwtFISTuiProgress[itsSubNames.length];
			for (int i = 0; i < itsSubNames.length; i++)
				itsToolbar.addTool(itsSubProgresses[i] = new AwtFISTuiProgress(itsHoriz));
		}

		add("Center", itsToolbar);
	}

	private void unmake() {

		if (itsToolbar != null) {
			remove(itsToolbar);
			itsToolbar = null;
		}

		itsTopName = null;
		itsTopProgress = null;
		itsTopLabel = null;

		itsSubNames = null;
		itsSubProgresses = null;
	}

	private void doReval() {

		Container holder = getParent();
		if (holder != null)
			AwtFISTuiUtils.revalidate(holder);
	}

	protected void monitoredObjRevised(FISTobj tobj) {

		if (tobj == itsProgress) {

			int total = itsProgress.getTotal();
			int completed = itsProgress.getCompleted();

			if (itsTopProgress != null)
				itsTopProgress.set(total, completed);

			if (itsTopLabel != null) {
				String text;
				// Total 0 with completed 0 counts as complete, so the empty text is reached only
				// when total is 0 and completed is negative. With total 10, completed 3 and the
				// plus-one flag set, the label reads the name, then bold 4, then " / " and bold
				// 10. A negative total leaves out the " / total" part.
				if (total >= 0 && completed >= total)
					text = "Complete.";
				else if (total != 0) {
					text = itsTopName + " <B>" + FISTtextUtils.comma(completed + (itsTopPlus1 ? 1 : 0)) + "</B>";
					if (total > 0)
						text += " / <B>" + FISTtextUtils.comma(total) + "</B>.";
					else
						text += ".";
				}
				else
					text = "";
				itsTopLabel.setStyledText(text);
			}

			if (itsSubNames != null)
				for (int i = 0; i < itsSubNames.length; i++) {
					// Each sub is looked up by name on every revision, and a name with no current
					// sub leaves its bar unchanged.
					FISTprogress prog = itsProgress.getSub(itsSubNames[i]);
					if (prog != null)
						itsSubProgresses[i].set(prog.getTotal(), prog.getCompleted());
				}

		}
		else
			super.monitoredObjRevised(tobj);
	}

	public void setProgress(FISTprogress progress) {

		// Passing the already attached progress is a no-op.
		if (progress == itsProgress)
			return;

		// The old progress stops being monitored before its widgets are dropped. The new one is
		// monitored only after make has built its widgets, so updates find them in place.
		if (itsProgress != null) {
			unmonitor(itsProgress);
			unmake();
			deref(itsProgress);
		}
		itsProgress = progress;
		if (itsProgress != null) {
			ref(itsProgress);
			make();
			monitor(itsProgress);
		}

		doReval();
	}

	public void setHorizontal(boolean horizontal) {

		// Orientation is fixed when each bar is constructed, so a change needs a full rebuild.
		if (horizontal != itsHoriz) {

			itsHoriz = horizontal;
			unmake();
			make();
			doReval();
		}
	}

}
