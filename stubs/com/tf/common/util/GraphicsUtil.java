/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * The default bounds of a document frame.
 */
public class GraphicsUtil {

	/**
	 * Three quarters of the screen's usable area, centred; 800 x 600 at the origin when there is
	 * no screen (headless).
	 */
	public static Rectangle getDefaultBounds() {
		if (GraphicsEnvironment.isHeadless()) {
			return new Rectangle(0, 0, 800, 600);
		}
		Rectangle s = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Rectangle(s.x + s.width / 8, s.y + s.height / 8, s.width * 3 / 4, s.height * 3 / 4);
	}
}
