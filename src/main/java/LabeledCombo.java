/*
 * A row made of a FixedLabel on the left and a JComboBox beside it, whose preferred size is always
 * 244 by 18 pixels.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class LabeledCombo extends JPanel
{
	JComboBox fCombo;
	
	/**
	 * selectedIndex must be -1 or a valid choice index, or JComboBox throws
	 * IllegalArgumentException.
	 */
	public LabeledCombo(String label, Object choices[], int selectedIndex)
	{
		super(new BorderLayout());
		
		add(new FixedLabel(label), BorderLayout.WEST);
		
		Container container = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		
		fCombo = new JComboBox(choices);
		fCombo.setSelectedIndex(selectedIndex);
		
		container.add(fCombo);
		
		Dimension compSize = fCombo.getPreferredSize();
		// Keeps the combo's natural width but forces its height to 18 to fit the fixed row height.
		fCombo.setPreferredSize(new Dimension(compSize.width,18));

		add(container, BorderLayout.CENTER);
	}
	
	/**
	 * This form puts the combo straight into the center, with no flow wrapper and no height
	 * override.
	 */
	public LabeledCombo(String label, Vector choices)
	{
		super(new BorderLayout());
		
		add(new FixedLabel(label), BorderLayout.WEST);
		
		fCombo = new JComboBox(choices);
				
		add(fCombo, BorderLayout.CENTER);
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(244,18);
	}
	
	public void setRenderer(ListCellRenderer l)
	{
		fCombo.setRenderer(l);
	}
}
