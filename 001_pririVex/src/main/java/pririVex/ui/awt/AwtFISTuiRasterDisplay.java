/*
 * Shows a raster image inside an optional border on an AWT canvas, and turns mouse, key, wheel and
 * popup-menu input into pan, zoom and rotate calls on a transform writer and notifications to a
 * display controller. setRaster chooses how the raster is drawn: an image bufferer when Java 2 is
 * available and the bufferer accepts the raster, otherwise a plain AWT image. update first tries
 * the bufferer's draw when a screen is attached, then falls back to filling with the clear colour
 * or drawing an image. With a screen set, raw mouse events go to it first, and only the presses it
 * doesn't claim reach the pan/zoom/select logic. Controller, transform writer and screen may each
 * be null, and the shown paths check for that before use.
 */
package pririVex.ui.awt;

import pririVex.FISTdateUtils;
import pririVex.FISTobj;
import pririVex.LocalFISTenvironment;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterScreen;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.imaging.awt.AwtFISTrasterImageBufferer;
import pririVex.ui.FISTuiRasterDisplay;
import pririVex.ui.FISTuiRasterDisplayController;
import pririVex.ui.FISTuiWheelDest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

/**
*  Raster display.
*
*/
public class AwtFISTuiRasterDisplay extends AwtFISTuiCanvas
  implements FISTuiRasterDisplay, FISTuiWheelDest, ActionListener {

  /**
   * Receives resize, cursor, click, key, rectangle, undo/redo and menu notifications; every call
   * through it is guarded by a null check.
   */
  private FISTuiRasterDisplayController itsController = null;

  /**
   * Pixels reserved on each side of the raster; a negative value is treated as 0 when resizing and
   * painting.
   */
  private int itsBorderWidth = 0;
  private Color itsBorderFocusedRgbColor;
  private Color itsBorderUnfocusedRgbColor;
  private int itsClearRGB;
  private Color itsClearColor;

  /**
   * Set once in the constructor; it decides whether a bufferer may be created and what canScreen
   * reports.
   */
  private boolean itsJava2;
  private boolean itsUpdateDebug = false;
  private FISTraster itsRaster = null;
  private Image itsRasterImage = null;
  private AwtFISTrasterImageBufferer itsRasterImageBufferer = null;
  private boolean itsRasterPending = false;
  /**
   * While true, update fills the inner area with the clear colour instead of drawing the raster;
   * setRaster and reloadRaster reset it and repaint.
   */
  private boolean itsClearDisplay = false;
  private FISTrasterTransformWriter itsTransformWriter = null;
  private boolean itsReverseArrowKeys = false;
  private boolean itsDragRectMode = false;
  private boolean itsClickZoomMode = false;
  private double itsClickZoomScale = 200.0;
  private int itsSelectMode = 0;
  private boolean itsWatchCursorPos = false;
  private boolean itsWatchMouseClicks = false;
  /**
   * Set once a drag leaves the press point, which suppresses the click report on release.
   */
  private boolean itsClickingModified;
  /**
   * Press position; during a shift-drag it moves to each drag point so every zoom step is relative
   * to the last one.
   */
  private int itsDragX, itsDragY;
  /**
   * Offset already panned during the current drag, so each drag event pans only the new increment.
   */
  private int itsDragX2, itsDragY2;
  /**
   * Snapshot of the select mode taken at press, so a mode change during a drag doesn't change how
   * it ends.
   */
  private int itsDragSelect;
  private boolean itsDragMeta;
  /**
   * Last mouse-up position, where the popup menu is shown.
   */
  private int itsPopupX = 0, itsPopupY = 0;
  private boolean itsBorderRequiresRedraw = true;
  private boolean itsFocus = false;
  private PopupMenu itsMenu;
  private String[] itsMenuItems;
  private FISTrasterScreen itsScreen = null;
  private boolean itsScreenMousing = false;
  /**
   * Tracked only so mouseExit can tell the screen whether a button is held.
   */
  private boolean itsMouseDown = false;

  public AwtFISTuiRasterDisplay() {
    setMinSize(1, 1);
    itsBorderWidth = 0;
    itsClearRGB = 0;
    itsClearColor = Color.black;
    itsJava2 =  LocalFISTenvironment.platformSupportsJava2();
    // A value of "true" or "yes", in any case, makes update print its clip bounds for each call.
    String prop = LocalFISTenvironment.getProp("ui.display_update_debug");
    if (prop != null && (prop.equalsIgnoreCase("true") || prop.equalsIgnoreCase("yes"))) {
      itsUpdateDebug = true;
    }
    setEnduringFocus(true);
  }

  /**
   * Passes the inner size to the controller: for a 200 x 150 component with border 3 it reports
   * 194 x 144, and the minimum size of 7 x 7 keeps at least one inner pixel.
   */
  protected void doResize(int width, int height) {
    int border = itsBorderWidth;
    if (border < 0) border = 0;
    setMinSize(1 + 2 * border, 1 + 2 * border);
    width = width - 2 * border;
    height = height - 2 * border;
    if (itsController != null) itsController.displayResized(this, width, height);
  }

  /**
   * Re-runs the resize from the current size; setBorder uses it so the controller learns the new
   * inner size.
   */
  protected void doResize() {
    Dimension d = size();
    if (d != null) doResize(d.width, d.height);
  }

  protected int getBorderWidth() {
    return itsBorderWidth;
  }

  protected int getClearRGB() {
    return itsClearRGB;
  }

  protected Color getClearColor() {
    return itsClearColor;
  }

  protected FISTraster getRaster() {
    return itsRaster;
  }

  protected boolean getRasterPending() {
    return itsRasterPending;
  }

  protected FISTrasterTransformWriter getXformWriter() {
    return itsTransformWriter;
  }

  protected void borderRequiresRedraw() {
    itsBorderRequiresRedraw = true;
  }

  /**
   * Subclass hook, called only after a raster has been drawn and never while the display is
   * cleared.
   */
  protected void extraUpdate(Graphics g) {}

  public void setDisplayController(FISTuiRasterDisplayController c) {
    itsController = c;
  }

  /**
   * Fixed values; nothing here measures the screen.
   */
  public double getDisplayDPI() {
    return 96.0;
  }

  public double getDisplayPixelAspectRatio() {
    return 1.0;
  }

  public void setClearColor(int rgb) {
    itsClearRGB = rgb;
    itsClearColor = new Color(itsClearRGB);
  }

  /**
   * A new width goes through a resize so the controller sees the new inner area; the same width
   * only repaints the outline in the new colours.
   */
  public void setBorder(int width, int focusedRGBColor, int unfocusedRGBColor) {
    itsBorderFocusedRgbColor = new Color(focusedRGBColor);
    itsBorderUnfocusedRgbColor = new Color(unfocusedRGBColor);
    if (width != itsBorderWidth) {
      itsBorderWidth = width;
      doResize();
    } else {
      itsBorderRequiresRedraw = true;
      repaint();
    }
  }

  /**
   * Only a different raster object releases the old image and bufferer and builds new ones;
   * passing the same raster just ends the pending and cleared states.
   */
  public void setRaster(FISTraster raster) {
    boolean repaint = false;

    itsRasterPending = false;

    if (itsClearDisplay) {
      itsClearDisplay = false;
      repaint = true;
    }

    if (raster != itsRaster) {
      if (itsRasterImage != null) {
        destroyImage(itsRasterImage);
        itsRasterImage = null;
      }
      if (itsRasterImageBufferer != null) {
        itsRasterImageBufferer.destroy();
        itsRasterImageBufferer = null;
      }
      itsRaster = raster;
      if (itsRaster != null) {
        // The new bufferer is given the current screen so an attached screen keeps working across
        // raster changes.
        if (itsJava2 && AwtFISTrasterImageBufferer.canBuffer(itsRaster)) {
          itsRasterImageBufferer = new AwtFISTrasterImageBufferer(itsRaster);
          if (itsScreen != null) itsRasterImageBufferer.setScreen(itsScreen);
        }
        // Falls back to an AWT image when no bufferer could be made; prepareImage starts preparing
        // it before the first paint.
        if (itsRasterImageBufferer == null) {
          itsRasterImage = createImage(itsRaster);
          if (itsRasterImage != null) prepareImage(itsRasterImage, null);
        }
      }
      repaint = true;
    }

    if (repaint) repaint();
  }

  /**
   * Refreshes the current raster's content without rebuilding: the AWT image is flushed and
   * prepared again and the bufferer reloaded, repainting only when one of these exists or the
   * clear state was dropped.
   */
  public void reloadRaster() {
    boolean repaint = false;

    itsRasterPending = false;

    if (itsClearDisplay) {
      itsClearDisplay = false;
      repaint = true;
    }

    if (itsRasterImage != null) {
      itsRasterImage.flush();
      prepareImage(itsRasterImage, null);
      repaint = true;
    }

    if (itsRasterImageBufferer != null) {
      itsRasterImageBufferer.reload();
      repaint = true;
    }

    if (repaint) repaint();
  }

  public void rasterPending() {
    itsRasterPending = true;
  }

  /**
   * Calling again while already cleared does nothing; with a screen and bufferer, the bufferer is
   * cleared too, because update draws through it first.
   */
  public void clearDisplay() {
    if (! itsClearDisplay) {
      itsClearDisplay = true;
      if (itsScreen != null && itsRasterImageBufferer != null)
        itsRasterImageBufferer.clear(itsClearRGB);
      repaint();
    }
  }

  public void setTransformWriter(FISTrasterTransformWriter x) {
    itsTransformWriter = x;
  }

  public void setReverseArrowKeys(boolean b) {
    itsReverseArrowKeys = b;
  }

  public void setDragRectMode(boolean b) {
    itsDragRectMode = b;
  }

  public void setClickZoomMode(boolean b) {
    itsClickZoomMode = b;
  }

  public void setClickZoomScale(double s) {
    itsClickZoomScale = s;
  }

  public void setSelectMode(int select_mode) {
    itsSelectMode = select_mode;
  }

  public void setWatchCursorPos(boolean b) {
    itsWatchCursorPos = b;
  }

  public void setWatchMouseClicks(boolean b) {
    itsWatchMouseClicks = b;
  }

  /**
   * Any earlier menu is removed first, so a null array only dismisses it. A "[dis]" prefix (5
   * characters) is stripped and the item disabled, and null entries become separators.
   */
  public void displayPopupMenu(String[] items) {
    if (itsMenu != null) {
      remove(itsMenu);
      itsMenu = null;
    }

    if (items == null) return;

    PopupMenu m = new PopupMenu();
    for (int i = 0; i < items.length; i++) {
      String item = items[i];
      if (item != null) {
        boolean dis = false;
        if (item.startsWith("[dis]")) {
          item = item.substring(5);
          dis = true;
        }
        MenuItem mi = new MenuItem(translate(item));
        // The action command is the index into the original array, separators included, so
        // actionPerformed can hand that index back with the same array.
        mi.setActionCommand("" + i);
        if (dis) mi.setEnabled(false);
        m.add(mi);
      } else {
        m.addSeparator();
      }
    }

    add(m);
    m.addActionListener(this);

    itsMenu = m;
    itsMenuItems = items;

    m.show(this, itsPopupX, itsPopupY);
  }

  public boolean canScreen() {
    return itsJava2;
  }

  /**
   * Switches reference and monitoring from the old screen to the new one, then passes it to the
   * bufferer and re-applies the clear colour if the display is cleared.
   */
  public void setScreen(FISTrasterScreen screen) {
    if (screen != itsScreen) {
      unmonitor(itsScreen);
      deref(itsScreen);
      itsScreen = screen;
      ref(itsScreen);
      if (itsRasterImageBufferer != null) {
        itsRasterImageBufferer.setScreen(itsScreen);
        if (itsClearDisplay) {
          itsRasterImageBufferer.clear(itsClearRGB);
        }
      }
      monitor(itsScreen);
    }
  }

  /**
   * A revision of the attached screen reloads the bufferer's screen layer and repaints; without a
   * bufferer it is ignored.
   */
  protected void monitoredObjRevised(FISTobj o) {
    if (o == itsScreen) {
      if (itsRasterImageBufferer != null) {
        itsRasterImageBufferer.reloadScreen();
        repaint();
      }
    }
  }

  public void enable() {
    super.enable();
    repaint();
  }

  public void disable() {
    super.disable();
    repaint();
  }

  public Dimension preferredSize() {
    return super.preferredSize();
  }

  /**
   * The old size is read before super.reshape changes it, so only a real size change notifies the
   * controller; moves alone don't.
   */
  public void reshape(int x, int y, int width, int height) {
    Dimension d = size();
    boolean resized = d == null || width != d.width || height != d.height;
    super.reshape(x, y, width, height);
    if (resized) doResize(width, height);
  }

  /**
   * A full paint may have lost the outline, so the flag is set to make update redraw it.
   */
  public void paint(Graphics g) {
    itsBorderRequiresRedraw = true;
    update(g);
  }

  public void update(Graphics g) {

    if (itsUpdateDebug) {
      String s = "DISPLAY ";
      Date d = new Date();
      s = s + FISTdateUtils.getDate(d, "yyyymmdd") + " ";
      s = s + FISTdateUtils.getTime(d, "hhmmssmms") + " ";
      Rectangle r = g.getClipBounds();
      if (r != null) {
        System.out.println(s + " update x=" + r.x + " y=" + r.y + " width=" + r.width + " height=" + r.height);
      } else {
        System.out.println(s + " update noclip");
      }
    }

    Dimension d = size();
    if (d == null) return;

    int border = itsBorderWidth;
    if (border < 0) border = 0;

    // The bufferer's draw is used only when a screen is attached and draw returns true; otherwise
    // the fallback prefers the bufferer's image over the AWT image.
    if (itsScreen == null || itsRasterImageBufferer == null || ! itsRasterImageBufferer.draw(g, border, border)) {
      if (itsClearDisplay) {
        g.setColor(itsClearColor);
        // Fills the inner area only: a 100 x 80 component with border 2 gives fillRect(2, 2, 96,
        // 76).
        g.fillRect(border, border, d.width - 2 * border, d.height - 2 * border);
      } else {
        Image image = null;
        if (itsRasterImageBufferer != null) image = itsRasterImageBufferer.getImage();
        if (image == null) image = itsRasterImage;
        if (image != null) {
          g.drawImage(image, border, border, this);
          extraUpdate(g);
        }
      }
    } else {
      if (! itsClearDisplay) extraUpdate(g);
    }

    // The outline is a single one-pixel rectangle at the outer edge whatever the border width, and
    // is redrawn only when flagged.
    if (itsBorderRequiresRedraw) {
      itsBorderRequiresRedraw = false;
      if (border > 0) {
        g.setColor(itsFocus ? itsBorderFocusedRgbColor : itsBorderUnfocusedRgbColor);
        g.drawRect(0, 0, d.width - 1, d.height - 1);
      }
    }
  }

  /**
   * Focus changes trigger a repaint only when a border exists, since only its colour depends on
   * focus.
   */
  public boolean gotFocus(Event evt, Object obj) {
    itsFocus = true;
    if (itsBorderWidth > 0) {
      itsBorderRequiresRedraw = true;
      repaint();
    }
    return super.gotFocus(evt, obj);
  }

  public boolean lostFocus(Event evt, Object obj) {
    itsFocus = false;
    if (itsBorderWidth > 0) {
      itsBorderRequiresRedraw = true;
      repaint();
    }
    return super.lostFocus(evt, obj);
  }

  protected boolean doMouseEnter(Event evt, int x, int y) {
    return true;
  }

  protected boolean doMouseExit(Event evt, int x, int y) {
    return true;
  }

  protected boolean doMouseMove(Event evt, int x, int y) {
    if (itsWatchCursorPos && itsController != null) itsController.cursorPosChange(this, x, y);
    return true;
  }

  /**
   * Without a transform writer the press is not consumed and no drag state is recorded.
   */
  protected boolean doMouseDown(Event evt, int x, int y) {
    if (itsTransformWriter == null) return false;
    itsClickingModified = false;
    itsDragX = x;
    itsDragY = y;
    itsDragX2 = itsDragY2 = 0;
    itsDragSelect = itsSelectMode;
    // Ctrl or meta inverts drag-rect mode: with the mode on and ctrl held, the result is false and
    // the drag pans.
    itsDragMeta = ((evt.modifiers & (Event.CTRL_MASK | Event.META_MASK)) != 0) ^ itsDragRectMode;
    if (itsDragSelect > 0) {
      startRect(x, y);
    } else if (itsDragMeta) {
      startRect(x, y);
    }
    return true;
  }

  protected boolean doMouseDrag(Event evt, int x, int y) {
    FISTrasterTransformWriter xf = itsTransformWriter;
    if (xf == null) return false;

    if (x != itsDragX || y != itsDragY) itsClickingModified = true;

    // Drag handling in priority order: live selection rectangle, drawn rectangle, shift-drag zoom,
    // then plain pan.
    if (itsDragSelect > 0) {
      int[] r = liveRect(x, y);
      if (r != null && itsController != null) itsController.selectRect(this, r[0], r[1], r[2], r[3]);
    } else if (itsDragMeta) {
      drawRect(x, y);
    } else if ((evt.modifiers & Event.SHIFT_MASK) != 0) {
      // Zoom percent from vertical movement since the last point: 10 px up gives 100 + 50 = 150
      // (the cap), 10 px down gives 100 - 20 = 80, never below 50.
      int t;
      if (y < itsDragY) {
        t = 100 - 5 * (y - itsDragY);
        if (t > 150) t = 150;
      } else {
        t = 100 - 2 * (y - itsDragY);
        if (t < 50) t = 50;
      }
      xf.scaleZoom(t);
      itsDragX = x;
      itsDragY = y;
    } else {
      // Pans only the change since the last event: pressed at x 100, a drag to 105 pans 5, then a
      // drag to 108 pans 3.
      xf.pan(-itsDragX2 + (x - itsDragX), -itsDragY2 + (y - itsDragY));
      itsDragX2 = x - itsDragX;
      itsDragY2 = y - itsDragY;
    }

    return true;
  }

  protected boolean doMouseUp(Event evt, int x, int y) {
    // Recorded before the writer check, so the popup position updates even when no transform
    // writer is set.
    itsPopupX = x;
    itsPopupY = y;

    if (itsTransformWriter == null) return false;

    boolean click = true;

    if (itsDragSelect > 0) {
      if (itsController != null) itsController.finishSelectingRect(this);
    } else if (itsDragMeta) {
      // A finished rectangle is never a click; only rectangles at least 4 x 4 reach the
      // controller.
      int[] r = finishRect();
      if (r != null) {
        click = false;
        if (r[2] >= 4 && r[3] >= 4 && itsController != null)
          itsController.displayRect(this, r[0], r[1], r[2], r[3]);
      }
    }

    // Reports a click at the press position only when the mouse didn't move, with flags for shift
    // and for ctrl or meta.
    if (click && ! itsClickingModified && itsWatchMouseClicks && itsController != null)
      itsController.mouseClick(this, itsDragX, itsDragY, (evt.modifiers & Event.SHIFT_MASK) != 0,
                                                         (evt.modifiers & (Event.CTRL_MASK | Event.META_MASK)) != 0);

    return true;
  }

  public boolean mouseEnter(Event evt, int x, int y) {
    if (itsScreen != null) itsScreen.mouseEnter();
    return doMouseEnter(evt, x, y);
  }

  public boolean mouseExit(Event evt, int x, int y) {
    if (itsScreen != null) itsScreen.mouseExit(itsMouseDown);
    return doMouseExit(evt, x, y);
  }

  public boolean mouseMove(Event evt, int x, int y) {
    if (itsScreen != null) itsScreen.mouseOver(x, y);
    return doMouseMove(evt, x, y);
  }

  /**
   * If the screen claims the press, the drag and release of that gesture go to it as well, and the
   * doMouse methods are skipped.
   */
  public boolean mouseDown(Event evt, int x, int y) {
    itsMouseDown = true;
    if (itsScreen != null) {
      itsScreenMousing = itsScreen.mouseDown(x, y);
      if (itsScreenMousing) return true;
    }
    return doMouseDown(evt, x, y);
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    if (itsScreen != null && itsScreenMousing) {
      itsScreen.mouseDrag(x, y);
      return true;
    }
    return doMouseDrag(evt, x, y);
  }

  public boolean mouseUp(Event evt, int x, int y) {
    itsMouseDown = false;
    if (itsScreen != null && itsScreenMousing) {
      itsScreen.mouseUp();
      itsScreenMousing = false;
      return true;
    }
    return doMouseUp(evt, x, y);
  }

  public boolean isFocusTraversable() {
    return true;
  }

  /**
   * The controller sees the key first, mapped to special codes (arrows 1 to 4, insert 6, home/end
   * 11/12, page up/down 21/22) with a modifier mask of shift 1, ctrl 2, alt 4; ctrl+shift+up gives
   * special 1, key 1, modifiers 3. If it returns true, the default handling is skipped.
   */
  public boolean keyDown(Event evt, int key) {
    if (itsController != null) {

      // 1 when the key was mapped to a special key code, 0 for a plain key
      int special = 1;
      int mappedKey;
      switch (key) {
        case Event.HOME: mappedKey = 11; break;
        case Event.END: mappedKey = 12; break;
        case Event.PGUP: mappedKey = 21; break;
        case Event.PGDN: mappedKey = 22; break;
        case Event.UP: mappedKey = 1; break;
        case Event.DOWN: mappedKey = 2; break;
        case Event.LEFT: mappedKey = 3; break;
        case Event.RIGHT: mappedKey = 4; break;
        case Event.INSERT: mappedKey = 6; break;
        default: special = 0; mappedKey = key; break;
      }

      int modifiers = 0;
      if ((evt.modifiers & Event.SHIFT_MASK) != 0) modifiers |= 1;
      if ((evt.modifiers & Event.CTRL_MASK) != 0) modifiers |= 2;
      if ((evt.modifiers & Event.ALT_MASK) != 0) modifiers |= 4;
      if (itsController.keyClick(this, special, mappedKey, modifiers)) return true;
    }

    FISTrasterTransformWriter xf = itsTransformWriter;
    if (xf == null) return false;

    int i = 0, j = 0;
    // Default keys: shift+up/down zoom to 110 or 90, ctrl+left/right rotate by 90 degrees, plain
    // arrows pan 10 px, 25 and 26 ask the controller for redo and undo; any other key returns
    // false.
    switch (key) {
      case Event.UP:
        if ((evt.modifiers & Event.SHIFT_MASK) != 0) {
          xf.scaleZoom(110);
        } else {
          j = -10;
        }
        break;
      case Event.DOWN:
        if ((evt.modifiers & Event.SHIFT_MASK) != 0) {
          xf.scaleZoom(90);
        } else {
          j = 10;
        }
        break;
      case Event.LEFT:
        if ((evt.modifiers & Event.CTRL_MASK) != 0) {
          xf.coarseRotate(-90);
        } else {
          i = -10;
        }
        break;
      case Event.RIGHT:
        if ((evt.modifiers & Event.CTRL_MASK) != 0) {
          xf.coarseRotate(90);
        } else {
          i = 10;
        }
        break;
      case 25:         // redo
        if (itsController != null) itsController.requestRedo(this);
        break;
      case 26:         // undo
        if (itsController != null) itsController.requestUndo(this);
        break;
      default:
        return false;
    }

    if (i != 0 || j != 0) {
      // Reversal applies only to arrow pans, not to zoom or rotation.
      if (itsReverseArrowKeys) {
        i = -i;
        j = -j;
      }
      xf.pan(i, j);
    }

    return true;
  }

  /**
   * Scrolls vertically 10 px per wheel unit: a delta of 3 pans (0, -30).
   */
  public void wheelRot(int delta) {
    FISTrasterTransformWriter xf = itsTransformWriter;
    if (xf != null) xf.pan(0, -delta * 10);
  }

  /**
   * Events are ignored when no menu is current; a non-numeric or negative command is dropped, and
   * otherwise the controller gets the stored item array with the chosen index.
   */
  public void actionPerformed(ActionEvent evt) {

    if (itsMenu == null) return;

    String s = evt.getActionCommand();
    if (s != null) {
      try {
        int i = Integer.parseInt(s);
        if (i >= 0) {
          FISTuiRasterDisplayController c = itsController;
          if (c != null) c.menuChoice(this, itsMenuItems, i);
        }
      } catch (NumberFormatException ex) {}
    }
  }

  /**
   * Destroys the bufferer and drops the other references before the superclass tears down the
   * canvas.
   */
  public void destroy() {

    itsController = null;
    itsBorderFocusedRgbColor = null;
    itsBorderUnfocusedRgbColor = null;
    itsClearColor = null;
    itsRaster = null;
    itsRasterImage = null;
    if (itsRasterImageBufferer != null) {
      itsRasterImageBufferer.destroy();
      itsRasterImageBufferer = null;
    }
    itsTransformWriter = null;
    itsMenu = null;
    itsMenuItems = null;
    itsScreen = null;

    super.destroy();
  }
}
