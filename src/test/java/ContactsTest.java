/*
 * Exercises the Contacts tab as a user would: contacts are made through New Record, and the table
 * is read column by column after category and letter filters, sorting, edits, deletes and Clear
 * All. Each test starts the application with no user settings and uses the contacts panel
 * Gui.Categories returns. Restarts check that saves, deletes and Clear All persist; after one, the
 * panel field must be read again from the new window.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;

import org.junit.Before;
import org.junit.Test;

/**
 * The Contacts tab, used through its menu, dialog, filters and table as a new user would.
 */
public class ContactsTest
{
    /**
     * Index of the Contacts tab passed to Gui.Menu.
     */
    static final int kTab = 3;
    ContactsPanel panel;

    @Before
    public void setUp() throws Exception
    {
        Gui.Start();
        panel = Gui.Categories().fContactsPanel;
    }

    /** Makes a contact through New Record; category is the index in the dialog's combo. */
    void NewContact(String first, String last, String email, int category) throws Exception
    {
        Gui.Menu(kTab, "New Record");
        JDialog d = Gui.Dialog("New Contact");
        Gui.Type(d, "First*", first);
        Gui.Type(d, "Last*", last);
        Gui.Type(d, "EMail*", email);
        // Index 1 saves a contact as Family and 2 as Work, as the category column shows in
        // CategoryLetterAndNameOrderChooseTheRows.
        Gui.Edt(() -> Gui.All(d, CategoryCombo.class).get(0).fCombo.setSelectedIndex(category));
        Gui.Click(d, "OK");
        Gui.Closed(d);
    }

    @Test
    public void NewRecordAsksForARequiredFieldThenShowsTheContactAsNew() throws Exception
    {
        Gui.Menu(kTab, "New Record");
        JDialog d = Gui.Dialog("New Contact");
        // With every starred field empty the dialog refuses to save; Company alone is then enough.
        Gui.Click(d, "OK");
        assertEquals("Please fill in at least one of required field.", Gui.Answer("OK"));
        Gui.Type(d, "Company*", "Acme");
        Gui.Click(d, "OK");
        Gui.Closed(d);
        assertEquals("Acme", Gui.Column(panel.fTable, 1));
        // A contact not yet synced shows New in column 5.
        assertEquals("New", Gui.Column(panel.fTable, 5));
    }

    @Test
    public void CategoryLetterAndNameOrderChooseTheRows() throws Exception
    {
        NewContact("Jane", "Doe", "jane@example.org", 1);
        NewContact("Sam", "Lee", "sam@example.org", 2);
        // Sorted by last name, the name column reads "Last, First" in last-name order.
        assertEquals("Doe, Jane,Lee, Sam", Gui.Column(panel.fTable, 0));
        assertEquals("Family,Work", Gui.Column(panel.fTable, 4));

        Gui.Edt(() -> panel.categoryCombo.setSelectedIndex(3));     // All, Unfiled, Family, Work
        assertEquals("Lee, Sam", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.categoryCombo.setSelectedIndex(0));
        // While sorting by last name the letter filter reads the last name, so D keeps only Doe.
        Gui.Letter(panel.fAlphaPanel, 'D');
        assertEquals("Doe, Jane", Gui.Column(panel.fTable, 0));
        Gui.Edt(() -> panel.sortbyCombo.setSelectedIndex(0));      // first name: the letter now reads it
        // Sorting by first name, no first name starts with D, so the table is empty.
        assertEquals("", Gui.Column(panel.fTable, 0));
        Gui.Letter(panel.fAlphaPanel, 'S');
        assertEquals("Sam Lee", Gui.Column(panel.fTable, 0));
        // A blank letter lifts the letter filter and shows both rows.
        Gui.Letter(panel.fAlphaPanel, ' ');
        assertEquals("Jane Doe,Sam Lee", Gui.Column(panel.fTable, 0));
    }

    @Test
    public void ColumnSortEditDeleteAndClearAllKeepTheRowsRight() throws Exception
    {
        NewContact("Ann", "Avery", "ann@example.org", 0);
        NewContact("Bob", "Brown", "bob@example.org", 0);
        NewContact("Cy", "Cole", "cy@example.org", 0);
        Gui.Header(panel.fTable, 0);            // the sorted column again: the other direction
        assertEquals("Cole, Cy,Brown, Bob,Avery, Ann", Gui.Column(panel.fTable, 0));

        // Row 1 is Brown in the reversed order, and only its company column changes.
        Gui.DoubleClick(panel.fTable, 1);
        JDialog d = Gui.Dialog("Edit Contact");
        Gui.Type(d, "Company*", "Initech");
        Gui.Click(d, "OK");
        Gui.Closed(d);
        assertEquals(",Initech,", Gui.Column(panel.fTable, 1));

        Gui.Command(panel.fTable, panel, 1, "Delete");   // a contact never synced goes at once
        Gui.Idle();
        assertEquals("Cole, Cy,Avery, Ann", Gui.Column(panel.fTable, 0));
        // The email column confirms the whole row went, not only its name.
        assertEquals("cy@example.org,ann@example.org", Gui.Column(panel.fTable, 2));

        // The two remaining rows come back in the same order after a restart.
        Gui.Restart();
        panel = Gui.sol.fContactsPanel;
        assertEquals("Cole, Cy,Avery, Ann", Gui.Column(panel.fTable, 0));

        Gui.Menu(kTab, "Clear All");
        assertEquals("Do you really want to clear every contact?", Gui.Answer("Yes"));
        assertEquals(0, panel.fTable.getRowCount());
    }

    @Test
    public void ClearAllLastsARestart() throws Exception
    {
        NewContact("Ann", "Avery", "ann@example.org", 0);
        NewContact("Bob", "Brown", "bob@example.org", 0);
        Gui.Menu(kTab, "Clear All");
        // No keeps both contacts across a restart; Yes clears them for good.
        Gui.Answer("No");
        assertEquals(2, Gui.Restart().fContactsPanel.fTable.getRowCount());
        Gui.Menu(kTab, "Clear All");
        Gui.Answer("Yes");
        assertEquals(0, Gui.Restart().fContactsPanel.fTable.getRowCount());
    }
}
