package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
* FISTbean that manages a Bookmark ON/OFF button. <BR>
* <BR>
* By default, toggles the bookmark on the selection.  Shift-clicking removes all bookmarks.
*/

public class BookmarkAwtFISTbean extends BaseDocviewToolAwtFISTbean
{
private boolean                   itsBookmarked      = false;

public BookmarkAwtFISTbean()
   {
   super();
   setHelpTool("bookmark");
   }

// insert the appropriate button into the window

protected AwtFISTuiButton makeButton()
   {
   return new AwtFISTuiButton(new AwtFISTuiIcon("bookmark")).
          setTooltip("Bookmark");
   }

// set the enable state of the tool

protected boolean toolEnabled(DocviewFISTclient who)
   {
   return who.canBookmark();
   }

// toggle the bookmark, or remove all bookmarks when shift is held

protected void performTool(DocviewFISTclient who)
   {
   // Shift takes priority: all bookmarks go and the selection toggle is skipped.
   if (getShiftPressed()) who.removeAllBookmarks();
   else who.bookmarkSelected(!itsBookmarked);
   }

// reflect a client selection change in the button state

protected void syncTool2(DocviewFISTclient who)
   {
   // Cache whether the current selection is bookmarked; performTool toggles from this value.
   itsBookmarked = who.getCurrentBookmarked();
   }

}  // BookmarkAwtFISTbean
