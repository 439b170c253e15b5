/*
 * Bundles byte, int, double and boolean readers, an object enumeration, two destinations and a
 * table of text variables in one package-private holder without behaviour.
 */
package pririVex.imaging;

import pririVex.BooleanFISTreader;
import pririVex.ByteFISTreader;
import pririVex.DoubleFISTreader;
import pririVex.IntFISTreader;

import java.util.Enumeration;
import java.util.Hashtable;

class StdFISTgraphicSourceStep {

	ByteFISTreader op_reader;
	IntFISTreader int_reader;
	DoubleFISTreader double_reader;
	BooleanFISTreader boolean_reader;
	Enumeration obj_en;
	StringsFISTgraphicDest strings_dest;
	ComplexFISTgraphicDest complex_dest;
	Hashtable text_vars;
}
