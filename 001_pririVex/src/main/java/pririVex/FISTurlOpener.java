package pririVex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/////////////////////////////////////////////////////////////////////////////////////////
///=========================================================================FISTurlOpener===
/////////////////////////////////////////////////////////////////////////////////////////

/** FISTurlOpener allows an FISTavaldProxy to override how connections and streams are opened
 *  for URLs at the FISTbase level */
public interface FISTurlOpener
{
  /**
   * Implementations decide how connections are made for every URL opened at this level.
   */
  public URLConnection openConnection(URL url) throws IOException;
  /**
   * The caller owns the returned stream and must close it.
   */
  public InputStream openStream(URL url) throws IOException;
}
