/*
 * Builds a Swing panel for choosing people from several sources and moving them into a separate
 * selection list. Initialize gathers the app-wide groups, communities and businesses held on
 * ScheduleOnline and sorts contacts into fixed letter groups plus one group per contact category.
 * The four radio buttons pick which source list fills filterCombo, and the combo's chosen group
 * fills pplList. The arrow buttons copy people into selMembers (skipping ones already there) or
 * remove them, and memberList shows selMembers. For a business source, a department combo narrows
 * pplList to one department's members.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * A single actionPerformed serves as the listener for every button, both combos and all four
 * radios, and tells them apart by action command.
 */
public class PeopleListPanel extends JPanel implements ActionListener {
    /**
     * Shared groups followed by personal groups, copied into a new list by Initialize; this is the
     * source for the Group radio.
     */
    SOLVector               ShGroups;
    /**
     * Points to the app-wide community list itself rather than to a copy, so CleanUp only drops
     * this reference.
     */
    SOLVector               Comms;
    /**
     * Points to the app-wide business list; each element is a Group whose departments vector feeds
     * deptCombo.
     */
    SOLVector               Businesses;
    /**
     * The people chosen so far, shown in memberList; every arrow-button branch edits this vector
     * and then pushes it back into memberList.
     */
    SOLVector               selMembers;
    /**
     * Index 0 is "All contacts", indexes 1 to 4 are the letter ranges A-F, G-L, M-R and S-Z, and
     * any further entries are one group per contact category, in order of first appearance.
     */
    SOLVector               Contacts;
    JRadioButton            contactRadio;
    JRadioButton            businessRadio;
    JRadioButton            commRadio; 
    JRadioButton            groupRadio;
    JList                   pplList;
    JList                   memberList;
    JComboBox               filterCombo;
    JComboBox               deptCombo;
    JPanel                  deptPanel;
    
    /**
     * members seeds the selection, showAuth turns on the "(Not authorized)" marking in both lists,
     * and addSelf lets the current user be added to an empty selection.
     */
    public PeopleListPanel(SOLVector members, boolean showAuth, boolean addSelf, String panelTitle){
        super();
        // Has to run before any widget is built, because the combo, the department list and
        // pplList all read the vectors it fills.
        Initialize(members, addSelf);
        
        JPanel      outterPanel = new JPanel();
        JPanel      radioPanel, filterPanel, lowerPanel, tempPanel;
        
        outterPanel.setLayout(new BoxLayout(outterPanel, BoxLayout.Y_AXIS));
        // An empty title is replaced by the default caption.
        if (panelTitle.equals(""))
            panelTitle = "Add member from my:";
        outterPanel.setBorder( BorderFactory.createTitledBorder(panelTitle));
        
        radioPanel = new JPanel( new GridLayout(1, 4));
        contactRadio = new JRadioButton("Contact List");
        contactRadio.setActionCommand("Contact");
        contactRadio.addActionListener(this);
        // Contact is the starting source, which matches filling filterCombo and pplList from
        // Contacts below.
        contactRadio.setSelected(true);
        businessRadio = new JRadioButton("Business");
        businessRadio.setActionCommand("Business");
        businessRadio.addActionListener(this);
        commRadio = new JRadioButton("Community");
        commRadio.setActionCommand("Community");
        commRadio.addActionListener(this);
        groupRadio = new JRadioButton("Group");
        groupRadio.setActionCommand("Group"); 
        groupRadio.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(contactRadio);
        group.add(businessRadio);
        group.add(commRadio);
        group.add(groupRadio);
        radioPanel.add(contactRadio);
        radioPanel.add(businessRadio);
        radioPanel.add(commRadio);
        radioPanel.add(groupRadio);
        outterPanel.add(radioPanel);
        
        filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // JComboBox keeps the Vector it is given as its model, and the radio handlers later call
        // removeAllItems on it, so the combo gets a clone to keep Contacts itself intact.
        filterCombo = new JComboBox((SOLVector)Contacts.clone());
        filterCombo.addActionListener(this);
        filterPanel.add(filterCombo);
        
        deptPanel = new JPanel();
        deptPanel.add(new JLabel("Department: "));
        // Until a business is chosen through filterCombo, the department choices come from the
        // first business, if there is one.
        Vector deps = null;
        if (Businesses != null && Businesses.size() > 0)
            deps = ((Group)Businesses.elementAt(0)).departments;
        deptCombo = new JComboBox();
        // The id-0 "All" entry is the one the "Change Department" branch treats as showing the
        // whole business.
        deptCombo.addItem(new SmallGroup(0, "All"));
        if (deps != null) {
            for (int i=0;i<deps.size();i++) {
                SOLRecord dr = (SOLRecord)deps.elementAt(i);
                deptCombo.addItem(new SmallGroup(dr.id, dr.name));
                dr = null;
            }
        }
        deps = null;
        deptCombo.setActionCommand("Change Department");
        deptCombo.addActionListener(this);
        deptPanel.add(deptCombo);
        // Stays hidden until the Business radio is picked with at least one business present.
        deptPanel.setVisible(false);
        filterPanel.add(deptPanel);        
        
        outterPanel.add(filterPanel);
        
        lowerPanel = new JPanel();
        lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
        
        pplList = new JList();
        // Contacts always holds "All contacts" at index 0 after Initialize, so this line never
        // indexes an empty list and the panel opens with every kept contact listed.
        pplList.setListData(((Group)Contacts.elementAt(0)).members);
        pplList.setBorder( BorderFactory.createLineBorder( Color.black ) );
        JScrollPane psp = new JScrollPane( pplList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pplList.setVisibleRowCount(7);
        // The renderer only changes displayed text, adding a "(Not authorized)" tag; it does not
        // change which people can be moved.
        if (showAuth) {
            pplList.setCellRenderer(new ContactRenderer());
        }
        pplList.setFixedCellWidth(200);
        lowerPanel.add(psp);
        lowerPanel.add(Box.createRigidArea(new Dimension(5,0)));
        
        tempPanel = new JPanel();
        tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
        // These buttons get no explicit action command, so JButton sends each label's text, spaces
        // included, and actionPerformed must match those exact strings.
        JButton b = new JButton("  >  ");
        b.setPreferredSize( new Dimension(20, 20));
        b.setAlignmentY(0.5f);
        b.addActionListener(this);
        tempPanel.add(b);
        b = new JButton(" >> ");
        b.setAlignmentY(0.5f);
        b.addActionListener(this);
        tempPanel.add(b);
        b = new JButton("  <  ");
        b.setAlignmentY(0.5f);
        b.addActionListener(this);
        tempPanel.add(b);
        b = new JButton(" << ");
        b.setAlignmentY(0.5f);
        b.addActionListener(this);
        tempPanel.add(b);
        lowerPanel.add(tempPanel);
        lowerPanel.add(Box.createRigidArea(new Dimension(5,0)));
        
        // Built over selMembers so the right-hand list opens showing the starting selection.
        memberList = new JList(selMembers);
        memberList.setBorder( BorderFactory.createLineBorder( Color.black) );
        psp = new JScrollPane( memberList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        memberList.setVisibleRowCount(7);
        if (showAuth)
        {
            memberList.setCellRenderer(new ContactRenderer());
        }
        // The prototype sets the row height; the fixed width set next overrides its width with 200
        // pixels.
        memberList.setPrototypeCellValue("Index    1234567890");
        memberList.setFixedCellWidth(200);
        lowerPanel.add(psp);
        outterPanel.add(lowerPanel);
        
        this.add(outterPanel);       
    }
    
    /**
     * Loads the source lists and the starting selection. It runs once from the constructor, before
     * any widget reads these fields.
     */
    public void Initialize(SOLVector members, boolean addSelf)
    {
        // These two lists are shared references, so changes made to them elsewhere in the app show
        // up in this panel.
        Comms = ScheduleOnline.fCommunities;
        Businesses = ScheduleOnline.fBusinesses;
        
        ShGroups = new SOLVector(0, 10);
        Contacts = new SOLVector(0, 10);
        // The panel works on a clone of the caller's list, and a null list yields an empty
        // selection.
        if (members != null)
            selMembers = (SOLVector)members.clone();
        else 
            selMembers = new SOLVector(0, 10);
        // The current user is added only when nothing is selected yet and the preferences hold a
        // first name and a positive peopleID.
        if (addSelf && selMembers.size() == 0)
        {
            Preferences fprefs = ScheduleOnline.fPrefs;
            if (fprefs.firstName != null 
                    && fprefs.peopleID > 0)
                selMembers.addElement(new Assignee(fprefs.peopleID, 
                            fprefs.firstName, fprefs.lastName, fprefs.email, true) );
            fprefs = null;
        }
        
        Group mygrp;
        
        // Kept in step with Contacts from index 1 on, so that a category name's position here
        // locates its group there.
        Vector catnames = new Vector(4,5);
        // Shared groups go in first and personal groups follow, and filterCombo shows them in that
        // order for the Group source.
        for (int i=0; i<ScheduleOnline.fSharedgrps.size(); i++) {
            mygrp = (Group)ScheduleOnline.fSharedgrps.elementAt(i);
            ShGroups.addElement(mygrp);
            mygrp = null;
        }
        for (int i=0; i<ScheduleOnline.fPersonalgrps.size(); i++) {
            mygrp = (Group)ScheduleOnline.fPersonalgrps.elementAt(i);
            ShGroups.addElement(mygrp);
            mygrp = null;
        }
        Group g;
        StringBuffer addedContacts = new StringBuffer(",");
        // The five fixed groups are created in this order so that index 0 is "All contacts" and
        // indexes 1 to 4 are the letter ranges the bucketing below relies on.
        g = new Group(0);
        g.name = "All contacts";
        Contacts.addElement(g);
        g = null;
        g = new Group(0);
        g.name = "A-F";
        Contacts.addElement(g);
        catnames.addElement(new String("A-F"));
        g = null;
        g = new Group(0);
        g.name = "G-L";
        catnames.addElement(new String("G-L"));
        Contacts.addElement(g);
        g = null;
        g = new Group(0);
        g.name = "M-R";
        catnames.addElement(new String("M-R"));
        Contacts.addElement(g);
        g = null;
        g = new Group(0);
        g.name = "S-Z";
        catnames.addElement(new String("S-Z"));
        Contacts.addElement(g);
        g = null;
        // Contacts are handled in sorted order, so each group's members are added in that order.
        Vector v = ScheduleOnline.fContacts.Sort();
        for (int fi = 0; fi < v.size(); fi++)
        {
            Contact p = (Contact)v.elementAt(fi);
            // A contact is kept only when it has a first or last name and a default email whose
            // "@" comes after at least one character; the others go into no group at all.
            if ((p.lastName != null || p.firstName != null) 
                    && p.defaultEmail != null 
                    && p.defaultEmail.indexOf("@") > 0)
            {
                // The "last, first" string decides the letter group.
                String s = new String(p.lastName + ", " + p.firstName);
                Group subg = null;
                // compareTo is case-sensitive, so the upper-case and lower-case ranges are tested
                // separately; for example "Smith, Ann" is at least "S" and below "Z", so it goes
                // to index 4. Names at or past "Z", such as "Zhang, Li", fail the "< Z" test and
                // are caught by the startsWith branch, while names starting with a digit or other
                // symbol get no letter group.
                if ((s.compareTo("a") >= 0 && s.compareTo("g") < 0) ||
                    (s.compareTo("A") >= 0 && s.compareTo("G") < 0))
                    subg = (Group)Contacts.elementAt(1);
                else if ((s.compareTo("g") >= 0 && s.compareTo("m") < 0) ||
                    (s.compareTo("G") >= 0 && s.compareTo("M") < 0))
                    subg = (Group)Contacts.elementAt(2);
                else if ((s.compareTo("m") >= 0 && s.compareTo("s") < 0) ||
                    (s.compareTo("M") >= 0 && s.compareTo("S") < 0))
                    subg = (Group)Contacts.elementAt(3);
                else if ((s.compareTo("s") >= 0 && s.compareTo("z") < 0) ||
                    (s.compareTo("S") >= 0 && s.compareTo("Z") < 0))
                    subg = (Group)Contacts.elementAt(4);
                else if (s.startsWith("z") || s.startsWith("Z"))
                    subg = (Group)Contacts.elementAt(4);
                // The duplicate key is the peopleID when it is positive and the email otherwise,
                // so two records with the same peopleID 42 count as one person.
                String t = 
                    p.peopleID > 0 ? 
                            String.valueOf(p.peopleID) : 
                            p.defaultEmail;
                // Only the first record with a given key is added. The others are dropped from
                // every group, including category groups.
                if (addedContacts.toString().indexOf("," + t + ",") == -1) {
                    addedContacts.append(t).append(",");
                    // The Assignee takes the contact's id, and peopleID and authorized are copied
                    // on separately right after.
                    Assignee c = 
                        new Assignee(
                            p.id,
                            p.firstName,
                            p.lastName,
                            p.defaultEmail);
                    c.authorized = p.authorized;
                    c.peopleID = p.peopleID;
                    ((Group)Contacts.elementAt(0)).members.addElement(c);
                    if (subg != null) {
                        subg.members.addElement(c);
                    }
                    if (p.catName != null) {
                        // catnames has no entry for "All contacts", so its indexes are one behind Contacts
                        int n = catnames.lastIndexOf(p.catName);
                        // A category already seen after the four letter names sits at index 4 or
                        // later; for example the first new category "Family" lands at catnames
                        // index 4 and Contacts index 5, so a later "Family" contact finds n = 4
                        // and joins Contacts.elementAt(5). A category spelled the same as one of
                        // the letter-range names (n from 0 to 3) is not added to a category group.
                        if (n > 3)
                            ((Group)Contacts.elementAt(n + 1)).members.
                                addElement(c);
                        else if (n == -1) {
                            // A first-seen category gets a new group, and its name is appended to
                            // catnames at the same moment to keep the two lists aligned.
                            g = new Group(0);
                            g.name = p.catName;
                            g.members.addElement(c);
                            catnames.addElement(p.catName);
                            Contacts.addElement(g);
                            g = null;
                        }
                    }
                    c = null;
                }
                t = null;
                subg = null;
                s = null;
            }
            p = null;
        }
        // catnames and the sorted vector are only needed while building the groups, so both are
        // emptied before returning.
        catnames.removeAllElements();
        catnames.trimToSize();
        catnames = null;
        
        v.removeAllElements ();
        v.trimToSize();
        v = null;
    }
    
    /**
     * Dispatches on the action command: button labels, the four radio commands, "comboBoxChanged"
     * from filterCombo (its default command) and "Change Department" from deptCombo.
     */
    public void actionPerformed(ActionEvent e) 
        {
            String com = e.getActionCommand();
            if (com.equals("  >  ")) {
                // Copies each highlighted person in pplList into selMembers unless a matching
                // entry is already there.
                Object[] objs = pplList.getSelectedValues();
                for (int i=0; i< Array.getLength(objs); i++) {
                    Assignee contact = (Assignee)(objs[i]);
                    // check if contact alreday added
                    boolean add = true;
                    // An existing member blocks the add when both share the same positive
                    // peopleID, when either has a null email, or when the emails match ignoring
                    // case. Setting j to the list size ends the scan at the first match.
                    if (selMembers.size() > 0) {
                        for (int j=0; j< selMembers.size(); j++) {
                            Assignee member = (Assignee)(selMembers.
                                    elementAt(j));
                            if (!Long.toString(member.peopleID).equals("null") &&
                                    !Long.toString(contact.peopleID).equals("null"))
                            {
                                if (member.peopleID == contact.peopleID && 
                                        member.peopleID > 0 && contact.peopleID > 0 )
                                {
                                    add = false;
                                    j = selMembers.size();
                                }
                                else if (member.defaultEmail == null || 
                                        contact.defaultEmail == null)
                                {
                                    add = false;
                                    j = selMembers.size();
                                }
                                else if (member.defaultEmail.
                                        equalsIgnoreCase(contact.defaultEmail))
                                {
                                    add = false;
                                    j = selMembers.size();
                                }
                                member = null;
                            }
                            else if (Long.toString(member.peopleID).equals("null") 
                                    && Long.toString(contact.peopleID).equals("null"))
                            {
                                if (member.defaultEmail == null
                                        || contact.defaultEmail == null)
                                {
                                    add = false;
                                    j = selMembers.size();
                                }
                                else if (member.defaultEmail.
                                        equalsIgnoreCase(contact.defaultEmail))
                                {
                                    add = false;
                                    j = selMembers.size();
                                }
                                member = null;
                            }
                        }
                    }
                    if (add) {
                        selMembers.addElement(contact);
                    }
                    contact = null;
                }
                // Resetting the list data makes memberList show the grown selMembers.
                memberList.setListData(selMembers);
                objs = null;
            }
            else if (com.equals(" >> ")) {
                SOLVector  groups;
                // The source list follows the selected radio, in the same order of checks the
                // comboBoxChanged branch uses, so filterCombo's index points at the same group.
                if (groupRadio.isSelected())
                    groups = ShGroups;
                else if (commRadio.isSelected())
                    groups = Comms;
                else if (businessRadio.isSelected())
                    groups = Businesses;
                else
                    groups = Contacts;
                // With an empty source the combo holds only a "No ..." placeholder, and this check
                // keeps its index from being used.
                if (groups.size() > 0) {
                    // Adds every member of the group chosen in filterCombo, not only the rows
                    // highlighted in pplList.
                    Group g = (Group)groups.elementAt(filterCombo.
                            getSelectedIndex());
                    Vector temp = g.members;
                    for (int i = 0; i < temp.size(); i++) {
                            // check if contact alreday added
                            boolean add = true;
                            Assignee assig = (Assignee)temp.elementAt(i);
                            // Here an existing member blocks the add on a matching positive
                            // peopleID, or when the member's email is non-null and equals the new
                            // one ignoring case.
                            if (selMembers.size() > 0) {
                                for (int j=0; j< selMembers.size(); j++) {
                                    Assignee member = (Assignee)(selMembers.
                                            elementAt(j));
                                    if (!Long.toString(member.peopleID).equals("null")
                                            && !Long.toString(assig.peopleID).
                                            equals("null"))
                                    {
                                        if (member.peopleID == assig.peopleID && 
                                                member.peopleID > 0 && assig.peopleID > 0 )
                                        {
                                            add = false;
                                            j = selMembers.size();
                                        }
                                        else if (member.defaultEmail != null
                                                && member.defaultEmail.
                                                equalsIgnoreCase(assig.
                                                defaultEmail))
                                        {
                                            add = false;
                                            j = selMembers.size();
                                        }
                                    }
                                    else if (Long.toString(member.peopleID).
                                            equals("null") && 
                                            Long.toString(assig.peopleID).
                                            equals("null"))
                                    {
                                        if (member.defaultEmail.
                                                equalsIgnoreCase(assig.
                                                defaultEmail))
                                        {
                                            add = false;
                                            j = selMembers.size();
                                        }
                                    }
                                    member = null;
                                }
                            }
                            if (add) {
                                selMembers.addElement(assig);
                            }
                            assig = null;
                    }
                    memberList.setListData(selMembers);
                    temp = null;
                    g = null;
                }
            }
            else if (com.equals("  <  ")) {
                // getSelectedIndices returns the indices in increasing order, which the reverse
                // loop below depends on; for example removing 1 and 3 from [A,B,C,D] takes out D,
                // then B, leaving [A,C].
                int[] objs = memberList.getSelectedIndices();
                // remove from the highest index down so earlier removals don't shift later ones
                for (int i = Array.getLength(objs) - 1; i >= 0; i--) {
                    selMembers.removeElementAt(objs[i]);
                }
                memberList.setListData(selMembers);
                objs = null;
            }
            else if (com.equals(" << ")) {
                // Clears the whole selection.
                selMembers.removeAllElements();
                selMembers.trimToSize();
                memberList.setListData(selMembers);
            }
            else if (com.equals("Contact")) {
                // The listener is taken off while the items are replaced so that clearing and
                // refilling the combo does not fire comboBoxChanged on a half-built list.
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Contacts.size() > 0)
                {
                    for (int i=0; i<Contacts.size(); i++)
                        filterCombo.addItem(Contacts.elementAt(i));
                    filterCombo.addActionListener(this);
                    // Selecting index 0 once the listener is back lets the comboBoxChanged branch
                    // load pplList from the first group.
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    // The placeholder keeps the combo from being empty, and because there is no
                    // group to load, pplList is emptied directly.
                    filterCombo.addItem(new String("No Contact"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
            else if (com.equals("Business")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Businesses.size() > 0) 
                {
                    for (int i=0; i<Businesses.size(); i++)
                        filterCombo.addItem(Businesses.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Business"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                // The department chooser only makes sense when a business can be picked.
                if (Businesses.size() > 0)
                    deptPanel.setVisible(true);
                else
                    deptPanel.setVisible(false);
            }
            else if (com.equals("Community")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Comms.size() > 0)
                {
                    for (int i=0; i<Comms.size(); i++)
                        filterCombo.addItem(Comms.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Community"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
            else if (com.equals("Group")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (ShGroups.size() > 0)
                {
                    for (int i=0; i<ShGroups.size(); i++)
                        filterCombo.addItem(ShGroups.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Group"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
            else if (com.equals("comboBoxChanged")) {
                // The index is -1 when the combo has no selection, and then nothing is changed.
                int s = filterCombo.getSelectedIndex ();
                if (s >= 0) {
                    SOLVector groups;
                    Vector deps = null;
                    if (groupRadio.isSelected())
                        groups = ShGroups;
                    else if (commRadio.isSelected())
                        groups = Comms;
                    else if (businessRadio.isSelected()) {
                        groups = Businesses;
                        // deptCombo is rebuilt for the newly chosen business, with its listener
                        // removed so the rebuild does not fire "Change Department".
                        deptCombo.removeActionListener(this);
                        deptCombo.removeAllItems();
                        if (Businesses.size() > 0)
                            deps = ((Group)Businesses.elementAt(s)).departments;
                        // "All" (id 0) always comes first, so each new business starts out showing
                        // all of its members.
                        deptCombo.addItem(new SmallGroup(0, "All"));
                        if (deps != null) {
                            for (int i=0;i<deps.size();i++) {
                                SOLRecord dr = (SOLRecord)deps.elementAt(i);
                                deptCombo.addItem(new SmallGroup(dr.id, dr.name));
                                dr = null;
                            }
                        }
                        deptCombo.addActionListener(this);
                        deps = null;
                    }
                    else
                        groups = Contacts;
                    // A null or empty source list leaves pplList empty.
                    if (groups != null)
                    {
                        if (groups.size() > 0) {
                            Group g = (Group)groups.elementAt(s);
                            SOLVector temp2 = g.members;
                            // The group's members are shown in sorted order.
                            pplList.setListData(temp2.Sort());
                        }
                        else {
                            pplList.setListData(new Vector(0, 10));
                        }
                    }
                    else {
                        pplList.setListData(new Vector(0, 10));
                    }
                    groups = null;
                }
            }
            else if (com.equals("Change Department")) {
                // The "All" entry, id 0, shows the whole business chosen in filterCombo. Any other
                // id is looked up among ScheduleOnline's departments, and an unknown id shows an
                // empty list.
                SOLRecord selSG = (SOLRecord)deptCombo.getSelectedItem();
                if (selSG.id == 0) {
                    pplList.setListData (((Group)Businesses.elementAt(filterCombo.
                            getSelectedIndex())).members.Sort());
                    selSG = null;
                }
                else  {
                    int i = -1;
                    i = ScheduleOnline.fDepartments.FindIndexOfObjectByID(selSG.id);
                    if (i >= 0) {
                        Group g = (Group)ScheduleOnline.fDepartments.elementAt(i);
                        selSG = null;
                        pplList.setListData (g.members.Sort());
                        g = null;
                    } else {
                        pplList.setListData (new Vector (0, 10));
                    }
                }
                selSG = null;
            }
        }

    /**
     * Switches the source the same way a radio click does, for calls made from code. It does not
     * select the radio button itself, while the ">>" and comboBoxChanged branches read the radio
     * state, so the matching radio also needs to be selected.
     */
    public void setRadio (String com) {
            if (com.equals("Contact")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Contacts.size() > 0)
                {	
                    for ( int i=0; i<Contacts.size(); i++)
                        filterCombo.addItem(Contacts.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Contact"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
            else if (com.equals("Business")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Businesses.size() > 0) 
                {
                    for (int i=0; i<Businesses.size(); i++)
                        filterCombo.addItem(Businesses.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Business"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                if (Businesses.size() > 0)
                    deptPanel.setVisible(true);
                else
                    deptPanel.setVisible(false);                
            }
            else if (com.equals("Community")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (Comms.size() > 0)
                {
                    for (int i=0; i<Comms.size(); i++)
                        filterCombo.addItem(Comms.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Community"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
            else if (com.equals("Group")) {
                filterCombo.removeActionListener(this);
                filterCombo.removeAllItems();
                if (ShGroups.size() > 0)
                {
                    for (int i=0; i<ShGroups.size(); i++)
                        filterCombo.addItem(ShGroups.elementAt(i));
                    filterCombo.addActionListener(this);
                    filterCombo.setSelectedIndex(0);
                }
                else
                {
                    filterCombo.addItem(new String("No Group"));
                    filterCombo.addActionListener(this);
                    pplList.setListData(new Vector(0, 10));
                }
                deptPanel.setVisible(false);
            }
        }
        
    /**
     * Draws each row as text, adding a "(Not authorized)" tag to people without authorization; it
     * is used only when showAuth is true.
     */
    static class ContactRenderer extends DefaultListCellRenderer
    {
            public ContactRenderer ()
            {
            }

            public Component getListCellRendererComponent (JList list, 
                Object value, int modelIndex, boolean isSelected,
                boolean cellHasFocus)
            {
                //value corresponds to an object within the list model.
                String str = value.toString();
    
                // The test compares the exact class name, so only values whose runtime class is
                // named Assignee, Contact or Member get the tag; other classes, subclasses of
                // these included, are shown without it.
                if (value.getClass().getName().equals("Assignee") || 
				 value.getClass().getName().equals("Contact") || 
				 value.getClass().getName().equals("Member")
                		 )
                {
			// A peopleID of 0 counts as not authorized whatever the authorized flag says.
			if (((Assignee)value).peopleID == 0) 
				str += "  (Not authorized)";
			else if(!((Assignee)value).authorized)
    				str += "  (Not authorized)";
			
                }
                // The built string, not the original object, goes to the default renderer, so the
                // label shows the tagged text.
                return super.getListCellRendererComponent(list, str, modelIndex, isSelected, cellHasFocus);
            } 
    }
    

        /**
         * Runs CleanUp when the panel is garbage-collected.
         */
        protected void finalize() 
        {
            CleanUp();
        }
        /**
         * Drops this panel's references and empties the lists it owns. Each step has its own try
         * so a field that is already null, for example on a second call, does not stop the steps
         * after it.
         */
        public void CleanUp()
        {
            try
            {
                // These point to the app-wide lists, so they are only unlinked and never emptied
                // here.
                Comms = null;
                Businesses = null;
            } catch (Exception e) {}
            // ShGroups, Contacts and selMembers are vectors this panel created, so they are
            // emptied as well as dropped.
            try
            {
                ShGroups.removeAllElements();
                ShGroups.trimToSize();
                ShGroups = null;
            } catch (Exception e) {}
            try
            {
                Contacts.removeAllElements();
                Contacts.trimToSize();
                Contacts = null;
            } catch (Exception e) {}
            try
            {
                selMembers.removeAllElements();
                selMembers.trimToSize();
                selMembers = null;
            } catch (Exception e) {}
        }
}
