/*
 * Action that can make a copy of itself through duplicate.
 */
package pririVex;

public abstract interface FISTaction {
	
	public abstract FISTaction duplicate();
}
