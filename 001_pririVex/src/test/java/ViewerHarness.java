import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Hosts the applet as a browser or javaws does: parameters and a document base through its own
 * AppletStub and AppletContext, the applet in a shown frame, init/start and stop/destroy.
 */
public class ViewerHarness implements AppletStub, AppletContext
{ public final unit4_consist_viewer itsApplet=new unit4_consist_viewer();
  public final Vector itsShownDocuments=new Vector();
  private final Map itsParams=new HashMap();
  private final Map itsStreams=new HashMap();
  private final URL itsBase;
  private Frame itsFrame;

  /** nameValues: parameter name, value, name, value, ... */
  public ViewerHarness(URL base,String... nameValues) {
    itsBase=base;
    for(int i=0;i+1<nameValues.length;i+=2) itsParams.put(nameValues[i].toLowerCase(),nameValues[i+1]);
  }
  public ViewerHarness start() {
    itsApplet.setStub(this);
    itsFrame=new Frame("viewer");
    itsFrame.add(itsApplet);
    itsFrame.setSize(1000,750);
    itsFrame.setVisible(true);
    itsApplet.init();
    itsApplet.start();
    itsFrame.validate();
    return this;
  }
  public void stop() {
    itsApplet.stop(); itsApplet.destroy();
    itsFrame.dispose();
  }
  public void cmd(String c) { itsApplet.ExtCmd(c); }
  public String query(String q) { return itsApplet.ExtQuery(q); }
  /** Waits until the query answers expected; returns the last answer. */
  public String waitFor(String q,String expected,long millis) throws InterruptedException {
    long end=System.currentTimeMillis()+millis;
    String r=query(q);
    while(!expected.equals(r) && System.currentTimeMillis()<end) { Thread.sleep(50); r=query(q); }
    return r;
  }
  /** What the applet shows now. */
  public BufferedImage snapshot() {
    BufferedImage img=new BufferedImage(itsApplet.getWidth(),itsApplet.getHeight(),BufferedImage.TYPE_INT_RGB);
    Graphics g=img.getGraphics(); itsApplet.printAll(g); g.dispose();
    return img;
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return itsBase; }
  public URL getCodeBase() { return itsBase; }
  public String getParameter(String name) { return (String)itsParams.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width,int height) { }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { return Collections.enumeration(Collections.singletonList(itsApplet)); }
  public void showDocument(URL url) { itsShownDocuments.addElement(url); }
  public void showDocument(URL url,String target) { itsShownDocuments.addElement(url); }
  public void showStatus(String status) { }
  public void setStream(String key,InputStream stream) { itsStreams.put(key,stream); }
  public InputStream getStream(String key) { return (InputStream)itsStreams.get(key); }
  public Iterator getStreamKeys() { return itsStreams.keySet().iterator(); }
}
