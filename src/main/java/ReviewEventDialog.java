/*
 * Shows a modal, read-only summary of a CalEvent: topic, description, dates, time, recurrence
 * text, calendar, owner and attendees, each in its own labelled field, with one OK button that
 * closes it. Dates and times are formatted in GMT, matching the GMT day arithmetic of
 * RecurrenceDlg and ScheduleOnline.FindEventsForMonth. Person ids become names through the
 * parallel lists ScheduleOnline.fPeopleIndices and fPeople, and the calendar name is looked up in
 * the group lists.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only view of one meeting or task with a single OK button, for items already synced.
 */
public class ReviewEventDialog extends JDialog implements ActionListener
{
    public ReviewEventDialog(Frame parent, String title, CalEvent theEvent)
    {
        super(parent, title, true);
        // In GMT a stored midnight prints as its own date, whatever the machine's zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("M/d/yyyy");
        dateFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The short time style of the default locale, in GMT, so the stored time of day is shown
        // unshifted.
        DateFormat timeFmt = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        getContentPane().add(contentPanel);

        contentPanel.add(new LabeledStaticField("Topic", theEvent.name));
        contentPanel.add(new LabeledStaticField("Description", theEvent.desc));
        contentPanel.add(new LabeledStaticField("Start Date", dateFmt.format(theEvent.startDate)));
        // as in the table, an all-day item's end date is the day after it
        contentPanel.add(new LabeledStaticField("End Date", dateFmt.format(new Date(theEvent.endDate.getTime() - (theEvent.allDay ? 1 : 0)))));
        if (theEvent.allDay)
            contentPanel.add(new LabeledStaticField("Time", "All Day"));
        else
            contentPanel.add(new LabeledStaticField("Time", timeFmt.format(theEvent.startTime) + " - " + timeFmt.format(theEvent.endTime)));
        contentPanel.add(new LabeledStaticField("Recurrence", theEvent.occurrDesc));

        // groupID 10 stands for the Personal calendar, as in ScheduleOnline.InCalendar; other ids
        // start from the event's stored groupName.
        String calendar = theEvent.groupID == 10 ? "Personal" : theEvent.groupName;
        SOLVector[] groups = {ScheduleOnline.fBusinesses, ScheduleOnline.fCommunities, ScheduleOnline.fSharedgrps, ScheduleOnline.fPersonalgrps};
        // A match in any group list replaces that name; if an id were in more than one list, the
        // last one searched (personal groups) would win.
        for (int i = 0; i < groups.length; i++)
        {
            SOLRecord group = groups[i].GetObjectByID(theEvent.groupID);
            if (group != null)
                calendar = group.name;
        }
        contentPanel.add(new LabeledStaticField("Calendar", calendar));
        // An ownerID of 0 or below leaves the field empty.
        contentPanel.add(new LabeledStaticField("Owner", theEvent.ownerID > 0 ? PersonName(String.valueOf(theEvent.ownerID)) : ""));

        // attendeeIDs is a comma-separated list of id strings; each becomes one line holding that
        // person's name.
        if (theEvent.attendeeIDs != null && theEvent.attendeeIDs.length() > 0)
        {
            String[] ids = theEvent.attendeeIDs.split(",");
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < ids.length; i++)
                names.append(i > 0 ? "\n" : "").append(PersonName(ids[i]));
            // The visible rows are capped at 10, and the scroll pane handles longer lists; for
            // example 25 attendees show 10 rows with a scrollbar.
            JTextArea attendeeArea = new JTextArea(names.toString(), Math.min(ids.length, 10), 30);
            attendeeArea.setEditable(false);
            attendeeArea.setBackground(contentPanel.getBackground());
            JScrollPane attendeePane = new JScrollPane(attendeeArea);
            attendeePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Attendees"));
            JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
            thePanel.add(attendeePane);
            contentPanel.add(thePanel);
        }

        JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 80, 10));
        JButton theButton = new JButton("   OK   ");
        theButton.setDefaultCapable(true);
        theButton.addActionListener(this);
        thePanel.add(theButton);
        contentPanel.add(thePanel);
        getRootPane().setDefaultButton(theButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        pack();
        ScheduleOnline.PositionDialog(this);
        setVisible(true);
    }

    /**
     * The name of a person of fPeople, by the id string kept in fPeopleIndices.
     */
    static String PersonName(String id)
    {
        int ind = ScheduleOnline.fPeopleIndices.indexOf(id);
        // An id that is not in fPeopleIndices is shown as the raw id rather than failing.
        return ind >= 0 ? ((Assignee)ScheduleOnline.fPeople.elementAt(ind)).name : id;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // OK is the only button, so any other command is ignored.
        if (ae.getActionCommand().equals("   OK   "))
        {
            setVisible(false);
            dispose();
        }
    }
}
