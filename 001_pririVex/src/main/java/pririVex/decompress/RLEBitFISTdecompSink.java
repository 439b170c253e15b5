package pririVex.decompress;

/**
 * Takes the decoded lines of a bilevel image as runs, one call a line, top line first.
 */
public interface RLEBitFISTdecompSink
{
	/**
	 * runs[offset..offset+len-1] are the run lengths of one line, alternating white and black,
	 * the first one white (0 when the line starts black), ended by -1 (counted in len). White is
	 * the fax code's white: the sink maps it to its bits (BlackIs1 and Decode in PDF).
	 */
	public void blastRuns(int len, short[] runs, int offset);
}
