package pririVex.ps;

/**
 * key category findresource: pushes the instance, null when there is none.
 */
class BaseFISTpsReaderFindresourceOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object category = reader.pop();
    Object key = reader.pop();
    // A missing resource pushes null here rather than raising an error.
    reader.push(reader.findResource(category, key));
  }
}
