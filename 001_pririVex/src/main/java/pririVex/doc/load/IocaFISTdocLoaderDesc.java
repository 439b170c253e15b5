package pririVex.doc.load;

//=====================================================================================================
// CLASS:       IocaFISTdocLoaderDesc
/**
 * Holds the unparsed fields of an IOCA descriptor.
 */
class IocaFISTdocLoaderDesc {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	byte[]			buf;

}
