/*
 * Keeps the program's shared data in static fields, loads it from serialized files, and builds the
 * main window with its five tabs and File menu. main runs on the Swing event thread: ReadData
 * fills fPrefs and every list before the window is built, and the constructor sets fSOL.
 * FindEventsForMonth expands each event's recurrence through Occurs into one list of occurrences
 * per day for the calendar. Synchronize exchanges records with a server over HTTP through the
 * panels, then saves every list with WriteData and redraws the month.
 */
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The main window: the calendar and the four record tabs over the data kept in
 * ScheduleOfflineData/, and the menu that makes, clears and synchronizes records.
 */
public class ScheduleOnline extends JFrame implements ActionListener
{
    static final String kDataDir = "ScheduleOfflineData/";
    /**
     * The day arithmetic here assumes every day is exactly this long, which holds because dates
     * are handled in GMT.
     */
    static final long kDay = 24 * 60 * 60 * 1000L;

    static ScheduleOnline fSOL;
    static Preferences fPrefs;
    static Debug fDebug = new Debug();
    static long fUserPID;
    static SOLVector fContacts, fToDos, fEvents, fPeople;
    /**
     * fPeopleIndices and fPeople are parallel: position i in one matches position i in the other,
     * and they are saved and loaded together.
     */
    static Vector fPeopleIndices;           // the people ids, as strings, at the positions of fPeople
    static SOLVector fContactCategories, fToDoCategories;
    static SOLVector fBusinesses, fCommunities, fSharedgrps, fPersonalgrps, fDepartments;

    CalendarPanel fCalendarPanel;
    EventsPanel fEventsPanel;
    ToDoPanel fToDoPanel;
    ContactsPanel fContactsPanel;
    GroupPanel fGroupPanel;
    JTabbedPane fTabs;

    public static void main(String[] args)
    {
        // Both the data loading and the window construction run on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ReadData();
                new ScheduleOnline().setVisible(true);
            }
        });
    }

    /**
     * Reads the settings and every list kept on this machine; a list without a file starts empty.
     */
    static void ReadData()
    {
        // The directory is created before anything is read so that later writes can rely on it;
        // the call does nothing if it already exists.
        new File(kDataDir).mkdirs();
        fPrefs = new Preferences();
        fUserPID = fPrefs.peopleID;
        fContacts = ReadVector("Contacts.data");
        fToDos = ReadVector("ToDos.data");
        fEvents = ReadVector("Events.data");
        fContactCategories = ReadVector("ContactCategories.data");
        fToDoCategories = ReadVector("ToDoCategories.data");
        ReadGroups();
        fPeople = new SOLVector(0, 10);
        fPeopleIndices = new Vector(0, 10);
        // People.data holds two objects in the order WriteVectors writes them; the empty defaults
        // above remain if the file cannot be opened.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(kDataDir + "People.data")))
        {
            fPeople = (SOLVector)in.readObject();
            fPeopleIndices = (Vector)in.readObject();
        }
        catch(IOException | ClassNotFoundException e)
        {
            // no people yet
        }
    }

    /**
     * Reads the group lists as WriteGroups saved them.
     */
    static void ReadGroups()
    {
        fBusinesses = ReadVector("Businesses.data");
        fCommunities = ReadVector("Communities.data");
        fSharedgrps = ReadVector("SharedGroups.data");
        fPersonalgrps = ReadVector("PersonalGroups.data");
        fDepartments = ReadVector("Departments.data");
    }

    private static SOLVector ReadVector(String name)
    {
        // Any failure, such as a missing file or an unknown class, yields an empty list with a
        // capacity increment of 10.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(kDataDir + name)))
        {
            return (SOLVector)in.readObject();
        }
        catch(IOException | ClassNotFoundException e)
        {
            return new SOLVector(0, 10);
        }
    }

    public static void WriteVector(Vector v, String path)
    {
        WriteVectors(v, null, path);
    }

    /**
     * Writes both vectors, in this order, to one file; v2 may be null.
     */
    public static void WriteVectors(Vector v1, Vector v2, String path)
    {
        // The file is overwritten; write failures are only printed, and the lists in memory stay
        // as they are.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path)))
        {
            out.writeObject(v1);
            if (v2 != null)
                out.writeObject(v2);
        }
        catch(IOException e)
        {
            System.err.println("IO: " + e);
        }
    }

    /**
     * Saves every list, as ReadData reads them.
     */
    static void WriteData()
    {
        WriteVector(fContacts, kDataDir + "Contacts.data");
        WriteVector(fToDos, kDataDir + "ToDos.data");
        WriteVector(fEvents, kDataDir + "Events.data");
        WriteVector(fContactCategories, kDataDir + "ContactCategories.data");
        WriteVector(fToDoCategories, kDataDir + "ToDoCategories.data");
        WriteVectors(fPeople, fPeopleIndices, kDataDir + "People.data");
        WriteGroups();
    }

    static void WriteGroups()
    {
        WriteVector(fBusinesses, kDataDir + "Businesses.data");
        WriteVector(fCommunities, kDataDir + "Communities.data");
        WriteVector(fSharedgrps, kDataDir + "SharedGroups.data");
        WriteVector(fPersonalgrps, kDataDir + "PersonalGroups.data");
        WriteVector(fDepartments, kDataDir + "Departments.data");
    }

    public static void PositionDialog(Window dialog)
    {
        // fSOL is null until the constructor runs; in that case setLocationRelativeTo centers the
        // dialog on the screen.
        dialog.setLocationRelativeTo(fSOL);
    }

    public static int DaysInMonth(int month1, int year)
    {
        // month1 is 1-based while GregorianCalendar months are 0-based, hence the minus 1;
        // February of a leap year gives 29.
        return new GregorianCalendar(year, month1 - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * groupID 0 takes every calendar, 10 the Personal one, 1 any business, 2 any community, 3 any
     * personal or shared group; any other value that group alone.
     */
    static boolean InCalendar(long eventGroup, long groupID)
    {
        if (groupID == 0)
            return true;
        if (groupID == 1)
            return fBusinesses.FindIndexOfObjectByID(eventGroup) >= 0;
        if (groupID == 2)
            return fCommunities.FindIndexOfObjectByID(eventGroup) >= 0;
        // Group 3 covers two lists, personal groups and shared groups.
        if (groupID == 3)
            return fPersonalgrps.FindIndexOfObjectByID(eventGroup) >= 0 || fSharedgrps.FindIndexOfObjectByID(eventGroup) >= 0;
        // Any other id, 10 included, needs an exact match.
        return eventGroup == groupID;
    }

    private static GregorianCalendar GMT(long time)
    {
        // GMT keeps calendar fields aligned with midnights computed by kDay arithmetic.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(time);
        return cal;
    }

    /**
     * Whether the recurrence, as RecurrenceDlg writes it, has an occurrence on day, the midnight
     * of a date that is not before start.
     */
    static boolean Occurs(String recurrence, long start, long day)
    {
        // The fields are parsed as in RecurrenceDlg; fields the string lacks stay 0.
        String[] r = recurrence.split("\\|");
        int[] f = new int[6];
        for (int i = 0; i < r.length && i < 6; i++)
            f[i] = Integer.parseInt(r[i]);
        GregorianCalendar s = GMT(start), d = GMT(day);
        int dom = d.get(Calendar.DAY_OF_MONTH);
        int lastDom = d.getActualMaximum(Calendar.DAY_OF_MONTH);
        // This counts whole calendar months from start to day; a start in November and a day in
        // February of the next year give 12 + 1 - 10 = 3.
        int months = (d.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - s.get(Calendar.MONTH);
        switch (f[0])
        {
        case 1:
            // A daily rule matches when the whole days since start are a multiple of the interval,
            // so every 3 days matches 6 days later; max(…, 1) keeps a 0 interval from dividing by
            // zero.
            return ((day - start) / kDay) % Math.max(f[1], 1) == 0;
        case 2:
            // Each midnight minus (DAY_OF_WEEK - 1) days is the Sunday of its week, so weeks
            // counts the whole weeks between those Sundays; for a start on a Wednesday and a
            // Monday 12 days later, the Sundays are 14 days apart, giving 2.
            long weeks = ((day - (d.get(Calendar.DAY_OF_WEEK) - 1) * kDay) - (start - (s.get(Calendar.DAY_OF_WEEK) - 1) * kDay)) / (7 * kDay);
            return weeks % Math.max(f[1], 1) == 0 && r[2].charAt(d.get(Calendar.DAY_OF_WEEK) - 1) == '1';
        case 3:
            // In mode 1 the day is clamped, so day 31 matches the last day of shorter months.
            if (f[1] == 1)
                return months % Math.max(f[3], 1) == 0 && dom == Math.min(f[2], lastDom);
            // The value 13 means every f[5] months counted from the start month; any other value
            // names one fixed month, 1-based.
            boolean inMonth = f[4] == 13 ? months % Math.max(f[5], 1) == 0 : d.get(Calendar.MONTH) == f[4] - 1;
            // A weekday of 7 is Sunday, and others map by +1 onto Calendar's Sunday-first
            // numbering; (dom - 1) / 7 + 1 is which occurrence of its weekday the day is, for
            // example 3 for the 15th.
            return inMonth && d.get(Calendar.DAY_OF_WEEK) == (f[3] == 7 ? Calendar.SUNDAY : f[3] + 1) && (dom - 1) / 7 + 1 == f[2];
        case 4:
            // A yearly rule uses the start's day of month, clamped, so a start on February 29
            // matches February 28 in other years.
            return months % (12 * Math.max(f[1], 1)) == 0 && dom == Math.min(s.get(Calendar.DAY_OF_MONTH), lastDom);
        default:
            // A single item, or an unknown period, occurs only on its start day.
            return day == start;
        }
    }

    /**
     * One Vector of SmallEvent per day of the month, indexed by day-1: every occurrence of an
     * event not marked deleted whose calendar fits groupID, on each day it covers. All in GMT.
     */
    public static Vector[] FindEventsForMonth(long groupID, int month0, int year)
    {
        // month0 is 0-based, while DaysInMonth takes a 1-based month.
        int days = DaysInMonth(month0 + 1, year);
        Vector[] month = new Vector[days];
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // clear zeroes the time fields, so monthStart is exactly midnight GMT on the 1st.
        cal.clear();
        cal.set(year, month0, 1);
        long monthStart = cal.getTimeInMillis();
        for (int i = 0; i < fEvents.size(); i++)
        {
            CalEvent ev = (CalEvent)fEvents.elementAt(i);
            if (ev.deleted || !InCalendar(ev.groupID, groupID))
                continue;
            long duration = ev.durationMinutes * 60000L;
            long start = ev.startDate.getTime() - Math.floorMod(ev.startDate.getTime(), kDay);
            // a recurring all-day item's endDate is the midnight after its last day
            long end = ev.recurrence.startsWith("0|") ? start : ev.endDate.getTime() - (ev.allDay ? 1 : 0);
            // The scan starts duration / kDay + 1 days before the month, so occurrences that begin
            // earlier and run into it are caught; a 30-hour item starts the scan 2 days early.
            long first = Math.max(start, monthStart - (duration / kDay + 1) * kDay);
            // Scanning stops at the event's last day or at the end of the month, whichever comes
            // first.
            for (long day = first; day <= end && day < monthStart + days * kDay; day += kDay)
            {
                if (!Occurs(ev.recurrence, start, day))
                    continue;
                long st = day + Math.floorMod(ev.startTime.getTime(), kDay);
                long en = st + duration;
                for (int n = 0; n < days; n++)
                {
                    long dayStart = monthStart + n * kDay;
                    // This is an overlap test against each day of the month; max(en, st + 1) lets
                    // a zero-length item count on its start day, and an item spanning several days
                    // is added to each of them.
                    if (st < dayStart + kDay && Math.max(en, st + 1) > dayStart)
                    {
                        if (month[n] == null)
                            month[n] = new Vector(0, 5);
                        // SmallEvent keeps i, the position in fEvents, alongside the occurrence's
                        // own start and end.
                        month[n].addElement(new SmallEvent(i, ev.name, ev.eventType, new Date(st), new Date(en)));
                    }
                }
            }
        }
        return month;
    }

    public ScheduleOnline()
    {
        super("ScheduleOnline");
        // fSOL is set first so that anything reaching it through the static field during
        // construction, such as PositionDialog, finds this window.
        fSOL = this;
        fCalendarPanel = new CalendarPanel(this);
        fEventsPanel = new EventsPanel(this);
        fToDoPanel = new ToDoPanel(this);
        fContactsPanel = new ContactsPanel(this);
        fGroupPanel = new GroupPanel(this);
        fTabs = new JTabbedPane();
        fTabs.addTab("Calendar", fCalendarPanel);
        fTabs.addTab("Meetings & Tasks", fEventsPanel);
        fTabs.addTab("To Do", fToDoPanel);
        fTabs.addTab("Contacts", fContactsPanel);
        fTabs.addTab("Groups", fGroupPanel);
        getContentPane().add(fTabs);

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        // Each item's action command equals its label, which is what actionPerformed compares.
        String[] commands = {"New Record", "Clear All", "Synchronize", "Quit"};
        for (int i = 0; i < commands.length; i++)
        {
            JMenuItem item = menu.add(commands[i]);
            item.setActionCommand(commands[i]);
            item.addActionListener(this);
        }
        menuBar.add(menu);
        setJMenuBar(menuBar);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(920, 680);
    }

    /**
     * New Record and Clear All go to the panel of the tab on show; after Clear All the lists are
     * saved.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Synchronize runs here on the event thread, so the window does not respond until it
        // returns.
        if (cmd.equals("Synchronize"))
            Synchronize();
        else if (cmd.equals("Quit"))
            System.exit(0);
        else
            ((ActionListener)fTabs.getSelectedComponent()).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
        // Clear All is followed by a save, so the cleared lists persist on disk.
        if (cmd.equals("Clear All"))
            WriteData();
    }

    private void QueryCategories(SAXParser parser, String header, URL url, String type, SOLVector categories) throws Exception
    {
        URLConnection conn = url.openConnection();
        // setDoOutput makes the request carry a body, which is written before the response is
        // read.
        conn.setDoOutput(true);
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        out.println("version=1.2.2&" + header + "<category_query_b type='" + type + "'/></scheduleonline_api>");
        out.close();
        // The whole answer is read before parsing, and CategoryParser fills the given category
        // list from it.
        byte[] answer = conn.getInputStream().readAllBytes();
        parser.parse(new InputSource(new ByteArrayInputStream(answer)), new CategoryParser(categories));
    }

    /**
     * Sends what changed here and reads back every list from the server, as the sync settings say
     * (0 none, 1 from the server, 2 both ways), then saves the lists. A list whose changes could
     * not all be sent is not read back, so they stay here for the next sync.
     */
    public void Synchronize()
    {
        try
        {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            String header = "<scheduleonline_api p_id='" + fUserPID + "'>";
            // Subscription 0 uses the built-in host; any other value uses the host set in the
            // preferences.
            String host = fPrefs.subscription == 0 ? "www.planner-host.example" : fPrefs.url;
            URL url = new URL("http://" + host + "/scheduleonline_api.php");
            Date now = new Date();

            QueryCategories(parser, header, url, "contact", fContactCategories);
            QueryCategories(parser, header, url, "todo", fToDoCategories);
            fGroupPanel.SendWebDeletesAndQuery(parser, header, url);
            // With a sync setting below 2 nothing is sent and sent stays true; otherwise updates
            // are sent only if the adds succeeded, and a false result skips the query below.
            boolean sent = fPrefs.contactSync < 2 || (fContactsPanel.SendWebContactsToAdd() && fContactsPanel.SendWebContactsToUpdate());
            if (fPrefs.contactSync > 0 && sent)
                fContactsPanel.SendWebDeletesAndQuery(parser, header, url);
            sent = fPrefs.toDoSync < 2 || (fToDoPanel.SendWebToDosToAdd() && fToDoPanel.SendWebToDosToUpdate());
            if (fPrefs.toDoSync > 0 && sent)
                fToDoPanel.SendWebDeletesAndQuery(parser, header, url);
            // Events need the parser and now, which the sync-future setting compares against.
            sent = fPrefs.calendarSync < 2 || fEventsPanel.SendWebEventsToAdd(parser, header, url, now);
            if (fPrefs.calendarSync > 0 && sent)
                fEventsPanel.SendWebDeletesAndQuery(parser, header, url, now);
        }
        catch(Exception e)
        {
            // An exception skips every later step, but the lists are still saved and the calendar
            // redrawn below.
            System.err.println("Sync: " + e);
        }
        // This save runs whether or not the sync succeeded.
        WriteData();
        // The month's occurrence lists are rebuilt from the updated fEvents before repainting.
        fCalendarPanel.SetupMonth();
        fCalendarPanel.monthPanel.repaint();
    }
}
