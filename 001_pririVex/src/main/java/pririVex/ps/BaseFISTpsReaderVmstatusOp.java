package pririVex.ps;

/**
 * Pushes save level 0, and used and maximum memory taken from the Java heap.
 */
class BaseFISTpsReaderVmstatusOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Runtime rt = Runtime.getRuntime();
    reader.push(0);
    // Capped at Integer.MAX_VALUE because the heap figures are longs and can exceed an int.
    reader.push((int)Math.min(Integer.MAX_VALUE, rt.totalMemory() - rt.freeMemory()));
    reader.push((int)Math.min(Integer.MAX_VALUE, rt.maxMemory()));
  }
}
