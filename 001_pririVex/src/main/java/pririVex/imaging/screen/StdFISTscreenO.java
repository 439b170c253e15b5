/*
 * Last-draw record for one screen object; drawn_w -1 means not drawn, which fails every hit test.
 */
package pririVex.imaging.screen;

class StdFISTscreenO
{
  int drawn_revision = -1;

  int drawn_x;
  int drawn_y;

  int drawn_w = -1;
  int drawn_h;
}
