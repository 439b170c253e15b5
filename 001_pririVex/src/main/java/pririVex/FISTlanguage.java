package pririVex;

/** A user-interface language */
public interface FISTlanguage
{
  /** Base name of the language's icons */
  public String getIconBase();
  public String getEnglishName();
  /** Returns text translated from English, or text itself when there is no translation */
  public String translateEnglish(String text);
}
