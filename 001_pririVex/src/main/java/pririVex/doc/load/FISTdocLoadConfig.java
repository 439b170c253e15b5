package pririVex.doc.load;

/** Options for loading one document, set in chained calls:
  * <code>new FISTdocLoadConfig().metadata(m).defaultName(n).overrideUID(u)</code>.
  * @see FISTdocLoadUtils
  */
public class FISTdocLoadConfig
{
	/**
	 * Options not set stay null or false.
	 */
	private String	itsMetadata = null;
	private String	itsDefaultName = null;
	private String	itsOverrideUID = null;
	private boolean	itsMakePages = false;

	/** Metadata to attach to the document's properties. */
	public FISTdocLoadConfig metadata(String metadata) { itsMetadata = metadata; return this; }
	/** Name for a document whose data carries none. */
	public FISTdocLoadConfig defaultName(String defaultName) { itsDefaultName = defaultName; return this; }
	/** Unique id to use instead of the one the data carries. */
	public FISTdocLoadConfig overrideUID(String overrideUID) { itsOverrideUID = overrideUID; return this; }
	/** Make a view page for each part even where the format has no pages. */
	public FISTdocLoadConfig makePages() { itsMakePages = true; return this; }

	/**
	 * These getters return null or false for options not set.
	 */
	public String getMetadata() { return itsMetadata; }
	public String getDefaultName() { return itsDefaultName; }
	public String getOverrideUID() { return itsOverrideUID; }
	public boolean getMakePages() { return itsMakePages; }
}
