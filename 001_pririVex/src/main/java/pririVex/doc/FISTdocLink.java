package pririVex.doc;

/** Interface for a document part that refers to another part, by type and name
  * (for instance a page segment or overlay included by a page).
  */
public interface FISTdocLink extends FISTdocPart
{
/** Type of the referenced part.
  */
public String getLinkRefType();

/** Name of the referenced part.
  */
public String getLinkRefName();

/** The part this link resolves to, or <code>null</code> while unresolved.
  */
public FISTdocPart getLinkedPart();
}
