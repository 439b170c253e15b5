package pririVex.ui.awt;

public class AwtFISTuiCheckboxGroup {
    private AwtFISTuiCheckbox itsCurrent;

    /** Returns the checkbox that is in on state. */
    public AwtFISTuiCheckbox getCurrent() {
        return itsCurrent;
    }

    /** Sets the checkbox that will be in on state. */
    public synchronized void setCurrent(AwtFISTuiCheckbox on) {
        // Only null or a member of this group is accepted; a box from another group is ignored
        // silently.
        if (on == null || on.getGroup() == this) {
            AwtFISTuiCheckbox last = itsCurrent;
            // itsCurrent is updated before last is cleared, so last.setState(false) sees it is no
            // longer current and is not forced back on.
            itsCurrent = on;
            if (last != null && last != on) { last.setState(false); }
            // setStateInternal avoids going back through setState, which would call setCurrent
            // again.
            if (on != null && last != on && !on.getState()) { on.setStateInternal(true); }
        }
    }
}
