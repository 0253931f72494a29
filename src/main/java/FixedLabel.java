/*
 * Left-aligned label whose preferred size is always 90 by 18 pixels.
 */
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FixedLabel extends JLabel {
	public FixedLabel(String s) {
		super(s, SwingConstants.LEFT);
	}
	public Dimension getPreferredSize() {
		return new Dimension(90, 18);
	}
}
