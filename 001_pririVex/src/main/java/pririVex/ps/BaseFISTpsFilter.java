package pririVex.ps;

import pririVex.BaseFIST;
import pririVex.ByteFISTreader;

import java.util.Hashtable;

/**
 * Base of the filters: reads the encoded bytes from the source and is itself the decoded file.
 */
public class BaseFISTpsFilter extends BaseFIST implements FISTpsFilter {
  private ByteFISTreader itsSource = null;

  /**
   * Pops the parameter dictionary when one is on top of the stack; null otherwise.
   */
  protected static Hashtable popParms(FISTpsReader reader) {
    // Leaves the stack unchanged when the top is not a dictionary.
    if (reader.getDepth() > 0 && reader.peek(0) instanceof Hashtable) {
      return (Hashtable)reader.pop();
    }
    return null;
  }

  public void init(FISTpsReader reader) {
    // The base filter uses no parameters, but a parameter dictionary is still removed so that it
    // does not stay on the stack.
    popParms(reader);
  }

  public void setSource(ByteFISTreader source) {
    itsSource = source;
  }

  protected ByteFISTreader getSource() {
    return itsSource;
  }

  public Object getFile() {
    return this;
  }

  protected int readC() {
    // With no source, reading gives end of data.
    if (itsSource == null) {
      return -1;
    }
    return itsSource.readByte();
  }

  public int readByte() {
    return readC();
  }

  protected void localDestroy() {
    itsSource = null;
    super.localDestroy();
  }
}
