/*
 * Builds a tabbed container in which each tab pairs a card, shown through a CardLayout panel, with
 * a button on a horizontal toolbar placed above or below the cards. Three parallel lists share one
 * index per tab: the buttons, the names (also the CardLayout keys) and the hidden states. The
 * index itsSel marks the selected tab, whose button is pressed and painted in the background
 * colour while the others get a darkened shade. Buttons added before a background colour exists
 * are coloured later in layout(). The borders joining the strip to the cards are drawn through
 * extraPaint callbacks.
 */
package pririVex.ui.awt;

import pririVex.IntFISTvector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;

public class AwtFISTuiTabbedPanel
extends AwtFISTuiPanel
implements AwtFISTuiPanelExtraPaint
{

private boolean itsTabsOnBottom;

private AwtFISTuiPanel
itsCards;

private CardLayout
itsCardLayout;

private AwtFISTuiHorizToolbar
itsTabs;

private java.util.Vector
itsButtons,
itsNames;

/**
 * One entry per tab, in the same order as itsButtons and itsNames: 0 means visible, hideTab writes
 * 1 and showTab writes 0.
 */
private IntFISTvector
itsStates;

private AwtFISTuiHorizToolbar
itsTools;

/**
 * Each RGB component of the background is multiplied by this and truncated for unselected tabs, so
 * 204 becomes (int) 170.0000001 = 170 and 255 becomes 212.
 */
private double
itsDarken = 0.833333334;

/**
 * Starts at 0, so the first tab added is drawn as selected without any call to selectTab.
 */
private int itsSel = 0;
/**
 * Buttons added while getBackground() returned null; they wait here until a layout pass has a
 * colour.
 */
private java.util.Vector itsPendingButtons = null;

public AwtFISTuiTabbedPanel()
{
    this(false);
}

public AwtFISTuiTabbedPanel(
    boolean tabsOnBottom_)
{
    itsTabsOnBottom = tabsOnBottom_;
    setLayout(new BorderLayout());
    itsCards = new AwtFISTuiPanel();
    // The smaller inset goes on the side facing the tab strip, so the cards sit closer to the
    // tabs.
    int top_ = 4, bottom_ = 8;
    if (itsTabsOnBottom) {
        top_ = 8; bottom_ = 4;
    }
    itsCards.setInsets(top_, 8, bottom_, 8);
    // Flags 1 and 11 make extraPaint draw the card frame, and 2 and 12 the strip edge; the +10
    // variants are for tabs on the bottom.
    itsCards.setExtraPaint(this, tabsOnBottom_ ? 11 : 1);
    itsCards.setLayout(itsCardLayout = new CardLayout());
    itsTabs = new AwtFISTuiHorizToolbar();
    itsTabs.setExtraPaint(this, tabsOnBottom_ ? 12 : 2);
    itsButtons = new java.util.Vector();
    itsNames = new java.util.Vector();
    itsStates = new IntFISTvector();
    itsTools = null;
    add("Center", itsCards);
    add(
        itsTabsOnBottom ? "South" : "North",
        itsTabs);
}

public void layout()
{
    java.util.Vector pendingButtons_ = itsPendingButtons;
    if (pendingButtons_ != null) {
        Color c = getBackground();
        if (c != null) {
        // Cleared only once a colour exists, so buttons stay pending through layouts that still
        // have no background.
        itsPendingButtons = null;
        for (int i = 0; i < pendingButtons_.size(); i++) {
            AwtFISTuiButton b = (AwtFISTuiButton)
                                pendingButtons_.elementAt(i);
            // The button's position in itsButtons is compared with itsSel at layout time, so a
            // selectTab made before the first coloured layout is honoured.
            if (itsButtons.indexOf(b) == itsSel) {
                b.setColor(c);
                b.setPermaPressed(true);
            } else
                b.setColor(new Color((int)(c.getRed() * itsDarken),
                                     (int)(c.getGreen() * itsDarken),
                                     (int)(c.getBlue() * itsDarken)));
        }
        }
    }
    super.layout();
}

public boolean handleEvent(
    Event e)
{
    boolean ret = false;
    if (e.id == Event.ACTION_EVENT) {
        // Only action events from one of the tab buttons are consumed here; everything else goes
        // to the superclass.
        int i = itsButtons.indexOf(e.target);
        if (i >= 0) {
            selectTab(i);
            ret = true;
        }
    }
    return ret !=false? ret : super.handleEvent(e);
}

public void setMargins(
    int top,
    int right,
    int bottom,
    int left
) {}

/**
 * The name is the CardLayout key and the button label; the name-based methods use indexOf, so with
 * duplicate names they reach only the first such tab.
 */
public void addTab(
    Component card,
    String name)
{
    itsCards.add(name, card);
    AwtFISTuiButton b =
            (new AwtFISTuiButton(name)).setKeyboardable();
    b.setStyle(
        itsTabsOnBottom ? 11 : 10);
    Color c = getBackground();
    if (c != null) {
        // Before the append, the list size equals the new tab's index, so this checks whether the
        // new tab is the selected one.
        if (itsButtons.size() == itsSel) {
            b.setColor(c);
            b.setPermaPressed(true);
        } else
            b.setColor(new Color((int)(c.getRed() * itsDarken),
                                 (int)(c.getGreen() * itsDarken),
                                 (int)(c.getBlue() * itsDarken)));
    } else {
    if (itsPendingButtons == null)
        itsPendingButtons = new java.util.Vector();
    itsPendingButtons.addElement(b);
    }
    itsTabs.addTool(b);
    itsButtons.addElement(b);
    itsNames.addElement(name);
    itsStates.addElement(0);
}

public void setTabEnabled(
    int number,
    boolean enabled)
{
    if (number < 0 ||
        number >= itsButtons.size())
        return;
    ((AwtFISTuiButton)itsButtons.
     elementAt(number)).setButtonEnabled(enabled);
}

public void setTabEnabled(
    String name,
    boolean enabled)
{
    setTabEnabled(itsNames.indexOf(name), enabled);
}

/**
 * Out-of-range numbers, including the -1 that the name overload passes for an unknown name, and
 * the current selection are ignored. Otherwise the old button is unpressed and darkened, the new
 * one is pressed and given the background colour, and its card is shown.
 */
public void selectTab(
    int number)
{
    if (number < 0 ||
        number >= itsNames.size() ||
        number == itsSel)
        return;

    AwtFISTuiButton b;
    Color c = getBackground();
    if (itsSel >= 0) {
        b = (AwtFISTuiButton)itsButtons.elementAt(itsSel);
        if (c != null)
            b.setColor(new Color((int)(c.getRed() * itsDarken),
                                 (int)(c.getGreen() * itsDarken),
                                 (int)(c.getBlue() * itsDarken)));
        b.setPermaPressed(false);
    }
    itsSel = number;
    if (itsSel >= 0) {
        b = (AwtFISTuiButton)itsButtons.elementAt(itsSel);
        if (c != null) b.setColor(c);
        b.setPermaPressed(true);
        itsCardLayout.show(itsCards, (String)itsNames.elementAt(itsSel));
    }
}

public void selectTab(
    String name)
{
    selectTab(itsNames.indexOf(name));
}

public void hideTab(
    int number)
{
    if (number < 0 ||
        number >= itsNames.size())
        return;
    // move the selection to the nearest visible tab before hiding the selected one
    if (number == itsSel)
        for (int i = number - 1; i != number; i--) {
            // The search wraps from index 0 to the last tab: with four tabs, hiding selected tab 0
            // checks 3, then 2, then 1. If no other tab is visible, the loop stops at number and
            // the selection stays put.
            if (i < 0) i = itsNames.size() - 1;
            if (itsStates.elementAt(i) == 0) {
                selectTab(i);
                break;
            }
        }
    // Only a change of state touches the button and re-lays out the strip, so hiding twice does
    // nothing more.
    if (itsStates.elementAt(number) == 0) {
        itsStates.setElementAt(1, number);
        ((AwtFISTuiButton)itsButtons.elementAt(number)).hide();
        itsTabs.layout();
    }
}

public void hideTab(
    String name)
{
    hideTab(itsNames.indexOf(name));
}

public void showTab(
    int number)
{
    if (number < 0 ||
        number >= itsNames.size())
        return;
    if (itsStates.elementAt(number) != 0) {
        itsStates.setElementAt(0, number);
        ((AwtFISTuiButton)itsButtons.elementAt(number)).show();
        itsTabs.layout();
    }
}

public void showTab(
    String name)
{
    showTab(itsNames.indexOf(name));
}

public boolean tabHidden(
    int number)
{
    return number >= 0 &&
           number < itsNames.size() &&
           itsStates.elementAt(number) != 0;
}

public boolean tabHidden(
    String name)
{
    return tabHidden(itsNames.indexOf(name));
}

/**
 * Created on first use and handed to the tab strip through setInfMainLogo; later calls return the
 * same toolbar.
 */
public AwtFISTuiHorizToolbar getTools()
{
    if (itsTools == null) {
        itsTools = new AwtFISTuiHorizToolbar();
        itsTabs.setInfMainLogo(itsTools);
    }
    return itsTools;
}

public void addTool(
    Component tool)
{
    getTools().addTool(tool);
}

/**
 * Passed on only to cards that are AwtFISTuiPanel; other components are skipped.
 */
public void notifyMaximization(
    boolean yes,
    boolean fromFound)
{
    for (int i = 0; i < itsCards.countComponents(); i++) {
        Component card = itsCards.getComponent(i);
        if (card instanceof AwtFISTuiPanel)
            ((AwtFISTuiPanel)card).
                notifyMaximization(yes,
                                   fromFound);
    }
}

public void currentLanguageChanged()
{
    super.currentLanguageChanged();
    AwtFISTuiUtils.
        revalidateIfNecessary(itsTabs);
}

/**
 * flag_ is the number set in the constructor. Case 1 draws the card frame's left, bottom and right
 * edges, leaving the top open toward the tabs. Case 11 draws top, left and right. Cases 2 and 12
 * draw a single line on the strip edge that touches the cards. With image buttons the colours are
 * grey and an inner line is added.
 */
public void extraPaint(
    Graphics g,
    int x_,
    int y_,
    int width_,
    int height_,
    int flag_)
{
 boolean imgBut_ = useImageButtons();
 switch (flag_) {
 case 1:
    g.setColor(
        imgBut_ ? Color.gray : Color.white);
    g.drawLine(x_, y_, x_, y_ + height_ - 1);
    if (imgBut_) {
        g.setColor(new Color(204, 204, 204));
        g.drawLine(x_ + 2, y_ + 2, x_ + 2
            , y_ + height_ - 1);
    }
    g.setColor(
        imgBut_ ? Color.gray : Color.black);
    g.drawLine(x_, y_ + height_ -1, x_ + width_ - 1
        , y_ + height_ -1);
    g.drawLine(x_ + width_ - 1, y_ + height_ - 1, x_ + width_ - 1, y_);
    if (imgBut_) {
        g.setColor(new Color(176, 176, 176));
        g.drawLine(x_ + 3, y_ + height_ - 2
            , x_ + width_ - 2, y_ + height_ - 2);
        g.drawLine(x_ + width_ - 2, y_ + height_ - 3
            , x_ + width_ - 2, y_);
    }
    break;
 case 11:
    g.setColor(
        imgBut_ ? Color.gray : Color.white);
    g.drawLine(x_, y_, x_ + width_ - 1, y_);
    g.drawLine(x_, y_, x_, y_ + height_ -1);
    if (imgBut_) {
        g.setColor(new Color(204, 204, 204));
        g.drawLine(x_ + 2, y_ + 2, x_ + width_ - 3, y_ + 2);
        g.drawLine(x_ + 2, y_ + 2, x_ + 2, y_ + height_ -1);
    }
    g.setColor(
        imgBut_ ? Color.gray : Color.black);
    g.drawLine(x_ + width_ - 1, y_ + height_ -1
        , x_ + width_ - 1, y_);
    if (imgBut_) {
        g.setColor(new Color(176, 176, 176));
        g.drawLine(x_ + width_ - 2, y_ + height_ -1, x_ + width_ - 2, y_ + 2);
    }
    break;
 case 2:
    g.setColor(
        imgBut_ ? Color.gray : Color.white);
    g.drawLine(x_, y_ + height_ -1, x_ + width_ - 1
        , y_ + height_ -1);
    break;
 case 12:
    g.setColor(
        imgBut_ ? Color.gray : Color.black);
    g.drawLine(x_, y_, x_ + width_ - 1, y_);
    break;
 }
}

}
