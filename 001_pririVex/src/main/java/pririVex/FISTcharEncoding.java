/*
 * Maps character codes to Unicode and back, flagging double-byte encodings.
 */
package pririVex;

public interface FISTcharEncoding extends FISTobj
{
    boolean doubleByte ();
    int getUnicode (int c);
    int getCharacter (int u);
}
