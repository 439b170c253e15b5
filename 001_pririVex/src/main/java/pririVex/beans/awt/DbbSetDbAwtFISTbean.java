package pririVex.beans.awt;

import pririVex.client.DbbrowseFISTclient;
import pririVex.db.FISTdb;
import pririVex.db.FISTdbContext;
import pririVex.ui.awt.AwtFISTuiButton;

/**
 * Tool that makes the database browser show one database, such as a drive; the button is named
 * after the database's root and shows pressed while the browser shows it.
 */
public class DbbSetDbAwtFISTbean extends BaseDbbrowseToolAwtFISTbean
{
  private FISTdb itsDb;

  public DbbSetDbAwtFISTbean(FISTdb db)
  {
    itsDb = db;
    // makeButton runs before itsDb is known, so the label is set here. A null db or root leaves it
    // blank.
    AwtFISTuiButton button = getButton();
    FISTdbContext root = (db != null) ? db.getRootContext() : null;
    if (button != null && root != null)
    {
      button.setText(root.getName());
      button.setTooltip(root.getFullName());
    }
    setHelpTool("dbb_setdb");
  }

  // the name is known only once the constructor has the database
  protected AwtFISTuiButton makeButton()
  {
    return new AwtFISTuiButton("");
  }

  protected boolean toolEnabled(DbbrowseFISTclient tclient)
    { return itsDb != null; }

  protected void performTool(DbbrowseFISTclient tclient)
    { tclient.setDb(itsDb); }

  /**
   * Pressed only while the browser shows this same database object.
   */
  protected void syncTool2(DbbrowseFISTclient tclient)
    { selectTool(tclient.getDb() == itsDb); }

  protected void localDestroy()
  {
    // Releases the database before the base teardown.
    itsDb = null;
    super.localDestroy();
  }
}
