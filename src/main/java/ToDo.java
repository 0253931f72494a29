import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  Data structure to hold information about a ScheduleOnline to do.
 */
public class ToDo extends SOLRecord implements Serializable, Cloneable
{
    /**
     * priority runs 1 to 5 and indexes this list less one; 3 is the default.
     */
    static final String kPriorities[] = {
        "Highest", "High", "Normal", "Low", "Lowest"
    };
    /**
     * completed indexes this list; 0 is the open state, in which an overdue to do shows red.
     */
    static final String kStatii[] = {
        "Open", "In Progress", "Completed", "Deferred"
    };

    public ToDo(long id)
    {
        super(id);
        priority = 3;
        startDate = new Date();
    }

    private static String formValue(String s)
    {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String formDate(Date d)
    {
        if(d == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formValue(sdf.format(d));
    }

    /**
     * The form body of a new to do; like ContactToPOST it begins with "&".
     */
    public String ToDoToPOST()
    {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("&topic=").append(formValue(name)).append("&description=").append(formValue(description));
        strbuf.append("&priority=").append(formValue(kPriorities[priority - 1])).append("&status=").append(formValue(kStatii[completed]));
        strbuf.append("&start_date=").append(formDate(startDate)).append("&due_date=").append(formDate(endDate));
        strbuf.append("&todo_cat=").append(catID == 0L ? "NULL" : String.valueOf(catID));
        strbuf.append("&assignees=").append(formValue(assigneeIDs)).append("&reminder=").append(remInterval);
        return strbuf.toString();
    }

    /**
     * The form body of a new status and comment for a shared to do.
     */
    public String POST_Comment()
    {
        return "&todo_id=" + id + "&status=" + formValue(kStatii[completed]) + "&comment=" + formValue(newComment);
    }

    int priority;               // 1 highest to 5 lowest
    int completed;              // index into kStatii
    long catID;                 // category id, 0 for none
    String catName;             // category name, null for none
    String description;         // description
    Date startDate;             // when the to do was made
    Date endDate;               // due date, null for none
    int remInterval;            // reminder
    String assigneeIDs;         // comma-separated people ids
    SOLVector comments;         // posted comments, one SOLRecord each
    String oldName;             // topic before the last edit
    String newComment;          // comment to post at the next sync
}
