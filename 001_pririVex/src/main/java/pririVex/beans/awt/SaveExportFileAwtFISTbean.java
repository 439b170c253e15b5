/*
 * Lets a user save documents from a docview client to local files, either by converting them
 * through a document export engine or by downloading the document's original bytes from its URL.
 * performTool builds a dialog, fills it from remembered settings, and starts a thread that runs
 * run(). run() waits for OK or Cancel, copies the dialog's choices back into fields, then exports
 * or downloads, and optionally writes note text files. The bean is also the engine's output
 * generator: newOutputStream creates each output file from the directory and base name stored in
 * itsGenDirectory and itsGenFilename, which are set just before a download or export and cleared
 * right after. Choices such as save scope, annotation mode and export type persist between
 * openings of the dialog.
 */
package pririVex.beans.awt;

import pririVex.FISTdateUtils;
import pririVex.FISTfileUtils;
import pririVex.FISTnetUtils;
import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.StdFISTprogress;
import pririVex.client.DbbrowseFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.db.FISTdbContext;
import pririVex.db.FileDirFISTdb;
import pririVex.doc.CompoundFISTdoc;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.engine.DisplayFISTengine;
import pririVex.engine.DocexportFISTengine;
import pririVex.engine.DocexportFISTengineRequest;
import pririVex.engine.DocexportFISTengineResponse;
import pririVex.engine.FISTengine;
import pririVex.engine.FISTengineOutputGen;
import pririVex.engine.FISTengineRequest;
import pririVex.engine.FISTengineResponse;
import pririVex.engine.FISTengineTicket;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiCheckbox;
import pririVex.ui.awt.AwtFISTuiCheckboxGroup;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiProgressPanel;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;
import pririVex.ui.awt.AwtFISTuiTextField;
import pririVex.ui.awt.AwtFISTuiVertToolbar;

import java.awt.BorderLayout;
import java.awt.Event;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class SaveExportFileAwtFISTbean extends BaseDocviewToolAwtFISTbean
	implements Runnable, FISTengineOutputGen
{
    /**
     * Set only by notifyAutoObjectSet when the "DocexportEngine" auto object arrives, and cleared
     * in localDestroy; toolEnabled stays false while it is null.
     */
    private DocexportFISTengine itsDocexportEngine;
    private String[] itsExportTypes;
    private boolean itsSupportDownloads = false;
    /**
     * When true, performTool opens the dialog already in download mode; run sets it true after a
     * download and false after a conversion, so the next dialog reopens in the last mode used.
     */
    private boolean itsDownloadsMode = false;
    /**
     * May hold substitution variables from getSubstVars, which are expanded only when shown in the
     * dialog; run replaces it with the dialog's literal text.
     */
    private String itsDirectory;
    private String itsFileName;
    /**
     * Filename template used when Download is pressed; when null the name is taken from the
     * current document's URL instead.
     */
    private String itsDownloadsFileName;
    /**
     * Inclusive drive letter range passed to getDriveDirectories; if the upper letter is below the
     * lower one, no drive buttons are built.
     */
    private char itsDriveRangeFrom = 'C';
    private char itsDriveRangeTo = 'Z';
    /**
     * Filled lazily by checkDriveDirs and reset to null by setDriveRange, so a new range takes
     * effect at the next directory chooser.
     */
    private File[] itsDriveDirs = null;
    private boolean itsDestyleTextExports = false;
    private boolean itsUseDocviewDisplayEngine = false;

	/**
	 * Save scope: 0 current document, 1 all documents, 2 selected pages, 3 bookmarked pages; any
	 * other value falls to the current-document case in performTool's switch.
	 */
	private int itsChoice = 0;
	/**
	 * Annotation mode: 0 exclude, 1 include, 2 burn; a negative value hides the annotation group,
	 * and every access to its checkboxes is guarded by itsAnnots >= 0 because they are then never
	 * created.
	 */
	private int itsAnnots = 0;
	private boolean itsUseViews = true;
	private boolean itsUseSequence = true;
	private String itsExportType = null;
	/**
	 * Base name read from the dialog in run; export outputs, downloads and note files all build
	 * their names from it.
	 */
	private String itsExportFilename = null;
    private boolean itsExportDocNotes = false;
    private boolean itsExportNoteAnnots = false;

	private AwtFISTuiOkCancelDialog itsDialog;
	private AwtFISTuiTabbedPanel itsDialogTabs;
	private AwtFISTuiList itsDialogStatusList;
	private DocviewFISTclient itsDialogDocviewClient;
	private AwtFISTuiCheckbox itsDialogCurrentDocument;
	private AwtFISTuiCheckbox itsDialogAllDocuments;
	private AwtFISTuiCheckbox itsDialogSelectedPages;
	private AwtFISTuiCheckbox itsDialogBookmarkedPages;
	private AwtFISTuiCheckbox itsDialogExcludeAnnots;
	private AwtFISTuiCheckbox itsDialogIncludeAnnots;
	private AwtFISTuiCheckbox itsDialogBurnAnnots;
	private AwtFISTuiCheckbox itsDialogUseViews;
	private AwtFISTuiCheckbox itsDialogUseSequence;
	private AwtFISTuiChoice itsDialogExportType;
	private AwtFISTuiButton itsDialogDownload;
	private AwtFISTuiTextField itsDialogExportDir;
	private AwtFISTuiButton itsDialogExportDirChoose;
	private AwtFISTuiTextField itsDialogExportFilename;
    private AwtFISTuiCheckbox itsDialogExportDocNotes;
    private AwtFISTuiCheckbox itsDialogExportNoteAnnots;
	private DbbrowseFISTclient itsDirChooseDbbrowseClient;
	private AwtFISTuiOkCancelDialog itsDirChooseDialog;
	/**
	 * Directory and base name read by newOutputStream; they are non-null only while a download or
	 * export is running, so calls at other times return null.
	 */
	private String itsGenDirectory = null;
	private String itsGenFilename = null;
	private AwtFISTuiProgressPanel itsDialogProgress;

    public SaveExportFileAwtFISTbean(String[] exportTypes)
    {
        // Defaults the export directory to the root of drive C.
        this(exportTypes, "C:\\");
    }

    public SaveExportFileAwtFISTbean(String[] exportTypes, String directory)
    {
        super();
        // Only registers interest; the engine itself arrives later through notifyAutoObjectSet.
        monitorAutoObject("DocexportEngine");
        setExportTypes(exportTypes);
        setDirectory(directory);
		setHelpTool("saveexportfile");
    }

	protected Hashtable getSubstVars()
	{
		// Builds the variables that FISTtextUtils.substitute expands in the directory and filename
		// templates.
		Hashtable ret = new Hashtable();

		// DATE and TIME both come from this single Date, so they describe the same instant.
		Date today = new Date();
		ret.put("DATE", FISTdateUtils.getDate(today, "YYYYMMDD"));
		ret.put("TIME", FISTdateUtils.getTime(today, "HHMMSS"));

		String username = null;
		String userhome = null;
		// System.getProperty can throw SecurityException when a security manager forbids it; the
		// variables are then left out of the map rather than failing.
		try
		{
			username = System.getProperty("user.name");
			userhome = System.getProperty("user.home");
		}
		catch (Exception e) { }
		if (username != null)
		{
			ret.put("USERNAME", username);
		}
		if (userhome != null)
		{
			ret.put("USERHOME", userhome);
		}

		String hostname = FISTnetUtils.getLocalHostName();
		if (hostname != null)
		{
			ret.put("HOSTNAME", hostname);
		}

		return ret;
	}

	protected String calcFilename(URL u)
	{
		// Strips the path and the last extension from the URL's file part; for
		// "/docs/report.v2.pdf" the slash cut gives "report.v2.pdf" and the last-dot cut gives
		// "report.v2".
		String h;
		if ((h = u.getFile()) != null)
		{
			int i;
			if ((i = h.lastIndexOf('/')) >= 0)
			{
				h = h.substring(i + 1);
			}
			if ((i = h.lastIndexOf('.')) >= 0)
			{
				h = h.substring(0, i);
			}
			return h;
		}
		else
		{
			return null;
		}
	}

	protected void dialogDownload()
	{
		// The button is null when downloads are unsupported and disabled when the current document
		// has no URL; in both cases download mode is not entered.
		if (itsDialogDownload == null || !itsDialogDownload.isEnabled())
		{
			return;
		}
		// Conversion-only options do not apply to a raw download, so they are greyed out while the
		// button stays pressed.
		itsDialogCurrentDocument.setButtonEnabled(false);
		itsDialogAllDocuments.setButtonEnabled(false);
		itsDialogSelectedPages.setButtonEnabled(false);
		itsDialogBookmarkedPages.setButtonEnabled(false);
		if (itsAnnots >= 0)
		{
			itsDialogExcludeAnnots.setButtonEnabled(false);
			itsDialogIncludeAnnots.setButtonEnabled(false);
			itsDialogBurnAnnots.setButtonEnabled(false);
		}
		itsDialogUseViews.setButtonEnabled(false);
		itsDialogUseSequence.setButtonEnabled(false);
		itsDialogExportType.setButtonEnabled(false);

		// The template wins over the URL-derived name; if neither gives a name, the filename field
		// keeps its current text.
		if (itsDownloadsFileName != null)
		{
			itsDialogExportFilename.setText(FISTtextUtils.substitute(itsDownloadsFileName, getSubstVars(), null));
		}
		else
		{
			DocviewFISTclient tclient = getDocviewClient();
			if (tclient != null)
			{
				FISTdoc tdoc = tclient.getCurrentDoc();
				if (tdoc != null)
				{
					URL u = tdoc.getDocURL();
					if (u != null)
					{
						String h;
						if ((h = calcFilename(u)) != null)
						{
							this.itsDialogExportFilename.setText(h);
						}
					}
				}
			}
		}

		// keep the button pressed...
		itsDialogDownload.setPermaPressed(true);
	}

	protected void checkDriveDirs()
	{
		// Computes the drive directories only once per range; an inverted range leaves the field
		// null.
		if (itsDriveDirs == null && itsDriveRangeTo >= itsDriveRangeFrom)
		{
			itsDriveDirs = FISTfileUtils.getDriveDirectories(itsDriveRangeFrom, itsDriveRangeTo);
		}
	}

	protected void doDownload(FISTdoc tdoc, String directory, String filename,
								AwtFISTuiProgressPanel progress, AwtFISTuiList statusList)
	{
		// Copies the document's bytes unchanged; a document without a URL is silently skipped.
		URL u = tdoc.getDocURL();
		if (u == null)
		{
			return;
		}
		if (filename == null)
		{
			// May still be null when the URL yields no name, in which case newOutputStream returns
			// null and nothing is written.
			filename = calcFilename(u);
		}

		try
		{
			InputStream i;
			i = FISTnetUtils.openStream(u, null, false, null, null);
			if (i != null)
			{
				String docext = tdoc.getDocFileExt();
				String[] types = null;
				// Passing the document's own extension makes newOutputStream append it, so
				// "report" with extension "pdf" becomes "report.pdf".
				if (docext != null)
				{
					types = new String[1];
					types[0] = docext;
				}
				// newOutputStream reads these fields rather than parameters, so they must be set
				// around the call; pageNo -1 suppresses the page suffix.
				itsGenDirectory = directory;
				itsGenFilename = filename;
				OutputStream o = newOutputStream(null, null, types, -1);
				itsGenDirectory = null;
				itsGenFilename = null;
				if (o != null)
				{
					byte[] buf = new byte[4096];
					int n;
					StdFISTprogress p = null;
					if (progress != null)
					{
						// The total size is unknown, so the progress starts open-ended (-1) and is
						// advanced by each chunk written.
						p = new StdFISTprogress("Bytes", false);
						progress.setProgress(p);
						p.start(-1);
					}
					// read returns -1 at end of stream; zero-length reads are skipped without
					// writing.
					while ((n = i.read(buf)) >= 0)
					{
						if (n > 0)
						{
							o.write(buf, 0, n);
							if (p != null)
							{
								p.add(n);
							}
						}
					}
					o.close();
				}
			}
		}
		catch (IOException e)
		{
			// IO failures end this document's download and are reported in the status list instead
			// of being thrown, so later base documents are still tried.
			if (statusList != null)
			{
				statusList.addItem("<B>IO ERROR:</B> " + e.getMessage() + ".");
			}
		}
	}

    protected void extractDocNotes(DocviewFISTclient tclient, FISTdoc tdoc, Vector notes)
    {
        // Appends every non-null note of the document's spec; a null array adds nothing.
        FISTdocSpecNote[] specNotes = tclient.getDocSpecNotes(tdoc);
        if (specNotes != null)
        {
            for (int sn = 0; sn < specNotes.length; sn++)
            {
                if (specNotes[sn] != null)
                {
                    notes.addElement(specNotes[sn]);
                }
            }
        }
    }

    /**
     * Collects only annotations flagged as notes; non-annotation entries in the set are skipped.
     */
    protected void extractNoteAnnots(FISTdocViewableSpec vSpec, Vector notes)
    {
        if (vSpec == null)
        {
            return;
        }
        Vector annotSet = vSpec.getAnnots();
        if (annotSet != null)
        {
            for (int a = 0; a < annotSet.size(); a++)
            {
                Object o = annotSet.elementAt(a);
                if (!(o instanceof FISTannotElem))
                {
                    continue;
                }
                FISTannotElem e = (FISTannotElem)o;
                if (e.textIsNote())
                {
                    notes.addElement(e);
                }
            }
        }
    }

    /**
     * Visits part specs first, then each page of each view spec, so notes come from both levels in
     * that order; null view specs are skipped.
     */
    protected void extractNoteAnnots(FISTdocSpec dSpec, Vector notes)
    {
        if (dSpec == null)
        {
            return;
        }
        for (int ps = 0; ps < dSpec.getNumPartSpecs(); ps++)
        {
            extractNoteAnnots(dSpec.getPartSpec(ps), notes);
        }
        for (int vs = 0; vs < dSpec.getNumViewSpecs(); vs++)
        {
            FISTdocViewSpec vSpec = dSpec.getViewSpec(vs);
            if (vSpec == null)
            {
                continue;
            }
            for (int p = 0; p < vSpec.getNumPageSpecs(); p++)
            {
                extractNoteAnnots(vSpec.getPageSpec(p), notes);
            }
        }
    }

    protected void notifyAutoObjectSet(String name, Object value)
    {
        if (name.equals("DocexportEngine"))
        {
            if (value instanceof DocexportFISTengine)
            {
                // Assigned under the bean's lock, the same one the synchronized setters use;
                // reconcile then refreshes the tool's enabled state, which depends on this engine.
                synchronized (this)
                {
                    itsDocexportEngine = (DocexportFISTengine)value;
                }
	            reconcile();
            }
        }
        else
        {
            super.notifyAutoObjectSet(name, value);
        }
    }

	protected void monitoredObjRevised(FISTobj m)
	{
		// Keeps the chooser's OK button enabled only while a directory is selected, and shows that
		// directory's full name in the status.
		if (m == itsDirChooseDbbrowseClient)
		{
			if (itsDirChooseDialog != null)
			{
				FISTdbContext cont = itsDirChooseDbbrowseClient.getSelectedContext();
				if (cont != null)
				{
					itsDirChooseDialog.setStyledStatus("<B>Selected Directory: </B>" + cont.getFullName());
					itsDirChooseDialog.setOkEnabled(true);
				}
				else
				{
					itsDirChooseDialog.clearStatus();
					itsDirChooseDialog.setOkEnabled(false);
				}
			}
		}
		else
		{
			super.monitoredObjRevised(m);
		}
	}

    protected void localDestroy()
    {
        // Drops the engine reference before the superclass tears down, so toolEnabled reads false
        // from then on.
        itsDocexportEngine = null;
        super.localDestroy();
    }

	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("savelocal"), "Save").setTooltip("Save Export to File");
	}

    protected boolean toolEnabled(DocviewFISTclient tclient)
    {
        // All four conditions must hold; a missing engine, export type list or directory, or a
        // client with no documents, disables the Save button.
        return (itsDocexportEngine != null && itsExportTypes != null && itsDirectory != null && tclient.hasDocs());
    }

    protected void performTool(DocviewFISTclient tclient)
    {
        // Only one save dialog may exist at a time; run nulls itsDialog when it finishes, which
        // allows a new one.
        if (itsDialog != null)
        {
            return;
        }

	    itsDialog = new AwtFISTuiOkCancelDialog(false, true, true);
	    itsDialog.setCloseMonitor(this);

	    itsDialogTabs = new AwtFISTuiTabbedPanel();

	    AwtFISTuiVertToolbar v1 = new AwtFISTuiVertToolbar();

	    AwtFISTuiHorizToolbar h1 = new AwtFISTuiHorizToolbar();

	    AwtFISTuiVertToolbar v2 = new AwtFISTuiVertToolbar();
	    AwtFISTuiCheckboxGroup g2 = new AwtFISTuiCheckboxGroup();
	    v2.addTool(itsDialogCurrentDocument = new AwtFISTuiCheckbox("Current Document", g2, false));
	    v2.addTool(itsDialogAllDocuments = new AwtFISTuiCheckbox("All Documents", g2, false));
	    v2.addTool(itsDialogSelectedPages = new AwtFISTuiCheckbox("Selected Pages", g2, false));
	    v2.addTool(itsDialogBookmarkedPages = new AwtFISTuiCheckbox("Bookmarked Pages", g2, false));
	    h1.addTool(new AwtFISTuiEnclosure(v2, "Save:"));

	    AwtFISTuiCheckboxGroup g3 = null;
	    // The annotation group is built only for a non-negative mode; g3 stays null otherwise, and
	    // that is checked below.
	    if (itsAnnots >= 0)
	    {
		    AwtFISTuiVertToolbar v3 = new AwtFISTuiVertToolbar();
		    g3 = new AwtFISTuiCheckboxGroup();
		    v3.addTool(itsDialogExcludeAnnots = new AwtFISTuiCheckbox("Exclude Annotations", g3, false));
		    v3.addTool(itsDialogIncludeAnnots = new AwtFISTuiCheckbox("Include Annotations", g3, false));
		    v3.addTool(itsDialogBurnAnnots = new AwtFISTuiCheckbox("Burn Annotations", g3, false));
		    h1.addTool(new AwtFISTuiEnclosure(v3, "Annotations:"));
	    }

	    v1.addTool(h1);

	    v1.addTool(itsDialogUseViews = new AwtFISTuiCheckbox("Use Current Views"));
	    v1.addTool(itsDialogUseSequence = new AwtFISTuiCheckbox("Use Current Sequence"));

	    AwtFISTuiHorizToolbar h6 = new AwtFISTuiHorizToolbar().setAlignment(5);
	    h6.addTool(new AwtFISTuiLabel("Export Type: ").alignment(4));
	    h6.addTool(itsDialogExportType = new AwtFISTuiChoice());
		// Offers the configured export types in array order; the remembered type is selected later
		// if present.
		for (int i = 0; i < itsExportTypes.length; i++)
		{
			itsDialogExportType.addItem(itsExportTypes[i]);
		}
	    if (itsSupportDownloads)
	    {
		    h6.addSpacedTool(itsDialogDownload = new AwtFISTuiButton("Download Original File"));
	    }
	    v1.addSpacedTool(h6);

	    AwtFISTuiHorizToolbar itsDirectoryGroup = new AwtFISTuiHorizToolbar().setAlignment(1);
	    itsDirectoryGroup.addTool(new AwtFISTuiLabel("Directory: "));
	    itsDirectoryGroup.addInfTool(itsDialogExportDir = new AwtFISTuiTextField());
	    itsDirectoryGroup.addTool(itsDialogExportDirChoose = new AwtFISTuiButton("Choose..."));
	    v1.addSpacedTool(itsDirectoryGroup);
	    v1.stretch(itsDirectoryGroup);

	    AwtFISTuiHorizToolbar h5 = new AwtFISTuiHorizToolbar().setAlignment(5);
	    h5.addTool(new AwtFISTuiLabel("Filename: ").alignment(4));
	    h5.addInfTool(itsDialogExportFilename = new AwtFISTuiTextField());
	    v1.addTool(h5);
	    v1.stretch(h5);

        v1.addSpacedTool(itsDialogExportDocNotes = new AwtFISTuiCheckbox("Export Document Notes As Separate Text Files"));
        v1.addTool(itsDialogExportNoteAnnots = new AwtFISTuiCheckbox("Export Note Annotations As Separate Text Files"));

	    itsDialogTabs.addTab(v1, "Save Params");

	    AwtFISTuiListPanel h2 = new AwtFISTuiListPanel();
	    h2.bottom(itsDialogProgress = new AwtFISTuiProgressPanel());
	    itsDialogTabs.addTab(new AwtFISTuiEnclosure(h2, 10), "Status");
	    itsDialogStatusList = h2.getList();

	    itsDialog.setMain(itsDialogTabs);
	    itsDialog.setOkText("Save to File(s)");

	    // Handed to run() through this field, because run takes no parameters.
	    itsDialogDocviewClient = tclient;
	    FISTdoc tdoc = tclient.getCurrentDoc();
	    // Without a current document that option is disabled, and a remembered scope of 0 falls
	    // back to all documents (1).
	    if (tdoc == null)
	    {
		    this.itsDialogCurrentDocument.disable();
		    if (itsChoice == 0)
		    {
			    itsChoice = 1;
		    }
	    }
	    // With no bookmarked pages, a remembered scope of 3 also falls back to all documents.
	    if (tclient.getNumBookmarkedViewableSpecs() <= 0)
	    {
		    this.itsDialogBookmarkedPages.disable();
		    if (itsChoice == 3)
		    {
			    itsChoice = 1;
		    }
	    }
	    switch (itsChoice)
	    {
		    case 0:
		    default:
			    g2.setCurrent(itsDialogCurrentDocument);
			    break;

		    case 1:
			    g2.setCurrent(itsDialogAllDocuments);
			    break;

		    // Page-based scopes build a request without a sequence flag in run, so Use Current
		    // Sequence is disabled for them.
		    case 2:
			    g2.setCurrent(itsDialogSelectedPages);
			    this.itsDialogUseSequence.disable();
			    break;

		    case 3:
			    g2.setCurrent(itsDialogBookmarkedPages);
			    this.itsDialogUseSequence.disable();
			    break;
	    }

	    if (g3 != null)
	    {
		    // Include is always disabled and a remembered mode of 1 is turned into 0, so the
		    // dialog then opens with Exclude checked.
		    itsDialogIncludeAnnots.disable();
		    if (itsAnnots == 1)
		    {
			    itsAnnots = 0;
		    }
		    switch (itsAnnots)
		    {
			    case 0:
			    default:
				    g3.setCurrent(itsDialogExcludeAnnots);
				    break;

			    case 1:
				    g3.setCurrent(itsDialogIncludeAnnots);
				    break;

			    case 2:
				    g3.setCurrent(itsDialogBurnAnnots);
				    break;
		    }
	    }

	    itsDialogUseViews.setState(itsUseViews);
	    itsDialogUseSequence.setState(itsUseSequence);

	    if (itsExportType != null)
	    {
		    itsDialogExportType.select(itsExportType);
	    }

	    if (itsDialogDownload != null)
	    {
		    // Download is offered only when the current document exists and has a URL to read
		    // from.
		    if (tdoc == null || tdoc.getDocURL() == null)
		    {
			    itsDialogDownload.disable();
		    }
	    }

		Hashtable substVars = getSubstVars();

	    if (itsDirectory != null)
	    {
		    itsDialogExportDir.setText(FISTtextUtils.substitute(itsDirectory, substVars, null));
	    }

	    String filename = null;

	    if (itsFileName != null)
	    {
		    filename = FISTtextUtils.substitute(itsFileName, substVars, null);
	    }
	    // With no filename template, the field starts as "outfile".
	    if (filename == null)
	    {
		    filename = "outfile";
	    }
	    itsDialogExportFilename.setText(filename);

		substVars.clear();

        itsDialogExportDocNotes.setState(itsExportDocNotes);
        itsDialogExportNoteAnnots.setState(itsExportNoteAnnots);
 
	    // The Status tab stays disabled until run starts saving.
	    itsDialogTabs.setTabEnabled("Status", false);

	    if (itsDownloadsMode)
	    {
		    dialogDownload();
	    }

	    // run blocks on the modal dialog, so it runs on its own thread and performTool returns at
	    // once.
	    LocalFISTenvironment.newThread(this).start();
    }

    public boolean handleEvent(Event e)
    {
        switch (e.id)
        {
	        case Event.ACTION_EVENT:
		        // Changing scope re-applies the rule that page-based scopes cannot use the current
		        // sequence.
		        if (e.target == itsDialogCurrentDocument || e.target == itsDialogAllDocuments ||
			        e.target == itsDialogSelectedPages || e.target == itsDialogBookmarkedPages)
		        {
			        if (itsDialogSelectedPages.getState() || itsDialogBookmarkedPages.getState())
			        {
				        itsDialogUseSequence.disable();
			        }
			        else
			        {
				        itsDialogUseSequence.enable();
			        }
			        return true;
		        }
		        if (e.target == itsDialogDownload)
		        {
			        // Download is a toggle: pressing it while held releases download mode and
			        // re-enables the conversion options; otherwise dialogDownload enters download
			        // mode.
			        if (itsDialogDownload.getPermaPressed())
			        {
				        itsDialogCurrentDocument.setButtonEnabled(true);
				        itsDialogAllDocuments.setButtonEnabled(true);
				        itsDialogSelectedPages.setButtonEnabled(true);
				        itsDialogBookmarkedPages.setButtonEnabled(true);
				        if (itsAnnots >= 0)
				        {
					        itsDialogExcludeAnnots.setButtonEnabled(true);
					        itsDialogIncludeAnnots.setButtonEnabled(true);
					        itsDialogBurnAnnots.setButtonEnabled(true);
				        }
				        itsDialogUseViews.setButtonEnabled(true);
				        itsDialogUseSequence.setButtonEnabled(true);
				        itsDialogExportType.setButtonEnabled(true);

				        // release the button...
				        itsDialogDownload.setPermaPressed(false);
			        }
			        else
			        {
				        dialogDownload();
			        }
			        // Breaks rather than returning, so the event still reaches the superclass
			        // handler.
			        break;
		        }
		        else if (e.target == itsDialogExportDirChoose)
		        {
			        // Builds a browser that lets the user pick directories but not files, rooted
			        // at the root of whatever directory is typed, with that directory preselected
			        // when the database finds it.
			        itsDirChooseDbbrowseClient = new DbbrowseFISTclient();
			        itsDirChooseDbbrowseClient.setContextIcons("folder", "openfolder");
			        itsDirChooseDbbrowseClient.setSelectContexts(true);
			        itsDirChooseDbbrowseClient.setSelectFiles(false);
			        File cdir = new File(itsDialogExportDir.getText());
			        FileDirFISTdb db = new FileDirFISTdb(FISTfileUtils.getRootDirectory(cdir));
			        itsDirChooseDbbrowseClient.setDb(db);
			        FISTdbContext cur = db.getContext(cdir);
			        if (cur != null)
			        {
				        itsDirChooseDbbrowseClient.selectContext(cur);
			        }

			        itsDirChooseDialog = new AwtFISTuiOkCancelDialog();
			        itsDirChooseDialog.setStyledMessage("Choose Directory for Export:");
			        AwtFISTuiPanel h3 = new AwtFISTuiPanel();
			        h3.setLayout(new BorderLayout());
			        AwtFISTuiHorizToolbar h4 = new AwtFISTuiHorizToolbar();
			        h4.addTool(new DbbGoBackAwtFISTbean());
			        // Adds one button per drive directory next to the go-back button, with space
			        // before the first one.
			        checkDriveDirs();
			        if (itsDriveDirs != null)
			        {
				        for (int i = 0; i < itsDriveDirs.length; i++)
				        {
					        DbbSetDbAwtFISTbean dsb = new DbbSetDbAwtFISTbean(new FileDirFISTdb(itsDriveDirs[i]));
					        if (i == 0)
					        {
						        h4.addSpacedTool(dsb);
					        }
					        else
					        {
						        h4.addTool(dsb);
					        }
				        }
			        }
			        h3.add("North", h4);
			        h3.add("Center", new DbbrowseAwtFISTbean(itsDirChooseDbbrowseClient));
			        itsDirChooseDialog.setMain(h3);
			        itsDirChooseDialog.setPrefSize(600, 400);
			        // OK stays disabled until monitoredObjRevised sees a selection; monitoring the
			        // client is what delivers those revisions.
			        itsDirChooseDialog.setOkEnabled(false);
			        monitor(itsDirChooseDbbrowseClient);
			        // The result is read when the chooser's WINDOW_DESTROY event arrives, handled
			        // below.
			        itsDirChooseDialog.createModalComp(this);
			        itsDirChooseDialog.destroyAfterModal();
			        return true;
		        }
		        break;
	        case Event.WINDOW_DESTROY:
		        if (e.target == itsDirChooseDialog)
		        {
			        // A non-zero message means the chooser was confirmed, and only then is the
			        // selected directory copied into the field; both references are cleared either
			        // way.
			        unmonitor(itsDirChooseDbbrowseClient);
			        if (itsDirChooseDialog.getMsg() != 0)
			        {
				        FISTdbContext cont = itsDirChooseDbbrowseClient.getSelectedContext();
				        if (cont != null)
				        {
					        itsDialogExportDir.setText(cont.getFullName());
				        }
			        }
			        itsDirChooseDbbrowseClient = null;
			        itsDirChooseDialog = null;
			        break;
		        }
		        else if (e.target == itsDialog)
		        {
			        // The save dialog's own destroy event is consumed here; run closes and
			        // destroys that dialog itself.
			        return true;
		        }
		        break;
        }

        return super.handleEvent(e);
    }

    public synchronized void setExportTypes(String[] exportTypes)
    {
        // Synchronized like the other mode setters, matching the lock notifyAutoObjectSet takes.
        itsExportTypes = exportTypes;
    }

    public synchronized void setSupportDownloads(boolean supportDownloads)
    {
        itsSupportDownloads = supportDownloads;
    }

    public synchronized void setDownloadsMode(boolean downloadsMode)
    {
        this.itsDownloadsMode = downloadsMode;
    }

    public void setDirectory(String directory)
    {
        itsDirectory = directory;
        // reconcile is needed because toolEnabled depends on the directory being non-null.
        reconcile();
    }

    public void setFileName(String fileName)
    {
        itsFileName = fileName;
    }

	public void setDownloadsFileName(String downloadsFileName)
	{
		itsDownloadsFileName = downloadsFileName;
	}

	public void setDriveRange(char driveRangeFrom, char driveRangeTo)
	{
		itsDriveRangeFrom = driveRangeFrom;
		itsDriveRangeTo = driveRangeTo;
		// Clears the cached drive list so checkDriveDirs rebuilds it for the new range.
		itsDriveDirs = null;
	}

    public void setDestyleTextExports(boolean destyleTextExports)
    {
        itsDestyleTextExports = destyleTextExports;
    }

    public void setUseDocviewDisplayEngine(boolean useDocviewDisplayEngine)
    {
        itsUseDocviewDisplayEngine = useDocviewDisplayEngine;
    }

	public void setAnnotsMode(int annotsMode)
	{
		itsAnnots = annotsMode;
	}

	public void setExportType(String exportType)
	{
		itsExportType = exportType;
	}

	public void run()
	{
        // Takes and clears the client handed over by performTool, so a run with no pending client
        // returns at once.
        DocviewFISTclient tclient = this.itsDialogDocviewClient;
        this.itsDialogDocviewClient = null;
        if (itsDialog == null || tclient == null)
        {
            return;
        }
	    // Blocks until OK or Cancel; Cancel destroys the dialog without touching the client's busy
	    // count.
	    int r = itsDialog.doModalComp(this);
	    if (r == AwtFISTuiDialog.CANCEL)
	    {
		    itsDialog.destroy();
		    itsDialog = null;
		    return;
	    }
	    // Reads the scope in the order selected, bookmarked, all, and otherwise current document.
	    if (itsDialogSelectedPages.getState())
	    {
		    itsChoice = 2;
	    }
	    else if (itsDialogBookmarkedPages.getState())
	    {
		    itsChoice = 3;
	    }
	    else if (itsDialogAllDocuments.getState())
	    {
		    itsChoice = 1;
	    }
	    else
	    {
		    itsChoice = 0;
	    }
	    // Annotation checkboxes exist only for a non-negative mode, so they are read only then.
	    if (itsAnnots >= 0)
	    {
		    if (itsDialogBurnAnnots.getState())
		    {
			    itsAnnots = 2;
		    }
		    else if (itsDialogIncludeAnnots.getState())
		    {
			    itsAnnots = 1;
		    }
		    else
		    {
			    itsAnnots = 0;
		    }
	    }
	    itsUseViews = itsDialogUseViews.getState();
	    itsUseSequence = itsDialogUseSequence.getState();
	    itsExportType = itsDialogExportType.getSelectedItem();
	    this.itsDirectory = itsDialogExportDir.getText();
	    itsExportFilename = itsDialogExportFilename.getText();
        itsExportDocNotes = itsDialogExportDocNotes.getState();
        itsExportNoteAnnots = itsDialogExportNoteAnnots.getState();
	    // Marks the client busy for the whole save; the matching decExtBusy comes after the Done
	    // dialog is closed.
	    tclient.incExtBusy();
	    // Disabling OK prevents a second save from starting while this one runs.
	    itsDialog.setOkEnabled(false);
        // local var allows for thread safety...
	    AwtFISTuiList itsDialogStatusList = this.itsDialogStatusList;
	    itsDialogTabs.setTabEnabled("Status", true);
	    itsDialogTabs.selectTab("Status");
        // Null vectors mean the note options are off; in download mode nothing is added to them,
        // so no note files are written.
        Vector docNotes = (itsExportDocNotes ? new Vector() : null);
        Vector noteAnnots = (itsExportNoteAnnots ? new Vector() : null);
	    if (itsDialogDownload != null && itsDialogDownload.getPermaPressed())
	    {
		    // download mode...
		    FISTdoc tdoc = tclient.getCurrentDoc();
		    if (tdoc != null)
		    {
				if (tdoc instanceof CompoundFISTdoc)
				{
					// download subdocs instead (number by appending # to filename)...
					FISTdoc[] baseDocs = ((CompoundFISTdoc)tdoc).getBaseDocs();
					// Each base document is downloaded in turn, and numbers are appended only when
					// there is more than one: "outfile" with three parts gives "outfile1" to
					// "outfile3", plus each part's extension.
					if (baseDocs != null)
					{
						for (int d = 0; d < baseDocs.length; d++)
						{
							String htdf = itsExportFilename;
							if (htdf != null && baseDocs.length > 1)
							{
								htdf = htdf + (d+1);
							}
							doDownload(baseDocs[d], itsDirectory, htdf, itsDialogProgress, itsDialogStatusList);
						}
					}
				}
				else
				{
					// do single download immediately...
					doDownload(tdoc, itsDirectory, itsExportFilename, itsDialogProgress, itsDialogStatusList);
				}
		    }
		    // Remembers download mode so the next dialog reopens in it.
		    itsDownloadsMode = true;
	    }
	    else
	    {
		    // DocexportFISTengineRequest conversion mode...
		    DocexportFISTengineRequest dereq = null;
		    // Only mode 2 burns annotations into the output; other modes pass false.
		    boolean burn = itsAnnots == 2;
		    if (itsChoice == 2 || itsChoice == 3)
		    {
			    Vector docs = new Vector();
			    Vector vSpecs = new Vector();
				boolean ok;

				if (itsChoice == 3)
				{
					// The client fills two parallel vectors, one document per selected or
					// bookmarked viewable spec, so a document repeats once per page.
					ok = tclient.getBookmarkedDocsAndViewableSpecs(docs, vSpecs);
				}
				else
				{
					ok = tclient.getSelectedDocsAndViewableSpecs(docs, vSpecs);
				}

			    // If the client reports failure, dereq stays null and no export is submitted.
			    if (ok)
			    {
                    if (docNotes != null)
                    {
                        for (int d = 0; d < docs.size(); d++)
                        {
                            FISTdoc tdoc = (FISTdoc)docs.elementAt(d);
                            // Extracts a document's notes only at its first occurrence: for docs
                            // [A, A, B] notes are taken at positions 0 and 2.
                            if (docs.indexOf(tdoc) == d)
                            {
                                extractDocNotes(tclient, tdoc, docNotes);
                            }
                        }
                    }
				    int n = docs.size();
				    FISTdoc[] dtdocs = new FISTdoc[n];
				    FISTdocViewableSpec[][] dtvSpecs = new FISTdocViewableSpec[n][];
				    for (int i = 0; i < n; i++)
				    {
					    dtdocs[i] = (FISTdoc)docs.elementAt(i);
					    // Each entry gets a one-element spec array, so every page becomes its own
					    // document entry in the request.
					    dtvSpecs[i] = new FISTdocViewableSpec[1];
					    dtvSpecs[i][0] = (FISTdocViewableSpec)vSpecs.elementAt(i);
                        if (noteAnnots != null)
                        {
                            extractNoteAnnots(dtvSpecs[i][0], noteAnnots);
                        }
				    }
				    dereq = new DocexportFISTengineRequest(dtdocs, dtvSpecs, itsExportType, itsUseViews, burn);
			    }
		    }
		    else
		    {
			    if (itsChoice == 1)
			    {
				    FISTdoc[] docs = tclient.getAllDocs();
				    if (docs != null)
				    {
                        if (docNotes != null)
                        {
                            for (int d = 0; d < docs.length; d++)
                            {
                                extractDocNotes(tclient, docs[d], docNotes);
                            }
                        }
					    FISTdocSpec[] dspecs = new FISTdocSpec[docs.length];
					    for (int i = 0; i < dspecs.length; i++)
					    {
						    dspecs[i] = tclient.getDocSpec(docs[i]);
                            if (noteAnnots != null)
                            {
                                extractNoteAnnots(dspecs[i], noteAnnots);
                            }
					    }
					    // Whole-document requests also carry the use-sequence flag, unlike
					    // page-based ones.
					    dereq = new DocexportFISTengineRequest(docs, dspecs, itsExportType, itsUseViews, burn, itsUseSequence);
				    }
			    }
			    else
			    {
				    FISTdoc tdoc = tclient.getCurrentDoc();
				    if (tdoc != null)
				    {
                        if (docNotes != null)
                        {
                            extractDocNotes(tclient, tdoc, docNotes);
                        }
					    FISTdocSpec dspec = tclient.getDocSpec(tdoc);
					    // A document without a spec is exported with only its export type, so the
					    // views, annotation and sequence options are not passed.
					    if (dspec == null)
					    {
						    dereq = new DocexportFISTengineRequest(tdoc, itsExportType);
					    }
					    else
					    {
                            if (noteAnnots != null)
                            {
                                extractNoteAnnots(dspec, noteAnnots);
                            }
						    dereq = new DocexportFISTengineRequest(tdoc, dspec, itsExportType, itsUseViews, burn, itsUseSequence);
					    }
				    }
			    }
		    }

		    DocexportFISTengineResponse dersp = null;
		    FISTengineResponse resp = null;

		    if (dereq != null)
		    {
			    // The client's display engine is attached only when that option is set and the
			    // client has one.
			    if (itsUseDocviewDisplayEngine)
			    {
				    DisplayFISTengine itsDisplayEngine = tclient.getDisplayEngine();
				    if (itsDisplayEngine != null)
				    {
					    dereq.useDisplayEngine(itsDisplayEngine);
				    }
			    }
			
			    // The request's progress, when it supplies one, is shown in the dialog.
			    FISTprogress itsExportProgress = dereq.makeProgress();
			    if (itsExportProgress != null)
			    {
				    itsDialogProgress.setProgress(itsExportProgress);
			    }

			    // The engine calls newOutputStream for each output, which reads these fields;
			    // waiting for the response keeps them set until all outputs are created.
			    itsGenDirectory = this.itsDirectory;
			    itsGenFilename = itsExportFilename;
			    dereq.outputGen(this);
			    FISTengineTicket ticket = itsDocexportEngine.submitRequest(dereq);
			    if (ticket != null)
			    {
				    resp = itsDocexportEngine.waitForResponse(ticket);
			    }
			    // Cleared so later newOutputStream calls outside an export return null.
			    itsGenDirectory = null;
			    itsGenFilename = null;
		    }

		    if (resp instanceof DocexportFISTengineResponse)
		    {
			    dersp = (DocexportFISTengineResponse)resp;
		    }
		    // Remembers conversion mode for the next dialog.
		    itsDownloadsMode = false;
	    }

        if (docNotes != null)
        {
            // Files are named base + "_note" + n + ".txt", such as "outfile_note1.txt"; n advances
            // only for notes with text, so the numbers have no gaps.
            int n = 1;
			String directory = this.itsDirectory;
			String filename = this.itsExportFilename;
			if (directory != null && filename != null)
			{
				for (int d = 0; d < docNotes.size(); d++)
				{
					String noteText = ((FISTdocSpecNote)docNotes.elementAt(d)).getText();
                    if (itsDestyleTextExports)
                    {
                        noteText = FISTtextUtils.deStyle(noteText);
                    }
					if (noteText != null)
					{
						String noteFilename = filename + "_note" + n + ".txt";
						String created = "Creating";
						// An existing file is overwritten; the check only changes the status
						// wording to "Replacing".
						File already = new File(directory + File.separator + noteFilename);
						if (already.exists())
						{
							created = "Replacing";
						}
						try
						{
							PrintStream deno = new PrintStream(new FileOutputStream(directory + File.separator + noteFilename));
							if (itsDialogStatusList != null)
							{
								itsDialogStatusList.addItem(created + " <B>" + noteFilename + "</B> in <B>" + directory + "</B>.");
							}
							deno.print(noteText);
							deno.flush();
							deno.close();
						}
						catch (IOException ioe)
						{
							if (itsDialogStatusList != null)
							{
								itsDialogStatusList.addItem("<B>ERROR:</B> couldn't make <B>" + noteFilename + "</B> in <B>" + directory + "</B>.");
							}
						}
						n++;
					}
				}
			}
			// Emptied after writing; the vector is not reused.
			docNotes.removeAllElements();
        }
		if (noteAnnots != null)
		{
			// Note annotations follow the same scheme with "_noteannot", such as
			// "outfile_noteannot1.txt".
			int n = 1;
			String directory = this.itsDirectory;
			String filename = this.itsExportFilename;
			if (directory != null && filename != null)
			{
				for (int d = 0; d < noteAnnots.size(); d++)
				{
					String noteText = ((FISTannotElem)noteAnnots.elementAt(d)).getText();
                    if (itsDestyleTextExports)
                    {
                        noteText = FISTtextUtils.deStyle(noteText);
                    }
					if (noteText != null)
					{
						String noteFilename = filename + "_noteannot" + n + ".txt";
						String created = "Creating";
						File already = new File(directory + File.separator + noteFilename);
						if (already.exists())
						{
							created = "Replacing";
						}
						try
						{
							PrintStream deno = new PrintStream(new FileOutputStream(directory + File.separator + noteFilename));
							if (itsDialogStatusList != null)
							{
								itsDialogStatusList.addItem(created + " <B>" + noteFilename + "</B> in <B>" + directory + "</B>.");
							}
							deno.print(noteText);
							deno.flush();
							deno.close();
						}
						catch (IOException ioe)
						{
							if (itsDialogStatusList != null)
							{
								itsDialogStatusList.addItem("<B>ERROR:</B> couldn't make <B>" + noteFilename + "</B> in <B>" + directory + "</B>.");
							}
						}
						n++;
					}
				}
			}
			noteAnnots.removeAllElements();
		}

	    // The dialog becomes a Done confirmation; waitModal blocks until the user closes it, and
	    // only then is the client released.
	    itsDialog.setCancelEnabled(false);
	    itsDialog.setOkText("Done");
	    itsDialog.setOkEnabled(true);
	    itsDialog.waitModal();
	    tclient.decExtBusy();

	    itsDialog.destroy();
	    // Nulling the dialog lets performTool open a new one.
	    itsDialog = null;
	}

	// implements FISTengineOutputGen interface...
	public OutputStream newOutputStream(FISTengine e, FISTengineRequest r, String[] types, int pageNo)
	{
		// local var allows for thread safety...
		AwtFISTuiList itsDialogStatusList = this.itsDialogStatusList;
		// Builds the output file from the directory and base name set by doDownload or run; if
		// either is null, no stream is made and null is returned.
		String directory = itsGenDirectory;
		String filename = itsGenFilename;
		if (directory != null && filename != null)
		{
			File dir = new File(directory);
			if (FISTfileUtils.checkDirectory(dir, true))
			{
				// Page outputs get a one-based page suffix and then the first type as extension:
				// pageNo 0 with type "pdf" turns "outfile" into "outfile_1.pdf".
				if (pageNo >= 0)
				{
					int pn = pageNo + 1;
					filename = filename + "_" + pn;
				}
				if (types != null)
				{
					String ext = types[0];
					if (ext != null)
					{
						filename = filename + "." + ext;
					}
				}
				// An existing file is replaced; the status line reports "Replacing" instead of
				// "Creating".
				String created = "Creating";
				File already = new File(directory + File.separator + filename);
				if (already.exists())
				{
					created = "Replacing";
				}
				try
				{
					// The caller gets the open stream and writes to it; doDownload closes it after
					// copying.
					FileOutputStream ret = new FileOutputStream(directory + File.separator + filename);
					if (itsDialogStatusList != null)
					{
						itsDialogStatusList.addItem(created + " <B>" + filename + "</B> in <B>" + directory + "</B>.");
					}
					return ret;
				}
				catch (IOException ioe)
				{
					if (itsDialogStatusList != null)
					{
						itsDialogStatusList.addItem("<B>ERROR:</B> couldn't make <B>" + filename + "</B> in <B>" + directory + "</B>.");
					}
				}
			}
			else
			{
				// A directory that fails checkDirectory is reported in the status list, and null
				// is returned.
				if (itsDialogStatusList != null)
				{
					itsDialogStatusList.addItem("<B>ERROR:</B> couldn't get/make <B>" + directory + "</B>.");
				}
			}
		}
		return null;
	}
}
