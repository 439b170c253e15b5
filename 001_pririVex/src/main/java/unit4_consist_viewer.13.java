import pririVex.FISText;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.load.FISTdocLoader;
import pririVex.ui.awt.AwtFISTuiImageAccessor;

import java.applet.Applet;
import java.awt.LayoutManager;

// a class providing FIST viewer applet functionality


public class unit4_consist_viewer extends Applet implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable, FISTdocLoadNotify,PrintFISTclientDest,FISTclientStorage,FISTclientResourceManager,FISTclientHelp,FISTqueueFilter,FISText

{
	
	
	
	/** object reference to optional partial docview client while loading */

	private DocviewFISTclient
	itsPartialDocviewClient;

	/** document index when placed in position */

	private int
	itsPartialDocIndex;

	/** document reference in case of before document being given */

	private FISTdoc
	itsPartialDocBefore;
	
	/** document reference in case of after document being given */

	private FISTdoc
	itsPartialDocAfter;

	/** document group for partial before/after document placement */

	private FISTdocGroup
	itsPartialDocGroup;

	/** partially added document reference */

	private FISTdoc
	itsPartialAddedDoc;
	
	
	
	
	

	
	
	
	
	
	
	
	/** callback method to inform client about partial document loading 
	 * ready while document loading is still going on
	 *
	 * <br><br>
	 *
	 * Overrides: <code>docLoadNotifyPartialReady</code> in interface 
	 * <code>FISTdocLoadNotify</code>
	 *
	 * <br><br>
	 *
	 * @param theLoader loader of the document
	 * @param theDoc current document partially loaded - can be null
	 */

	public void docLoadNotifyPartialReady
	(
		FISTdocLoader theLoader,
		FISTdoc theDoc
	)
	
	{

		// check whether there is a docview client and the current document
		// is valid

		if ((itsPartialDocviewClient == null) ||
			(theDoc == null))
			
			return;
			
		// instruct docview FIST client about insertion of partially loaded document
		// either at given position, or before, after document, or just appended
		
		if (itsPartialDocIndex >= 0)

			itsPartialDocviewClient.addDocAt
				(theDoc,itsPartialDocGroup,itsPartialDocIndex);

		else if (itsPartialDocBefore != null)
	
			itsPartialDocviewClient.addDocBefore
				(theDoc,itsPartialDocGroup,itsPartialDocBefore);
	
		else if (itsPartialDocAfter != null)

			itsPartialDocviewClient.addDocAfter
				(theDoc,itsPartialDocGroup,itsPartialDocAfter);
			
		else

			itsPartialDocviewClient.addDoc(theDoc,itsPartialDocGroup);

		// set reference to partially added document

		itsPartialAddedDoc = theDoc;

	}
}
