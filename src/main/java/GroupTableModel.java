import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * The rows of the Groups tab: the group at GroupIndex of the list of typeID (1 Personal, 2 Shared
 * Group, 3 Community, 4 Business), followed by its departments, or one department alone. Every
 * row is a Group.
 */
public class GroupTableModel extends AbstractTableModel
{
    final String[] kNames = {"Name", "Description", "Members", "Status"};

    int typeID;
    int GroupIndex;
    SOLVector fMembers;
    /**
     * Maps each table row to a position in fMembers.
     */
    int[] indexes;
    int sortCol;
    boolean ascending;

    public GroupTableModel(int typeID, int GroupIndex)
    {
        setGroup(typeID, GroupIndex);
    }

    static SOLVector GroupList(int type)
    {
        switch (type)
        {
        case Group.PERSONAL:
            return ScheduleOnline.fPersonalgrps;
        case Group.SHAREDGROUP:
            return ScheduleOnline.fSharedgrps;
        case Group.COMMUNITY:
            return ScheduleOnline.fCommunities;
        default:
            return ScheduleOnline.fBusinesses;
        }
    }

    public void setGroup(int type, int index)
    {
        typeID = type;
        GroupIndex = index;
        fMembers = new SOLVector(0, 10);
        if (index >= 0)
        {
            Group group = (Group)GroupList(type).elementAt(index);
            fMembers.addElement(group);
            for (int i = 0; group.departments != null && i < group.departments.size(); i++)
            {
                SOLRecord dept = ScheduleOnline.fDepartments.GetObjectByID(((SOLRecord)group.departments.elementAt(i)).id);
                if (dept != null)
                    fMembers.addElement(dept);
            }
        }
        fireTable();
    }

    /**
     * Id 0 ("All") shows the group and its departments again, any other id that department alone.
     */
    public void setDept(SmallGroup dept)
    {
        if (dept.id == 0)
        {
            setGroup(typeID, GroupIndex);
            return;
        }
        fMembers = new SOLVector(0, 10);
        SOLRecord group = ScheduleOnline.fDepartments.GetObjectByID(dept.id);
        if (group != null)
            fMembers.addElement(group);
        fireTable();
    }

    /**
     * Shows the list of type in the Groups tab, with the group at index selected.
     */
    void ShowGroup(int type, int index)
    {
        GroupPanel panel = ScheduleOnline.fSOL.fGroupPanel;
        JRadioButton[] radios = {null, panel.personalgrpRadio, panel.sharedgrpRadio, panel.commRadio, panel.businessRadio};
        radios[type].setSelected(true);
        panel.actionPerformed(new ActionEvent(radios[type], ActionEvent.ACTION_PERFORMED, radios[type].getActionCommand()));
        if (index > 0)
            panel.groupCombo.setSelectedIndex(index);
    }

    public void addRow(Group group)
    {
        SOLVector list = GroupList(group.groupType);
        list.addElement(group);
        ScheduleOnline.WriteGroups();
        ShowGroup(group.groupType, list.size() - 1);
    }

    /**
     * row is a position in fMembers. A group whose type changed moves to the list of its new type.
     */
    public void changeRow(Group group, int row)
    {
        Group old = (Group)fMembers.elementAt(row);
        SOLVector list = GroupList(old.groupType);
        int ind = list.indexOf(old);
        fMembers.setElementAt(group, row);
        if (ind >= 0 && group.groupType != old.groupType)
        {
            list.removeElementAt(ind);
            list = GroupList(group.groupType);
            list.addElement(group);
            ShowGroup(group.groupType, list.size() - 1);
        }
        else
        {
            if (ind >= 0)
                list.setElementAt(group, ind);
            fireTable();
        }
        ScheduleOnline.WriteGroups();
    }

    /**
     * Takes a group not yet synced out of its list.
     */
    public void removeRow(int row)
    {
        Group group = (Group)fMembers.elementAt(row);
        GroupList(group.groupType).removeElement(group);
        ScheduleOnline.WriteGroups();
        ShowGroup(group.groupType, 0);
    }

    public int getColumnCount()
    {
        return kNames.length;
    }

    public String getColumnName(int column)
    {
        return kNames[column];
    }

    public int getRowCount()
    {
        return fMembers == null ? 0 : fMembers.size();
    }

    public Object getValueAt(int row, int col)
    {
        return Value((Group)fMembers.elementAt(indexes[row]), col);
    }

    private static Object Value(Group group, int col)
    {
        switch (col)
        {
        case 0:
            return group.name;
        case 1:
            return group.description;
        case 2:
            return Integer.valueOf(group.members == null ? 0 : group.members.size());
        default:
            if (group.id < 0)
                return "New";
            return group.deleted ? "To be deleted" : "";
        }
    }

    /**
     * Orders indexes by the sort column: text without regard to case, member counts by number.
     * With ascending false the rows end in increasing order, as in the other tables.
     */
    public void sort()
    {
        int rowCount = getRowCount();
        Integer[] order = new Integer[rowCount];
        for (int row = 0; row < rowCount; row++)
            order[row] = Integer.valueOf(row);
        Arrays.sort(order, (a, b) -> {
            Object v1 = Value((Group)fMembers.elementAt(a), sortCol), v2 = Value((Group)fMembers.elementAt(b), sortCol);
            int result = v1 instanceof Integer ? ((Integer)v1).compareTo((Integer)v2)
                : String.valueOf(v1).compareToIgnoreCase(String.valueOf(v2));
            return ascending ? -result : result;
        });
        indexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++)
            indexes[row] = order[row].intValue();
    }

    public void fireTable()
    {
        sort();
        fireTableDataChanged();
    }

    /**
     * Clicking the sorted column flips the order; clicking another one sorts by it.
     */
    class ColumnListener extends MouseAdapter
    {
        protected JTable theTable;

        public ColumnListener(JTable table)
        {
            theTable = table;
        }

        public void mouseClicked(MouseEvent e)
        {
            TableColumnModel colModel = theTable.getColumnModel();
            int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
            if (columnModelIndex < 0)
                return;
            int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
            if (sortCol == modelIndex)
                ascending = !ascending;
            else
            {
                sortCol = modelIndex;
                ascending = false;
            }
            sort();
            theTable.tableChanged(new TableModelEvent(GroupTableModel.this));
            theTable.repaint();
        }
    }
}
