package pririVex;

/**
 * Receives the text of a document in reading order: words and breaks with their four-point
 * polygons (or a prop index), and the starts of lines.
 */
public interface FISTindexer
{
  public void indexStartLines();
  /**
   * poly holds the four points as x,y pairs, eight ints.
   */
  public void indexWord(String word,int[] poly);
  public void indexBreak(String text,int[] poly);
  public void indexNewLine();
  public void indexWord(String word,int prop_index);
}
