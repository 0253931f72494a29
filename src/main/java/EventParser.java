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

/**
* The EventParser class provides methods for parsing Events from an XML document.
*/

public class EventParser extends DefaultHandler {
	
	
	/**
	* Creates a new EventParser with the given EventsTableModel.
	* @param theModel the model for the events table.
	* @param sync not used.
	*/
	
	public EventParser(EventsTableModel theModel, int sync) {
		
		super();
		
		
		tableModel = theModel;
	
		
		/* Date and Time Formatters */
		
		dateFmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		// Both formatters use GMT, so parsed dates and times are not shifted by the local time
		// zone. This also makes new Date(0) read as 00:00.
		dateFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		timeFmt = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		timeFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		
	}
	
	/**
	* Decodes a Base64 string. Strings whose length is not a positive multiple of 4
	* are returned unchanged.
	* @param s the string to decode
	*/
	
	public String Base64Decode(String s) {

		
		/*
		* Decode the element using base64. Make sure it is correct Base64 
		*/
		
		if ( s.length() >= 4 && ( s.length() % 4 ) == 0 ) {
		
			/* Decode into a byte array */
			
			byte[] bytes = Base64.decode(s);
	
			/* Convert to a string */
			
			String ret = new String(bytes, StandardCharsets.UTF_8);
			
			/* Release the byte array and return the decoded string */
			
			bytes = null;
			
			// The decoded bytes are turned into text as UTF-8, as the server encodes them.
			return ret;
		
		} else {
		
			// Any string whose length is a positive multiple of 4 is treated as Base64, including
			// plain text of that length. All other lengths, including empty, come back as they
			// are.
			return s;
		
		}
	}
	
	public void startDocument() throws SAXException {
	
		/* Reset the element depth */
		
		depth = 0;
		
		/* Pre Allocate a string buffer */
		
		strBuf = new StringBuffer();
		
	}
	
	/**
	 * Each start tag clears strBuf, and endElement clears it again. The text seen at an end tag is
	 * therefore only what followed the last start or end tag. For attendees and owner, that means
	 * only the text after their last child element.
	 */
	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException {
		
		/* Increment the element depth */
		
		depth++;
		
		/* Initialize the string buffer */
		
		strBuf.setLength(0);
		
		/* Parse the node */
	
		/* Check for the start of a new scheduling_response */
		
		if(rawName.equalsIgnoreCase("scheduling_response")) {
			
			/* Create a new event */
			
			eventObject = new CalEvent(0);
			
			/* Reset the duration */
			
			eventObject.durationMinutes = 0;
			
			/* Events are shared unless marked otherwise; set up the attendee ID buffer */
			
			eventObject.shared = true;
			
			attIDBuf = new StringBuffer();
			
			/*
			* Parse the attributes for the event type 
			*/
			
			if(attrs != null) {
				
				int n = attrs.getLength();
				
				for(int i = 0;i<n;i++) {
					
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);
					
					/* Get the event type from the attrName */
					
					if(attrName.equalsIgnoreCase("type")) {
						
						if(attrValue.equalsIgnoreCase("meeting")) {
							// An unrecognised value leaves eventType unchanged.
							eventObject.eventType = CalEvent.MEETING;
						} else if(attrValue.equalsIgnoreCase("task")) {
							eventObject.eventType = CalEvent.TASK;
						} else if(attrValue.equalsIgnoreCase("chat")) {
							eventObject.eventType = CalEvent.CHAT;
						} else if(attrValue.equalsIgnoreCase("event")) {
							eventObject.eventType = CalEvent.EVENT;
						}
					}
					
				}
				
			}
				
		} else if(rawName.equalsIgnoreCase("occurrence")) {
			
			/*
			* Parse the attributes for the occurrence period 
			*/
			
			if(attrs != null) {
				
				int n = attrs.getLength();
				
				for(int i = 0;i<n;i++) {
					
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);
					
					if(attrName.equalsIgnoreCase("every")) {
						
						if(attrValue.equalsIgnoreCase("day")) {
							// Any other value leaves occurPeriod unchanged.
							eventObject.occurPeriod = CalEvent.DAILY;
						} else if(attrValue.equalsIgnoreCase("week")) {
							eventObject.occurPeriod = CalEvent.WEEKLY;
						} else if(attrValue.equalsIgnoreCase("month")) {
							eventObject.occurPeriod = CalEvent.MONTHLY;
						} else if(attrValue.equalsIgnoreCase("year")) {
							eventObject.occurPeriod = CalEvent.YEARLY;
						}
					}
				}
				
			}	
		
		} else if(rawName.equalsIgnoreCase("all_day")) {
			
			/* All day events have zeroed start and end times */
			
			eventObject.allDay = true;
			// In the GMT formatters, Date(0) is midnight. All-day events keep this value only if
			// no later start_time or end_time element overwrites it.
			eventObject.startTime = new Date(0);
			eventObject.endTime = new Date(0);
		
		} else if(rawName.equalsIgnoreCase("self_assigned")) {
			
			/* self_assigned means you are setting the event for yourself only */
		
			eventObject.shared = false;	
	
		} else if(rawName.equalsIgnoreCase("automail")) {
			
			/* Flag the event for automatic mail */
			
			eventObject.autoMail = true;
			
		} else if(rawName.equalsIgnoreCase("private")) {
			
			/* Flag the event as private */
			
			eventObject.showKind = true;
			
		} else if(rawName.equalsIgnoreCase("shared")) {
			
			/* Flag the event as shared */
			
			eventObject.shared = true;
			
		
		} else if(rawName.equalsIgnoreCase("attendees")) {
			
			assigneeFname = "";
			assigneeLname = "";
			assigneePID = 0;
		
			/* Get the attributes for the current attendee */
			
			if(attrs != null) {
			int n = attrs.getLength();
			
			for(int i=0;i<n;i++) {
				String attrName = attrs.getQName(i);
				String attrValue = attrs.getValue(i);
				
				/* Get the ID, First, and Last name of the current attendee */
			
				if(attrName.equalsIgnoreCase("id")) {
					
					// The IDs are joined with commas and no spaces; for example, ids 12 and 34
					// give "12,34".
					if(attIDBuf.length() > 0) attIDBuf.append(",");
					
					attIDBuf.append(attrValue);
					
					
					// A non-numeric id throws NumberFormatException out of this callback, which
					// ends the whole parse. By then the id has already been appended to attIDBuf.
					assigneePID = Long.parseLong(attrValue);
					
				} else if(attrName.equalsIgnoreCase("fname")) {
				
					assigneeFname = Base64Decode(attrValue);
					
				} else if(attrName.equalsIgnoreCase("lname")) {
					assigneeLname = Base64Decode(attrValue);
				}
			}
			}
			
		} else if(rawName.equalsIgnoreCase("owner")) {
			
			assigneeFname = "";
			assigneeLname = "";
			assigneePID = 0;
		
			/* Get the attributes for the owner */
			
			if(attrs != null) {
			int n = attrs.getLength();
			
			for(int i=0;i<n;i++) {
				String attrName = attrs.getQName(i);
				String attrValue = attrs.getValue(i);
				
				/* Get the ID, First, and Last name of the owner */
			
				if(attrName.equalsIgnoreCase("id")) {
				
					assigneePID = Long.parseLong(attrValue);
					
				} else if(attrName.equalsIgnoreCase("fname")) {
				
					assigneeFname = Base64Decode(attrValue);
					
				} else if(attrName.equalsIgnoreCase("lname")) {
					assigneeLname = Base64Decode(attrValue);
				}
			}
			}
			
		} else if(rawName.equalsIgnoreCase("autodel")) {
			
			/* Get the autodel period */
			
			if(attrs != null) {
				int n = attrs.getLength();
	
				for(int i=0;i<n;i++) {
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);
					
					if(attrName.equalsIgnoreCase("interval_type")) {
						
						if(attrValue.equalsIgnoreCase("days")) {
							eventObject.delPeriod = 1;
						} else if(attrValue.equalsIgnoreCase("weeks")) {
							eventObject.delPeriod = 2;
						} else if(attrValue.equalsIgnoreCase("months")) {
							eventObject.delPeriod = 3;
						}
					}
				}
			}
		
		} else if(rawName.equalsIgnoreCase("reminder")) {
			
			/* Set the Remind2 unit */
			
			if(attrs != null) {
				int n = attrs.getLength();
	
				for(int i=0;i<n;i++) {
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);
					
					if(attrName.equalsIgnoreCase("interval_type")) {
						
						if(attrValue.equalsIgnoreCase("minutes")) {
							eventObject.remind2 = 1;
						} else if(attrValue.equalsIgnoreCase("hours")) {
							eventObject.remind2 = 2;
						} else if(attrValue.equalsIgnoreCase("days")) {
							eventObject.remind2 = 3;
						}
						
					}
					
				}
				
			}
		}
		
	}
	
	/**
	 * The parser may deliver one text node in several calls, so the pieces are appended rather
	 * than assigned.
	 */
	public void characters(char[] buff,int offset,int len) throws SAXException {
		strBuf.append(buff,offset,len);
	}
	
	public Date ParseDate(String s) {
		
		Date date = null;
		
		if(s != null && s.length() > 0) {
			
			try {
				
				date = dateFmt.parse(s);
			
			} catch(ParseException pe) {
			
				System.err.println("Date Parse Exception: " + pe);
				// As with times, an unreadable date becomes the current date, while a null or
				// empty string yields null.
				date = new Date();
			}
		}
		
		return date;
	}
	
	public Date ParseTime(String s) {

		Date time = null;

		if(s != null && s.length() > 0) {
		
			// The string must be at least six characters long, or setCharAt throws
			// StringIndexOutOfBoundsException. The character at index 5 is replaced, not inserted;
			// for example "09:30_PM" becomes "09:30 PM", which the US short time format can parse.
			StringBuffer strBuf = new StringBuffer(s);
			
			/* Replace the separator at position 5 with a space before parsing */
			
			strBuf.setCharAt(5,' ');
	
			try {
				
				// On a parse failure the current time is used instead, so an unreadable time
				// becomes "now" rather than null. Only a null or empty string yields null.
				time = timeFmt.parse(new String(strBuf));
			
			} catch(ParseException pe) {
			
				System.err.println("Time Parse Exception: " + pe);
				time = new Date();
			
			}
		}
		
		return time;
	}
	
	public void endElement(String namespaceURI,String localName,String rawName) throws SAXException {
		
		/* Expand the element */
		
		String str = strBuf.toString();
		
		/* Parse the element */
		
		if(rawName.equalsIgnoreCase("id")) {
			eventObject.id = Long.parseLong(str);
		} else if(rawName.equalsIgnoreCase("topic")) {
			
			eventObject.name = Base64Decode(str);
			
		} else if(rawName.equalsIgnoreCase("start_date")) {
			eventObject.startDate = ParseDate(str);
		} else if(rawName.equalsIgnoreCase("end_date")) {
			eventObject.endDate = ParseDate(str);
		} else if(rawName.equalsIgnoreCase("start_time")) {
			eventObject.startTime = ParseTime(str);
		} else if(rawName.equalsIgnoreCase("end_time")) {
			eventObject.endTime = ParseTime(str);
		} else if(rawName.equalsIgnoreCase("day")) {
			// The day, hour and minute elements add up into one total, which is why startElement
			// zeroes it for each response. For example, 1 day, 2 hours and 30 minutes gives 1440 +
			// 120 + 30 = 1590.
			eventObject.durationMinutes += Integer.parseInt(str) * 1440;
		} else if(rawName.equalsIgnoreCase("hour")) {
			eventObject.durationMinutes += Integer.parseInt(str) * 60;
		} else if(rawName.equalsIgnoreCase("minute")) {
			eventObject.durationMinutes += Integer.parseInt(str);
		} else if(rawName.equalsIgnoreCase("weekday")) {
		
			if(str.equalsIgnoreCase("Sun")) {
				// Index 0 is Sunday and index 6 is Saturday. Several weekday elements set several
				// flags, and unrecognised names are ignored.
				eventObject.weekdays[0] = true;
			} else if(str.equalsIgnoreCase("Mon")) {
				eventObject.weekdays[1] = true;
			} else if(str.equalsIgnoreCase("Tue")) {
				eventObject.weekdays[2] = true;
			} else if(str.equalsIgnoreCase("Wed")) {
				eventObject.weekdays[3] = true;
			} else if(str.equalsIgnoreCase("Thu")) {
				eventObject.weekdays[4] = true;
			} else if(str.equalsIgnoreCase("Fri")) {
				eventObject.weekdays[5] = true;
			} else if(str.equalsIgnoreCase("Sat")) {
				eventObject.weekdays[6] = true;
			}
			
		} else if(rawName.equalsIgnoreCase("num_occurrence")) {
			eventObject.numOccurence = Integer.parseInt(str);
		} else if(rawName.equalsIgnoreCase("scheduling_occurrence")) {
			eventObject.occurrDesc = str;
		} else if(rawName.equalsIgnoreCase("recurrence")) {
			eventObject.recurrence= str;
		} else if(rawName.equalsIgnoreCase("group")) {
			eventObject.groupName = Base64Decode(str);
		} else if(rawName.equalsIgnoreCase("group_id")) {
			
			// An empty group_id leaves groupID unchanged, while an empty id or num_occurrence
			// throws NumberFormatException.
			if(str.length() > 0) eventObject.groupID = Long.parseLong(str);
			
		} else if(rawName.equalsIgnoreCase("description")) {
			
			/* Base64 decode */
			
			eventObject.desc = Base64Decode(str);
			
		} else if(rawName.equalsIgnoreCase("scheduling_response")) {
			
			/* Set the modified flag to false */
			
			eventObject.modified = false;
					
			/* Add the attendee list string to the event */
			
			if(attIDBuf.length() > 0) eventObject.attendeeIDs = attIDBuf.toString();
			
			/* Add the event to the vector */
			
			ScheduleOnline.fEvents.addElement(eventObject);
			
			/* Clear out the event object and the assignee data */
			
			eventObject = null;
			assigneeFname = null;
			assigneeLname = null;
			attIDBuf = null;
			
		} else if(rawName.equalsIgnoreCase("attendees")) {
			
			/* Add the assignee to the people vector */
		
			if(ScheduleOnline.fPeopleIndices.indexOf(Long.toString(assigneePID)) == -1) {
				// fPeople and fPeopleIndices grow together, so position i in one matches position
				// i in the other. A PID seen before is skipped, so the first name and email seen
				// for it are kept.
				ScheduleOnline.fPeople.addElement(new Assignee(assigneePID,assigneeFname,assigneeLname,str,true));	
				ScheduleOnline.fPeopleIndices.addElement(Long.toString(assigneePID));
			}
			
		} else if(rawName.equalsIgnoreCase("owner")) {
			
			/* Add the owner to the people vector */
		
			String ownerEmail = Base64Decode(str);
			
			// The owner element must appear inside a scheduling_response. Outside one, eventObject
			// is null.
			eventObject.ownerID = assigneePID;
			
			if(ScheduleOnline.fPeopleIndices.indexOf(Long.toString(assigneePID)) == -1) {
				ScheduleOnline.fPeople.addElement(new Assignee(assigneePID,assigneeFname,assigneeLname,ownerEmail,true));	
				ScheduleOnline.fPeopleIndices.addElement(Long.toString(assigneePID));
			}
			
			ownerEmail = null;
	
		} else if(rawName.equalsIgnoreCase("autodel")) {
			
			/* Set the autodel if valid  */
			
			if(str.length() > 0) eventObject.delInterval = Integer.parseInt(str);
		
		} else if(rawName.equalsIgnoreCase("reminder")) {
			
			/* Set the remind1 count if valid */	
				
			if(str.length() > 0) eventObject.remind1 = Integer.parseInt(str);
		}

		/* Clear the string buffer */
		
		strBuf.setLength(0);
		
		/* Decrement the depth */
		
		depth--;
		
	}

	public void endDocument() throws SAXException {
	
		/* Reset the alphabet selection */
		
		ScheduleOnline.fSOL.fEventsPanel.fAlphaPanel.selAlpha = ' ';
		
		/* Rebuild the full event list */
		
		ScheduleOnline.fSOL.fEventsPanel.fAlphaPanel.repaint();
		// The selection is cleared to ' ' first, so the table is rebuilt with the same blank key.
		tableModel.alphabetList(' ');
		
		/* Clear any allocated resources */

		dateFmt = null;
		// The formatters are dropped here and startDocument recreates only strBuf. An instance can
		// therefore parse only one document; dates in a second one would fail on a null formatter.
		timeFmt = null;
		
		strBuf = null;
		
	}
	
	
	/* Table model to add the events to */
	
	EventsTableModel tableModel;
	
	/* Data members used in parsing entities */
	
	CalEvent eventObject;
	
	StringBuffer strBuf;			/* element buffer			*/
	StringBuffer attIDBuf;			/* attendee IDs			*/
	String assigneeFname;			/* assignee first name		*/
	String assigneeLname;			/* assignee last name		*/
	
	/* Date Parsing Variables */
	
	DateFormat dateFmt;		/* Date Format			*/
	DateFormat timeFmt;		/* Time Format			*/
	
	long assigneePID;				/* assignee PID			*/

	int depth;					/* element depth			*/

}
