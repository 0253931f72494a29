/*
 * Loads the user's settings from a properties file when constructed and saves them back with
 * Write, one key per field under the same names. The constructor reads every key with its own
 * default, so a missing file leaves each field at its default. Write stores every field that is
 * not null, so a later Preferences reads back what was written.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The user's settings, kept as key=value lines in ScheduleOfflineData/Preferences.txt. A missing
 * file or key takes its default.
 */
public class Preferences
{
    /**
     * kDataDir is a relative path, so the file is found relative to the working directory.
     */
    static final String kPath = ScheduleOnline.kDataDir + "Preferences.txt";

    TimeZone zone;              // null: the machine's zone
    String url;                 // host[:port] of the server when subscription is not 0
    int subscription;
    boolean syncFuture;         // meetings and tasks: sync only those that end after now
    int contactSync;            // 0 none, 1 from the server, 2 both ways
    int toDoSync;
    int calendarSync;
    int contactSort;
    boolean contactAsc;
    int toDoSort;
    boolean toDoAsc;
    int calendarSort;
    boolean calendarAsc;
    String firstName;
    String lastName;
    String email;
    /**
     * ScheduleOnline.ReadData copies this into fUserPID, which Synchronize sends as p_id; it
     * defaults to 0.
     */
    long peopleID;

    public Preferences()
    {
        Properties p = new Properties();
        // A missing file throws FileNotFoundException, an IOException, so the catch below covers
        // it and p stays empty.
        try (InputStream in = new FileInputStream(kPath))
        {
            p.load(in);
        }
        catch(IOException e)
        {
            // no settings yet: defaults
        }
        // A missing or empty key gives null, and Write saves null as an empty string, so the value
        // round-trips; an ID that TimeZone does not recognise yields GMT.
        String z = p.getProperty("zone", "");
        zone = z.length() > 0 ? TimeZone.getTimeZone(z) : null;
        url = p.getProperty("url");
        subscription = Integer.parseInt(p.getProperty("subscription", "0"));
        // Boolean.parseBoolean returns false for a missing key, so every boolean setting defaults
        // to false.
        syncFuture = Boolean.parseBoolean(p.getProperty("syncFuture"));
        // All three sync settings default to 2, both ways.
        contactSync = Integer.parseInt(p.getProperty("contactSync", "2"));
        toDoSync = Integer.parseInt(p.getProperty("toDoSync", "2"));
        calendarSync = Integer.parseInt(p.getProperty("calendarSync", "2"));
        contactSort = Integer.parseInt(p.getProperty("contactSort", "0"));
        contactAsc = Boolean.parseBoolean(p.getProperty("contactAsc"));
        toDoSort = Integer.parseInt(p.getProperty("toDoSort", "0"));
        toDoAsc = Boolean.parseBoolean(p.getProperty("toDoAsc"));
        calendarSort = Integer.parseInt(p.getProperty("calendarSort", "0"));
        calendarAsc = Boolean.parseBoolean(p.getProperty("calendarAsc"));
        firstName = p.getProperty("firstName");
        lastName = p.getProperty("lastName");
        email = p.getProperty("email");
        peopleID = Long.parseLong(p.getProperty("peopleID", "0"));
    }

    /**
     * Skipping null leaves the key out of the file, so getProperty returns null for it again on
     * the next load; primitive values are boxed here and never null.
     */
    private static void Put(Properties p, String key, Object value)
    {
        if (value != null)
            p.setProperty(key, String.valueOf(value));
    }

    public void Write()
    {
        Properties p = new Properties();
        Put(p, "zone", zone == null ? "" : zone.getID());
        Put(p, "url", url);
        Put(p, "subscription", subscription);
        Put(p, "syncFuture", syncFuture);
        Put(p, "contactSync", contactSync);
        Put(p, "toDoSync", toDoSync);
        Put(p, "calendarSync", calendarSync);
        Put(p, "contactSort", contactSort);
        Put(p, "contactAsc", contactAsc);
        Put(p, "toDoSort", toDoSort);
        Put(p, "toDoAsc", toDoAsc);
        Put(p, "calendarSort", calendarSort);
        Put(p, "calendarAsc", calendarAsc);
        Put(p, "firstName", firstName);
        Put(p, "lastName", lastName);
        Put(p, "email", email);
        Put(p, "peopleID", peopleID);
        // kPath contains a slash, so getParentFile is not null; mkdirs creates the data directory
        // if it is missing.
        new File(kPath).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(kPath))
        {
            p.store(out, "ScheduleOnline settings");
        }
        catch(IOException e)
        {
            // On failure the settings are only reported; the fields in memory are unchanged.
            System.err.println("IO: " + e);
        }
    }
}
