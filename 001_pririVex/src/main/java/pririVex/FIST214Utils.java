/*
 * Gives the JVM's maximum heap size from Runtime.maxMemory.
 */
package pririVex;

public class FIST214Utils
{
  public static long getRuntimeMaxMemory()
  {
    return Runtime.getRuntime().maxMemory();
  }
}
