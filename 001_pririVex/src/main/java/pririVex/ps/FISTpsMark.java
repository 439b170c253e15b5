package pririVex.ps;

/**
 * The mark object on the operand stack (mark, [, <<).
 */
public interface FISTpsMark {
}
