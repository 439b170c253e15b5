/*
 * A toggle button that shows a checked or unchecked state, either through a two-state icon or
 * through the button's held-down look. It can join an AwtFISTuiCheckboxGroup, which keeps one
 * member on at a time. A mouse release or the space key flips the state through setState, which
 * consults the group, while the group switches members through setStateInternal so that logic is
 * not re-entered.
 */
package pririVex.ui.awt;

public class AwtFISTuiCheckbox extends AwtFISTuiButton {
    /**
     * True when the state lives in the icon index (0 off, 1 on); false when it is kept as the
     * perma-pressed flag.
     */
    private boolean itsUseIconIndex;
    private AwtFISTuiCheckboxGroup itsGroup;

    /** Constructs an unchecked checkbox with the given label. */
    public AwtFISTuiCheckbox(String label) {
        this(label, null, false);
    }

    /** Constructs a checkbox with the given label in a group and the given initial state. */
    public AwtFISTuiCheckbox(String label, AwtFISTuiCheckboxGroup group, boolean initialState) {
        super(group == null 
              ? new AwtFISTuiIcon("checkboxoff", "checkboxon", false, true)
              : new AwtFISTuiIcon("radioboxoff", "radioboxon", false, true),
              new AwtFISTuiLabel(label, true)
                    .setMargins(4, 4, 4, 4),
              8 - 2, true);
        setKeyboardable();
        setStyle(3);
        setIconStates(false, true);
        setIconIndex(initialState ? 1 : 0);
        itsUseIconIndex = true;
        // The group must be assigned before setCurrent runs, because setCurrent ignores a checkbox
        // whose getGroup is not that group.
        itsGroup = group;
        if (group != null && initialState) group.setCurrent(this);
    }

    /** Constructs a checkbox with the given icon, label, group and initial state. */
    public AwtFISTuiCheckbox(AwtFISTuiIcon icon, String label, AwtFISTuiCheckboxGroup group, boolean initialState) {
        super(icon,
              new AwtFISTuiLabel(label, true)
                    .setMargins(4, 4, 4, 4),
              8, true);
        setKeyboardable();
        setStyle(2);
        setPermaPressed(initialState);
        itsUseIconIndex = false;
        itsGroup = group;
        if (group != null && initialState) group.setCurrent(this);
    }

    /** Returns the checkbox's group. */
    public AwtFISTuiCheckboxGroup getGroup() {
        return itsGroup;
    }

    /** Returns the checkbox's state. */
    public boolean getState() {
        if (itsUseIconIndex) return getIconIndex() != 0;
        return getPermaPressed();
    }

    /** Sets the checkbox's state. */
    public void setState(boolean state) {
        if (itsGroup != null) {
            if (state) {
                itsGroup.setCurrent(this);
            } else {
                // The current member of a group cannot be switched off directly: the request is
                // turned into true, so clicking an on radio box leaves it on.
                if (itsGroup.getCurrent() == this) state = true;
            }
        }
        setStateInternal(state);
    }

    /**
     * Applies the state without any group bookkeeping; the group calls this to turn on its new
     * current member.
     */
    void setStateInternal(boolean state) {
        if (itsUseIconIndex) {
            setIconIndex(state ? 1 : 0);
        } else {
            setPermaPressed(state);
        }
    }

    protected boolean mouseButtonUp() {
        setState(!getState());
        return true;
    }

    protected boolean keyClick(int key) {
        switch (key) {
          case ' '  : setState(!getState());
                      return true;
        }
        return false;
    }
}
