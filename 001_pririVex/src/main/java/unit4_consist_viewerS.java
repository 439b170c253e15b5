import java.net.URL;

/**
 * A spec file to apply: its URL and the states it may set (the bit mask of specStates: views 1,
 * annots 2, notes 4, bookmarks 8, hiddens 16; -1 when no subsets were given).
 */
class unit4_consist_viewerS
{
	URL		url;
	/**
	 * Tested bit by bit; e.g. 3 allows views and annots only.
	 */
	int		states;

	unit4_consist_viewerS(URL url, int states)
	{
		this.url = url;
		this.states = states;
	}
}
