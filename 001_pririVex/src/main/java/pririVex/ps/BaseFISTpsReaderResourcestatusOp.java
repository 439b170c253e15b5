package pririVex.ps;

/**
 * key category resourcestatus: status size true for a defined resource, else false.
 */
class BaseFISTpsReaderResourcestatusOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object category = reader.pop();
    Object key = reader.pop();
    if (reader.findResource(category, key) != null) {
      // Status and size are always pushed as 0; only whether the resource exists is known.
      reader.push(0);
      reader.push(0);
      reader.push(true);
    } else {
      reader.push(false);
    }
  }
}
