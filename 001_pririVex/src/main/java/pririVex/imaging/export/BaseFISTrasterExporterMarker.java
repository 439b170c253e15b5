/*
 * Records where a reserved placeholder starts and its byte count.
 */
package pririVex.imaging.export;

class BaseFISTrasterExporterMarker
{
	BaseFISTrasterExporterMarker()
	{
		pos = 0;
		reserved_bytes = 0;
	}
	int pos;
	int reserved_bytes;
}
