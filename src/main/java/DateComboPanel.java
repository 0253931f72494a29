/*
 * Lets the user pick a date with month, day and year combo boxes, keeping the chosen fields in a
 * GMT calendar. The year list runs from two years before to seven years after the current year.
 * SetDate selects items from a Date, GetDate builds a Date from the selections, and month or year
 * changes resize the day list to the month's length.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class DateComboPanel extends JPanel implements ActionListener
{
	JComboBox fCombo;
	JComboBox fMonthCombo;
	JComboBox fDayCombo;
	JComboBox fYearCombo;
	GregorianCalendar fCal;
	int fStartYear;
	
	public DateComboPanel(String label, Date date)
	{
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
		String months[] = dfs.getMonths();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(new FixedLabel(label));
		GregorianCalendar cal;
		if (ScheduleOnline.fPrefs.zone == null)
			cal = new GregorianCalendar();
		else
			cal = new GregorianCalendar(ScheduleOnline.fPrefs.zone);
		
		// fCal is GMT but receives the wall-clock fields from the preferred or default zone, so
		// the fields read and written through it are those wall-clock values.
		fCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		fCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
				 					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		fStartYear = fCal.get(Calendar.YEAR);
		
		fMonthCombo = new JComboBox();
		for (int i=0; i<12; i++)
			fMonthCombo.addItem("  "+months[i]);
		add(fMonthCombo);
		add(Box.createRigidArea(new Dimension(2, 0)));

		fDayCombo = new JComboBox();
		// The list starts with the calendar's largest day count, 31.
		for (int i=1; i<=fCal.getMaximum(Calendar.DATE); i++)
			fDayCombo.addItem(String.valueOf(i));
		add(fDayCombo);
		add(Box.createRigidArea(new Dimension(2, 0)));

		fYearCombo = new JComboBox();
		for (int i=fStartYear-2; i<fStartYear+8; i++) {
			fYearCombo.addItem("  "+i+"  ");
		}
		add(fYearCombo);
		add(Box.createHorizontalGlue());

		SetDate(date);
		// Listeners are added after SetDate, so the initial selection does not resize the day
		// list.
		fMonthCombo.addActionListener(this);
		fYearCombo.addActionListener(this);
	}

	public void SetDate(Date date)
	{
		fCal.setTime(date);
		fMonthCombo.setSelectedIndex(fCal.get(Calendar.MONTH));
		// The year item index is year - fStartYear + 2; with fStartYear 2020, 2020 is item 2 and
		// 2018 is item 0. Years outside the ten-item list give an index that JComboBox rejects.
		fYearCombo.setSelectedIndex(fCal.get(Calendar.YEAR)-fStartYear+2);
		fDayCombo.setSelectedIndex(fCal.get(Calendar.DATE)-1);
	}

	// Builds the selected date at midnight.
	public Date GetDate()
	{
		// The fields are set in fCal's GMT zone.
		int y = fStartYear+(fYearCombo.getSelectedIndex()-2);
		
		fCal.set(y, // Selected Year
				fMonthCombo.getSelectedIndex(),
				fDayCombo.getSelectedIndex()+1,
				0,0,0);
		
		fCal.clear(Calendar.MILLISECOND); // Clear ms because it isn't set before.
		return fCal.getTime();
	}

	// Adjusts the day list to the length of the selected month.
	public void actionPerformed(ActionEvent event)
	{
		int maxdate;
		GregorianCalendar temp_cal = new GregorianCalendar();
		// Sets the month after the selected one and day 1, then steps back a day to reach the
		// selected month's last day. Example: February 2024 gives March 1, minus one day, 29.
		// December wraps to January of the same year, and stepping back gives December 31 of the
		// year before, which is still 31 days.
		int month_num = fMonthCombo.getSelectedIndex()+1;
		
		if (month_num > 11)
			month_num = 0;
		
		temp_cal.set(Calendar.MONTH, month_num);
		temp_cal.set(Calendar.DATE, 1);
		temp_cal.set(Calendar.YEAR, Integer.parseInt(((String)fYearCombo.getSelectedItem()).trim()));
		temp_cal.add(Calendar.DATE, -1);
		maxdate = temp_cal.get(Calendar.DATE);
		
		if (fDayCombo.getItemCount() < maxdate)
		{
			while (fDayCombo.getItemCount() < maxdate)
				fDayCombo.addItem(String.valueOf(fDayCombo.getItemCount()+1));
		}
		else if (fDayCombo.getItemCount() > maxdate)
			while (fDayCombo.getItemCount() > maxdate)
				fDayCombo.removeItemAt(fDayCombo.getItemCount()-1);
	}
}
