package pririVex;

/**
 * A prop whose value is chosen from a menu of names, each with an int value (by default its
 * index). With the OPEN option any int value may be chosen as well (as the colour menus allow
 * any RGB colour); such a value is written as its number.
 */
public class FISTmenuProp
{ /** Option: values outside the menu may be selected */
  public static final int OPEN=2;

  private String[] itsNames;
  private int[] itsValues;
  private int itsOptions;
  private int itsSel;
  private int itsVal;

  /** A menu of names whose values are their indexes, with entry sel selected */
  public FISTmenuProp(String[] names,int sel) { this(names,null,sel,0); }
  /** A menu of names with the given values, entry sel selected, and options (OPEN) */
  public FISTmenuProp(String[] names,int[] values,int sel,int options) {
    // A null names array acts as an empty menu: only an OPEN value can then be selected.
    int n=names==null?0:names.length;
    itsNames=names;
    // Default values are the indexes: three names give the values 0, 1 and 2.
    if(values==null) { values=new int[n]; for(int i=0;i<n;i++) values[i]=i; }
    itsValues=values;
    itsOptions=options;
    // An out-of-range sel gives no selection, with the value -1.
    itsSel=(sel>=0&&sel<n)?sel:-1;
    itsVal=itsSel>=0?itsValues[itsSel]:-1;
  }
  /**
   * The copy shares the names and values arrays with from; only the selection is its own.
   */
  public FISTmenuProp(FISTmenuProp from) {
    itsNames=from.itsNames; itsValues=from.itsValues; itsOptions=from.itsOptions;
    itsSel=from.itsSel; itsVal=from.itsVal;
  }

  /** Selects the entry of that value, or (OPEN) the value itself; true when the value changed */
  public synchronized boolean selectVal(int val) {
    int sel=-1;
    // When values repeat, the first entry with that value is the one selected.
    for(int i=0;itsNames!=null&&i<itsNames.length;i++) if(itsValues[i]==val) { sel=i; break; }
    // On a prop without OPEN, a value outside the menu leaves the selection as it was.
    if(sel<0&&(itsOptions&OPEN)==0) return false;
    boolean changed=sel!=itsSel||val!=itsVal;
    itsSel=sel; itsVal=val;
    return changed;
  }
  /**
   * Selects the entry of that name (in any case), or (OPEN) the value the string gives as a
   * number (decimal, or hexadecimal after "#" or "0x"); true when the value changed.
   */
  public synchronized boolean select(String name) {
    if(name==null) return false;
    name=name.trim();
    for(int i=0;itsNames!=null&&i<itsNames.length;i++)
      if(name.equalsIgnoreCase(itsNames[i])) return selectVal(itsValues[i]);
    if((itsOptions&OPEN)==0) return false;
    // Integer.decode reads "#1F", "0x1F" and "31" alike, so the value 31 can be written in any of
    // these ways.
    try { return selectVal(Integer.decode(name).intValue()); }
    catch(NumberFormatException e) { return false; }
  }
  /** The value selected, or -1 when nothing is */
  public synchronized int getSelVal() { return itsVal; }
  /** The name selected, or the number of a value outside the menu, or null when nothing is */
  public synchronized String getSelString() {
    if(itsSel>=0) return itsNames[itsSel];
    // An OPEN value of -1 cannot be told apart from no selection, so it gives null.
    return (itsOptions&OPEN)!=0&&itsVal!=-1?String.valueOf(itsVal):null;
  }
}
