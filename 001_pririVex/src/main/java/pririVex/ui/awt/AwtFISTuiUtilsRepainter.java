/*
 * Repaints a component after a delay in milliseconds; the thread starts only for a non-null
 * component and a positive delay. perform repaints once, then clears the reference so later calls
 * do nothing.
 */
package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;

import java.awt.Component;

//	Repainter that repaints a component after a delay.
class AwtFISTuiUtilsRepainter extends AwtFISTuiTask implements Runnable {

	private	Component		my_comp;
	private	int				my_delay;

	AwtFISTuiUtilsRepainter(Component comp, int delay) {
		my_comp = comp;
		my_delay = delay;

		if ((my_comp != null) && (my_delay > 0)) {
			LocalFISTenvironment.newThread(this).start();
		}
	}

	//	Perform the task.
	public void perform() {
		if (my_comp != null) {
			my_comp.repaint();
			my_comp = null;
		}
	}

	public void run() {
		try {
			Thread.sleep(my_delay);
			doNow();
		} catch (InterruptedException e) {}
	}

}
