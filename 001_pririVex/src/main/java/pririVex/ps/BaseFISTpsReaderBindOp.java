package pririVex.ps;

/**
 * Replaces the names in the procedure on top (and in the procedures within it) that stand for
 * operators by the operators themselves; the procedure stays on the stack.
 */
class BaseFISTpsReaderBindOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.peek(0);
    if (o instanceof FISTpsArray) {
      bind(reader, (FISTpsArray)o, 0);
    }
  }

  private void bind(FISTpsReader reader, FISTpsArray a, int depth) {
    // Bounds the descent, so a procedure that contains itself cannot recurse forever.
    if (depth > 32) {
      return;
    }
    for (int i = 0; i < a.length(); i++) {
      Object o = a.get(i);
      if (o instanceof BaseFISTpsReaderNameOp) {
        Object v = reader.lookup(((BaseFISTpsReaderNameOp)o).getName());
        // Names whose value is not an operator stay names.
        if (v instanceof FISTpsOp) {
          a.set(i, v);
        }
      } else if (o instanceof FISTpsArray && ((FISTpsArray)o).getExec()) {
        bind(reader, (FISTpsArray)o, depth + 1);
      }
    }
  }
}
