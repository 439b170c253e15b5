import java.net.URL;

/**
 * A document named by its uid, its URL or both; the viewer looks a document up by the uid first
 * and by the URL only when there is no uid.
 */
class unit4_consist_viewerD
{
	private String	itsUid;
	private URL		itsUrl;

	/**
	 * Either the uid or the URL may be null, and the other then names the document.
	 */
	unit4_consist_viewerD(String uid, URL url)
	{
		itsUid = uid;
		itsUrl = url;
	}

	unit4_consist_viewerD(String uid)
	{
		this(uid, null);
	}

	unit4_consist_viewerD(URL url)
	{
		this(null, url);
	}

	String getUid()
	{
		return itsUid;
	}

	URL getUrl()
	{
		return itsUrl;
	}
}
