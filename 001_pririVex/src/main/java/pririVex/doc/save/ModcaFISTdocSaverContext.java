package pririVex.doc.save;

/**
 * Class for storing extra saving context.
 */
class ModcaFISTdocSaverContext {
	/**
	 * Id of the char-set in use.
	 */
	int char_set;

	/**
	 * Id of the code page in use.
	 */
	int code_page;
}
