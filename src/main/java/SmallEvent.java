import java.util.Date;

/**
 * One occurrence of an event in a day cell of the month: index is the position of its CalEvent in
 * ScheduleOnline.fEvents, stDateTime and enDateTime the instants it starts and ends.
 */
public class SmallEvent
{
    int index;
    String name;
    int eventType;
    Date stDateTime;
    Date enDateTime;

    public SmallEvent(int index, String name, int eventType, Date stDateTime, Date enDateTime)
    {
        this.index = index;
        this.name = name;
        this.eventType = eventType;
        this.stDateTime = stDateTime;
        this.enDateTime = enDateTime;
    }
}
