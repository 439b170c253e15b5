/*
 * Gives doubles one at a time, with an end test meant to run before each read.
 */
package pririVex;

public abstract interface DoubleFISTreader {
  public abstract double readDouble();
  
  public abstract boolean atEOF();
}
