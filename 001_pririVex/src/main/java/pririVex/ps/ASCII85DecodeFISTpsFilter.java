package pririVex.ps;

/**
 * ASCII base-85: each group of five characters '!'..'u' gives four bytes, 'z' four zero bytes,
 * and "~>" ends the data; a final partial group of n characters gives n-1 bytes.
 */
public class ASCII85DecodeFISTpsFilter extends BaseFISTpsFilter {
  private int[] itsOut = new int[4];
  private int itsOutPos = 0;
  private int itsOutLen = 0;
  private boolean itsEOF = false;

  private void next() {
    long v = 0;
    int n = 0;
    itsOutPos = 0;
    itsOutLen = 0;
    while (n < 5) {
      int c = readC();
      // At '~', the next character is read as the '>' of the end marker without being checked.
      if (c < 0 || c == '~') {
        if (c == '~') {
          // the '>' of the end marker
          readC();
        }
        itsEOF = true;
        break;
      }
      // 'z' counts only at the start of a group; elsewhere it falls outside '!'..'u' and is
      // skipped.
      if (c == 'z' && n == 0) {
        itsOutLen = 4;
        for (int i = 0; i < 4; i++) {
          itsOut[i] = 0;
        }
        return;
      }
      // Whitespace and any other character outside the range are ignored.
      if (c < '!' || c > 'u') {
        continue;
      }
      // 85^5 exceeds 2^32, so the sum is kept in a long.
      v = v * 85 + (c - '!');
      n++;
    }
    // No characters leaves the output empty, so readByte returns -1.
    if (n == 0) {
      return;
    }
    int len = n - 1;
    // A partial group is padded with 'u' (84) before its bytes are taken.
    for (int i = n; i < 5; i++) {
      v = v * 85 + 84;
    }
    // The most significant byte comes first.
    for (int i = 3; i >= 0; i--) {
      itsOut[i] = (int)(v & 0xff);
      v >>= 8;
    }
    itsOutLen = len;
  }

  public int readByte() {
    if (itsOutPos >= itsOutLen) {
      if (itsEOF) {
        return -1;
      }
      next();
      if (itsOutPos >= itsOutLen) {
        return -1;
      }
    }
    return itsOut[itsOutPos++];
  }
}
