/*
 * Bundles a graphic, a position and a kill time into one record.
 */
package pririVex.client;

import pririVex.FISTposition;
import pririVex.imaging.FISTgraphic;

class DisplayFISTclientScreen
{
	FISTgraphic gr;
	FISTposition pos;
	long kill_time;
}
