/*
 * Pairs a document spec with an int of states.
 */
package pririVex.client;

import pririVex.doc.spec.FISTdocSpec;

class DocviewFISTclientS
{
	FISTdocSpec spec;
	int states;

	DocviewFISTclientS (FISTdocSpec spec, int states)
	{
		this.spec = spec;
		this.states = states;
	}
}
