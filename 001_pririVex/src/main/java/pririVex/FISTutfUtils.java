/*
 * Encodes Unicode code points as UTF-8 bytes onto a ByteFISTwriter, either one value at a time or
 * by draining a CharFISTreader until it returns a negative value.
 */
package pririVex;

/////////////////////////////////////////////////////////////////////////////////////////
///=========================================================================FISTutfUtils===
/////////////////////////////////////////////////////////////////////////////////////////

/** FISTchar-based readers provide Unicode characters; this helper class allows conversion to
 *  a UTF-8 encoded byte writer */
public class FISTutfUtils
{
 /**
  * Writes 1 to 4 bytes chosen by the ranges below; negative values and values at or above 0x200000
  * write nothing. Example: 0xE9 is below 0x800, so it becomes 0xC3 then 0xA9.
  */
 public static void encodeUTF8 (int ch,ByteFISTwriter writer)
 {
  if(writer==null) return;
  // invalid?
  if(ch<0)return;
  // 0x00000000..0x0000007F -> 00...7F
  if(ch<0x80) { writer.writeByte((byte)ch); return; }
  // 0x00000080..0x000007FF -> C0...DF
  if(ch<0x800) {
    writer.writeByte((byte)(0xC0|(ch>>6)));
    writer.writeByte((byte)(0x80|(ch&0x3F)));
    return;
  }
  // 0x00000800..0x0000FFFF -> E0...EF
  if(ch<0x10000) {
    // Three bytes carry 4+6+6 bits of the value; for 0x20AC this gives 0xE2, 0x82, 0xAC.
    writer.writeByte((byte)(0xE0|(ch>>12)));
    writer.writeByte((byte)(0x80|((ch>>6)&0x3F)));
    writer.writeByte((byte)(0x80|(ch&0x3F)));
    return;
  }
  // 0x00010000..0x001FFFFF -> F0...F7
  if(ch<0x200000) {
    writer.writeByte((byte)(0xF0|(ch>>18)));
    writer.writeByte((byte)(0x80|((ch>>12)&0x3F)));
    writer.writeByte((byte)(0x80|((ch>>6)&0x3F)));
    writer.writeByte((byte)(0x80|(ch&0x3F)));
    return;
  }
 }

 public static void encodeUTF8 (CharFISTreader reader,ByteFISTwriter writer)
 {
  if(reader==null||writer==null) return;
  int ch;
  for(;;) {
    // A negative readChar result ends the loop; each non-negative value is encoded in the order
    // read.
    if((ch=reader.readChar())<0) break;
    encodeUTF8(ch,writer);
  }
 }
}
