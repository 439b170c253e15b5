/*
 * Groups an icon's image, image_h and disabled_image variants together.
 */
package pririVex.ui.awt;

import java.awt.Image;

class AwtFISTuiListIcon
{
	Image image, image_h, disabled_image;
}
