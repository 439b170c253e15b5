/*
 * Keeps one static AWT component for making offscreen images; createOffscreenImage returns null
 * until a non-null component has been registered.
 */
package pririVex;

import java.awt.Component;
import java.awt.Image;

public class FISTawtUtils {
	
	private static Component itsRegisteredComponent = null;

	public static void registerComponent(Component pC) {

		itsRegisteredComponent = pC;
	}

	public static Component getRegisteredComponent() {

		return itsRegisteredComponent;
	}

	public static Image createOffscreenImage(int pWidth, int pHeight) {

		Component c = itsRegisteredComponent;
		if (c != null) {
			return c.createImage(pWidth, pHeight);
		}
		return null;
	}
}
