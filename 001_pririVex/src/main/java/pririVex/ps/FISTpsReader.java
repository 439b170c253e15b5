/*
 * Declares the interpreter services that operators, filters and readers work against: an operand
 * stack with typed pops, pushes and peeks, a dictionary stack with name lookup, and a stack of
 * input files. It also declares typed getters over dictionaries and arrays, named flags and
 * current values, loop and exit control, resource and font registries, and a stack of imaging
 * models. PdfReader, for example, notes getDepth before it runs a file and pops back down to that
 * depth afterwards. It also pairs pushModel with popModel for q and Q.
 */
package pririVex.ps;

import pririVex.ByteFISTreader;

import java.util.Hashtable;

/**
 * The PostScript interpreter as its operators, filters and fonts see it: the operand, dictionary
 * and file stacks, typed access to dictionaries and arrays, resources and the imaging model.
 */
public interface FISTpsReader {
  public void processDictCharstring(int lev, Hashtable charStringsDict, String glyphName,
      int fontFileOffset, FISTpsArray gsubrs, FISTpsArray subrs, FISTpsArray otherSubrs, double[] nominalWidthX, Hashtable privateDict, FISTpsCharstringDest dest);
  public FISTpsArray newArray(int length);
  public FISTpsArray newArray(FISTpsArray sub, int offset, int length);
  /**
   * Both a plain get and a getResolved exist because an entry may be an indirect reference.
   * PdfReader uses getResolved wherever it needs the object a reference points to, as open does
   * for DecodeParms.
   */
  public Object get(Hashtable dict, Object key);
  public void put(Hashtable dict, Object key, Object value);
  public Object getResolved(Hashtable dict, Object key);
  public boolean getBool(Hashtable dict, Object key);
  public int getInt(Hashtable dict, Object key);
  public int getInt(Hashtable dict, Object key, int def);
  public double getDouble(Hashtable dict, Object key);
  public StringBuffer getString(Hashtable dict, Object key);
  public String getName(Hashtable dict, Object key);
  public Hashtable getDict(Hashtable dict, Object key);
  public FISTpsArray getArray(Hashtable dict, Object key);
  public boolean[] getBoolArray(Hashtable dict, Object key);
  public int[] getIntArray(Hashtable dict, Object key);
  public double[] getDoubleArray(Hashtable dict, Object key);
  public String[] getNameArray(Hashtable dict, Object key);
  public Object get(FISTpsArray a, int i);
  public Object getResolved(FISTpsArray a, int i);
  public int getInt(FISTpsArray a, int i);
  public String getName(FISTpsArray a, int i);
  public Hashtable getDict(FISTpsArray a, int i);
  /**
   * The number of operands on the stack. Callers record it before running code and pop back down
   * to it afterwards, as PdfReader does around each object and each page.
   */
  public int getDepth();
  public boolean popBool();
  public int popInt();
  public double popDouble();
  public StringBuffer popString();
  public String popName();
  public Hashtable popDict();
  public FISTpsArray popArray();
  public int[] popIntArray();
  public double[] popDoubleArray();
  public String[] popNameArray();
  public Object pop();
  public void push(boolean x);
  public void push(int x);
  public void push(double x);
  public void push(double[] x);
  public void push(Object x);
  /**
   * Peeks count from the top, 0 being the top operand; PdfReader tests peek(0) before it pops a
   * trailer dictionary.
   */
  public boolean peekBool(int depth);
  public int peekInt(int depth);
  public double peekDouble(int depth);
  public Object peek(int depth);
  public int getDictStackDepth();
  public Hashtable popDictStack();
  public void pushDictStack(Hashtable d);
  public Hashtable peekDictStack(int depth);
  public Hashtable getCurrentDict();
  public Hashtable lookupDict(Object key);
  public Object lookup(Object key);
  public ByteFISTreader popFile();
  /**
   * Makes f the file the interpreter reads. PdfReader passes the byte offset in the PDF where the
   * data starts, or -1 for bytes from an object stream, and pops the file when reading is done.
   */
  public void pushFile(ByteFISTreader f, int offset);
  public void pushFile(ByteFISTreader f);
  public ByteFISTreader getCurrentFile();
  public int getCurrentFileOffset();
  public void filePivot();
  public void setFlag(String key, boolean value);
  public boolean getFlag(String key);
  public void setCurrent(String key, Object value);
  public Object getCurrent(String key);
  public Object takeCurrent(String key);
  public void register(Object o);
  public void loopBegin();
  public void loopEnd();
  public void setExit();
  public boolean takeExit();
  public void exec(FISTpsArray a);
  public void perform(Object o);
  public boolean noOp(String opName);
  public void process(ByteFISTreader rdr);
  public void defineResource(Object category, Object key, Object instance);
  public void undefineResource(Object category, Object key);
  public Object findResource(Object category, Object key);
  public Hashtable findAllResources(Object category);
  /**
   * Returns null for a name it does not know. A filter made here takes its parameters from the
   * operand stack in init, so callers push them first.
   */
  public FISTpsFilter makeFilter(String filterName);
  public void registerFont(Object key, Hashtable fontDict);
  public Hashtable findFont(Object key);
  public Hashtable getInternalDict();
  public int readStreamByte();
  public void unreadStreamByte(int c);
  public void pendToken(StringBuffer token);
  /**
   * pushModel and popModel save and restore the imaging state around operators such as q and Q;
   * getModel is the state in force.
   */
  public FISTpsImaging getModel();
  public void pushModel();
  public void popModel();
  public FISTpsGraphics getOutput();
  public void manage(Object o);
}
