import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import pririVex.FISTqueue;

/** The [load] command queues its document with the load details as the applet's queue reads them. */
public class unit4_consist_viewerQueueTest
{
	private static unit4_consist_viewerL queued(String cmd) throws Exception
	{
		unit4_consist_viewer viewer = new unit4_consist_viewer();
		// QueueCmd is private, so it is reached by reflection with (String, FISTqueue, boolean).
		Method queueCmd = unit4_consist_viewer.class.getDeclaredMethod("QueueCmd", String.class, FISTqueue.class, boolean.class);
		queueCmd.setAccessible(true);
		FISTqueue queue = new FISTqueue();
		queueCmd.invoke(viewer, cmd, queue, false);
		// The queue names the content "a" and carries the load details as its assoc object.
		assertEquals("a", queue.getNext());
		assertTrue(queue.getAssoc() instanceof unit4_consist_viewerL);
		return (unit4_consist_viewerL)queue.getAssoc();
	}

	/** Without "at index" a document has no index (-1), so it goes before, after or at the end, not to 0. */
	@Test
	public void indexOnlyWhenGiven() throws Exception
	{
		assertEquals(-1, queued("[load][content=a]").index);
		assertEquals(-1, queued("[load][content=a][after uid=\"x\"]").index);
		assertEquals(2, queued("[load][content=a][at index=2]").index);
	}
}
