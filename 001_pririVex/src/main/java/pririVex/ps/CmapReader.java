package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.ps.ops.BaseBeginEnd;
import pririVex.ps.ops.endbfchar_op;
import pririVex.ps.ops.endbfrange_op;
import pririVex.ps.ops.endcmap_op;
import pririVex.ps.ops.endcodespacerange_op;

import java.util.Hashtable;

/**
 * Runs a CMap program (as a PDF font's ToUnicode stream holds) and keeps the map it builds.
 */
public class CmapReader extends BaseFISTpsReader {
  private Cmap itsCmap = null;

  /** begincmap starts a new map; the other begin operators open their section. */
  private static class BeginOp extends BaseBeginEnd implements FISTpsOp {
    private String itsSection;

    BeginOp(String section) {
      itsSection = section;
    }

    public void perform(FISTpsReader reader) {
      // A null section marks begincmap, which starts a fresh map as the reader's current cmap.
      if (itsSection == null) {
        reader.setCurrent("cmap", new StdFISTpsCmap());
      } else {
        begin(itsSection, reader);
      }
    }
  }

  public CmapReader(ByteFISTreader reader) {
    // The whole program runs in the constructor and the input is released afterwards, so getCmap
    // is ready as soon as the object exists.
    setInput(reader);
    readPs();
    setInput(null);
  }

  protected void populateDicts(Hashtable systemdict, Hashtable globaldict, Hashtable userdict,
                               Hashtable errordict) {
    super.populateDicts(systemdict, globaldict, userdict, errordict);
    // The begin operators share one class; each section has its own end operator.
    systemdict.put("begincmap", new BeginOp(null));
    systemdict.put("endcmap", new endcmap_op());
    systemdict.put("begincodespacerange", new BeginOp("codespacerange"));
    systemdict.put("endcodespacerange", new endcodespacerange_op());
    systemdict.put("beginbfchar", new BeginOp("bfchar"));
    systemdict.put("endbfchar", new endbfchar_op());
    systemdict.put("beginbfrange", new BeginOp("bfrange"));
    systemdict.put("endbfrange", new endbfrange_op());
  }

  /**
   * Without the CIDInit entry, findresource for it would push null, since a missing resource
   * pushes null.
   */
  protected void initResources() {
    super.initResources();
    // the CIDInit procedure set that CMap programs begin with
    defineResource("ProcSet", "CIDInit", new Hashtable());
  }

  /** endcmap hands the finished map here. */
  public void register(Object o) {
    // Any other object is ignored; when several maps arrive, the last one wins.
    if (o instanceof Cmap) {
      itsCmap = (Cmap)o;
    }
  }

  /**
   * Null when the program registered no map.
   */
  public Cmap getCmap() {
    return itsCmap;
  }
}
