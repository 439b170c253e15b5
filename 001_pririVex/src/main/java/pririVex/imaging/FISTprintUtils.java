package pririVex.imaging;

import pririVex.LocalFISTenvironment;

/**
 * Makes the print job of the platform: the FISTX print library when it is there, unless Java2
 * printing is asked to take precedence (imaging.java2_printing_preempts_fistx); else Java2
 * printing. Both are loaded by name, so a missing one only disables itself.
 */
public class FISTprintUtils {

    public static FISTprintJob newPrintJob() {
	boolean java2 = LocalFISTenvironment.platformSupportsJava2();
	// The property is read only when Java2 printing is supported. A missing property or any value
	// other than "true" leaves the FISTX library first.
	boolean preempt = java2 && "true".equals(
	    LocalFISTenvironment.getProp("imaging.java2_printing_preempts_fistx"));
	if (!preempt) {
	    FISTprintJob job = load("pririVex.imaging.fistx.FistxFISTprintJob");
	    if (job != null)
		return job;
	}
	if (java2)
	    return load("pririVex.imaging.awt.Java2AwtFISTprintJob");
	// This is null when neither library gives a print job.
	return null;
    }

    private static FISTprintJob load(String name) {
	Object o = LocalFISTenvironment.newClass(name);
	// Anything that is not a FISTprintJob, null included, gives null here rather than a
	// ClassCastException.
	return (o instanceof FISTprintJob) ? (FISTprintJob) o : null;
    }
}
