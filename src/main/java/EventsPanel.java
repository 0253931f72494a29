/*
 * Shows the user's meetings and tasks in a table, and lets the user create, edit, delete and
 * filter them. Filtering uses type radio buttons and a letter strip. EventsDialog edits one
 * CalEvent and, on OK, adds it to the EventsTableModel or changes its row, then rebuilds the month
 * view. The panel, its dialogs and the sync methods share static lists on ScheduleOnline (fEvents,
 * fPeople, fPeopleIndices) and the preferences in fPrefs. Events with a negative id are handled as
 * not yet sent: they are deleted outright, edited in EventsDialog, and posted by
 * SendWebEventsToAdd. SendWebDeletesAndQuery posts deletions plus a query, saves the reply to a
 * file and parses it back into the model, restoring the previous list if the request or parse
 * fails.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles its own radio buttons and popup menu items as an ActionListener, and clicks on the table
 * as a MouseListener.
 */
public class EventsPanel extends JPanel implements ActionListener, MouseListener
{
	JTable fTable;
	EventsTableModel fDataModel;
	/**
	 * Column under the pointer when the popup menu was opened; set in mousePressed.
	 */
	int fCurColumn;
	/**
	 * Used to reach fCalendarPanel so the month view is rebuilt and repainted after each change to
	 * the list.
	 */
	ScheduleOnline theSol;
	AlphaPanel fAlphaPanel;
	/**
	 * The selected radio sets the table's type filter through typeList and decides which dialog
	 * DoNew opens.
	 */
	JRadioButton meetingRadio, taskRadio;

	/**
	 * Modal chooser for a new item. The constructor does not return until a button or the close
	 * box disposes it; a button click then opens an EventsDialog for a task or a meeting, with the
	 * given date and group preset.
	 */
	static class MeetingOrTaskDialog
		extends JDialog
		implements ActionListener
	{
		private final EventsPanel eventsPanel;
		/**
		 * Start date to preset on the new event; null keeps whatever the CalEvent constructor set.
		 */
		Date theDefaultDate;
		/**
		 * Group to preset; only values of 10 or more are applied, and 10 is what EventsDialog
		 * stores for its Personal entry.
		 */
		long theDefaultGroup;

		public MeetingOrTaskDialog(EventsPanel eventsPanel, Frame parent, Date defaultDate, long defaultGroup)
		{
			super(parent, "New Meeting Or Task?", true);
			this.eventsPanel = eventsPanel;
			theDefaultDate = defaultDate;
			theDefaultGroup = defaultGroup;
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
			getContentPane().add(contentPanel);
			JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 40, 6));
			JButton theButton = new JButton(" Cancel ");
			theButton.addActionListener(this);
			thePanel.add(theButton);
			theButton = new JButton(" Task ");
			theButton.addActionListener(this);
			thePanel.add(theButton);
			theButton = new JButton(" Meeting ");
			theButton.setDefaultCapable(true);
			theButton.addActionListener(this);
			thePanel.add(theButton);
			contentPanel.add(thePanel);
			// Enter presses Meeting, so the keyboard default creates a meeting.
			getRootPane().setDefaultButton(theButton);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setResizable(false);
			pack();
			ScheduleOnline.PositionDialog(this);
			// Modal, so this blocks until actionPerformed disposes the dialog.
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			setVisible(false);
			dispose();
			// The shared id counter is lowered before the command is checked, so Cancel also uses
			// up an id. DoNew takes ids from the same counter, so ids from the two paths do not
			// repeat while only these calls change it.
			ScheduleOnline.fEvents.startingID--;
			long id = ScheduleOnline.fEvents.startingID;
			CalEvent newEvent = new CalEvent(id);
			if (theDefaultDate != null)
			{
				newEvent.startDate = theDefaultDate;
			}
			if (theDefaultGroup >= 10)
			{
				newEvent.groupID = theDefaultGroup;
			}
			// Commands are the padded button labels, so these strings must match the JButton texts
			// exactly.
			if (cmd.equals(" Task "))
			{
				new EventsDialog(eventsPanel, null, "New Task", newEvent, -1, false);
			}
			else if (cmd.equals(" Meeting "))
			{
				new EventsDialog(eventsPanel, null, "New Meeting", newEvent, -1, true);
			}
		}
	}

	/**
	 * Modal editor for one CalEvent. The controls are filled from the event, and values are
	 * written back in the OK branch, with some also written by the Recurrence button. theItem is
	 * -1 for a new event, which OK adds as a row; otherwise it is the model row to change. The
	 * meeting flag adds the attendee list, the email options and the syncing of the calendar combo
	 * to the member panel.
	 */
	static class EventsDialog
		extends JDialog
		implements ActionListener
	{
		private final EventsPanel eventsPanel;
		/**
		 * Index i stands for i*5 minutes. The start, end and duration minute combos all use this
		 * list, so index = minute / 5 everywhere.
		 */
		String[] minutesArray =
		{
			"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"
		};
		/**
		 * Whole days of duration, 0 to 6; the daysCombo index equals the day count.
		 */
		String[] daysArray =
		{
			"0", "1", "2", "3", "4", "5", "6"
		};
		String[] amPmArray = {"AM", "PM"};
		/**
		 * Stored 1-based: remind2 = index + 1, so 1 is Minutes, 2 Hours and 3 Days.
		 */
		String[] remindArray = {"Minutes", "Hours", "Days"};
		/**
		 * Stored 1-based as delPeriod = index + 1, in the same way as remindArray.
		 */
		String[] delArray = {"Days", "Weeks", "Months"};
		/**
		 * The event handed to the constructor. For edits, DoEdit passes the model's own object, so
		 * every write here changes the listed event directly.
		 */
		CalEvent saveEvent;
		LabeledTextField topicField;
		LabeledTextArea DescArea;
		LabeledCombo attendeeCombo;
		DateComboPanel startDatePanel;
		DateComboPanel endDatePanel;
		JLabel recurrLabel, stTimeLabel, enTimeLabel, durHourLabel, durMinLabel;
		JPanel attendeePanel;
		JComboBox hoursCombo, minutesCombo, daysCombo, startHrCombo, startMinCombo, amPmCombo, endHrCombo, endMinCombo,
			endamPmCombo, remind1Combo, remind2Combo, delAmountCombo, delPeriodCombo, filterCombo;
		JCheckBox ch_allday, ch_remind, ch_email, ch_automail, ch_delete;
		/**
		 * Parent frame, passed on to RecurrenceDlg.
		 */
		Frame sol;
		Font sans10 = new Font("SansSerif", Font.PLAIN, 10);
		/**
		 * -1 for a new event; otherwise the index in fDataModel.events passed to changeRow.
		 */
		int theItem;
		/**
		 * Re-entry guard. It is true while this code sets combos itself, so the action events
		 * those setSelectedIndex calls fire are ignored by the ChangeDuration, ChangeStartDate and
		 * ChangeEndTime branches instead of recomputing in a loop.
		 */
		boolean doing_ev = false;
		/**
		 * End date the event had before the recurrence dialog last ran. For a recurring item, a
		 * recomputed end date never moves earlier than this.
		 */
		Date old_endDate;
		/**
		 * Created only for meetings and null for tasks, which is why the Cancel and OK cleanup
		 * sits in try blocks.
		 */
		PeopleListPanel memberPanel;
		JRadioButton publicRadio, privateRadio;
		// indexes of the section headers in filterCombo
		int businessInd = 2;
		/**
		 * Combo index of each section header, set in the constructor; the items between two
		 * headers are Group objects.
		 */
		int commInd;
		int sharedInd;
		int personalInd;

		/**
		 * Labels a contact in a list with a note: peopleID 0 adds "Non-member", otherwise an
		 * unauthorized contact adds "Not authorized".
		 */
		static class ContactRenderer
			extends DefaultListCellRenderer
		{
			private final EventsDialog eventsDialog;

			public Component getListCellRendererComponent(JList list,
				Object value,
				int modelIndex,
				boolean isSelected,
				boolean hasFocus)
			{
				Contact contact =
					(Contact)value;
				String str =
					contact.toString();
				if (contact.peopleID == 0)
				{
					str += "  (Non-member)";
				}
				else if (!contact.authorized)
				{
					str += "  (Not authorized)";
				}
				return super.getListCellRendererComponent(list, str, modelIndex, isSelected, hasFocus);
			}

			ContactRenderer(EventsDialog eventsDialog)
			{
				this.eventsDialog = eventsDialog;
			}
		}

		/**
		 * Builds the controls from theEvent, selects the matching calendar, times and duration,
		 * then shows the modal dialog. The call returns only after OK, Cancel or the close box
		 * disposes it.
		 */
		public EventsDialog(EventsPanel eventsPanel,
			Frame parent, String title, CalEvent theEvent, int item, boolean meeting)
		{
			super(parent, title, true);
			this.eventsPanel = eventsPanel;
			sol = parent;
			theItem = item;
			if (!meeting)
			{
				// Tasks are marked TASK; meetings keep the type they were given.
				theEvent.eventType = CalEvent.TASK;
			}
			saveEvent = theEvent;
			// Kept so that recomputed end dates for a recurring item can be compared with the end
			// date it had when the dialog opened.
			old_endDate = theEvent.endDate;
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
			getContentPane().add(contentPanel);
			JPanel thePanel = new JPanel(new BorderLayout());
			thePanel.add(new FixedLabel("Display on my: "), BorderLayout.WEST);
			filterCombo = new JComboBox();
			// Combo layout: 0 is this placeholder, 1 Personal, 2 the Business header, then the
			// sorted businesses, the Community header, communities, the Shared Group header,
			// shared groups, the Personal Group header and personal groups. For example, with 3
			// businesses they sit at 3 to 5 and commInd is 6.
			filterCombo.addItem("---- Select a Calendar ----");
			int i;
			int filterInd = 0;
			filterCombo.addItem("Personal");
			// groupID 10 is the Personal calendar; OK writes 10 back when index 1 is chosen.
			if (saveEvent.groupID == 10)
			{
				filterInd = 1;
			}
			filterCombo.addItem("Business");
			SOLVector businessSorted = ScheduleOnline.fBusinesses.Sort();
			for (i = 0; i < businessSorted.size(); ++i)
			{
				filterCombo.addItem(businessSorted.elementAt(i));
				if (saveEvent.groupID == ((Group)businessSorted.elementAt(i)).id)
				{
					// Item i of a section sits at its header index + 1 + i.
					filterInd = businessInd + i + 1;
				}
			}
			businessSorted.removeAllElements();
			businessSorted.trimToSize();
			businessSorted = null;
			// Header indexes are computed from the unsorted list sizes, so each sorted list must
			// have the same size as its source.
			commInd = businessInd + ScheduleOnline.fBusinesses.size() + 1;
			filterCombo.addItem("Community");
			SOLVector communitySorted = ScheduleOnline.fCommunities.Sort();
			for (i = 0; i < ScheduleOnline.fCommunities.size(); ++i)
			{
				filterCombo.addItem(communitySorted.elementAt(i));
				if (saveEvent.groupID == ((Group)communitySorted.elementAt(i)).id)
				{
					filterInd = commInd + i + 1;
				}
			}
			communitySorted.removeAllElements();
			communitySorted.trimToSize();
			communitySorted = null;
			sharedInd = commInd + ScheduleOnline.fCommunities.size() + 1;
			filterCombo.addItem("Shared Group");
			SOLVector sharedgrpSorted = ScheduleOnline.fSharedgrps.Sort();
			for (i = 0; i < sharedgrpSorted.size(); ++i)
			{
				filterCombo.addItem(sharedgrpSorted.elementAt(i));
				if (saveEvent.groupID == ((Group)sharedgrpSorted.elementAt(i)).id)
				{
					filterInd = sharedInd + i + 1;
				}
			}
			sharedgrpSorted.removeAllElements();
			sharedgrpSorted.trimToSize();
			sharedgrpSorted = null;
			personalInd = sharedInd + ScheduleOnline.fSharedgrps.size() + 1;
			filterCombo.addItem("Personal Group");
			SOLVector personalSorted = ScheduleOnline.fPersonalgrps.Sort();
			for (i = 0; i < personalSorted.size(); ++i)
			{
				filterCombo.addItem(personalSorted.elementAt(i));
				if (saveEvent.groupID == ((Group)personalSorted.elementAt(i)).id)
				{
					filterInd = personalInd + i + 1;
				}
			}
			personalSorted.removeAllElements();
			personalSorted.trimToSize();
			personalSorted = null;
			// Indents Group entries under their headers.
			filterCombo.setRenderer(new FilterRenderer(eventsPanel));
			filterCombo.setActionCommand("ChangeFilter");
			// Only meetings listen to this combo, because ChangeFilter drives memberPanel, which
			// exists only for meetings.
			if (meeting)
			{
				filterCombo.addActionListener(this);
			}
			thePanel.add(filterCombo, BorderLayout.CENTER);
			JPanel showasPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			publicRadio = new JRadioButton("public");
			privateRadio = new JRadioButton("private");
			// showKind true means private, false means public.
			if (!saveEvent.showKind)
			{
				publicRadio.setSelected(true);
			}
			else
			{
				privateRadio.setSelected(true);
			}
			ButtonGroup showasBtnGroup = new ButtonGroup();
			showasBtnGroup.add(publicRadio);
			showasBtnGroup.add(privateRadio);
			showasPanel.add(publicRadio);
			showasPanel.add(privateRadio);
			thePanel.add(showasPanel, BorderLayout.EAST);
			contentPanel.add(thePanel);
			topicField = new LabeledTextField("Topic", theEvent.name);
			contentPanel.add(topicField);
			startDatePanel = new DateComboPanel("Start Date", theEvent.startDate);
			contentPanel.add(startDatePanel);
			// Any change to the start date goes through ChangeStartDate, which pulls a past date
			// up to today and recomputes the end date.
			startDatePanel.fMonthCombo.setActionCommand("ChangeStartDate");
			startDatePanel.fMonthCombo.addActionListener(this);
			startDatePanel.fDayCombo.setActionCommand("ChangeStartDate");
			startDatePanel.fDayCombo.addActionListener(this);
			startDatePanel.fYearCombo.setActionCommand("ChangeStartDate");
			startDatePanel.fYearCombo.addActionListener(this);
			JPanel thePanel1 = new JPanel(new BorderLayout());
			stTimeLabel = new FixedLabel("Start Time ");
			thePanel1.add(stTimeLabel, BorderLayout.WEST);
			thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
			startHrCombo = new JComboBox();
			for (i = 1; i <= 12; ++i)
			{
				startHrCombo.addItem(String.valueOf(i));
			}
			// Start time changes use the ChangeDuration command: the duration is kept and the end
			// time is moved.
			startHrCombo.setActionCommand("ChangeDuration");
			startHrCombo.addActionListener(this);
			thePanel.add(startHrCombo, 0);
			startMinCombo = new JComboBox(minutesArray);
			startMinCombo.setActionCommand("ChangeDuration");
			startMinCombo.addActionListener(this);
			thePanel.add(startMinCombo);
			amPmCombo = new JComboBox(amPmArray);
			amPmCombo.setActionCommand("ChangeDuration");
			amPmCombo.addActionListener(this);
			thePanel.add(amPmCombo);
			enTimeLabel = new JLabel("End Time ");
			thePanel.add(enTimeLabel);
			endHrCombo = new JComboBox();
			for (i = 1; i <= 12; ++i)
			{
				endHrCombo.addItem(String.valueOf(i));
			}
			// End time changes use ChangeEndTime: the end is kept and the duration is recomputed
			// from it.
			endHrCombo.setActionCommand("ChangeEndTime");
			endHrCombo.addActionListener(this);
			thePanel.add(endHrCombo);
			endMinCombo = new JComboBox(minutesArray);
			endMinCombo.setActionCommand("ChangeEndTime");
			endMinCombo.addActionListener(this);
			thePanel.add(endMinCombo);
			endamPmCombo = new JComboBox(amPmArray);
			endamPmCombo.setActionCommand("ChangeEndTime");
			endamPmCombo.addActionListener(this);
			thePanel.add(endamPmCombo);
			thePanel1.add(thePanel, BorderLayout.CENTER);
			contentPanel.add(thePanel1);
			thePanel1 = new JPanel(new BorderLayout());
			thePanel1.add(new FixedLabel("Duration "), BorderLayout.WEST);
			thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
			hoursCombo = new JComboBox();
			// Hours of duration, 0 to 23; the index equals the hour count.
			for (i = 0; i < 24; ++i)
			{
				hoursCombo.addItem(String.valueOf(i));
			}
			hoursCombo.setActionCommand("ChangeDuration");
			hoursCombo.addActionListener(this);
			thePanel.add(hoursCombo);
			durHourLabel = new JLabel("hours ");
			thePanel.add(durHourLabel);
			minutesCombo = new JComboBox(minutesArray);
			thePanel.add(minutesCombo);
			minutesCombo.setActionCommand("ChangeDuration");
			minutesCombo.addActionListener(this);
			durMinLabel = new JLabel("minutes ");
			thePanel.add(durMinLabel);
			daysCombo = new JComboBox(daysArray);
			daysCombo.setActionCommand("ChangeDuration");
			daysCombo.addActionListener(this);
			thePanel.add(daysCombo);
			thePanel.add(new JLabel("days "));
			ch_allday = new JCheckBox("All Day", theEvent.allDay);
			ch_allday.setActionCommand("All Day");
			ch_allday.addActionListener(this);
			thePanel.add(ch_allday);
			thePanel1.add(thePanel, BorderLayout.CENTER);
			contentPanel.add(thePanel1);
			DescArea = new LabeledTextArea("Description", theEvent.desc);
			contentPanel.add(DescArea);
			thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
			// The reminder is on when remind1 > 0. remind1 is the amount from 1 to 99, so the
			// combo index is amount − 1.
			ch_remind = new JCheckBox("Remind me:", theEvent.remind1 > 0 ? true : false);
			thePanel.add(ch_remind);
			remind1Combo = new JComboBox();
			for (i = 1; i <= 99; ++i)
			{
				remind1Combo.addItem(String.valueOf(i));
			}
			thePanel.add(remind1Combo);
			remind2Combo = new JComboBox(remindArray);
			thePanel.add(remind2Combo);
			thePanel.add(new JLabel("prior to the event."));
			contentPanel.add(thePanel);
			if (theEvent.remind1 > 0)
			{
				remind1Combo.setSelectedIndex(theEvent.remind1 - 1);
				remind2Combo.setSelectedIndex(theEvent.remind2 - 1);
			}
			if (meeting)
			{
				thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
				// For meetings, ch_email is the invitation option and ch_automail the confirmation
				// notice. OK reads both into sendEMail and autoMail.
				ch_email = new JCheckBox("Send an email invitation to all attendees", theEvent.sendEMail);
				thePanel.add(ch_email);
				contentPanel.add(thePanel);
				thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
				ch_automail =
					new JCheckBox("Send me an email notification when the attendee(s) confirm or decline this meeting", theEvent.autoMail);
				thePanel.add(ch_automail);
				contentPanel.add(thePanel);
			}
			else
			{
				thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
				// For tasks, the same ch_email field holds the Do not block box, and OK reads it
				// into doNotBlock instead of sendEMail.
				ch_email = new JCheckBox("Do not block", theEvent.doNotBlock);
				thePanel.add(ch_email);
				contentPanel.add(thePanel);
			}
			thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
			// Auto-delete is on when delInterval > 0; delInterval ranges from 1 to 30 and is
			// stored as index + 1.
			ch_delete = new JCheckBox("Automatically delete this meeting:", theEvent.delInterval > 0 ? true : false);
			thePanel.add(ch_delete);
			delAmountCombo = new JComboBox();
			for (i = 1; i <= 30; ++i)
			{
				delAmountCombo.addItem(String.valueOf(i));
			}
			thePanel.add(delAmountCombo);
			delPeriodCombo = new JComboBox(delArray);
			thePanel.add(delPeriodCombo);
			if (meeting)
			{
				thePanel.add(new JLabel("after"));
			}
			else
			{
				// For tasks, the "after" label gets a fixed preferred size of 90 by 10 pixels.
				JLabel afterLabel = 
					new JLabel("after")
					{
						public Dimension getPreferredSize()
						{
							return new Dimension(90, 10);
						}
					};
				thePanel.add(afterLabel);
			}
			contentPanel.add(thePanel);
			if (theEvent.delInterval > 0)
			{
				delAmountCombo.setSelectedIndex(theEvent.delInterval - 1);
				delPeriodCombo.setSelectedIndex(theEvent.delPeriod - 1);
			}
			thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
			thePanel.add(new FixedLabel("Recurrence"));
			// Shows the event's recurrence text and is handed to RecurrenceDlg with the event.
			recurrLabel =
				new JLabel(theEvent.occurrDesc);
			recurrLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
			thePanel.add(recurrLabel, BorderLayout.CENTER);
			contentPanel.add(thePanel);
			if (meeting)
			{
				thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
				SOLVector attendees = new SOLVector(0, 10);
				// attendeeIDs is a comma-separated list of people ids, the same format OK writes
				// back.
				if (theEvent.attendeeIDs != null && theEvent.attendeeIDs.length() > 0)
				{
					StringTokenizer attParser = new StringTokenizer(theEvent.attendeeIDs, ",");
					try
					{
						while (attParser.hasMoreTokens())
						{
							// fPeopleIndices holds people ids as strings, in the same order as
							// fPeople; ids not found there are skipped.
							int ind = ScheduleOnline.fPeopleIndices.indexOf(attParser.nextToken());
							if (ind >= 0)
							{
								attendees.addElement(ScheduleOnline.fPeople.elementAt(ind));
							}
						}
					}
					catch (NoSuchElementException e)
					{}
					attParser = null;
				}
				memberPanel = new PeopleListPanel(attendees, true, true, "Attendee:");
				attendees = null;
				thePanel.add(memberPanel);
				contentPanel.add(thePanel);
				contentPanel.add(Box.createVerticalStrut(10));
			}
			// Selected only after memberPanel exists. For meetings this fires ChangeFilter, which
			// moves the attendee panel to the same group.
			this.filterCombo.setSelectedIndex(filterInd);
			thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 10));
			JButton theButton =
				new JButton(" Recurrence ");
			theButton.addActionListener(this);
			thePanel.add(theButton);
			theButton =
				new JButton(" Cancel ");
			theButton.addActionListener(this);
			thePanel.add(theButton);
			theButton =
				new JButton("   OK   ");
			theButton.setDefaultCapable(true);
			theButton.addActionListener(this);
			thePanel.add(theButton);
			contentPanel.add(thePanel);
			getRootPane().setDefaultButton(theButton);
			// SetDefault fills the times and duration under the doing_ev guard. SetAllDay runs
			// after it with the guard off, so raising days to 1 there fires ChangeDuration and
			// updates the end.
			SetDefault();
			SetAllDay(saveEvent.allDay);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setResizable(false);
			pack();
			ScheduleOnline.PositionDialog(this);
			// Modal: the constructor stays here until the dialog is disposed.
			setVisible(true);
		}

		void SetDefault()
		{
			// Suppresses the listeners while the combos are set below.
			doing_ev = true;
			GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			cal.setTime(saveEvent.startDate);
			GregorianCalendar tmpCal;
			// An existing event takes its stored start time of day on its start date; a new one
			// uses the current clock.
			if (theItem >= 0)
			{
				GregorianCalendar tmpCal1 = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				tmpCal1.setTime(saveEvent.startTime);
				cal.set(Calendar.HOUR_OF_DAY, tmpCal1.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, tmpCal1.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			else
			{
				// The current time is taken in the preference zone, or the JVM default zone when
				// none is set, then rounded up to the next half hour: 9:10 becomes 9:30 and 9:40
				// becomes 10:00.
				if (ScheduleOnline.fPrefs.zone == null)
				{
					tmpCal = new GregorianCalendar();
				}
				else
				{
					tmpCal = new GregorianCalendar(ScheduleOnline.fPrefs.zone);
				}
				cal.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				if (cal.get(Calendar.MINUTE) >= 0 && cal.get(Calendar.MINUTE) < 30)
				{
					cal.set(Calendar.MINUTE, 30);
				}
				else
				{
					cal.set(Calendar.MINUTE, 0);
					cal.add(Calendar.HOUR_OF_DAY, 1);
				}
			}
			// Minutes round up to a 5-minute step, so 32 gives index 7 (35). Above 55 the index
			// would be 12, so it wraps to 0 and the hour moves on.
			int sel_min = (int)Math.ceil(cal.get(Calendar.MINUTE) / 5.0);
			if (sel_min > 11)
			{
				sel_min = 0;
				cal.add(Calendar.HOUR_OF_DAY, 1);
			}
			// Calendar.HOUR is 0 at twelve o'clock, which maps to index 11 (the "12" item); any
			// other hour h maps to index h − 1.
			int hr = cal.get(Calendar.HOUR);
			if (hr == 0)
			{
				startHrCombo.setSelectedIndex(11);
			}
			else
			{
				startHrCombo.setSelectedIndex(hr - 1);
			}
			startMinCombo.setSelectedIndex(sel_min);
			amPmCombo.setSelectedIndex(cal.get(Calendar.AM_PM));
			// An existing event shows its stored end time; a new one ends one hour after the
			// start, so 11:30 PM gives 12:30 AM.
			if (theItem >= 0)
			{
				cal.setTime(saveEvent.endTime);
			}
			else
			{
				cal.add(Calendar.HOUR_OF_DAY, 1);
			}
			hr = cal.get(Calendar.HOUR);
			if (hr == 0)
			{
				endHrCombo.setSelectedIndex(11);
			}
			else
			{
				endHrCombo.setSelectedIndex(hr - 1);
			}
			// Unlike the start, end minutes of 56 to 59 wrap to 00 without moving the hour.
			sel_min = (int)Math.ceil(cal.get(Calendar.MINUTE) / 5.0);
			if (sel_min > 11)
			{
				sel_min = 0;
			}
			endMinCombo.setSelectedIndex(sel_min);
			endamPmCombo.setSelectedIndex(cal.get(Calendar.AM_PM));
			// Splits durationMinutes into days, hours and 5-minute steps: 1570 gives 1 day, 2
			// hours and 10 minutes (index 2). Each part must fit its combo, so the duration must
			// stay under 7 days.
			int dur = saveEvent.durationMinutes;
			int days = dur / (24 * 60);
			dur -= days * (24 * 60);
			hr = dur / 60;
			dur -= hr * 60;
			hoursCombo.setSelectedIndex(hr);
			minutesCombo.setSelectedIndex(dur / 5);
			daysCombo.setSelectedIndex(days);
			// For a new event, the end date is the date of the computed end with its time fields
			// cleared, that is midnight GMT, so a start at 11:30 PM gives an end date on the next
			// day.
			if (theItem < 0)
			{
				cal.clear(Calendar.HOUR_OF_DAY);
				cal.clear(Calendar.HOUR);
				cal.clear(Calendar.AM_PM);
				cal.clear(Calendar.MINUTE);
				cal.clear(Calendar.SECOND);
				cal.clear(Calendar.MILLISECOND);
				saveEvent.endDate = cal.getTime();
			}
			doing_ev = false;
			cal = null;
			tmpCal = null;
		}

		void SetAllDay(boolean allday)
		{
			if (allday)
			{
				stTimeLabel.setVisible(false);
				startHrCombo.setVisible(false);
				startMinCombo.setVisible(false);
				amPmCombo.setVisible(false);
				enTimeLabel.setVisible(false);
				endHrCombo.setVisible(false);
				endMinCombo.setVisible(false);
				endamPmCombo.setVisible(false);
				durHourLabel.setVisible(false);
				durMinLabel.setVisible(false);
				hoursCombo.setVisible(false);
				minutesCombo.setVisible(false);
				// An all-day item needs at least one day; setting index 1 fires ChangeDuration
				// unless doing_ev is set.
				if (daysCombo.getSelectedIndex() < 1)
				{
					daysCombo.setSelectedIndex(1);
				}
			}
			else
			{
				stTimeLabel.setVisible(true);
				startHrCombo.setVisible(true);
				startMinCombo.setVisible(true);
				amPmCombo.setVisible(true);
				enTimeLabel.setVisible(true);
				endHrCombo.setVisible(true);
				endMinCombo.setVisible(true);
				endamPmCombo.setVisible(true);
				durHourLabel.setVisible(true);
				durMinLabel.setVisible(true);
				hoursCombo.setVisible(true);
				minutesCombo.setVisible(true);
			}
		}

		/**
		 * Dispatches on the action command of buttons, check boxes and combos. The date and time
		 * branches are guarded by doing_ev because they set other combos, which fire this method
		 * again.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			if (cmd.equals("All Day"))
			{
				SetAllDay(ch_allday.isSelected());
			}
			else if (cmd.equals(" Recurrence "))
			{
				// Copies the dialog's date, times and duration into saveEvent so RecurrenceDlg
				// works on the current values. These fields stay changed on the event even if
				// Cancel follows.
				saveEvent.startDate = startDatePanel.GetDate();
				saveEvent.allDay = ch_allday.isSelected();
				if (saveEvent.allDay == true)
				{
					// All day: only whole days count, and both times are stored as Date(0).
					saveEvent.durationMinutes = daysCombo.getSelectedIndex() * (24 * 60);
					// all day
					saveEvent.startTime = new Date(0);
					saveEvent.endTime = new Date(0);
				}
				else
				{
					saveEvent.durationMinutes = daysCombo.getSelectedIndex() * (24 * 60) + hoursCombo.getSelectedIndex() * 60 + minutesCombo.getSelectedIndex() * 5;
					// Converts 12-hour to 24-hour: index + 1, with 12 turned into 0, and PM adds
					// 12. So 12 AM gives 0 and 12 PM gives 12.
					int hr = startHrCombo.getSelectedIndex() + 1;
					if (hr == 12)
					{
						hr = 0;
					}
					int min = startMinCombo.getSelectedIndex() * 5;
					if (amPmCombo.getSelectedIndex() == 1)
					{
						hr = hr + 12;
					}
					// A time of day is stored as that time on 1 January 1970 in GMT; the date part
					// lives in startDate and endDate.
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					cal.set(1970, 0, 1, hr, min, 0);
					cal.clear(Calendar.MILLISECOND);
					saveEvent.startTime = cal.getTime();
					hr = endHrCombo.getSelectedIndex() + 1;
					if (hr == 12)
					{
						hr = 0;
					}
					min = endMinCombo.getSelectedIndex() * 5;
					if (endamPmCombo.getSelectedIndex() == 1)
					{
						hr = hr + 12;
					}
					cal.set(1970, 0, 1, hr, min, 0);
					cal.clear(Calendar.MILLISECOND);
					saveEvent.endTime = cal.getTime();
				}
				// Minimum end date is the start date at the start time plus the duration, cut to
				// midnight. For example, Mar 3 at 11 PM with 120 minutes gives Mar 4. The end date
				// kept is the later of this and the current endDate.
				GregorianCalendar cal_mindate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				cal_mindate.setTime(saveEvent.startDate);
				GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				cal.setTime(saveEvent.startTime);
				cal_mindate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
				cal_mindate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
				cal_mindate.clear(Calendar.SECOND);
				cal_mindate.clear(Calendar.MILLISECOND);
				cal_mindate.add(Calendar.MINUTE, saveEvent.durationMinutes);
				cal_mindate.set(Calendar.HOUR_OF_DAY, 0);
				cal_mindate.set(Calendar.MINUTE, 0);
				GregorianCalendar cal_enddate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				cal_enddate.setTime(saveEvent.endDate);
				cal.setTime(saveEvent.endTime);
				cal_enddate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
				cal_enddate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
				cal_enddate.clear(Calendar.SECOND);
				cal_enddate.clear(Calendar.MILLISECOND);
				// Setting hour and minute from endTime and then to 0 leaves only the date of
				// endDate.
				cal_enddate.set(Calendar.HOUR_OF_DAY, 0);
				cal_enddate.set(Calendar.MINUTE, 0);
				if (cal_enddate.before(cal_mindate))
				{
					saveEvent.endDate = cal_mindate.getTime();
				}
				else
				{
					saveEvent.endDate = cal_enddate.getTime();
				}
				// The dialog receives the label and the event; its old_endDate becomes the lower
				// bound for later end-date changes.
				RecurrenceDlg RecurDlg = new RecurrenceDlg(sol, recurrLabel, saveEvent);
				old_endDate = RecurDlg.old_endDate;
			}
			else if (cmd.equals(" Cancel "))
			{
				// For tasks memberPanel is null; the exception from CleanUp is caught so that
				// dispose still runs.
				try
				{
					saveEvent = null;
					memberPanel.CleanUp();
					memberPanel = null;
				}
				catch (Exception e1)
				{}
				dispose();
			}
			else if (cmd.equals("   OK   "))
			{
				// Checks run in order: topic, attendees for meetings, then a section header chosen
				// as the calendar. Each failure shows a message and keeps the dialog open.
				int filterInd = this.filterCombo.getSelectedIndex();
				if (topicField.getText().length() == 0)
				{
					JOptionPane.showMessageDialog(this, "Please enter the name.");
				}
				else if (saveEvent.eventType == CalEvent.MEETING && memberPanel.selMembers.size() == 0)
				{
					JOptionPane.showMessageDialog(this, "Please enter at least one attendee.");
				}
				else if (filterInd == this.personalInd || filterInd == this.businessInd || filterInd == this.commInd || filterInd == this.sharedInd)
				{
					JOptionPane.showMessageDialog(this, "Please select a specfic calendar name to display this item on.");
				}
				else
				{
					saveEvent.startDate = startDatePanel.GetDate();
					saveEvent.allDay = ch_allday.isSelected();
					// Hours and minutes are zeroed so that the duration computed below counts
					// whole days only.
					if (saveEvent.allDay)
					{
						// all day
						saveEvent.startTime = new Date(0);
						saveEvent.endTime = new Date(0);
						hoursCombo.setSelectedIndex(0);
						minutesCombo.setSelectedIndex(0);
					}
					else
					{
						int hr = startHrCombo.getSelectedIndex() + 1;
						if (hr == 12)
						{
							hr = 0;
						}
						int min = startMinCombo.getSelectedIndex() * 5;
						if (amPmCombo.getSelectedIndex() == 1)
						{
							hr = hr + 12;
						}
						GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						cal.set(1970, 0, 1, hr, min, 0);
						cal.clear(Calendar.MILLISECOND);
						saveEvent.startTime = cal.getTime();
						hr = endHrCombo.getSelectedIndex() + 1;
						if (hr == 12)
						{
							hr = 0;
						}
						min = endMinCombo.getSelectedIndex() * 5;
						if (endamPmCombo.getSelectedIndex() == 1)
						{
							hr = hr + 12;
						}
						cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						cal.set(1970, 0, 1, hr, min, 0);
						cal.clear(Calendar.MILLISECOND);
						saveEvent.endTime = cal.getTime();
					}
					saveEvent.durationMinutes = daysCombo.getSelectedIndex() * (24 * 60) + hoursCombo.getSelectedIndex() * 60 + minutesCombo.getSelectedIndex() * 5;
					// calEndDate gives the earliest end date the recurrence needs; a stored
					// endDate before it stops the save with a message.
					Date mustEndDate = calEndDate();
					if (saveEvent.endDate.before(mustEndDate))
					{
						SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy");
						df.setTimeZone(TimeZone.getTimeZone("GMT"));
						JOptionPane.showMessageDialog(this, "This is a recurring item, please change the end date to  least " + df.format(mustEndDate));
						df = null;
					}
					else if (!checkOverlap())
					{
						JOptionPane.showMessageDialog(this, "The time is overlap");
					}
					else
					{
						// Indexes above 1 that passed the header check are Group items and give
						// that group's id. Index 1 is Personal and stores 10; index 0 stores 0.
						if (filterInd > 1)
						{
							saveEvent.groupID = ((Group)this.filterCombo.getSelectedItem()).id;
						}
						else if (filterInd == 1)
						{
							saveEvent.groupID = 10;
						}
						else
						{
							saveEvent.groupID = 0;
						}
						saveEvent.name = topicField.getText();
						saveEvent.desc = DescArea.getText();
						if (saveEvent.eventType == CalEvent.MEETING)
						{
							StringBuffer attIDBuf = new StringBuffer();
							boolean writeVector = false;
							// Attendees missing from the shared people list are added to fPeople
							// and fPeopleIndices together, keeping the two in step. The file is
							// rewritten once after the loop, only if something was added.
							for (int i = 0; i < memberPanel.selMembers.size(); ++i)
							{
								Assignee assignee = (Assignee)memberPanel.selMembers.elementAt(i);
								if (ScheduleOnline.fPeopleIndices.indexOf(Long.toString(assignee.peopleID)) == -1)
								{
									ScheduleOnline.fPeople.addElement(assignee);
									ScheduleOnline.fPeopleIndices.addElement(Long.toString(assignee.peopleID));
									writeVector = true;
								}
								if (attIDBuf.length() > 0)
								{
									attIDBuf.append(",");
								}
								attIDBuf.append(Long.toString(assignee.peopleID));
								assignee = null;
							}
							if (writeVector)
							{
								ScheduleOnline.WriteVectors(ScheduleOnline.fPeople, ScheduleOnline.fPeopleIndices, "ScheduleOfflineData/People.data");
							}
							// Stored as comma-separated ids, the format the constructor parses.
							saveEvent.attendeeIDs = attIDBuf.toString();
							attIDBuf = null;
						}
						if (saveEvent.eventType == CalEvent.MEETING)
						{
							saveEvent.sendEMail = ch_email.isSelected();
							saveEvent.autoMail = ch_automail.isSelected();
						}
						else
						{
							saveEvent.doNotBlock = ch_email.isSelected();
						}
						saveEvent.showKind = privateRadio.isSelected();
						if (ch_remind.isSelected())
						{
							saveEvent.remind1 = remind1Combo.getSelectedIndex() + 1;
							saveEvent.remind2 = remind2Combo.getSelectedIndex() + 1;
						}
						else
						{
							// The off state stores remind1 0 and remind2 1; the constructor reads
							// remind2 only when remind1 > 0.
							saveEvent.remind1 = 0;
							saveEvent.remind2 = 1;
						}
						if (ch_delete.isSelected())
						{
							saveEvent.delInterval = delAmountCombo.getSelectedIndex() + 1;
							saveEvent.delPeriod = delPeriodCombo.getSelectedIndex() + 1;
						}
						else
						{
							// The off state stores delInterval 0 and delPeriod 1, mirroring the
							// reminder defaults.
							saveEvent.delInterval = 0;
							saveEvent.delPeriod = 1;
						}
						// theItem < 0 means a new event, which is added as a row. Otherwise the
						// edited object is marked modified and its row refreshed.
						if (theItem < 0)
						{
							eventsPanel.fDataModel.addRow(saveEvent);
						}
						else
						{
							saveEvent.modified = true;
							eventsPanel.fDataModel.changeRow(saveEvent, theItem);
						}
						// The month view is rebuilt and repainted so the calendar shows the
						// change.
						eventsPanel.theSol.fCalendarPanel.SetupMonth();
						eventsPanel.theSol.fCalendarPanel.monthPanel.repaint();
						try
						{
							saveEvent = null;
							memberPanel.CleanUp();
							memberPanel = null;
						}
						catch (Exception e1)
						{}
						dispose();
					}
				}
			}
			else if (cmd.equals("ChangeDuration"))
			{
				// Skips events fired by combos this code is setting itself.
				if (!doing_ev)
				{
					doing_ev = true;
					// 1440 minutes per day; this is the same formula OK uses.
					int durationMinutes = daysCombo.getSelectedIndex() * 1440 + hoursCombo.getSelectedIndex() * 60 + minutesCombo.getSelectedIndex() * 5;
					GregorianCalendar cal_enddate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					String st_year = (String)startDatePanel.fYearCombo.getSelectedItem();
					// Calendar.set(year, month, day) keeps the existing time fields. HOUR_OF_DAY
					// is cleared so that HOUR and AM_PM, set next, decide the hour.
					cal_enddate.set(Integer.parseInt(st_year.trim()), startDatePanel.fMonthCombo.getSelectedIndex(), Integer.parseInt((String)startDatePanel.fDayCombo.getSelectedItem()));
					cal_enddate.clear(Calendar.HOUR_OF_DAY);
					cal_enddate.clear(Calendar.SECOND);
					cal_enddate.clear(Calendar.MILLISECOND);
					if (ch_allday.isSelected())
					{
						cal_enddate.set(Calendar.HOUR, 0);
						cal_enddate.set(Calendar.MINUTE, 0);
						cal_enddate.set(Calendar.AM_PM, 0);
					}
					else
					{
						// The combo shows 1 to 12; twelve maps to HOUR 0 so that AM_PM picks
						// midnight or noon.
						int st_hr = Integer.parseInt((String)startHrCombo.getSelectedItem());
						if (st_hr == 12)
						{
							st_hr = 0;
						}
						cal_enddate.set(Calendar.HOUR, st_hr);
						cal_enddate.set(Calendar.MINUTE, Integer.parseInt((String)startMinCombo.getSelectedItem()));
						cal_enddate.set(Calendar.AM_PM, amPmCombo.getSelectedIndex());
					}
					// Example: a start of 11:30 PM with 90 minutes ends at 1:00 AM the next day,
					// and the end combos show 1, 00, AM.
					cal_enddate.add(Calendar.MINUTE, durationMinutes);
					// HOUR 0 becomes index 11, the "12" item.
					int endHr_ind = cal_enddate.get(Calendar.HOUR) - 1;
					endHr_ind = endHr_ind == -1 ? 11 : endHr_ind;
					endHrCombo.setSelectedIndex(endHr_ind);
					int sel_min = (int)Math.ceil(cal_enddate.get(Calendar.MINUTE) / 5.0);
					if (sel_min > 11)
					{
						sel_min = 0;
					}
					endMinCombo.setSelectedIndex(sel_min);
					endamPmCombo.setSelectedIndex(cal_enddate.get(Calendar.AM_PM));
					// Cut to midnight so only the end's date is kept.
					cal_enddate.set(Calendar.HOUR_OF_DAY, 0);
					cal_enddate.set(Calendar.MINUTE, 0);
					// For recurrence "0|" the end date follows the new end directly; for any other
					// value it never moves earlier than old_endDate.
					if (saveEvent.recurrence.equals("0|"))
					{
						saveEvent.endDate = cal_enddate.getTime();
					}
					else
					{
						GregorianCalendar cal_oldenddate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						cal_oldenddate.setTime(old_endDate);
						cal_oldenddate.set(Calendar.HOUR_OF_DAY, 0);
						cal_oldenddate.set(Calendar.MINUTE, 0);
						cal_oldenddate.set(Calendar.SECOND, 0);
						cal_oldenddate.set(Calendar.MILLISECOND, 0);
						if (cal_oldenddate.before(cal_enddate))
						{
							saveEvent.endDate = cal_enddate.getTime();
						}
						else
						{
							saveEvent.endDate = cal_oldenddate.getTime();
						}
					}
					doing_ev = false;
				}
			}
			else if (cmd.equals("ChangeStartDate") || cmd.equals("ChangeEndTime"))
			{
				// Rebuilds the start moment from the date and start combos, then either recomputes
				// the duration from the end time or corrects a past start date. Both paths finish
				// by recomputing the end date.
				if (!doing_ev)
				{
					doing_ev = true;
					GregorianCalendar st_cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					String st_year = (String)startDatePanel.fYearCombo.getSelectedItem();
					st_cal.set(Integer.parseInt(st_year.trim()), startDatePanel.fMonthCombo.getSelectedIndex(), Integer.parseInt((String)startDatePanel.fDayCombo.getSelectedItem()));
					st_cal.clear(Calendar.HOUR_OF_DAY);
					st_cal.clear(Calendar.SECOND);
					st_cal.clear(Calendar.MILLISECOND);
					if (ch_allday.isSelected())
					{
						st_cal.set(Calendar.HOUR, 0);
						st_cal.set(Calendar.MINUTE, 0);
						st_cal.set(Calendar.AM_PM, 0);
					}
					else
					{
						int st_hr = Integer.parseInt((String)startHrCombo.getSelectedItem());
						if (st_hr == 12)
						{
							st_hr = 0;
						}
						st_cal.set(Calendar.HOUR, st_hr);
						st_cal.set(Calendar.MINUTE, Integer.parseInt((String)startMinCombo.getSelectedItem()));
						st_cal.set(Calendar.AM_PM, amPmCombo.getSelectedIndex());
					}
					if (cmd.equals("ChangeEndTime"))
					{
						// The end uses the start's date, so only hour, minute and AM/PM differ
						// between the two.
						Calendar en_cal = (Calendar)st_cal.clone();
						en_cal.clear(Calendar.HOUR_OF_DAY);
						int en_hr = Integer.parseInt((String)endHrCombo.getSelectedItem());
						if (en_hr == 12)
						{
							en_hr = 0;
						}
						en_cal.set(Calendar.HOUR, en_hr);
						en_cal.set(Calendar.MINUTE, Integer.parseInt((String)endMinCombo.getSelectedItem()));
						en_cal.set(Calendar.AM_PM, endamPmCombo.getSelectedIndex());
						// Minutes between two times on the same date, so the value lies strictly
						// between −1440 and 1440.
						int dur = (int)(en_cal.getTime().getTime() - st_cal.getTime().getTime()) / 60000;
						// an end time not after the start time means the next day
						if (dur <= 0)
						{
							// Example: a start of 10:00 PM with an end of 1:00 AM gives −1260,
							// plus 1440 is 180, which is 3 hours. Equal times give 1440, which is
							// 1 day; in every other case days becomes 0.
							dur += 1440;
						}
						int days = dur / 1440;
						dur -= days * 1440;
						int hr = dur / 60;
						dur -= hr * 60;
						hoursCombo.setSelectedIndex(hr);
						minutesCombo.setSelectedIndex(dur / 5);
						daysCombo.setSelectedIndex(days);
					}
					else if (cmd.equals("ChangeStartDate"))
					{
						// the start must not be before the current date
						GregorianCalendar cur_cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						// Today in GMT with the start's time of day, so only the dates decide the
						// comparison below.
						cur_cal.set(Calendar.HOUR_OF_DAY, st_cal.get(Calendar.HOUR_OF_DAY));
						cur_cal.set(Calendar.MINUTE, st_cal.get(Calendar.MINUTE));
						cur_cal.set(Calendar.SECOND, st_cal.get(Calendar.SECOND));
						cur_cal.set(Calendar.MILLISECOND, st_cal.get(Calendar.MILLISECOND));
						if (st_cal.before(cur_cal))
						{
							// Moves the date combos to today. The year index counts from the
							// combo's first year and the day index is day − 1; doing_ev keeps
							// these calls from re-entering.
							st_cal = (GregorianCalendar)cur_cal.clone();
							String tmp_st_year = (String)startDatePanel.fYearCombo.getItemAt(0);
							int cb_st_year = Integer.parseInt(tmp_st_year.trim());
							startDatePanel.fYearCombo.setSelectedIndex(cur_cal.get(Calendar.YEAR) - cb_st_year);
							startDatePanel.fMonthCombo.setSelectedIndex(cur_cal.get(Calendar.MONTH));
							startDatePanel.fDayCombo.setSelectedIndex(cur_cal.get(Calendar.DAY_OF_MONTH) - 1);
						}
					}
					// compute the end date
					int dur_min = daysCombo.getSelectedIndex() * 1440 + hoursCombo.getSelectedIndex() * 60 + minutesCombo.getSelectedIndex() * 5;
					// The end date is the start plus the duration, cut to midnight, and is chosen
					// against old_endDate as in ChangeDuration.
					Calendar cal_enddate = (Calendar)st_cal.clone();
					cal_enddate.add(Calendar.MINUTE, dur_min);
					cal_enddate.set(Calendar.HOUR_OF_DAY, 0);
					cal_enddate.set(Calendar.MINUTE, 0);
					if (saveEvent.recurrence.equals("0|"))
					{
						saveEvent.endDate = cal_enddate.getTime();
					}
					else
					{
						GregorianCalendar cal_oldenddate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						cal_oldenddate.setTime(old_endDate);
						cal_oldenddate.set(Calendar.HOUR_OF_DAY, 0);
						cal_oldenddate.set(Calendar.MINUTE, 0);
						cal_oldenddate.set(Calendar.SECOND, 0);
						cal_oldenddate.set(Calendar.MILLISECOND, 0);
						if (cal_oldenddate.before(cal_enddate))
						{
							saveEvent.endDate = cal_enddate.getTime();
						}
						else
						{
							saveEvent.endDate = cal_oldenddate.getTime();
						}
					}
					doing_ev = false;
				}
			}
			else if (cmd.equals("ChangeFilter"))
			{
				// Moves memberPanel to the same kind of group and selects the same Group there.
				// Index 1, Personal, matches no branch and leaves memberPanel unchanged.
				int selInd = filterCombo.getSelectedIndex();
				if (selInd == 0 || selInd == this.personalInd || selInd == this.businessInd || selInd == this.commInd || selInd == this.sharedInd)
				{
					// section headers select nothing
				}
				else if (selInd > this.businessInd && selInd < this.commInd)
				{
					if (!this.memberPanel.businessRadio.isSelected())
					{
						this.memberPanel.businessRadio.setSelected(true);
					}
					Group tmpGroup = ((Group)this.filterCombo.getSelectedItem());
					this.memberPanel.setRadio("Business");
					this.memberPanel.filterCombo.setSelectedItem(tmpGroup);
				}
				else if (selInd > this.commInd && selInd < this.sharedInd)
				{
					if (!this.memberPanel.commRadio.isSelected())
					{
						this.memberPanel.commRadio.setSelected(true);
					}
					Group tmpGroup = ((Group)this.filterCombo.getSelectedItem());
					this.memberPanel.setRadio("Community");
					this.memberPanel.filterCombo.setSelectedItem(tmpGroup);
				}
				else if (selInd > this.sharedInd && selInd < this.personalInd)
				{
					if (!this.memberPanel.groupRadio.isSelected())
					{
						this.memberPanel.groupRadio.setSelected(true);
					}
					Group tmpGroup = ((Group)this.filterCombo.getSelectedItem());
					this.memberPanel.setRadio("Group");
					this.memberPanel.filterCombo.setSelectedItem(tmpGroup);
				}
				else if (selInd > this.personalInd)
				{
					// Personal groups use the same Group radio as shared groups.
					if (!this.memberPanel.groupRadio.isSelected())
					{
						this.memberPanel.groupRadio.setSelected(true);
					}
					Group tmpGroup = ((Group)this.filterCombo.getSelectedItem());
					this.memberPanel.setRadio("Group");
					this.memberPanel.filterCombo.setSelectedItem(tmpGroup);
				}
			}
		}

		/**
		 * Earliest end date that the recurrence of the event requires.
		 */
		public Date calEndDate()
		{
			// Starts from startDate at the start time of day, moves forward as the recurrence
			// period requires, then adds the duration and cuts the result to midnight.
			GregorianCalendar mustendCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			mustendCal.setTime(saveEvent.startDate);
			GregorianCalendar sttimeCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			sttimeCal.setTime(saveEvent.startTime);
			mustendCal.set(Calendar.HOUR_OF_DAY, sttimeCal.get(Calendar.HOUR_OF_DAY));
			mustendCal.set(Calendar.MINUTE, sttimeCal.get(Calendar.MINUTE));
			sttimeCal = null;
			if (saveEvent.occurPeriod == CalEvent.DAILY)
			{
				// DAILY adds numOccurence days, and only when numOccurence is above 1.
				if (saveEvent.numOccurence > 1)
				{
					mustendCal.add(Calendar.DATE, saveEvent.numOccurence);
				}
			}
			else if (saveEvent.occurPeriod == CalEvent.WEEKLY)
			{
				mustendCal.setFirstDayOfWeek(Calendar.SUNDAY);
				// Weeks counted from Sunday; clearing DATE lets WEEK_OF_MONTH and DAY_OF_WEEK fix
				// the day. Only the first selected weekday is used; weekdays[0] is Sunday.
				int wNo = mustendCal.get(Calendar.WEEK_OF_MONTH);
				mustendCal.clear(Calendar.DATE);
				mustendCal.set(Calendar.WEEK_OF_MONTH, wNo);
				if (saveEvent.weekdays[0] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				}
				else if (saveEvent.weekdays[1] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				}
				else if (saveEvent.weekdays[2] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
				}
				else if (saveEvent.weekdays[3] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
				}
				else if (saveEvent.weekdays[4] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				}
				else if (saveEvent.weekdays[5] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
				}
				else if (saveEvent.weekdays[6] == true)
				{
					mustendCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				}
				// Then moves numOccurence weeks forward from that weekday.
				mustendCal.add(Calendar.WEEK_OF_MONTH, saveEvent.numOccurence);
			}
			else if (saveEvent.occurPeriod == CalEvent.MONTHLY)
			{
				// recurrence holds up to six integers separated by "|". Index 1 picks the monthly
				// form, with 1 meaning a day of the month, and index 2 onward carries that form's
				// values.
				int[] recurArr = new int[6];
				StringTokenizer token = new StringTokenizer(saveEvent.recurrence, "|");
				int ind = 0;
				while (token.hasMoreTokens())
				{
					recurArr[ind] = Integer.parseInt(token.nextToken());
					ind++;
				}
				token = null;
				if (recurArr[1] == 1)
				{
					int dNo = recurArr[2];
					int numOccur = recurArr[3];
					// Example: a start on the 20th with day 10 and 3 months. The 20th is past day
					// 10, so the date moves one month first and then three more, and the day
					// becomes the 10th.
					if (mustendCal.get(Calendar.DAY_OF_MONTH) > dNo)
					{
						mustendCal.add(Calendar.MONTH, 1);
					}
					mustendCal.add(Calendar.MONTH, numOccur);
					GregorianCalendar tmpCal = (GregorianCalendar)mustendCal.clone();
					// Finds the last day of the target month by taking the first day, adding a
					// month and going back a day. A day number past it is clamped, so day 31 in
					// April gives the 30th.
					tmpCal.set(Calendar.DAY_OF_MONTH, 1);
					tmpCal.add(Calendar.MONTH, 1);
					tmpCal.add(Calendar.DAY_OF_MONTH, -1);
					int EndOfMon = tmpCal.get(Calendar.DAY_OF_MONTH);
					if (dNo > EndOfMon)
					{
						mustendCal.set(Calendar.DATE, EndOfMon);
					}
					else
					{
						mustendCal.set(Calendar.DATE, dNo);
					}
				}
				else
				{
					int wNo = recurArr[2];
					int wDay = recurArr[3];
					int mNo = recurArr[4];
					int numOccur = 1;
					// Converts 1 = Monday … 7 = Sunday to Calendar's SUNDAY = 1 … SATURDAY = 7: 7
					// gives 1 and the others add 1.
					wDay = wDay == 7 ? 1 : wDay + 1;
					GregorianCalendar stDateTimeCal = (GregorianCalendar)mustendCal.clone();
					mustendCal.set(Calendar.DATE, 1);
					// mNo from 1 to 12 names a month in the start's year. 13 instead moves
					// recurArr[5] months on from the start month.
					if (mNo != 13)
					{
						mustendCal.set(Calendar.MONTH, mNo - 1);
					}
					else
					{
						numOccur = recurArr[5];
						mustendCal.add(Calendar.MONTH, numOccur);
					}
					GregorianCalendar cal = (GregorianCalendar)mustendCal.clone();
					// With the day cleared, WEEK_OF_MONTH and DAY_OF_WEEK fix the date. If the
					// wanted weekday comes before the weekday of the 1st, the first calendar week
					// lacks that day, so 7 days are added.
					cal.clear(Calendar.DAY_OF_MONTH);
					cal.set(Calendar.WEEK_OF_MONTH, wNo);
					cal.set(Calendar.DAY_OF_WEEK, wDay);
					if (wDay < mustendCal.get(Calendar.DAY_OF_WEEK))
					{
						cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 7);
					}
					mustendCal.setTime(cal.getTime());
					// must not be before the start
					if (mNo != 13 && mustendCal.before(stDateTimeCal))
					{
						// A named month that lands before the start is taken in the next year
						// instead, recomputed the same way.
						mustendCal.set(Calendar.DATE, 1);
						mustendCal.add(Calendar.YEAR, 1);
						cal = (GregorianCalendar)mustendCal.clone();
						cal.clear(Calendar.DAY_OF_MONTH);
						cal.set(Calendar.WEEK_OF_MONTH, wNo);
						cal.set(Calendar.DAY_OF_WEEK, wDay);
						if (wDay < mustendCal.get(Calendar.DAY_OF_WEEK))
						{
							cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 7);
						}
						mustendCal.setTime(cal.getTime());
					}
					cal = null;
					stDateTimeCal = null;
				}
			}
			else if (saveEvent.occurPeriod == CalEvent.YEARLY)
			{
				// YEARLY adds numOccurence years.
				mustendCal.add(Calendar.YEAR, saveEvent.numOccurence);
			}
			// Adds the duration minus one minute before cutting to midnight, so an event ending
			// exactly at midnight keeps its day: 10 PM with 120 minutes ends at 11:59 PM the same
			// day.
			mustendCal.add(Calendar.MILLISECOND, saveEvent.durationMinutes * 60 * 1000 - 60000);
			mustendCal.set(Calendar.HOUR_OF_DAY, 0);
			mustendCal.set(Calendar.MINUTE, 0);
			mustendCal.set(Calendar.SECOND, 0);
			mustendCal.set(Calendar.MILLISECOND, 0);
			return mustendCal.getTime();
		}

		/**
		 * Returns false when the event lasts longer than the gap between its recurrences.
		 */
		public boolean checkOverlap()
		{
			if (saveEvent.occurPeriod == CalEvent.DAILY)
			{
				// Duration in whole days, rounded up, so 1500 minutes give 2. Only a numOccurence
				// above 1 is checked.
				int days = (int)Math.ceil(saveEvent.durationMinutes / (24 * 60.0));
				if (days > saveEvent.numOccurence && saveEvent.numOccurence > 1)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else if (saveEvent.occurPeriod == CalEvent.WEEKLY)
			{
				// Builds a 7-character string of selected weekdays, Sunday first, with 1 for
				// selected.
				String daySelected = "";
				for (int i = 0; i < 7; i++)
				{
					if (saveEvent.weekdays[i] == true)
					{
						daySelected += '1';
					}
					else
					{
						daySelected += '0';
					}
				}
				// doubled so the gap across the week boundary is measured too
				daySelected += daySelected;
				// Finds the smallest gap between selected days. For Monday and Friday, positions
				// 1, 5, 8 and 12 give gaps 4, 3 and 4, so 3, and a 4-day duration fails. One
				// selected day gives 7. With none selected, min_len stays 0, so any duration above
				// zero fails.
				int ind1 = daySelected.indexOf('1');
				int ind2 = daySelected.indexOf('1', ind1 + 1);
				int min_len = ind2 - ind1;
				while (ind2 != -1)
				{
					ind1 = ind2;
					ind2 = daySelected.indexOf('1', ind1 + 1);
					if (ind2 != -1 && ind2 - ind1 < min_len)
					{
						min_len = ind2 - ind1;
					}
				}
				if (Math.ceil(saveEvent.durationMinutes / (24 * 60.0)) > min_len)
				{
					return false;
				}
				return true;
			}
			else
			{
				// Other periods are not checked.
				return true;
			}
		}
	}

	/**
	 * Letter strip that filters the table. paint draws "View All" and A to Z; mouseClicked maps a
	 * click back to a letter and passes it to fDataModel.alphabetList.
	 */
	public static class AlphaPanel
		extends JPanel
		implements MouseListener
	{
		private final EventsPanel eventsPanel;
		char[] alphabet;
		/**
		 * ' ' stands for View All; otherwise it holds the chosen capital letter.
		 */
		char selAlpha;

		public AlphaPanel(EventsPanel eventsPanel)
		{
			this.eventsPanel = eventsPanel;
			alphabet = new char[]
				{
				'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z'};
			selAlpha = ' ';
			addMouseListener(this);
		}

		/**
		 * Fixed height of 20 pixels; getMaximumSize keeps BoxLayout from stretching the strip
		 * taller.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension(800, 20);
		}

		public Dimension getMaximumSize()
		{
			return new Dimension(1024, 20);
		}

		public void paint(Graphics g)
		{
			super.paint(g);
			g.setFont(new Font("SansSerif", Font.PLAIN, 10));
			int x = 0;
			if (selAlpha == ' ')
			{
				g.setColor(Color.red);
			}
			else
			{
				g.setColor(Color.black);
			}
			// Text baseline at y 17. "View All" is drawn at x 0 and letter i at 50 + 14·i,
			// positions that mouseClicked inverts.
			g.drawString("View All", x, 17);
			x = 50;
			for (int i = 0; i < 26; i++)
			{
				if (selAlpha == alphabet[i])
				{
					g.setColor(Color.red);
				}
				else
				{
					g.setColor(Color.black);
				}
				g.drawString(String.valueOf(alphabet[i]), x + i * 14, 17);
			}
		}

		public void mouseClicked(MouseEvent e)
		{
			int y = e.getY();
			int x = e.getX();
			char oldAlpha = selAlpha;
			// Accepts clicks with y from 9 to 18, about the text height above the baseline.
			if ((y < 19) && (y > 8))
			{
				if (x < 40)
				{
					selAlpha = ' ';
				}
				else if (x > 48)
				{
					// Integer division already truncates, so round changes nothing. For x = 80 the
					// index is 2, and 78 < 80 < 84, so C is chosen. x = 86 also gives index 2 but
					// fails the < 84 test, so nothing changes.
					int ind = (int)Math.round((x - 50) / 14);
					if (ind >= 0 && ind < 26 && x > (50 + ind * 14 - 2) && x < (50 + ind * 14 + 6))
					{
						selAlpha = alphabet[ind];
					}
				}
			}
			// The list is refiltered only when the choice actually changed.
			if (oldAlpha != selAlpha)
			{
				repaint();
				eventsPanel.fDataModel.alphabetList(selAlpha);
			}
		}

		public void mousePressed(MouseEvent e)
		{}

		public void mouseReleased(MouseEvent e)
		{

		}

		public void mouseEntered(MouseEvent e)
		{

		}

		public void mouseExited(MouseEvent e)
		{

		}
	}

	/**
	 * Indents entries whose class name is exactly "Group" under their section header; the headers
	 * are plain strings and stay flush left.
	 */
	static class FilterRenderer
		extends DefaultListCellRenderer
	{
		private final EventsPanel eventsPanel;

		public Component getListCellRendererComponent(JList list,
			Object value,
			int modelIndex,
			boolean isSelected,
			boolean hasFocus)
		{
			String str =
				value.toString();
			if (value.getClass().getName().equals("Group"))
			{
				str =
					"  - " + str;
			}
			return super.getListCellRendererComponent(list, str, modelIndex, isSelected, hasFocus);
		}

		FilterRenderer(EventsPanel eventsPanel)
		{
			this.eventsPanel = eventsPanel;
		}
	}

	public EventsPanel(ScheduleOnline sol)
	{
		theSol = sol;

		// Lay out the panel
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		meetingRadio = new JRadioButton("Meeting");
		meetingRadio.setActionCommand("Meeting");
		// Meeting starts selected, so DoNew opens a meeting dialog until Task is chosen.
		meetingRadio.setSelected(true);
		meetingRadio.addActionListener(this);

		taskRadio = new JRadioButton("Task");
		taskRadio.setActionCommand("Task");
		taskRadio.addActionListener(this);

		ButtonGroup typeRdGroup = new ButtonGroup();
		typeRdGroup.add(meetingRadio);
		typeRdGroup.add(taskRadio);

		JPanel typePanel = new JPanel();
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		typePanel.add(meetingRadio);
		typePanel.add(Box.createVerticalStrut(5));
		typePanel.add(taskRadio);
		typePanel.add(Box.createRigidArea(new Dimension(600, 0)));
		add(typePanel);

		fAlphaPanel = new AlphaPanel(this);
		add(fAlphaPanel);

		// Set up the JTable
		fDataModel = new EventsTableModel();
		fTable = new JTable(fDataModel);

		fTable.addMouseListener(this);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setCellSelectionEnabled(false);
		fTable.setShowGrid(false);
		// Colours the Status column by its text: "To be deleted" red, "New" blue, "Modified"
		// magenta, "Shared" gray and anything else black.
		DefaultTableCellRenderer statusRenderer =
			new DefaultTableCellRenderer()
		{
			public void setValue(Object value)
			{
				String theString = (String)value;
				if (theString.equals("To be deleted"))
				{
					setForeground(Color.red);
				}
				else if (theString.equals("New"))
				{
					setForeground(Color.blue);
				}
				else if (theString.equals("Modified"))
				{
					setForeground(Color.magenta);
				}
				else if (theString.equals("Shared"))
				{
					setForeground(Color.gray);
				}
				else
				{
					setForeground(Color.black);
				}
				setText(theString);
			}
		};
		fTable.getColumn("Status").setCellRenderer(statusRenderer);
		Component tableHeader = fTable.getTableHeader();
		// Header clicks go to EventsTableModel.ColumnListener along with the model and table.
		tableHeader.addMouseListener(new EventsTableModel.ColumnListener(fDataModel, fTable));
		add(new JScrollPane(fTable));
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Handles toolbar-style commands, the type radios (which refilter the table through
		// typeList), and the popup's Edit and Delete.
		if (cmd.equals("New Record"))
		{
			DoNew();
		}
		else if (cmd.equals("Clear All"))
		{
			DeleteAll();
		}
		else if (cmd.equals("Sort"))
		{
		}
		else if (cmd.equals("Meeting"))
		{
			fDataModel.typeList(CalEvent.MEETING);
		}
		else if (cmd.equals("Task"))
		{
			fDataModel.typeList(CalEvent.TASK);
		}
		else
		{
			// Edit or Delete from the popup menu
			int row = fTable.getSelectedRow();
			// A table row maps to a position in fDataModel.events through fDataModel.indexes;
			// tableRow keeps the view row for removeRow.
			if (row >= 0)
			{
				int tableRow = row;
				row = fDataModel.indexes[row];
				if (cmd.equals("Edit"))
				{
					DoEdit(row);
				}
				else if (cmd.equals("Delete"))
				{
					CalEvent theEvent = (CalEvent)fDataModel.events.elementAt(row);
					// An event with a negative id is removed at once. Others are only marked
					// deleted, after confirmation, so that SendWebDeletesAndQuery can send the
					// delete; an event already marked is left alone.
					if (theEvent.id < 0)
					{
						fDataModel.removeRow(row, tableRow);
						theSol.fCalendarPanel.SetupMonth();
						theSol.fCalendarPanel.monthPanel.repaint();
					}
					else
					{
						if (!theEvent.deleted)
						{
							int result =
								JOptionPane.showConfirmDialog(this, "Mark this event for deletion?", "Delete Event",
									JOptionPane.YES_NO_OPTION);
							if (result == JOptionPane.YES_OPTION)
							{
								theEvent.deleted = true;
								fDataModel.changeRow(theEvent, row);
							}
						}
					}
					theEvent = null;
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// A double-click edits the selected row, mapped through indexes as in the popup.
		if (e.getClickCount() == 2)
		{
			int selectedRow = fTable.getSelectedRow();
			if (selectedRow >= 0)
			{
				int row = fDataModel.indexes[selectedRow];
				DoEdit(row);
			}
		}
	}

	public void mousePressed(MouseEvent e)
	{
		// Selects the row under the pointer first, so that Edit and Delete, which read the
		// selected row, act on it. A fresh popup is built on each trigger.
		if (e.isPopupTrigger())
		{
			Point start = e.getPoint();
			int row = fTable.rowAtPoint(start);
			if (row >= 0 && !fTable.isRowSelected(row))
			{
				fTable.setRowSelectionInterval(row, row);
			}
			fCurColumn = fTable.columnAtPoint(start);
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

	public void mouseReleased(MouseEvent e)
	{
		// On some platforms the popup trigger comes on release.
		mousePressed(e);
	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void DoNew()
	{
		// Takes the next id from fEvents.startingID, the counter MeetingOrTaskDialog also uses,
		// and opens the dialog for the selected type with item -1 so that OK adds a row.
		ScheduleOnline.fEvents.startingID--;
		long id = ScheduleOnline.fEvents.startingID;
		CalEvent newEvent = new CalEvent(id);
		if (taskRadio.isSelected())
		{
			new EventsDialog(this, null, "New Task", newEvent, -1, false);
		}
		else if (meetingRadio.isSelected())
		{
			new EventsDialog(this, null, "New Meeting", newEvent, -1, true);
		}
	}

	public void DoEdit(int row)
	{
		CalEvent theEvent = (CalEvent)fDataModel.events.elementAt(row);
		// A deleted event is not edited; the user is only offered to clear the mark.
		if (theEvent.deleted)
		{
			int result =
				JOptionPane.showConfirmDialog(this, "Do you want to undelete this event?", "Deleted Event", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				theEvent.deleted = false;
				fDataModel.changeRow(theEvent, row);
			}
		}
		else if (theEvent.id < 0)
		{
			// Events with a negative id open the editable dialog with their row index; any other
			// event goes to ReviewEventDialog.
			if (theEvent.eventType == CalEvent.MEETING)
			{
				new EventsDialog(this, ScheduleOnline.fSOL, "Edit Meeting", theEvent, row, true);
			}
			else
			{
				new EventsDialog(this, ScheduleOnline.fSOL, "Edit Task", theEvent, row, false);
			}

		}
		else
		{
			if (theEvent.eventType == CalEvent.MEETING)
			{
				new ReviewEventDialog(ScheduleOnline.fSOL, "Meeting", theEvent);
			}
			else
			{
				new ReviewEventDialog(ScheduleOnline.fSOL, "Task", theEvent);
			}
		}
		theEvent = null;
	}

	public void DeleteAll()
	{
		// On confirmation, clears the shared list and the model's list together, then rebuilds the
		// month view.
		int result =
			JOptionPane.showConfirmDialog(this, "Do you really want to remove every Event?", "Clear Every Event",
			JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION)
		{
			ScheduleOnline.fEvents.removeAllElements();
			ScheduleOnline.fEvents.trimToSize();
			fDataModel.events.removeAllElements();
			fDataModel.events.trimToSize();
			fDataModel.fireTableRowsDeleted(0, fDataModel.getRowCount());
			theSol.fCalendarPanel.SetupMonth();
			theSol.fCalendarPanel.monthPanel.repaint();
		}
	}

	/**
	 * Gives false when the new items could not be sent.
	 */
	public boolean SendWebEventsToAdd(SAXParser parser, String xmlHeader, URL url, Date currentDate)
	{
		// Posts every event with a negative id, or only those still ending after currentDate when
		// syncFuture is set. Returns false on an I/O error.
		int n = ScheduleOnline.fEvents.size();
		try
		{
			boolean doit = false;
			// The body is version=1.2.2&, then the XML header, one EventToPOST fragment per event
			// and the closing tag.
			StringBuffer strBuf = new StringBuffer().append("version=").append("1.2.2").append("&");
			strBuf.append(xmlHeader);
			GregorianCalendar enddateCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			GregorianCalendar endtimeCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			for (int i = 0; i < n; ++i)
			{
				CalEvent theEvent = (CalEvent)ScheduleOnline.fEvents.elementAt(i);
				if (theEvent.id < 0)
				{
					if (!ScheduleOnline.fPrefs.syncFuture)
					{
						strBuf.append(theEvent.EventToPOST());
						doit = true;
					}
					else if (ScheduleOnline.fPrefs.syncFuture)
					{
						// The end moment is endDate's date with endTime's hour and minute, in GMT.
						enddateCal.setTime(theEvent.endDate);
						endtimeCal.setTime(theEvent.endTime);
						enddateCal.set(Calendar.HOUR_OF_DAY, endtimeCal.get(Calendar.HOUR_OF_DAY));
						enddateCal.set(Calendar.MINUTE, endtimeCal.get(Calendar.MINUTE));
						if (enddateCal.getTime().after(currentDate))
						{
							strBuf.append(theEvent.EventToPOST());
							doit = true;
						}
					}
				}
				theEvent = null;
			}
			enddateCal = null;
			endtimeCal = null;
			strBuf.append("</scheduleonline_api>");
			// Nothing is sent when no event qualified.
			if (doit)
			{
				URLConnection connection = url.openConnection();
				connection.setDoOutput(true);
				PrintWriter out = new PrintWriter(connection.getOutputStream());
				out.println(strBuf.toString());
				out.close();
				// The connection and the body sent are handed to fDebug.DebugReader for the reply.
				ScheduleOnline.fDebug.DebugReader(connection, strBuf.toString());
			}
			strBuf.setLength(0);
			strBuf = null;
		}
		catch (IOException ioe)
		{
			// IO failures are printed and the list is not read back; the items keep their
			// negative ids and are posted again next time.
			System.err.println("IO: " + ioe);
			return false;
		}
		return true;
	}

	/**
	 * Sends deletions and a query in one request, writes the reply to Events.xml and parses it
	 * into fDataModel. The local list is replaced by the reply, or restored from a snapshot on
	 * failure.
	 */
	public void SendWebDeletesAndQuery(SAXParser parser, String xmlHeader, URL url, Date currentDate)
	{
		String fileName = "ScheduleOfflineData/Events.xml";
		int n = ScheduleOnline.fEvents.size();
		// Snapshot of the list before any removals, used to restore it if the request or parse
		// fails.
		SOLVector kept = (SOLVector)ScheduleOnline.fEvents.clone();
		String startSearch = new String();
		// With syncFuture the query starts at currentDate, written as MM/dd/yyyy HH:mm in GMT;
		// otherwise start_search is empty.
		if (ScheduleOnline.fPrefs.syncFuture)
		{
			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			startSearch = formatter.format(currentDate);
		}
		StringBuffer strBuf =
			new StringBuffer().append("version=").append("1.2.2").append("&");
		strBuf.append(xmlHeader);
		// Deletes are added only when calendarSync is 2; the loop also runs for syncFuture to drop
		// future events.
		if (ScheduleOnline.fPrefs.calendarSync == 2 || ScheduleOnline.fPrefs.syncFuture)
		{
			GregorianCalendar enddateCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			GregorianCalendar endtimeCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			// Runs backwards so that removeElementAt does not shift entries not yet visited.
			for (int i = n - 1; i >= 0; --i)
			{
				CalEvent theEvent = (CalEvent)ScheduleOnline.fEvents.elementAt(i);
				if (ScheduleOnline.fPrefs.syncFuture)
				{
					enddateCal.setTime(theEvent.endDate);
					endtimeCal.setTime(theEvent.endTime);
					enddateCal.set(Calendar.HOUR_OF_DAY, endtimeCal.get(Calendar.HOUR_OF_DAY));
					enddateCal.set(Calendar.MINUTE, endtimeCal.get(Calendar.MINUTE));
					if (enddateCal.getTime().after(currentDate))
					{
						if (theEvent.deleted && ScheduleOnline.fPrefs.calendarSync == 2)
						{
							strBuf.append("<scheduling_delete id='").append(theEvent.id).append("'/>");
						}
						// Future events leave the local list because the query brings them back.
						// Past ones stay, since the list is not cleared when syncFuture is set.
						ScheduleOnline.fEvents.removeElementAt(i);
					}
				}
				else if (theEvent.deleted && ScheduleOnline.fPrefs.calendarSync == 2)
				{
					strBuf.append("<scheduling_delete id='").append(theEvent.id).append("'/>");
				}
				theEvent = null;
			}
			enddateCal = null;
			endtimeCal = null;
		}
		// The query element always follows any deletes, asking for type MT from startSearch.
		strBuf.append("<scheduling_query_b unique_topic='*' type='MT' start_search='").append(startSearch).append("'/>");
		strBuf.append("</scheduleonline_api>");
		fDataModel.fireTableRowsDeleted(0, fDataModel.getRowCount());
		// Without syncFuture everything is cleared, including events with negative ids, so those
		// return only through the reply. SendWebEventsToAdd is what posts them.
		if (!ScheduleOnline.fPrefs.syncFuture)
		{
			ScheduleOnline.fEvents.removeAllElements();
		}
		ScheduleOnline.fEvents.trimToSize();
		fDataModel.events.removeAllElements();
		fDataModel.events.trimToSize();
		try
		{
			Runtime rt = Runtime.getRuntime();
			if ((rt.totalMemory() - rt.freeMemory()) < 5000000)
			{
				rt.gc();
			}
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			PrintWriter out = new PrintWriter(connection.getOutputStream());
			out.println(strBuf.toString());
			out.close();
			out = null;
			strBuf.setLength(0);
			strBuf = null;
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 16384);
			String inputLine;
			FileWriter fileOut = new FileWriter(fileName);
			while ((inputLine = in.readLine()) != null)
			{
				// Lines of two characters or fewer are dropped, and the rest are written without
				// line breaks.
				if (inputLine.length() > 2)
				{
					fileOut.write(inputLine);
				}
			}
			fileOut.close();
			fileOut = null;
			in.close();
			in = null;
			// EventParser fills fDataModel from the saved file, taking the calendarSync setting.
			EventParser evParser = new EventParser(fDataModel, ScheduleOnline.fPrefs.calendarSync);
			parser.parse(new InputSource(new FileReader(fileName)), evParser);
			evParser = null;
			ScheduleOnline.fDebug.DebugDeleteFile(fileName);
			// Returning here skips the restore below, which only runs after an exception.
			return;
		}
		catch (SAXException se)
		{
			System.err.println("SAX: " + se);
		}
		catch (IOException ioe)
		{
			System.err.println("IO: " + ioe);
		}
		// No list came back, so the events held before the request stay.
		ScheduleOnline.fEvents.removeAllElements();
		ScheduleOnline.fEvents.addAll(kept);
		// The model is set up again after fEvents is refilled, since its own list was cleared
		// above.
		fDataModel.Initialize();
	}
}
