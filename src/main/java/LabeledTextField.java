/*
 * A FixedLabel beside a 16-column JTextField. The text, editability and select-all calls are
 * passed on to the field.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabeledTextField extends JPanel
{
	JTextField fTE;
	
	public LabeledTextField(String label, String dataField)
	{
		super(new BorderLayout());
			
		add(new FixedLabel(label), BorderLayout.WEST);
				
		fTE = new JTextField(dataField, 16);
		
		add(fTE, BorderLayout.CENTER);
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
