package pririVex.beans.awt;

import static org.junit.Assert.assertFalse;

import pririVex.client.AnnotDocviewFISTclient;
import pririVex.client.AnnotateFISTclient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The document list bean at close, as the bean thread and the applet's destroy meet in it. */
public class DocviewAwtFISTbeanTest {

	/**
	 * The bean thread takes the display client off the document view (the display bean is gone)
	 * while the applet destroys the list bean: the destroy waits, so the document view it lets go
	 * is not used after its destroy (no "post-destroy" message).
	 */
	@Test
	public void displayClientTakenOffWhileDestroyed() throws Exception {
		CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
		// Only the thread named "bean thread" is held here, so calls made by the destroy itself go
		// through.
		AnnotateFISTclient display = new AnnotateFISTclient() {
			public void clearDisplay() {
				if (Thread.currentThread().getName().equals("bean thread")) {
					entered.countDown();
					try { release.await(); } catch (InterruptedException e) { }
				}
				super.clearDisplay();
			}
		};
		DocviewAwtFISTbean bean = new DocviewAwtFISTbean(new AnnotDocviewFISTclient());
		bean.setBeanAutoObject("DisplayClient", display);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream was = System.err;
		// A use after destroy shows only as a "post-destroy" message on System.err, so it is
		// captured and restored in the finally.
		System.setErr(new PrintStream(err, true));
		try {
			Thread notify = new Thread(() -> bean.setBeanAutoObject("DisplayClient", null), "bean thread");
			notify.start();
			entered.await();
			Thread destroy = new Thread(bean::destroyBean);
			destroy.start();
			// Destroy gets half a second to run on if it does not wait; the run is still held
			// then.
			destroy.join(500);
			release.countDown();
			notify.join();
			destroy.join();
		} finally {
			System.setErr(was);
		}
		assertFalse(err.toString(), err.toString().contains("post-destroy"));
	}
}
