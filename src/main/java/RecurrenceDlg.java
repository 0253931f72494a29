/*
 * A modal editor for an event's recurrence string, a list of integers joined by '|' in the form
 * that ScheduleOnline.Occurs reads. The constructor parses up to six fields, fills missing ones
 * with values taken from the start date in GMT, builds the five period rows plus the monthly
 * nth-weekday row, and then shows itself. Because the dialog is modal, the constructor returns
 * only after it closes. actionPerformed encodes the selected period back into a string, builds the
 * readable description and sets endDate, or on Cancel leaves the event untouched.
 */
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog that sets how a meeting or task recurs and the end of its range. OK writes the
 * recurrence fields and endDate into the event and the description onto the label; Cancel
 * changes nothing. old_endDate holds the event's end date when the dialog closes.
 */
public class RecurrenceDlg extends JDialog implements ActionListener
{
    /**
     * Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK minus 1 and the character positions of
     * the weekly flag string.
     */
    static final String kDayNames[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    static final String kOrdinals[] = {"first", "second", "third", "fourth", "fifth"};
    /**
     * Monday comes first here, so the combo index plus 1 is the 1 Monday to 7 Sunday weekday
     * number stored in the monthly nth form.
     */
    static final String kWeekdays[] = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    CalEvent saveEvent;
    JLabel recurrLabel;
    /**
     * Callers read this after the constructor returns; Cancel leaves it equal to the event's
     * original endDate.
     */
    Date old_endDate;
    JRadioButton periodRadios[];
    JRadioButton monthDayRadio, monthNthRadio;
    JComboBox dailyCombo, weeklyCombo, dayCombo, monthlyCombo, nthCombo, nthDayCombo, nthMonthlyCombo, yearlyCombo;
    JCheckBox weekBoxes[];
    DateComboPanel endDatePanel;

    public RecurrenceDlg(Frame parent, JLabel label, CalEvent theEvent)
    {
        super(parent, "Recurrence", true);
        saveEvent = theEvent;
        recurrLabel = label;
        old_endDate = theEvent.endDate;

        // the choices start from the event's recurrence, or from its start date
        GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        start.setTime(theEvent.startDate);
        int dom = start.get(Calendar.DAY_OF_MONTH);
        // These values fill any field the string leaves out: no period, interval 1, the start's
        // day of month, then 1, 13 and 1; for example "1|3" gives daily every 3 days with the rest
        // at their defaults.
        int[] f = {0, 1, dom, 1, 13, 1};
        // The pipe is escaped because split takes a regex, and trailing empty strings are dropped,
        // so "0|" yields the single field "0".
        String[] r = theEvent.recurrence.split("\\|");
        for (int i = 0; i < r.length && i < 6; i++)
            f[i] = Integer.parseInt(r[i]);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        getContentPane().add(contentPanel);

        String[] periods = {"None", "Daily", "Weekly", "Monthly", "Yearly"};
        periodRadios = new JRadioButton[5];
        ButtonGroup periodGroup = new ButtonGroup();
        JPanel rows[] = new JPanel[5];
        for (int i = 0; i < 5; i++)
        {
            periodRadios[i] = new JRadioButton(periods[i], f[0] == i);
            periodGroup.add(periodRadios[i]);
            rows[i] = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
            rows[i].add(periodRadios[i]);
            contentPanel.add(rows[i]);
        }

        // Each interval combo shows the stored interval only when the stored period is the one for
        // its row; otherwise it starts at 1.
        dailyCombo = NumberCombo(rows[1], "Every", 30, f[0] == 1 ? f[1] : 1, "day(s)");

        weeklyCombo = NumberCombo(rows[2], "Every", 12, f[0] == 2 ? f[1] : 1, "week(s) on");
        weekBoxes = new JCheckBox[7];
        for (int i = 0; i < 7; i++)
        {
            // For a stored weekly rule the boxes follow the flag characters of r[2]; otherwise
            // only the start date's weekday is checked, where DAY_OF_WEEK 1 is Sunday, hence i +
            // 1.
            weekBoxes[i] = new JCheckBox(kDayNames[i], f[0] == 2 ? r[2].charAt(i) == '1' : start.get(Calendar.DAY_OF_WEEK) == i + 1);
            rows[2].add(weekBoxes[i]);
        }

        // Monthly mode 2 is "the nth weekday"; any other monthly mode, or no monthly rule at all,
        // starts on "Day n".
        boolean nth = f[0] == 3 && f[1] == 2;
        monthDayRadio = new JRadioButton("Day", !nth);
        monthNthRadio = new JRadioButton("The", nth);
        ButtonGroup monthGroup = new ButtonGroup();
        monthGroup.add(monthDayRadio);
        monthGroup.add(monthNthRadio);
        rows[3].add(monthDayRadio);
        dayCombo = NumberCombo(rows[3], "", 31, f[0] == 3 && !nth ? f[2] : dom, "of every");
        monthlyCombo = NumberCombo(rows[3], "", 12, f[0] == 3 && !nth ? f[3] : 1, "month(s)");
        JPanel nthRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
        nthRow.add(Box.createHorizontalStrut(30));
        nthRow.add(monthNthRadio);
        nthCombo = new JComboBox(kOrdinals);
        // Without a stored nth rule, the ordinal comes from the start day: the 15th gives
        // (15-1)/7+1 = 3, "third", at index 2, and the 29th to 31st give "fifth".
        nthCombo.setSelectedIndex((nth ? f[2] : (dom - 1) / 7 + 1) - 1);
        nthRow.add(nthCombo);
        // (DAY_OF_WEEK + 5) % 7 + 1 maps Sunday 1 to 7 and Monday 2 to 1; for example Wednesday 4
        // gives 9 % 7 + 1 = 3.
        nthDayCombo = new JComboBox(kWeekdays);
        // weekdays here run 1 Monday to 7 Sunday
        nthDayCombo.setSelectedIndex((nth ? f[3] : (start.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) - 1);
        nthRow.add(nthDayCombo);
        nthMonthlyCombo = NumberCombo(nthRow, "of every", 12, nth ? f[5] : 1, "month(s)");
        contentPanel.add(nthRow, 4);                // under the Monthly row

        yearlyCombo = NumberCombo(rows[4], "Every", 10, f[0] == 4 ? f[1] : 1, "year(s)");

        // an all-day item's endDate is the midnight after its last day, which is shown
        endDatePanel = new DateComboPanel("End Date", new Date(theEvent.endDate.getTime() - (theEvent.allDay ? 1 : 0)));
        contentPanel.add(endDatePanel);

        JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 80, 10));
        JButton theButton = new JButton(" Cancel ");
        theButton.addActionListener(this);
        thePanel.add(theButton);
        // The padded labels double as action commands, and actionPerformed compares against "
        // Cancel " exactly.
        theButton = new JButton("   OK   ");
        theButton.setDefaultCapable(true);
        theButton.addActionListener(this);
        thePanel.add(theButton);
        contentPanel.add(thePanel);
        // Enter triggers OK.
        getRootPane().setDefaultButton(theButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        pack();
        ScheduleOnline.PositionDialog(this);
        // The dialog is modal, so this call blocks until dispose runs in actionPerformed or the
        // window is closed.
        setVisible(true);
    }

    /**
     * Adds "before [1..max] after" to the row and returns the combo, set to value.
     */
    private static JComboBox NumberCombo(JPanel row, String before, int max, int value, String after)
    {
        JComboBox combo = new JComboBox();
        for (int i = 1; i <= max; i++)
            combo.addItem(String.valueOf(i));
        // Out-of-range values are clamped to 1..max; for example value 40 with max 31 selects
        // index 30, shown as "31".
        combo.setSelectedIndex(Math.min(Math.max(value, 1), max) - 1);
        if (before.length() > 0)
            row.add(new JLabel(before));
        row.add(combo);
        row.add(new JLabel(after));
        return combo;
    }

    private static int Number(JComboBox combo)
    {
        // The items are "1" to "max" in order, so the selected index plus 1 is the chosen number.
        return combo.getSelectedIndex() + 1;
    }

    private static String Every(int n, String unit)
    {
        // Every(1, "day") gives "every day" and Every(3, "week") gives "every 3 weeks".
        return n == 1 ? "every " + unit : "every " + n + " " + unit + "s";
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Only Cancel is matched by name; any other command is treated as OK.
        if (cmd.equals(" Cancel "))
        {
            dispose();
            return;
        }
        int period = 0;
        // The ButtonGroup keeps exactly one period radio selected, and its index is the period
        // written into the event.
        for (int i = 0; i < 5; i++)
            if (periodRadios[i].isSelected())
                period = i;
        int n = 0;
        String recurrence, desc;
        boolean weekdays[] = new boolean[7];
        switch (period)
        {
        case CalEvent.DAILY:
            n = Number(dailyCombo);
            recurrence = "1|" + n;
            desc = Every(n, "day");
            break;
        case CalEvent.WEEKLY:
            n = Number(weeklyCombo);
            // For Monday and Wednesday the flags become "0101000", Sunday first, and the names
            // become " on Mon, Wed".
            StringBuffer flags = new StringBuffer(), names = new StringBuffer();
            for (int i = 0; i < 7; i++)
            {
                weekdays[i] = weekBoxes[i].isSelected();
                flags.append(weekdays[i] ? '1' : '0');
                if (weekdays[i])
                    names.append(names.length() > 0 ? ", " : " on ").append(kDayNames[i]);
            }
            // With every 2 weeks this yields "2|2|0101000" and "every 2 weeks on Mon, Wed".
            recurrence = "2|" + n + "|" + flags;
            desc = Every(n, "week") + names;
            break;
        case CalEvent.MONTHLY:
            if (monthDayRadio.isSelected())
            {
                n = Number(monthlyCombo);
                // Occurs clamps the stored day to the month's length, so day 31 falls on the 30th
                // in a 30-day month.
                recurrence = "3|1|" + Number(dayCombo) + "|" + n;
                desc = "day " + Number(dayCombo) + " of " + Every(n, "month");
            }
            else
            {
                n = Number(nthMonthlyCombo);
                // The 13 in the fifth field tells Occurs to count every n months from the start
                // rather than use one fixed month; for example, the second Tuesday of every month
                // is "3|2|2|2|13|1".
                recurrence = "3|2|" + Number(nthCombo) + "|" + Number(nthDayCombo) + "|13|" + n;
                desc = "the " + nthCombo.getSelectedItem() + " " + nthDayCombo.getSelectedItem() + " of " + Every(n, "month");
            }
            break;
        case CalEvent.YEARLY:
            n = Number(yearlyCombo);
            recurrence = "4|" + n;
            desc = Every(n, "year");
            break;
        default:
            // Occurs treats period 0 as one occurrence on the start day only.
            recurrence = "0|";
            desc = "Single Occurrence";
            break;
        }
        if (period == CalEvent.NONE)
        {
            // a single item ends on the day its one occurrence ends
            long end = saveEvent.startDate.getTime() + Math.floorMod(saveEvent.startTime.getTime(), ScheduleOnline.kDay) + saveEvent.durationMinutes * 60000L;
            saveEvent.endDate = new Date(end - Math.floorMod(end, ScheduleOnline.kDay));
        }
        else
        {
            Date end = endDatePanel.GetDate();
            // All-day items get kDay added back, restoring the midnight-after form that the
            // constructor shifted back by 1 ms for display.
            saveEvent.endDate = new Date(end.getTime() + (saveEvent.allDay ? ScheduleOnline.kDay : 0));
            SimpleDateFormat df = new SimpleDateFormat("M/d/yyyy");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The first letter is capitalised and the chosen end date appended in GMT, giving text
            // like "Every day until M/d/yyyy".
            desc = Character.toUpperCase(desc.charAt(0)) + desc.substring(1) + " until " + df.format(end);
        }
        saveEvent.occurPeriod = period;
        saveEvent.numOccurence = n;
        // For any period other than weekly, the weekday flags are all false.
        saveEvent.weekdays = weekdays;
        saveEvent.recurrence = recurrence;
        saveEvent.occurrDesc = desc;
        recurrLabel.setText(desc);
        // Callers reading old_endDate after the constructor returns now see the new end date.
        old_endDate = saveEvent.endDate;
        dispose();
    }
}
