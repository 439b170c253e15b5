/*
 * Checks three parsers of name=value text. HashtableFISTloader stores typed values into a
 * Hashtable. StdFISTloader reports each name, with any subscripts and its typed value, to a
 * BaseFISTloaderDest, along with line and file ends. BaseFISTpropsLoader writes values into
 * declared props, converting them to each prop's type.
 */
package pririVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class StdFISTloaderTest
{
	/** Types come from the value's form, as HashtableFISTloader keeps them. */
	@Test
	public void hashtableValues()
	{
		Hashtable h = new Hashtable();
		// Spaces, commas, semicolons and newlines all separate pairs.
		HashtableFISTloader.loadTo("color=blue line_width=5,ratio=1.5; big=5000000000 on=true off=FALSE id=007 yes=yes\n"
			+ "name=\"a \\\"b\\\"\" pct=50% flag", h);
		assertEquals("blue", h.get("color"));
		assertEquals(new Integer(5), h.get("line_width"));
		assertEquals(new Double(1.5), h.get("ratio"));
		// 5000000000 is beyond int range, so it comes back as a Long, not an Integer.
		assertEquals(new Long(5000000000L), h.get("big"));
		assertEquals(Boolean.TRUE, h.get("on"));
		// Boolean words match in any case, whereas id=007 keeps its leading zero as a String and
		// yes stays a String.
		assertEquals(Boolean.FALSE, h.get("off"));
		assertEquals("007", h.get("id"));
		assertEquals("yes", h.get("yes"));
		assertEquals("a \"b\"", h.get("name"));
		assertEquals("50%", h.get("pct"));
		// A bare name with no value stores nothing here, unlike in the props loader below.
		assertFalse(h.containsKey("flag"));
	}

	/** Sub names, arrays, positions and line ends reach the destination in order. */
	@Test
	public void subNamesArraysAndLines()
	{
		final StringBuffer log = new StringBuffer();
		BaseFISTloaderDest dest = new BaseFISTloaderDest() {
			// Logs the name, both subscripts, the array length and the fourth element, so
			// poly[0,a]={1, 2,3 4} gives "poly0a:44".
			public void loaderSet(String n, String[] s, int[] v) { log.append(n + s[0] + s[1] + ":" + v.length + v[3] + " "); }
			public void loaderSet(String n, String[] s, short[] v) { log.append(n + "s" + v[1] + " "); }
			public void loaderSet(String n, String[] s, FISTposition v) { log.append(n + "@" + v.getX() + "," + v.getY() + " "); }
			public void loaderSet(String n, String[] s) { log.append(n + "! "); }
			public void loaderEOL() { log.append("| "); }
			public void loaderEOF() { log.append("."); }
		};
		new StdFISTloader("poly[0,a]={1, 2,3 4}\r\nsh=s{7,8} CAT\nat=P(3,4)").load(dest);
		// Trace: the poly array, then "| " for \r\n, the s{...} short array logged as s8, the bare
		// CAT as "CAT! ", "| " for \n, and the P(3,4) position; the last line also ends with "| "
		// before EOF adds ".".
		assertEquals("poly0a:44 | shs8 CAT! | at@3,4 | .", log.toString());
	}

	/** BaseFISTpropsLoader converts to each prop's type and loads categories. */
	@Test
	public void propsLoader()
	{
		BaseFISTprops p = new BaseFISTprops() {};
		p.addBooleanProp("filled");
		p.addIntegerProp("line_width", 1);
		p.addStringProp("title", "x");
		p.addDoubleProp("angle");
		p.addMenuProp("color", new FISTmenuProp(new String[] { "black", "red" }, new int[] { 0, 0xFF0000 }, 0, FISTmenuProp.OPEN));
		p.addSubCategory("Sub").addIntegerProp("depth", 0);
		// The bare "filled" sets true, title=7 stays the String "7", red is looked up in the menu,
		// and depth goes into the Sub category between CAT and ENDCAT.
		BaseFISTpropsLoader.loadTo("filled, line_width=5 title=7 angle=2 color=red CAT=\"Sub\" depth=3 ENDCAT", p);
		assertEquals(true, p.getBooleanProp("filled"));
		assertEquals(5, p.getIntegerProp("line_width"));
		assertEquals("7", p.getStringProp("title"));
		assertEquals(2.0, p.getDoubleProp("angle"), 0);
		assertEquals(0xFF0000, p.getIntegerProp("color"));
		assertEquals(3, ((BaseFISTprops) p.getCategory("Sub")).getIntegerProp("depth"));
		// A #RRGGBB value is accepted even though it is not a menu entry, and the string getter
		// gives it as decimal: 0x00FF00 is 65280.
		BaseFISTpropsLoader.loadTo("color=#00FF00", p);
		assertEquals(0x00FF00, p.getIntegerProp("color"));
		assertEquals("65280", p.getStringProp("color"));
	}
}
