/*
 * Callback pair for a FISTobj being revised or destroyed.
 */
package pririVex;

public interface FISTobjMonitor {

	public abstract void objectRevised(FISTobj obj);

	public abstract void objectDestroyed(FISTobj obj);
}
