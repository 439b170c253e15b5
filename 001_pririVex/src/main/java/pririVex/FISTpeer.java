/*
 * Single callback for a revised, monitored FISTobj.
 */
package pririVex;

public interface FISTpeer {

	public abstract void peerMonitoredObjRevised(FISTobj obj);
}
