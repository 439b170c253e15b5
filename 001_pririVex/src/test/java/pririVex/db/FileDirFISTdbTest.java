/*
 * Builds a temporary folder tree and checks that FileDirFISTdb turns folders into contexts and
 * plain files into files, with listings that end in null.
 */
package pririVex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileDirFISTdbTest {

	@Test
	public void listsTheFoldersAndFilesOfAFolder() throws Exception {
		File root = Files.createTempDirectory("filedirdb").toFile();
		File b = new File(root, "b"), a = new File(root, "a");
		// b is made before a, so the a-then-b order expected below cannot come from creation
		// order.
		b.mkdir();
		a.mkdir();
		new File(root, "x.txt").createNewFile();
		new File(a, "y.txt").createNewFile();

		FileDirFISTdb db = new FileDirFISTdb(root);
		FISTdbContext top = db.getRootContext();
		assertTrue(db.hasSubContexts(top));
		FISTdbContextSet subs = db.getSubContexts(top);
		assertEquals("a", subs.waitNextContext().getName());
		assertEquals("b", subs.waitNextContext().getName());
		assertNull(subs.waitNextContext());
		FISTdbFileSet files = db.getFiles(top);
		assertEquals("x.txt", files.waitNextFile().getName());
		assertNull(files.waitNextFile());

		FISTdbContext ctx = db.getContext(a);
		assertEquals(a.getCanonicalPath(), ctx.getFullName());
		assertFalse(db.hasSubContexts(ctx));
		assertEquals(top.getFullName(), db.getSuperContext(ctx).getFullName());
		assertNull(db.getSuperContext(top));
		// The root's parent lies outside the database, so no context exists for it.
		assertNull(db.getContext(root.getParentFile()));
	}
}
