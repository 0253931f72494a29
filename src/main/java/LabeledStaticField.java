/*
 * A read-only row: a FixedLabel followed by its value in a plain 10-point SansSerif JLabel,
 * left-aligned with a 10-pixel gap.
 */
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledStaticField extends JPanel
{
	public LabeledStaticField(String label, String dataField)
	{
		super(new FlowLayout(FlowLayout.LEFT, 10, 2));
		
		JLabel data;
		
		add(new FixedLabel(label));
		data = new JLabel(dataField);
		data.setFont(new Font("SansSerif", Font.PLAIN, 10));
		
		add(data);
	}
}
