/*
 * Lists what a group needs from each member: border, enclosure and preferred width, measured size,
 * position, visibility, colour, opacity, selection and a double-click flag.
 */
package pririVex.imaging.screen;

import pririVex.FISTobj;

public interface FISTscreenGroupable extends FISTobj {
    int getBorder();

    void setEnclosure(int w, int h);

    void setPrefW(int newPrefW);

    int getWidth();

    int getHeight();

    void position(int x, int y);


    void show();

    void hide();


    void setColor(int newColorRGBA);

    void setOpacity(double newOpacity);


    void select();

    void unselect();

    boolean isSelected();

    boolean takeDoubleClicked();
}// FISTscreenGroupable
