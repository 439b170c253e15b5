/*
 * Keeps a set of named, typed property values that can be added, changed, read, copied to another
 * set and written out through a FISTsaver. Values live in a Hashtable keyed by name, with a Vector
 * keeping insertion order, an optional array of sub-names per name, and a few option lists
 * (constant, transient, silent, multi). Named categories are nested property sets, and a name that
 * holds several values gets a nested BaseFISTprops container flagged as multi; both take part in
 * one flat index, with categories first and then props, each multi container counting as all its
 * entries. Shared static sentinel objects stand for a value that has a type but no content, and
 * they are always compared by identity. A name must be added before a set call on it can work;
 * changed values report revisions through the inherited revision and monitor calls.
 */
package pririVex;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class BaseFISTprops extends BaseFIST implements FISTpropsObj {

  // shared sentinel values marking a prop that has a type but no value
  static final Boolean nullBoolean = new Boolean(false);
  static final Integer nullInteger = new Integer(0);
  static final Long nullLong = new Long(0l);
  static final Double nullDouble = new Double(0d);
  /**
   * These one-element arrays are only ever compared by identity in this class, so their length and
   * contents carry no meaning here.
   */
  static final int[] nullIntArray = new int[1];
  static final short[] nullShortArray = new short[1];
  /**
   * new String() gives an empty string object that differs from the interned literal "", so a real
   * empty string stored as a value is not treated as null.
   */
  static final String nullString = new String();
  static final FISTmenuProp nullMenu = new FISTmenuProp(null, 0);
  static final FISTposition nullPosition = new FISTposition();
  static final FISTdimension nullDimension = new FISTdimension();
  static final FISTaction nullAction = new NullFISTaction();
  static final Date nullDate = new Date();
  /**
   * Not final because it is built at run time by the first constructor, from the host of the local
   * environment's valid URL if there is one.
   */
  static URL nullURL;
  static final File nullFile = new File("");
  static final byte[] nullData = new byte[1];

  /**
   * True only for the nested containers that addProp creates to hold several values under one
   * name; the copy, save and index code descends into such containers.
   */
  private boolean itsIsMultiProps = false;
  /**
   * When true, adding a name that already has a real value turns that name into a multi container
   * instead of replacing the value; categories and containers inherit it.
   */
  private boolean itsAllMultiProps = false;
  /**
   * Counter for names made up when addProp gets a null name, giving "prop1", "prop2" and so on;
   * multi containers rely on it because their entries are often added with a null sub-name.
   */
  private int itsAutoPropNum = 0;

  /**
   * Category name to nested props, plus a Vector giving the category order; both are created
   * together on the first addCategory, so either both are null or neither is.
   */
  private Hashtable itsCategories = null;
  private Vector itsCategoriesV = null;

  /**
   * Prop name to its value, a sentinel, or a multi container; itsPropsV keeps each name once in
   * the order it was first added, and every name in the table is also in the Vector.
   */
  private Hashtable itsProps = new Hashtable();
  /**
   * Created only when the first prop with sub-names is added; a name with no entry here has no
   * sub-names.
   */
  private Hashtable itsPropsSubNames = null;
  private Vector itsPropsV = new Vector();
  /**
   * The four option lists are created lazily by addPropOptions; a null list means no prop has that
   * option.
   */
  private Vector itsConstantProps = null;
  private Vector itsTransientProps = null;
  private Vector itsSilentProps = null;
  private Vector itsMultiProps = null;

  protected BaseFISTprops() {
    // Double-checked so that only the first constructor builds nullURL; synchronizing on the
    // shared nullBoolean gives all instances one lock. If the URL constructor throws, nullURL
    // stays null and a later construction tries again.
    if (nullURL == null) {
      synchronized (nullBoolean) {
        if (nullURL == null) {
          String protocol = "http";
          String host = "localhost";
          int port = 80;

          String file = "/nullURL/nullURL/nullURL";

          URL url = LocalFISTenvironment.getValidURL();
          if (url != null) {
            protocol = url.getProtocol();
            host = url.getHost();
            port = url.getPort();
          }

          try {
            nullURL = new URL(protocol, host, port, file);
          }
          catch (MalformedURLException mue) {
          }
        }
      }
    }
  }

  /**
   * Constructs a FISTprops object which duplicates the contents of
   * <I>toDup</I>.
   * 
   * @param toDup the FISTprops to duplicate
   */
  protected BaseFISTprops(FISTpropsObj toDup) {
    // The no-argument constructor must run first so that nullURL exists before dupFrom compares
    // values against it.
    this();
    dupFrom(toDup);
  }

  /**
   * Tells this FISTprops object to duplicate the contents of the fistprops
   * object <I>from</I>.  If contents (props) already exists, they are either
   * overriden (if the same name) or added to the existing props.
   * 
   * @param from the fistprops containing the contents to copy
   */
  protected void dupFrom(FISTpropsObj from) {
    // A null source leaves this set unchanged.
    if (from == null)
      return;
    // Taken before any add so that repeated entries of one name from a multi source are merged
    // here in the same way.
    setAllMultiProps(from.getAllMultiProps());

    String[] catNames = from.getCategoryNames();
    if (catNames != null) {
      for (int i = 0; i < catNames.length; i++) {
        String catName = catNames[i];
        // addCategory returns an existing category or makes a new one, and addFrom merges the
        // source category's contents into it through dupFrom, so categories nest recursively.
        FISTpropsObj toCatProps = addCategory(catName);
        if (toCatProps != null) {
          FISTpropsObj fromCatProps = from.getCategory(catName);
          toCatProps.addFrom(fromCatProps);
        }
      }
    }

    String[] propNames = from.getPropNames();
    if (propNames != null) {
      for (int i = 0; i < propNames.length; i++) {
        String propName = propNames[i];
        // A single value counts as 1 and a multi container as its total, so each entry of a multi
        // prop is copied one at a time in its own order.
        int count = from.getMultiPropCount(propName);
        for (int j = 0; j < count; j++) {
          // For a multi entry this is the entry's own name followed by its sub-names, which
          // addProp splits apart again when it rebuilds the container here.
          String[] propSubNames = from.getMultiPropSubNames(propName, j);
          Object prop = from.getMultiProp(propName, j);
          Object addProp = null;
          if (prop != null) {
            if (prop instanceof Boolean) {
              // A sentinel is passed on as the same shared object so it keeps its meaning; any
              // other value becomes a new object with equal content.
              if (prop == nullBoolean)
                addProp = nullBoolean;
              else
                addProp = new Boolean(((Boolean) prop).booleanValue());
            }
            else if (prop instanceof Integer) {
              if (prop == nullInteger)
                addProp = nullInteger;
              else
                addProp = new Integer(((Integer) prop).intValue());
            }
            else if (prop instanceof Long) {
              if (prop == nullLong)
                addProp = nullLong;
              else
                addProp = new Long(((Long) prop).longValue());
            }
            else if (prop instanceof Double) {
              if (prop == nullDouble)
                addProp = nullDouble;
              else
                addProp = new Double(((Double) prop).doubleValue());
            }
            else if (prop instanceof int[]) {
              if (prop == nullIntArray)
                addProp = nullIntArray;
              else {
                // Arrays are copied element by element so the two sets never share a mutable
                // array.
                int[] intArray = new int[((int[]) prop).length];
                System.arraycopy(prop, 0, intArray, 0, intArray.length);
                addProp = intArray;
              }
            }
            else if (prop instanceof short[]) {
              if (prop == nullShortArray)
                addProp = nullShortArray;
              else {
                short[] shortArray = new short[((short[]) prop).length];
                System.arraycopy(prop, 0, shortArray, 0, shortArray.length);
                addProp = shortArray;
              }
            }
            else if (prop instanceof String) {
              // Any String other than the sentinel is shared, since a String cannot be changed.
              if (prop == nullString)
                addProp = nullString;
              else
                addProp = prop; // strings are strange, they cant be modified,
              // so why need a new copy. However, they can be
              // re-"new"d, so we must check for the same object
            }
            else if (prop instanceof FISTmenuProp) {
              if (prop == nullMenu)
                addProp = nullMenu;
              else
                addProp = new FISTmenuProp((FISTmenuProp) prop);
            }
            else if (prop instanceof FISTposition) {
              if (prop == nullPosition)
                addProp = nullPosition;
              else
                addProp = new FISTposition((FISTposition) prop);
            }
            else if (prop instanceof FISTdimension) {
              if (prop == nullDimension)
                addProp = nullDimension;
              else
                addProp = new FISTdimension((FISTdimension) prop);
            }
            else if (prop instanceof FISTaction) {
              // Actions are copied through their own duplicate method rather than a constructor.
              if (prop == nullAction)
                addProp = nullAction;
              else
                addProp = ((FISTaction) prop).duplicate();
            }
            else if (prop instanceof Date) {
              if (prop == nullDate)
                addProp = nullDate;
              else
                addProp = new Date(((Date) prop).getTime());
            }
            else if (prop instanceof URL) {
              // A URL that cannot be rebuilt from its external form leaves addProp null, and
              // addProp then stores a plain new Object under the name.
              if (prop == nullURL)
                addProp = nullURL;
              else {
                try {
                  addProp = new URL(((URL) prop).toExternalForm());
                }
                catch (MalformedURLException mue) {
                }
              }
            }
            else if (prop instanceof File) {
              if (prop == nullFile)
                addProp = nullFile;
              else
                addProp = new File(((File) prop).getPath());
            }
            else if (prop instanceof byte[]) {
              if (prop == nullData)
                addProp = nullData;
              else {
                byte[] data = new byte[((byte[]) prop).length];
                System.arraycopy(prop, 0, data, 0, data.length);
                addProp = data;
              }
            }
            else {
              // Types the switch does not know go to the dupObj hook, which returns null in this
              // class, so they are reported on the console and end up as a plain Object.
              addProp = dupObj(prop);
              if (addProp == null)
                System.out.println("COULDN'T DUPLICATE PROP: " + propName);
            }
          }
          // Every entry goes through addProp, so in an all-multi or multi-flagged target the
          // second and later entries of one name are gathered into a container.
          addProp(propName, propSubNames, addProp);
          // Options are added after the first entry, so a name marked multi in the source is
          // already marked here when its second entry arrives. Only the transient (2), silent (4)
          // and multi (0x100) bits are read from the source.
          if (j == 0) // copy the options only once per prop
          {
            int options = 0;
            if (from.propIsTransient(propName))
              options = options | 2;
            if (from.propIsSilent(propName))
              options = options | 4;
            if (from.propIsMulti(propName))
              options = options | 0x100;
            if (options != 0)
              addPropOptions(propName, options);
          }
        }
      }
    }
  }

  /**
   * Factories used by newProps and category creation; a subclass that overrides them gets
   * categories of its own type.
   */
  protected BaseFISTprops newBaseProps(FISTpropsObj from) {
    return new BaseFISTprops(from);
  }

  protected BaseFISTprops newBaseProps() {
    return new BaseFISTprops();
  }

  /**
   * Builds an empty set for a category; the first flag makes it all-multi and the second makes
   * this set its revision master.
   */
  protected FISTpropsObj newProps(boolean newProps, boolean setRevMaster) {
    BaseFISTprops newBaseProps = newBaseProps();
    if (newBaseProps != null) {
      if (newProps == true)
        newBaseProps.setAllMultiProps(true);
      if (setRevMaster)
        newBaseProps.setRevMaster(this);
    }
    return newBaseProps;
  }

  protected FISTpropsObj newProps(FISTpropsObj from) {
    return newBaseProps(from);
  }

  /**
   * Extension hooks for value types this class does not handle: each returns the "not handled"
   * answer here (not null, no sentinel, no copy, not set, nothing to do).
   */
  protected boolean objIsNull(Object prop) {
    return false;
  }

  protected Object nullObj(Object prop) {
    return null;
  }

  protected Object dupObj(Object prop) {
    return null;
  }

  protected boolean specialStringSet(Object prop, String propName,
    String[] propSubNames, String string) {
    return false;
  }

  protected void failedSetProp(String propName, String[] propSubNames,
    Object prop) {
    // Builds a dotted name for the console message, for example name "size" with sub-names
    // ["a","b"] prints "FAILED setProp size.a.b".
    String propFullName = propName;
    if (propSubNames != null) {
      for (int i = 0; i < propSubNames.length; i++) {
        propFullName += "." + propSubNames[i];
      }
    }
    System.out.println("FAILED setProp " + propFullName);
  }

  protected void propChanged(String propName) {
  }

  protected void setIsMultiProps(boolean isMulti) {
    itsIsMultiProps = isMulti;
  }

  protected void setAllMultiProps(boolean allMulti) {
    itsAllMultiProps = allMulti;
  }

  /**
   * Returns the existing category when the name is known; otherwise builds one that inherits the
   * all-multi setting, links it back to this set, monitors it and records its name once in order.
   * A null name returns null and adds nothing.
   */
  protected synchronized FISTpropsObj addCategory(String name) {
    if (name == null)
      return null;
    if (itsCategories == null) {
      itsCategories = new Hashtable();
      itsCategoriesV = new Vector();
    }
    boolean newCat = true;
    if (itsCategories.containsKey(name))
      newCat = false;
    FISTpropsObj cat = (FISTpropsObj) itsCategories.get(name);
    if (cat == null) {
      cat = newProps(itsAllMultiProps, true);
      if (cat != null)
        monitor((FISTobj) cat);
      itsCategories.put(name, cat);
    }
    if (newCat == true)
      itsCategoriesV.addElement(name);
    return cat;
  }

  /**
   * Maps a value to the sentinel of the same type; null, and any type the nullObj hook does not
   * map, give null, which makes setNullProp and addMultiProp do nothing.
   */
  protected Object getNullObj(Object prop) {
    Object nullObj = null;
    if (prop != null) {
      if (prop instanceof Boolean) {
        nullObj = nullBoolean;
      }
      else if (prop instanceof Integer) {
        nullObj = nullInteger;
      }
      else if (prop instanceof Long) {
        nullObj = nullLong;
      }
      else if (prop instanceof Double) {
        nullObj = nullDouble;
      }
      else if (prop instanceof int[]) {
        nullObj = nullIntArray;
      }
      else if (prop instanceof short[]) {
        nullObj = nullShortArray;
      }
      else if (prop instanceof String) {
        nullObj = nullString;
      }
      else if (prop instanceof FISTmenuProp) {
        nullObj = nullMenu;
      }
      else if (prop instanceof FISTposition) {
        nullObj = nullPosition;
      }
      else if (prop instanceof FISTdimension) {
        nullObj = nullDimension;
      }
      else if (prop instanceof FISTaction) {
        nullObj = nullAction;
      }
      else if (prop instanceof Date) {
        nullObj = nullDate;
      }
      else if (prop instanceof URL) {
        nullObj = nullURL;
      }
      else if (prop instanceof File) {
        nullObj = nullFile;
      }
      else if (prop instanceof byte[]) {
        nullObj = nullData;
      }
      else {
        nullObj = nullObj(prop);
      }
    }
    return nullObj;
  }

  /**
   * Sentinels are never monitored, so only real FISTobj values report revisions back to this set.
   */
  protected void monitorProp(Object prop) {
    if (!isNull(prop)) {
      if (prop instanceof FISTobj)
        monitor((FISTobj) prop);
    }
  }

  protected void unmonitorProp(Object prop) {
    if (!isNull(prop)) {
      if (prop instanceof FISTobj)
        unmonitor((FISTobj) prop);
    }
  }

  private String[] getSubNames(String propName) {
    if (itsPropsSubNames != null)
      return (String[]) itsPropsSubNames.get(propName);
    return null;
  }

  /**
   * Adds a value, or in multi mode another value, under a name; a name already present that is not
   * in multi mode has its value and sub-names replaced while keeping its place in the order.
   */
  protected synchronized void addProp(String propName, String[] propSubNames,
    Object prop) {
    // A null name is replaced by an auto name, so each such call adds a new distinct prop.
    if (propName == null)
      propName = "prop" + (++itsAutoPropNum);
    boolean newProp = true;
    if (itsProps.containsKey(propName))
      newProp = false;
    // Null values are stored as a plain new Object because a Hashtable cannot hold null.
    if (prop == null)
      prop = new Object();

    // Multi mode applies when the whole set is all-multi or this name has the multi option. For
    // example, in an all-multi set, addBooleanProp("x") stores nullBoolean, addBooleanProp("x",
    // true) replaces that sentinel, and addBooleanProp("x", false) turns x into a container
    // holding true then false.
    if (itsAllMultiProps || (itsMultiProps != null && itsMultiProps.contains(propName))) {
      Object oldProp = itsProps.get(propName);
      boolean addMulti = false;
      // A sentinel, or no value at all, does not make a second value unless the name already has
      // sub-names; otherwise the first real value simply replaces the placeholder.
      if (!isNull(oldProp)) {
        addMulti = true;
      }
      else {
        if (getSubNames(propName) != null)
          addMulti = true;
      }

      // The first sub-name becomes the entry's name inside the container and the rest stay as that
      // entry's sub-names; with no sub-names the container makes up an auto name.
      if (addMulti) {
        String subName = null;
        String[] subSubNames = null;
        if (propSubNames != null) {
          subName = propSubNames[0];
          if (propSubNames.length > 1) {
            subSubNames = new String[propSubNames.length - 1];
            System.arraycopy(propSubNames, 1, subSubNames, 0,
              subSubNames.length);
          }
        }
        // An existing container just takes one more entry.
        if (oldProp instanceof FISTpropsObj
          && ((FISTpropsObj) oldProp).isMultiProps()) {
          ((FISTpropsObj) oldProp).addPropObj(subName, subSubNames, prop);
        }
        else {
          // Second value for this name: a new container is made, all-multi so that entries with
          // the same sub-name also gather, and the old value moves into it with its stored
          // sub-names split the same way.
          BaseFISTprops multi = new BaseFISTprops();
          multi.setIsMultiProps(true);
          multi.setAllMultiProps(true);

          subName = null;
          subSubNames = null;
          String[] oldPropSubNames = getSubNames(propName);
          if (oldPropSubNames != null) {
            subName = oldPropSubNames[0];
            if (oldPropSubNames.length > 1) {
              subSubNames = new String[oldPropSubNames.length - 1];
              System.arraycopy(oldPropSubNames, 1, subSubNames, 0,
                subSubNames.length);
            }
          }
          multi.addProp(subName, subSubNames, oldProp);

          subName = null;
          subSubNames = null;
          if (propSubNames != null) {
            subName = propSubNames[0];
            if (propSubNames.length > 1) {
              subSubNames = new String[propSubNames.length - 1];
              System.arraycopy(propSubNames, 1, subSubNames, 0,
                subSubNames.length);
            }
          }
          multi.addProp(subName, subSubNames, prop);
          // The old value is now owned by the container, so this set stops monitoring it and
          // monitors the container instead.
          if (oldProp instanceof FISTobj)
            unmonitor((FISTobj) oldProp);
          itsProps.put(propName, multi);
          monitorProp(multi);
        }
        // The name is already in itsPropsV from its first add, so the multi path does not touch
        // the order.
        return;
      }
    }
    itsProps.put(propName, prop);

    // Sub-names are recorded only when given; a plain re-add without sub-names keeps any earlier
    // sub-names for the name.
    if (propSubNames != null) {
      if (itsPropsSubNames == null)
        itsPropsSubNames = new Hashtable();
      itsPropsSubNames.put(propName, propSubNames);
    }
    if (newProp)
      itsPropsV.addElement(propName);
    monitorProp(prop);
  }

  /**
   * Removes the value, its sub-names, its place in the order and every option for the name; an
   * unknown name changes nothing beyond the lookups.
   */
  protected synchronized void removeProp(String propName) {
    if (propName == null)
      return;
    Object oldProp = itsProps.remove(propName);
    unmonitorProp(oldProp);
    String[] oldPropSubNames = null;
    if (itsPropsSubNames != null)
      oldPropSubNames = (String[]) itsPropsSubNames.remove(propName);
    itsPropsV.removeElement(propName);
    if (itsConstantProps != null)
      itsConstantProps.removeElement(propName);
    if (itsTransientProps != null)
      itsTransientProps.removeElement(propName);
    if (itsSilentProps != null)
      itsSilentProps.removeElement(propName);
    if (itsMultiProps != null)
      itsMultiProps.removeElement(propName);
  }

  /**
   * For a multi container this returns its last entry, which addStringProp uses to choose the type
   * for parsing a new string.
   */
  protected synchronized Object getLastAddedProp(String propName) {
    if (propName == null)
      return null;
    Object prop = itsProps.get(propName);
    if (prop instanceof FISTpropsObj && ((FISTpropsObj) prop).isMultiProps()) {
      int count = ((FISTpropsObj) prop).getTotalPropCount();
      if (count > 0)
        prop = ((FISTpropsObj) prop).getIndexedProp(count - 1);
    }
    return prop;
  }

  /**
   * Fallback for types copyProp does not know: it prints the dotted name and returns null, so
   * nothing is copied for that value.
   */
  protected Object copyUnknownProp(String fullPropName, String[] propSubNames,
    Object prop, FISTpropsObj toProps) {
    String propFullName = fullPropName;
    if (propSubNames != null) {
      for (int i = 0; i < propSubNames.length; i++) {
        propFullName += "." + propSubNames[i];
      }
    }
    System.out.println("copyUnknownProp PROP: " + propFullName);
    return null;
  }

  /**
   * Copies one value into toProps through toProps.setProp. Multi containers are flattened, each
   * entry's name going first in its sub-names; mutable types are given fresh objects; sentinels
   * become null, so a typed-empty value leaves the target's value as it was.
   */
  protected void copyProp(String fullPropName, String[] propSubNames,
    Object prop, FISTpropsObj toProps) {
    if (prop != null) {
      if (prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        int totalCount = ((FISTpropsObj) prop).getTotalPropCount();
        for (int i = 0; i < totalCount; i++) {
          String indexPropName = ((FISTpropsObj) prop).getIndexedPropName(i);
          String[] indexPropSubNames = ((FISTpropsObj) prop)
            .getIndexedPropSubNames(i);
          String[] indexedSubNames;
          if (indexPropSubNames != null) {
            // Example: an entry named "prop2" with sub-names ["w"] is copied with sub-names
            // ["prop2","w"], the form that setProp on the target splits again for a container.
            indexedSubNames = new String[indexPropSubNames.length + 1];
            System.arraycopy(indexPropSubNames, 0, indexedSubNames, 1,
              indexPropSubNames.length);
          }
          else {
            indexedSubNames = new String[1];
          }
          indexedSubNames[0] = indexPropName;
          Object indexProp = ((FISTpropsObj) prop).getIndexedProp(i);
          copyProp(fullPropName, indexedSubNames, indexProp, toProps);
        }
        // Entries were already copied one by one, so the container itself must not be passed on.
        prop = null;
      }
      else if (prop instanceof Boolean) {
        if (prop == nullBoolean)
          prop = null;
      }
      else if (prop instanceof Integer) {
        if (prop == nullInteger)
          prop = null;
      }
      else if (prop instanceof Long) {
        if (prop == nullLong)
          prop = null;
      }
      else if (prop instanceof Double) {
        if (prop == nullDouble)
          prop = null;
      }
      else if (prop instanceof int[]) {
        if (prop == nullIntArray)
          prop = null;
        else {
          int len = ((int[]) prop).length;
          int[] intArray = new int[len];
          System.arraycopy(prop, 0, intArray, 0, len);
          prop = intArray;
        }
      }
      else if (prop instanceof short[]) {
        if (prop == nullShortArray)
          prop = null;
        else {
          int len = ((short[]) prop).length;
          short[] shortArray = new short[len];
          System.arraycopy(prop, 0, shortArray, 0, len);
          prop = shortArray;
        }
      }
      else if (prop instanceof String) {
        if (prop == nullString)
          prop = null;
      }
      else if (prop instanceof FISTposition) {
        if (prop == nullPosition)
          prop = null;
        else
          prop = new FISTposition((FISTposition) prop);
      }
      else if (prop instanceof FISTdimension) {
        if (prop == nullDimension)
          prop = null;
        else
          prop = new FISTdimension((FISTdimension) prop);
      }
      else if (prop instanceof FISTaction) {
        if (prop == nullAction)
          prop = null;
        else
          prop = ((FISTaction) prop).duplicate();
      }
      else if (prop instanceof FISTmenuProp) {
        if (prop == nullMenu)
          prop = null;
        else
          prop = new FISTmenuProp((FISTmenuProp) prop);
      }
      else if (prop instanceof Date) {
        if (prop == nullDate)
          prop = null;
      }
      else if (prop instanceof URL) {
        if (prop == nullURL)
          prop = null;
      }
      else if (prop instanceof File) {
        if (prop == nullFile)
          prop = null;
      }
      else if (prop instanceof byte[]) {
        if (prop == nullData)
          prop = null;
        else {
          int len = ((byte[]) prop).length;
          byte[] byteArray = new byte[len];
          System.arraycopy(prop, 0, byteArray, 0, len);
          prop = byteArray;
        }
      }
      else {
        // The hook's result is copied only when it is non-null.
        prop = copyUnknownProp(fullPropName, propSubNames, prop, toProps);
      }
    }
    if (prop != null)
      toProps.setProp(fullPropName, propSubNames, prop);
  }

  /**
   * Fallback for types saveProp does not know: it only prints the dotted name.
   */
  protected void saveUnknownProp(String fullPropName, String[] propSubNames,
    Object prop, FISTsaver toFile, Hashtable fileList, boolean includeNull) {
    String propFullName = fullPropName;
    if (propSubNames != null) {
      for (int i = 0; i < propSubNames.length; i++) {
        propFullName += "." + propSubNames[i];
      }
    }
    System.out.println("saveUnknownProp PROP: " + propFullName);
  }

  /**
   * Writes one value through the matching writeSet overload. Multi containers are flattened the
   * same way copyProp does it; a sentinel is written only when includeNull is true.
   */
  protected void saveProp(String fullPropName, String[] propSubNames,
    Object prop, FISTsaver toFile, Hashtable fileList, boolean includeNull) {
    if (prop != null) {
      if (prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        int totalCount = ((FISTpropsObj) prop).getTotalPropCount();
        for (int i = 0; i < totalCount; i++) {
          String indexPropName = ((FISTpropsObj) prop).getIndexedPropName(i);
          String[] indexPropSubNames = ((FISTpropsObj) prop)
            .getIndexedPropSubNames(i);
          String[] indexedSubNames;
          if (indexPropSubNames != null) {
            indexedSubNames = new String[indexPropSubNames.length + 1];
            System.arraycopy(indexPropSubNames, 0, indexedSubNames, 1,
              indexPropSubNames.length);
          }
          else {
            indexedSubNames = new String[1];
          }
          indexedSubNames[0] = indexPropName;
          Object indexProp = ((FISTpropsObj) prop).getIndexedProp(i);
          saveProp(fullPropName, indexedSubNames, indexProp, toFile, fileList,
            includeNull);
        }
      }
      else if (prop instanceof Boolean) {
        if (includeNull || prop != nullBoolean)
          toFile
            .writeSet(fullPropName, propSubNames, ((Boolean) prop).booleanValue());
      }
      else if (prop instanceof Integer) {
        if (includeNull || prop != nullInteger)
          toFile.writeSet(fullPropName, propSubNames, ((Integer) prop).intValue());
      }
      else if (prop instanceof Long) {
        if (includeNull || prop != nullLong)
          toFile.writeSet(fullPropName, propSubNames, ((Long) prop).longValue());
      }
      else if (prop instanceof Double) {
        if (includeNull || prop != nullDouble)
          toFile.writeSet(fullPropName, propSubNames, ((Double) prop).doubleValue());
      }
      else if (prop instanceof int[]) {
        if (includeNull || prop != nullIntArray)
          toFile.writeSet(fullPropName, propSubNames, (int[]) prop);
      }
      else if (prop instanceof short[]) {
        if (includeNull || prop != nullShortArray)
          toFile.writeSet(fullPropName, propSubNames, (short[]) prop);
      }
      else if (prop instanceof String) {
        if (includeNull || prop != nullString)
          toFile.writeSet(fullPropName, propSubNames, (String) prop);
      }
      else if (prop instanceof FISTposition) {
        if (includeNull || prop != nullPosition)
          toFile.writeSet(fullPropName, propSubNames, (FISTposition) prop);
      }
      else if (prop instanceof FISTdimension) {
        if (includeNull || prop != nullDimension)
          toFile.writeSet(fullPropName, propSubNames, (FISTdimension) prop);
      }
      else if (prop instanceof FISTaction) {
        if (includeNull || prop != nullAction)
          toFile.writeSet(fullPropName, propSubNames, (FISTaction) prop);
      }
      else if (prop instanceof FISTmenuProp) {
        // A menu is saved as its selected string, and only when that string is non-null.
        if (includeNull || prop != nullMenu) {
          String selString = ((FISTmenuProp) prop).getSelString();
          if (selString != null)
            toFile.writeSet(fullPropName, propSubNames, selString);
        }
      }
      else if (prop instanceof Date) {
        if (includeNull || prop != nullDate)
          toFile.writeSet(fullPropName, propSubNames, (Date) prop);
      }
      else if (prop instanceof URL) {
        if (includeNull || prop != nullURL)
          toFile.writeSet(fullPropName, propSubNames, (URL) prop);
      }
      else if (prop instanceof File) {
        if (includeNull || prop != nullFile) {
          File f = (File) prop;
          toFile.writeSet(fullPropName, propSubNames, f);
          // Besides the value, an existing regular file is recorded in fileList under its bare
          // file name, so two files with the same name leave only the last one in the list.
          if (fileList != null && !f.isDirectory() && f.exists()) {
            String fileName = f.getName();
            if (fileList.containsKey(fileName)) {
            }
            fileList.put(fileName, f);
          }
        }
      }
      else if (prop instanceof byte[]) {
        if (includeNull || prop != nullData)
          toFile.writeSet(fullPropName, propSubNames, (byte[]) prop);
      }
      else {
        saveUnknownProp(fullPropName, propSubNames, prop, toFile, fileList,
          includeNull);
      }
    }
  }

  /**
   * Revisions are reported with two flags: the first is false for transient names and the second
   * false for silent names; the propChanged hook runs after the revision is counted.
   */
  private void propRevised(String propName) {
    incRevision(itsTransientProps == null
      || !itsTransientProps.contains(propName), itsSilentProps == null
      || !itsSilentProps.contains(propName));
    propChanged(propName);
  }

  public synchronized boolean isMultiProps() {
    return itsIsMultiProps;
  }

  public synchronized boolean getAllMultiProps() {
    return itsAllMultiProps;
  }

  /**
   * A set with a category counts as non-empty even when that category holds no props.
   */
  public synchronized boolean isEmpty() {
    if (itsCategoriesV != null && itsCategoriesV.size() > 0)
      return false;
    if (itsPropsV.size() > 0)
      return false;
    return true;
  }

  /**
   * Both name getters return null rather than an empty array when there is nothing to list, and a
   * new array each time, so callers can change it without touching this set.
   */
  public synchronized String[] getCategoryNames() {
    if (itsCategoriesV == null || itsCategoriesV.size() <= 0)
      return null;
    String[] retVal = new String[itsCategoriesV.size()];
    itsCategoriesV.copyInto(retVal);
    return retVal;
  }

  public synchronized FISTpropsObj getCategory(String name) {
    if (itsCategories != null)
      return (FISTpropsObj) itsCategories.get(name);
    return null;
  }

  public synchronized String[] getPropNames() {
    if (itsPropsV.size() <= 0)
      return null;
    String[] retVal = new String[itsPropsV.size()];
    itsPropsV.copyInto(retVal);
    return retVal;
  }

  public synchronized boolean propIsConstant(String propName) {
    if (itsConstantProps != null && itsConstantProps.contains(propName))
      return true;
    return false;
  }

  public synchronized boolean propIsTransient(String propName) {
    if (itsTransientProps != null && itsTransientProps.contains(propName))
      return true;
    return false;
  }

  public synchronized boolean propIsSilent(String propName) {
    if (itsSilentProps != null && itsSilentProps.contains(propName))
      return true;
    return false;
  }

  public synchronized boolean propIsMulti(String propName) {
    if (itsMultiProps != null && itsMultiProps.contains(propName))
      return true;
    return false;
  }

  /**
   * Returns a copy of the stored sub-names, or null when the name has none.
   */
  public synchronized String[] getPropSubNames(String propName) {
    String[] retVal = null;
    String[] propSubNames = getSubNames(propName);
    if (propSubNames != null) {
      retVal = new String[propSubNames.length];
      System.arraycopy(propSubNames, 0, retVal, 0, retVal.length);
    }
    return retVal;
  }

  /**
   * Returns the raw stored value, which may be a sentinel or a multi container.
   */
  public synchronized Object getProp(String propName) {
    return itsProps.get(propName);
  }

  /**
   * Looks up a value only when the requested sub-names fit what is stored. Example: x added with
   * ["a"] gives x for getProp("x", ["a"]) but null for getProp("x") and for getProp("x", ["b"]).
   */
  public synchronized Object getProp(String propName, String[] propSubNames) {
    Object prop = itsProps.get(propName);
    if (prop == null)
      return null;

    // Check to see if prop is supposed to have subNames
    String[] subNames = getSubNames(propName);
    if (propSubNames == null) {
      if (subNames == null)
        return prop; // no subnames were requested and there are none
      return null; // no subnames were requested but subnames were expected
    }

    // subnames were requested, if prop is multi, send it to submulti
    if (prop instanceof FISTpropsObj && ((FISTpropsObj) prop).isMultiProps()) {
      String[] subSubNames = null;
      if (propSubNames.length > 1) {
        subSubNames = new String[propSubNames.length - 1];
        System.arraycopy(propSubNames, 1, subSubNames, 0, subSubNames.length);
      }
      return ((FISTpropsObj) prop).getProp(propSubNames[0], subSubNames);
    }

    // prop isn't multi, but subnames were requested, do the names match?
    if (subNames == null || subNames.length != propSubNames.length) {
      // sub names didn't exist or they were the wrong length
      return null;
    }
    boolean fail = false;
    for (int i = 0; i < subNames.length; i++) {
      if (subNames != null && !subNames[i].equals(propSubNames[i])) {
        fail = true;
        break;
      }
    }
    if (fail == false) {
      return prop;
    }
    return null;
  }

  /**
   * Change test: if either side is a sentinel or null, only a different object counts as a change;
   * otherwise equals decides. So Integer 5 over another Integer 5 is no change, but nullInteger
   * over Integer 0 is one. Arrays compare by identity, so any new array counts as a change.
   */
  private void doSet(Object oldProp, String propName, Object prop) {
    boolean changed = false;
    if (isNull(oldProp) || isNull(prop)) {
      if (prop != oldProp)
        changed = true;
    }
    else if (!oldProp.equals(prop)) {
      changed = true;
      if (oldProp instanceof FISTobj)
        unmonitor((FISTobj) oldProp);
    }
    // Only a real change stores the value, monitors it and counts a revision, so setting an equal
    // value fires nothing.
    if (changed) {
      itsProps.put(propName, prop);
      monitorProp(prop);
      propRevised(propName);
    }
  }

  public synchronized void setProp(String propName, Object prop) {
    setProp(propName, null, prop);
  }

  /**
   * Replaces the value of a name that already exists; null names or values are ignored, and
   * unknown names are reported through failedSetProp. A container gets the call with the first
   * sub-name split off, otherwise non-null sub-names must match the stored ones exactly; null
   * sub-names skip that check.
   */
  public synchronized void setProp(String propName, String[] propSubNames,
    Object prop) {
    if (propName == null || prop == null)
      return;
    if (!itsProps.containsKey(propName)) {
      failedSetProp(propName, propSubNames, prop);
      return;
    }
    Object oldProp = itsProps.get(propName);

    if (propSubNames != null) {
      if (oldProp != null && oldProp instanceof FISTpropsObj
        && ((FISTpropsObj) oldProp).isMultiProps()) {
        String[] subSubNames = null;
        if (propSubNames.length > 1) {
          subSubNames = new String[propSubNames.length - 1];
          System.arraycopy(propSubNames, 1, subSubNames, 0, subSubNames.length);
        }
        ((FISTpropsObj) oldProp).setProp(propSubNames[0], subSubNames, prop);
        return;
      }

      // Sub-names given for a plain value must have the same length and the same strings, in
      // order, as those stored when it was added.
      boolean fail = true;
      String[] oldPropSubNames = getSubNames(propName);
      if (oldPropSubNames != null
        && oldPropSubNames.length == propSubNames.length) {
        fail = false;
        for (int i = 0; i < oldPropSubNames.length; i++) {
          if (oldPropSubNames != null
            && !oldPropSubNames[i].equals(propSubNames[i])) {
            fail = true;
            break;
          }
        }
      }
      if (fail) {
        failedSetProp(propName, propSubNames, prop);
        return;
      }
    }
    doSet(oldProp, propName, prop);
  }

  public synchronized void setNullProp(String propName) {
    setNullProp(propName, null);
  }

  /**
   * Resets a value to the sentinel of its current type, for example an Integer becomes
   * nullInteger; an unknown name or a type without a sentinel leaves it as it is.
   */
  public synchronized void setNullProp(String propName, String[] propSubNames) {
    Object oldProp = getProp(propName, propSubNames);
    Object nullProp = getNullObj(oldProp);
    if (nullProp != null)
      setProp(propName, propSubNames, nullProp);
  }

  /**
   * True for null, any shared sentinel, or whatever the objIsNull hook accepts; comparison is by
   * identity, so an equal but separate object is not null.
   */
  public boolean isNull(Object prop) {
    return (prop == null || prop == nullBoolean || prop == nullInteger
      || prop == nullLong || prop == nullDouble || prop == nullIntArray
      || prop == nullShortArray || prop == nullString || prop == nullMenu
      || prop == nullPosition || prop == nullDimension || prop == nullAction
      || prop == nullDate || prop == nullURL || prop == nullFile || prop == nullData || objIsNull(prop));
  }

  /**
   * 0 for an unknown name, the entry total for a container, and 1 for a single value, including a
   * sentinel.
   */
  public synchronized int getMultiPropCount(String propName) {
    Object prop = itsProps.get(propName);
    if (prop == null)
      return 0;
    if (prop instanceof FISTpropsObj && ((FISTpropsObj) prop).isMultiProps()) {
      return ((FISTpropsObj) prop).getTotalPropCount();
    }
    return 1;
  }

  /**
   * For a container, returns the entry's name followed by its sub-names, the same form addProp
   * expects when it rebuilds a container; for a single value only index 0 is valid.
   */
  public synchronized String[] getMultiPropSubNames(String propName, int index) {
    if (index < 0)
      return null;
    Object prop = itsProps.get(propName);
    if (prop == null)
      return null;
    if (prop instanceof FISTpropsObj && ((FISTpropsObj) prop).isMultiProps()) {
      String[] indexPropSubNames = ((FISTpropsObj) prop)
        .getIndexedPropSubNames(index);
      String[] retVal;
      if (indexPropSubNames != null) {
        retVal = new String[indexPropSubNames.length + 1];
        System.arraycopy(indexPropSubNames, 0, retVal, 1,
          indexPropSubNames.length);
      }
      else {
        retVal = new String[1];
      }
      retVal[0] = ((FISTpropsObj) prop).getIndexedPropName(index);
      return retVal;
    }
    if (index == 0) // not multi - but it is the 0 prop
    {
      return getSubNames(propName);
    }
    return null;
  }

  /**
   * Index 0 of a single value returns it; a container is indexed across its flattened entries.
   */
  public synchronized Object getMultiProp(String propName, int index) {
    if (index < 0)
      return null;
    Object prop = itsProps.get(propName);
    if (prop == null)
      return null;
    if (prop instanceof FISTpropsObj && ((FISTpropsObj) prop).isMultiProps()) {
      return ((FISTpropsObj) prop).getIndexedProp(index);
    }
    if (index == 0) // not multi - but it is the 0 prop
    {
      return prop;
    }
    return null;
  }

  /**
   * For a container the index picks the entry to set; a single value is replaced through doSet
   * without looking at the index.
   */
  public synchronized void setMultiProp(String propName, int index, Object prop) {
    if (propName == null || prop == null)
      return;
    if (!itsProps.containsKey(propName)) {
      // An unknown name is reported with a made-up sub-name carrying the index, for example
      // "name.multi #2".
      String[] subNames = new String[1];
      subNames[0] = "multi #" + index;
      failedSetProp(propName, subNames, prop);
      return;
    }
    Object oldProp = itsProps.get(propName);
    if (oldProp != null && oldProp instanceof FISTpropsObj
      && ((FISTpropsObj) oldProp).isMultiProps()) {
      ((FISTpropsObj) oldProp).setIndexedProp(index, prop);
      return;
    }
    doSet(oldProp, propName, prop);
  }

  /**
   * Flat count: every category's total in category order, then one per plain value, with each
   * container adding its own total. This count defines the index range used by the indexed
   * methods.
   */
  public synchronized int getTotalPropCount() {
    int count = 0;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        FISTpropsObj catProps = (FISTpropsObj) itsCategories
          .get(itsCategoriesV.elementAt(i));
        if (catProps != null)
          count += catProps.getTotalPropCount();
      }
    }
    for (int i = 0; i < itsPropsV.size(); i++) {
      Object prop = itsProps.get(itsPropsV.elementAt(i));
      if (prop != null && prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        count += ((FISTpropsObj) prop).getTotalPropCount();
      }
      else
        count += 1;
    }
    return count;
  }

  /**
   * Walks the same layout as getTotalPropCount, taking each part's size off the index. Example:
   * category A with 2 props, then x (single) and y (container of 3): index 4 skips A (4-2=2) and x
   * (2-1=1), landing on y's entry 1. For a container entry this returns the outer name, not the
   * entry's name.
   */
  public synchronized String getIndexedPropName(int index) {
    if (index < 0)
      return null;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        FISTpropsObj catProps = (FISTpropsObj) itsCategories
          .get(itsCategoriesV.elementAt(i));
        if (catProps != null) {
          int totalCount = catProps.getTotalPropCount();
          if (index < totalCount)
            return catProps.getIndexedPropName(index);
          index -= totalCount;
        }
      }
    }
    for (int i = 0; i < itsPropsV.size(); i++) {
      Object propName = itsPropsV.elementAt(i);
      Object prop = itsProps.get(propName);
      if (prop != null && prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        int totalCount = ((FISTpropsObj) prop).getTotalPropCount();
        if (index < totalCount)
          return (String) propName;
        index -= totalCount;
      }
      else {
        if (index == 0)
          return (String) propName;
        index -= 1;
      }
    }
    return null;
  }

  /**
   * Same walk as getIndexedPropName; for a container entry it returns the entry's own name
   * followed by its sub-names.
   */
  public synchronized String[] getIndexedPropSubNames(int index) {
    if (index < 0)
      return null;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        FISTpropsObj catProps = (FISTpropsObj) itsCategories
          .get(itsCategoriesV.elementAt(i));
        if (catProps != null) {
          int totalCount = catProps.getTotalPropCount();
          if (index < totalCount)
            return catProps.getIndexedPropSubNames(index);
          index -= totalCount;
        }
      }
    }
    for (int i = 0; i < itsPropsV.size(); i++) {
      Object propName = itsPropsV.elementAt(i);
      Object prop = itsProps.get(propName);
      if (prop != null && prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        int totalCount = ((FISTpropsObj) prop).getTotalPropCount();
        if (index < totalCount) {
          String[] subNames = null;
          String[] indexPropSubNames = ((FISTpropsObj) prop)
            .getIndexedPropSubNames(index);
          if (indexPropSubNames != null) {
            subNames = new String[indexPropSubNames.length + 1];
            System.arraycopy(indexPropSubNames, 0, subNames, 1,
              indexPropSubNames.length);
          }
          else {
            subNames = new String[1];
          }
          subNames[0] = ((FISTpropsObj) prop).getIndexedPropName(index);
          return subNames;
        }
        index -= totalCount;
      }
      else {
        if (index == 0)
          return getSubNames((String) propName);
        index -= 1;
      }
    }
    return null;
  }

  /**
   * Same walk again, returning the value; an index past the total gives null.
   */
  public synchronized Object getIndexedProp(int index) {
    if (index < 0)
      return null;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        FISTpropsObj catProps = (FISTpropsObj) itsCategories
          .get(itsCategoriesV.elementAt(i));
        if (catProps != null) {
          int totalCount = catProps.getTotalPropCount();
          if (index < totalCount)
            return catProps.getIndexedProp(index);
          index -= totalCount;
        }
      }
    }
    for (int i = 0; i < itsPropsV.size(); i++) {
      Object prop = itsProps.get(itsPropsV.elementAt(i));
      if (prop != null && prop instanceof FISTpropsObj
        && ((FISTpropsObj) prop).isMultiProps()) {
        int totalCount = ((FISTpropsObj) prop).getTotalPropCount();
        if (index < totalCount)
          return ((FISTpropsObj) prop).getIndexedProp(index);
        index -= totalCount;
      }
      else {
        if (index == 0)
          return prop;
        index -= 1;
      }
    }
    return null;
  }

  /**
   * Same walk, changing the value at the index; a negative or out-of-range index, or a null value,
   * does nothing.
   */
  public synchronized void setIndexedProp(int index, Object prop) {
    if (index < 0 || prop == null)
      return;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        FISTpropsObj catProps = (FISTpropsObj) itsCategories
          .get(itsCategoriesV.elementAt(i));
        if (catProps != null) {
          int totalCount = catProps.getTotalPropCount();
          if (index < totalCount) {
            catProps.setIndexedProp(index, prop);
            return;
          }
          index -= totalCount;
        }
      }
    }
    for (int i = 0; i < itsPropsV.size(); i++) {
      String propName = (String) itsPropsV.elementAt(i);
      Object oldProp = itsProps.get(propName);
      if (oldProp != null && oldProp instanceof FISTpropsObj
        && ((FISTpropsObj) oldProp).isMultiProps()) {
        int totalCount = ((FISTpropsObj) oldProp).getTotalPropCount();
        if (index < totalCount) {
          ((FISTpropsObj) oldProp).setIndexedProp(index, prop);
          return;
        }
        index -= totalCount;
      }
      else {
        if (index == 0) {
          doSet(oldProp, propName, prop);
          return;
        }
        index -= 1;
      }
    }
  }

  /**
   * Returns the flat index at which the category's first entry sits. Example: categories A with 3
   * props and B with 2 give B the index 3; an unknown name gives -1.
   */
  public synchronized int getCategoryIndex(String name) {
    int index = 0;
    if (itsCategories != null) {
      for (int i = 0; i < itsCategoriesV.size(); i++) {
        String catName = (String) itsCategoriesV.elementAt(i);
        if (catName.equals(name))
          return index;
        FISTpropsObj catProps = (FISTpropsObj) itsCategories.get(catName);
        if (catProps != null) {
          index += catProps.getTotalPropCount();
        }
      }
    }
    return -1;
  }

  public FISTpropsObj addSubCategory(String name) {
    return addCategory(name);
  }

  public void addPropObj(String propName, String[] propSubNames, Object prop) {
    addProp(propName, propSubNames, prop);
  }

  /**
   * Adds one more slot of the same type as the name's first value, filled with that type's
   * sentinel; an unknown name adds nothing.
   */
  public void addMultiProp(String propName, String[] propSubNames) {
    Object nullProp = getMultiProp(propName, 0);
    nullProp = getNullObj(nullProp);
    if (nullProp != null)
      addProp(propName, propSubNames, nullProp);
  }

  /**
   * The one-argument add methods add a sentinel of their type; the value forms store the given
   * object and use the sentinel for a null object or array.
   */
  public void addBooleanProp(String propName) {
    addProp(propName, null, nullBoolean);
  }

  public void addBooleanProp(String propName, boolean val) {
    addProp(propName, null, new Boolean(val));
  }

  public void addBooleanProp(String propName, String[] propSubNames, boolean val) {
    addProp(propName, propSubNames, new Boolean(val));
  }

  public void addIntegerProp(String propName) {
    addProp(propName, null, nullInteger);
  }

  public void addIntegerProp(String propName, int val) {
    addProp(propName, null, new Integer(val));
  }

  public void addIntegerProp(String propName, String[] propSubNames, int val) {
    addProp(propName, propSubNames, new Integer(val));
  }

  public void addLongProp(String propName) {
    addProp(propName, null, nullLong);
  }

  public void addLongProp(String propName, long val) {
    addProp(propName, null, new Long(val));
  }

  public void addLongProp(String propName, String[] propSubNames, long val) {
    addProp(propName, propSubNames, new Long(val));
  }

  public void addDoubleProp(String propName) {
    addProp(propName, null, nullDouble);
  }

  public void addDoubleProp(String propName, double d) {
    addProp(propName, null, new Double(d));
  }

  public void addDoubleProp(String propName, String[] propSubNames, double d) {
    addProp(propName, propSubNames, new Double(d));
  }

  public void addIntArrayProp(String propName) {
    addProp(propName, null, nullIntArray);
  }

  public void addIntArrayProp(String propName, int[] intArray) {
    addProp(propName, null, intArray == null ? nullIntArray : intArray);
  }

  public void addIntArrayProp(String propName, String[] propSubNames,
    int[] intArray) {
    addProp(propName, propSubNames, intArray == null ? nullIntArray : intArray);
  }

  public void addShortArrayProp(String propName) {
    addProp(propName, null, nullShortArray);
  }

  public void addShortArrayProp(String propName, short[] shortArray) {
    addProp(propName, null, shortArray == null ? nullShortArray : shortArray);
  }

  public void addShortArrayProp(String propName, String[] propSubNames,
    short[] shortArray) {
    addProp(propName, propSubNames, shortArray == null ? nullShortArray
      : shortArray);
  }

  public void addStringProp(String propName) {
    addProp(propName, null, nullString);
  }

  /**
   * Parses the string into the type of the last value added under the name. Example: after an
   * Integer, "42" adds Integer 42, while "abc" fails to parse and is added as a String.
   */
  public void addStringProp(String propName, String string) {
    Object lastProp = getLastAddedProp(propName);
    if (lastProp instanceof Boolean) {
      if ("true".equalsIgnoreCase(string)) {
        addBooleanProp(propName, true);
        return;
      }
      else if ("false".equalsIgnoreCase(string)) {
        addBooleanProp(propName, false);
        return;
      }
    }
    else if (lastProp instanceof Integer) {
      // Integer.parseInt and Long.parseLong throw NumberFormatException for null too, and
      // Double.valueOf throws NullPointerException, so a null string in any of these branches ends
      // as nullString.
      try {
        addIntegerProp(propName, Integer.parseInt(string));
        return;
      }
      catch (NumberFormatException nfe) {
      }
    }
    else if (lastProp instanceof Long) {
      try {
        addLongProp(propName, Long.parseLong(string));
        return;
      }
      catch (NumberFormatException nfe) {
      }
    }
    else if (lastProp instanceof Double) {
      try {
        addDoubleProp(propName, (Double.valueOf(string)).doubleValue());
        return;
      }
      catch (NumberFormatException nfe) {
      }
      catch (NullPointerException npe) {
      }
    }
    addProp(propName, null, string == null ? nullString : string);
  }

  /**
   * The form with sub-names stores the string as given and does no parsing.
   */
  public void addStringProp(String propName, String[] propSubNames, String string) {
    addProp(propName, propSubNames, string == null ? nullString : string);
  }

  public void addMenuProp(String propName, FISTmenuProp menu) {
    addProp(propName, null, menu == null ? nullMenu : menu);
  }

  public void addMenuProp(String propName, String[] propSubNames,
    FISTmenuProp menu) {
    addProp(propName, propSubNames, menu == null ? nullMenu : menu);
  }

  public void addPositionProp(String propName) {
    addProp(propName, null, nullPosition);
  }

  public void addPositionProp(String propName, FISTposition pos) {
    addProp(propName, null, pos == null ? nullPosition : pos);
  }

  public void addPositionProp(String propName, String[] propSubNames,
    FISTposition pos) {
    addProp(propName, propSubNames, pos == null ? nullPosition : pos);
  }

  public void addDimensionProp(String propName) {
    addProp(propName, null, nullDimension);
  }

  public void addDimensionProp(String propName, FISTdimension dim) {
    addProp(propName, null, dim == null ? nullDimension : dim);
  }

  public void addDimensionProp(String propName, String[] propSubNames,
    FISTdimension dim) {
    addProp(propName, propSubNames, dim == null ? nullDimension : dim);
  }

  public void addActionProp(String propName) {
    addProp(propName, null, nullAction);
  }

  public void addActionProp(String propName, FISTaction action) {
    addProp(propName, null, action == null ? nullAction : action);
  }

  public void addActionProp(String propName, String[] propSubNames,
    FISTaction action) {
    addProp(propName, propSubNames, action == null ? nullAction : action);
  }

  public void addDateProp(String propName) {
    addProp(propName, null, nullDate);
  }

  public void addDateProp(String propName, Date date) {
    addProp(propName, null, date == null ? nullDate : date);
  }

  public void addDateProp(String propName, String[] propSubNames, Date date) {
    addProp(propName, propSubNames, date == null ? nullDate : date);
  }

  public void addURLProp(String propName) {
    addProp(propName, null, nullURL);
  }

  public void addURLProp(String propName, URL url) {
    addProp(propName, null, url == null ? nullURL : url);
  }

  public void addURLProp(String propName, String[] propSubNames, URL url) {
    addProp(propName, propSubNames, url == null ? nullURL : url);
  }

  public void addFileProp(String propName) {
    addProp(propName, null, nullFile);
  }

  public void addFileProp(String propName, File file) {
    addProp(propName, null, file == null ? nullFile : file);
  }

  public void addFileProp(String propName, String[] propSubNames, File file) {
    addProp(propName, propSubNames, file == null ? nullFile : file);
  }

  public void addDataProp(String propName) {
    addProp(propName, null, nullData);
  }

  public void addDataProp(String propName, byte[] data) {
    addProp(propName, null, data == null ? nullData : data);
  }

  public void addDataProp(String propName, String[] propSubNames, byte[] data) {
    addProp(propName, propSubNames, data == null ? nullData : data);
  }

  /**
   * Bit 1 marks constant, 2 transient, 4 silent and 0x100 multi; several bits may be set in one
   * call, and a name already in a list is not added twice.
   */
  public synchronized void addPropOptions(String propName, int options) {
    if ((options & 1) != 0) { // constant
      boolean addIt = true;
      if (itsConstantProps == null)
        itsConstantProps = new Vector();
      else if (itsConstantProps.contains(propName))
        addIt = false;
      if (addIt)
        itsConstantProps.addElement(propName);
    }
    if ((options & 2) != 0) { // transient
      boolean addIt = true;
      if (itsTransientProps == null)
        itsTransientProps = new Vector();
      else if (itsTransientProps.contains(propName))
        addIt = false;
      if (addIt)
        itsTransientProps.addElement(propName);
    }
    if ((options & 4) != 0) { // silent
      boolean addIt = true;
      if (itsSilentProps == null)
        itsSilentProps = new Vector();
      else if (itsSilentProps.contains(propName))
        addIt = false;
      if (addIt)
        itsSilentProps.addElement(propName);
    }
    if ((options & 0x100) != 0) { // multi
      boolean addIt = true;
      if (itsMultiProps == null)
        itsMultiProps = new Vector();
      else if (itsMultiProps.contains(propName))
        addIt = false;
      if (addIt)
        itsMultiProps.addElement(propName);
    }
  }

  /**
   * Merges another set into this one: names already here get the copied value, new names are
   * appended.
   */
  public void addFrom(FISTpropsObj fromProps) {
    dupFrom(fromProps);
  }

  private void doFailSet(String propName, Object prop) {
    doFailSet(propName, null, prop);
  }

  /**
   * The value is first reset to the typed sentinel and only then reported, so a failed typed set
   * leaves the name empty but keeps its type.
   */
  private void doFailSet(String propName, String[] propSubNames, Object prop) {
    setNullProp(propName, propSubNames);
    failedSetProp(propName, propSubNames, prop);
  }

  public void setBooleanProp(String propName, boolean val) {
    setBooleanProp(propName, null, val);
  }

  /**
   * Typed setters work only when the current value, matched with the same sub-name rules as
   * getProp, already has their type; otherwise doFailSet empties it.
   */
  public void setBooleanProp(String propName, String[] propSubNames, boolean val) {
    Boolean bVal = new Boolean(val);
    if (getProp(propName, propSubNames) instanceof Boolean)
      setProp(propName, propSubNames, bVal);
    else {
      doFailSet(propName, propSubNames, bVal);
    }
  }

  public void setIntegerProp(String propName, int val) {
    setIntegerProp(propName, null, val);
  }

  /**
   * An int is also accepted by a Double prop, which gets it widened, and by a menu, which selects
   * by value and counts a revision only when selectVal returns true.
   */
  public void setIntegerProp(String propName, String[] propSubNames, int val) {
    Object prop = getProp(propName, propSubNames);
    if (prop instanceof Integer) {
      setProp(propName, propSubNames, new Integer(val));
    }
    else if (prop instanceof Double) {
      setDoubleProp(propName, propSubNames, val);
    }
    else if (prop instanceof FISTmenuProp) {
      if (((FISTmenuProp) prop).selectVal(val))
        propRevised(propName);
    }
    else {
      doFailSet(propName, propSubNames, new Integer(val));
    }
  }

  public void setLongProp(String propName, long val) {
    setLongProp(propName, null, val);
  }

  public void setLongProp(String propName, String[] propSubNames, long val) {
    Long lVal = new Long(val);
    if (getProp(propName, propSubNames) instanceof Long)
      setProp(propName, propSubNames, lVal);
    else {
      doFailSet(propName, propSubNames, lVal);
    }
  }

  public void setDoubleProp(String propName, double val) {
    setDoubleProp(propName, null, val);
  }

  public void setDoubleProp(String propName, String[] propSubNames, double val) {
    Double dVal = new Double(val);
    if (getProp(propName, propSubNames) instanceof Double)
      setProp(propName, propSubNames, dVal);
    else {
      doFailSet(propName, propSubNames, dVal);
    }
  }

  public void setIntArrayProp(String propName, int[] val) {
    setIntArrayProp(propName, null, val);
  }

  public void setIntArrayProp(String propName, String[] propSubNames, int[] val) {
    if (getProp(propName, propSubNames) instanceof int[])
      setProp(propName, propSubNames, val == null ? nullIntArray : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setShortArrayProp(String propName, short[] val) {
    setShortArrayProp(propName, null, val);
  }

  public void setShortArrayProp(String propName, String[] propSubNames,
    short[] val) {
    if (getProp(propName, propSubNames) instanceof short[])
      setProp(propName, propSubNames, val == null ? nullShortArray : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setStringProp(String propName, String val) {
    setStringProp(propName, null, val);
  }

  /**
   * Converts the string to the current value's type. Booleans accept true/on and false/off in any
   * case; numbers are parsed; dates use the Date(String) constructor; URLs and files are built
   * from the string. Text that does not convert, for example "maybe" for a Boolean, falls to
   * doFailSet.
   */
  public void setStringProp(String propName, String[] propSubNames, String val) {
    Object prop = getProp(propName, propSubNames);
    if (prop instanceof String) {
      setProp(propName, propSubNames, val == null ? nullString : val);
      return;
    }
    else if (prop instanceof Boolean) {
      if ("true".equalsIgnoreCase(val) || "on".equalsIgnoreCase(val)) {
        setBooleanProp(propName, propSubNames, true);
        return;
      }
      else if ("false".equalsIgnoreCase(val) || "off".equalsIgnoreCase(val)) {
        setBooleanProp(propName, propSubNames, false);
        return;
      }
    }
    else if (prop instanceof Integer) {
      try {
        setIntegerProp(propName, propSubNames, Integer.parseInt(val));
        return;
      }
      catch (NumberFormatException nfe) {
      }
    }
    else if (prop instanceof Long) {
      try {
        setLongProp(propName, propSubNames, Long.parseLong(val));
        return;
      }
      catch (NumberFormatException nfe) {
      }
    }
    else if (prop instanceof Double) {
      try {
        setDoubleProp(propName, propSubNames, (Double.valueOf(val)).doubleValue());
        return;
      }
      catch (NumberFormatException nfe) {
      }
      catch (NullPointerException npe) {
      }
    }
    else if (prop instanceof FISTmenuProp) {
      // A menu selects by string and counts a revision only when select returns true; an unmatched
      // string is not treated as a failure.
      if (((FISTmenuProp) prop).select(val))
        propRevised(propName);
      return;
    }
    else if (prop instanceof Date) {
      try {
        setDateProp(propName, propSubNames, new Date(val));
        return;
      }
      catch (IllegalArgumentException e) {
      }
    }
    else if (prop instanceof URL) {
      try {
        setURLProp(propName, propSubNames, new URL(val));
        return;
      }
      catch (MalformedURLException e) {
      }
    }
    else if (prop instanceof File) {
      // A null string becomes a null File, which setFileProp turns into nullFile.
      setFileProp(propName, propSubNames, val == null ? null : new File(val));
      return;
    }
    else if (specialStringSet(prop, propName, propSubNames, val) == true) {
      return;
    }
    doFailSet(propName, propSubNames, val);
  }

  public void setMenuProp(String propName, FISTmenuProp val) {
    setMenuProp(propName, null, val);
  }

  public void setMenuProp(String propName, String[] propSubNames, FISTmenuProp val) {
    if (getProp(propName, propSubNames) instanceof FISTmenuProp)
      setProp(propName, propSubNames, val == null ? nullMenu : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setPositionProp(String propName, FISTposition val) {
    setPositionProp(propName, null, val);
  }

  public void setPositionProp(String propName, String[] propSubNames,
    FISTposition val) {
    if (getProp(propName, propSubNames) instanceof FISTposition)
      setProp(propName, propSubNames, val == null ? nullPosition : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setDimensionProp(String propName, FISTdimension val) {
    setDimensionProp(propName, null, val);
  }

  public void setDimensionProp(String propName, String[] propSubNames,
    FISTdimension val) {
    if (getProp(propName, propSubNames) instanceof FISTdimension)
      setProp(propName, propSubNames, val == null ? nullDimension : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setActionProp(String propName, FISTaction val) {
    setActionProp(propName, null, val);
  }

  public void setActionProp(String propName, String[] propSubNames,
    FISTaction val) {
    if (getProp(propName, propSubNames) instanceof FISTaction)
      setProp(propName, propSubNames, val == null ? nullAction : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setDateProp(String propName, Date val) {
    setDateProp(propName, null, val);
  }

  public void setDateProp(String propName, String[] propSubNames, Date val) {
    if (getProp(propName, propSubNames) instanceof Date)
      setProp(propName, propSubNames, val == null ? nullDate : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setURLProp(String propName, URL val) {
    setURLProp(propName, null, val);
  }

  public void setURLProp(String propName, String[] propSubNames, URL val) {
    if (getProp(propName, propSubNames) instanceof URL)
      setProp(propName, propSubNames, val == null ? nullURL : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setFileProp(String propName, File val) {
    setFileProp(propName, null, val);
  }

  public void setFileProp(String propName, String[] propSubNames, File val) {
    if (getProp(propName, propSubNames) instanceof File)
      setProp(propName, propSubNames, val == null ? nullFile : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  public void setDataProp(String propName, byte[] val) {
    setDataProp(propName, null, val);
  }

  public void setDataProp(String propName, String[] propSubNames, byte[] val) {
    if (getProp(propName, propSubNames) instanceof byte[])
      setProp(propName, propSubNames, val == null ? nullData : val);
    else {
      doFailSet(propName, propSubNames, val);
    }
  }

  /**
   * Typed getters return false, 0 or null when the name is missing, holds another type or a
   * container, or holds the sentinel; arrays and objects are returned as stored, not copied.
   */
  public boolean getBooleanProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof Boolean && prop != nullBoolean)
      return ((Boolean) prop).booleanValue();
    return false;
  }

  /**
   * A menu prop also answers as an integer, giving its selected value.
   */
  public int getIntegerProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof Integer && prop != nullInteger) {
      return ((Integer) prop).intValue();
    }
    else if (prop instanceof FISTmenuProp && prop != nullMenu) {
      return ((FISTmenuProp) prop).getSelVal();
    }
    return 0;
  }

  public long getLongProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof Long && prop != nullLong)
      return ((Long) prop).longValue();
    return 0;
  }

  public double getDoubleProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof Double && prop != nullDouble)
      return ((Double) prop).doubleValue();
    return 0;
  }

  public int[] getIntArrayProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof int[] && prop != nullIntArray)
      return (int[]) prop;
    return null;
  }

  public short[] getShortArrayProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof short[] && prop != nullShortArray)
      return (short[]) prop;
    return null;
  }

  /**
   * A menu prop also answers as a string, giving its selected string.
   */
  public String getStringProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof String && prop != nullString) {
      return (String) prop;
    }
    else if (prop instanceof FISTmenuProp && prop != nullMenu) {
      return ((FISTmenuProp) prop).getSelString();
    }
    return null;
  }

  public FISTmenuProp getMenuProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof FISTmenuProp && prop != nullMenu)
      return (FISTmenuProp) prop;
    return null;
  }

  public FISTposition getPositionProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof FISTposition && prop != nullPosition)
      return (FISTposition) prop;
    return null;
  }

  public FISTdimension getDimensionProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof FISTdimension && prop != nullDimension)
      return (FISTdimension) prop;
    return null;
  }

  public FISTaction getActionProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof FISTaction && prop != nullAction)
      return (FISTaction) prop;
    return null;
  }

  public Date getDateProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof Date && prop != nullDate)
      return (Date) prop;
    return null;
  }

  public URL getURLProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof URL && prop != nullURL)
      return (URL) prop;
    return null;
  }

  public File getFileProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof File && prop != nullFile)
      return (File) prop;
    return null;
  }

  public byte[] getDataProp(String propName) {
    Object prop = getProp(propName);
    if (prop instanceof byte[] && prop != nullData)
      return (byte[]) prop;
    return null;
  }

  /**
   * Like getStringProp but for one entry of a multi prop, chosen by index.
   */
  public String getStringMultiProp(String propName, int index) {
    Object prop = getMultiProp(propName, index);
    if (prop instanceof String && prop != nullString) {
      return (String) prop;
    }
    else if (prop instanceof FISTmenuProp && prop != nullMenu) {
      return ((FISTmenuProp) prop).getSelString();
    }
    return null;
  }

  /**
   * Ignores the revision number and returns every name, so saveTo writes all props even in its
   * incremental form.
   */
  public synchronized String[] getPropNamesRevisedAfter(int revisionNumber) {
    return getPropNames();
  }

  /**
   * Copies every non-transient prop into toProps through copyProp, then each category into the
   * target's category of the same name; categories missing in the target are skipped.
   */
  public synchronized void copyTo(FISTpropsObj toProps) {
    String[] propNames = getPropNames();
    if (propNames != null) {
      for (int i = 0; i < propNames.length; i++) {
        String propName = propNames[i];
        if (propIsTransient(propName) == false) {
          Object prop = getProp(propName);
          copyProp(propName, getPropSubNames(propName), prop, toProps);
        }
      }
    }
    String[] catNames = getCategoryNames();
    if (catNames != null) {
      for (int i = 0; i < catNames.length; i++) {
        String catName = catNames[i];
        FISTpropsObj catProps = getCategory(catName);
        FISTpropsObj toCatProps = toProps.getCategory(catName);
        if (toCatProps != null)
          catProps.copyTo(toCatProps);
      }
    }
  }

  /**
   * Writes props and then categories to the saver. With revision 0 sentinels are skipped; with any
   * other number includeNull is true, so typed-empty values are written as well.
   */
  public synchronized void saveTo(FISTsaver toFile, Hashtable fileList,
    int revisionNumber) {
    String[] propNames;
    if (revisionNumber == 0)
      propNames = getPropNames();
    else
      propNames = getPropNamesRevisedAfter(revisionNumber);
    if (propNames != null) {
      for (int i = 0; i < propNames.length; i++) {
        String propName = propNames[i];
        if (propIsTransient(propName) == false) {
          Object prop = getProp(propName);
          saveProp(propName, getPropSubNames(propName), prop, toFile, fileList,
            revisionNumber != 0);
        }
      }
    }
    String[] catNames = getCategoryNames();
    if (catNames != null) {
      for (int i = 0; i < catNames.length; i++) {
        String catName = catNames[i];
        FISTpropsObj catProps = getCategory(catName);
        // A category is written only in a full save or when its revision is newer than the given
        // number, enclosed by a "CAT" line with its name and an "ENDCAT" line.
        if (revisionNumber == 0
          || catProps.getRevision() > revisionNumber) {
          toFile.writeSet("CAT", null, catName);
          catProps.saveTo(toFile, fileList, revisionNumber);
          toFile.writeSet("ENDCAT");
        }
      }
    }
  }

  /**
   * Called when a monitored object reports a revision. A category only bumps this set's revision
   * with the flags false and true; a prop value is traced back to its name so the transient and
   * silent options and propChanged apply.
   */
  protected void monitoredObjRevised(FISTobj ob) {
    if (itsCategories != null && itsCategories.contains(ob)) {
      incRevision(false, true);
    }
    else if (itsProps.contains(ob)) {
      for (int i = 0; i < itsPropsV.size(); i++) {
        String propName = (String) itsPropsV.elementAt(i);
        // Hashtable.contains searches values, so the name is found by scanning the order list;
        // only the first name holding an equal value is revised.
        if (ob.equals(itsProps.get(propName))) {
          propRevised(propName);
          break;
        }
      }
    }
  }

  /**
   * Empties and drops every table and list, so methods that read itsProps or itsPropsV throw
   * NullPointerException afterwards; the inherited cleanup runs last.
   */
  protected void localDestroy() {
    if (itsCategories != null) {
      itsCategories.clear();
      itsCategories = null;
    }
    if (itsCategoriesV != null) {
      itsCategoriesV.removeAllElements();
      itsCategoriesV = null;
    }
    if (itsProps != null) {
      itsProps.clear();
      itsProps = null;
    }
    if (itsPropsSubNames != null) {
      itsPropsSubNames.clear();
      itsPropsSubNames = null;
    }
    if (itsPropsV != null) {
      itsPropsV.removeAllElements();
      itsPropsV = null;
    }
    if (itsConstantProps != null) {
      itsConstantProps.removeAllElements();
      itsConstantProps = null;
    }
    if (itsTransientProps != null) {
      itsTransientProps.removeAllElements();
      itsTransientProps = null;
    }
    if (itsSilentProps != null) {
      itsSilentProps.removeAllElements();
      itsSilentProps = null;
    }
    if (itsMultiProps != null) {
      itsMultiProps.removeAllElements();
      itsMultiProps = null;
    }
    super.localDestroy();
  }

}
