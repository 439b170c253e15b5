/*
 * A toggle button, enabled only while the docview client holds documents, that hides parts and
 * pages without annotations or shows everything again. The bean passes itself to the client as the
 * filter, and its filter callback matches entries whose annotation vector is null.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.client.DocviewFISTclientFilter;
import pririVex.doc.FISTdoc;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

import java.util.Vector;

public class HidePagesWithoutAnnotsAwtFISTbean
        extends BaseDocviewToolAwtFISTbean
        implements DocviewFISTclientFilter {

    private boolean itsOn = false;

    public HidePagesWithoutAnnotsAwtFISTbean() {
        setHelpTool("hidepageswithoutannots");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("onlyannotpages")).setTooltip("Hide Pages Without Annotations");
    }

    protected boolean toolEnabled(DocviewFISTclient client) {
        return client.hasDocs();
    }

    protected void performTool(DocviewFISTclient client) {
        HidePagesWithoutAnnotsAwtFISTbean filter =
                (client.anyPartsOrPagesNotHidden(this)) ? this : null;
        client.showAllPartsAndPagesExcept(filter);
        selectTool(filter != null);
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DocviewFISTclient client) {
        // The button is selected exactly when nothing is left unhidden under this filter, which is
        // the same test performTool uses to decide.
        selectTool(!client.anyPartsOrPagesNotHidden(this));
    }

    // DOCVIEW CLIENT CAPABILITIES //////////////////////////////////////////////

    public boolean filter(DocviewFISTclient client, FISTdoc doc, Object refmark, Vector parts, Vector annots) {
        // Only a null vector counts as having no annotations; an empty but non-null vector does
        // not match.
        return annots == null;
    }

}


// end of file
