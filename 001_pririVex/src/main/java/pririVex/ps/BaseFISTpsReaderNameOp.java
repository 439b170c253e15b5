package pririVex.ps;

/**
 * An executable name: looks itself up on the dictionary stack and executes what it finds.
 */
class BaseFISTpsReaderNameOp implements FISTpsOp {
  private String itsName;

  BaseFISTpsReaderNameOp(String name) {
    itsName = name;
  }

  String getName() {
    return itsName;
  }

  public void perform(FISTpsReader reader) {
    Object o = reader.lookup(itsName);
    // A null lookup counts as undefined; names the reader lists as no-ops are dropped silently,
    // the rest are reported.
    if (o != null) {
      reader.perform(o);
    } else if (!reader.noOp(itsName)) {
      System.out.println("UNDEFINED " + itsName);
    }
  }

  public String toString() {
    return itsName;
  }
}
