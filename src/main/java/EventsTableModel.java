/*
 * Shows the calendar events of one type, filtered by the first letter of their names, as a
 * sortable six-column Swing table. The model copies the matching events from the shared
 * ScheduleOnline.fEvents list into events and keeps a separate indexes array that maps each view
 * row to a position in events. Sorting only permutes indexes, so events keeps its order. Every
 * add, change or remove updates the shared list, writes it to Events.data and then refreshes this
 * model's copy. ColumnListener turns header clicks into a new sort column or direction and saves
 * that choice in ScheduleOnline.fPrefs.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Implements a table model for the calendar events
 */
public class EventsTableModel extends AbstractTableModel {
	final String[] kNames = new String[] { 
		"Topic", 
		"Start Date", 
		"End Date",
		"Start Time", 
		"End Time", 
		"Status" 
	};

	/**
	 * Maps each view row to a position in events; it must be rebuilt or shrunk whenever events
	 * changes size, or getValueAt will index past the array.
	 */
	int[] indexes;
	/**
	 * Formats in GMT so the shown date does not move with the machine's local time zone.
	 */
	SimpleDateFormat fmt;
	int sortCol;
	boolean ascending;
	SOLVector events;
	/**
	 * The letter that names must start with; a single space means no letter filter.
	 */
	String bgChar;
	int eventType;

	public EventsTableModel() {
		fmt = new SimpleDateFormat("M/d/yyyy");
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		bgChar = " ";
		eventType = CalEvent.MEETING;
		// getEvent must run first, because reallocateIndexes sizes the array from the filtered
		// events.
		getEvent();
		reallocateIndexes();
		// The saved column and direction from the preferences are applied before the first
		// display.
		sortCol = ScheduleOnline.fPrefs.calendarSort;
		ascending = ScheduleOnline.fPrefs.calendarAsc;
		sort();
	}

	/**
	 * change a alphabet list to use another
	 */
	public void alphabetList(char selAlpha) {
		bgChar = String.valueOf(selAlpha);
		// Reloads and re-sorts with the new letter and tells the table that all rows changed.
		Initialize();
	}

	/**
	 * change a type list to use another
	 */
	public void typeList(int selType) {
		eventType = selType;
		Initialize();
	}

	/**
	 * Initialize the table
	 */
	public void Initialize() {
		getEvent();
		reallocateIndexes();
		sort();
		fireTableDataChanged();
	}

	/**
	 * Populate the events matching the type and the alphabetization
	 */
	public void getEvent() {
		// trim the old array for memory 
		if (events != null) { 
			events.removeAllElements(); 
			events.trimToSize(); 
		}
		else {
			// Created only on the first call; later calls empty and reuse the same vector.
			events = new SOLVector(0, 10);
        }
        CalEvent tmpEvent;
		for (int i = 0; i < ScheduleOnline.fEvents.size(); i++) {
			tmpEvent = (CalEvent) ScheduleOnline.fEvents.elementAt(i);
			// Keeps an event only if its type matches and its name starts with the letter in
			// either case. A space letter accepts every name of that type, so a letter of 'B'
			// keeps "Budget" and "board" but not "Agenda".
			if (tmpEvent.eventType == eventType && 
				(tmpEvent.name.startsWith(bgChar) || 
				 tmpEvent.name.startsWith(bgChar.toLowerCase()) ||
				 bgChar.equals(" "))) {
				events.addElement(tmpEvent);
			}
            tmpEvent = null;
		}
	}

	public int getColumnCount()
	{
		return kNames.length;
	}

	public int getRowCount()
	{
		if (events != null) {
			return events.size();
		}
		else {
			return 0;
		}
	}

	public String getColumnName(int column)
	{
		return kNames[column];
	}

	public Class getColumnClass(int c)
	{
		// Takes the class from row 0. With no rows getValueAt returns an empty String, so every
		// column then reports String.
		return getValueAt(0, c).getClass();
	}

	public Object getValueAt(int row, int col)
	{
		Object rpValue = null;
		// A new short time formatter, also fixed to GMT, is built on every call.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		if (row >= 0 && row < events.size()) {
			// The view row goes through indexes, so cells follow the current sort order.
			CalEvent theEvent = (CalEvent) events.elementAt(indexes[row]);
			String s = null;

			switch (col) {
				case 0:
					s = theEvent.name;
					break;
				case 1:
					s = fmt.format(theEvent.startDate);
					break;
				// the full day event's endDate adds extra day,
				// so a millisecond is subtracted to get the good date
				case 2:
					Date showEnddate = new Date(); 
					if (theEvent.allDay) {
						// For example, an all-day event ending at midnight GMT on 3/5 shows an end
						// date of 3/4.
						showEnddate.setTime(theEvent.endDate.getTime()-1);
					}
					else {
						showEnddate.setTime(theEvent.endDate.getTime());
					}
					s = fmt.format(showEnddate);
					break;
				case 3:
					if (theEvent.allDay) {
						s = "All Day";
					}
					else {
						s = df.format(theEvent.startTime);
					}
					break;
				case 4:
					if (theEvent.allDay) {
						s = "All Day";
					}
					else {
						s = df.format(theEvent.endTime);
					}
					break;
				case 5:
					// The checks run in order, so an unsaved event with a negative id reads "New"
					// even if it is also flagged deleted or modified. An event with none of these
					// flags gets an empty cell.
					if (theEvent.id < 0) {
						s = new String("New");
					}
					else if (theEvent.deleted) {
						s = new String("To be deleted");
					}
					else if (theEvent.modified) {
						s = new String("Modified");
					}
					else if (theEvent.shared) {
						s = new String("Shared");
					}
					break;
			}

			if (s == null)
				s = new String();
			rpValue = s;
            theEvent = null;
            df = null;
		}
		else {
			rpValue = new String();
		}

		return rpValue;
	}

	// Used to sort table
	public Object getValueToSortAt(int row, int col)
	{
		Object rpValue = null;

		if (row >= 0 && row < events.size()) {
			CalEvent theEvent = (CalEvent) events.elementAt(indexes[row]);
			String s = null;
			switch (col) {
				case 0:
					s = theEvent.name;
					break;
				case 1:
					return theEvent.startDate;
				case 2:
					return theEvent.endDate;
				case 3:
					return theEvent.startTime;
				case 4:
					return theEvent.endTime;
				case 5:
					if (theEvent.id < 0) {
						s = new String("New");
					}
					else if (theEvent.deleted) {
						s = new String("To be deleted");
					}
					else if (theEvent.modified) {
						s = new String("Modified");
					}
					else if (theEvent.shared) {
						s = new String("Shared");
					}
					break;
			}

			if (s == null)
				s = new String();
			rpValue = s;
            
            theEvent = null;
		}
		else {
			rpValue = new String();
		}

		return rpValue;
	}

	// Add a row
	public void addRow(Object rowData) {
        //Write the new event to storage
		ScheduleOnline.fEvents.addElement(rowData);
		// The whole shared list is saved before the filter is checked, so an event of another type
		// is still stored even though this table does not show it.
		ScheduleOnline.WriteVector(ScheduleOnline.fEvents, "ScheduleOfflineData/Events.data");

		//Add the new event to current event list
		if (((CalEvent)rowData).eventType == eventType) {
			// A new event is added to the visible rows only if it matches the current type and
			// letter filter.
			if (!bgChar.equals(" ")) {
				if (((CalEvent)rowData).name.startsWith(bgChar) || 
					((CalEvent)rowData).name.startsWith(bgChar.toLowerCase())) {
					events.addElement(rowData);
				}
			}
			else {
				events.addElement(rowData);
			}

			reallocateIndexes();
			sort();
			fireTableDataChanged();
		}
	}

	// Change a row
	public void changeRow(Object rowData, int row) {
		int ind;
		// change the event in the global event list
		ind = ScheduleOnline.fEvents.indexOf(rowData);
		if (ind >= 0) {
			ScheduleOnline.fEvents.setElementAt(rowData, ind);
		}
		ScheduleOnline.WriteVector(ScheduleOnline.fEvents, "ScheduleOfflineData/Events.data");

		// change it in the current event vector if it is with same alphabetization 
		if (!bgChar.equals(" ")) {
			// row is a position in events, not a view row. An edited name that no longer fits the
			// letter drops the event from this view, and indexes is rebuilt before sorting.
			if (!((CalEvent)rowData).name.startsWith(bgChar) && 
				!((CalEvent)rowData).name.startsWith(bgChar.toLowerCase())) {
				events.removeElementAt(row);
				reallocateIndexes();
			}
			else {
				events.setElementAt(rowData, row);
			}
		}
		else {
			events.setElementAt(rowData, row);
		}
		sort();
		fireTableDataChanged();
	}

	// Remove row
	public void removeRow(int row, int tbRow) {
		int ind;
		// remove the event from the global event list
		CalEvent deledEvent = (CalEvent) events.elementAt(row);
		ind = ScheduleOnline.fEvents.indexOf(deledEvent);
        deledEvent = null;
		if (ind >= 0) {
			ScheduleOnline.fEvents.removeElementAt(ind);
		}
		
		// remove it from the current event vector
		events.removeElementAt(row);

		// reallocate the indexes
		reIndexes(tbRow);
		// The deletion is announced once indexes has shrunk with events.
		fireTableRowsDeleted(tbRow, tbRow);
        
        // write data to storage
		ScheduleOnline.WriteVector(ScheduleOnline.fEvents, "ScheduleOfflineData/Events.data");
	}

	/**
	 * Exchange sort over indexes, which is quadratic in the row count. Each pass compares the
	 * current holder of position row1 with every later row through indexes, so swaps take effect
	 * at once. When ascending is false, it swaps whenever the earlier row compares greater, which
	 * leaves smaller values first. When ascending is true, it swaps on a smaller value instead.
	 */
	public int sort() {
		int rowCount = getRowCount();
		for (int row1 = 0; row1 < rowCount; row1++) {
			for (int row2 = row1 + 1; row2 < rowCount; row2++) {
				int comp = compareRowsByColumn(row1, row2, sortCol);
				if (!ascending) { // swap when the first row is greater
					if (comp == 1) {
						int temp = indexes[row1];
						indexes[row1] = indexes[row2];
						indexes[row2] = temp;
					}
				}
				else {
					if (comp == -1) {
						int temp = indexes[row1];
						indexes[row1] = indexes[row2];
						indexes[row2] = temp;
					}
				}
			}
		}

		return 0;
	}

	public int compareRowsByColumn(int row1, int row2, int column) {
		String col_name = getColumnName(column);
		// The column is chosen by its header text, so renaming an entry in kNames changes which
		// columns take this date path.
		if (col_name.equals("Start Date") || col_name.equals("End Date") || col_name.equals("Start Time") || col_name.equals("End Time")) {
			Date d1 = (Date) getValueToSortAt(row1, column);
			Date d2 = (Date) getValueToSortAt(row2, column);
			// Check for nulls.
			if (d1 == null && d2 == null) {
				return 0;
			}
			else if (d1 == null) { // Define null less than everything.
				return -1;
			}
			else if (d2 == null) {
				return 1;
			}

			long n1 = d1.getTime();
			long n2 = d2.getTime();

			if (n1 < n2) {
				return -1;
			}
			else if (n1 > n2) {
				return 1;
			}
			else {
				return 0;
			}
		}

		// The remaining columns, Topic and Status, compare their displayed Strings.
		Object o1 = getValueAt(row1, column);
		Object o2 = getValueAt(row2, column);

		// Check for nulls.
		if (o1 == null && o2 == null) {
			return 0;
		}
		else if (o1 == null) { // Define null less than everything.
			return -1;
		}
		else if (o2 == null) {
			return 1;
		}

		Class ctype = getColumnClass(column);
		// getColumnClass depends on row 0, and for these columns it is String, so the String
		// branch is the one taken.
		if (ctype.getSuperclass() == Number.class) {
			Number n1 = (Number) o1;
			double d1 = n1.doubleValue();
			Number n2 = (Number) o2;
			double d2 = n2.doubleValue();

			if (d1 < d2) {
				return -1;
			}
			else if (d1 > d2) {
				return 1;
			}
			else {
				return 0;
			}
		}
		else if (ctype == Date.class) {
			Date d1 = (Date) o1;
			long n1 = d1.getTime();
			Date d2 = (Date) o2;
			long n2 = d2.getTime();

			if (n1 < n2) {
				return -1;
			}
			else if (n1 > n2) {
				return 1;
			}
			else {
				return 0;
			}
		}
		else if (ctype == String.class) {
			String s1 = (String) o1;
			String s2 = (String) o2;

			// Uppercasing both sides makes "apple" and "Apple" compare equal.
			s1 = s1.toUpperCase();
			s2 = s2.toUpperCase();

			int result = s1.compareTo(s2);

			if (result < 0) {
				return -1;
			}
			else if (result > 0) {
				return 1;
			}
			else {
				return 0;
			}
		}
		else if (ctype == Boolean.class) {
			Boolean bool1 = (Boolean) o1;
			boolean b1 = bool1.booleanValue();
			Boolean bool2 = (Boolean) o2;
			boolean b2 = bool2.booleanValue();

			if (b1 == b2) {
				return 0;
			}
			else if (b1) {
				return 1;
			}
			else {
				return -1;
			}
		}
		else {
			String s1 = o1.toString();
			String s2 = o2.toString();
			int result = s1.compareTo(s2);
			if (result < 0) {
				return -1;
			}
			else if (result > 0) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}

	public void reallocateIndexes() {
		int rowCount = getRowCount();
		// Resets the mapping to identity, so any earlier sort order is lost until sort runs again.
		indexes = new int[rowCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
	}

	/**
	 * Removes view row ind and shifts down every stored position above the deleted one, because
	 * events closed the gap. For example, with indexes [1,2,0], removing view row 0 deletes
	 * position 1, which leaves [2,0] and then [1,0].
	 */
	public void reIndexes(int ind) {
		// first get the to delete index
        int toInd = indexes[ind];

		// then shrink the array
		int rowCount = indexes.length;
		int tmpIndexes[] = new int[rowCount];
		tmpIndexes = indexes.clone();
		indexes = null;
		indexes = new int[rowCount - 1];
		System.arraycopy(tmpIndexes, 0, indexes, 0, ind);
		System.arraycopy(tmpIndexes, ind + 1, indexes, ind, rowCount - (ind + 1));
		tmpIndexes = null;

		// readjust index
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] > toInd) {
				indexes[i]--;
			}
		}
	}

	/*
	 * This inner class implements the selection of column and sort order
	 */
	static class ColumnListener extends MouseAdapter {
		private final EventsTableModel tModel;
		protected JTable theTable;
		int columnsCount;

		public ColumnListener(EventsTableModel tModel, JTable table) {
			this.tModel = tModel;
			theTable = table;
		}

		public void mouseClicked(MouseEvent e) {
			TableColumnModel colModel = theTable.getColumnModel();
			int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
			// Converts the screen column under the click to a model column, so reordered columns
			// still sort the right field. A click outside every column gives -1 and is ignored.
			int modelIndex = columnModelIndex < 0 ? -1 : colModel.getColumn(columnModelIndex).getModelIndex();
			if (modelIndex < 0) return;

			// Clicking the current sort column flips the direction. Clicking a different column
			// selects it with ascending set to false.
			if (tModel.sortCol == modelIndex) {
				tModel.ascending = !tModel.ascending;
			}
			else {
				tModel.sortCol = modelIndex;
				tModel.ascending = false;
			}
			// Put the order info into preference vector
			ScheduleOnline.fPrefs.calendarSort = tModel.sortCol;
			ScheduleOnline.fPrefs.calendarAsc = tModel.ascending;
			// The preferences are saved on every click, before the new order is applied.
			ScheduleOnline.fPrefs.Write();

			tModel.sort();
			theTable.tableChanged(new TableModelEvent(tModel));
			theTable.repaint(); 
		}
	}
}
