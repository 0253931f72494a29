/*
 * Shows the contact list as a Swing panel with a letter filter strip, category and sort drop-downs
 * and a table backed by ContactsTableModel, plus a modal dialog for creating and editing contacts
 * and methods that exchange contacts with a web server. Initialize builds the category list from
 * the static contact and category vectors, and the constructor hands that list to the table model.
 * Later letter, combo and popup-menu events call setCategory, addRow, changeRow or removeRow on
 * the model. Table rows map to contacts through the model's indexes array, so each edit first
 * turns the view row into a contact position. A sync posts new contacts with SendWebContactsToAdd
 * and changed ones with SendWebContactsToUpdate, then SendWebDeletesAndQuery sends deletions,
 * clears the local lists and refills them by parsing the server reply, restoring the earlier list
 * if the request or the parse fails.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The panel is its own ActionListener for the combo and popup commands and its own MouseListener
 * for the table.
 */
public class ContactsPanel extends JPanel implements ActionListener, MouseListener
{
    JTable fTable;              //the table receiving and displaying the data
    
    /**
     * Shared with ContactDialog and AlphaPanel through their owner field; its indexes array maps a
     * view row to a position in its contacts vector.
     */
    ContactsTableModel fDataModel;
    int fCurColumn;             //used by the popup menu to initiate a edit at certain cell
    /**
     * Index 0 is "All", index 1 is "Unfiled" and each later index holds one category in
     * fContactCategories order, so a combo index can be passed straight to setCategory.
     */
    SOLVector categoryVct;
    JComboBox categoryCombo;
    JComboBox sortbyCombo;
    /**
     * Its selAlpha is a blank when no letter filter is active.
     */
    AlphaPanel fAlphaPanel;
    JPanel comboPanel;
    
    public ContactsPanel(ScheduleOnline inApp)
    {
        // Must run before the category combo and the table model are built, because both take
        // categoryVct.
        Initialize();
        
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
       
        //create the panel containing the alphabet "button"
        fAlphaPanel = new AlphaPanel(this);
        add(fAlphaPanel);
        // Leaves a fixed 10-pixel gap between the letter strip and the combo row.
        add(Box.createRigidArea(new Dimension(0,10)));
        
        comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel,BoxLayout.X_AXIS));
        
        //create the panel that displays what entries the table displays
        comboPanel.add(new JLabel("Category: "));
        //create the category drop down list
        categoryCombo = new JComboBox(categoryVct);
        // actionPerformed dispatches on these command strings, so they must match its comparisons
        // exactly.
        categoryCombo.setActionCommand("Change Category");
        categoryCombo.addActionListener(this);
        comboPanel.add(categoryCombo);
        comboPanel.add(Box.createHorizontalGlue());
        
        comboPanel.add(new JLabel("Sort by: "));
        //create the sort order names
        String [] sortNames = 
            {"First Name",
             "Last Name"};
        //create the sort order drop down list
        sortbyCombo = new JComboBox(sortNames);
        sortbyCombo.setActionCommand("Change Sorting");
        // Index 1 is "Last Name"; it is set before the listener is added, so no "Change Sorting"
        // event fires during construction.
        sortbyCombo.setSelectedIndex(1);
        sortbyCombo.addActionListener(this);
        comboPanel.add(sortbyCombo);
        add(comboPanel);
        
        
        //create the panel containing the actual table
        fDataModel = new ContactsTableModel(categoryVct);
        // The model receives the same category vector the combo shows, so combo indexes and model
        // categories line up.
        fTable = new JTable(fDataModel);
        fTable.addMouseListener(this);
        // Single row selection with cell selection off makes a click select the whole row, which
        // the popup and double-click handlers read back with getSelectedRow.
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setCellSelectionEnabled(false);
        fTable.setShowGrid(false);
           
        //set renderer for status field color coding
        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer()
        {
          // The value is cast to String, so the Status column must hold strings; for example "New"
          // is drawn blue. Because one renderer draws every cell, the final branch resets the
          // colour to black, otherwise a colour would carry over to the next cell.
          public void setValue(Object num)
          {
            String n = (String) num;
            if (n.equals("To be deleted"))
              setForeground(Color.red);
            else if (n.equals("New"))
              setForeground(Color.blue);
            else if (n.equals("Modified"))
              setForeground(Color.magenta);
            else if (n.equals("Shared"))
              setForeground(Color.gray);
            else
              setForeground(Color.black);

            setText(n);
          }
        };
        // The column is looked up by its header text, and JTable throws IllegalArgumentException
        // if no column is named "Status".
        fTable.getColumn("Status").setCellRenderer(dtcr);
        
        // install the mouse handler for column selection
        JTableHeader header = fTable.getTableHeader();
        // Header clicks go to ColumnListener, which gets both the model and the table.
        header.addMouseListener(new ContactsTableModel.ColumnListener(fDataModel, fTable));
        
        //scrollpane has to be AFTER the header mouse listener
        JScrollPane scrollpane = new JScrollPane(fTable);
        add (scrollpane);
        
    }
    
    /**
     * Rebuilds categoryVct from scratch out of the static contact and category lists; it runs from
     * the constructor and again after a failed sync. "All" starts with every contact in fContacts,
     * while each contact is also put into at most one other group by its catName.
     */
    public void Initialize()
    {
        categoryVct = new SOLVector(0, 10);
        //create the 1st category, it holds all contacts
        GroupVector all = new GroupVector(0L);
        all.name = "All";
        // "All" gets its members from a clone of fContacts instead of sharing the fContacts
        // reference.
        all.members = (SOLVector) ScheduleOnline.fContacts.clone();
        categoryVct.addElement(all);
        
        // Id -1 tells Unfiled apart from All (id 0); DoNew only copies ids above 0, so choosing
        // either group leaves a new contact without a category.
        GroupVector all2 = new GroupVector(-1L);
        all2.name = "Unfiled";
        categoryVct.addElement(all2);
        
        for (int i=0; i<ScheduleOnline.fContactCategories.size(); i++)
        {
        //put all categories into memory
            SOLRecord oldCat = (SOLRecord) ScheduleOnline.fContactCategories.elementAt(i);
            // Each group keeps the category record's id and name, so combo position i+2
            // corresponds to fContactCategories index i.
            GroupVector newCat = new GroupVector(oldCat.id);
            newCat.name = oldCat.name;
            categoryVct.addElement(newCat);
            newCat = null;
            oldCat = null;
        }
        
        
        //put each contact into its current category
        for (int i=0;i<ScheduleOnline.fContacts.size();i++)
        {
            GroupVector tempCat = null;
            Contact c = (Contact) ScheduleOnline.fContacts.elementAt(i);
            
            //find the current category
            if (c.catName != null)
            {
                // Indexes 0 and 1 are skipped by the test below, so a catName of "All" or
                // "Unfiled", or one with no match, leaves tempCat null and the contact appears
                // only under All, not under Unfiled.
                int tempCatIndex = (categoryVct.FindObjectIndexByName(c.catName));
                if (tempCatIndex > 1)
                    tempCat = (GroupVector) categoryVct.elementAt(tempCatIndex);
            }
            else
            {
                // A contact with no category name goes to Unfiled at index 1.
                tempCat = (GroupVector) categoryVct.elementAt(1);
            }
            
            if (tempCat != null)
                tempCat.members.addElement(c);
            
            tempCat = null;
        }
    }
    
    
    //********************
    //PUBLIC METHODS
    //********************
    public void actionPerformed(ActionEvent e)
    {
        // Commands come from the two combos, the popup menu items and the "New Record" and "Clear
        // All" commands.
        String why = e.getActionCommand();
        if (why.equals("New Record"))
        {
            DoNew();
        }
        else if (why.equals("Clear All"))
        {
            DeleteAll();
        }
        else if (why.equals("Sort"))
        {
            // nothing to do
        }
        else if (why.equals("Change Category"))
        {  
          // Re-filters by the newly chosen category while keeping the current letter.
          fDataModel.setCategory(categoryCombo.getSelectedIndex(), fAlphaPanel.selAlpha);
        }
        else if (why.equals("Change Sorting"))
        {  
          // Index 0 is first name and 1 is last name; with a letter selected, the filtered view is
          // rebuilt through setCategory, otherwise only a table refresh is fired.
          fDataModel.sortName = sortbyCombo.getSelectedIndex();
          if (fAlphaPanel.selAlpha != ' ')
              fDataModel.setCategory(categoryCombo.getSelectedIndex(), fAlphaPanel.selAlpha);
          else
              fDataModel.fireTable();
        }
        else
        {
            //all the following cmd are editing an individual cell
            //and thus require a valid selection
            int row = fTable.getSelectedRow();
            // Edit and Delete from the popup do nothing when no row is selected.
            if (row < 0)
            {
                return;
            }
            int realRow = row;
            // realRow keeps the view row, while row becomes the contact's position in the model's
            // contacts vector; removeRow needs both.
            row = fDataModel.indexes[row];
                
            if (why.equals("Edit"))
            {
                DoEdit(row);
            }
            else if (why.equals("Delete"))
            {
                // Negative ids belong to contacts made locally with DoNew and not yet sent, so
                // they are removed outright; others are only flagged, and the next
                // SendWebDeletesAndQuery sends a contact_delete for them.
                Contact c = (Contact) fDataModel.contacts.elementAt(row);
                //contact created BEFORE we sync with web, just remove them
                if (c.id < 0)
                {
                    fDataModel.removeRow(row, realRow);
                }
                else    //proper contacts mark them as deleted but don't physically delete
                {
                    // Shared contacts are refused with a warning, and a contact already flagged
                    // for deletion is left as it is.
                    if (c.shared)
                        JOptionPane.showMessageDialog(this, "Shared contacts cannot be deleted", "Shared Contact", JOptionPane.WARNING_MESSAGE);
                    else if (!c.deleted)
                    {
                        if (JOptionPane.showConfirmDialog(this, "Mark this contact for deletion?", "Delete Contact", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {
                            c.deleted = true;
                            // Passes the flagged contact back through changeRow, which receives
                            // the model index.
                            fDataModel.changeRow(c,row);
                        }
                    }
                }
                c = null;
            }
        }
    }
    
    
  /**
   * A double click edits the selected row after mapping it through indexes to a contact position.
   */
  public void mouseClicked(MouseEvent e)
  {
    // double click: edit contact
    if (e.getClickCount() == 2 && fTable.getSelectedRow() >= 0)
    {
      DoEdit((fDataModel.indexes[fTable.getSelectedRow()]));
    }
  }

    /**
     * On a popup trigger, a row that is not yet selected is selected first, because the Edit and
     * Delete handlers act on getSelectedRow and not on the clicked point. A click outside any row
     * shows no menu, and a new menu with this panel as listener is built each time.
     */
    public void mousePressed(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        Point p = e.getPoint();
        int r = fTable.rowAtPoint(p);
        if (r < 0)
          return;
        if (!fTable.isRowSelected(r))
          fTable.setRowSelectionInterval(r, r);
        fCurColumn = fTable.columnAtPoint(p);
        JPopupMenu contacsmenu = new JPopupMenu("Edit");
        AbstractButton item = contacsmenu.add("Edit");
        item.setActionCommand("Edit");
        item.addActionListener(this);
        item = contacsmenu.add("Delete");
        item.setActionCommand("Delete");
        item.addActionListener(this);
        contacsmenu.show(fTable, p.x, p.y);
      }
    }
    
      public void mouseReleased(MouseEvent e) { mousePressed(e); }   // the popup trigger may come on release
      public void mouseEntered(MouseEvent e) { }
      public void mouseExited(MouseEvent e) { }   // empty implementation of MouseListener
  
  /**
   * Ids come from pre-decrementing the shared startingID counter, so from 0 the first new contact
   * gets -1 and the next -2; the negative id is what marks it as unsent. Only a real category (id
   * above 0) chosen in the combo is copied into catID, not All or Unfiled.
   */
  public void DoNew()
  {
    //create the new contact
    Contact c = new Contact(--ScheduleOnline.fContacts.startingID);
    
    //check to see if we have selected a valid category
    GroupVector temp = (GroupVector) categoryCombo.getSelectedItem();
    //if we are creating a new contact while some category other than ALL is selected
    //put the default for that category as the selected category as well
    if (temp.id > 0)
        c.catID = temp.id;
    
    // Row -1 marks a new contact; the dialog is modal, so this call returns only after it closes,
    // and the contact is added to the model from the dialog's OK handler.
    ContactDialog d = new ContactsPanel.ContactDialog(this, null, "New Contact", c,-1);
    c = null;
    temp = null;
    d = null;
}

  /**
   * Modal form that edits the Contact it is given; OK copies the fields back and either adds the
   * contact to the owner's model or replaces the row, Cancel closes without copying anything.
   */
  static class ContactDialog extends JDialog implements ActionListener
  {
    /**
     * Used only to reach the owner's table model when OK is pressed.
     */
    private final ContactsPanel owner;
    LabeledTextField fnField, mnField, lnField, titleField, companyField,
      workEMailField, workAddrField, workCityField, workStateField, workZIPField, workCountryField, url1Field, phone1Field, cellField, faxField,
      homeEMailField, homeAddrField, homeCityField, homeStateField, homeZIPField, homeCountryField, url2Field, phone2Field, pagerField;
    JCheckBox workIsDefault;
    JTextArea noteField;
    CategoryCombo catCombo;
    Contact saveContact;
    /**
     * -1 for a new contact, otherwise the model index handed on to changeRow.
     */
    int theRow;

    public ContactDialog(ContactsPanel o, Frame parent, String title, Contact contact, int row)
    {
      // Modal, so setVisible(true) at the end of this constructor blocks the caller until dispose
      // runs.
      super(parent, title, true); // create modal dialog
      owner = o;
      // A contact created here is never shared.
      if (row == -1) //new record is created
          contact.shared = false;
      saveContact = contact;
      theRow = row;

      Container contentPane = getContentPane();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      
      //create the top half containing the name and contact has general properties
      Container content = new JPanel(new GridLayout(1, 2)); //use 1x2 grid
      //add the name panel to the left grid cell
      JPanel namepanel = new JPanel(new GridLayout(5, 1));
      namepanel.setBorder(BorderFactory.createTitledBorder("Name"));
      namepanel.add(fnField = new LabeledTextField("First*", contact.firstName));
      namepanel.add(mnField = new LabeledTextField("Middle", contact.middleName));
      namepanel.add(lnField = new LabeledTextField("Last*", contact.lastName));
      namepanel.add(titleField = new LabeledTextField("Title", contact.title));
      namepanel.add(companyField = new LabeledTextField("Company*", contact.company));
      content.add(namepanel);
      
      //add the general panel to the right grid cell
      JPanel generalpanel = new JPanel(new GridLayout(5, 1));
      generalpanel.setBorder(BorderFactory.createTitledBorder("General"));
      // The box is the inverse of defaultEmailHome: ticked means the work address is the default.
      workIsDefault = new JCheckBox("Work Email is default" , !contact.defaultEmailHome);
      generalpanel.add(workIsDefault);
      generalpanel.add (new JLabel("Note:"));
      // Overrides the preferred and maximum sizes so the note area stays one line high inside its
      // scroll pane.
      noteField = new JTextArea(contact.note)
      {
        public Dimension getPreferredSize()
        { return new Dimension(260, 18); }
        public Dimension getMaximumSize()
        { return new Dimension(300, 18); }
      };
      noteField.setBorder(BorderFactory.createLoweredBevelBorder());
      generalpanel.add(new JScrollPane(noteField));
      
      //create the category drop down list
      catCombo = new CategoryCombo(ScheduleOnline.fContactCategories, contact.catID);
      generalpanel.add(catCombo);
      
      //if the current contact is also a ScheduleOnline member, add a label to the bottom
      if (contact.peopleID != 0)
      {
        String authorized;
        if (contact.authorized)
          authorized = new String("ScheduleOnline member, authorized");
        else
          authorized = new String("ScheduleOnline member, not authorized");
        generalpanel.add (new JLabel(authorized));
      }
      content.add(generalpanel);
      
      //add the content to contentPane here, it is easier to do fnField.selectAll below
      contentPane.add(content);
      // The first-name text is selected and focus requested so typing replaces it.
      fnField.selectAll();
      fnField.requestDefaultFocus();
      //create the bottom half containing the contact's work and home properties
      content = new JPanel(new GridLayout(1, 2)); //use 1x2 grid
      //add work properties to the half
      namepanel = new JPanel(new GridLayout(10, 1));
      // The work panel's 10x1 grid is replaced by a vertical BoxLayout, while the home panel below
      // keeps its grid.
      namepanel.setLayout(new BoxLayout(namepanel, BoxLayout.Y_AXIS));
      namepanel.setBorder(BorderFactory.createTitledBorder("Work"));
      namepanel.add(workEMailField = new LabeledTextField("EMail*", contact.workEMail));
      namepanel.add(workAddrField = new LabeledTextField("Address", contact.workAddr));
      namepanel.add(workCityField = new LabeledTextField("City", contact.workCity));
      namepanel.add(workStateField = new LabeledTextField("State", contact.workState));
      namepanel.add(workZIPField = new LabeledTextField("ZIP", contact.workZIP));
      namepanel.add(workCountryField = new LabeledTextField("Country", contact.workCountry));
      namepanel.add(url1Field = new LabeledTextField("URL 1", contact.url1));
      namepanel.add(phone1Field = new LabeledTextField("Phone*", contact.phone1));
      namepanel.add(cellField = new LabeledTextField("Cell Phone", contact.cellPhone));
      namepanel.add(faxField = new LabeledTextField("Fax", contact.fax));
      content.add(namepanel);
      
      //add home properties to the half
      namepanel = new JPanel(new GridLayout(10, 1));
      namepanel.setBorder(BorderFactory.createTitledBorder("Home"));
      namepanel.add(homeEMailField = new LabeledTextField("EMail*", contact.email));
      namepanel.add(homeAddrField = new LabeledTextField("Address", contact.homeAddr));
      namepanel.add(homeCityField = new LabeledTextField("City", contact.homeCity));
      namepanel.add(homeStateField = new LabeledTextField("State", contact.homeState));
      namepanel.add(homeZIPField = new LabeledTextField("ZIP", contact.homeZIP));
      namepanel.add(homeCountryField = new LabeledTextField("Country", contact.homeCountry));
      namepanel.add(url2Field = new LabeledTextField("URL 2", contact.url2));
      namepanel.add(phone2Field = new LabeledTextField("Phone", contact.phone2));
      namepanel.add(pagerField = new LabeledTextField("Pager", contact.pager));
      content.add(namepanel);
      contentPane.add(content);

      // Centred buttons with 100 pixels between them.
      Container buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 100, 5));
      JButton cancel = new JButton(" Cancel ");
      cancel.addActionListener(this);
      buttons.add(cancel);
      JButton ok = new JButton("   OK   ");
      ok.setDefaultCapable(true);
      ok.addActionListener(this);
      buttons.add(ok);
      contentPane.add(buttons);
      // Enter activates OK.
      getRootPane().setDefaultButton(ok);
      // Closing with the window control disposes the dialog without saving, like Cancel.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(false);
      pack();
      // pack runs first so the dialog has its final size before it is positioned.
      ScheduleOnline.PositionDialog(this);
      setVisible(true);
    }

    //********************
    //ACTION LISTENER METHOD
    //********************
    public void actionPerformed(ActionEvent e)
    {
      // Commands are the button labels with their padding spaces, and the comparisons below use
      // that padded text.
      String why = e.getActionCommand();
      why.trim();
      if (why.equals(" Cancel "))
      {
          // The contact object was not changed, since the fields are only copied on OK.
          saveContact = null;
          dispose();
      }
      else if (why.equals("   OK   "))
      {
        //check to see if all required fields are there
        if ((fnField.getText().length() == 0) &&
        (lnField.getText().length() == 0) &&
        (companyField.getText().length() == 0) &&
        (workEMailField.getText().length() == 0) &&
        (phone1Field.getText().length() == 0) &&
        (homeEMailField.getText().length() == 0))
          JOptionPane.showMessageDialog(this,"Please fill in at least one of required field.");
        else
        {
          //transfer values to contact
          saveContact.firstName = fnField.getText();
          saveContact.middleName = mnField.getText();
          saveContact.lastName = lnField.getText();
          saveContact.title = titleField.getText();
          saveContact.company = companyField.getText();
          
          saveContact.workEMail = workEMailField.getText();
          saveContact.workAddr = workAddrField.getText();
          saveContact.workCity = workCityField.getText();
          saveContact.workState = workStateField.getText();
          saveContact.workZIP = workZIPField.getText();
          saveContact.workCountry = workCountryField.getText();
          saveContact.url2 = url2Field.getText();
          saveContact.phone2 = phone2Field.getText();
          saveContact.pager = pagerField.getText();
          
          saveContact.email = homeEMailField.getText();
          saveContact.homeAddr = homeAddrField.getText();
          saveContact.homeCity = homeCityField.getText();
          saveContact.homeState = homeStateField.getText();
          saveContact.homeZIP = homeZIPField.getText();
          saveContact.homeCountry = homeCountryField.getText();
          saveContact.url1 = url1Field.getText();
          saveContact.phone1 = phone1Field.getText();
          saveContact.cellPhone = cellField.getText();
          saveContact.fax = faxField.getText();
          
          // defaultEmail takes the text of whichever address the box selects; with the box ticked,
          // the work field's text becomes the default.
          saveContact.defaultEmailHome = !workIsDefault.isSelected();
          if (workIsDefault.isSelected())
            saveContact.defaultEmail = workEMailField.getText();
          else
            saveContact.defaultEmail = homeEMailField.getText();
          saveContact.note = noteField.getText();
          saveContact.catID = catCombo.GetSelectedCatID();
          // A category name is stored only for a real category id above 0; otherwise catName is
          // null, which Initialize files under Unfiled.
          if (saveContact.catID > 0)
              saveContact.catName = catCombo.GetSelectedCatName();
          else
              saveContact.catName = null;
          // A new contact goes to addRow; an edited one is flagged modified so
          // SendWebContactsToUpdate posts it, then replaces its row.
          if (theRow == -1)
            owner.fDataModel.addRow(saveContact);
          else
          {
            saveContact.modified = true;
            owner.fDataModel.changeRow(saveContact,theRow);
          }
          saveContact = null;
          dispose();
        }
      }
    }
  }
  
  /**
   * Letter strip drawn by hand: "View All" followed by A to Z, with clicks mapped by x position to
   * selAlpha and each change re-filtering the owner's table.
   */
  public static class AlphaPanel extends JPanel implements MouseListener
    {
        private final ContactsPanel owner;
        /**
         * Index i holds the i-th capital letter, 'A' at 0 through 'Z' at 25.
         */
        char alphabet[];
        /**
         * A blank stands for "View All"; otherwise it holds the chosen letter.
         */
        char selAlpha;
        
        public AlphaPanel(ContactsPanel o)
        {
            owner = o;
            alphabet = new char[26];
            alphabet[0] = 'A';
            alphabet[1] = 'B';
            alphabet[2] = 'C';
            alphabet[3] = 'D';
            alphabet[4] = 'E';
            alphabet[5] = 'F';
            alphabet[6] = 'G';
            alphabet[7] = 'H';
            alphabet[8] = 'I';
            alphabet[9] = 'J';
            alphabet[10] = 'K';
            alphabet[11] = 'L';
            alphabet[12] = 'M';
            alphabet[13] = 'N';
            alphabet[14] = 'O';
            alphabet[15] = 'P';
            alphabet[16] = 'Q';
            alphabet[17] = 'R';
            alphabet[18] = 'S';
            alphabet[19] = 'T';
            alphabet[20] = 'U';
            alphabet[21] = 'V';
            alphabet[22] = 'W';
            alphabet[23] = 'X';
            alphabet[24] = 'Y';
            alphabet[25] = 'Z';
            selAlpha = ' ';
            addMouseListener(this);
        }
        /**
         * Fixes the strip's height at 20 pixels so the layout cannot stretch it vertically.
         */
        public Dimension getPreferredSize()
        { return new Dimension(800, 20); }
        public Dimension getMaximumSize()
        { return new Dimension(1024, 20); }
        
        /**
         * The selected entry is red and the rest black; "View All" starts at x 0 and letter i at x
         * 50+14i on baseline 17, so 'C' is drawn at 78.
         */
        public void paint(Graphics g)
        {
            int xpos = 0, ypos = 17;
            
            super.paint(g);
            g.setFont(new Font ("SansSerif", Font.PLAIN, 10));
            //first take care of the 0-default-no select all
            if (selAlpha == ' ')
                g.setColor(Color.red);
            else
                g.setColor(Color.black);
            g.drawString("View All", 0, ypos);
            //next take care of the rest of "buttons"
            for (int i=0; i<26; i++)
            {
                xpos = 50+i*14;
                if (selAlpha == alphabet[i])
                    g.setColor(Color.red);
                else
                    g.setColor(Color.black);
                g.drawString(String.valueOf(alphabet[i]), xpos, ypos);
            }
        }
        
        /**
         * Only clicks with y from 9 to 18 count. x below 40 selects "View All" and x from 40 to 48
         * is ignored. Above 48, the slot is (x-50)/14 by integer division, so x=80 gives 2 ('C'),
         * and its window 76<x<84 accepts it; x=88 also gives 2 but fails the window, so the
         * selection stays. x=49 truncates to slot 0, and 48<49<56 selects 'A'.
         */
        public void mouseClicked(MouseEvent e)
        {
            int y = e.getY();
            int x = e.getX();
            char oldAlpha = selAlpha;
            
            if (y<19 && y>8)
            {
                if (x < 40)
                    selAlpha = ' ';
                else if (x > 48)
                {
                    int number = Math.round((x-50)/14);
                    //letters start at 50 pixels, each one 14 pixels wide
                    if (number>=0 && number < 26)
                    {
                        //accept clicks from 2 pixels before to 6 pixels after the letter because the clicks are not always exact
                        if (x>50+number*14-2 &&
                            x<50+number*14+6)
                            selAlpha = alphabet[number];
                    }
                }
            }
            // Repaints and re-filters only when the selection actually changed, reusing the
            // owner's current category index.
            if (oldAlpha!=selAlpha)
            {
                repaint();
                owner.fDataModel.setCategory(owner.categoryCombo.getSelectedIndex(), selAlpha);
            }
        }
        
        public void mousePressed(MouseEvent e)
        {
        }
        public void mouseReleased(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
    }
  
  /**
   * r is a position in the model's contacts vector, not a view row. The stored contact is cloned,
   * and on undelete or OK the clone is what changeRow receives, so Cancel leaves the stored
   * contact unchanged.
   */
  public void DoEdit(int r)
  {
      // edit a copy so the data is only changed when the dialog is confirmed
      Contact curContact = (Contact) ((Contact) fDataModel.contacts.elementAt(r)).clone();
      if (curContact.deleted)
      {
        // A contact flagged for deletion is not opened for editing; the user may only clear the
        // flag.
        if (JOptionPane.showConfirmDialog(this, "Do you want to undelete this contact?", "Deleted Contact", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            curContact.deleted = false;
            fDataModel.changeRow(curContact,r);
        }
      }
      else
      {
        // Unlike DoNew, this dialog gets the application's frame as parent.
        ContactDialog d = new ContactsPanel.ContactDialog(this, ScheduleOnline.fSOL, "Edit Contact", curContact, r);
      }
      curContact = null;
  }
  
  public void DeleteAll()
  {
      if (JOptionPane.showConfirmDialog(this, "Do you really want to clear every contact?", "Clear All Contacts", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
          // The count is read before clearing, because afterwards the size is 0.
          int delCount = ScheduleOnline.fContacts.size();
          ScheduleOnline.fContacts.removeAllElements();
          ScheduleOnline.fContacts.trimToSize();
          fDataModel.contacts.removeAllElements();
          fDataModel.contacts.trimToSize();
          fDataModel.fireTableRowsDeleted(0, delCount);
      }
  }
  
  /**
   * Gives false when a new contact could not be sent.
   */
  public boolean SendWebContactsToAdd()
  {
      // Sends one POST per contact with a negative id to contact_create.php. The first IOException
      // stops the loop and returns false, leaving later contacts unsent; true is returned
      // otherwise, including when no contact qualifies.
      int vectorSize = ScheduleOnline.fContacts.size();
      
      try
      {
		URL scheduleonline = null;
		// Subscription 0 uses the fixed host; any other value uses the host name stored in the
		// preferences.
		if (ScheduleOnline.fPrefs.subscription == 0)
			scheduleonline = new URL("http://www.planner-host.example/contact_create.php");
		else
			scheduleonline = new URL("http://" + ScheduleOnline.fPrefs.url + "/contact_create.php");

		// One buffer is reused, and setLength(0) after each post keeps every request to a single
		// contact's form.
		StringBuffer sb = new StringBuffer();
		
		Contact c = null;
		for (int i=0; i<vectorSize; i++)
		{
			c = (Contact) ScheduleOnline.fContacts.elementAt(i);
			if (c.id < 0)
			{
				// A fixed version field, the user's person id as both p_id and folder_id, an empty
				// addr_id with submitType=Add, then the contact's own fields from ContactToPOST.
				sb.append("version=").append("1.2.2").append("&");
				sb.append("pn_id=&p_id=").append(ScheduleOnline.fUserPID).append("&folder_id=").append(ScheduleOnline.fUserPID);
				sb.append("&fromAPI=1&addr_id=&showshare=1&showhistory=&submitType=Add&sh_ppname=");
				sb.append("&inv_grpid=&inv_grpname=&add_grpid=&add_grpname=&sh_ppid=");
				sb.append("&addr_imagename=&use_tmp=&req_authusr_id=&add_2contact_id=");
				sb.append(c.ContactToPOST());
				// Spaces become '+' as in form encoding, and carriage returns and line feeds
				// become '|', so a multi-line note does not break the one-line body that println
				// writes.
				String xml = sb.toString().replace(' ', '+');
				xml = xml.replace('\r', '|');
				xml = xml.replace('\n', '|');
				
				// A fresh connection is opened for each contact; setting doOutput makes an HTTP
				// connection send a POST.
				URLConnection conn = scheduleonline.openConnection();
				conn.setDoOutput(true);
				
				PrintWriter out = new PrintWriter (conn.getOutputStream());
				out.println(xml);
				// The body is closed, which flushes it, before the connection is handed to
				// DebugReader.
				out.close();
				out = null;
				ScheduleOnline.fDebug.DebugReader(conn, xml);
				
				conn = null;
				sb.setLength(0);
			}
			c = null;
		}
		sb = null;
		scheduleonline = null;
       }
		catch(IOException e)
        {   System.err.println("IO: "+e); return false; }
      return true;
  }

  /**
   * Gives false when a changed contact could not be sent.
   */
  public boolean SendWebContactsToUpdate()
  {
      // Same request loop as SendWebContactsToAdd, but it picks contacts flagged modified and
      // returns false on the first IOException.
      int vectorSize = ScheduleOnline.fContacts.size();
      
      try
      {
		URL scheduleonline = null;
		if (ScheduleOnline.fPrefs.subscription == 0)
			scheduleonline = new URL("http://www.planner-host.example/contact_create.php");
		else
			scheduleonline = new URL("http://" + ScheduleOnline.fPrefs.url + "/contact_create.php");

		StringBuffer sb = new StringBuffer();
		
		Contact c = null;

		for (int i=0; i<vectorSize; i++)
		{
			c = (Contact) ScheduleOnline.fContacts.elementAt(i);
			if (c.modified)
			{
				sb.append("version=").append("1.2.2").append("&");
				sb.append("pn_id=&p_id=").append(ScheduleOnline.fUserPID).append("&folder_id=").append(ScheduleOnline.fUserPID);
				// Unlike the add form, addr_id carries the contact's id and submitType is Update,
				// which tells the server which record to change.
				sb.append("&fromAPI=1&addr_id=").append(c.id);
				sb.append("&showshare=1&showhistory=&submitType=Update&sh_ppname=");
				sb.append("&inv_grpid=&inv_grpname=&add_grpid=&add_grpname=&sh_ppid=");
				sb.append("&addr_imagename=&use_tmp=&req_authusr_id=&add_2contact_id=");
				sb.append(c.ContactToPOST());
				String xml = sb.toString().replace(' ', '+');
				xml = xml.replace('\r', '|');
				xml = xml.replace('\n', '|');
				
				URLConnection conn = scheduleonline.openConnection();
				conn.setDoOutput(true);
				
				PrintWriter out = new PrintWriter (conn.getOutputStream());
				out.println(xml);
				out.close();
				out = null;
				ScheduleOnline.fDebug.DebugReader(conn, xml);
				conn = null;
				sb.setLength(0);
			}
			c = null;
		}
		sb = null;
		scheduleonline = null;
      }
      catch(IOException e)
      {   System.err.println("IO: "+e); return false; }
      return true;
  }
  
  /**
   * query must already open the scheduleonline_api element, since this method appends the child
   * elements and the closing tag. On success the model and fContacts are filled by ContactParser
   * from the reply; on an IO or parse error the list held before the call is restored.
   */
  public void SendWebDeletesAndQuery(SAXParser parser, String query, URL scheduleonline)
  {
      String filePath = "ScheduleOfflineData/Contacts.xml";
      int vectorSize = ScheduleOnline.fContacts.size();
      // Snapshot taken before the lists are cleared, used only by the restore path at the end.
      SOLVector kept = (SOLVector) ScheduleOnline.fContacts.clone();
      SOLRecord tempC=null;
      
      StringBuffer xml = new StringBuffer().append("version=").append("1.2.2").append("&");
      //add all the fields from the scheduleonline_api
      xml.append(query);

	  //don't send the delete if we are not to be syncing to web
      if (ScheduleOnline.fPrefs.contactSync == 2)
      {
          // Deletes are sent only when contactSync is 2; otherwise flagged contacts are not
          // reported and vanish locally when the list is cleared.
          for (int i=0; i<vectorSize; i++)
          {
            tempC = (Contact) ScheduleOnline.fContacts.elementAt(i);
            if (tempC.deleted)
              xml.append("<contact_delete contact_id='").append(tempC.id).append("'/>");
          }
          tempC=null;
      }
      // The query element follows any delete elements in the same request.
      xml.append("<contact_query_b default_email='*'/>");
      //then close the scheduleonline_api
      xml.append("</scheduleonline_api>");
      
      //empty the local contacts, the query result fills them again
      fDataModel.fireTableRowsDeleted(0, ScheduleOnline.fContacts.size());
      // Both the model's vector and fContacts are emptied before the request, so the parser starts
      // from empty lists.
      fDataModel.contacts.removeAllElements();
      fDataModel.contacts.trimToSize();
      ScheduleOnline.fContacts.removeAllElements();
      ScheduleOnline.fContacts.trimToSize();
      
      //and start the parsing
      try
      {
		URLConnection conn = scheduleonline.openConnection();
		conn.setDoOutput(true);
		
		PrintWriter out = new PrintWriter (conn.getOutputStream());
		out.println(xml.toString());
		out.close();
		out = null;
		xml = null;
		BufferedReader in = null;
		String line = null;
		in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		// The reply is saved to a file relative to the working directory; lines of two characters
		// or fewer, such as blank lines, are dropped.
		FileWriter fOut = new FileWriter(filePath);
		
		try
		{
			while ((line = in.readLine()) != null)
			{
				if (line.length() > 2)
				{
					fOut.write(line);
					fOut.write('\n');
				}
			}
			fOut.close();
			  
			//close stuff
			fOut = null;

			in.close();
			in = null;
			
			// External general and parameter entities and external DTD loading are switched off
			// before parsing; disableFeature skips any feature the parser does not know.
			XMLReader reader = parser.getXMLReader();
			disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
			disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			// ContactParser gets the model and the contactSync setting and refills the contacts
			// from the saved file.
			parser.parse( new InputSource(new FileReader(filePath)),new ContactParser(fDataModel, ScheduleOnline.fPrefs.contactSync));
			//end parsing
			
			ScheduleOnline.fDebug.DebugDeleteFile(filePath);
			// Returning here skips the restore below, which only runs after an exception.
			return;
		}
		catch(SAXException e)
		{   System.err.println("SAX: "+e); }
      }
      catch(IOException e)
      {   System.err.println("IO: "+e); }
      
      //no list came back, so the contacts held before the request stay
      ScheduleOnline.fContacts.removeAllElements();
      // Restores the snapshot, rebuilds the category groups from it, hands them to the model with
      // setDefault and reapplies the current category and letter filter.
      ScheduleOnline.fContacts.addAll(kept);
      Initialize();
      fDataModel.setDefault(categoryVct);
      fDataModel.setCategory(categoryCombo.getSelectedIndex(), fAlphaPanel.selAlpha);
      return;
  }
  
  /**
   * setFeature throws SAXNotRecognizedException or SAXNotSupportedException, both subclasses of
   * SAXException, for a feature the parser lacks; they are swallowed so parsing goes ahead with
   * that feature at its default.
   */
  private static void disableFeature(XMLReader reader, String feature)
  {
      try
      {
          reader.setFeature(feature, false);
      }
      catch(SAXException e)
      {
          // feature not available in this parser implementation
      }
  }
  
  
}   //class ContactsPanel
