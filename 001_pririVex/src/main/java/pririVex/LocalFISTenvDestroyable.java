package pririVex;

/**
 * An object registered with LocalFISTenvironment.addDestroyable; it is told when the environment
 * of its applet is destroyed.
 */
public interface LocalFISTenvDestroyable
{
  /**
   * Called once per registration by destroyLocal, latest registered first; a RuntimeException
   * thrown here is logged and the others are still told.
   */
  public void localFISTenvDestroy();
}
