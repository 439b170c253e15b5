package pririVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class FISTqueueTest
{
	/** Higher priority first, equal ones in order, frontAdd ahead of what is queued; unique keys. */
	@Test
	public void orderAndUniqueEntries()
	{
		FISTqueue q = new FISTqueue();
		q.add("a");
		q.add("b", 5);
		q.add("c", "assocC");
		q.add("d", "assocD", 5);
		q.frontAdd("e");
		// "a" is already queued: false, but its associated object becomes newA and its priority 9.
		// The old one was null.
		assertFalse(q.addUnique("a", "newA", 9));
		assertNull(q.getReplacedAssoc());
		assertFalse(q.condAddUnique("b", null, 0));
		assertTrue(q.remove("assocC"));
		assertEquals("assocC", q.getRemovedAssoc());

		String order = "";
		Object o;
		while ((o = q.getNext()) != null) order += o + "=" + q.getAssoc() + " ";
		// a first at priority 9; e, added to the front, comes ahead of b and d at 5; c was
		// removed.
		assertEquals("a=newA e=null b=null d=assocD ", order);
		assertTrue(q.isEmpty());
	}

	/** containsF asks the filter about the queued item and its associated object. */
	@Test
	public void filteredContains()
	{
		FISTqueue q = new FISTqueue();
		q.add("url1", "viewer");
		q.add("url2", "other");
		FISTqueueFilter onlyViewer = new FISTqueueFilter() {
			public boolean filter(FISTqueue queue, Object desc, Object subj) { return "viewer".equals(subj); }
		};
		// A distinct but equal String, so items match by equals, not identity.
		assertTrue(q.containsF(new String("url1"), onlyViewer));
		assertFalse(q.containsF("url2", onlyViewer));
		q.removeAll();
		assertFalse(q.containsF("url1", null));
	}

	/** Items of a slave queue are worked through by its master's runnable, on the named thread. */
	@Test(timeout = 5000)
	public void runsOnNamedThread() throws InterruptedException
	{
		final Vector seen = new Vector();
		final FISTqueue master = new FISTqueue();
		final FISTqueue slave = new FISTqueue();
		slave.setRunMaster(master);
		master.setRunThreadName("TEST QUEUE");
		master.setRunnable(new FISTqueueRunnable() {
			public void run(FISTqueue queue) {
				Object o;
				// The master is drained first; the loop ends only when both queues are empty.
				while ((o = master.getNext()) != null || (o = slave.getNext()) != null)
					synchronized (seen) { seen.addElement(Thread.currentThread().getName() + ":" + o); seen.notifyAll(); }
			}
		});
		master.add("m1");
		slave.add("s1");
		// Waiting in a loop covers wakeups before both items are in; the test timeout bounds it.
		synchronized (seen) { while (seen.size() < 2) seen.wait(); }
		assertEquals("TEST QUEUE:m1", seen.elementAt(0));
		assertEquals("TEST QUEUE:s1", seen.elementAt(1));
	}
}
