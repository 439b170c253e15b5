package pririVex.client;

import pririVex.imaging.BaseFISTgraphicFilter;

/**
 * {@link BaseFISTgraphicFilter} implementation for {@link PrintFISTclient}.
 * 
 */
class PrintFISTclientFTF extends BaseFISTgraphicFilter {
	/**
	 * Returning false keeps fonts text output off for every print, whatever productisPrinting
	 * says.
	 */
	public boolean filterDoFontsTextOutput(boolean productisPrinting) {
		// fonts text output is never done
		return false;
	}
}
