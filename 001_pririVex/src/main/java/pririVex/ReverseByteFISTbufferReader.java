package pririVex;

// ==========================================================================

/**
 * Allows reading data from a ByteFISTbuffer in reverse order.
 *
 */

class ReverseByteFISTbufferReader
 extends BaseFIST
 implements ByteFISTreader
{
 private ByteFISTbuffer itsBuf;
 private int itsReadBufOffset; // offset within current read buffer
 private int itsReadBufIndex; // index for next buffer to read once READ EOF reached
 private byte[] itsReadBuffer;

 //
 ReverseByteFISTbufferReader(ByteFISTbuffer buf)
 {
  itsBuf = buf;
  itsReadBufIndex = itsBuf.getLastBufIndex();
  itsReadBuffer = itsBuf.getBuf(itsReadBufIndex);
  // The offset starts one before the end of the last buffer, so reading walks backwards from the
  // final byte.
  itsReadBufOffset = itsBuf.getBufLen(itsReadBuffer) - 1; // -> nxt char before EOF
  // A reference is taken only when there is something to read; readByte releases it once the
  // buffers run out.
  if(itsReadBuffer != null)
   ref(itsBuf);
 }

 // ---------------------------------------------------------------------------
 // ByteFISTreader interface:

 public int readByte()
 {
  int c;

  if(itsReadBuffer == null)
   return -1; // EOF already reached

  // A negative offset means the current buffer is used up, so the reader steps back to the buffer
  // before it.
  if(itsReadBufOffset < 0)
  {
   // previous buffer exhausted:
   itsReadBuffer = itsBuf.getBuf(--itsReadBufIndex);
   // If no earlier buffer exists, the reference is released here and EOF is returned from then on,
   // because itsReadBuffer stays null.
   if(itsReadBuffer != null)
    itsReadBufOffset = itsBuf.getBufLen(itsReadBuffer) - 1;
   else
   {
    // terminal reader; no buffer remaining:
    deref(itsBuf); // release buffer
    return -1;
   }
  }

  // The mask maps the signed byte to 0..255, so a 0xFF byte is never mistaken for the -1 EOF
  // value.
  c = (itsReadBuffer[itsReadBufOffset--] & 0xFF);
  return c;
 }

 // end of ByteFISTreader interface
 // ---------------------------------------------------------------------------

 protected void localDestroy()
 {
  itsBuf = null;
  itsReadBuffer = null;
  super.localDestroy();
 }
}
