/*
 * Presents contacts as a six-column Swing table, where each view row maps through an index array
 * to a Contact in the shown list, which is one group's members, optionally narrowed to names
 * starting with a chosen letter. Group 0 of the category vector receives every contact added
 * through addRow, and group 1 takes contacts with no category name. Adding, changing and removing
 * keep the shown list, the group lists and the global contact vector in step and write that vector
 * to the data file. Each then rebuilds or trims the index array, re-sorts and notifies the table.
 * The nested header listener changes the sort column or direction, saves it to preferences and
 * re-sorts.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

// This model has contact collection built of the pointers to and a helper array
// is used to keep track of the order of all data elements.
// The helper array is used to find the element in the collection to be served.
public class ContactsTableModel extends AbstractTableModel
{
    final String[] kNames = {"Name", "Company", "Email", "Phone", "Category", "Status"};
    /**
     * Maps each view row to a position in contacts; sort permutes it and reIndexes drops entries,
     * so it must be rebuilt whenever contacts changes size.
     */
    int[] indexes;
    /**
     * sortCol is the model column sorted on and CatIndex the group being shown; sortName 1 selects
     * last-name filtering and display, and any other value selects first name.
     */
    int sortCol, CatIndex, sortName;
    boolean ascending;
    SOLVector contacts, theCatVct;
    /**
     * A single space means no letter filter; otherwise it holds the letter that names must start
     * with.
     */
    String bgChar;
    
    public ContactsTableModel(SOLVector catVct)
    {
    	this.theCatVct = catVct;
    	CatIndex = 0;
    	bgChar = " ";
    	if (theCatVct.size() > 0)
    		contacts = ((GroupVector)theCatVct.elementAt(0)).members;
    	else
    		contacts = new SOLVector(0, 10);
    	// The index array must match the list size before sort, because sort swaps entries of this
    	// array.
    	reallocateIndexes();
    	sortCol = ScheduleOnline.fPrefs.contactSort;
    	ascending = ScheduleOnline.fPrefs.contactAsc;
    	sortName = 1;
    	sort();	// Calling sort, will set indexes etc.
    }
    
    /**
     * Resets the group and the letter filter without rebuilding indexes or notifying the table; a
     * later fireTable call does both.
     */
    public void setDefault(SOLVector catVct)
    {
    	this.theCatVct = catVct;
    	CatIndex = 0;
    	bgChar = " ";
    	if (theCatVct.size() > 0)
    		contacts = ((GroupVector)theCatVct.elementAt(0)).members;
    	else
    		contacts = new SOLVector(0, 10);
    }
    
    public void setCategory(int catind, char selAlpha)
    {
    	CatIndex = catind;
    	bgChar = String.valueOf(selAlpha);
    	// The filter is applied to the chosen group's full members, so a new letter on the same
    	// group narrows from the whole group, not from the earlier result.
    	contacts = getContact(((GroupVector)theCatVct.elementAt(CatIndex)).members);
    	reallocateIndexes();
    	sort();
    	fireTableDataChanged();    
    }
    
    public SOLVector getContact(SOLVector in)
    {
    	// With no filter the group's own vector is returned, so edits made through contacts then
    	// change that group's members directly.
    	if (bgChar.equals(" "))
    		return in;
    	SOLVector out = new SOLVector(0, 10);
    	if (in != null)
		{
    		for (int i = 0; i<in.size(); i++)
    		{
    			Contact tmpContact = (Contact)in.elementAt(i);
    			if (sortName == 1)
    			{
    				// Both the letter as stored and its lower-case form are tried; for example 'S'
    				// matches both "Smith" and "smith".
    				if (tmpContact.lastName.startsWith(bgChar) ||
    						tmpContact.lastName.startsWith(bgChar.toLowerCase()))
    					out.addElement(tmpContact);
    			}
    			else
    				if (tmpContact.firstName.startsWith(bgChar) ||
    						tmpContact.firstName.startsWith(bgChar.toLowerCase()))
    					out.addElement(tmpContact);
    			
    			tmpContact = null;
    		}
    		return out;
		}
    	else
    		return out;
	}
    
    public int getColumnCount() { return 6; }
    public int getRowCount()
    {
    	if (contacts != null)
    		return contacts.size();
    	else
    		return 0;
    }
    public String getColumnName(int column) { return kNames[column]; }
    /**
     * getValueAt always returns a String, including an empty one for row 0 of an empty table, so
     * every column reports String.
     */
    public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    
    public Object getValueAt(int row, int col)
    {
    	if (row >= 0 && row < contacts.size())
    	{
    		// row is a view row; the index array turns it into a position in contacts.
    		Contact theContact = (Contact)contacts.elementAt(indexes[row]);
    		String value = null;
    		switch (col)
    		{
    			case 0:
    				if (sortName == 1)
    					value = theContact.toString();
    				else
    					value = theContact.firstName+" "+theContact.lastName;
    				break;
    			case 1: value = theContact.company; break;
    			case 2: value = theContact.defaultEmail; break;
    			case 3: value = theContact.phone1; break;
    			case 4: // category name to be displayed
    				value = theContact.catName;
    				break;
    			case 5: // Get the status text
    				// Only the first matching state is shown, in this order: an unsaved id below
    				// zero, deleted, modified, shared; if none matches, the cell is empty.
    				if (theContact.id < 0)
    					value = new String("New");
    				else if (theContact.deleted == true)
    					value = new String("To be deleted");
    				else if (theContact.modified == true)
    					value = new String("Modified");
    				else if (theContact.shared == true)
    					value = new String("Shared");
    				break;
    		}
    		if (value == null)
    			value = new String();
    		theContact = null;
    		return value;
    	}
    	else
    		return new String();
    	
    }
    
    /**
     * A named category gets the contact only when its found index is above 1; with no name, the
     * contact goes to group 1. Every call also adds it to group 0 and the global vector and saves
     * the file. The view is refreshed only when all contacts or that same category is shown.
     */
    public void addRow(Object rowData)
	{
    	int cat_ind = -1;
    	String catname = ((Contact)rowData).catName;
    	if (catname != null)
		{
    		cat_ind = theCatVct.FindObjectIndexByName(catname);
			if (cat_ind > 1)
				((GroupVector)theCatVct.elementAt(cat_ind)).members.addElement(rowData);
		}
    	else
		{
    		cat_ind = 1; // default category
			((GroupVector)theCatVct.elementAt(1)).members.addElement(rowData);
		}
		((GroupVector)theCatVct.elementAt(0)).members.addElement(rowData);
		
		ScheduleOnline.fContacts.addElement(rowData);
		ScheduleOnline.WriteVector(ScheduleOnline.fContacts, "ScheduleOfflineData/Contacts.data");
		
		catname = null;

		if ((CatIndex == 0) || (CatIndex == cat_ind))
		{
			contacts = getContact(((GroupVector)theCatVct.elementAt(CatIndex)).members);
			reallocateIndexes();
			sort();
			fireTableDataChanged();
		}
	}
    
    /**
     * row is a position in contacts, not a view row. The old and new category indexes decide
     * whether the contact is replaced in place or moved between groups. setContact records whether
     * the shown list must be rebuilt rather than only re-sorted.
     */
    public void changeRow(Object rowData, int row)
	{
    	Contact changedContact = (Contact)contacts.elementAt(row); // old contact
    	// Check is category is changed, then move contact from old Category collection to the new one
    	String catname = changedContact.catName;
    	int cat_ind_o = -1;
    	if (catname != null)
    		cat_ind_o = theCatVct.FindObjectIndexByName(catname);
    	else
    		cat_ind_o = 1;
    	
    	catname = ((Contact)rowData).catName;
    	int cat_ind_n = -1;
    	if (catname != null)
    		cat_ind_n = theCatVct.FindObjectIndexByName(catname);
    	else
    		cat_ind_n = 1;
    	
    	boolean setContact = false;
    	// Under a letter filter, a changed filtering name may drop the contact from the shown list
    	// or bring it in, so the list is rebuilt.
    	if (!bgChar.equals(" "))
    	{
	    	if (sortName == 1) // sort by last name
	    	{
	    		if (!changedContact.lastName.equals(((Contact)rowData).lastName))
	    			setContact = true;
	    	}
	    	else
	    		if (!changedContact.firstName.equals(((Contact)rowData).firstName))
	    			setContact = true;
    	}
	    
    	// Within the same group, replacing in contacts and in the group keeps both positions, so
    	// indexes stay valid and only sorting is needed.
    	if (cat_ind_o == cat_ind_n && cat_ind_o > 0)
		{
			contacts.setElementAt(rowData, row);
			int ind = ((GroupVector)theCatVct.elementAt(cat_ind_o)).members.indexOf(changedContact);
	    	if (ind >= 0) // got index of old contact data
	    		((GroupVector)theCatVct.elementAt(cat_ind_o)).members.setElementAt(rowData, ind);
		}
    	else
    	{
    		// Across groups, the contact is removed from the old group and added to the new one,
    		// and the list is rebuilt because either group may be the one shown.
    		if (cat_ind_o > 0)
    		{
    			int ind = ((GroupVector)theCatVct.elementAt(cat_ind_o)).members.indexOf(changedContact);
    	    	if (ind >= 0) // got index of old contact data
    	    		((GroupVector)theCatVct.elementAt(cat_ind_o)).members.removeElementAt(ind);
    	    	setContact = true; // we have moved in one of the categories, so refresh
    		}
    		if (cat_ind_n > 0) // Check if we have to put in new category
    			((GroupVector)theCatVct.elementAt(cat_ind_n)).members.addElement(rowData);
    		setContact = true; // the shown category may have grown, so refresh
    	}
					
		//contact column set, now let change other collections
		int ind = ScheduleOnline.fContacts.indexOf(changedContact);
		// The position found in the global vector is reused for group 0, so both lists are
		// expected to hold contacts in the same order.
		if (ind >= 0)
		{
			ScheduleOnline.fContacts.setElementAt(rowData, ind);
			((GroupVector)theCatVct.elementAt(0)).members.setElementAt(rowData, ind);
		}
			
		ScheduleOnline.WriteVector(ScheduleOnline.fContacts, "ScheduleOfflineData/Contacts.data");
		catname = null;
		if (setContact) // moved, refresh
		{
			contacts = getContact(((GroupVector)theCatVct.elementAt(CatIndex)).members);
			reallocateIndexes();
		}
		
		// Sorting runs even without a rebuild, because a changed field may move the row.
		sort(); // Calling sort, will set indexes etc.
		fireTableDataChanged();
		
		changedContact = null;
    }
    
    /**
     * row locates the contact in contacts and tbRow is its view row; both are needed because the
     * index array is trimmed by view row.
     */
    public void removeRow(int row, int tbRow)
    {
    	Contact deledContact = (Contact)contacts.elementAt(row);
    	
    	int ind = ScheduleOnline.fContacts.indexOf(deledContact);
		if (ind >= 0)
			ScheduleOnline.fContacts.removeElementAt(ind);
		
		// contacts may be the same vector as a group's members, so the group lookups below can
		// find nothing, which is why they check ind >= 0.
		contacts.removeElementAt(row);
    	
		// The index array is trimmed before the deletion event so that the row count and the
		// mapping the table reads agree.
		reIndexes(tbRow);
		fireTableRowsDeleted(tbRow, tbRow);
    	
    	ind = ((GroupVector)theCatVct.elementAt(0)).members.indexOf(deledContact);
		if (ind >= 0)
			((GroupVector)theCatVct.elementAt(0)).members.removeElementAt(ind);
		
		String catname = deledContact.catName;
		int cat_ind = -1;
		
		if (catname != null)
			cat_ind = theCatVct.FindObjectIndexByName(catname);
		else
			cat_ind = 1; // default category
		
		if (cat_ind > 0)
		{
			ind = ((GroupVector)theCatVct.elementAt(cat_ind)).members.indexOf(deledContact);
			if (ind >= 0)
				((GroupVector)theCatVct.elementAt(cat_ind)).members.removeElementAt(ind);
		}
		
		catname = null;
		ScheduleOnline.WriteVector(ScheduleOnline.fContacts, "ScheduleOfflineData/Contacts.data");
		
		deledContact = null;
	}
    
    /**
     * Exchange sort on the index array: each earlier view row is compared with every later one
     * through getValueAt, so each swap affects the next comparison. With ascending false, a pair
     * swaps when the earlier row compares greater, giving A to Z; with ascending true, the result
     * is Z to A. The return value is always 0.
     */
    public int sort()
	{
    	int rowCount = getRowCount();
		for (int row1=0; row1<rowCount; row1++)
		{
			for (int row2=row1+1; row2<rowCount; row2++)
			{
				int comp = compareRowsByColumn(row1, row2, sortCol);
				if (!ascending)
				{
					if (comp == 1) // 1 - a string is greater than the other
					{
						int temp = indexes[row1];
						indexes[row1] = indexes[row2];
						indexes[row2] = temp;
					}
				}
				else
				{
					if (comp == -1)
					{
						int temp = indexes[row1];
						indexes[row1] = indexes[row2];
						indexes[row2] = temp;
					}
				}
			}
		}
		
		return 0;
	}
    
    /**
     * Returns -1, 0 or 1 by comparing the cell values of two view rows; since getColumnClass
     * reports String for every column, the String branch is the one taken.
     */
    public int compareRowsByColumn(int row1, int row2, int column)
	{
    	Class ctype = getColumnClass(column);
    	
    	Object o1 = getValueAt(row1, column);
	    Object o2 = getValueAt(row2, column);
	
	    // Define null to be less than everything
	    if ((o1 == null) && (o2 == null))
	    	return 0;
	    else if (o1 == null)
	    	return -1;
	    else if (o2 == null)
	    	return 1;
	
	    // If these columns of Numbers)
	    if (ctype.getSuperclass() == Number.class)
	    {
	    	Number n1 = (Number)getValueAt(row1, column);
	    	double d1 = n1.doubleValue();
	    	Number n2 = (Number) getValueAt(row2, column);
	    	double d2 = n2.doubleValue();
	    	if (d1 < d2)
	    		return -1;
	    	else if (d1 > d2)
	    		return 1;
	    	else
	    		return 0;
	    }
	    else if (ctype == Date.class) // If these columns of Dates
	    {
	    	Date d1 = (Date)getValueAt(row1, column);
	    	long n1 = d1.getTime();
	    	Date d2 = (Date)getValueAt(row2, column);
	    	long n2 = d2.getTime();
	    	if (n1 < n2)
	    		return -1;
	    	else if (n1 > n2)
	    		return 1;
	    	else
	    		return 0;
	    }
	    else if (ctype == String.class) // If these columns of Strings)
	    {
	    	String s1 = (String)getValueAt(row1, column);
	    	String s2 = (String)getValueAt(row2, column);
	    	// Upper-casing makes the order ignore letter case, so "adams" sorts before "Baker".
	    	s1 = s1.toUpperCase();
	    	s2 = s2.toUpperCase();
	    	int result = s1.compareTo(s2);
	    	if (result < 0) // String lexically preceeds argument string.
	    		return -1;
	    	else if (result > 0) // String lexically follows argument string.
	    		return 1;
	    	else
	    		return 0;
        }
	    else if (ctype == Boolean.class) // If these columns of Booleans)
	    {
	    	Boolean bool1 = (Boolean)getValueAt(row1, column);
	    	boolean b1 = bool1;
	    	Boolean bool2 = (Boolean)getValueAt(row2, column);
	    	boolean b2 = bool2;
	    	if (b1 == b2)
	    		return 0;
	    	else if (b1) // Define false < true
	    		return 1;
	    	else
	    		return -1;
	    }
	    else
	    {
	    	Object v1 = getValueAt(row1, column);
	    	String s1 = v1.toString();
	    	Object v2 = getValueAt(row2, column);
	    	String s2 = v2.toString();
	    	int result = s1.compareTo(s2);
	    	if (result < 0) // String lexically preceeds argument string.
	    		return -1;
	    	else if (result > 0) // String lexically follows argument string.
	    		return 1;
	    	else
	    		return 0;
	    }
    }
    
    /**
     * Handles header clicks: clicking the sorted column flips the direction, and any other column
     * becomes the sort column with ascending false.
     */
    static class ColumnListener extends MouseAdapter
    {
    	private final ContactsTableModel model;
    	protected JTable theTable;
    	int columnsCount;
    	
    	public ColumnListener(ContactsTableModel model, JTable table)
    	{
    		this.model = model;
    		this.theTable = table;
    	}
    	
    	public void mouseClicked(MouseEvent e)
    	{
    		TableColumnModel colModel = theTable.getColumnModel();
    		int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
    		// View columns can be moved, so sorting uses the model index; -1 is no column.
    		int modelIndex = columnModelIndex < 0 ? -1 : colModel.getColumn(columnModelIndex).getModelIndex();
    		
    		if (modelIndex < 0)
    			return;
    		
    		if (model.sortCol == modelIndex)
    			model.ascending = !model.ascending;
    		else
    		{
    			model.sortCol = modelIndex;
    			model.ascending = false;
    		}
    		
    		// The choice is saved to preferences so that the constructor restores it on the next
    		// run.
    		ScheduleOnline.fPrefs.contactSort = model.sortCol;
    		ScheduleOnline.fPrefs.contactAsc = model.ascending;
    		ScheduleOnline.fPrefs.Write();
    		
    		model.sort();
    		// A whole-table event makes the JTable re-read every row after the index array is
    		// permuted.
    		theTable.tableChanged(new TableModelEvent(model));
    		theTable.repaint();
    	}
    }
    
    /**
     * Builds an identity mapping sized to the current list; any earlier sort order is lost, so
     * sort must follow.
     */
    public void reallocateIndexes()
	{
	    int rowCount = getRowCount();
	  
	    indexes = new int[rowCount];
	    
	    for (int row=0; row<rowCount; row++)
	    {
	        indexes[row] = row;
	    }
	}
    
    // This method helps in delete rows, reshuffle the reference indexes.
    public void reIndexes(int ind)
    {
    	// Drops view row ind from the mapping and lowers every position above the deleted one,
    	// matching contacts after its removeElementAt. Example: indexes [2,0,1] with ind 1 remove
    	// position 0, leaving [2,1], which becomes [1,0].
    	int del_ind = indexes[ind];
    	int rowCount = indexes.length;
		int[] tmpIndexes = new int[rowCount];
		
    	tmpIndexes = indexes.clone();
		indexes = null;
		indexes = new int[rowCount-1];
		
		System.arraycopy(tmpIndexes, 0, indexes, 0, ind);
		System.arraycopy(tmpIndexes, ind+1, indexes, ind, rowCount-(ind+1));
		
		for (int i = 0; i < indexes.length; i++)
		{
			if (indexes[i] > del_ind)
				indexes[i]--;
		}
		
		tmpIndexes = null;
    }

	/**
	 * Rebuilds the mapping, re-sorts and tells the table that everything changed, for callers that
	 * changed contacts or the selection by other means, such as setDefault.
	 */
	public void fireTable()
	{
		reallocateIndexes();
		sort();
		fireTableDataChanged();
	}
}
