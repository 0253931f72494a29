/*
 * Shows the locally held groups in a table and lets the user create, edit, review, delete and
 * undelete them. The user picks a group type with four radio buttons and a group with a combo. For
 * businesses they can also pick a department. Each choice is passed to the shared GroupTableModel
 * through setGroup or setDept. The group lists are static vectors on ScheduleOnline, shared by the
 * combos, the model, the two modal dialogs and the web sync. SendWebDeletesAndQuery posts the
 * pending deletes with a fresh query, then rebuilds those lists from the server reply, or from
 * ReadGroups if the request fails.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GroupPanel extends JPanel implements ActionListener, MouseListener {
    /**
     * Read-only view of fDataModel; every row index it reports must go through fDataModel.indexes
     * before fMembers is read.
     */
    JTable					fTable;
    /**
     * Single model for the panel; its typeID and GroupIndex record which type and group are on
     * show, and the dialogs write into it through addRow and changeRow.
     */
    GroupTableModel			fDataModel;
    JPanel					radioPanel;
    JRadioButton			businessRadio;
    JRadioButton			commRadio;
    JRadioButton			sharedgrpRadio;
    JRadioButton			personalgrpRadio;
    /**
     * groupCombo holds one SmallGroup per group of the current type, in the same order as the
     * matching ScheduleOnline list, so its selected index doubles as an index into that list;
     * deptCombo always starts with an "All" entry of id 0.
     */
    JComboBox				groupCombo, deptCombo;
    /**
     * deptPanel sits inside comboPanel, so hiding comboPanel hides the department choice as well.
     */
    JPanel					comboPanel, deptPanel;
    
    /**
     * Builds the panel in the Business state: the radios, then a group combo filled from
     * fBusinesses, then a department combo filled from the first business, and finally the table.
     * The sol argument is not used in the body shown.
     */
    public GroupPanel(ScheduleOnline sol ) {
        setLayout(new BorderLayout());
        
        JPanel	topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        
        radioPanel = new JPanel(new GridLayout(1, 4));
        
        businessRadio = new JRadioButton("Business");
        businessRadio.setActionCommand("Business");
        businessRadio.setSelected(true);
        businessRadio.addActionListener(this);
        
        commRadio = new JRadioButton("Community");
        commRadio.setActionCommand("Community");
        commRadio.addActionListener(this);
        
        sharedgrpRadio = new JRadioButton("Shared Group");
        sharedgrpRadio.setActionCommand("Shared Group");
        sharedgrpRadio.addActionListener(this);
        
        personalgrpRadio = new JRadioButton("Personal Group");
        personalgrpRadio.setActionCommand("Personal Group");
        personalgrpRadio.addActionListener(this);
        
        ButtonGroup  radiogroup = new ButtonGroup();
        radiogroup.add(businessRadio);
        radiogroup.add(commRadio);
        radiogroup.add(sharedgrpRadio);
        radiogroup.add(personalgrpRadio);
        
        radioPanel.add(businessRadio);
        radioPanel.add(commRadio);
        radioPanel.add(sharedgrpRadio);
        radioPanel.add(personalgrpRadio);
        topPanel.add(radioPanel);
        
        comboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        comboPanel.add(new JLabel("Group: "));
        groupCombo = new JComboBox();
        // Each business becomes a lightweight SmallGroup of id and name; position g in the combo
        // matches position g in fBusinesses.
        for (int g=0; g<ScheduleOnline.fBusinesses.size(); g++) {
            Group tmpGroup = (Group)ScheduleOnline.fBusinesses.elementAt(g);
            groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
            tmpGroup = null;
        }
        groupCombo.setActionCommand("Change Group");
        groupCombo.addActionListener(this);
        comboPanel.add(groupCombo);
        
        deptPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        deptPanel.add(new JLabel("Department: "));
        SOLVector	deptVector = null;
        deptCombo = new JComboBox();
        // Only the first business's departments are loaded here, matching the combo's initial
        // selection of index 0; with no businesses only "All" is added.
        if (ScheduleOnline.fBusinesses.size() > 0) {
            deptVector = ((Group)ScheduleOnline.fBusinesses.elementAt(0)).departments;
        }
        deptCombo.addItem(new SmallGroup(0, "All"));
        if (deptVector != null) {
            for (int g=0; g<deptVector.size(); g++) {
                SOLRecord tmpDept = (SOLRecord)deptVector.elementAt(g);
                deptCombo.addItem(new SmallGroup(tmpDept.id, tmpDept.name));
                tmpDept = null;
            }
        }
        deptVector = null;
        deptCombo.setActionCommand("Change Department");
        deptCombo.addActionListener(this);
        deptPanel.add(deptCombo);
        comboPanel.add(deptPanel);
        // The department row is shown only when there is at least one business to choose from.
        if (ScheduleOnline.fBusinesses.size() > 0)
            deptPanel.setVisible(true);
        else
            deptPanel.setVisible(false);
            
        topPanel.add(comboPanel);
        
        add(topPanel, BorderLayout.NORTH);
        
        
        int groupIndex = 0;
        // With no businesses there is nothing to pick, so the combo row is hidden and -1 is passed
        // to the model to mean an empty list.
        if (ScheduleOnline.fBusinesses.size() == 0) {
            comboPanel.setVisible(false);
            groupIndex = -1;
        } else
            comboPanel.setVisible(true);
        // Business, matching the Business radio being selected above.
        fDataModel = new GroupTableModel(Group.BUSINESS, groupIndex);	// Show business groups
        fTable = new JTable(fDataModel);
        fTable.addMouseListener(this);
        // Single selection keeps Edit, Delete and double-click acting on exactly one row.
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setCellSelectionEnabled(false);
        fTable.setShowGrid(false);
        
        Component component = fTable.getTableHeader();
        // ColumnListener is an inner class of the model, bound to this table, and it receives
        // clicks on the column headers.
        component.addMouseListener(fDataModel.new ColumnListener(fTable));
        
        add(new JScrollPane(fTable), BorderLayout.CENTER);
        
    }
    
    /**
     * Dispatches on the action command from the radios, the two combos, the popup items and the
     * "New Record", "Clear All" and "Sort" commands. "Sort" is ignored here; any unrecognised
     * command falls through to the row actions at the end.
     */
    public void actionPerformed(ActionEvent ae) {
        String actionCmd = ae.getActionCommand();
        
        if (actionCmd.equals("New Record")) {
            DoNew();
            return;
        }
        
        if (actionCmd.equals("Clear All")) {
            DeleteAll();
            return;
        }
        
        if (actionCmd.equals("Sort"))
            return;
        
        // Each radio branch follows the same pattern: rebuild groupCombo from one static list,
        // hide the combo row if that list is empty, then point the model at the new type and the
        // first group, or -1.
        if (actionCmd.equals("Personal Group")) {
            int groupIndex = 0;
            // The listener is removed while the combo is rebuilt because adding the first item to
            // an empty JComboBox selects it and fires an action event, which would run "Change
            // Group" against a half-built list.
            groupCombo.removeActionListener(this);
            groupCombo.removeAllItems();
            for (int g=0; g<ScheduleOnline.fPersonalgrps.size(); g++) {
                Group tmpGroup = (Group)ScheduleOnline.fPersonalgrps.elementAt(g);
                groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
                tmpGroup = null;
            }
            groupCombo.addActionListener(this);
            if (ScheduleOnline.fPersonalgrps.size() == 0) {
                comboPanel.setVisible(false);
                groupIndex = -1;
            } else
                comboPanel.setVisible(true);
            // -1 means the list is empty.
            fDataModel.setGroup(Group.PERSONAL, groupIndex);
            // Departments belong only to businesses, so every non-business type hides that row.
            deptPanel.setVisible(false);
        } else if (actionCmd.equals("Shared Group")) {
            int groupIndex = 0;
            groupCombo.removeActionListener(this);
            groupCombo.removeAllItems();
            for (int g=0; g<ScheduleOnline.fSharedgrps.size(); g++) {
                Group tmpGroup = (Group)ScheduleOnline.fSharedgrps.elementAt(g);
                groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
                tmpGroup = null;
            }
            groupCombo.addActionListener(this);
            if (ScheduleOnline.fSharedgrps.size() == 0) {
                comboPanel.setVisible(false);
                groupIndex = -1;
            } else
                comboPanel.setVisible(true);
            fDataModel.setGroup(Group.SHAREDGROUP, groupIndex);
            deptPanel.setVisible(false);
        } else if (actionCmd.equals("Community")) {
            int groupIndex = 0;
            groupCombo.removeActionListener(this);
            groupCombo.removeAllItems();
            for (int g=0; g<ScheduleOnline.fCommunities.size(); g++) {
                Group tmpGroup = (Group)ScheduleOnline.fCommunities.elementAt(g);
                groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
                tmpGroup = null;
            }
            groupCombo.addActionListener(this);
            if (ScheduleOnline.fCommunities.size() == 0) {
                comboPanel.setVisible(false);
                groupIndex = -1;
            } else
                comboPanel.setVisible(true);
            fDataModel.setGroup(Group.COMMUNITY, groupIndex);
            deptPanel.setVisible(false);
        } else if (actionCmd.equals("Business")) {
            int groupIndex = 0;
            groupCombo.removeActionListener(this);
            groupCombo.removeAllItems();
            for (int g=0; g<ScheduleOnline.fBusinesses.size(); g++) {
                Group tmpGroup = (Group)ScheduleOnline.fBusinesses.elementAt(g);
                groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
                tmpGroup = null;
            }
            groupCombo.addActionListener(this);
            if (ScheduleOnline.fBusinesses.size() == 0) {
                comboPanel.setVisible(false);
                groupIndex = -1;
            } else
                comboPanel.setVisible(true);
            // The listener is attached again, and JComboBox fires an action event on
            // setSelectedIndex even when the selection is unchanged. That event runs "Change
            // Group", which reloads the departments, sets typeID to BUSINESS and calls setGroup.
            groupCombo.setSelectedIndex(groupIndex);
            // Unlike the other types, the department row is shown again whenever businesses exist.
            if (ScheduleOnline.fBusinesses.size() > 0)
                deptPanel.setVisible(true);
            else
                deptPanel.setVisible(false);
        } else if (actionCmd.equals("Change Group")) {
            SOLVector	deptVector = null;
            if (businessRadio.isSelected()) {
                // The dept listener is detached for the same reason as groupCombo's: rebuilding
                // the list would otherwise fire "Change Department" part way through.
                deptCombo.removeActionListener(this);
                deptCombo.removeAllItems();
                if (ScheduleOnline.fBusinesses.size() > 0) {
                    // Relies on groupCombo being filled in fBusinesses order. For example, picking
                    // the third entry (index 2) reads the departments of fBusinesses.elementAt(2).
                    deptVector = ((Group)ScheduleOnline.fBusinesses.elementAt(groupCombo.getSelectedIndex())).departments;
                    deptPanel.setVisible(true);
                } else
                    deptPanel.setVisible(false);
                deptCombo.addItem(new SmallGroup(0, "All"));
                if (deptVector != null) {
                    for (int g=0; g<deptVector.size(); g++) {
                        SOLRecord tmpDept = (SOLRecord)deptVector.elementAt(g);
                        deptCombo.addItem(new SmallGroup(tmpDept.id, tmpDept.name));
                        tmpDept = null;
                    }
                }
                deptCombo.addActionListener(this);
                deptVector = null;
                fDataModel.typeID = Group.BUSINESS;
            }
            // When the combo is empty getSelectedIndex returns -1, which the model treats as the
            // empty-list case.
            fDataModel.setGroup(fDataModel.typeID, groupCombo.getSelectedIndex());
        } else if (actionCmd.equals("Change Department")) {
            // The selected SmallGroup carries the department id, and "All" is id 0.
            fDataModel.setDept((SmallGroup)deptCombo.getSelectedItem());
        } else {
            // Edit and Delete from the popup act on the selected table row; with no selection (row
            // -1) they do nothing.
            int row = fTable.getSelectedRow();
            if (row  >= 0) {
                // Converts the table's row into the position within fMembers that holds the group.
                row = fDataModel.indexes[row];
                if (actionCmd.equals("Edit")) {
                    DoEdit(row);
                } else if (actionCmd.equals("Delete")) {
                    Group theGroup = (Group)fDataModel.fMembers.elementAt(row);
                    
                    // Groups not yet saved (negative id) are removed directly
                    if (theGroup.id < 0) {
                        fDataModel.removeRow(row);
                    } else {
                        // A group already marked is left alone, so a second Delete asks nothing
                        // and changes nothing.
                        if (theGroup.deleted)
                            return;
                        int result = JOptionPane.showConfirmDialog(this, "Mark this to do for deletion?", "Delete Group", JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.YES_OPTION) {
                            // Saved groups are only flagged here. SendWebDeletesAndQuery later
                            // turns each flagged group into a group_delete request, and DoEdit can
                            // clear the flag again.
                            theGroup.deleted = true;
                            fDataModel.changeRow(theGroup, row);
                        }
                    }
                    theGroup = null;
                }
            }
        }
    }
	
    /**
     * A double-click on a selected row opens the same path as the Edit popup item, through indexes
     * to DoEdit.
     */
    public void mouseClicked(MouseEvent me) {
        if (me.getClickCount() == 2 && fTable.getSelectedRow() >= 0) {
            int row = fDataModel.indexes[fTable.getSelectedRow()];
            DoEdit(row);
        }
    }
    
    /**
     * On the platform's popup trigger, selects the row under the pointer unless it is already
     * selected, then shows an Edit/Delete menu. Its items send their commands back to
     * actionPerformed, which acts on that selected row.
     */
    public void mousePressed(MouseEvent me) {
        if (me.isPopupTrigger()) {
            Point start = me.getPoint();
            int row = fTable.rowAtPoint(start);
            // A click below the last row gives -1, and the selection is then left as it was.
            if (row >= 0 && ! fTable.isRowSelected(row))
                fTable.setRowSelectionInterval(row, row);
            JPopupMenu popup = new JPopupMenu("Edit");
            JMenuItem menuItem = popup.add("Edit");
            menuItem.setActionCommand("Edit");
            menuItem.addActionListener(this);
            menuItem = popup.add("Delete");
            menuItem.setActionCommand("Delete");
            menuItem.addActionListener(this);
            popup.show(fTable, start.x, start.y);
        }
    }
    
    public void mouseReleased(MouseEvent me) {
        // On some platforms the popup trigger comes on release.
        mousePressed(me);
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
    
    /**
     * Modal editor for one group. The OK button copies the fields into saveGroup and hands it to
     * the panel's model, either as a new row or as a replacement for row theItem. Cancel or
     * closing the window discards the edits.
     */
    static class GroupDialog extends JDialog implements java.awt.event.ActionListener {
        private final GroupPanel groupPanel;
        JDialog					theDialog;
        Group					saveGroup;
        LabeledTextField		nameField;
        JTextArea				descField;
        JComboBox				groupTypeCombo;
        JComboBox				priorityCombo;
        Font					sans10;
        int						theItem;
        /**
         * True when the dialog was opened with item -1, as DoNew does. Otherwise theItem is the
         * fMembers position to replace.
         */
        boolean					newGroup;
        PeopleListPanel			memberPanel;
        
        /**
         * Because the dialog is modal, setVisible(true) at the end blocks and the constructor
         * returns only after OK, Cancel or close.
         */
        public GroupDialog(GroupPanel groupPanel, Frame parent, String dialogTitle, final Group theGroup, int	item) {
            super(parent, dialogTitle, true);
            this.groupPanel = groupPanel;
            sans10 = new Font("SansSerif", Font.PLAIN, 10);
            theDialog = this;
            theItem = item;
            saveGroup = theGroup;
            newGroup = theItem < 0;
            JPanel   contentPanel = new JPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
            getContentPane().add(contentPanel);
            
            JPanel thePanel = new JPanel(new BorderLayout());
            FixedLabel fixedLabel = new FixedLabel("Type");
            thePanel.add(fixedLabel, BorderLayout.WEST);
            // Combo order fixes the type codes: Personal is 1, Shared Group 2, Community 3 and
            // Business 4.
            String[] GroupType = {"Personal", "Shared Group", "Community", "Business"};
            groupTypeCombo = new JComboBox(GroupType);
            // groupType 1 to 4 selects an entry; 0 gives -1, which means no selection. Any other
            // value makes JComboBox throw IllegalArgumentException.
            groupTypeCombo.setSelectedIndex(theGroup.groupType - 1);
            thePanel.add(groupTypeCombo);
            contentPanel.add(thePanel);
            
            
            nameField = new LabeledTextField("Name", theGroup.name);
            contentPanel.add(nameField);
            thePanel = new JPanel(new BorderLayout());
            fixedLabel = new FixedLabel("Description");
            fixedLabel.setVerticalAlignment(SwingConstants.TOP);
            thePanel.add(fixedLabel, BorderLayout.WEST);
            descField = new JTextArea(theGroup.description, 4, 24);
            descField.setBorder(BorderFactory.createLineBorder(Color.black));
            thePanel.add(new JScrollPane(descField), BorderLayout.CENTER);
            contentPanel.add(thePanel);
            
            contentPanel.add(Box.createVerticalStrut(10));
            
            // Put schedulers / members here
            memberPanel = new PeopleListPanel(theGroup.members, false, true, "Add member from my:");
            contentPanel.add(memberPanel);
            thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 80, 10));
            JButton	theButton = new JButton(" Cancel ");
            theButton.addActionListener(this);
            thePanel.add(theButton);
            theButton = new JButton("   OK   ");
            theButton.setDefaultCapable(true);
            theButton.addActionListener(this);
            thePanel.add(theButton);
            contentPanel.add(thePanel);
            getRootPane().setDefaultButton(theButton);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setResizable(false);
            pack();
            ScheduleOnline.PositionDialog(this);
            setVisible(true);
        }
        
        public void actionPerformed(ActionEvent ae) {
            String actionCmd = ae.getActionCommand();
            if (actionCmd.equals(" Cancel ")) {
                setVisible(false);
                dispose();
            } else if (actionCmd.equals("   OK   ")) {
                // An empty name blocks the save, and the dialog stays open for correction.
                if (nameField.getText().length() == 0) {
                    JOptionPane.showMessageDialog(this, "Please enter the group name.");
                    return;
                }
                saveGroup.name = nameField.getText();
                saveGroup.description = descField.getText();
                // Group types start at 1, combo indexes at 0
                saveGroup.groupType = groupTypeCombo.getSelectedIndex() + 1;
                saveGroup.priority = 1;
                // A clone is stored, so later changes in the member panel do not reach the saved
                // group.
                saveGroup.members = (SOLVector)memberPanel.selMembers.clone();
                
                if (saveGroup.groupType == Group.PERSONAL && saveGroup.priority == 2)
                    saveGroup.priority = 9;
                
                // The model receives the same object the dialog edited. For existing rows DoEdit
                // passes a clone, so the original stays unchanged until changeRow runs.
                if (newGroup) {
                    groupPanel.fDataModel.addRow(saveGroup);
                } else {
                    groupPanel.fDataModel.changeRow(saveGroup, theItem);
                }
                setVisible(false);
                dispose();
            }
        }
    }
    
    /**
     * Modal read-only view of a group, used for groups that already have a server id. It shows
     * name, type, description, the caller's priority in words and the member list, and OK simply
     * closes it.
     */
    static class ReviewGroupDialog extends JDialog implements ActionListener {
        private final GroupPanel groupPanel;
        JDialog					theDialog;
        Group					saveGroup;
        
        int						theItem;
        boolean					newGroup;
        
        public ReviewGroupDialog(GroupPanel groupPanel, Frame parent, String dialogTitle, final Group theGroup, int	item) {
            super(parent, dialogTitle, true);
            this.groupPanel = groupPanel;
            theDialog = this;
            theItem = item;
            saveGroup = theGroup;
            newGroup = theItem < 0;
            
            JPanel   contentPanel = new JPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
            getContentPane().add(contentPanel);
            
            contentPanel.add(new LabeledStaticField("Name", theGroup.name));
            
            // kGroupType is indexed directly by the numeric groupType.
            contentPanel.add(new LabeledStaticField("Type", Group.kGroupType[theGroup.groupType]));
            contentPanel.add(new LabeledStaticField("Description", theGroup.description));
            String prior;
            // Priority words depend on the type. Business maps 1, 2 and 3 to Administrator,
            // Scheduler and scheduler/proxy, and anything else to Attendee. Personal maps 1 to
            // Owner, other types map 1 to Administrator, and all other values become Member.
            if (theGroup.groupType == Group.BUSINESS) {
                switch(theGroup.priority) {
                case 1:
                    prior = "Administrator";
                    break;
                case 2:
                    prior = "Scheduler";
                    break;
                case 3:
                    prior = "scheduler/proxy";
                    break;
                default:
                    prior = "Attendee";
                    break;
                }
            } else if (theGroup.groupType == Group.PERSONAL) {
                if (theGroup.priority == 1)
                    prior = "Owner";
                else
                    prior = "Member";
            } else {
            
                if (theGroup.priority == 1)
                    prior = "Administrator";
                else
                    prior = "Member";
            }
            contentPanel.add(new LabeledStaticField("Priority", prior));
            
            // Add schedulers / members here
            int count = theGroup.members.size();
            // The member box is left out only for a saved group with no members; a new group shows
            // it even when empty.
            if (count > 0 || newGroup) {
                JPanel  thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
                String  memberStr = new String("");
                Member  member;
                // Builds one line per member, holding the member's text, five spaces and its
                // type-specific priority in parentheses. For example, two members give "A
                // (x)\nB     (y)\n" before the trim.
                for (int i = 0; i < count; ++i) {
                    member = (Member)theGroup.members.elementAt(i);
                    memberStr += member.toString() + "     " + "("
                                 +  member.getPriority(theGroup.groupType) + ")\n";
                    member = null;
                }
                
                // Drops the final newline so the text area does not show a blank last line.
                if (memberStr.length() > 0)
                    memberStr = memberStr.substring(0, memberStr.length() - 1);
                // The box is as tall as the member count up to 10 rows. For example, 3 members
                // give 3 rows, while 25 give 10 rows with the scroll bar for the rest.
                int height = count;
                if (count > 10) {
                    height = 10;
                }
                
                JTextArea  memberTextArea =  new JTextArea(memberStr, height, 30);
                memberTextArea.setEditable(false);
                memberTextArea.setBackground(contentPanel.getBackground());
                JScrollPane memberScrollPane = new JScrollPane(memberTextArea);
                memberScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                memberScrollPane
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                                                            .createLineBorder(Color.black), "Members"));
                memberScrollPane.setBackground(contentPanel.getBackground());
                thePanel.add(memberScrollPane);
                contentPanel.add(thePanel);
            }
            
            JPanel	thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 80, 10));
            JButton	theButton = new JButton("   OK   ");
            theButton.setDefaultCapable(true);
            theButton.addActionListener(this);
            thePanel.add(theButton);
            contentPanel.add(thePanel);
            getRootPane().setDefaultButton(theButton);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setResizable(false);
            pack();
            ScheduleOnline.PositionDialog(this);
            setVisible(true);
        }
        
        public void actionPerformed(ActionEvent ae) {
            String actionCmd = ae.getActionCommand();
            if (actionCmd.equals("   OK   ")) {
                setVisible(false);
                dispose();
            }
        }
        
    }
    
    /**
     * Creates a blank group with a fresh negative id and the type now on show, then opens the
     * editor. The group is added to the model only if the user presses OK.
     */
    public void DoNew() {
        // New groups count down from the personal list's startingID, whatever type they take.
        Group theGroup = new Group(--ScheduleOnline.fPersonalgrps.startingID);
        theGroup.groupType = fDataModel.typeID;
        new GroupDialog(this, null, "New Group", theGroup, -1);
    }
    
    /**
     * Chooses among three actions by the group's state. A deleted group can only be undeleted; an
     * unsaved group (negative id) opens the editor on a clone; a saved group opens the read-only
     * review.
     */
    public void DoEdit(int row) {
        Group theGroup = (Group)fDataModel.fMembers.elementAt(row);
        if (theGroup.deleted) {
            if (JOptionPane.showConfirmDialog(this, "Do you want to undelete this group?", "Deleted Group", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                theGroup.deleted = false;
                fDataModel.changeRow(theGroup, row);
            }
        } else if (theGroup.id < 0)
            new GroupDialog(this, ScheduleOnline.fSOL, "Edit Group", (Group)theGroup.clone(), row);
        else
            new ReviewGroupDialog(this, ScheduleOnline.fSOL, "Group", theGroup, row);
    }
    
    /**
     * After confirmation, empties all four static type lists and redraws the model at index 0 of
     * the current type. Groups emptied this way are not sent as deletes by SendWebDeletesAndQuery.
     */
    public void DeleteAll() {
        if (JOptionPane.showConfirmDialog(this, "Do you really want to remove every group?", "Clear All Groups", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            ScheduleOnline.fPersonalgrps.removeAllElements();
            ScheduleOnline.fSharedgrps.removeAllElements();
            ScheduleOnline.fCommunities.removeAllElements();
            ScheduleOnline.fBusinesses.removeAllElements();
            fDataModel.ShowGroup(fDataModel.typeID, 0);
        }
    }
    
    /**
     * Builds one request from reqStr plus a group_delete element for every flagged group, then a
     * group query and the closing tag. It then clears all local group and department data, posts
     * the request and saves the reply to a file. A GroupParser fills fDataModel from that file. On
     * a parse or IO failure the lists are reloaded with ReadGroups instead.
     */
    public void SendWebDeletesAndQuery(SAXParser parser, String reqStr,
                                       URL srvURL) {
                                       
        String fileName = "ScheduleOfflineData/Groups.xml";
        // reqStr is expected to hold the opening of the request, since this method appends the
        // closing scheduleonline_api tag itself.
        String requestBody = reqStr;
        
        int count = ScheduleOnline.fPersonalgrps.size();
        for (int i = 0; i < count; ++i) {
            Group theGroup = (Group)ScheduleOnline.fPersonalgrps.elementAt(i);
            
            // Only groups with the deleted flag produce a delete; unsaved negative-id groups have
            // already been removed by the Delete action.
            if (theGroup.deleted) {
                requestBody += "<group_delete group_id='" + theGroup.id
                               + "'/>";
            }
            
            // Every group's member list is emptied and dropped here as it is visited, since all
            // groups are discarded below and rebuilt from the reply.
            theGroup.members.removeAllElements();
            theGroup.members.trimToSize();
            theGroup.members = null;
            theGroup = null;
        }
        
        count = ScheduleOnline.fSharedgrps.size();
        for (int i = 0; i < count; ++i) {
            Group theGroup = (Group)ScheduleOnline.fSharedgrps.elementAt(i);
            
            if (theGroup.deleted) {
                requestBody += "<group_delete group_id='" + theGroup.id
                               + "'/>";
            }
            
            theGroup.members.removeAllElements();
            theGroup.members.trimToSize();
            theGroup.members = null;
            theGroup = null;
        }
        
        count = ScheduleOnline.fCommunities.size();
        for (int i = 0; i < count; ++i) {
            Group theGroup = (Group)ScheduleOnline.fCommunities.elementAt(i);
            
            if (theGroup.deleted) {
                requestBody += "<group_delete group_id='" + theGroup.id
                               + "'/>";
            }
            
            theGroup.members.removeAllElements();
            theGroup.members.trimToSize();
            theGroup.members = null;
            theGroup = null;
        }
        
        count = ScheduleOnline.fBusinesses.size();
        for (int i = 0; i < count; ++i) {
            Group theGroup = (Group)ScheduleOnline.fBusinesses.elementAt(i);
            
            if (theGroup.deleted) {
                requestBody += "<group_delete group_id='" + theGroup.id
                               + "'/>";
            }
            
            theGroup.members.removeAllElements();
            theGroup.members.trimToSize();
            theGroup.members = null;
            theGroup = null;
        }
        
        // The wildcard query asks for groups of every name and type, so the reply replaces all
        // four lists at once.
        requestBody += "<group_query_b unique_name='*' type='*'/>";
        requestBody += "</scheduleonline_api>";
        
        // Department groups are not deleted on the server; they are only cleared, because the
        // reply rebuilds them too.
        count = ScheduleOnline.fDepartments.size();
        for (int i = 0; i < count; ++i) {

            Group theGroup = (Group)ScheduleOnline.fDepartments.elementAt(i);
            theGroup.members.removeAllElements();
            theGroup.members.trimToSize();
            theGroup.members = null;
            theGroup = null;
        }
        
        ScheduleOnline.fPersonalgrps.removeAllElements();
        ScheduleOnline.fPersonalgrps.trimToSize();
        
        ScheduleOnline.fSharedgrps.removeAllElements();
        ScheduleOnline.fSharedgrps.trimToSize();
        
        ScheduleOnline.fCommunities.removeAllElements();
        ScheduleOnline.fCommunities.trimToSize();
        
        ScheduleOnline.fBusinesses.removeAllElements();
        ScheduleOnline.fBusinesses.trimToSize();
        
        ScheduleOnline.fDepartments.removeAllElements();
        ScheduleOnline.fDepartments.trimToSize();
        
        // The local group lists are now empty. The panel has data again once the request and
        // parse below succeed, or else from the lists saved before the request.
        fDataModel.fMembers = null;
        // Tells the table its data changed so it stops showing rows from the cleared lists.
        fDataModel.fireTableDataChanged();
        
        try {
            URLConnection urlConn = srvURL.openConnection();
            urlConn.setDoOutput(true);
            PrintWriter out = new PrintWriter(urlConn.getOutputStream());
            // A version field is placed in front of the body before it is posted.
            requestBody = "version=" + "1.2.2" + "&"
                          + requestBody;
            out.println(requestBody);
            out.close();
            out = null;
            requestBody = null;
            
            BufferedReader in = new BufferedReader(new InputStreamReader(
                                                       urlConn.getInputStream()));
            FileWriter fileOut = new FileWriter(fileName);
            String inputLine;
            // Lines of two characters or fewer are dropped before writing; every other line is
            // written with a newline.
            while ((inputLine = in.readLine()) != null) {
                if (inputLine.length() > 2) {
                    fileOut.write(inputLine);
                    fileOut.write('\n');
                }
            }
            fileOut.close();
            fileOut = null;
            in.close();
            in = null;
            // The parser reads the saved copy of the reply rather than the network stream, and
            // GroupParser loads the groups into fDataModel.
            parser
            .parse(new InputSource(new FileReader(fileName)),
                   new GroupParser(fDataModel, 1));
            // On success the method returns here, skipping the fallback reload below.
            ScheduleOnline.fDebug.DebugDeleteFile(fileName);
            return;
        } catch (SAXException se) {
            System.err.println("SAX: " + se);
        } catch (IOException ioe) {
            System.err.println("IO: " + ioe);
        }
        // Reached only after a SAX or IO error; the lists are refilled from ReadGroups and the
        // model redraws the type and group index it last showed.
        ScheduleOnline.ReadGroups();
        fDataModel.ShowGroup(fDataModel.typeID, fDataModel.GroupIndex);
    }
}
