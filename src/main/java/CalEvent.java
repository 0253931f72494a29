/*
 * Models one calendar item (meeting, task, chat or event) and serialises it as the
 * scheduling_create XML request. The constructor sets up a one-hour, single-occurrence meeting on
 * today's date, and the package-private fields are then set directly. EventToPOST reads the shared
 * ScheduleOnline preferences and people lists while it builds the XML. Different compares two
 * events only through that XML text, so any field EventToPOST never writes does not count as a
 * change.
 */
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CalEvent extends SOLRecord
    implements Serializable
{

    /**
     * Starts as a meeting with no repeat period, 60 minutes long, on today's date, with startTime
     * and endTime at the epoch; when the preferences hold no zone, the JVM default zone decides
     * which day is today.
     */
    public CalEvent(long id)
    {
        this.id = id;
        eventType = MEETING;
        occurPeriod = NONE;
        recurrence = new String("0|");
        occurrDesc = new String("Single Occurrence");
        GregorianCalendar now;
        if(ScheduleOnline.fPrefs.zone == null)
            now = new GregorianCalendar();
        else
            now = new GregorianCalendar(ScheduleOnline.fPrefs.zone);
        GregorianCalendar midnight = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // Takes year, month and day from the user's zone and sets them at GMT midnight.
        // EventToPOST formats dates in GMT, so the posted day is the user's local day.
        midnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
        midnight.clear(Calendar.MILLISECOND);
        startDate = endDate = midnight.getTime();
        durationMinutes = 60;
        startTime = new Date(0L);
        endTime = new Date(0L);
        midnight = null;
        now = null;
        // One slot per day of the week, all false at the start.
        weekdays = new boolean[7];
    }

    /**
     * Escapes the five XML special characters so that names, descriptions and e-mails cannot break
     * the request markup, so "A&B" becomes "A&amp;B"; String.valueOf turns null into the text
     * "null".
     */
    private static String xmlText(String s)
    {
        String v = String.valueOf(s);
        StringBuffer out = new StringBuffer(v.length());
        for(int i = 0; i < v.length(); i++)
        {
            char c = v.charAt(i);
            switch(c)
            {
            case '&':
                out.append("&amp;");
                break;

            case '<':
                out.append("&lt;");
                break;

            case '>':
                out.append("&gt;");
                break;

            case '\'':
                out.append("&apos;");
                break;

            case '"':
                out.append("&quot;");
                break;

            default:
                out.append(c);
                break;
            }
        }
        return out.toString();
    }

    /**
     * Left-pads to two digits, so 7 gives "07"; any value that is already two or more characters
     * long, such as 12, -5 or 123, is returned unchanged.
     */
    String IntToXX(int aninteger)
    {
        String t = String.valueOf(aninteger);
        if(t.length() < 2)
            t = "0" + t;
        return t;
    }

    public String EventToPOST()
    {
        StringBuffer strbuf = new StringBuffer();
        // The M/d/yyyy pattern leaves month and day unpadded, so month 3, day 5 is written as 3/5
        // followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The type attribute indexes kEventType by eventType, so eventType must stay within 0-3;
        // chk_conflict is always sent as false.
        strbuf.append("<scheduling_create type='").append(kEventType[eventType]).append("' chk_conflict='false' sendmail='").append(String.valueOf(sendEMail)).append("'>");
        strbuf.append("<topic>").append(xmlText(name)).append("</topic>");
        strbuf.append("<description>").append(xmlText(desc)).append("</description>");
        strbuf.append("<start_date>").append(sdf.format(startDate)).append("</start_date>");
        strbuf.append("<end_date>").append(sdf.format(endDate)).append("</end_date>");
        if(allDay)
        {
            strbuf.append("<all_day/>");
        } else
        {
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            gc.setTime(startTime);
            // Reads in GMT to match the constructor. HOUR runs 0-11. Minutes are not padded:
            // 13:05 GMT gives "1:5:PM", and noon gives "0:0:PM".
            strbuf.append("<start_time>").append(gc.get(Calendar.HOUR)).append(":").append(gc.get(Calendar.MINUTE));
            if(gc.get(Calendar.AM_PM) == Calendar.PM)
                strbuf.append(":PM");
            else
                strbuf.append(":AM");
            strbuf.append("</start_time>");
        }
        // Splits durationMinutes into days, hours and minutes, so 1530 gives 1 day, 1 hour and 30
        // minutes. All-day events send only the day part, and a duration of zero yields an empty
        // duration element.
        int w = durationMinutes;
        int d = w / 1440;
        w -= d * 1440;
        int h = w / 60;
        w -= h * 60;
        int m = w;
        strbuf.append("<duration>");
        if(d > 0)
            strbuf.append("<day>").append(d).append("</day>");
        if(!allDay)
        {
            if(h > 0)
                strbuf.append("<hour>").append(h).append("</hour>");
            if(m > 0)
                strbuf.append("<minute>").append(m).append("</minute>");
        }
        strbuf.append("</duration>");
        // kOccurPeriod maps both NONE and DAILY to "day", so occurPeriod must stay within 0-4.
        strbuf.append("<occurrence every='").append(kOccurPeriod[occurPeriod]).append("'>");
        strbuf.append("<num_occurrence>").append(numOccurence).append("</num_occurrence>");
        strbuf.append("<recurrence>").append(xmlText(recurrence)).append("</recurrence>");
        strbuf.append("</occurrence>");
        // Attendees are sent only for meetings. attendeeIDs is comma-separated (null when never
        // set), and IDs missing from fPeopleIndices are skipped.
        if(eventType == MEETING && attendeeIDs != null)
        {
            StringTokenizer attParser = new StringTokenizer(attendeeIDs, ",");
            int ind;
            try
            {
                while(attParser.hasMoreTokens()) 
                {
                    // The token's position in fPeopleIndices is used to read fPeople, so the two
                    // lists must hold matching entries at the same index.
                    ind = ScheduleOnline.fPeopleIndices.indexOf(attParser.nextToken());
                    if(ind >= 0)
                    {
                        Assignee asn = (Assignee)ScheduleOnline.fPeople.elementAt(ind);
                        strbuf.append("<attendees action='add' id='").append(asn.peopleID).append("'>").append(xmlText(asn.defaultEmail)).append("</attendees>");
                        asn = null;
                    }
                }
            }
            catch(NoSuchElementException nsee) { }
            attParser = null;
        }
        if(autoMail)
            strbuf.append("<automail/>");
        // Setting showKind marks the event private.
        if(showKind)
            strbuf.append("<private/>");
        // A groupID of zero or below leaves the group out.
        if(groupID > 0L)
            strbuf.append("<group_id>").append(groupID).append("</group_id>");
        // delPeriod 1, 2 or 3 picks days, weeks or months as the unit for the count in
        // delInterval; any other value, such as 0, sends no autodel element.
        if(delPeriod > 0)
            switch(delPeriod)
            {
            case 1:
                strbuf.append("<autodel interval_type='days'>").append(delInterval).append("</autodel>");
                break;

            case 2:
                strbuf.append("<autodel interval_type='weeks'>").append(delInterval).append("</autodel>");
                break;

            case 3:
                strbuf.append("<autodel interval_type='months'>").append(delInterval).append("</autodel>");
                break;

            default:
                break;
            }
        // remind1 is the reminder count and remind2 its unit (1 for minutes, 2 for hours, 3 for
        // days); when remind1 is zero or the unit is unknown, no reminder is sent.
        if(remind1 > 0)
            switch(remind2)
            {
            case 1:
                strbuf.append("<reminder interval_type='minutes'>").append(remind1).append("</reminder>");
                break;

            case 2:
                strbuf.append("<reminder interval_type='hours'>").append(remind1).append("</reminder>");
                break;

            case 3:
                strbuf.append("<reminder interval_type='days'>").append(remind1).append("</reminder>");
                break;

            default:
                break;
            }
        strbuf.append("</scheduling_create>");
        sdf = null;
        return strbuf.toString();
    }

    /**
     * Always returns a new empty string.
     */
    public String POST_Comment()
    {
        return new String();
    }

    /**
     * Two events differ exactly when their POST strings differ, so endTime, warned, doNotBlock,
     * weekdays, ownerID and the other fields EventToPOST never writes are ignored; an argument
     * that is not a CalEvent makes the cast throw ClassCastException.
     */
    public boolean Different(Object webObj)
    {
        CalEvent event2 = (CalEvent)webObj;
        return !EventToPOST().equals(event2.EventToPOST());
    }

    long peopleID;
    long groupID;
    long ownerID;
    int eventType;
    int occurPeriod;
    int numOccurence;
    boolean allDay;
    boolean sendEMail;
    boolean autoMail;
    boolean warned;
    boolean doNotBlock;
    boolean showKind;
    boolean weekdays[];
    int durationMinutes;
    int remind1;
    int remind2;
    int delInterval;
    int delPeriod;
    String recurrence;
    String occurrDesc;
    String groupName;
    String desc;
    String attendeeIDs;
    Date startDate;
    Date endDate;
    Date startTime;
    Date endTime;
    /**
     * These values index kEventType.
     */
    static final int MEETING = 0;
    static final int TASK = 1;
    static final int CHAT = 2;
    static final int EVENT = 3;
    static final String kEventType[] = {
        "meeting", "task", "chat", "event"
    };
    static final String kOccurPeriod[] = {
        "day", "day", "week", "month", "year"
    };
    /**
     * These values index kOccurPeriod.
     */
    static final int NONE = 0;
    static final int DAILY = 1;
    static final int WEEKLY = 2;
    static final int MONTHLY = 3;
    static final int YEARLY = 4;
}
