/*
 * A progress node that is also a FISTobj: it has a name, total and completed counts, named
 * sub-progress children, and a cancel request set by requestCancel.
 */
package pririVex;

public interface FISTprogress extends FISTobj {

	public abstract String getName();
	public abstract boolean getPlus1();
	public abstract int getTotal();
	public abstract int getCompleted();
	public abstract String[] getSubNames();
	public abstract FISTprogress getSub(String byName);

	public abstract void requestCancel();
	public abstract void start(int total);
	public abstract void increment();
	public abstract void add(int byIncrement);
	public abstract boolean getCancelRequested();
}
