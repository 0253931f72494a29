/*
 * Exercises the Meetings & Tasks tab: meetings and tasks are made through New Record, then the
 * table is checked under the meeting and task radios, the letter filter, column sorting, edits,
 * deletes, restarts and Clear All. Each test starts signed in as person 1, and the last starts
 * again with no email for that person. Tasks made here also land on the month calendar, which the
 * Clear All check reads as well.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.Before;
import org.junit.Test;

/**
 * The Meetings & Tasks tab, used through its menu, dialogs, radios, letters and table.
 */
public class EventsTest
{
    /**
     * Index of this tab passed to Gui.Menu; the Calendar tab is 0.
     */
    static final int kTab = 1;
    EventsPanel panel;

    @Before
    public void setUp() throws Exception
    {
        Gui.Start("peopleID=1", "firstName=Pat", "lastName=Planner", "email=pat@example.org");
        panel = Gui.sol.fEventsPanel;
    }

    /** Makes a task through New Record, starting yearsAhead years from now on the day given. */
    void NewTask(String topic, int yearsAhead, int day) throws Exception
    {
        // With the task radio chosen, New Record opens New Task instead of New Meeting.
        Gui.Edt(() -> panel.taskRadio.doClick(0));
        Gui.Menu(kTab, "New Record");
        EventsPanel.EventsDialog d = (EventsPanel.EventsDialog)Gui.Dialog("New Task");
        Gui.Type(d, "Topic", topic);
        Gui.Edt(() -> {
            // Year index 2 is the current year, hence 2 + yearsAhead; the month stays at its
            // default, and index 1 of the filter combo is the Personal calendar.
            d.startDatePanel.fYearCombo.setSelectedIndex(2 + yearsAhead);
            d.startDatePanel.fDayCombo.setSelectedIndex(day - 1);
            d.filterCombo.setSelectedIndex(1);
        });
        Gui.Click(d, "OK");
        Gui.Closed(d);
    }

    @Test
    public void NewMeetingAsksForTopicAttendeeAndACalendarName() throws Exception
    {
        // Gui.Sam runs before the dialog opens; the attendee picked below saves as person 2.
        Gui.Sam();
        Gui.Menu(kTab, "New Record");
        EventsPanel.EventsDialog d = (EventsPanel.EventsDialog)Gui.Dialog("New Meeting");
        Gui.Click(d, "OK");
        assertEquals("Please enter the name.", Gui.Answer("OK"));
        Gui.Type(d, "Topic", "Standup");
        // << empties the attendee side, so saving then asks for an attendee.
        Gui.Click(d.memberPanel, "<<");
        Gui.Click(d, "OK");
        assertEquals("Please enter at least one attendee.", Gui.Answer("OK"));
        // Moving the first listed person back with > is what leaves attendeeIDs at "2".
        Gui.Edt(() -> ((JList)Gui.All(d.memberPanel, JList.class).get(0)).setSelectedIndex(0));
        Gui.Click(d.memberPanel, ">");
        Gui.Edt(() -> d.filterCombo.setSelectedIndex(2));           // the Business header
        Gui.Click(d, "OK");
        assertEquals("Please select a specfic calendar name to display this item on.", Gui.Answer("OK"));
        Gui.Edt(() -> d.filterCombo.setSelectedIndex(1));           // Personal
        Gui.Click(d, "OK");
        Gui.Closed(d);

        // Saved under Personal, the meeting gets group 10 and shows as New.
        assertEquals("Standup|New", Gui.Column(panel.fTable, 0) + "|" + Gui.Column(panel.fTable, 5));
        CalEvent meeting = (CalEvent)ScheduleOnline.fEvents.elementAt(0);
        assertEquals("2", meeting.attendeeIDs);
        assertEquals(10, meeting.groupID);
    }

    @Test
    public void RadiosLettersSortEditDeleteAndClearAll() throws Exception
    {
        NewTask("Taxes", 1, 20);
        NewTask("Tidy up", 1, 10);
        NewTask("Garden", 2, 5);
        // Rows are in name order: Garden comes first although it starts a year after the others.
        assertEquals("Garden,Taxes,Tidy up", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.meetingRadio.doClick(0));
        assertEquals("", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.taskRadio.doClick(0));
        Gui.Letter(panel.fAlphaPanel, 'T');
        assertEquals("Taxes,Tidy up", Gui.Column(panel.fTable, 0));
        // Tidy up starts on the 10th and Taxes on the 20th of the same month and year.
        Gui.Header(panel.fTable, 1);                                // Start Date, earliest first
        assertEquals("Tidy up,Taxes", Gui.Column(panel.fTable, 0));

        Gui.DoubleClick(panel.fTable, 0);
        JDialog d = Gui.Dialog("Edit Task");
        Gui.Type(d, "Topic", "Tidy the attic");
        Gui.Click(d, "OK");
        Gui.Closed(d);
        assertEquals("Tidy the attic,Taxes", Gui.Column(panel.fTable, 0));

        // Row 1 is Taxes in start-date order; Gui.Idle lets the deletion finish before the table
        // is read.
        Gui.Command(panel.fTable, panel, 1, "Delete");
        Gui.Idle();
        assertEquals("Tidy the attic", Gui.Column(panel.fTable, 0));

        Gui.Restart();
        panel = Gui.sol.fEventsPanel;
        Gui.Edt(() -> panel.taskRadio.doClick(0));
        assertEquals("Tidy the attic,Garden", Gui.Column(panel.fTable, 0));

        CalendarPanel calendar = Gui.sol.fCalendarPanel;
        // Year index 3 shows the current month next year, where Tidy the attic falls on day 10,
        // cell 9; Garden is two years out.
        Gui.Edt(() -> calendar.yearCombo.setSelectedIndex(3));       // this month next year
        assertEquals(1, calendar.eventsMonth[9].size());
        Gui.Menu(0, "Clear All");                                   // from the Calendar tab too
        assertEquals("Do you really want to remove every Event?", Gui.Answer("Yes"));
        assertEquals(0, panel.fTable.getRowCount());
        // Clearing the events leaves that day cell null again.
        assertEquals(null, calendar.eventsMonth[9]);
    }

    @Test
    public void AddAllBesideAUserWithoutEmail() throws Exception
    {
        // Starts again with no email for person 1; >> must still put two people on the attendee
        // side.
        Gui.Start("peopleID=1", "firstName=Pat", "lastName=Planner");
        Gui.Sam();
        Gui.Menu(kTab, "New Record");
        EventsPanel.EventsDialog d = (EventsPanel.EventsDialog)Gui.Dialog("New Meeting");
        Gui.Edt(() -> Gui.Button(d.memberPanel, ">>").doClick(0));  // All contacts beside Pat
        assertEquals(2, d.memberPanel.selMembers.size());
        Gui.Click(d, "Cancel");
        Gui.Closed(d);
    }
}
