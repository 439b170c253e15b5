package pririVex;

import java.io.InputStream;

/** Receives the status of an HTTP request made by FISTnetUtils */
public interface FISTnetResponseDest
{
  /** A redirect with the given code to the location loc was followed */
  public void addRedirect(int code,String loc);
  /**
   * The HTTP status code, such as 404; setResponseMessage gives the text that goes with it.
   */
  public void setResponseCode(int code);
  public void setResponseMessage(String msg);
  /** Reads the content sent with an error response */
  public void readResponseContent(InputStream in);
}
