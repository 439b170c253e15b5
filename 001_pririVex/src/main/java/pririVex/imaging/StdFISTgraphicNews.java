/*
 * Holds a strings destination and a complex destination, both null until assigned.
 */
package pririVex.imaging;

class StdFISTgraphicNews {

	StringsFISTgraphicDest strings_dest;
	ComplexFISTgraphicDest complex_dest;

	StdFISTgraphicNews()
	{}
}
