package pririVex.ps;

/**
 * key instance category defineresource: defines the instance and pushes it.
 */
class BaseFISTpsReaderDefineresourceOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // Operands come off in reverse order: the category was pushed last.
    Object category = reader.pop();
    Object instance = reader.pop();
    Object key = reader.pop();
    reader.defineResource(category, key, instance);
    reader.push(instance);
  }
}
