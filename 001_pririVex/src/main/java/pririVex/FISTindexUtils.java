package pririVex;

import java.util.Vector;

/**
 * Word breaking and word matching for text search. White space always breaks words; with
 * nonspace breaks on, punctuation breaks them too (but not '-', '\'' or '_', which stay inside
 * words). Text given with a FISTcharEncoding holds that encoding's codes.
 */
public class FISTindexUtils
{
  /**
   * Only these ASCII characters; other punctuation never breaks words.
   */
  private static final String NONSPACE_BREAKS=".,;:!?\"()[]{}<>/\\|*+=&%$#@~^`";

  private FISTindexUtils() {}

  private static boolean isBreakU(int u,boolean nonspaceBreaks)
  {
    // The no-break space 0xA0 also breaks, though isWhitespace does not count it.
    if(Character.isWhitespace((char)u)||u==0xA0) return true;
    // getUnicode may give codes above 0xFFFF, which the char cast would wrap onto another
    // character.
    return nonspaceBreaks&&u<0x10000&&NONSPACE_BREAKS.indexOf((char)u)>=0;
  }
  public static boolean isBreak(char c,boolean nonspaceBreaks) { return isBreakU(c,nonspaceBreaks); }
  public static boolean isBreak(char c,FISTcharEncoding enc,boolean nonspaceBreaks)
  {
    return isBreakU(enc==null?c:enc.getUnicode(c),nonspaceBreaks);
  }
  /** Index of the first break in text, or -1 */
  public static int breakIndex(String text,boolean nonspaceBreaks) { return breakIndex(text,null,nonspaceBreaks); }
  public static int breakIndex(String text,FISTcharEncoding enc,boolean nonspaceBreaks)
  {
    if(text==null) return -1;
    for(int i=0;i<text.length();i++) if(isBreak(text.charAt(i),enc,nonspaceBreaks)) return i;
    return -1;
  }
  /** True when text holds a character that only breaks words with nonspace breaks on */
  public static boolean hasNonspaceBreaks(String text)
  {
    if(text==null) return false;
    // The characters are checked as they are, with no encoding.
    for(int i=0;i<text.length();i++) if(NONSPACE_BREAKS.indexOf(text.charAt(i))>=0) return true;
    return false;
  }
  /** The words of text, split at breaks; null when there are none */
  public static char[][] makeWords(String text,boolean nonspaceBreaks)
  {
    if(text==null) return null;
    Vector v=new Vector();
    int i=0,l=text.length();
    while(i<l)
    {
      while(i<l&&isBreak(text.charAt(i),nonspaceBreaks)) i++;
      int j=i;
      while(j<l&&!isBreak(text.charAt(j),nonspaceBreaks)) j++;
      if(j>i) v.addElement(text.substring(i,j).toCharArray());
      i=j;
    }
    // Null or text of breaks only gives null, not an empty array.
    if(v.size()<=0) return null;
    char[][] ret=new char[v.size()][];
    v.copyInto(ret);
    return ret;
  }

  private static boolean isHyphen(char c) { return c=='-'||c=='\u00AD'; }

  /**
   * Matches a word of the text against a word of the search: 1 when it matches (equal with whole
   * words, or containing the search word otherwise), 2 when the word ends in a hyphen and its end
   * could be the first part of the search word (a word split over two lines), else 0. When the
   * search word has no hyphens, the word's hyphens are left out of the comparison, so that the
   * parts of a split word joined together match.
   */
  public static int wordsMatch(String word,char[] pattern,boolean wholeWords,boolean matchCase,boolean nonspaceBreaks)
  {
    if(word==null||pattern==null||pattern.length<=0) return 0;
    String pat=new String(pattern);
    boolean patHyphen=false;
    // A soft hyphen counts as a hyphen too.
    for(int i=0;i<pattern.length;i++) if(isHyphen(pattern[i])) patHyphen=true;
    boolean endHyphen=word.length()>0&&isHyphen(word.charAt(word.length()-1));
    String w=word;
    if(!patHyphen)
    {
      StringBuffer sb=new StringBuffer();
      // For example "co-op" is compared as "coop".
      for(int i=0;i<word.length();i++) if(!isHyphen(word.charAt(i))) sb.append(word.charAt(i));
      w=sb.toString();
    }
    if(!matchCase) { w=w.toLowerCase(); pat=pat.toLowerCase(); }
    if(wholeWords?w.equals(pat):w.indexOf(pat)>=0) return 1;
    // w is empty when the word was only hyphens.
    if(!endHyphen||w.length()<=0) return 0;
    // For example the word "exam-" against "example" gives 2, since "exam" begins the search word.
    if(wholeWords) return (w.length()<pat.length()&&pat.startsWith(w))?2:0;
    // Each end piece of w shorter than the search word is tried; "reexa-" against "example" gives
    // 2 through "exa".
    for(int s=Math.max(0,w.length()-pat.length()+1);s<w.length();s++)
      if(pat.startsWith(w.substring(s))) return 2;
    return 0;
  }
}
