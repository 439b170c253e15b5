/*
 * Checks FISTmatrixUtils transforms and FISTgeomUtils hit tests against values worked out by hand.
 * Matrices are double arrays built by the make methods and combined with applyXform.
 */
package pririVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FISTgeomMatrixTest
{
	/** applyXform applies the new transform first, as concat does; the inverse maps back. */
	@Test
	public void matrixArithmetic()
	{
		double[] m = FISTmatrixUtils.makeTranslateXform(10, 20);
		m = FISTmatrixUtils.applyXform(m, FISTmatrixUtils.makeRotateXform(90));
		m = FISTmatrixUtils.applyXform(m, FISTmatrixUtils.makeScaleXform(2, 3));
		double[] p = { 1, 1 };
		// Trace of (1,1): the scale gives (2,3), the 90-degree rotation gives (-3,2), and the
		// translation gives (7,22).
		FISTmatrixUtils.xformPoint(m, p);
		assertArrayEquals(new double[] { 7, 22 }, p, 1e-9);
		double[] d = { 1, 1 };
		FISTmatrixUtils.xformDelta(m, d);
		// A delta skips the translation and stops at (-3,2).
		assertArrayEquals(new double[] { -3, 2 }, d, 1e-9);
		assertEquals(1, FISTmatrixUtils.getUntransformedX(m, 7, 22), 1e-9);
		assertEquals(1, FISTmatrixUtils.getUntransformedY(m, 7, 22), 1e-9);
		assertEquals(90, FISTmatrixUtils.getXformRotation(m), 1e-9);
		// The overall scale is the square root of the 2 x 3 area factor, while the x scale alone
		// stays 2 even after the rotation.
		assertEquals(Math.sqrt(6), FISTmatrixUtils.getXformScale(m), 1e-9);
		assertEquals(2, FISTmatrixUtils.getXformXScale(m), 1e-9);
		assertFalse(FISTmatrixUtils.getXformFlipV(m));
		assertTrue(FISTmatrixUtils.getXformFlipV(FISTmatrixUtils.makeScaleXform(1, -1)));
		// 4 units along the transformed x direction are 2 untransformed ones
		assertEquals(2, FISTmatrixUtils.getUntransformedLength(m, 4, 90), 1e-9);
	}

	@Test
	public void geometry()
	{
		// stdDegrees maps angles into one turn: -90 + 360 = 270, and 730 - 720 = 10.
		assertEquals(270, FISTgeomUtils.stdDegrees(-90), 0);
		assertEquals(10, FISTgeomUtils.stdDegrees(730), 0);
		int[] dims = { 40, 10 };
		// A 90-degree turn swaps width and height.
		FISTgeomUtils.rotateDims(90, dims);
		assertArrayEquals(new int[] { 10, 40 }, dims);
		int[] tri = { 0, 0, 10, 0, 0, 10 };
		// The triangle has legs along the axes: (2,2) lies inside because 2+2 < 10, and (8,8) lies
		// outside because 16 > 10.
		assertTrue(FISTgeomUtils.ptInPoly(tri, 2, 2));
		assertFalse(FISTgeomUtils.ptInPoly(tri, 8, 8));
		assertTrue(FISTgeomUtils.ptOnThickLine(0, 0, 10, 0, 5, 1, 3));
		assertFalse(FISTgeomUtils.ptOnThickLine(0, 0, 10, 0, 5, 2, 3));
		// Within the 10 x 20 box centred on (5,10), (5,18) gives (3/5)²... i.e. 0 + 0.64 < 1,
		// inside; the corner (1,1) gives 0.64 + 0.81 > 1, outside.
		assertTrue(FISTgeomUtils.ptInOval(0, 0, 10, 20, 5, 18));
		assertFalse(FISTgeomUtils.ptInOval(0, 0, 10, 20, 1, 1));
		// (0,10) sits on the oval's left edge; the centre (5,10) is far from the outline.
		assertTrue(FISTgeomUtils.ptOnThickOval(0, 0, 10, 20, 0, 10, 2));
		assertFalse(FISTgeomUtils.ptOnThickOval(0, 0, 10, 20, 5, 10, 2));
		// The same axis-aligned quad passes when the flag is true and fails when it is false;
		// moving one corner to (2,5) slants a side.
		assertTrue(FISTgeomUtils.polyIsRect(new int[] { 1, 1, 1, 5, 8, 5, 8, 1 }, true));
		assertFalse(FISTgeomUtils.polyIsRect(new int[] { 1, 1, 1, 5, 8, 5, 8, 1 }, false));
		assertFalse(FISTgeomUtils.polyIsRect(new int[] { 1, 1, 2, 5, 8, 5, 8, 1 }, true));
		assertTrue(FISTgeomUtils.lineIntersectsRect(-5, 5, 15, 5, 0, 0, 10, 10));
		// This segment stays left of x = 0 for its whole length, so it never meets the box.
		assertFalse(FISTgeomUtils.lineIntersectsRect(-5, -5, -1, 20, 0, 0, 10, 10));
	}
}
