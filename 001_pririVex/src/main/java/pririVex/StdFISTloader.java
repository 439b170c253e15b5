package pririVex;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads name/value text and hands each setting to a FISTloaderDest. Settings are separated by
 * white space, ',' or ';'; each line end calls loaderEOL. A setting is
 * <pre>  name               a name without a value
 *  name=value
 *  name[sub1,sub2]=value   with sub names (e.g. the indexes of a repeated setting)</pre>
 * and the value's form gives its type:
 * <pre>  "text"             String (\" \\ \n \r \t escaped)
 *  true false         boolean (in any case)
 *  12  -7             int (L at the end, or too big for an int: long); with a leading zero,
 *                     as 007, a String
 *  1.5  2e3           double
 *  {1,2,3}            int[]          s{1,2,3}   short[]
 *  P(x,y)             FISTposition   D(w,h)     FISTdimension (as FISTposition/FISTdimension
 *                                                 take them, e.g. 10 or 50%)
 *  T(2024-01-31) T(2024-01-31 13:45:00)   Date
 *  U(http://host/x)   URL            F(/path)   File
 *  X(0aff)            byte[] in hex  A(class)   FISTaction made by class name
 *  anything else      String, up to the next separator</pre>
 */
public class StdFISTloader implements FISTloader
{ private char[] itsText;
  private int itsPos;
  private int itsEnd;

  public StdFISTloader(String text)
  {
    // Null text reads as empty, so load then calls only loaderStart and loaderEOF.
    itsText=text==null?new char[0]:text.toCharArray();
    itsPos=0; itsEnd=itsText.length;
  }
  public StdFISTloader(char[] text,int offs,int len)
  {
    itsText=text==null?new char[0]:text;
    // The end is clipped to the array, so a len running past it reads only what is there.
    itsPos=offs; itsEnd=text==null?0:Math.min(offs+len,text.length);
  }

  // Scanning
  private boolean isSep(char c) { return c==' '||c=='\t'||c==','||c==';'||c=='\f'; }
  private boolean isEOL(char c) { return c=='\n'||c=='\r'; }
  private boolean isNameEnd(char c) { return isSep(c)||isEOL(c)||c=='='||c=='['; }
  private char peek() { return itsPos<itsEnd?itsText[itsPos]:0; }
  /** Text up to the next separator or line end */
  private String word()
  {
    int s=itsPos;
    while(itsPos<itsEnd&&!isSep(itsText[itsPos])&&!isEOL(itsText[itsPos])) itsPos++;
    return new String(itsText,s,itsPos-s);
  }
  /** Text up to the closing c (which is skipped), across separators */
  private String upTo(char c)
  {
    int s=itsPos;
    while(itsPos<itsEnd&&itsText[itsPos]!=c) itsPos++;
    String r=new String(itsText,s,itsPos-s);
    // The closing char is skipped only if found; an unclosed group takes the rest of the text.
    if(itsPos<itsEnd) itsPos++;
    return r.trim();
  }
  private String quoted()
  {
    StringBuffer sb=new StringBuffer();
    itsPos++;
    while(itsPos<itsEnd&&itsText[itsPos]!='"')
    {
      char c=itsText[itsPos++];
      // Any other escaped char stands for itself, so \" and \\ give " and \. A backslash at the
      // very end is kept as is.
      if(c=='\\'&&itsPos<itsEnd)
      {
        c=itsText[itsPos++];
        if(c=='n') c='\n'; else if(c=='r') c='\r'; else if(c=='t') c='\t';
      }
      sb.append(c);
    }
    if(itsPos<itsEnd) itsPos++;
    return sb.toString();
  }
  /**
   * Empty pieces between commas are kept, so indexes keep their places, but an empty last piece is
   * dropped: "a,,b" gives {"a","","b"}, "a," gives {"a"} and "" gives {}.
   */
  private static String[] split(String s)
  {
    java.util.Vector v=new java.util.Vector();
    int i=0;
    for(;;)
    {
      int j=s.indexOf(',',i);
      String p=(j<0?s.substring(i):s.substring(i,j)).trim();
      if(p.length()>0||j>=0) v.addElement(p);
      if(j<0) break;
      i=j+1;
    }
    String[] r=new String[v.size()];
    v.copyInto(r);
    return r;
  }
  /**
   * With decimal set, '.', 'e' and signs are let through anywhere, so this is only a first filter;
   * isDouble makes the real check.
   */
  private static boolean isNumber(String s,boolean decimal)
  {
    int i=0,l=s.length(),digits=0;
    if(l>0&&(s.charAt(0)=='-'||s.charAt(0)=='+')) i++;
    for(;i<l;i++)
    {
      char c=s.charAt(i);
      if(c>='0'&&c<='9') digits++;
      else if(!decimal||(c!='.'&&c!='e'&&c!='E'&&c!='-'&&c!='+')) return false;
    }
    return digits>0;
  }

  /** Reads one value and hands it on with the name */
  private void value(FISTloaderDest dest,String name,String[] subs)
  {
    char c=peek();
    if(c=='"') { dest.loaderSet(name,subs,quoted()); return; }
    if(c=='{'||(c=='s'&&itsPos+1<itsEnd&&itsText[itsPos+1]=='{'))
    {
      boolean shorts=c=='s';
      itsPos+=shorts?2:1;
      // Spaces become commas, so {1 2 3} and {1, 2, 3} both work; the empty pieces this makes are
      // skipped below.
      String[] p=split(upTo('}').replace(' ',','));
      int n=0;
      for(int i=0;i<p.length;i++) if(p[i].length()>0) n++;
      int[] a=new int[n];
      // Each element is parsed as a long and cut to its low 32 bits; a short array then keeps the
      // low 16, so 70000 becomes 4464.
      for(int i=0,j=0;i<p.length;i++) if(p[i].length()>0) a[j++]=(int)Long.parseLong(p[i]);
      if(!shorts) { dest.loaderSet(name,subs,a); return; }
      short[] sa=new short[n];
      for(int i=0;i<n;i++) sa[i]=(short)a[i];
      dest.loaderSet(name,subs,sa);
      return;
    }
    // The letter must be followed directly by '('; "P x" is read as a plain word.
    if(itsPos+1<itsEnd&&itsText[itsPos+1]=='('&&"PDTUFXA".indexOf(c)>=0)
    {
      itsPos+=2;
      typed(dest,name,subs,c,upTo(')'));
      return;
    }
    String w=word();
    String lw=w.toLowerCase();
    if(lw.equals("true")) dest.loaderSet(name,subs,true);
    else if(lw.equals("false")) dest.loaderSet(name,subs,false);
    else if(leadingZero(w)) dest.loaderSet(name,subs,w);
    else if((lw.endsWith("l")&&isNumber(w.substring(0,w.length()-1),false)))
      dest.loaderSet(name,subs,Long.parseLong(w.substring(0,w.length()-1)));
    else if(isNumber(w,false))
    {
      // A value beyond the long range throws here; load catches that, and the name then gets no
      // loaderSet call.
      long l=Long.parseLong(w.startsWith("+")?w.substring(1):w);
      // 3000000000 does not fit an int, so it is handed on as a long.
      if(l>=Integer.MIN_VALUE&&l<=Integer.MAX_VALUE) dest.loaderSet(name,subs,(int)l);
      else dest.loaderSet(name,subs,l);
    }
    else if(isNumber(w,true)&&isDouble(w)) dest.loaderSet(name,subs,Double.parseDouble(w));
    else dest.loaderSet(name,subs,w);
  }
  /** True for a number such as 007, which is kept as written */
  private static boolean leadingZero(String w)
  {
    int i=w.startsWith("-")||w.startsWith("+")?1:0;
    return w.length()>i+1&&w.charAt(i)=='0'&&Character.isDigit(w.charAt(i+1));
  }
  private static boolean isDouble(String w)
  {
    try { Double.parseDouble(w); return true; }
    catch(NumberFormatException e) { return false; }
  }
  private void typed(FISTloaderDest dest,String name,String[] subs,char type,String s)
  {
    // P and D need two parts and set nothing with fewer. F, U, T, X and A use the whole text.
    String[] p=split(s);
    switch(type)
    {
      case 'P': if(p.length>=2) dest.loaderSet(name,subs,new FISTposition(p[0],p[1])); break;
      case 'D': if(p.length>=2) dest.loaderSet(name,subs,new FISTdimension(p[0],p[1])); break;
      case 'F': dest.loaderSet(name,subs,new File(s)); break;
      case 'U':
        // A malformed URL or date drops the setting without a word.
        try { dest.loaderSet(name,subs,new URL(s)); }
        catch(MalformedURLException e) {}
        break;
      case 'T':
        try {
          // "2024-01-31" is exactly 10 chars, so anything longer must carry the time part.
          String f=s.length()>10?"yyyy-MM-dd HH:mm:ss":"yyyy-MM-dd";
          dest.loaderSet(name,subs,new SimpleDateFormat(f).parse(s));
        }
        catch(ParseException e) {}
        break;
      case 'X':
        {
          // Two hex digits make one byte: "0aff" gives 2 bytes.
          byte[] b=new byte[s.length()/2];
          for(int i=0;i<b.length;i++) b[i]=(byte)Integer.parseInt(s.substring(2*i,2*i+2),16);
          dest.loaderSet(name,subs,b);
        }
        break;
      case 'A':
        // Only an object that is a FISTaction is set; anything else leaves the name unset.
        Object o=LocalFISTenvironment.newClass(s);
        if(o instanceof FISTaction) dest.loaderSet(name,subs,(FISTaction)o);
        break;
    }
  }

  /** Reads the whole text into dest */
  public void load(FISTloaderDest dest)
  {
    // This gives a last line without a line end its own loaderEOL, and keeps an empty last line
    // from getting a second one.
    boolean lineUsed=false;
    dest.loaderStart();
    while(itsPos<itsEnd)
    {
      char c=itsText[itsPos];
      if(isEOL(c))
      {
        itsPos++;
        // "\r\n" ends one line only
        if(c=='\r'&&peek()=='\n') itsPos++;
        dest.loaderEOL(); lineUsed=false;
        continue;
      }
      if(isSep(c)) { itsPos++; continue; }
      int s=itsPos;
      while(itsPos<itsEnd&&!isNameEnd(itsText[itsPos])) itsPos++;
      String name=new String(itsText,s,itsPos-s);
      String[] subs=null;
      // subs stays null when the name has no brackets.
      if(peek()=='[') { itsPos++; subs=split(upTo(']')); }
      lineUsed=true;
      // A name with no '=' goes to the two-argument loaderSet.
      if(peek()!='=') { dest.loaderSet(name,subs); continue; }
      itsPos++;
      // A value that fails to parse is dropped, and reading goes on with the next setting.
      try { value(dest,name,subs); }
      catch(NumberFormatException e) { word(); }
    }
    if(lineUsed) dest.loaderEOL();
    dest.loaderEOF();
  }
}
