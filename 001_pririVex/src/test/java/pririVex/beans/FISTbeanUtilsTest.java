/*
 * Registers a bean whose setBeanAutoObject blocks on a latch, which holds a run of the bean thread
 * open. It then calls the environment's destroy from another thread and checks that the call
 * cannot finish until the run is released.
 */
package pririVex.beans;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class FISTbeanUtilsTest
{
	/** The environment's destroy waits for a run of the bean thread before it clears the type records that run uses. */
	@Test(timeout = 10000)
	public void destroyWaitsForRun() throws InterruptedException
	{
		final CountDownLatch inRun = new CountDownLatch(1), release = new CountDownLatch(1);
		final FISTbeanUtils utils = new FISTbeanUtils();
		// Registering the bean makes the bean thread call setBeanAutoObject; inRun.await below
		// returns once that call has been entered.
		utils.instance_registerBean(new FISTbean() {
			public String[] getBeanAutoTypes() { return new String[] { "T" }; }
			public Object getBeanAutoObject(String type) { return null; }
			public int calcBeanProximity(FISTbean other) { return -1; }
			public void setBeanAutoObject(String type, Object value) {
				inRun.countDown();
				try { release.await(); } catch (InterruptedException e) {}
			}
			public void clipboardChanged() {}
			public void destroyBean() {}
		});
		inRun.await();
		Thread destroy = new Thread() { public void run() { utils.localFISTenvDestroy(); } };
		destroy.start();
		while (destroy.isAlive() && destroy.getState() != Thread.State.BLOCKED) Thread.sleep(1);
		// The loop above stops once destroy is blocked on a monitor or has finished; still alive
		// means it is waiting for the run.
		assertTrue("destroy went on while the run was in progress", destroy.isAlive());
		// Releasing the run lets destroy go on, so join returns; the 10 s timeout fails the test
		// if it never does.
		release.countDown();
		destroy.join();
	}
}
