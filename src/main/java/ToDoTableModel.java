import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class ToDoTableModel extends AbstractTableModel {

	final String[] kNames = { "Topic", "Priority", "Completion", "Due Date",
			"Status" };

	int[] indexes;
	int sortCol;
	int CatIndex;
	boolean ascending;
	SOLVector todos;
	SOLVector theCatVct;
	/**
	 * One-character name filter; a single space means no filter.
	 */
	String bgChar;

	public ToDoTableModel(SOLVector catVct) {
		super();
		theCatVct = catVct;
		CatIndex = 0;
		bgChar = " ";
		if (theCatVct.size() > 0) {
			todos = ((GroupVector)theCatVct.elementAt(0)).members;
		}
		else {
			todos = new SOLVector(0,10);
		}
		reallocateIndexes();
		sortCol = ScheduleOnline.fPrefs.toDoSort;
		ascending = ScheduleOnline.fPrefs.toDoAsc;
		sort();
	}

	public void setDefault(SOLVector catVct) {
		theCatVct = catVct;
		CatIndex = 0;
		bgChar = " ";
		if (theCatVct.size() > 0) {
			todos = ((GroupVector)theCatVct.elementAt(0)).members;
		}
		else {
			todos = new SOLVector(0,10);
		}
	}

	public void setCategory(int catind, char selAlpha) {
		CatIndex = catind;
		bgChar = String.valueOf(selAlpha);
		// catind must be a valid index into theCatVct.
		todos = getToDo(((GroupVector)theCatVct.elementAt(CatIndex)).members);
		reallocateIndexes();
		sort();
		fireTableDataChanged();
	}

	public SOLVector getToDo(SOLVector in) {
		if (bgChar.equals(" ")) {
			return in;
		}
		SOLVector out = new SOLVector(0,10);
		for (int i = 0; i < in.size(); i++) {
			ToDo tmpTodo = (ToDo)in.elementAt(i);
			if (tmpTodo.name.startsWith(bgChar) ||
					tmpTodo.name.startsWith(bgChar.toLowerCase())) {
				out.addElement(tmpTodo);
			}
			tmpTodo = null;
		}
		return out;
	}

	public int getColumnCount() {
		return 5;
	}

	public int getRowCount() {
		if (todos != null) {
			return todos.size();
		} else {
			return 0;
		}
	}

	public String getColumnName(int column) {
		return kNames[column];
	}

	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= todos.size()) {
			return new String();
		}
		ToDo theToDo = (ToDo)todos.elementAt(indexes[row]);
		String s = null;
		switch (col) {
			case 0:	// topic
				s = theToDo.name;
				break;
			case 1:	// priority
				// priority is 1-based, so priority 1 reads kPriorities[0].
				s = ToDo.kPriorities[theToDo.priority-1];
				break;
			case 2:	// completion
				s = ToDo.kStatii[theToDo.completed];
				break;
			case 3:	// due date
				return theToDo;
			case 4:	// status
				// The checks run in order, so a new to-do that is also shared shows only "New". If
				// none holds, the cell is empty.
				if (theToDo.id < 0) {
					s = new String("New");
				}
				else if (theToDo.deleted) {
					s = new String("To be deleted");
				}
				else if (theToDo.modified) {
					s = new String("Modified");
				}
				else if (theToDo.shared) {
					s = new String("Shared");
				}
				break;
		}
		if (s == null) {
			s = new String();
		}
		theToDo = null;
		return s;
	}

	/**
	 * The to-do always joins group 0 and fToDos and is saved. It also joins its named group when
	 * that group is found above index 1, or group 1 when it has no category.
	 */
	public void addRow(Object rowData) {
		String catname = ((ToDo)rowData).catName;
		int cat_ind = -1;
		if (catname != null) {
			cat_ind = theCatVct.FindObjectIndexByName(catname);
			if (cat_ind > 1) {
				((GroupVector)theCatVct.elementAt(cat_ind)).members.addElement(
					rowData);
			}
		}
		else {
			cat_ind = 1;
			((GroupVector)theCatVct.elementAt(1)).members.addElement(
				rowData);
		}
		((GroupVector)theCatVct.elementAt(0)).members.addElement(rowData);
		ScheduleOnline.fToDos.addElement(rowData);
		ScheduleOnline.WriteVector(ScheduleOnline.fToDos,
			"ScheduleOfflineData/ToDos.data");
		// Dispose the catName
		catname = null;

		// The view is rebuilt only when it shows all to-dos or the to-do's own category.
		if (CatIndex == 0 || CatIndex == cat_ind) {
			todos = getToDo(((GroupVector)theCatVct.elementAt(
				CatIndex)).members);
			reallocateIndexes();
			sort();
			fireTableDataChanged();
		}
	}

	public void changeRow(Object rowData, int row) {
		ToDo changedToDo = (ToDo)todos.elementAt(row);
		String catname = changedToDo.catName;
		int cat_ind_o = -1;
		if (catname != null) {
			cat_ind_o = theCatVct.FindObjectIndexByName(catname);
		}
		else {
			// A missing category counts as group 1, for both the old and the new to-do.
			cat_ind_o = 1;
		}
		catname = ((ToDo)rowData).catName;
		int cat_ind_n = -1;
		if (catname != null) {
			cat_ind_n = theCatVct.FindObjectIndexByName(catname);
		}
		else {
			cat_ind_n = 1;
		}

		boolean setToDo = false;
		// With a letter filter active, a renamed to-do may no longer match the letter, so the view
		// is rebuilt.
		if (!bgChar.equals(" ") &&
				!changedToDo.name.equals(((ToDo)rowData).name)) {
			setToDo = true;
		}

		if ((cat_ind_o == cat_ind_n) && (cat_ind_o > 0)) {
			// This modification does not Change Categories
			todos.setElementAt(rowData, row);
			int ind = ((GroupVector)theCatVct.elementAt(
					cat_ind_o)).members.indexOf(changedToDo);
			if (ind >= 0) {
				((GroupVector)theCatVct.elementAt(
					cat_ind_o)).members.setElementAt(rowData, ind);
			}
		}
		else { //The category has changed with this modification
			// A move between groups also forces a rebuild, because the view may be the old group.
			if (cat_ind_o > 0) {
				int ind = ((GroupVector)theCatVct.elementAt(
						cat_ind_o)).members.indexOf(changedToDo);
				if (ind >= 0) {
					((GroupVector)theCatVct.elementAt(
						cat_ind_o)).members.removeElementAt(ind);
				}
				setToDo = true;
			}
			if (cat_ind_n > 0) {
				((GroupVector)theCatVct.elementAt(
					cat_ind_n)).members.addElement(rowData);
			}
		}

		// Group 0 is updated at the index found in fToDos, which relies on both lists holding the
		// to-dos in the same order.
		int ind = ScheduleOnline.fToDos.indexOf(changedToDo);
		if (ind >= 0) {
			ScheduleOnline.fToDos.setElementAt(rowData, ind);
			((GroupVector)theCatVct.elementAt(0)).members.setElementAt(
					rowData, ind);
		}
		ScheduleOnline.WriteVector(ScheduleOnline.fToDos,
			"ScheduleOfflineData/ToDos.data");
		// Dispose the catName
		catname = null;

		// sort runs even without a rebuild, because the edited fields may change the order.
		if (setToDo) {
			todos = getToDo(((GroupVector)theCatVct.elementAt(
				CatIndex)).members);
			reallocateIndexes();
		}
		sort();
		fireTableDataChanged();
		changedToDo = null;
	}

	public void removeRow(int row, int tbRow) {
		ToDo deledToDo = (ToDo)todos.elementAt(row);

		int ind = ScheduleOnline.fToDos.indexOf(deledToDo);
		if (ind >= 0) {
			ScheduleOnline.fToDos.removeElementAt(ind);
		}

		todos.removeElementAt(row);
		reIndexes(tbRow);
		fireTableRowsDeleted(tbRow, tbRow);

		ind = ((GroupVector)theCatVct.elementAt(
				0)).members.indexOf(deledToDo);
		if (ind >= 0) {
			((GroupVector)theCatVct.elementAt(
				0)).members.removeElementAt(ind);
		}

		String catname = deledToDo.catName;
		int cat_ind = -1; // Don't remove
		if (catname != null) {
			cat_ind = theCatVct.FindObjectIndexByName(catname);
		}
		else {
			cat_ind = 1; // Remove from unfilled category
		}
		if (cat_ind > 0) {
			ind = ((GroupVector)theCatVct.elementAt(
					cat_ind)).members.indexOf(deledToDo);
			if (ind >= 0) {
				((GroupVector)theCatVct.elementAt(
					cat_ind)).members.removeElementAt(ind);
			}
		}
		catname = null;

		ScheduleOnline.WriteVector(ScheduleOnline.fToDos,
			"ScheduleOfflineData/ToDos.data");

		deledToDo = null;
	}

	/**
	 * Exchange sort over indexes: each pair of table rows is compared through the current mapping
	 * and swapped when needed. With ascending false, a pair swaps when the earlier row compares
	 * greater, so rows valued B, A become A, B. With ascending true, a pair swaps when the earlier
	 * row compares smaller. Always returns 0.
	 */
	public int sort() {
		int compare;

		int rowCount = getRowCount();
		for (int row1 = 0; row1 < rowCount; row1++) {
			for (int row2 = row1 + 1; row2 < rowCount; row2++) {
				compare = compareRowsByColumn(row1, row2, sortCol);
				if (!ascending) {
					if (compare == 1) {
						int temp = indexes[row1];
						indexes[row1] = indexes[row2];
						indexes[row2] = temp;
					}
				}
				else {
					if (compare == -1) {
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
		// Due dates compare by endDate time. A missing endDate counts as 0, which places it before
		// any real date.
		if (col_name.equals("Due Date")) {
			ToDo td1 = (ToDo)getValueAt(row1, column);
			ToDo td2 = (ToDo)getValueAt(row2, column);

			if ((td1 == null) && (td2 == null)) {
				return 0;
			}
			else if (td1 == null) {
				return -1;
			}
			else if (td2 == null) {
				return 1;
			}

			long n1 = 0, n2 = 0;
			if (td1.endDate != null) n1 = td1.endDate.getTime();
			if (td2.endDate != null) n2 = td2.endDate.getTime();

			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else {
				return 0;
			}
		}

		Object o1 = getValueAt(row1, column);
		Object o2 = getValueAt(row2, column);

		if ((o1 == null) && (o2 == null)) {
			return 0;
		}
		else if (o1 == null) {
			return -1;
		}
		else if (o2 == null) {
			return 1;
		}

		// Every column other than the due date yields String values, so only the String branch is
		// reached here, and case is ignored: "apple" and "APPLE" compare equal.
		Class ctype = getColumnClass(column);
		if (ctype.getSuperclass() == java.lang.Number.class) {
			Number n1 = (Number)getValueAt(row1, column);
			double d1 = n1.doubleValue();
			Number n2 = (Number)getValueAt(row2, column);
			double d2 = n2.doubleValue();

			if (d1 < d2) {
				return -1;
			} else if (d1 > d2) {
				return 1;
			} else {
				return 0;
			}
		} else if (ctype == Date.class) {
			Date d1 = (Date)getValueAt(row1, column);
			long n1 = d1.getTime();
			Date d2 = (Date)getValueAt(row2, column);
			long n2 = d2.getTime();

			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else {
				return 0;
			}
		} else if (ctype == String.class) {
			String s1 = (String)getValueAt(row1, column);
			String s2 = (String)getValueAt(row2, column);
			s1 = s1.toUpperCase();
			s2 = s2.toUpperCase();
			int result = s1.compareTo(s2);

			if (result < 0) {
				return -1;
			} else if (result > 0) {
				return 1;
			} else {
				return 0;
			}
		} else if (ctype == Boolean.class) {
			boolean b1 = (Boolean) getValueAt(row1, column);
			boolean b2 = (Boolean) getValueAt(row2, column);

			if (b1 == b2) {
				return 0;
			} else if (b1) { // Define false < true
				return 1;
			} else {
				return -1;
			}
		} else {
			Object v1 = getValueAt(row1, column);
			String s1 = v1.toString();
			Object v2 = getValueAt(row2, column);
			String s2 = v2.toString();
			int result = s1.compareTo(s2);

			if (result < 0) {
				return -1;
			} else if (result > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Resets to identity order, so three rows give [0, 1, 2]. sort must follow to restore the
	 * chosen order.
	 */
	public void reallocateIndexes() {
		int rowCount = getRowCount();
		indexes = new int[rowCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
	}

	public void reIndexes(int ind) {
		int del_ind = indexes[ind];
		int rowCount = indexes.length;
		int tmpIndexes[] = new int[rowCount];
		tmpIndexes = indexes.clone();
		indexes = null;
		indexes = new int[rowCount - 1];
		System.arraycopy(tmpIndexes, 0, indexes, 0, ind);
		System.arraycopy(tmpIndexes, ind + 1, indexes, ind, rowCount -
				(ind + 1));
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] > del_ind) {
				indexes[i]--;
			}
		}
		tmpIndexes = null;
	}

	public void fireTable() {
		reallocateIndexes();
		sort();
		fireTableDataChanged();
	}

	static class ColumnListener extends MouseAdapter {
		private final ToDoTableModel tableModel;
		protected JTable theTable;
		int columnsCount;

		public ColumnListener(ToDoTableModel model, JTable table) {
			this.tableModel = model;
			theTable = table;
		}

		public void mouseClicked(MouseEvent e) {
			TableColumnModel colModel = theTable.getColumnModel();

			int columnModelIndex =
			colModel.getColumnIndexAtX(e.getX());
			int modelIndex = columnModelIndex < 0 ? -1 :
			colModel.getColumn(columnModelIndex).getModelIndex();

			if (modelIndex < 0) {
				return;
			}
			// Clicking the sorted column flips the direction; a different column starts with
			// ascending false.
			if (tableModel.sortCol == modelIndex) {
				tableModel.ascending = !tableModel.ascending;
			}
			else {
				tableModel.sortCol = modelIndex;
				tableModel.ascending = false;
			}
			// The choice is saved to preferences so that the constructor restores it next time.
			ScheduleOnline.fPrefs.toDoSort = tableModel.sortCol;
			ScheduleOnline.fPrefs.toDoAsc = tableModel.ascending;
			ScheduleOnline.fPrefs.Write();

			tableModel.sort();
			theTable.tableChanged(new TableModelEvent(tableModel));
			theTable.repaint();
		}
	}
}
