/*
 * Text area that draws styled text itself and hands editing to its superclass's editing mode.
 * While not editing, the scroll offset is itsPos; while editing, getPos and setPos route to the
 * editing position instead. configSbar keeps the offset within zero to total height minus visible
 * height and mirrors it on an attached scrollbar. Gaining focus starts a thread whose run() edits
 * the text from the last mouse-down point, then stores the result and new offset.
 */
package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;

public class AwtFISTuiTextArea
extends AwtFISTuiEditableTextCanvas
implements Runnable
{

private boolean itsTriggerActionEvents = false;

private String itsText = null;

private boolean itsLocked = false;

private int itsAlignment = 1;
private AwtFISTuiScrollbar itsScrollbar = null;
/**
 * Mouse-down coordinates default to -1 for none; run() takes them and resets them.
 */
private int itsPos = 0, itsMouseDownX = -1, itsMouseDownY = -1;

public AwtFISTuiTextArea()
{
    setEnduringFocus(true);
}

/**
 * Full height of the text laid out in the given area, which configSbar compares with the visible
 * height.
 */
protected int getTotal(
    int maxWidth,
    int maxHeight)
{
    if (inEdit())
        return getEditingTotal();
    return getEditableStyledTextHeight(
        itsText,
        0,
        0,
        maxWidth,
        maxHeight,
        itsAlignment,
        true);
}

protected int getPos()
{
    if (inEdit()) {
        return getEditingPos();
    }
    return itsPos;
}

protected void setPos(
    int pos_)
{
    if (inEdit())
        setEditingPos(pos_);
    else if (pos_ != itsPos) {
        itsPos = pos_;
        repaint();
    }
}

/**
 * A width or height of zero or less falls back to the current size. With a total of 500 and a
 * visible height of 200, the maximum is 300, so a position of 350 is set to 300 and true is
 * returned. Without a scrollbar nothing changes and the result is false.
 */
protected boolean configSbar(
    int maxWidth,
    int maxHeight)
{
    boolean ret = false;
    if (itsScrollbar != null) {
    if (maxWidth <= 0 ||
        maxHeight <= 0) {
        Dimension s = size();
        if (s != null) {
            if (maxWidth <= 0)
                maxWidth = s.width;
            if (maxHeight <= 0)
                maxHeight = s.height;
        }
    }
    int max_ = getTotal(maxWidth, maxHeight) -
               getEditableHeight(maxHeight);
    if (max_ <= 0) max_ = 0;
    int p_ = getPos();
    if (p_ < 0) {
        setPos(0);
        ret = true;
    } else if (p_ > max_) {
        setPos(max_);
        ret = true;
    }
    itsScrollbar.setValues(
        getPos(),
        0,
        max_);
    }
    return ret;
}

protected boolean configSbar()
{
    return configSbar(-1, -1);
}

/**
 * Text wholly out of view recentres on the cursor: c=1000, p=0, h=20 and height 200 give
 * 1000+(20-200)/2 = 910. A cursor partly below the view scrolls just enough: c=190 gives
 * 190+20-200 = 10.
 */
protected boolean ensureCursorVisible(
    int editableHeight)
{
    int c = getEditingCursor();
    if (c < 0) return false;
    int h = getLineHeight();
    if (editableHeight <= 0)
        editableHeight = size().height;
    boolean changed = false;
    int p = getEditingPos();
    if (c - p > editableHeight ||
        c + h - p < 0) {
        setEditingPos(
            c +
            ((h - editableHeight) / 2));
        changed = true;
    } else if (c - p < 0) {
        setEditingPos(c);
        changed =  true;
    } else if (
            c + h - p > editableHeight) {
        setEditingPos(
            c + h - editableHeight);
        changed = true;
    }
    return changed;
}

public void reshape(int x ,int y ,int width ,int height)
{
 boolean c_ = false;
 // Called before super.reshape, so the clamp uses the new size passed in rather than size(); a
 // repaint follows only when the position was clamped.
 if (configSbar(width, height)) c_ = true;
 super.reshape(x, y, width, height);
 if (c_)
    repaint();
}

public void paint(Graphics g)
{
 update(g);
}

public synchronized void update(Graphics pg)
{
 if (specialUpdate(pg)) return;
 Dimension d = size();
 if (d == null) return;
 // The text is drawn shifted up by the scroll offset.
 drawEditableStyledTextArea(
  pg,
  Color.black,
  itsText,
  0, 0,
  d.width, d.height,
  itsAlignment,
  -itsPos,
  itsLocked);
}

public boolean handleEvent(
    Event e)
{
    if (specialEvent(e)) return true;
    switch (e.id) {
    case Event.MOUSE_DOWN:
        itsMouseDownX = e.x;
        itsMouseDownY = e.y;
        break;
    }
    return super.handleEvent(e);
}

public boolean isFocusTraversable()
{
        return true;
}

/**
 * The edit runs on a new thread, so gotFocus returns without waiting; this happens only for focus
 * on this component when no edit is active.
 */
public boolean gotFocus(
    Event e,
    Object arg)
{
    if (e.target == this &&
        !inEdit())
    {
        LocalFISTenvironment.newThread(this).start();
    }
    return super.gotFocus(e, arg);
}

protected void enduringFocusLost()
{
    stopEdit();
}

protected boolean handleTab()
{
    return false;
}

protected void beforeEdit()
{
    configSbar();
}

protected void afterProcessMouse()
{
    if (itsTriggerActionEvents)
        doAction(0);
}

protected void afterProcessKey()
{
    ensureCursorVisible(-1);
    configSbar();
    if (itsTriggerActionEvents)
        doAction(0);
}

public void setTriggerActionEvents(
    boolean flag)
{
    itsTriggerActionEvents = flag;
}

public void setText(
    String text)
{
    // While editing, the editing text takes the value and the stored text is left as is.
    if (setEditingText(text))
        return;
    String s = itsText;
    // A null stored text compares as empty, so setText("") on a fresh area neither repaints nor
    // reconfigures.
    if (s == null) s = "";
    if (!s.equals(text)) {
        itsText = text;
        configSbar();
        repaint();
    }
}

public String getText()
{
    String ret = getEditingText();
    return ret != null?
            ret : itsText;
}

public void setLocked(
    boolean locked)
{
    itsLocked = locked;
}

public void setAlignment(
    int alignment)
{
    if (setEditingAlignment(alignment))
        return;
    if (alignment != itsAlignment) {
        itsAlignment = alignment;
        configSbar();
        repaint();
    }
}

public int getAlignment()
{
    int ret = getEditingAlignment();
    return ret >= 0 ? ret : itsAlignment;
}

public void setFontFace(
    String name)
{
    if (name != null &&
        changeFontFace(name))
    {
        configSbar();
        repaint();
    }
}

public int getSelectedStyle()
{
    int ret = getEditingStyle();
    return ret >= 0 ? ret : 0;
}

public void toggleStyles(
    boolean justify,
    boolean b,
    boolean i,
    boolean ul)
{
    // Locked text ignores style changes.
    if (itsLocked) return;
    changeEditingStyles(
        justify, b, i, ul);
}

public void attachScrollbar(
    AwtFISTuiScrollbar sb)
{
    itsScrollbar = sb;
    configSbar();
}

public void scrollbarChanged()
{
    // Assumes a scrollbar is attached; it copies the scrollbar value into the position.
    setPos(itsScrollbar.getValue());
}

public void detachScrollbar()
{
    if (itsScrollbar != null) {
        itsScrollbar = null;
        setPos(0);
    }
}

public void run()
{
    Dimension d = size();
    if (d == null) return;
    String s = itsText;
    if (s == null) s = "";
    // Slot 0 carries the start position in and the new position out; slots 1 and 2 carry the click
    // point.
    int[] coords_ = new int[3];
    coords_[0] = itsPos;
    coords_[1] = itsMouseDownX;
    coords_[2] = itsMouseDownY;
    // Reset so a later focus gain without a click passes -1.
    itsMouseDownX = itsMouseDownY = -1;
    s = editStyledText(
        s,
        0,
        0,
        d.width, d.height,
        itsAlignment,
        false,
        coords_, // start pos + mouse coords
        itsLocked);
    // A null result leaves the stored text and position unchanged.
    if (s != null) {
        itsText = s;
        itsPos = coords_[0]; // new pos
        configSbar();
        repaint();
    }
}

}
