package pririVex.doc.load;

/**
 * What a PTOCA loader asks of the MO:DCA loader around it: the coded font mapped to a local id
 * (a Set Coded Font Local control sequence).
 */
public interface PtocaFISTdocLoadResources {
	/** Give <code>loader</code> the font of local id <code>id</code>. */
	public void setCodedFontLocal(PtocaFISTdocLoader loader, int id);
}
