/*
 * Drives the To Do tab end to end through its GUI. setUp starts the program signed in as person 1
 * and keeps the To Do panel. Each test then works the menus, dialogs, category combo, letter
 * filter and table popup through Gui. It checks the rows through Gui.Column, which the assertions
 * show as comma-joined cell text, and checks the stored list ScheduleOnline.fToDos.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;

import org.junit.Before;
import org.junit.Test;

/**
 * The To Do tab, used through its menu, dialog, filters and table.
 */
public class ToDoTest
{
    /**
     * Tab index that Gui.Menu uses to reach the To Do tab's menu.
     */
    static final int kTab = 2;
    ToDoPanel panel;

    /**
     * Runs before each test, so every test starts signed in as person 1 with a freshly taken
     * panel; tests that restart must reassign panel themselves.
     */
    @Before
    public void setUp() throws Exception
    {
        Gui.Start("peopleID=1", "firstName=Pat", "lastName=Planner", "email=pat@example.org");
        Gui.Sam();
        panel = Gui.Categories().fToDoPanel;
    }

    /** Makes a to do through New Record with the given topic and category index. */
    void NewToDo(String topic, int category) throws Exception
    {
        // The category index counts within the dialog's combo, where the assertions show 0 is
        // Unfiled, 1 Errands and 2 Projects.
        Gui.Menu(kTab, "New Record");
        JDialog d = Gui.Dialog("New To Do");
        Gui.Type(d, "Topic", topic);
        // Swing components are changed on the event thread through Gui.Edt.
        Gui.Edt(() -> Gui.All(d, CategoryCombo.class).get(0).fCombo.setSelectedIndex(category));
        Gui.Click(d, "OK");
        Gui.Closed(d);
    }

    @Test
    public void NewRecordKeepsPriorityDueDateCategoryAndAssigneesAcrossARestart() throws Exception
    {
        Gui.Menu(kTab, "New Record");
        JDialog d = Gui.Dialog("New To Do");
        // OK with an empty topic must raise the message answered below and leave the dialog open,
        // so the topic can still be typed afterwards.
        Gui.Click(d, "OK");
        assertEquals("Please enter the name.", Gui.Answer("OK"));
        Gui.Type(d, "Topic", "Plan the trip");
        ToDoPanel.ToDoDialog dialog = (ToDoPanel.ToDoDialog)d;
        Gui.Edt(() -> {
            dialog.catCombo.fCombo.setSelectedIndex(1);            // Errands
            dialog.priorityCombo.fCombo.setSelectedIndex(1);       // High
            // Combo indexes count from 0: month 5 is June (Calendar.MONTH 5 below) and day 14 is
            // the 15th; year index 3 is expected back as fStartYear + 1.
            dialog.dueMonCombo.setSelectedIndex(5);
            dialog.dueDayCombo.setSelectedIndex(14);               // June 15
            dialog.dueYearCombo.setSelectedIndex(3);               // next year
            ((JList)Gui.All(dialog.memberPanel, JList.class).get(0)).setSelectedIndex(0);
        });
        Gui.Click(d, ">");                                         // Sam, beside the user
        Gui.Idle();
        Gui.Click(d, "OK");
        Gui.Closed(d);

        // Everything checked after the restart must have been saved and read back, not just held
        // by the old window.
        Gui.Restart();
        panel = Gui.sol.fToDoPanel;
        assertEquals("Plan the trip|High|Open|New", Gui.Column(panel.fTable, 0) + "|" + Gui.Column(panel.fTable, 1)
            + "|" + Gui.Column(panel.fTable, 2) + "|" + Gui.Column(panel.fTable, 4));
        ToDo todo = (ToDo)ScheduleOnline.fToDos.elementAt(0);
        assertEquals("Errands", todo.catName);
        assertEquals("1,2", todo.assigneeIDs);
        // Read in GMT, so the month and day are checked as the due date is stored, whatever the
        // machine's zone.
        java.util.GregorianCalendar due = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("GMT"));
        due.setTime(todo.endDate);
        assertEquals(5, due.get(java.util.Calendar.MONTH));
        assertEquals(15, due.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(dialog.fStartYear + 1, due.get(java.util.Calendar.YEAR));
    }

    @Test
    public void CategoryAndLetterFilterThenEditDeleteAndClearAll() throws Exception
    {
        NewToDo("Buy milk", 1);
        NewToDo("Write report", 2);
        NewToDo("Book flights", 0);
        // The rows come back sorted by topic, not in the order they were made.
        assertEquals("Book flights,Buy milk,Write report", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.categoryCombo.setSelectedIndex(3));      // All, Unfiled, Errands, Projects
        assertEquals("Write report", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.categoryCombo.setSelectedIndex(1));
        assertEquals("Book flights", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.categoryCombo.setSelectedIndex(0));
        // Letter B leaves only topics starting with B, so row 1 below is "Buy milk".
        Gui.Letter(panel.fAlphaPanel, 'B');
        assertEquals("Book flights,Buy milk", Gui.Column(panel.fTable, 0));

        Gui.DoubleClick(panel.fTable, 1);
        JDialog d = Gui.Dialog("Edit To Do");
        Gui.Type(d, "Topic", "Buy bread");
        Gui.Click(d, "OK");
        Gui.Closed(d);
        assertEquals("Book flights,Buy bread", Gui.Column(panel.fTable, 0));

        // Row 0 is "Book flights" under the B filter, which still holds after the delete.
        Gui.Command(panel.fTable, panel, 0, "Delete");
        Gui.Idle();
        assertEquals("Buy bread", Gui.Column(panel.fTable, 0));
        // The letter ' ' brings back every remaining row.
        Gui.Letter(panel.fAlphaPanel, ' ');
        assertEquals("Buy bread,Write report", Gui.Column(panel.fTable, 0));

        Gui.Menu(kTab, "Clear All");
        assertEquals("Do you really want to remove every To Do?", Gui.Answer("Yes"));
        assertEquals(0, panel.fTable.getRowCount());
        assertTrue(ScheduleOnline.fToDos.isEmpty());
    }

    @Test
    public void EditingWestOfGmtKeepsTheDueDay() throws Exception
    {
        // Restarts in a zone west of GMT; saving the edit unchanged must leave endDate at the same
        // millisecond.
        panel = Gui.Start("peopleID=1", "firstName=Pat", "zone=America/New_York").fToDoPanel;
        NewToDo("Taxes", 0);
        long due = ((ToDo)ScheduleOnline.fToDos.elementAt(0)).endDate.getTime();
        Gui.DoubleClick(panel.fTable, 0);
        JDialog d = Gui.Dialog("Edit To Do");
        Gui.Click(d, "OK");
        Gui.Closed(d);
        assertEquals(due, ((ToDo)ScheduleOnline.fToDos.elementAt(0)).endDate.getTime());
    }

    @Test
    public void ThePopupMenuAlsoComesWhenTheTriggerIsARelease() throws Exception
    {
        NewToDo("Taxes", 0);
        // A right-button release with popupTrigger set to true, as on platforms that signal the
        // popup on release.
        Gui.Edt(() -> panel.fTable.dispatchEvent(new MouseEvent(panel.fTable, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        boolean shown = false;
        // The popup is looked for in every open window, and counts only if it is showing and has
        // an Edit item.
        for (Window w : Window.getWindows())
            for (JPopupMenu popup : Gui.All(w, JPopupMenu.class))
                shown |= popup.isShowing() && Gui.Button(popup, "Edit") != null;
        assertTrue(shown);
    }
}
