/*
 * A FixedLabel beside a 5-row, 16-column wrapping JTextArea inside a black-bordered scroll pane.
 * The text, editability and select-all calls are passed on to the area.
 */
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class LabeledTextArea extends JPanel
{
	JTextArea fTE;
	
	public LabeledTextArea(String label, String dataField)
	{
		super(new BorderLayout());
		
		JLabel labelField = new FixedLabel(label);
		
		add(labelField, BorderLayout.WEST);
		// Keeps the label level with the area's first line rather than centered against its full
		// height.
		labelField.setVerticalAlignment(SwingConstants.TOP);
		
		fTE = new JTextArea(dataField, 5, 16);
		fTE.setLineWrap(true);
		
		JScrollPane sp = new JScrollPane(fTE);
		
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createLineBorder(Color.black));
		
		add(sp, BorderLayout.CENTER);
	}
	
	public String getText()
	{
		return fTE.getText();
	}
	
	public void setEditable(boolean b)
	{
		fTE.setEditable(b);
	}
	
	public void selectAll()
	{
		fTE.selectAll();
	}
}
