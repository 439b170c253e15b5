package pririVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Text helpers. Styled text is plain text with the tags &lt;B&gt;, &lt;I&gt;, &lt;U&gt; (and
 * their closing forms) switching bold, italic and underline, &lt;BR&gt; for a line break, other
 * tags such as &lt;ATOM&gt; passed on to the display, and the entities &amp;lt; &amp;gt; &amp;amp;
 * &amp;quot; for the characters that would otherwise be markup.
 */
public class FISTtextUtils
{
  /** Style bits of the Integer markers in a styled vector */
  public static final int BOLD=1;
  public static final int ITALIC=2;
  public static final int UNDERLINE=4;

  private FISTtextUtils() {}

  /**
   * Gives each int as its hexadecimal digits, one string per int; the strings these tables hide
   * are not decoded here. Null gives null.
   */
  public static String[] decode(int[] codes)
  {
    if(codes==null) return null;
    String[] ret=new String[codes.length];
    // Integer.toHexString gives lower-case digits with no leading zeros: 255 gives "ff", -1 gives
    // "ffffffff".
    for(int i=0;i<codes.length;i++) ret[i]=Integer.toHexString(codes[i]);
    return ret;
  }

  /** Null-safe equality: two nulls are equal, a null and a string are not */
  public static boolean equal(String a,String b)
  {
    if(a==null) return b==null;
    return a.equals(b);
  }

  /** True for null, empty or only white space */
  public static boolean isEmpty(String s)
  {
    return s==null||s.trim().length()<=0;
  }

  /** Cuts white space off the end; gives null when nothing is left (or for null) */
  public static String trimEnd(String s)
  {
    if(s==null) return null;
    int l=s.length();
    while(l>0&&Character.isWhitespace(s.charAt(l-1))) l--;
    return l<=0?null:s.substring(0,l);
  }

  /** Writes n with a comma between each group of three digits, e.g. 1234567 gives "1,234,567" */
  public static String comma(int n)
  {
    // Widened to long first, so Integer.MIN_VALUE has an absolute value: -2147483648 gives
    // "-2,147,483,648".
    String s=Long.toString(Math.abs((long)n));
    StringBuffer sb=new StringBuffer();
    int l=s.length();
    for(int i=0;i<l;i++)
    {
      // A comma goes before each digit that has a multiple of three digits after it: for "1234567"
      // (l=7) at i=1 and i=4.
      if(i>0&&(l-i)%3==0) sb.append(',');
      sb.append(s.charAt(i));
    }
    return n<0?"-"+sb:sb.toString();
  }

  /**
   * Replaces each %NAME% (NAME of letters, digits and '_') whose NAME is a key of vars by the
   * value's string. An unknown name is replaced by dflt, or left as it is when dflt is null; "%%"
   * gives one "%".
   */
  public static String substitute(String text,Hashtable vars,String dflt)
  {
    if(text==null||text.indexOf('%')<0) return text;
    StringBuffer sb=new StringBuffer();
    int i=0,l=text.length();
    while(i<l)
    {
      char c=text.charAt(i);
      int j;
      // A '%' with no later '%' is copied as it is.
      if(c!='%'||(j=text.indexOf('%',i+1))<0) { sb.append(c); i++; continue; }
      String name=text.substring(i+1,j);
      boolean word=true;
      // Any other character between the two '%' means no name: only the first '%' is copied and
      // the scan goes on from the next character, so in "50% and 60%" both are kept.
      for(int k=0;k<name.length();k++) word&=Character.isLetterOrDigit(name.charAt(k))||name.charAt(k)=='_';
      Object val=(vars==null||name.length()<=0||!word)?null:vars.get(name);
      if(!word) { sb.append(c); i++; continue; }
      // An empty name, from "%%", gives one '%'.
      if(name.length()<=0) sb.append('%');
      else if(val!=null) sb.append(val.toString());
      else if(dflt!=null) sb.append(dflt);
      else { sb.append(c); i++; continue; }
      i=j+1;
    }
    return sb.toString();
  }

  /** Undoes backslash escapes: \n, \r and \t give their control characters, \x gives x */
  public static String deSlash(String s)
  {
    if(s==null||s.indexOf('\\')<0) return s;
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      // A backslash at the very end has nothing to escape and is kept.
      if(c=='\\'&&i+1<s.length())
      {
        c=s.charAt(++i);
        // Any other escaped character stands for itself, so a doubled backslash gives one.
        if(c=='n') c='\n'; else if(c=='r') c='\r'; else if(c=='t') c='\t';
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** Gives the upper-case name of the tag starting at s[i] ('&lt;'), without the '/' */
  private static String tagName(String s,int i,int end)
  {
    int j=i+1;
    if(j<end&&s.charAt(j)=='/') j++;
    int k=j;
    while(k<end&&Character.isLetterOrDigit(s.charAt(k))) k++;
    return s.substring(j,k).toUpperCase();
  }

  private static int entity(String s,int i,StringBuffer sb)
  {
    int j=s.indexOf(';',i);
    // A ';' counts only within six characters of the '&'; otherwise, or for an unknown name, the
    // '&' is copied and the scan goes on after it.
    if(j>i&&j-i<=6)
    {
      String e=s.substring(i+1,j).toLowerCase();
      char c=0;
      if(e.equals("lt")) c='<'; else if(e.equals("gt")) c='>'; else if(e.equals("amp")) c='&';
      else if(e.equals("quot")) c='"'; else if(e.equals("nbsp")) c=' ';
      if(c!=0) { sb.append(c); return j+1; }
    }
    sb.append('&');
    return i+1;
  }

  /** Removes the styling: tags are dropped, &lt;BR&gt; gives a new line, entities their chars */
  public static String deStyle(String s)
  {
    if(s==null) return null;
    StringBuffer sb=new StringBuffer();
    int i=0,l=s.length();
    while(i<l)
    {
      char c=s.charAt(i);
      int j;
      // A '<' with no '>' after it is kept as text.
      if(c=='<'&&(j=s.indexOf('>',i))>0)
      {
        // Every tag except BR is dropped, including ones this class does not know.
        if(tagName(s,i,j).equals("BR")) sb.append('\n');
        i=j+1;
      }
      else if(c=='&') i=entity(s,i,sb);
      else { sb.append(c); i++; }
    }
    return sb.toString();
  }

  /**
   * Makes styled text from HTML: B/STRONG, I/EM, U and their closing tags are kept (as B, I, U),
   * BR and P give a new line, other tags are dropped; text and entities are kept as they are.
   */
  public static String styleHTML(String s)
  {
    if(s==null) return null;
    StringBuffer sb=new StringBuffer();
    int i=0,l=s.length();
    while(i<l)
    {
      char c=s.charAt(i);
      int j;
      if(c!='<'||(j=s.indexOf('>',i))<0) { sb.append(c); i++; continue; }
      String t=tagName(s,i,j);
      // s.charAt(i+1) exists, since the '>' lies at i+1 or later.
      String close=s.charAt(i+1)=='/'?"/":"";
      if(t.equals("STRONG")) t="B"; else if(t.equals("EM")) t="I";
      if(t.equals("B")||t.equals("I")||t.equals("U")) sb.append("<"+close+t+">");
      else if(t.equals("BR")||(t.equals("P")&&close.length()==0&&sb.length()>0)) sb.append('\n');
      i=j+1;
    }
    return sb.toString();
  }

  /**
   * Splits styled text into a Vector of String runs (entities decoded, &lt;BR&gt; as a new line),
   * each preceded by an Integer of the style bits (BOLD, ITALIC, UNDERLINE) whenever the style
   * changes. Null gives null.
   */
  public static Vector makeStyledVector(String s)
  {
    if(s==null) return null;
    Vector v=new Vector();
    StringBuffer sb=new StringBuffer();
    int style=0,i=0,l=s.length();
    while(i<l)
    {
      char c=s.charAt(i);
      int j;
      if(c=='<'&&(j=s.indexOf('>',i))>0)
      {
        String t=tagName(s,i,j);
        int bit=t.equals("B")?BOLD:t.equals("I")?ITALIC:t.equals("U")?UNDERLINE:0;
        if(t.equals("BR")) sb.append('\n');
        else if(bit!=0)
        {
          // A repeated <B> while bold, or </B> while not bold, leaves the style as it is and adds
          // no marker.
          int ns=s.charAt(i+1)=='/'?(style&~bit):(style|bit);
          if(ns!=style)
          {
            // The text so far is closed before the marker, so every String run has a single style.
            if(sb.length()>0) { v.addElement(sb.toString()); sb.setLength(0); }
            style=ns; v.addElement(new Integer(style));
          }
        }
        i=j+1;
      }
      else if(c=='&') i=entity(s,i,sb);
      else { sb.append(c); i++; }
    }
    // Text after the last tag becomes the final run.
    if(sb.length()>0) v.addElement(sb.toString());
    return v;
  }

  /** True when every String between first and last (inclusive) of a styled vector has the bit */
  private static boolean allStyle(Vector v,int first,int last,int bit)
  {
    // first and last are indexes into the vector, markers included; an empty range gives true.
    if(v==null||first<0) return false;
    int style=0;
    // The style is tracked from the start, since a marker before first sets the style of the
    // strings in range.
    for(int i=0;i<=last&&i<v.size();i++)
    {
      Object o=v.elementAt(i);
      if(o instanceof Integer) style=((Integer)o).intValue();
      else if(i>=first&&o instanceof String&&(style&bit)==0) return false;
    }
    return true;
  }

  public static boolean allBold(Vector v,int first,int last) { return allStyle(v,first,last,BOLD); }

  public static boolean allItalic(Vector v,int first,int last) { return allStyle(v,first,last,ITALIC); }
}
