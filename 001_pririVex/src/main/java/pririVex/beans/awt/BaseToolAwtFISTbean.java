package pririVex.beans.awt;

import pririVex.FISTlanguage;
import pririVex.client.FISTclientHelp;
import pririVex.ui.FISTuiHelp;
import pririVex.ui.FISTuiTool;
import pririVex.ui.FISTuiToolbar;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;

/**
 * Base AWT tool: one component, chosen as a button, a choice or a custom control, that is enabled,
 * selected and sized as a toolbar tool.
 */
public class BaseToolAwtFISTbean extends BaseAwtFISTbean
                                 implements FISTuiTool,
                                            FISTuiHelp
{
  // At most one of itsButton, itsChoice, or itsCustom is set.
  // itsButton is preferred; itsChoice is used only if there is no button,
  // and a custom tool only if there is neither.
  private boolean         itsGlobalEnable = true;
  /**
   * Holds the last enable requested, even while itsGlobalEnable forces the tool off.
   */
  private boolean         itsLastEnable   = false;
  private AwtFISTuiButton itsButton;
  private AwtFISTuiChoice itsChoice;
  private boolean         itsCustom = false;
  private boolean         itsDontSizeTool = false;
  private boolean         itsToolHideable = false;
  private boolean         itsShiftPressed;
  private String          itsHelpTool = null;

  protected BaseToolAwtFISTbean() {
    setLayout(new BorderLayout());
    // makeButton is called from the constructor, so subclass overrides run before the subclass's
    // own fields are initialized.
    itsButton = makeButton();
    if (itsButton != null)
      add("Center", itsButton);
    else {
      itsChoice = makeChoice();
      if (itsChoice != null)
        add("Center", itsChoice);
      else
        itsCustom = makeCustom();
    }
    return;
  }

  protected void setDontSizeTool(boolean theDontSizeTool) {
    itsDontSizeTool = theDontSizeTool;
    return;
  }

  protected void setToolHideable(boolean theToolHideable) {
    if (theToolHideable != itsToolHideable) {
      itsToolHideable = theToolHideable;
      Container parent = getParent();
      // Only a FISTuiToolbar parent is told that hideability changed.
      if (parent instanceof FISTuiToolbar)
        ((FISTuiToolbar)parent).toolHideability(this);
    }
    return;
  }

  protected synchronized AwtFISTuiButton getButton() {
    return itsButton;
  }

  protected synchronized AwtFISTuiChoice getChoice() {
    return itsChoice;
  }

  protected synchronized boolean getCustom() {
    return itsCustom;
  }

  protected void enableTool(boolean theEnable) {
    itsLastEnable = theEnable;
    // The global flag overrides the requested value; the request is still kept in itsLastEnable.
    if (!itsGlobalEnable) theEnable = false;
    AwtFISTuiButton b = getButton();
    if (b != null)
      b.setButtonEnabled(theEnable);
    else {
      AwtFISTuiChoice c = getChoice();
      if (c != null)
        if (theEnable)
          c.enable();
        else
          c.disable();
      else
        if (getCustom())
          customEnable(theEnable);
    }
    return;
  }

  protected void selectTool(boolean theState) {
    AwtFISTuiButton b = getButton();
    if (b != null)
      b.setPermaPressed(theState);
    else
      if (getCustom())
        customSelect(theState);
    return;
  }

  protected boolean getShiftPressed() {
    return itsShiftPressed;
  }

  protected void positionDialog(Dialog theDialog) {
    // Default position is (150,100), pulled back so the dialog fits on screen and then clamped to
    // be at least 0; for example, a 300-wide dialog on a 400-wide screen goes to x=100.
    int x = 150;
    int y = 100;
    Dimension dialogSize = theDialog.size();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if ((dialogSize != null) && (screenSize != null)) {
      if (x + dialogSize.width > screenSize.width)
        x = screenSize.width - dialogSize.width;
      if (y + dialogSize.height > screenSize.height)
        y = screenSize.height - dialogSize.height;
    }
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    theDialog.move(x, y);
    return;
  }

  protected void setHelpTool(String theHelpTool) {
    itsHelpTool = theHelpTool;
    AwtFISTuiButton b = getButton();
    if (b != null)
      b.setHelp(this);
    else {
      AwtFISTuiChoice c = getChoice();
      if (c != null)
        c.setHelp(this);
      else if (getCustom())
        customSetHelp();
    }
    return;
  }

  //********************************************************************
  // Methods to override.
  //********************************************************************

  // This method can return null.  By default it returns null.
  protected AwtFISTuiButton makeButton() {
    return null;
  }

  // This method can return null.  By default it returns null.
  protected AwtFISTuiChoice makeChoice() {
    return null;
  }

  // This method creates a custom tool if that buttons or choices must be
  // managed independently.  It should return false if not supported.
  protected boolean makeCustom() {
    return false;
  }

  // This method is only called if makeCustom() was defined.  You can call
  // setHelp(this) by default but not required.
  protected void customSetHelp() {
    return;
  }

  // This method is only called if makeCustom() was defined.  theEnable should
  // not be ignored.
  protected void customEnable(boolean theEnable) {
    return;
  }

  // This method is only called if makeCustom() was defined.
  protected void customSelect(boolean theSelect) {
    return;
  }

  // This method should return true if the event was handled.  If true is
  // returned, apply() is called.
  protected boolean customEvent(Event theEvent) {
    return false;
  }

  // This method is only called if makeCustom() was defined.  Take down any
  // controls or gutzmos here.
  protected void customDestroy() {
    return;
  }

  // This is the tool-specific help for the tool.
  protected String getHelpTool(Object theComp) {
    return null;
  }

  //********************************************************************
  // FISTuiHelp methods implementation.
  //********************************************************************

  protected FISTclientHelp getClientHelp() {
    return null;
  }

  //********************************************************************
  // AWT methods implementation.
  //********************************************************************

  public boolean handleEvent(Event theEvent) {
    if ((theEvent.id == Event.ACTION_EVENT) &&
        (theEvent.target != null) &&
        ((theEvent.target == getButton()) ||
         (theEvent.target == getChoice()))) {
      // The shift state is valid only during apply(); it is reset to false afterwards.
      itsShiftPressed = (theEvent.modifiers & Event.SHIFT_MASK) != 0;
      apply();
      itsShiftPressed = false;
      return true;
    }
    // Custom events are checked only when no button or choice event matched.
    if (getCustom() && customEvent(theEvent)) {
      apply();
      return true;
    }
    return false;
  }

  //********************************************************************
  // FISTuiTool methods implementation.
  //********************************************************************

  public void changeIcon(AwtFISTuiIcon theIcon) {
    AwtFISTuiButton b = getButton();
    if (b != null) b.changeIcon(theIcon);
    return;
  }

  public boolean getAccelEnabled() {
    AwtFISTuiButton b = getButton();
    if (b != null)
      return b.getButtonEnabled() && b.isEnabled();
    return false;
  }

  public void reconcile() {
    return;
  }

  public void apply() {
    return;
  }

  //********************************************************************
  // Tool sizing methods.
  //********************************************************************

  public void setToolPrefSize(int theWidth, int theHeight) {
    return;
  }

  public boolean getPreferredSizeForH(int theHeight, int theDim[]) {
    Dimension ps = preferredSize();
    if (ps == null) return false;
    // When the height offered is smaller than the preferred height, or sizing is turned off, the
    // preferred size is used; otherwise the height is taken, and the width is made at least that
    // height. For example, a preferred size of 20x24 with a height of 30 gives 30x30.
    if (theHeight < ps.height || itsDontSizeTool) {
      theDim[0] = ps.width;
      theDim[1] = ps.height;
    }
    else {
      if (ps.width < theHeight)
        theDim[0] = theHeight;
      else
        theDim[0] = ps.width;

      theDim[1] = theHeight;
    }

    return true;
  }

  public boolean getPreferredSizeForW(int theWidth, int theDim[]) {
    Dimension ps = preferredSize();
    if (ps == null) return false;
    // Mirror of the height case: a preferred size of 24x20 with a width of 30 gives 30x30, and a
    // width below 24 gives the preferred 24x20.
    if (theWidth < ps.width || itsDontSizeTool) {
      theDim[0] = ps.width;
      theDim[1] = ps.height;
    }
    else {
      theDim[0] = theWidth;
      if (ps.height < theWidth)
       theDim[1] = theWidth;
      else
        theDim[1] = ps.height;
    }

    return true;
  }

  public void setShowLabels(boolean theShowLabels) {
    AwtFISTuiButton b = getButton();
    if (b != null) b.setShowText(theShowLabels);
    return;
  }

  public boolean getToolHideable() {
    return itsToolHideable;
  }

  //********************************************************************
  // FISTuiHelp interface methods implementation.
  //********************************************************************

  public boolean helpAvailable(Object theComp) {
    if (getClientHelp() != null) return true;
    return false;
  }

  public void showHelp(Object        theComp,
                       FISTlanguage  theLang) {
    FISTclientHelp h = getClientHelp();
    if (h != null) {
      // A fixed help tool set through setHelpTool takes priority over the per-component
      // getHelpTool lookup.
      String t = itsHelpTool;
      if (t == null) t = getHelpTool(theComp);
      if (t != null) {
        h.setHelpLanguage(theLang);
        h.showToolHelp(t);
      }
    }
    return;
  }

  //********************************************************************
  // FISTbean methods implementation.
  //********************************************************************

  protected void localDestroy() {
    if (itsButton != null) {
      itsButton.destroy();
      itsButton = null;
    }
    // The choice is only dereferenced here; it is not destroyed the way the button is.
    if (itsChoice != null) {
      itsChoice = null;
    }
    if (itsCustom) {
      customDestroy();
      itsCustom = false;
    }
    super.localDestroy();
    return;
  }
}
