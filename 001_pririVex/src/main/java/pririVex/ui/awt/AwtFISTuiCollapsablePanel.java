/*
 * Wraps one component in a BorderLayout panel with an optional edge bar that carries a collapse
 * button and two maximize buttons. Collapsing hides the component; maximizing hides every other
 * visible child of the parent, except registered excludes, and records them so the next toggle
 * shows them again. A non-null itsMaxHiddenOthers is the maximized state, and toggle defers to
 * toggleMax while it is set. The bar paints its border through extraPaint, and button clicks reach
 * handleEvent, which toggles and then fires doAction.
 */
package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Vector;

public class AwtFISTuiCollapsablePanel extends AwtFISTuiPanel implements AwtFISTuiPanelExtraPaint {
    private Component itsComponent;
    private AwtFISTuiButton itsButton = null;
    private AwtFISTuiButton itsMaxButton1 = null;
    private AwtFISTuiButton itsMaxButton2 = null;
    /**
     * Set only when the bar holds no buttons; it is hidden and shown together with the component,
     * so a collapsed panel leaves no bare strip.
     */
    private AwtFISTuiPanel itsEmptyBar = null;
    private Vector itsMaxExcludes = null;
    private Vector itsMaxHiddenOthers = null;
    /**
     * True when maximizing had to show a collapsed component, so restoring hides it again.
     */
    private boolean itsMaxShowedComp;

    public AwtFISTuiCollapsablePanel(Component c, int position, boolean collapsable, boolean maximizable) {
        itsComponent = c;

        String p1 = "vertsepleft";
        String p2 = "vertsepright";
        String m1 = "vertmaxright";
        String m2 = "vertmaxleft";
        // Position picks the bar edge: 1 or any unlisted value other than 0 gives an east bar, 2
        // north, 4 west, 8 south; the icon names are swapped to match.
        switch(position) {
          default :
          case 1 :
            break;
          case 2 :
            p1 = "horizsepbottom";
            p2 = "horizseptop";
            m1 = "horizmaxtop";
            m2 = "horizmaxbottom";
            break;
          case 4 :
            p1 = "vertsepright";
            p2 = "vertsepleft";
            m1 = "vertmaxleft";
            m2 = "vertmaxright";
            break;
          case 8 :
            p1 = "horizseptop";
            p2 = "horizsepbottom";
            m1 = "horizmaxbottom";
            m2 = "horizmaxtop";
            break;
        }

        // Position 0 has no bar and therefore no buttons.
        AwtFISTuiIcon icon = null;
        if (position != 0 && collapsable) {
          icon = new AwtFISTuiIcon(p1, p2, true, false);
        }
        AwtFISTuiIcon maxIcon = null;
        if (position != 0 && maximizable) {
          maxIcon = new AwtFISTuiIcon(m1, m2, true, false);
        }

        setLayout(new BorderLayout());

        if (icon != null) {
          itsButton = new AwtFISTuiButton(icon);
        }

        if (maxIcon != null) {
          itsMaxButton1 = new AwtFISTuiButton(maxIcon);
          // Both maximize buttons share one icon and are kept at the same icon index by toggleMax.
          itsMaxButton2 = new AwtFISTuiButton(maxIcon);
        }

        switch(position) {
          case  2 :
          case  8 :
            AwtFISTuiHorizToolbar bar = (AwtFISTuiHorizToolbar)(new AwtFISTuiHorizToolbar()).setAlignment(10).setMinHeight(4);
            bar.setInsets(1, 0, 1, 0);
            bar.setExtraPaint(this, 2);
            if (itsMaxButton1 != null) { bar.addLogo(itsMaxButton1); }
            if (itsMaxButton2 != null) { bar.setMainLogo(itsMaxButton2); }
            if (itsButton != null) { bar.addTool(itsButton); }
            add((position == 8 ? "South" : "North"), bar);
            if (itsButton == null && itsMaxButton1 == null && itsMaxButton2 == null) {
                itsEmptyBar = bar;
            }
            break;
          case  0 :
            break;
          default :
            AwtFISTuiVertToolbar bar1 = (AwtFISTuiVertToolbar)(new AwtFISTuiVertToolbar()).setAlignment(10).setMinWidth(4);
            bar1.setInsets(0, 1, 0, 1);
            bar1.setExtraPaint(this, 1);
            if (itsMaxButton1 != null) { bar1.addLogo(itsMaxButton1); }
            if (itsMaxButton2 != null) { bar1.setMainLogo(itsMaxButton2); }
            if (itsButton != null) { bar1.addTool(itsButton); }
            add((position == 4 ? "West" : "East"), bar1);
            if (itsButton == null && itsMaxButton1 == null && itsMaxButton2 == null) {
                itsEmptyBar = bar1;
            }
            break;
        }

        add("Center", itsComponent);
    }

    public boolean handleEvent(Event evt) {
        // Only events with id 1001 aimed at one of this panel's buttons are handled here;
        // everything else goes to the superclass.
        if (evt.id == 1001) {
            if (evt.target == itsButton) {
                toggle();
                doAction(0);
                return true;
            } else if (evt.target == itsMaxButton1 || evt.target == itsMaxButton2) {
                toggleMax();
                doAction(0);
                return true;
            }
        }
        return super.handleEvent(evt);
    }

    /** Adds a component that will not be hidden when maximized. */
    public void addMaxExclude(Component c) {
        if (itsMaxExcludes == null) {
            itsMaxExcludes = new Vector();
        }
        itsMaxExcludes.addElement(c);
    }

    /** Enumerates the max excludes. */
    public Component[] getMaxExcludes() {
      if (itsMaxExcludes != null) {
          Component ca[] = new Component[itsMaxExcludes.size()];
          // Returns a copy, so changing the array does not alter the exclude list; null when
          // nothing was added.
          itsMaxExcludes.copyInto(ca);
          return ca;
      } else {
          return null;
      }
    }

    public void toggle() {
        boolean show = false;
        boolean revalidate = true;
        // While maximized, a collapse click restores the layout instead of hiding the component.
        if (itsMaxHiddenOthers != null) {
            toggleMax();
            return;
        } else if (itsComponent.isVisible()) {
            itsComponent.hide();
            if (itsEmptyBar != null) { itsEmptyBar.hide(); }
            show = true;
        } else {
            itsComponent.show();
            if (itsEmptyBar != null) { itsEmptyBar.show(); }
            show = false;
        }

        if (itsButton != null) {
            // Icon index 1 marks the collapsed look, 0 the open one.
            itsButton.setIconIndex(show ? 1 : 0);
        }

        if (revalidate) {
            Container c = getParent();
            if (c != null) {
                AwtFISTuiUtils.revalidate(c);
            }
        }
    }

    public void toggleMax() {
        Container p = getParent();
        // Maximizing works on the sibling components, so without a parent nothing changes.
        if (p == null) { return; }

        int ifmax;
        int i;

        // The wrapped panel is told first; the second argument is true when about to maximize and
        // false when restoring.
        if (itsComponent instanceof AwtFISTuiPanel) {
          ((AwtFISTuiPanel)itsComponent).notifyMaximization(true, itsMaxHiddenOthers == null);
        }

        Component c;
        if (itsMaxHiddenOthers != null) {
            ifmax = 0;
            // Only the components this panel hid are shown again, so a sibling that was already
            // hidden stays hidden.
            if (itsMaxShowedComp) {
                itsComponent.hide();
                if (itsEmptyBar != null) { itsEmptyBar.hide(); }
            }
            for (i = 0; i < itsMaxHiddenOthers.size(); i++) {
                c = (Component)itsMaxHiddenOthers.elementAt(i);
                c.show();
            }
            itsMaxHiddenOthers.removeAllElements();
            itsMaxHiddenOthers = null;
        } else {
            ifmax = 0;
            for (i = 0; i < p.countComponents(); i++) {
                c = p.getComponent(i);
                // E.g. with siblings A visible, B hidden and C excluded, only A is hidden and
                // stored; restoring shows A alone.
                if (c != this) {
                    if (itsMaxExcludes != null && itsMaxExcludes.contains(c)) { }
                    else if (c.isVisible()) {
                        c.hide();
                        if (itsMaxHiddenOthers == null) {
                            itsMaxHiddenOthers = new Vector();
                        }
                        itsMaxHiddenOthers.addElement(c);
                    }
                }
            }
            // Only counts as maximized when something was hidden.
            if (itsMaxHiddenOthers != null) {
                ifmax = 1;
                // A collapsed component is shown for the maximized view, and this is remembered
                // for restoring.
                itsMaxShowedComp = !itsComponent.isVisible();
                if (itsMaxShowedComp) {
                    itsComponent.show();
                    if (itsEmptyBar != null) { itsEmptyBar.show(); }
                }
            }
        }

        if (itsMaxButton1 != null) {
            itsMaxButton1.setIconIndex(ifmax);
        }
        if (itsMaxButton2 != null) {
            itsMaxButton2.setIconIndex(ifmax);
        }

        AwtFISTuiUtils.revalidate(p);
    }

    public boolean isCollapsed() {
        return !itsComponent.isVisible();
    }

    public boolean isMaximized() {
        return itsMaxHiddenOthers != null;
    }

    public void showMaxHidden() {
        // Shows the stored components but keeps the list, so the panel still reports maximized and
        // the buttons keep their maximized icon.
        if (itsMaxHiddenOthers != null) {
            for (int i = 0; i < itsMaxHiddenOthers.size(); i++) {
                Component c = (Component)itsMaxHiddenOthers.elementAt(i);
                c.show();
            }
        }
    }

    /** Collapses the panel. */
    public void collapse() {
        // May take two toggles when maximized: the first restores, which may already hide the
        // component, and the second hides it otherwise.
        while(!isCollapsed()) {
            toggle();
        }
    }

    /** Opens the panel if it is collapsed. */
    public void open() {
        if (isCollapsed()) { toggle(); }
    }

    public void extraPaint(Graphics g, int x, int y, int w, int h, int type) {
      // Type 1 is the vertical bar, 2 the horizontal one: a white line on the leading edge and a
      // black line on the trailing edge, drawn from the origin, so x and y are not used.
      switch(type) {
         case 1 :
           g.setColor(Color.white);
           g.drawLine(0, 0, 0, h - 1);
           g.setColor(Color.black);
           g.drawLine(w - 1, 0, w - 1, h - 1);
           break;
         case 2 :
           g.setColor(Color.white);
           g.drawLine(0, 0, w - 1, 0);
           g.setColor(Color.black);
           g.drawLine(0, h - 1, w - 1, h - 1);
           break;
       }
    }
}
