/*
 * Places a group's members in one of two layouts: a centred vertical stack, or rows that wrap from
 * the top-left. objAdded places each new member at a running cursor, while enclChanged lays out
 * every member again for the new enclosure and then leaves the cursor after the last one, so later
 * additions continue from there. allObjsRemoved puts the cursor back at its start. Any other mode
 * value leaves members where they are.
 */
package pririVex.imaging.screen;

public class BaseLayoutFISTscreenGroup extends BaseFISTscreenGroup {
    protected static final int LAYOUTMODE_CENTER_VERT = 1;
    protected static final int LAYOUTMODE_TOPLEFT_HORIZ = 2;

    private int itsStyle;
    private int itsMargin = 0;
    /**
     * Cursor for the next member; itsMaxAddH is the height of the tallest member in the current
     * row.
     */
    private int itsAddX = 0, itsAddY = 0;
    private int itsMaxAddH = 0;

    protected BaseLayoutFISTscreenGroup(int layoutMode) {
        itsStyle = layoutMode;

        switch (itsStyle) {
            case LAYOUTMODE_CENTER_VERT:
                // Starting cursor for the stack, used until the first enclChanged centres it.
                itsAddX = 100;
                itsAddY = 200;

                break;

            case LAYOUTMODE_TOPLEFT_HORIZ:
                itsMargin = 16;

                itsAddX = itsMargin;
                itsAddY = itsMargin;

                break;
        }// switch
    }// BaseLayoutFISTscreenGroup

    protected void objAdded(FISTscreenGroupable theObj) {
        int w = getEnclWidth();
        int h = getEnclHeight();


        switch (itsStyle) {
            case LAYOUTMODE_CENTER_VERT:
                // Members get half the enclosure width as preferred width before they are
                // measured.
                theObj.setPrefW(w / 2);

                theObj.position(itsAddX, itsAddY);
                itsAddY += theObj.getHeight();

                break;

            case LAYOUTMODE_TOPLEFT_HORIZ:
                // With width 200, margin 16 and members 80 wide, the first goes to x 16 and moves
                // the cursor to 112; the next would end at 208, so it wraps to x 16 on a new row.
                if (itsAddX + theObj.getWidth() + itsMargin > w) {
                    itsAddX = itsMargin;
                    // A row moves down by its tallest member plus the margin; a member too wide
                    // for any row wraps even at a row start, moving down by only the margin.
                    itsAddY += itsMaxAddH + itsMargin;

                    itsMaxAddH = 0;
                }// if

                theObj.position(itsAddX, itsAddY);
                itsAddX += theObj.getWidth() + itsMargin;

                if (theObj.getHeight() > itsMaxAddH) {
                    itsMaxAddH = theObj.getHeight();
                }// if

                break;
        }// switch
    }// objAdded

    protected void allObjsRemoved() {
        switch (itsStyle) {
            case LAYOUTMODE_CENTER_VERT:
                itsAddX = 100;
                itsAddY = 200;

                break;

            case LAYOUTMODE_TOPLEFT_HORIZ:
                itsMargin = 16;

                itsAddX = itsMargin;
                itsAddY = itsMargin;

                break;
        }// switch
    }// allObjsRemoved

    protected void enclChanged() {
        // A null member array leaves nothing to lay out.
        FISTscreenGroupable[] objs = getObjs();
        if (objs == null) {
            return;
        }// if

        int w = getEnclWidth();
        int h = getEnclHeight();

        switch (itsStyle) {
            // Preferred widths are set in a first pass because they can change the sizes the
            // centring measures.
            case LAYOUTMODE_CENTER_VERT: {
                int totMaxW = 0;
                int vertTot = 0;
                for (int i = 0; i < objs.length; i++) {
                    objs[i].setPrefW(w / 2);

                    int curW = objs[i].getWidth();
                    if (curW > totMaxW) {
                        totMaxW = curW;
                    }// if

                    vertTot += objs[i].getHeight();
                }// for

                // Enclosure 400 by 300 with widths 120 and 80 and heights 20 and 30 gives x0 140
                // and y0 125, placing members at (140,125) and (140,145); every member shares the
                // left edge x0, which goes negative when content is wider than the enclosure.
                int x0 = (w - totMaxW) / 2;
                int y0 = (h - vertTot) / 2;
                int y = y0;
                for (int i = 0; i < objs.length; i++) {
                    objs[i].position(x0, y);

                    y += objs[i].getHeight();
                }// for


                // Cursor left just below the stack so objAdded appends under it.
                itsAddX = x0;
                itsAddY = y;

                break;
            }// lm_block


            case LAYOUTMODE_TOPLEFT_HORIZ: {
                // Same row wrapping as objAdded, replayed from the top-left for the new width.
                int x = itsMargin;

                int y0 = itsMargin;
                int y = y0;

                int maxAddH = 0;

                for (int i = 0; i < objs.length; i++) {
                    FISTscreenGroupable aObj = objs[i];

                    if (x + aObj.getWidth() + itsMargin > w) {
                        x = itsMargin;
                        y += maxAddH + itsMargin;

                        maxAddH = 0;
                    }// if

                    aObj.position(x, y);
                    x += aObj.getWidth() + itsMargin;

                    if (aObj.getHeight() > maxAddH) {
                        maxAddH = aObj.getHeight();
                    }// if
                }// for


                itsAddX = x;
                itsAddY = y;
                itsMaxAddH = maxAddH;

                break;
            }// lm_block
        }// switch
    }// enclChanged


    protected void localDestroy() {
        super.localDestroy();
    }// localDestroy

}
