import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * File → Synchronize against the planner's stand-in, started on a free port.
 */
public class SyncTest
{
    /**
     * Milliseconds in one day, used to place event end dates a whole number of days after the
     * start.
     */
    static final long kDay = 24 * 60 * 60 * 1000L;
    /**
     * Used as the to-do due date so that the value read back can be compared to the millisecond.
     */
    static final long kDue = 1830297600000L;                        // 1/1/2028, midnight GMT

    /** Makes two contacts, two to-dos, a weekly meeting and a task on this machine, as the dialogs do. */
    static void Offline() throws Exception
    {
        // fPeople and fPeopleIndices are filled in step, each index string matching its Assignee's
        // id, so the ids 1 and 2 used in assignee and attendee lists below both name a person.
        Gui.Edt(() -> {
            ScheduleOnline sol = Gui.sol;
            ScheduleOnline.fPeople.addElement(new Assignee(1, "Pat", "Planner", "pat@example.org", true));
            ScheduleOnline.fPeopleIndices.addElement("1");
            ScheduleOnline.fPeople.addElement(new Assignee(2, "Sam", "Lee", "sam@example.org", true));
            ScheduleOnline.fPeopleIndices.addElement("2");
            String[][] people = {{"Jane", "Doe", "jane@example.org"}, {"Sam", "Lee", "sam@example.org"}};
            for (String[] p : people)
            {
                // Pre-decrementing startingID gives each offline record its own id; the tests
                // expect these ids to stay non-positive until a sync assigns server ids.
                Contact c = new Contact(--ScheduleOnline.fContacts.startingID);
                c.firstName = p[0];
                c.lastName = p[1];
                c.defaultEmail = c.workEMail = p[2];
                c.company = "Acme";
                sol.fContactsPanel.fDataModel.addRow(c);
            }
            // The second string is the assignee id list: Report goes to Pat and Sam, Groceries to
            // Pat alone.
            String[][] todos = {{"Report", "1,2"}, {"Groceries", "1"}};
            for (String[] t : todos)
            {
                ToDo todo = new ToDo(--ScheduleOnline.fToDos.startingID);
                todo.name = t[0];
                todo.description = "about " + t[0];
                todo.assigneeIDs = t[1];
                todo.endDate = new Date(kDue);
                sol.fToDoPanel.fDataModel.addRow(todo);
            }
            CalEvent meeting = new CalEvent(--ScheduleOnline.fEvents.startingID);
            meeting.name = "Weekly sync";
            meeting.startTime = new Date(9 * 60 * 60000L);
            meeting.recurrence = "2|1|0101000";
            meeting.occurPeriod = CalEvent.WEEKLY;
            meeting.numOccurence = 1;
            // Days 1 and 3 are set, matching the positions of the 1s in the recurrence string
            // above.
            meeting.weekdays[1] = meeting.weekdays[3] = true;
            // Ends 35 days, five weeks, after the start date.
            meeting.endDate = new Date(meeting.startDate.getTime() + 35 * kDay);
            meeting.attendeeIDs = "1,2";
            meeting.remind1 = 2;
            meeting.remind2 = 2;                                    // 2 hours
            meeting.groupID = 10;
            sol.fEventsPanel.fDataModel.addRow(meeting);
            CalEvent task = new CalEvent(--ScheduleOnline.fEvents.startingID);
            task.name = "File taxes";
            // Marked as a task rather than a meeting; the edit test later finds it by choosing the
            // task radio.
            task.eventType = CalEvent.TASK;
            task.groupID = 10;
            sol.fEventsPanel.fDataModel.addRow(task);
        });
    }

    /**
     * Gives '+' for each positive id and '-' for zero or below; for example, ids 5 and -1 give
     * "+-".
     */
    static String Ids(SOLVector records)
    {
        String ids = "";
        for (Object r : records)
            ids += ((SOLRecord)r).id > 0 ? "+" : "-";
        return ids;
    }

    @Test
    public void OfflineRecordsComeBackWithServerIdsAndTheGroupsAndCategoriesFillTheLists() throws Exception
    {
        Gui.Start(Gui.Server());
        Offline();
        Gui.Sync();
        ScheduleOnline sol = Gui.sol;
        // After one sync, every contact, to-do and event must hold a positive id.
        assertEquals("++|++|++", Ids(ScheduleOnline.fContacts) + "|" + Ids(ScheduleOnline.fToDos) + "|" + Ids(ScheduleOnline.fEvents));
        // Contact column 5 is empty for both rows.
        assertEquals(",", Gui.Column(sol.fContactsPanel.fTable, 5));
        // In to-do column 4, Groceries is empty and Report, with two assignees, reads Shared.
        assertEquals("Groceries,Report|,Shared", Gui.Column(sol.fToDoPanel.fTable, 0) + "|" + Gui.Column(sol.fToDoPanel.fTable, 4));
        assertEquals("Weekly sync|Shared", Gui.Column(sol.fEventsPanel.fTable, 0) + "|" + Gui.Column(sol.fEventsPanel.fTable, 5));
        assertEquals(4, sol.fContactsPanel.categoryCombo.getItemCount());      // All, Unfiled, Family, Work
        assertEquals(4, sol.fToDoPanel.categoryCombo.getItemCount());
        // Acme Corp, the first business group, ends up selected.
        assertEquals("Acme Corp", sol.fGroupPanel.groupCombo.getSelectedItem().toString());
        String display = "";
        for (int i = 0; i < sol.fCalendarPanel.groupTypeCombo.getItemCount(); i++)
            display += sol.fCalendarPanel.groupTypeCombo.getItemAt(i) + ",";
        // Group is listed here; compare the last test, where Sam's list has no Group entry.
        assertEquals("Entire,Personal,Business,Community,Group,", display);

        Gui.Menu(1, "New Record");
        EventsPanel.EventsDialog d = (EventsPanel.EventsDialog)Gui.Dialog("New Meeting");
        // The community radio must pick Chess Club, whose list shows two people.
        Gui.Edt(() -> d.memberPanel.commRadio.doClick(0));
        assertEquals("Chess Club", d.memberPanel.filterCombo.getSelectedItem().toString());
        assertEquals(2, d.memberPanel.pplList.getModel().getSize());
        Gui.Click(d, "Cancel");
        Gui.Closed(d);

        Gui.Restart();                                              // no sync needed to see them again
        // Ids, businesses and categories must have been written to the data folder for Restart to
        // read them back.
        assertEquals("++|++|++", Ids(ScheduleOnline.fContacts) + "|" + Ids(ScheduleOnline.fToDos) + "|" + Ids(ScheduleOnline.fEvents));
        assertEquals(1, ScheduleOnline.fBusinesses.size());
        assertEquals(4, Gui.sol.fContactsPanel.categoryCombo.getItemCount());
    }

    @Test
    public void EditsStatusCommentsAndDeletesReachTheServerAndASecondCopy() throws Exception
    {
        // The settings are kept so that a second copy can later be started against the same
        // server.
        String[] settings = Gui.Server();
        Gui.Start(settings);
        Offline();
        Gui.Sync();
        ScheduleOnline first = Gui.sol;

        Gui.Edt(() -> first.fTabs.setSelectedIndex(3));
        Gui.DoubleClick(first.fContactsPanel.fTable, 0);               // Doe, Jane
        JDialog edit = Gui.Dialog("Edit Contact");
        Gui.Type(edit, "Company*", "Initech");
        Gui.Click(edit, "OK");
        Gui.Closed(edit);
        // Editing the synced contact marks it Modified; the other row stays blank.
        assertEquals("Modified,", Gui.Column(first.fContactsPanel.fTable, 5));
        // Row 1 is Lee, Sam. After a sync, Delete asks to mark the record for deletion instead of
        // removing it.
        Gui.Command(first.fContactsPanel.fTable, first.fContactsPanel, 1, "Delete");
        assertEquals("Mark this contact for deletion?", Gui.Answer("Yes"));

        Gui.Command(first.fToDoPanel.fTable, first.fToDoPanel, 0, "Delete");  // Groceries
        assertEquals("Mark this to do for deletion?", Gui.Answer("Yes"));
        Gui.Edt(() -> first.fTabs.setSelectedIndex(2));
        Gui.DoubleClick(first.fToDoPanel.fTable, 1);                   // Report, shared with Sam
        JDialog review = Gui.Dialog("To Do");
        // Status index 2 must read Completed on the second copy.
        Gui.Edt(() -> ((ToDoPanel.ReviewToDoDialog)review).statusCombo.fCombo.setSelectedIndex(2));
        Gui.Type(review, "Post comment", "All done");
        Gui.Click(review, "OK");
        Gui.Closed(review);

        // With the task radio chosen, row 0 is File taxes.
        Gui.Edt(() -> first.fEventsPanel.taskRadio.doClick(0));
        Gui.Command(first.fEventsPanel.fTable, first.fEventsPanel, 0, "Delete");
        assertEquals("Mark this event for deletion?", Gui.Answer("Yes"));
        // One sync sends the contact edit, the to-do status and comment, and the three deletion
        // marks.
        Gui.Sync();

        Gui.Start(settings);                                         // a second copy, on an empty folder
        Gui.Sync();
        ScheduleOnline sol = Gui.sol;
        // Only Jane is left, with her new company, so Sam's mark became a deletion on the server.
        assertEquals("Doe, Jane|Initech", Gui.Column(sol.fContactsPanel.fTable, 0) + "|" + Gui.Column(sol.fContactsPanel.fTable, 1));
        assertEquals("Report|Completed", Gui.Column(sol.fToDoPanel.fTable, 0) + "|" + Gui.Column(sol.fToDoPanel.fTable, 2));
        assertEquals("All done", ((SOLRecord)((ToDo)ScheduleOnline.fToDos.elementAt(0)).comments.elementAt(0)).name);
        // The deleted task is gone, leaving only the weekly meeting.
        assertEquals(1, ScheduleOnline.fEvents.size());
        assertEquals("Weekly sync", ((CalEvent)ScheduleOnline.fEvents.elementAt(0)).name);
    }

    @Test
    public void TextDatesTimesRecurrenceAndReminderSurviveTheServer() throws Exception
    {
        Gui.Start(Gui.Server());
        Gui.Edt(() -> {
            // Ids -1 and -2 are given directly here instead of coming from startingID.
            Contact c = new Contact(-1);
            c.firstName = "Jo";                                     // Base64 "Sm8=", padded
            // The quote, ampersand and angle brackets must survive being sent and read back
            // unchanged.
            c.lastName = "O'Neil & Sons <Ltd>";
            c.email = c.defaultEmail = "jo@example.org";
            c.defaultEmailHome = true;
            c.note = "two\nlines";
            c.birthday = "1/2/1990";
            Gui.sol.fContactsPanel.fDataModel.addRow(c);
            ToDo todo = new ToDo(-1);
            todo.name = "abcd";                                     // four letters: Base64 both ways
            todo.description = "";
            todo.priority = 5;
            todo.assigneeIDs = "";
            todo.endDate = new Date(kDue);
            Gui.sol.fToDoPanel.fDataModel.addRow(todo);
            CalEvent e = new CalEvent(-1);
            e.name = "Review";
            e.desc = "x < y & z";
            e.startTime = new Date((13 * 60 + 5) * 60000L);          // 1:05 PM
            e.durationMinutes = 1565;                               // 1 day, 2 hours, 5 minutes
            e.recurrence = "2|2|0010100";                           // every 2 weeks, Tue and Thu
            e.occurPeriod = CalEvent.WEEKLY;
            e.numOccurence = 2;
            // Ends 70 days, ten weeks, after the start date.
            e.endDate = new Date(e.startDate.getTime() + 70 * kDay);
            e.attendeeIDs = "1";
            // Pat is added so that attendee id 1 names a person.
            ScheduleOnline.fPeople.addElement(new Assignee(1, "Pat", "Planner", "pat@example.org", true));
            ScheduleOnline.fPeopleIndices.addElement("1");
            e.remind1 = 5;
            e.remind2 = 3;                                          // 5 days
            e.delInterval = 2;
            e.delPeriod = 2;                                        // 2 weeks
            e.showKind = e.autoMail = true;
            Gui.sol.fEventsPanel.fDataModel.addRow(e);
            CalEvent allDay = new CalEvent(-2);
            allDay.name = "Holiday";
            allDay.allDay = true;
            allDay.durationMinutes = 2880;
            allDay.endDate = new Date(allDay.startDate.getTime() + 2 * kDay);   // no attendee list
            Gui.sol.fEventsPanel.fDataModel.addRow(allDay);
        });
        // A clone is kept because the sync replaces the record, and its POST form is compared
        // afterwards.
        CalEvent sent = (CalEvent)((CalEvent)ScheduleOnline.fEvents.elementAt(0)).clone();
        Gui.Sync();

        Contact c = (Contact)ScheduleOnline.fContacts.elementAt(0);
        assertEquals("Jo|O'Neil & Sons <Ltd>|two\nlines|1/2/1990|jo@example.org|true",
            c.firstName + "|" + c.lastName + "|" + c.note + "|" + c.birthday + "|" + c.defaultEmail + "|" + c.defaultEmailHome);
        ToDo todo = (ToDo)ScheduleOnline.fToDos.elementAt(0);
        assertEquals("abcd||5|" + kDue, todo.name + "|" + todo.description + "|" + todo.priority + "|" + todo.endDate.getTime());
        CalEvent back = (CalEvent)ScheduleOnline.fEvents.elementAt(0);
        // Equal POST strings show that every field sent came back the same.
        assertEquals(sent.EventToPOST(), back.EventToPOST());
        // 13:05 plus 26 hours 5 minutes is 39:10, which is 15:10 as a time of day:
        // (15*60+10)*60000.
        assertEquals((15 * 60 + 10) * 60000L, back.endTime.getTime());     // 1:05 PM + 26:05
        // The first 31 characters run up to "until" and leave out the end date text.
        assertEquals("Every 2 weeks on Tue, Thu until", back.occurrDesc.substring(0, 31));
        // Indexes 2 and 4 are true, the positions of the 1s in "0010100".
        assertTrue(java.util.Arrays.equals(new boolean[] {false, false, true, false, true, false, false}, back.weekdays));
        CalEvent holiday = (CalEvent)ScheduleOnline.fEvents.elementAt(1);
        // The all-day event keeps its 2880 minutes, two days, and comes back with start time 0.
        assertEquals("Holiday|true|2880|0", holiday.name + "|" + holiday.allDay + "|" + holiday.durationMinutes + "|" + holiday.startTime.getTime());
    }

    @Test
    public void WhatCannotBeSentOrReadBackStaysHere() throws Exception
    {
        Gui.Start(Gui.Server());
        Offline();
        // With these handlers removed, creating contacts and to-dos fails while events still go
        // through.
        Gui.server.removeContext("/contact_create.php");               // the server fails new contacts and to-dos
        Gui.server.removeContext("/create_todo.php");
        Gui.Sync();
        ScheduleOnline sol = Gui.sol;
        // Contacts and to-dos keep their offline ids; events get server ids.
        assertEquals("--|--|++", Ids(ScheduleOnline.fContacts) + "|" + Ids(ScheduleOnline.fToDos) + "|" + Ids(ScheduleOnline.fEvents));

        // Nothing is expected to answer on port 1, so each query below fails to connect.
        java.net.URL gone = new java.net.URL("http://localhost:1/scheduleonline_api.php");   // then cannot be reached
        javax.xml.parsers.SAXParser parser = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser();
        String header = "<scheduleonline_api p_id='1'>";
        // Runs each panel's delete-and-query step directly against the unreachable URL; the events
        // panel also takes a date.
        Gui.Edt(() -> {
            sol.fGroupPanel.SendWebDeletesAndQuery(parser, header, gone);
            sol.fContactsPanel.SendWebDeletesAndQuery(parser, header, gone);
            sol.fToDoPanel.SendWebDeletesAndQuery(parser, header, gone);
            sol.fEventsPanel.SendWebDeletesAndQuery(parser, header, gone, new Date());
        });
        // The failed queries must leave the ids, the group table and the record tables as they
        // were.
        assertEquals("--|--|++", Ids(ScheduleOnline.fContacts) + "|" + Ids(ScheduleOnline.fToDos) + "|" + Ids(ScheduleOnline.fEvents));
        assertEquals("Acme Corp,Sales,Support", Gui.Column(sol.fGroupPanel.fTable, 0));
        assertEquals("Doe, Jane,Lee, Sam|Groceries,Report|Weekly sync", Gui.Column(sol.fContactsPanel.fTable, 0)
            + "|" + Gui.Column(sol.fToDoPanel.fTable, 0) + "|" + Gui.Column(sol.fEventsPanel.fTable, 0));
    }

    @Test
    public void WithoutPersonalGroupsTheDisplayListStillKeepsPersonalApartFromBusiness() throws Exception
    {
        String[] settings = Gui.Server();
        // Index 2 of the settings from Server is the peopleID line.
        settings[2] = "peopleID=2";                                 // Sam: a business and a community only
        Gui.Start(settings);
        Gui.Sync();
        CalendarPanel calendar = Gui.sol.fCalendarPanel;
        String display = "";
        for (int i = 0; i < calendar.groupTypeCombo.getItemCount(); i++)
            display += calendar.groupTypeCombo.getItemAt(i) + ",";
        // Without personal groups the list has no Group entry, yet Personal still comes before
        // Business.
        assertEquals("Entire,Personal,Business,Community,", display);
        Gui.Edt(() -> calendar.groupTypeCombo.setSelectedItem("Business"));
        // Choosing Business must set groupID to 1.
        assertEquals(1, calendar.groupID);
    }
}
