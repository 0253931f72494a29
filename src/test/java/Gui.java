import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Drives the program as a user would: starts it on a fresh ScheduleOfflineData, reaches its menu,
 * and fills and answers its modal dialogs from the test thread.
 */
class Gui
{
    static ScheduleOnline sol;

    /**
     * Starts the program on an empty data folder with these settings lines.
     */
    static ScheduleOnline Start(String... settings) throws Exception
    {
        Delete(new File("ScheduleOfflineData"));
        new File("ScheduleOfflineData").mkdirs();
        try (FileWriter out = new FileWriter(Preferences.kPath))
        {
            for (String line : settings)
                out.write(line + "\n");
        }
        return Restart();
    }

    /**
     * Closes the window and starts the program again on the same data.
     */
    static ScheduleOnline Restart() throws Exception
    {
        Edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            ScheduleOnline.ReadData();
            sol = new ScheduleOnline();
            sol.setVisible(true);
        });
        return sol;
    }

    static com.sun.net.httpserver.HttpServer server;

    /**
     * Starts a new planner's stand-in on a free port and gives the settings lines that point
     * the program at it as Pat Planner (person 1 of its seed).
     */
    static String[] Server() throws Exception
    {
        if (server != null)
            server.stop(0);
        server = PlannerServer.Start(0, new File(System.getProperty("basedir", "../.."), "stubs/seed.txt").getPath());
        return new String[] {"subscription=1", "url=localhost:" + server.getAddress().getPort(),
            "peopleID=1", "firstName=Pat", "lastName=Planner", "email=pat@example.org"};
    }

    /** Synchronizes through the File menu and waits until it is done. */
    static void Sync() throws Exception
    {
        Menu(0, "Synchronize");
        Idle();
    }

    /**
     * Gives the program the contact categories Family (11) and Work (12) and the to-do categories
     * Errands (21) and Projects (22), as a sync would, and starts it again.
     */
    static ScheduleOnline Categories() throws Exception
    {
        SOLVector contactCats = new SOLVector(0, 10), toDoCats = new SOLVector(0, 10);
        contactCats.addElement(new SOLRecord(11, "Family"));
        contactCats.addElement(new SOLRecord(12, "Work"));
        toDoCats.addElement(new SOLRecord(21, "Errands"));
        toDoCats.addElement(new SOLRecord(22, "Projects"));
        ScheduleOnline.WriteVector(contactCats, "ScheduleOfflineData/ContactCategories.data");
        ScheduleOnline.WriteVector(toDoCats, "ScheduleOfflineData/ToDoCategories.data");
        return Restart();
    }

    /**
     * Gives the program the contact Sam Lee, a member of the planner (person 2), as a sync leaves
     * him.
     */
    static void Sam() throws Exception
    {
        Contact sam = new Contact(1001);
        sam.firstName = "Sam";
        sam.lastName = "Lee";
        sam.defaultEmail = sam.workEMail = "sam@example.org";
        sam.peopleID = 2;
        ScheduleOnline.fContacts.addElement(sam);
        ScheduleOnline.WriteVector(ScheduleOnline.fContacts, "ScheduleOfflineData/Contacts.data");
    }

    /** The values of one column, top row first, joined by commas. */
    static String Column(JTable table, int col) throws Exception
    {
        StringBuilder values = new StringBuilder();
        Edt(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                values.append(r > 0 ? "," : "").append(table.getValueAt(r, col));
        });
        return values.toString();
    }

    static void Delete(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                Delete(c);
        f.delete();
    }

    interface Step
    {
        void run() throws Exception;
    }

    /** Runs on the event thread and waits for it; not for a step that opens a modal dialog. */
    static void Edt(Step step) throws Exception
    {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                step.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /** Runs on the event thread without waiting, as a click that opens a modal dialog does. */
    static void Later(Runnable step)
    {
        SwingUtilities.invokeLater(step);
    }

    static void Idle() throws Exception
    {
        Edt(() -> {});
    }

    /** Shows the tab, then picks the File menu's item. */
    static void Menu(int tab, String item) throws Exception
    {
        Edt(() -> sol.fTabs.setSelectedIndex(tab));
        JMenuItem menuItem = null;
        for (Component c : sol.getJMenuBar().getMenu(0).getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(item))
                menuItem = (JMenuItem)c;
        JMenuItem chosen = menuItem;
        Later(() -> chosen.doClick(0));
    }

    /** The showing dialog with this title, waited for. */
    static JDialog Dialog(String title) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                    return (JDialog)w;
            Thread.sleep(50);
        }
        fail("no dialog " + title);
        return null;
    }

    static void Closed(JDialog dialog) throws Exception
    {
        for (int i = 0; i < 200 && dialog.isShowing(); i++)
            Thread.sleep(50);
        Idle();
    }

    /** Answers the showing option pane with the button, and gives its message. */
    static String Answer(String button) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
            {
                List<JOptionPane> panes = All((Container)w, JOptionPane.class);
                if (w.isShowing() && panes.size() > 0)
                {
                    String message = String.valueOf(panes.get(0).getMessage());
                    Click((Container)w, button);
                    Closed((JDialog)w);
                    return message;
                }
            }
            Thread.sleep(50);
        }
        fail("no message");
        return null;
    }

    static <T> List<T> All(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(All((Container)child, type));
        }
        return found;
    }

    static AbstractButton Button(Container c, String text)
    {
        for (AbstractButton b : All(c, AbstractButton.class))
            if (text.equals(b.getText()) || text.equals(b.getText().trim()))
                return b;
        fail("no button " + text);
        return null;
    }

    /** Clicks without waiting, since the click may open a modal dialog. */
    static void Click(Container c, String text)
    {
        AbstractButton b = Button(c, text);
        Later(() -> b.doClick(0));
    }

    /** Sets the field that stands beside this label: a text field, area or combo. */
    static void Type(Container c, String label, String text) throws Exception
    {
        for (JLabel l : All(c, JLabel.class))
            if (label.equals(l.getText()))
            {
                Container row = l.getParent();
                Object field = All(row, javax.swing.text.JTextComponent.class).size() > 0
                    ? All(row, javax.swing.text.JTextComponent.class).get(0) : null;
                assertNotNull(label, field);
                Edt(() -> ((javax.swing.text.JTextComponent)field).setText(text));
                return;
            }
        fail("no field " + label);
    }

    /** A click of the mouse on the component; it may open a modal dialog, so it is not waited for. */
    static void Mouse(Component c, int x, int y, int clicks)
    {
        Later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    /** Selects the table row and double-clicks it. */
    static void DoubleClick(JTable table, int row) throws Exception
    {
        Edt(() -> table.setRowSelectionInterval(row, row));
        Mouse(table, 5, table.getCellRect(row, 0, true).y + 3, 2);
    }

    /** Selects the table row and gives the panel a popup menu command; it may open a dialog, so it is not waited for. */
    static void Command(JTable table, ActionListener panel, int row, String command) throws Exception
    {
        Edt(() -> table.setRowSelectionInterval(row, row));
        Later(() -> panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Clicks the header of the table's column. */
    static void Header(JTable table, int column) throws Exception
    {
        Mouse(table.getTableHeader(), table.getTableHeader().getHeaderRect(column).x + 3, 3, 1);
        Idle();
    }

    /** Clicks the letter (or ' ' for View All) of a tab's alphabet line. */
    static void Letter(Component alphaPanel, char letter) throws Exception
    {
        Mouse(alphaPanel, letter == ' ' ? 10 : 51 + (letter - 'A') * 14, 12, 1);
        Idle();
    }
}
