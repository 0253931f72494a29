import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The Groups tab: its table and its New Record, Edit, Delete and Clear All.
 */
public class GroupsTest
{
    /**
     * Index of the Groups tab in the main window's tabs; Gui.Menu selects this tab before it picks
     * a File menu item.
     */
    static final int kTab = 4;
    GroupPanel panel;

    @Test
    public void NewGroupShowsWithItsMembersAndInTheMeetingDialogThenEditDeleteClear() throws Exception
    {
        // Unlike the lines from Gui.Server, these settings give no url or subscription line.
        Gui.Start("peopleID=1", "firstName=Pat", "lastName=Planner", "email=pat@example.org");
        // Sam only writes Contacts.data, so Restart must read the data again before the group
        // dialog can list him.
        Gui.Sam();
        panel = Gui.Restart().fGroupPanel;
        Gui.Menu(kTab, "New Record");
        JDialog d = Gui.Dialog("New Group");
        Gui.Click(d, "OK");
        // OK with an empty name must show this message and leave the dialog open, which is why the
        // same dialog is filled in afterwards.
        assertEquals("Please enter the group name.", Gui.Answer("OK"));
        Gui.Type(d, "Name", "Team");
        Gui.Type(d, "Description", "Our team");
        // Selects the first entry of the dialog's first list so that the '>' button has something
        // to move.
        Gui.Edt(() -> ((JList)Gui.All(d, JList.class).get(0)).setSelectedIndex(0));
        Gui.Click(d, ">");                                          // Sam, beside the user
        Gui.Click(d, "OK");
        Gui.Closed(d);
        // Reads four columns of the single row: name, description, member count 2 (the user and
        // Sam) and status.
        assertEquals("Team|Our team|2|New", Gui.Column(panel.fTable, 0) + "|" + Gui.Column(panel.fTable, 1)
            + "|" + Gui.Column(panel.fTable, 2) + "|" + Gui.Column(panel.fTable, 3));
        assertEquals("Team", panel.groupCombo.getSelectedItem().toString());

        // Tab 1 is the meetings tab, and its New Record dialog must already offer the new group.
        Gui.Menu(1, "New Record");
        EventsPanel.EventsDialog meeting = (EventsPanel.EventsDialog)Gui.Dialog("New Meeting");
        assertEquals("Team", meeting.filterCombo.getItemAt(3).toString());     // under Business
        Gui.Edt(() -> meeting.memberPanel.businessRadio.doClick(0));
        assertEquals("Team", meeting.memberPanel.filterCombo.getSelectedItem().toString());
        Gui.Click(meeting, "Cancel");
        Gui.Closed(meeting);

        // Menu left tab 1 selected, so the Groups tab is shown again before the double-click.
        Gui.Edt(() -> Gui.sol.fTabs.setSelectedIndex(kTab));
        Gui.DoubleClick(panel.fTable, 0);
        JDialog edit = Gui.Dialog("Edit Group");
        Gui.Type(edit, "Name", "Team B");
        Gui.Click(edit, "OK");
        Gui.Closed(edit);
        assertEquals("Team B", Gui.Column(panel.fTable, 0));

        // No Answer call follows, so no confirmation pane is expected here, and Idle lets the
        // queued command finish before the rows are counted.
        Gui.Command(panel.fTable, panel, 0, "Delete");    // never synced: it goes
        Gui.Idle();
        assertEquals(0, panel.fTable.getRowCount());
        // The program-wide group list must empty along with the table.
        assertEquals(0, ScheduleOnline.fBusinesses.size());

        Gui.Menu(kTab, "New Record");
        JDialog again = Gui.Dialog("New Group");
        Gui.Type(again, "Name", "Team C");
        Gui.Click(again, "OK");
        Gui.Closed(again);
        // Clear All asks for confirmation first, and the Yes answer must remove Team C from both
        // the table and fBusinesses.
        Gui.Menu(kTab, "Clear All");
        assertEquals("Do you really want to remove every group?", Gui.Answer("Yes"));
        assertEquals(0, panel.fTable.getRowCount());
        assertEquals(0, ScheduleOnline.fBusinesses.size());
    }

    @Test
    public void SyncedGroupsByTypeAndDepartmentReviewAndMarkForDeletion() throws Exception
    {
        Gui.Start(Gui.Server());
        Gui.Sync();
        panel = Gui.sol.fGroupPanel;
        // By default the three business groups are shown, with member counts 3, 2 and 2.
        assertEquals("Acme Corp,Sales,Support", Gui.Column(panel.fTable, 0));
        assertEquals("3,2,2", Gui.Column(panel.fTable, 2));
        // Index 2 leaves only one row.
        Gui.Edt(() -> panel.deptCombo.setSelectedIndex(2));          // All, Sales, Support
        assertEquals("Support", Gui.Column(panel.fTable, 0));
        // Each entry pairs a radio button's text with the names it should list, comma joined.
        // Business must list all three again, so picking a type must drop the Support department
        // filter.
        String[] types = {"Community:Chess Club", "Shared Group:Book Circle", "Personal Group:Family", "Business:Acme Corp,Sales,Support"};
        for (String type : types)
        {
            // Takes the text before the colon; for example, 'Shared Group:Book Circle' gives
            // 'Shared Group'.
            String radio = type.substring(0, type.indexOf(':'));
            Gui.Edt(() -> Gui.Button(panel, radio).doClick(0));
            assertEquals(type, radio + ":" + Gui.Column(panel.fTable, 0));
        }

        Gui.Edt(() -> Gui.sol.fTabs.setSelectedIndex(kTab));
        Gui.DoubleClick(panel.fTable, 0);
        JDialog review = Gui.Dialog("Group");
        // Members appear in the dialog's first text area, each as 'Last, First', then spaces, then
        // the role in parentheses.
        String members = Gui.All(review, JTextArea.class).get(0).getText();
        assertTrue(members, members.contains("Planner, Pat     (Administrator)") && members.contains("Lee, Sam     (Scheduler)"));
        Gui.Click(review, "OK");
        Gui.Closed(review);

        // A synced group is only marked. The pane asks first, the row stays, and the first status
        // in column 3 becomes To be deleted.
        Gui.Command(panel.fTable, panel, 0, "Delete");
        assertEquals("Mark this to do for deletion?", Gui.Answer("Yes"));
        assertEquals("To be deleted", Gui.Column(panel.fTable, 3).split(",")[0]);
    }
}
