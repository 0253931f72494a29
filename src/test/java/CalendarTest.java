/*
 * Drives the month calendar through its panel fields and the meeting dialogs, then checks which
 * day cells each event lands in. Each test starts the application as person 1, adds CalEvents
 * straight into the events table model or through the New Meeting and Recurrence dialogs, then
 * calls SetupMonth and reads eventsMonth, which holds one Vector of SmallEvent per day of the
 * shown month, or null for a day with none. Dates are parsed and built in GMT throughout, so the
 * expected day numbers do not shift with the zone the tests run in. Swing work goes through
 * Gui.Edt before results are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

/**
 * The month calendar: where recurring meetings and tasks land, the Display filter, the day cells,
 * and the Recurrence dialog.
 */
public class CalendarTest
{
    /**
     * The panel under test; DisplayKeepsOnlyTheChosenCalendar sets it again after a restart so it
     * refers to the new window's panel.
     */
    CalendarPanel calendar;

    @Before
    public void setUp() throws Exception
    {
        Gui.Start("peopleID=1", "firstName=Pat", "lastName=Planner", "email=pat@example.org");
        calendar = Gui.sol.fCalendarPanel;
    }

    /**
     * Midnight GMT of a yyyy-MM-dd date, matching the GMT calendars the tests use to work out
     * expected days.
     */
    static Date Day(String date) throws Exception
    {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.parse(date);
    }

    /** Adds an event as the meeting dialog does; startMinutes is its time of day. */
    CalEvent Event(String name, String start, int startMinutes, int duration, String recurrence, String end, long group) throws Exception
    {
        // Pre-decrementing the shared startingID gives each test event its own id, one below the
        // last.
        CalEvent e = new CalEvent(--ScheduleOnline.fEvents.startingID);
        e.name = name;
        e.startDate = Day(start);
        // Only the time of day is kept, as a Date that many minutes after the epoch: 540 is 9:00
        // and 23 * 60 is 23:00 GMT.
        e.startTime = new Date(startMinutes * 60000L);
        e.durationMinutes = duration;
        e.recurrence = recurrence;
        e.endDate = Day(end);
        e.groupID = group;
        // The tests change deleted, allDay and occurPeriod on the returned object after this call
        // and expect the next SetupMonth to see those changes.
        Gui.Edt(() -> Gui.sol.fEventsPanel.fDataModel.addRow(e));
        return e;
    }

    /** Shows the month, as its combos do, and gives the days on which the event shows. */
    String Days(String name, int year, int month0) throws Exception
    {
        Gui.Edt(() -> {
            // fMonth0 counts from 0, so 3 is April and 11 is December.
            calendar.fYear = year;
            calendar.fMonth0 = month0;
            calendar.SetupMonth();
        });
        StringBuilder days = new StringBuilder();
        // eventsMonth is indexed from 0 and a null cell means no events that day, hence the empty
        // Vector; matching days are reported from 1 and comma-joined, e.g. "29,31".
        for (int d = 0; d < calendar.eventsMonth.length; d++)
            for (Object o : calendar.eventsMonth[d] == null ? new Vector() : calendar.eventsMonth[d])
                if (((SmallEvent)o).name.equals(name))
                    days.append(days.length() > 0 ? "," : "").append(d + 1);
        return days.toString();
    }

    @Test
    public void EachKindOfRecurrenceShowsOnItsDays() throws Exception
    {
        // Weekly from Monday 29 March 2027; the seven digits follow the weekday boxes from Sunday,
        // as the Mon and Wed case in RecurrenceDialogSetsTheEventAndItsRangeIsChecked shows, so it
        // repeats on Mondays and Wednesdays through 28 April.
        Event("Weekly", "2027-03-29", 540, 60, "2|1|0101000", "2027-04-28", 10);
        Event("Every 2 days", "2027-04-01", 600, 30, "1|2", "2027-04-10", 10);
        Event("Second Tuesday", "2027-01-01", 600, 30, "3|2|2|2|13|1", "2027-12-31", 10);
        Event("Yearly", "2026-04-20", 0, 60, "4|1", "2030-12-31", 10);
        CalEvent allDay = Event("Two days", "2027-04-22", 0, 2880, "0|", "2027-04-24", 10);
        allDay.allDay = true;

        // March shows only Monday the 29th and Wednesday the 31st; April holds Mondays 5 to 26 and
        // Wednesdays 7 to 28, the last being the end date itself.
        assertEquals("29,31", Days("Weekly", 2027, 2));
        assertEquals("5,7,12,14,19,21,26,28", Days("Weekly", 2027, 3));
        // Every second day from 1 April stops at the 9th because the next, the 11th, is past the
        // 10 April end.
        assertEquals("1,3,5,7,9", Days("Every 2 days", 2027, 3));
        // April 2027 begins on a Thursday, so its Tuesdays are the 6th and 13th and the second is
        // the 13th.
        assertEquals("13", Days("Second Tuesday", 2027, 3));
        assertEquals("20", Days("Yearly", 2027, 3));
        // 2880 minutes is two days from midnight of the 22nd, so the item covers the 22nd and 23rd
        // but not the 24th, where it ends.
        assertEquals("22,23", Days("Two days", 2027, 3));
    }

    @Test
    public void MonthEdgesShortMonthsAndTheEndOfTheRange() throws Exception
    {
        // A monthly item on the 31st is expected on the last day of shorter months: 28 in February
        // 2027 and 30 in April.
        Event("Day 31", "2027-01-31", 600, 30, "3|1|31|1", "2027-12-31", 10);
        // 23:00 plus 120 minutes runs past midnight, so this single event shows on both 31 March
        // and 1 April.
        Event("Late", "2027-03-31", 23 * 60, 120, "0|", "2027-04-01", 10);
        // Every second week on Mondays from 29 March gives 12 and 26 April, then 10 May, which is
        // the end date.
        Event("Fortnightly", "2027-03-29", 540, 60, "2|2|0100000", "2027-05-10", 10);
        // Although occurPeriod is set to daily below, its recurrence "0|" and the asserts expect
        // it only on its start day, 2 April, and not in May before its 30 June end.
        CalEvent synced = Event("Synced single", "2027-04-02", 540, 60, "0|", "2027-06-30", 10);
        synced.occurPeriod = CalEvent.DAILY;                        // as a single one comes back from the server
        // A deleted event must be absent from the grid even on its own day.
        Event("Gone", "2027-04-02", 540, 60, "0|", "2027-04-02", 10).deleted = true;

        assertEquals("28", Days("Day 31", 2027, 1));
        assertEquals("30", Days("Day 31", 2027, 3));
        assertEquals("31", Days("Late", 2027, 2));
        assertEquals("1", Days("Late", 2027, 3));
        assertEquals("12,26", Days("Fortnightly", 2027, 3));
        assertEquals("10", Days("Fortnightly", 2027, 4));
        assertEquals("2", Days("Synced single", 2027, 3));
        assertEquals("", Days("Synced single", 2027, 4));
        assertEquals("", Days("Gone", 2027, 3));
    }

    @Test
    public void DisplayKeepsOnlyTheChosenCalendar() throws Exception
    {
        Group business = new Group(100, "Acme"), community = new Group(200, "Chess"), shared = new Group(300, "Books");
        business.groupType = Group.BUSINESS;
        ScheduleOnline.fBusinesses.addElement(business);
        ScheduleOnline.fCommunities.addElement(community);
        ScheduleOnline.fSharedgrps.addElement(shared);
        // The groups are written out and the application restarted so the new window's combos load
        // them, which is why the calendar field is taken again from the new window.
        ScheduleOnline.WriteGroups();
        calendar = Gui.Restart().fCalendarPanel;
        // Group 10 is the personal calendar, as EventsTest's Personal save shows; 100, 200 and 300
        // match the three groups above.
        Event("Mine", "2027-04-05", 540, 60, "0|", "2027-04-05", 10);
        Event("Acme", "2027-04-05", 540, 60, "0|", "2027-04-05", 100);
        Event("Chess", "2027-04-05", 540, 60, "0|", "2027-04-05", 200);
        Event("Books", "2027-04-05", 540, 60, "0|", "2027-04-05", 300);

        // Each entry pairs the Display choice at that index with the names expected on 5 April;
        // index 2, for example, is Business and shows only Acme.
        String[] shows = {"Entire:Mine,Acme,Chess,Books", "Personal:Mine", "Business:Acme", "Community:Chess", "Group:Books"};
        for (int i = 0; i < shows.length; i++)
        {
            // A copy the lambda can capture, since the loop variable changes.
            int type = i;
            Gui.Edt(() -> calendar.groupTypeCombo.setSelectedIndex(type));
            assertEquals(shows[i], calendar.groupTypeCombo.getSelectedItem() + ":" + Names(2027, 3, 5));
        }
        // Picking one business by name narrows the filter to that group's id, 100, so Acme is the
        // only name left on the day.
        Gui.Edt(() -> {
            calendar.groupTypeCombo.setSelectedIndex(2);
            calendar.groupCombo.setSelectedIndex(1);                // after All Businesses
        });
        assertEquals(100, calendar.groupID);
        assertEquals("Acme", Names(2027, 3, 5));
    }

    /**
     * Names of every event in one day cell, in the cell's order; the Days call with an empty name
     * only redraws the month, and the day must hold an event, since a null cell cannot be
     * iterated.
     */
    String Names(int year, int month0, int day) throws Exception
    {
        Days("", year, month0);
        StringBuilder names = new StringBuilder();
        for (Object o : calendar.eventsMonth[day - 1])
            names.append(names.length() > 0 ? "," : "").append(((SmallEvent)o).name);
        return names.toString();
    }

    @Test
    public void ArrowsStepTheMonthAcrossTheYear() throws Exception
    {
        // Finds the month-back arrow by its action command; back is a final copy the lambda can
        // capture.
        AbstractButton left = null;
        for (AbstractButton b : Gui.All(calendar, AbstractButton.class))
            if ("DecreaseMonth".equals(b.getActionCommand()))
                left = b;
        AbstractButton back = left;
        int year = calendar.fYear;
        // January first, so one step back must wrap to December (11) of the previous year and size
        // the grid to December's 31 days.
        Gui.Edt(() -> calendar.monthCombo.setSelectedIndex(0));
        Gui.Edt(() -> back.doClick(0));
        assertEquals(11, calendar.fMonth0);
        assertEquals(year - 1, calendar.fYear);
        assertEquals(31, calendar.eventsMonth.length);
    }

    @Test
    public void DayCellShowsTheTimeOpensTheReviewAndMakesANewItem() throws Exception
    {
        // Today in GMT, the same zone as the meeting's date string, so the cell searched for below
        // is the one the meeting lands on.
        GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = fmt.format(new Date());
        CalEvent meeting = Event("Review me", date, 9 * 60 + 30, 60, "0|", date, 10);
        // Attendee 1 is looked up through fPeople and fPeopleIndices, filled just below, and the
        // review dialog must show that person as "Planner, Pat".
        meeting.attendeeIDs = "1";
        ScheduleOnline.fPeople.addElement(new Assignee(1, "Pat", "Planner", "pat@example.org"));
        ScheduleOnline.fPeopleIndices.addElement("1");
        // Shows the current month and paints it at once, so the cells have drawn before the
        // tooltip and clicks below.
        Gui.Edt(() -> {
            calendar.fYear = today.get(Calendar.YEAR);
            calendar.fMonth0 = today.get(Calendar.MONTH);
            calendar.SetupMonth();
            calendar.monthPanel.paintImmediately(calendar.monthPanel.getBounds());
        });
        CalendarPanel.DayPanel cell = null;
        // The grid has 42 cells, six weeks of seven; the loop keeps the last cell whose fDay
        // equals today's day of month.
        for (int i = 0; i < 42; i++)
            if (((CalendarPanel.DayPanel)calendar.monthPanel.getComponent(i)).fDay == today.get(Calendar.DAY_OF_MONTH))
                cell = (CalendarPanel.DayPanel)calendar.monthPanel.getComponent(i);
        CalendarPanel.DayPanel day = cell;
        // The same point, offset below the cell's top by the font's line height, is used for both
        // the tooltip and the click, so both reach the meeting's line; the tip must name it and
        // show 9:30.
        int y = 15 + day.charHeight - 2;
        String tip = day.getToolTipText(new java.awt.event.MouseEvent(day, 0, 0, 0, 10, y, 0, false));
        assertTrue(tip, tip.contains("<b>Meeting:</b> Review me") && tip.contains("9:30"));

        Gui.Mouse(day, 10, y, 1);
        JDialog review = Gui.Dialog("Meeting");
        String labels = "";
        for (JLabel l : Gui.All(review, JLabel.class))
            labels += l.getText() + ";";
        assertTrue(labels, labels.contains("Review me;") && labels.contains("Personal;"));
        assertEquals("Planner, Pat", Gui.All(review, javax.swing.JTextArea.class).get(0).getText());
        Gui.Click(review, "OK");
        Gui.Closed(review);

        // A click near the cell's top right corner asks whether to make a meeting or a task, and
        // the New Task dialog it opens must start on the cell's date.
        Gui.Mouse(day, day.getWidth() - 8, 7, 1);
        Gui.Click(Gui.Dialog("New Meeting Or Task?"), "Task");
        EventsPanel.EventsDialog task = (EventsPanel.EventsDialog)Gui.Dialog("New Task");
        assertEquals(Day(date), task.saveEvent.startDate);
        Gui.Click(task, "Cancel");
        Gui.Closed(task);
    }

    /** Opens New Meeting on next year's first Monday of June and sets its recurrence. */
    EventsPanel.EventsDialog RecurringMeeting(String topic, int period, boolean[] weekdays, int endDays) throws Exception
    {
        // The same, with All Day left off.
        return RecurringMeeting(topic, false, period, weekdays, endDays);
    }

    EventsPanel.EventsDialog RecurringMeeting(String topic, boolean allDay, int period, boolean[] weekdays, int endDays) throws Exception
    {
        // Menu 1 is the Meetings & Tasks tab, the same index EventsTest uses.
        Gui.Menu(1, "New Record");
        EventsPanel.EventsDialog d = (EventsPanel.EventsDialog)Gui.Dialog("New Meeting");
        Gui.Type(d, "Topic", topic);
        // The first Monday of next year's June at midnight GMT; clear() drops the current time's
        // fields so only year, month, weekday and its week in the month decide the date.
        GregorianCalendar monday = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        monday.clear();
        monday.set(Calendar.YEAR, new GregorianCalendar().get(Calendar.YEAR) + 1);
        monday.set(Calendar.MONTH, Calendar.JUNE);
        monday.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Gui.Edt(() -> {
            d.filterCombo.setSelectedIndex(1);
            d.startHrCombo.setSelectedIndex(8);                     // 9 AM, whatever the time now
            d.amPmCombo.setSelectedIndex(0);
            d.startDatePanel.fYearCombo.setSelectedIndex(3);       // as a user picks it: year, month, day
            d.startDatePanel.fMonthCombo.setSelectedIndex(Calendar.JUNE);
            d.startDatePanel.fDayCombo.setSelectedIndex(monday.get(Calendar.DAY_OF_MONTH) - 1);
            if (allDay)
                d.ch_allday.doClick(0);
        });
        Gui.Click(d, "Recurrence");
        RecurrenceDlg r = (RecurrenceDlg)Gui.Dialog("Recurrence");
        // The start combos were already set, so moving monday on by endDays now only sets the
        // recurrence end date.
        monday.add(Calendar.DATE, endDays);
        Gui.Edt(() -> {
            // periodRadios is indexed by the CalEvent period constants; the every-2-days choice
            // and the weekday boxes are set on every call, whatever period is chosen.
            r.periodRadios[period].setSelected(true);
            r.dailyCombo.setSelectedIndex(1);                       // every 2 days
            for (int i = 0; i < 7; i++)
                r.weekBoxes[i].setSelected(weekdays[i]);
            r.endDatePanel.SetDate(monday.getTime());
        });
        Gui.Click(r, "OK");
        Gui.Closed(r);
        return d;
    }

    @Test
    public void RecurrenceDialogSetsTheEventAndItsRangeIsChecked() throws Exception
    {
        // The boxes run from Sunday, so indices 1 and 3 are Monday and Wednesday.
        boolean[] monWed = {false, true, false, true, false, false, false};
        EventsPanel.EventsDialog d = RecurringMeeting("Weekly sync", CalEvent.WEEKLY, monWed, 30);
        // Thirty days after a Monday from 1 to 7 June always falls in July, hence the "until 7/"
        // check.
        assertTrue(d.recurrLabel.getText(), d.recurrLabel.getText().startsWith("Every week on Mon, Wed until 7/"));
        Gui.Click(d, "OK");
        Gui.Closed(d);
        CalEvent saved = (CalEvent)ScheduleOnline.fEvents.elementAt(0);
        assertEquals("2|1|0101000", saved.recurrence);
        assertEquals(CalEvent.WEEKLY, saved.occurPeriod);
        GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        start.setTime(saved.startDate);
        // From the Monday start: that day, the Wednesday two days on, and the next Monday seven
        // days on.
        String days = Days("Weekly sync", start.get(Calendar.YEAR), Calendar.JUNE);
        int first = start.get(Calendar.DAY_OF_MONTH);
        assertTrue(days, days.startsWith(first + "," + (first + 2) + "," + (first + 7) + ","));

        // An end on the start day leaves no room for a second occurrence every 2 days, so saving
        // is refused with a message.
        d = RecurringMeeting("Too short", CalEvent.DAILY, monWed, 0);
        Gui.Click(d, "OK");
        assertTrue(Gui.Answer("OK").startsWith("This is a recurring item, please change the end date to  least "));
        Gui.Click(d, "Cancel");
        Gui.Closed(d);

        // A weekly item with no weekday ticked is refused too, with the message text asserted as
        // the dialog shows it.
        d = RecurringMeeting("No weekday", CalEvent.WEEKLY, new boolean[7], 60);
        Gui.Click(d, "OK");
        assertEquals("The time is overlap", Gui.Answer("OK"));
        Gui.Click(d, "Cancel");
        Gui.Closed(d);
        // Only the first meeting was saved; both refused dialogs were cancelled.
        assertEquals(1, ScheduleOnline.fEvents.size());
    }

    @Test
    public void RecurringAllDayItemEndsOnTheSameDayOnTheGridAndInTheTable() throws Exception
    {
        EventsPanel.EventsDialog d = RecurringMeeting("Off site", true, CalEvent.DAILY, new boolean[7], 3);
        SimpleDateFormat fmt = new SimpleDateFormat("M/d/yyyy");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        GregorianCalendar last = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        last.setTime(d.startDatePanel.GetDate());
        last.add(Calendar.DATE, 3);
        assertTrue(d.recurrLabel.getText(), d.recurrLabel.getText().endsWith(" until " + fmt.format(last.getTime())));
        Gui.Click(d, "OK");
        Gui.Closed(d);
        // The first Monday is from 1 to 7, so first + 2 and first + 3 stay inside June.
        int first = last.get(Calendar.DAY_OF_MONTH) - 3;
        // every 2 days: the range's last day, first + 3, takes no occurrence and the next is past it
        assertEquals(first + "," + (first + 2), Days("Off site", last.get(Calendar.YEAR), Calendar.JUNE));
        // The table's end column, index 2, must show the same last day as the label's until.
        assertEquals(fmt.format(last.getTime()), Gui.Column(Gui.sol.fEventsPanel.fTable, 2));
    }
}
