/*
 * A labelled drop-down of categories, headed by an "Unfiled" entry with ID 0, whose selection can
 * be read back as a name or an ID.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CategoryCombo extends JPanel
{

    public CategoryCombo(SOLVector catVector, long initialSel)
    {
        super(new BorderLayout());
        // "Unfiled" is inserted into the clone, not into the vector passed in.
        catVector = (SOLVector)catVector.clone();
        catVector.insertElementAt(new SOLRecord(0L, "Unfiled"), 0);
        add(new FixedLabel("Category"), BorderLayout.WEST);
        Container p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fCombo = new JComboBox(catVector);
        fCombo.setSelectedItem(catVector.GetObjectByID(initialSel));
        p.add(fCombo);
        Dimension d = fCombo.getPreferredSize();
        // Keeps the combo's natural width but forces its height to 18 pixels, matching the fixed
        // 244 by 18 panel size.
        fCombo.setPreferredSize(new Dimension(d.width, 18));
        add(p, BorderLayout.CENTER);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(244, 18);
    }

    public String GetSelectedCatName()
    {
        // Throws NullPointerException if nothing is selected.
        return ((SOLRecord)fCombo.getSelectedItem()).name;
    }

    public long GetSelectedCatID()
    {
        return ((SOLRecord)fCombo.getSelectedItem()).id;
    }

    JComboBox fCombo;
}
