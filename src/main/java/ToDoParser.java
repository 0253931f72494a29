import cmp.Encode.Base64;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToDoParser extends DefaultHandler {
	ToDoTableModel tableModel;
	ToDo toDoObject;
	/**
	 * Text of the element being read. It is cleared at each element start and end, so for a leaf
	 * element it holds exactly that element's text.
	 */
	StringBuffer strBuf;
	StringBuffer assIDBuf;
	String assigneeFName;
	String assigneeLName;
	String assigneeEMail;
	long assigneePID;
	int	depth;

	public ToDoParser(ToDoTableModel theModel, int sync) {
		this.tableModel = theModel;
	}

	public String Base64Decode(String base64) {
		// Only strings whose length is a positive multiple of four are decoded, so a
		// three-character "abc" comes back unchanged and an empty string stays empty. The decoded
		// bytes become text as UTF-8, as the server encodes them.
		if (base64.length() >= 4 && base64.length() % 4 == 0) {
			byte[] bytes = Base64.decode(base64);
			String ret = new String(bytes, StandardCharsets.UTF_8);
			bytes = null;
			return ret;
		}
		return base64;
	}

	/**
	 * Must run before any element callback, because startElement and characters use strBuf without
	 * a null check.
	 */
	public void startDocument() throws SAXException {
		depth = 0;
		strBuf = new StringBuffer();
	}

	public void startElement(String namespaceURI, String localName,
			String rawName, Attributes atts) throws SAXException {

		depth++;
		// Drops text gathered before this tag, such as whitespace between a parent tag and its
		// first child.
		strBuf.setLength(0);

		if (rawName.equalsIgnoreCase("todo_response")) {
			toDoObject = new ToDo(0L);
			assIDBuf = new StringBuffer();
			if (atts != null) {
				int n = atts.getLength();
				for (int i = 0; i < n; i++) {
					String s = atts.getQName(i);
					String v = atts.getValue(i);
					if (s.equalsIgnoreCase("priority")) {
						// An unknown priority name falls back to 3. A match at position j among
						// the first five names gives j+1, so priorities run from 1 to 5.
						toDoObject.priority = 3;
						for (int j = 0; j < 5; j++) {
							if (v.equalsIgnoreCase(ToDo.kPriorities[j])) {
								toDoObject.priority = j+1;
							}
						}
					}
					else if (s.equalsIgnoreCase("category")) {
						// A category name that does not resolve to a positive id is ignored,
						// leaving catName and catID untouched.
						long catid = ScheduleOnline.fToDoCategories.FindObjectIDByName(v);
						if (catid > 0) {
							toDoObject.catName = v;
							toDoObject.catID = catid;
						}
					}
					else if (s.equalsIgnoreCase("status")) {
						// Status becomes its position, 0 to 3, among the first four status names;
						// an unknown name gives 0.
						toDoObject.completed = 0;
						for (int j = 0; j < 4; j++) {
							if (v.equalsIgnoreCase(ToDo.kStatii[j])) {
								toDoObject.completed = j;
							}
						}
					}
				}
			}
		}
		else if (rawName.equalsIgnoreCase("self_assigned")) {
			toDoObject.shared = false;
		}
		else if (rawName.equalsIgnoreCase("shared")) {
			toDoObject.shared = true;
		}
		else if (rawName.equalsIgnoreCase("reminder")) {
		}
	}

	public void characters(char buff[], int offset, int len)
			throws SAXException {
		// SAX may deliver one element's text in several calls, so the pieces are appended rather
		// than assigned.
		strBuf.append(buff, offset, len);
	}

	/**
	 * Reads a date in the US short format, in GMT. Null or empty input gives null, but text that
	 * fails to parse gives the current time.
	 */
	public Date ParseDate(String dt) {
		Date d = null;
		if (dt != null && dt.length() > 0) {
			try {
				DateFormat dateFormat =
				DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				d = dateFormat.parse(dt);
				dateFormat = null;
			} catch (ParseException pe) {
				System.err.println("Date Parse Exception: " + pe);
				d = new Date();
			}
		}
		return d;
	}

	public void endElement(String namespaceURI, String localName,
			String rawName) throws SAXException {

		// For container elements this holds only the text after the last child closed, because
		// each end clears the buffer.
		String s = strBuf.toString();

		if (rawName.equalsIgnoreCase("id")) {
			// Non-numeric or empty text throws NumberFormatException out of the handler.
			toDoObject.id = Long.parseLong(s);
		}
		else if (rawName.equalsIgnoreCase("topic")) {
			toDoObject.name = Base64Decode(s);
		}
		else if (rawName.equalsIgnoreCase("description")) {
			toDoObject.description = Base64Decode(s);
		}
		else if (rawName.equalsIgnoreCase("start_date")) {
			toDoObject.startDate = ParseDate(s);
		}
		else if (rawName.equalsIgnoreCase("due_date")) {
			toDoObject.endDate = ParseDate(s);
		}
		else if (rawName.equalsIgnoreCase("reminder")) {
			// An empty reminder means 0; any other text must be an integer.
			if (s.length() > 0) {
				toDoObject.remInterval = Integer.parseInt(s);
			} else {
				toDoObject.remInterval = 0;
			}
		}
		else if (rawName.equalsIgnoreCase("email_name")) {
			assigneeEMail = Base64Decode(s);
		}
		else if (rawName.equalsIgnoreCase("fname")) {
			assigneeFName = Base64Decode(s);
		}
		else if (rawName.equalsIgnoreCase("lname")) {
			assigneeLName = Base64Decode(s);
		}
		else if (rawName.equalsIgnoreCase("people_id")) {
			// Every id is kept in assIDBuf, while assigneePID holds only the latest, which the
			// enclosing assignee end uses.
			if (assIDBuf.length() > 0) {
				assIDBuf.append(",");
			}
			assIDBuf.append(s);
			// Keep last one
			assigneePID = Long.parseLong(s);
		}
		else if (rawName.equalsIgnoreCase("comment")) {
			if (toDoObject.comments == null) {
				// The comment list is created on the first comment, and later comments are
				// appended in document order.
				toDoObject.comments = new SOLVector(0,10);
			}
			toDoObject.comments.addElement(
					new SOLRecord(0L, Base64Decode(s)));
		}
		else if (rawName.equalsIgnoreCase("todo_response")) {
			// A to-do just loaded from the stream does not count as a local change.
			toDoObject.modified = false;
			if (assIDBuf.length() > 0) {
				toDoObject.assigneeIDs = assIDBuf.toString();
			}
			ScheduleOnline.fToDos.addElement(toDoObject);
			// Dispose our Object
			toDoObject = null;
			assigneeFName = null;
			assigneeLName = null;
			assigneeEMail = null;
			assigneePID = 0;
			assIDBuf = null;
		}
		else if (rawName.equalsIgnoreCase("assignee")) {
			// An Assignee is added only for an id string not yet in fPeopleIndices. Both vectors
			// are appended together, so their positions stay matched.
			if (ScheduleOnline.fPeopleIndices.indexOf(Long.toString(
					assigneePID)) == -1) {
				ScheduleOnline.fPeople.addElement(new Assignee(
					assigneePID, assigneeFName,
					assigneeLName, assigneeEMail, true));
				ScheduleOnline.fPeopleIndices.addElement(Long.toString(
					assigneePID));
			}
		}
		strBuf.setLength(0);
		depth--;
	}

	public void endDocument() throws SAXException {

		// Initialize runs first so that categoryVct is rebuilt before the table model and the
		// combo read it.
		ScheduleOnline.fSOL.fToDoPanel.Initialize();
		tableModel.setDefault(ScheduleOnline.fSOL.fToDoPanel.categoryVct);

		// The panel stops listening while the combo is emptied and refilled, so those changes do
		// not reach it as selection events.
		ScheduleOnline.fSOL.fToDoPanel.categoryCombo.removeActionListener(
				ScheduleOnline.fSOL.fToDoPanel);
		ScheduleOnline.fSOL.fToDoPanel.categoryCombo.removeAllItems();
		for (int i = 0; i < ScheduleOnline.fSOL.fToDoPanel.categoryVct.size();
				i++) {
			ScheduleOnline.fSOL.fToDoPanel.categoryCombo.addItem(
					ScheduleOnline.fSOL.fToDoPanel.categoryVct.elementAt(i));
		}
		// A space clears the letter filter, in line with setDefault resetting bgChar to a space.
		ScheduleOnline.fSOL.fToDoPanel.fAlphaPanel.selAlpha = ' ';
		ScheduleOnline.fSOL.fToDoPanel.fAlphaPanel.repaint();
		ScheduleOnline.fSOL.fToDoPanel.categoryCombo.addActionListener(
				ScheduleOnline.fSOL.fToDoPanel);

		// Keep the tableModel happy.
		tableModel.fireTable();
		// With the buffer gone, a later parse must pass through startDocument again.
		strBuf = null;
	}

}
