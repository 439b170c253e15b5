package pririVex.ui;

import pririVex.FISTlanguage;

/** A user-interface element that can show help about one of its components */
public interface FISTuiHelp
{
  /** True when help can be shown for the given component */
  public boolean helpAvailable(Object comp);

  /** Shows the help for the given component in the given language (null for English) */
  public void showHelp(Object comp, FISTlanguage lang);
}
