import pririVex.AppletJavascript;
import pririVex.CharFISTbuffer;
import pririVex.FISText;
import pririVex.FISTposition;
import pririVex.FISTqueue;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.FISTtextUtils;
import pririVex.beans.FISTbeanUtils;
import pririVex.beans.awt.AwtFISTbeanUtils;
import pririVex.beans.awt.BaseToolAwtFISTbean;
import pririVex.beans.awt.ComponentLayoutAwtFISTbean;
import pririVex.beans.awt.PrintAwtFISTbean;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.client.SaveNotesFISTclient;
import pririVex.client.tools.AnnotNewNoteIconFISTclientTool;
import pririVex.client.tools.AnnotNewTextStampFISTclientTool;
import pririVex.client.tools.ZoomBackFISTclientTool;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecSaver;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiCollapsablePanel;
import pririVex.ui.awt.AwtFISTuiImageAccessor;
import pririVex.ui.awt.AwtFISTuiPanel;

import java.applet.Applet;
import java.awt.Component;
import java.awt.LayoutManager;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

//
// A Fistu4 document viewer applet
//
 
public class unit4_consist_viewer extends Applet
    implements AwtFISTuiImageAccessor, LayoutManager, FISTqueueRunnable,
               FISTdocLoadNotify, PrintFISTclientDest, FISTclientStorage, 
	       FISTclientResourceManager, FISTclientHelp, FISTqueueFilter, FISText
{

    /**
     * Root panel of the viewer UI. The [uiprint] and [refreshviewerui] commands use it.
     */
    private AwtFISTuiPanel          itsContent;
    private DocviewFISTclient       itsDocviewClient;
    private ZoomBackFISTclientTool  itsZoomBack   = null;
    /**
     * Maps tool names to BaseToolAwtFISTbean instances so that [tool_apply]<name> can find them. A
     * name that is not in the map is ignored.
     */
    private Hashtable               itsTools      = new Hashtable();

    private PrintAwtFISTbean         itsUiPrintBean = null;

    private ComponentLayoutAwtFISTbean  itsAnnotLayout;
    /**
     * When true, hiding the annotation tools also hides the annotations, and showing the tools
     * shows the annotations again.
     */
    private boolean                     itsAnnotLayoutHidesAnnots;

    /**
     * Read under the applet's monitor. The commands copy it into a local first, so the queue they
     * use cannot change between the null check and the call.
     */
    private FISTqueue itsDocQueue;
    private boolean   itsDebugging = false;

    /**
     * Passed to JavaScript calls through the %%LASTNUMFILESSAVED%% token. Every save-annots and
     * save-notes command overwrites it, and a failed or skipped save writes -1.
     */
    private int  itsLastNumFilesSaved = -1; // result of the last annots/notes save command, -1 if nothing was saved

    /**
     * Runs one bracket-tagged command string, such as "[next]" or "[setdisplayzoom]150%". Text
     * after the tag is the argument. Unknown tags are ignored. Most bad numeric arguments are
     * swallowed and leave the display unchanged.
     */
    private void ProcessCmd( String cmd )
    {
        if ( itsDebugging )
            log( "ProcessCmd: " + cmd);

        // Commands are matched by a case-insensitive prefix only, so order matters: a tag that is
        // a prefix of another would swallow it. The first branch that matches wins and the rest
        // are skipped.
        if ( cmd.regionMatches( true, 0, "[define]", 0, 8 ) ) {
            cmd = deBracket( cmd.substring( 8 ) );

            if ( cmd.regionMatches( true, 0, "group=", 0, 6 ) ) {
                // One-slot array used as an out parameter: deQuotePlus returns the name and puts
                // the access qualifier in access[0].
                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 6 ), access );
                makeGroup( name, access[0] );
            }
            else if ( cmd.regionMatches( true, 0, "content=", 0, 8 ) ) {
                String defaultz = null;
                // An optional default value follows a two-character separator. findX returns where
                // the separator starts, and the value begins xpos + 2 characters in. The name part
                // is cut off before deQuotePlus reads it.
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                makeContent( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "cookies=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                makeCookies( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "params=", 0, 7 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 7 ), access );
                makeParams( name, access[0], defaultz );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[add]", 0, 5 ) ) {
            cmd = deBracket( cmd.substring( 5 ) );

            if ( cmd.regionMatches( true, 0, "content=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                addContent( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "cookies=", 0, 8 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 8 ), access );
                addCookies( name, access[0], defaultz );
            }
            else if ( cmd.regionMatches( true, 0, "params=", 0, 7 ) ) {
                String defaultz = null;
                int xpos = findX( cmd );
                if ( xpos >= 0 ) {
                    defaultz = cmd.substring( xpos + 2 );
                    cmd = cmd.substring( 0, xpos );
                }

                String[] access = new String[ 1 ];
                String name = deQuotePlus( cmd.substring( 7 ), access );
                addParams( name, access[0], defaultz );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[flushqueue]", 0, 12 ) ) {
            // Copy the queue reference under the lock, then clear it outside the lock, so
            // removeAll is never called while this monitor is held.
            FISTqueue tqueue;
            synchronized ( this ) {
                tqueue = itsDocQueue;
            }
            if ( tqueue != null )
                tqueue.removeAll();
        }
        else if ( cmd.regionMatches( true, 0, "[command]", 0, 9 ) ) {
            // reads a list of commands from the URL and queues them, last line first
            cmd = deBracket( cmd.substring( 9 ) );

            FISTqueue tqueue;
            synchronized ( this ) {
                tqueue = itsDocQueue;
            }
            if ( cmd != null && tqueue != null ) {
                URL url = makeURL( cmd );
                if ( url != null ) {
                    try {
                        InputStream stream = url.openStream();
                        if ( stream != null ) {
                            DataInputStream istream = new DataInputStream( stream );

                            Vector cmds = new Vector();
                            while ( true ) {
                                // DataInputStream.readLine is deprecated and does not decode
                                // multi-byte characters properly. Lines end at CR, LF or CRLF.
                                String listCmd = istream.readLine();
                                if ( listCmd == null )
                                    break;
                                cmds.addElement( listCmd );
                            }
                            // Lines are queued in reverse order. This appears intended to place
                            // the whole list at the front of the queue with its original order
                            // kept. The true flag passed to QueueCmd selects that insertion.
                            for ( int ii = cmds.size()-1; ii >= 0; ii-- )
                                QueueCmd( (String)cmds.elementAt( ii ), tqueue, true );
                            cmds.removeAllElements();
                            istream.close();
                        }
                    }
                    catch ( IOException ee ) { 
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[restorealldocs]", 0, 16 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            // Close any modal dialogs on both clients first, because restoring or removing
            // documents must not happen while a modal still refers to them.
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure modals are closed
                itsDocviewClient.restoreAllDocs();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[removealldocs]", 0, 15 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure all modals are closed
                // false keeps something that [clear] discards; [clear] calls the same method with
                // true.
                itsDocviewClient.removeAllDocs( false );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[clear]", 0, 7 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null )
                dispClient.cancelModals();

            if ( itsDocviewClient != null ) {
                itsDocviewClient.cancelModals(); // make sure all modals are closed
                itsDocviewClient.removeAllDocs( true );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[resetalldocspecschanges]", 0, 25 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.resetAllDocStates();
        }
        else if ( cmd.regionMatches( true, 0, "[resetcurdocspecchanges]", 0, 24 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.resetCurrentDocState();
        }
        else if ( cmd.regionMatches( true, 0, "[resetdocspecchanges]", 0, 21 ) ) {
            cmd = deBracket( cmd.substring( 21 ) );
            if ( cmd != null ) {
                URL url = makeURL( cmd );
                if ( url != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( url );
                    if ( doc != null )
                        itsDocviewClient.resetDocState( doc );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[first]", 0, 7 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.first();
        }
        else if ( cmd.regionMatches( true, 0, "[prev]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.prev();
        }
        else if ( cmd.regionMatches( true, 0, "[next]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.next();
        }
        else if ( cmd.regionMatches( true, 0, "[last]", 0, 6 ) ) {
            if ( itsDocviewClient != null )
                itsDocviewClient.last();
        }
        else if ( cmd.regionMatches( true, 0, "[selectcurdocpart]", 0, 18 ) ) {
            cmd = deBracket( cmd.substring( 18 ) );
            if ( cmd != null && itsDocviewClient != null ) {
                try {
                    int ipart = Integer.parseInt( cmd );
                    FISTdoc curDoc = itsDocviewClient.getCurrentDoc();
                    if ( curDoc != null ) {
                        // Part indices start at 0. An index out of range gives null, and the
                        // selection is left unchanged.
                        FISTdocPart part = curDoc.getDocPart( ipart ); // 0-based!
                        if ( part != null )
                            itsDocviewClient.select( part );
                    }
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[selectcurdocpage]", 0, 18 ) ) {
            cmd = deBracket( cmd.substring( 18 ) );
            if ( cmd != null && itsDocviewClient != null ) {
                try {
                    int ipage = Integer.parseInt( cmd );
                    FISTdoc curDoc = itsDocviewClient.getCurrentDoc();
                    if ( curDoc != null ) {
                        // The page number is global across all views of the document. Each view's
                        // page count is subtracted until the number falls inside one view. For
                        // example, with views of 3 and 5 pages, page 4 is page 1 of the second
                        // view.
                        for ( int jj = 0; jj < curDoc.getNumDocViews(); jj++ ) {
                            FISTdocView docView = curDoc.getDocView( jj );
                            int numPages = docView.getNumViewPages();
                            if ( ipage < numPages ) {
                                FISTdocViewPage viewPage = docView.getViewPage( ipage ); // 0-based!
                                if ( viewPage != null )
                                    itsDocviewClient.select( viewPage );
                                // Stop after the first view that contains the page, even if
                                // getViewPage returned null. A number past the last page selects
                                // nothing.
                                return;
                            }
                            ipage -= numPages;
                        }
                    }
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[fitdisplay]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );

            DisplayFISTclient dispClient = getDispClient();

            if ( dispClient != null ) {
                boolean dofitwidth  = true;
                boolean dofitheight = true;

                if ( cmd != null ) {
                    cmd = cmd.toLowerCase();

                    // An argument containing "window" fits both dimensions. Otherwise each
                    // dimension is fitted only if its word appears, so an argument with neither
                    // word fits nothing. No argument at all fits both.
                    if ( cmd.indexOf( "window" ) >= 0 ) {
                        // dont care about width/height in this case, default is true/true
                    } else {
                        dofitwidth  = cmd.indexOf( "width" )  >= 0;
                        dofitheight = cmd.indexOf( "height" ) >= 0;
                    }
                }

                dispClient.fit( dofitwidth, dofitheight );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplaypan]", 0, 15 ) ) {
            cmd = deBracket( cmd.substring( 15 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                int xpos = findX( cmd );
                // Needs at least one character before the separator. The format is "<x><sep><y>",
                // for example "100,-20" if the separator is two characters long. Either value
                // failing to parse leaves the pan unchanged.
                if ( xpos > 0 ) {
                    try {
                        int panX = Integer.parseInt( cmd.substring( 0, xpos ) );
                        int panY = Integer.parseInt( cmd.substring( xpos + 2 ) );

                        // Sets an absolute pan. [pandisplay] instead moves it by a relative
                        // offset.
                        dispXformWriter.setPan( panX, panY );
                    }
                    catch ( NumberFormatException ee ) {
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[pandisplay]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                int xpos = findX( cmd );
                if ( xpos > 0 ) {
                    try {
                        int panX = Integer.parseInt( cmd.substring( 0, xpos ) );
                        int panY = Integer.parseInt( cmd.substring( xpos + 2 ) );

                        dispXformWriter.pan( panX, panY );
                    }
                    catch ( NumberFormatException ee ) 
			{ }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayzoom]", 0, 16 ) ) {
            cmd = deBracket( cmd.substring( 16 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                // strip any trailing %
                if ( cmd.endsWith( "%" ) )
                    cmd = cmd.substring( 0, cmd.length()-1 );

                try {
                    double zoom = Double.valueOf( cmd ).doubleValue();
                    dispXformWriter.setZoom( zoom );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[zoomdisplay]", 0, 13 ) ) {
            cmd = deBracket( cmd.substring( 13 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    double zoomDiff = Double.valueOf( cmd ).doubleValue();
                    // Multiplies the current zoom by this factor instead of setting it.
                    dispXformWriter.scaleZoom( zoomDiff );
                }
                catch ( NumberFormatException ee ) {
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayrotation]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    int degs = Integer.parseInt( cmd );
                    dispXformWriter.setCoarseRotation( degs );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[rotatedisplay]", 0, 15 ) ) {
            cmd = deBracket( cmd.substring( 15 ) );

            FISTrasterTransformWriter dispXformWriter = getDispXformWriter();

            if ( cmd != null && dispXformWriter != null ) {
                try {
                    int degs = Integer.parseInt( cmd );
                    dispXformWriter.coarseRotate( degs );
                }
                catch ( NumberFormatException ee ) 
		    {}
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setdisplayinverted]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );

            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null ) {
                FISTrasterMap map = dispClient.getDisplayMap();
                boolean mustApply = false;
                // The display has no raster map yet. A new one is created, and it must be
                // installed with setDisplayMap because changing it alone would have no effect. An
                // existing map is changed in place.
                if ( map == null ) {
                    mustApply = true;
                    map = new StdFISTrasterMap();
                }
                if ( map instanceof StdFISTrasterMap )
                    ((StdFISTrasterMap)map).setInvert( param2bool( cmd, true ) );

                if ( mustApply )
                    dispClient.setDisplayMap( map );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[invertdisplay]", 0, 15 ) ) {
            DisplayFISTclient dispClient = getDispClient();
            if ( dispClient != null ) {
                FISTrasterMap map = dispClient.getDisplayMap();
                boolean mustApply = false;
                if ( map == null ) {
                    mustApply = true;
                    map = new StdFISTrasterMap();
                }
                if ( map instanceof StdFISTrasterMap )
                    ((StdFISTrasterMap)map).setInvert( !((StdFISTrasterMap)map).getInvert() );

                if ( mustApply )
                    dispClient.setDisplayMap( map );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[tool_apply]", 0, 12 ) ) {
            // The text after the tag is used directly as the tool name key.
            BaseToolAwtFISTbean tool = (BaseToolAwtFISTbean)itsTools.get( deBracket( cmd.substring( 12 ) ) );
            if ( tool != null )
                tool.apply();
        }
        else if ( cmd.regionMatches( true, 0, "[zoomback]", 0, 10 ) ) {
            if ( itsZoomBack != null )
                itsZoomBack.performTool();
        }
        else if ( cmd.regionMatches( true, 0, "[collapseControlPanel]", 0, 22 ) ) {
            Component thePanel = getControlPanel();
            if ( thePanel instanceof AwtFISTuiCollapsablePanel )
                ((AwtFISTuiCollapsablePanel)thePanel).collapse();
        }
        else if ( cmd.regionMatches( true, 0, "[openControlPanel]", 0, 18 ) ) {
            Component thePanel = getControlPanel();
            if ( thePanel instanceof AwtFISTuiCollapsablePanel )
                ((AwtFISTuiCollapsablePanel)thePanel).open();
        }
        else if ( cmd.regionMatches( true, 0, "[hideannottools]", 0, 16 ) ) {
            if ( itsAnnotLayout != null ) {
                // Turn the annotation mode back to 0 as well, so no annotation edit stays active
                // while its tools are hidden.
                itsAnnotLayout.setOn( false );

                AnnotateFISTclient annotClient = 
                    (AnnotateFISTclient)itsAnnotLayout.getAutoObject( "AnnotateClient" );
                if ( annotClient != null )
                    annotClient.setAnnotateMode( 0 );

                if ( itsAnnotLayoutHidesAnnots && itsDocviewClient != null )
                    itsDocviewClient.setAnnotsHidden( true );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[showannottools]", 0, 16 ) ) {
            if ( itsAnnotLayout != null ) {
                itsAnnotLayout.setOn( true );
                if ( itsAnnotLayoutHidesAnnots && itsDocviewClient != null )
                    itsDocviewClient.setAnnotsHidden( false ); // show the annotations again
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_copy]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                FISTannotElem annot = annotClient.getCopyableElem();
                if ( annot != null ) {
                    // The clipboard gets a copy, so later edits to the on-page element do not
                    // change what is pasted.
                    annot = annot.makeCopy();
                    if ( annot != null )
                        FISTbeanUtils.clipboardAddCopy( "AnnotElem", annot );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_delete]", 0, 14 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.deleteAnnotateElem();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_cut]", 0, 11 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                FISTannotElem annot = annotClient.getCopyableElem();
                if ( annot != null ) {
                    annot = annot.makeCopy();
                    if ( annot != null ) {
                        // Cut deletes the element only after the copy has reached the clipboard.
                        // If copying fails, nothing is removed.
                        FISTbeanUtils.clipboardAddCopy( "AnnotElem", annot );

                        annotClient.deleteAnnotateElem();
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_paste]", 0, 13 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                Object clipValue = FISTbeanUtils.clipboardGetCopied( "AnnotElem" );
                if ( clipValue instanceof FISTannotElem ) {
                    FISTannotElem annot = (FISTannotElem)clipValue;
                    // Each paste inserts a new copy, so the same clipboard item can be pasted many
                    // times.
                    annot = annot.makeCopy();
                    if ( annot != null ) {
                        FISTannotElem[] annots = annotClient.getAnnotations();
                        if ( annots != null ) {
                            boolean adjusted = true;
                            // Move the pasted element diagonally by 16,16 until its position
                            // matches no existing annotation. Only the first position is compared,
                            // and the second position, if any, is moved with it. For example,
                            // pasting onto (10,10) with annotations at (10,10) and (26,26) ends at
                            // (42,42).
                            while ( adjusted ) {
                                adjusted = false; // assume ok
                                FISTposition annotPos = annot.getPos();
                                if ( annotPos != null ) {
                                    for ( int ii = 0; ii < annots.length; ii++ ) {
                                        if ( annotPos.equals( annots[ ii ].getPos() ) ) {
                                            annotPos.move( 16, 16 ); // nudge by same amount
                                            FISTposition annotPos2 = annot.get2ndPos();
                                            if ( annotPos2 != null )
                                                annotPos2.move( 16, 16 ); // nudge by same amount
                                            adjusted = true; // recheck after nudging
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        annotClient.addAnnotation( annot );

                        // Mode 1 with this element selects the pasted annotation.
                        annotClient.setAnnotateModeAndElem( 1, annot );
                    }
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_undo]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.doUndo();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_redo]", 0, 12 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null )
                annotClient.doRedo();
        }
        else if ( cmd.regionMatches( true, 0, "[annot_newnoteicon]", 0, 19 ) ) {
            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                AnnotNewNoteIconFISTclientTool tool = 
		    new AnnotNewNoteIconFISTclientTool( annotClient );

                // Both flags are read from applet parameters each time a note is created, and both
                // default to false.
                if ( getBoolParamF( "noteicon_single_mode" ) )
                    tool.setSingleMode( true );

                if ( getBoolParamF( "noteicon_deletewhenempty" ) ) // defaults false
                    tool.setDeleteWhenEmpty( true );

                String param = getParameter( "noteicon_addbefore" );
                // Optional HTML wrapped around the note text. It is styled before being given to
                // the tool.
                if ( param != null )
                    tool.setAddBefore( FISTtextUtils.styleHTML( param ));

                param = getParameter( "noteicon_addafter" );
                if ( param != null )
                    tool.setAddAfter( FISTtextUtils.styleHTML( param ));

                tool.performTool();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[annot_newtextstamp]", 0, 20 ) ) {
            cmd = deBracket( cmd.substring( 20 ) );
            String textStamp = null;
            // The options come before the separator and the stamp text after it. With no
            // separator, the whole argument becomes the options and the tool keeps its default
            // text.
            int xpos = findX( cmd );
            if ( xpos >= 0 ) {
                textStamp = cmd.substring( xpos + 2 );
                cmd = cmd.substring( 0, xpos );
            }

            AnnotateFISTclient annotClient = getAnnotClient();
            if ( annotClient != null ) {
                AnnotNewTextStampFISTclientTool tool = new AnnotNewTextStampFISTclientTool( annotClient );
                if ( textStamp != null )
                    tool.setText( textStamp );
                if ( cmd != null )
                    tool.setToolOptions( cmd );
                tool.performTool();
            }
        }
        else if ( cmd.regionMatches( true, 0, "[printall]", 0, 10 ) ) {
            // 1 prints all documents and 3 prints the current one. The rest of the string goes to
            // doPrintCmd without being stripped of brackets.
            doPrintCmd( 1, cmd.substring( 10 ) );
        }
        else if ( cmd.regionMatches( true, 0, "[printcurrent]", 0, 14 ) ) {
            doPrintCmd( 3, cmd.substring( 14 ) );
        }
        else if ( cmd.regionMatches( true, 0, "[uiprint]", 0, 9 ) ) {
            if ( itsUiPrintBean == null ) {
                // The print bean is created lazily and then reused for later [uiprint] commands.
                itsUiPrintBean = makePrintBean();
            }
            itsUiPrintBean.standalone( itsDocviewClient, itsContent );
        }
        else if ( cmd.regionMatches( true, 0, "[saveall]", 0, 9 ) ) {
            if ( itsDocviewClient != null ) {
                FISTdocSpec[] docSpecs = itsDocviewClient.getAllDocSpecs();
                if ( docSpecs != null ) {
                    String onlyDocName = null;
                    URL    onlyDocURL  = null;
                    // A document name and URL are passed only when exactly one document is saved.
                    // With several documents both are null.
                    if ( docSpecs.length == 1 ) {
                        onlyDocName = docSpecs[ 0 ].getUID();
                        onlyDocURL  = docSpecs[ 0 ].getURL();
                    }
                    CharFISTbuffer fdf = FISTdocSpecSaver.saveDocSpecs( docSpecs );
                    if ( fdf != null )
                        store( null, fdf, onlyDocName, onlyDocURL, null );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrent]", 0, 13 ) ) {
            if ( itsDocviewClient != null ) {
                FISTdocSpec currentDocSpec = itsDocviewClient.getCurrentDocSpec();
                if ( currentDocSpec != null ) {
                    CharFISTbuffer fdf = FISTdocSpecSaver.saveDocSpec( currentDocSpec );
                    if ( fdf != null )
                        store( null, fdf, currentDocSpec.getUID(), currentDocSpec.getURL(), null );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrentdocannotsmodca]", 0, 27 ) ) {
            // -1 means no save was done. It is also stored when there is no doc view client, so a
            // stale count from an earlier save is never reported.
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                numFilesSaved =
                    saveAnnots.saveCurrent( itsDocviewClient, "MODCA", this, null );
                
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savealldocsannotsmodca]", 0, 24 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                numFilesSaved =
                    saveAnnots.saveAll( itsDocviewClient, "MODCA", this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savechangeddocsannotsmodca]", 0, 28 ) ) {
            // only saves changed ones...
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                numFilesSaved =
                    saveAnnots.saveChanged( itsDocviewClient, "MODCA", this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savedocannotsmodca]", 0, 20 ) ) {
            int numFilesSaved = -1;
            cmd = deBracket( cmd.substring( 20 ) );
            if ( cmd != null ) {
                URL docURL = makeURL( cmd );
                if ( docURL != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( docURL );
                    if ( doc != null )  {
                        SaveAnnotsFISTclient saveAnnots = new SaveAnnotsFISTclient();
                        numFilesSaved = saveAnnots.save( doc, itsDocviewClient, "MODCA", this, null );
                    }
                }
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savecurrentdocnotes]", 0, 21 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveCurrent( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savealldocsnotes]", 0, 18 ) ) {
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveAll( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savechangeddocsnotes]", 0, 22 ) ) {
            // only saves changed ones...
            int numFilesSaved = -1;
            if ( itsDocviewClient != null )  {
                SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                numFilesSaved = saveNotes.saveChanged( itsDocviewClient, this, null );
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[savedocnotes]", 0, 14 ) ) {
            int numFilesSaved = -1;
            cmd = deBracket( cmd.substring( 14 ) );
            if ( cmd != null ) {
                URL docURL = makeURL( cmd );
                if ( docURL != null && itsDocviewClient != null ) {
                    FISTdoc doc = itsDocviewClient.getDoc( docURL );
                    if ( doc != null )  {
                        SaveNotesFISTclient saveNotes = new SaveNotesFISTclient();
                        numFilesSaved = saveNotes.save( doc, itsDocviewClient, this, null );
                    }
                }
            }
            itsLastNumFilesSaved = numFilesSaved;
        }
        else if ( cmd.regionMatches( true, 0, "[javascript]", 0, 12 ) ) {
            cmd = deBracket( cmd.substring( 12 ) );
            if ( cmd != null ) {
                // first parm is always function name
                String  funcName = null;
                Vector  funcParms = null;

                // The argument list is split on the separator. The first item is the function
                // name, and each later item becomes a typed argument, tried in order as boolean,
                // the saved-count token, int, double, and finally an unquoted string. For example,
                // "f,2,2.5,x" gives Integer 2, Double 2.5 and "x".
                while ( cmd != null ) {
                    String parm;
                    int xpos = findX( cmd );
                    if ( xpos <  0 ) {
                        parm = cmd;
                        cmd = null;
                    } else {
                        parm = cmd.substring( 0, xpos );
                        cmd  = cmd.substring( xpos + 2 );
                    }
                    if ( funcName == null ) {
                        funcName = parm;
                    }
                    else {
                        Object parmObj = null;

                        if ( parm.equalsIgnoreCase( "true" ) )
                            parmObj = new Boolean( true );
                        else if ( parm.equalsIgnoreCase( "false" ) ) {
                            parmObj = new Boolean( false );
                        }
                        else if ( parm.equals( "%%LASTNUMFILESSAVED%%" ) ) {
                            parmObj = new Integer( itsLastNumFilesSaved );
                        }

                        if ( parmObj == null ) {
                            try {
                                parmObj = Integer.valueOf( parm );
                            }
                            catch ( NumberFormatException ee )
                            { }
                        }

                        if ( parmObj == null ) {
                            try {
                                parmObj = Double.valueOf( parm );
                            }
                            catch ( NumberFormatException ee )
                            { }
                        }
                        if ( parmObj == null )
                            parmObj = deQuote( parm );

                        if ( funcParms == null )
                            funcParms = new Vector();
                        funcParms.addElement( parmObj );
                    }
                }

                if ( funcName != null ) {
                    // parms stays null when no arguments were given, rather than becoming an empty
                    // array.
                    Object[] parms = null;
                    if ( funcParms != null ) {
                        parms = new Object[ funcParms.size() ];
                        funcParms.copyInto( parms );
                    }
                    // The call is queued rather than made here, so it runs after this command
                    // returns.
                    AppletJavascript.queueCall( this, funcName, parms );
                }
            }
        }
        else if ( cmd.regionMatches( true, 0, "[alert]", 0, 7 ) ) {
            doAlert( deBracket( cmd.substring( 7 ) ));
        }
        else if ( cmd.regionMatches( true, 0, "[delay]", 0, 7 ) ) {
            try {
                Double seconds = Double.valueOf( deBracket( cmd.substring( 7 ) ));
                // Blocks the thread that runs the commands, which delays every queued command
                // behind it. "0.5" waits 500 ms. A bad number or an interrupt ends the delay at
                // once.
                Thread.sleep( (long)(seconds.doubleValue() * 1000.0) );
            }
            catch ( NumberFormatException exc )
            { }
            catch ( InterruptedException exc )
	        { }
        }
        else if ( cmd.regionMatches( true, 0, "[focus]", 0, 7 ) ) {
            doFocus( deBracket( cmd.substring( 7 ) ));
        }
        else if ( cmd.regionMatches( true, 0, "[refreshviewerui]", 0, 17 ) ) {
            if ( itsContent != null ) {
                // change the insets back and forth to force a relayout
                itsContent.setInsets( 4,4,4,4 );
                AwtFISTbeanUtils.safeRevalidate( itsContent );
                itsContent.setInsets( 0,0,0,0 );
                AwtFISTbeanUtils.safeRevalidate( itsContent );
            }
        }
        else if ( cmd.regionMatches( true, 0, "[setvar]", 0, 8 ) ) {
            cmd = deBracket( cmd.substring( 8 ) );

            String name = cmd;
            // A name with no value sets the variable to "true". [clearvar] passes null to remove
            // it.
            String value  = "true";
            int xpos = findX( cmd );
            if ( xpos >= 0 ) {
                value = cmd.substring( xpos + 2 );
                name  = cmd.substring( 0, xpos );
            }
            setVar( name, value );
        }
        else if ( cmd.regionMatches( true, 0, "[clearvar]", 0, 10 ) ) {
            setVar( deBracket( cmd.substring( 10 ) ), null );
        }
    }

}
