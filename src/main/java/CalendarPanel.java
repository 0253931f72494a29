/*
 * Shows one month of calendar events as a six-by-seven grid of day cells, filtered by the group
 * chosen in a header of combo boxes. Any change to the group, month or year sets groupID, fMonth0
 * or fYear and calls SetupMonth, which loads eventsMonth (one list of events per day) from
 * ScheduleOnline and gives each cell its day number. Each DayPanel then reads the shared
 * eventsMonth, the owner's month and year, and the icons to paint its events a page at a time. Its
 * tooltip and click handlers hit-test against font sizes cached by its last paint, so they only
 * work once the cell has been painted.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;

public class CalendarPanel extends JPanel implements ActionListener  {

	ScheduleOnline schOL;
	JPanel monthPanel;
	/**
	 * Shared calendar set to the preference zone, or the JVM default when none is set; SetupMonth
	 * later moves it to the first of the shown month.
	 */
	GregorianCalendar cal;
	/**
	 * fMonth0 is the zero-based shown month; origYear keeps the starting year, because the year
	 * combo's entries are fixed relative to it.
	 */
	int fMonth0, fYear, origYear;
	ImageIcon scheduleIcn, upArrowIcn, downArrowIcn;
	/**
	 * One list per day of the shown month, indexed by day minus one; the day cells treat a null
	 * list as no events.
	 */
	Vector[] eventsMonth;
	JComboBox groupCombo, groupTypeCombo, monthCombo, yearCombo;
	groupItemListener grpItemLsn;
	/**
	 * Filter passed to FindEventsForMonth; the special values are listed beside the group-type
	 * listener, and any other value is a group id taken from a SmallGroup.
	 */
	long groupID;
	
	/**
	 * Builds the header, the weekday row and the 42 day cells, then loads the current month, so
	 * the grid is filled before the panel is shown.
	 */
	public CalendarPanel(ScheduleOnline sol) {
		schOL = sol;
		
		scheduleIcn = new ImageIcon(getClass().getResource("images/Schedulenew.gif"));
		downArrowIcn = new ImageIcon(getClass().getResource("images/downArrow.gif"));
		upArrowIcn = new ImageIcon(getClass().getResource("images/upArrow.gif"));
		ImageIcon leftArrowIcn = new ImageIcon(getClass().getResource("images/leftArrow.gif"));
		ImageIcon rightArrowIcn = new ImageIcon(getClass().getResource("images/rightArrow.gif"));
				
		if (ScheduleOnline.fPrefs.zone == null) {
			cal = new GregorianCalendar();
		} else {
			cal = new GregorianCalendar(ScheduleOnline.fPrefs.zone);
		}
		fMonth0 = cal.get(Calendar.MONTH);
		fYear = cal.get(Calendar.YEAR);
		origYear = fYear;
		
		
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getWeekdays();
		String[] months = dfs.getMonths();
		
		JPanel headerPanel = new JPanel(new BorderLayout());
				
		JPanel displayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel displayLabel = new JLabel("Display:");
		displayPanel.add(displayLabel);
		groupTypeCombo = new JComboBox();
		groupTypeCombo.addItem("Entire");
		groupTypeCombo.addItem("Personal");
		// The Business, Community and Group choices are only offered when the matching lists are
		// non-empty, so the position of each type in the combo changes with the data.
		if (ScheduleOnline.fBusinesses.size() > 0) {
				groupTypeCombo.addItem("Business");
		}
		if (ScheduleOnline.fCommunities.size() > 0) {
				groupTypeCombo.addItem("Community");
		}		
		if ((ScheduleOnline.fPersonalgrps.size()+ScheduleOnline.fSharedgrps.size()) > 0) {
				groupTypeCombo.addItem("Group");
		}		
		groupTypeCombo.setSelectedIndex(0);
 
		groupCombo = new JComboBox();
		grpItemLsn = new groupItemListener();
		groupCombo.addItemListener(grpItemLsn);
		groupCombo.setVisible(false);
		// group ids: 0 entire, 10 personal, 1 all businesses, 2 all communities, 3 all groups
		groupTypeCombo.addItemListener(new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		              JComboBox source = (JComboBox)e.getSource();
					  int		selInd = source.getSelectedIndex();
					  
					  // Runs on both the deselect and the select event of a change; each pass
					  // reads the current selection, so both give the same groupID.
					  if (selInd >= 0) {
								groupID = 0;
							  if (selInd == 0) {
								  groupCombo.setVisible(false);
							  }
							   else if (selInd == 1) {
								      groupCombo.setVisible(false);
								      groupID = 10L;
							   } else {
								  // From index 2 onward the position depends on which optional
								  // types were added, so the branch is chosen by the item text
								  // instead.
								  String grpType = (String)source.getSelectedItem();
								  Assignee owner;
								  Group tmpGroup;
								  int ind;
								  
								  // The listener is detached while the list is rebuilt because
								  // removing items and adding the first one to an empty combo
								  // select items and fire item events, and each would reload the
								  // month.
								  groupCombo.removeItemListener(grpItemLsn);
								  groupCombo.removeAllItems();
								  if (grpType.equals("Business")) {
													  groupID = 1L;
													  groupCombo.addItem(new SmallGroup(1L, "All Businesses"));
														for (int g=0; g<ScheduleOnline.fBusinesses.size(); g++) {
																 tmpGroup = (Group)ScheduleOnline.fBusinesses.elementAt(g);
																 groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
																 tmpGroup = null;
														}
								  }
								  else if (grpType.equals("Community")) {
												  groupID = 2L;
												  groupCombo.addItem(new SmallGroup(2L, "All Communities"));														          
												  for (int g=0; g<ScheduleOnline.fCommunities.size(); g++) {
																 tmpGroup = (Group)ScheduleOnline.fCommunities.elementAt(g);
																 groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
																 tmpGroup = null;
														}
								  }
								  else if (grpType.equals("Group")) {
												  groupID = 3L;
												  groupCombo.addItem(new SmallGroup(3L, "All Groups"));
														for (int g=0; g<ScheduleOnline.fPersonalgrps.size(); g++) {
																 tmpGroup = (Group)ScheduleOnline.fPersonalgrps.elementAt(g);
																 groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
																 tmpGroup = null;
													    }
														owner = null;
														// Shared groups get their owner's first and last
														// name appended when the owner id is positive and is
														// found in fPeopleIndices; otherwise only the group
														// name is shown.
														for (int g=0; g<ScheduleOnline.fSharedgrps.size(); g++) {
																 tmpGroup = (Group)ScheduleOnline.fSharedgrps.elementAt(g);
																 if (!Long.toString(tmpGroup.ownerID).equals("null") && tmpGroup.ownerID > 0) {
																 	 ind = ScheduleOnline.fPeopleIndices.indexOf(Long.toString(tmpGroup.ownerID));
																	  if (ind >= 0) {
																		 owner = (Assignee)ScheduleOnline.fPeople.elementAt(ind);
																	  }
																 }
																 if (owner != null) {
																 		groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name+"("+owner.firstName + " " +owner.lastName+")"));
																		owner = null;
																 }
																 else {
																 		groupCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
																 }
																 tmpGroup = null;
														}
								  }
								  // The rebuilt combo starts on its "All …" entry, which matches
								  // the groupID of 1, 2 or 3 set above.
								  groupCombo.addItemListener(grpItemLsn);
								  groupCombo.setVisible(true);
							   }
					       // Every branch ends here, so Entire and Personal also reload the grid
					       // with their groupID of 0 or 10.
					       SetupMonth();
					       monthPanel.repaint();
					   }
		      }
		});
		displayPanel.add(groupTypeCombo);
		displayPanel.add(groupCombo);
				
		headerPanel.add(displayPanel, BorderLayout.WEST);
		
		JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		JButton leftArrow = new JButton(leftArrowIcn);
		leftArrow.setFocusPainted(false);
		leftArrow.setBorderPainted(false);
		leftArrow.setContentAreaFilled(false);
		leftArrow.setActionCommand("DecreaseMonth");
		leftArrow.addActionListener(this);
		thePanel.add(leftArrow);
    
		monthCombo = new JComboBox(); 
	    for (int i = 0; i < 12; i++) {
			monthCombo.addItem("  "+months[i]);
	    }
		monthCombo.setSelectedIndex(fMonth0);
		monthCombo.addItemListener(new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		              JComboBox source = (JComboBox)e.getSource();
					  fMonth0 = source.getSelectedIndex();
					  SetupMonth();
					  monthPanel.repaint();
				  }
		});
		thePanel.add(monthCombo);
		
		yearCombo = new JComboBox(); 
	    // Ten years, from two before the starting year to seven after, so the starting year sits
	    // at index 2.
	    for (int i = 0; i < 10; i++) {
			yearCombo.addItem(("  "+(fYear-2+i))+"  ");
	    }
		yearCombo.setSelectedIndex(2);
		
		yearCombo.addItemListener(new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		              JComboBox source = (JComboBox)e.getSource();
					  // The year follows from the combo position alone, e.g. index 0 gives
					  // origYear minus 2 and index 9 gives origYear plus 7.
					  fYear =origYear-2+source.getSelectedIndex();
					  SetupMonth();
					  monthPanel.repaint();
				  }
		});
		
		thePanel.add(yearCombo);
		
		JButton rightArrow = new JButton(rightArrowIcn);
		rightArrow.setFocusPainted(false);
		rightArrow.setBorderPainted(false);
		rightArrow.setContentAreaFilled(false);
		rightArrow.setActionCommand("IncreaseMonth");
		rightArrow.addActionListener(this);
		thePanel.add(rightArrow);
		
		headerPanel.add(thePanel, BorderLayout.EAST);
		
		setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(headerPanel, BorderLayout.NORTH);
		
		thePanel = new JPanel(new GridLayout(1, 7));
		
		// DateFormatSymbols weekday names are indexed by the Calendar constants, 1 for Sunday to 7
		// for Saturday, so the header starts on Sunday like the grid built by SetupMonth.
		for (int i = 1; i <= 7; i++) {
	    	thePanel.add(new JLabel(weekdays[i], null, JLabel.CENTER));
	    }
		
		topPanel.add(thePanel, BorderLayout.SOUTH);
		
		add(topPanel, BorderLayout.NORTH);
		
  		// Six rows of seven cover any month: a 31-day month starting on the last column still ends
  		// within the sixth row.
  		monthPanel = new JPanel(new GridLayout(6, 7));
	    for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
		  		monthPanel.add(new DayPanel(this));
			}
	    }
		
		add(monthPanel, BorderLayout.CENTER);
		
		SetupMonth();
	}
	
	/**
	 * The arrow buttons send DecreaseMonth and IncreaseMonth; "New Record" and "Clear All" are
	 * forwarded to the events panel, and "Sort" does nothing here.
	 */
	public void actionPerformed(ActionEvent e) {         
 	   String cmd = e.getActionCommand();
	   int selMon, selYear;
	
	   if (cmd.equals("New Record")) {
	      	     DoNew();
	   }
	   else if (cmd.equals("Clear All")) {
	      	     DeleteAll();
	   }
	   else if (cmd.equals("Sort")) {
		   // sorting is not handled by the calendar view
	   }
	   else if (cmd.equals("DecreaseMonth")) {
	      	 	// Moving back from January selects December and then the previous year, so the
	      	 	// last reload sees both values; at the first year in the list nothing changes.
	      	 	selMon = monthCombo.getSelectedIndex();
				if (selMon == 0) {
								selYear = yearCombo.getSelectedIndex();
								if (selYear > 0) {
											monthCombo.setSelectedIndex(11);
											yearCombo.setSelectedIndex(--selYear);
								}
				}
				else {
		  						monthCombo.setSelectedIndex(--selMon);
		  	    }
	   }
	   else if (cmd.equals("IncreaseMonth")) {
	      		 	// Moving forward from December selects January and then the next year, unless
	      		 	// the last year in the list is already shown.
	      		 	selMon = monthCombo.getSelectedIndex();
		  	    	if (selMon == 11) {
										selYear = yearCombo.getSelectedIndex();
										if (selYear < (yearCombo.getItemCount()-1)) {
												monthCombo.setSelectedIndex(0);
												yearCombo.setSelectedIndex(++selYear);
										}
					}
					else {
		  						monthCombo.setSelectedIndex(++selMon);
		  	    	}
	   }
	}
	
	/**
	 * Opens the meeting or task dialog with no preset date and group 0.
	 */
	public void DoNew() {
 		new EventsPanel.MeetingOrTaskDialog (schOL.fEventsPanel, null, null, 0L);  
	}
	
	public void DeleteAll() {
 		schOL.fEventsPanel.DeleteAll();
	}
	
	/**
	 * Reloads the month's events for the current groupID and sets the day number of all 42 cells,
	 * with 0 for cells outside the month.
	 */
	void SetupMonth() {
	   int n, d, i, j, dow, daysInMonth;
	   DayPanel dayPanel;
	   	 	  
	   eventsMonth = null;
 	   System.runFinalization();
 	   
	   if (eventsMonth != null) {
	   			 for (i=0; i<eventsMonth.length; i++) {
							 eventsMonth[i].removeAllElements(); 
	   		   		 		 eventsMonth[i].trimToSize(); 		 
					 }
					 eventsMonth = null;
	   }
	   
	   eventsMonth 	= schOL.FindEventsForMonth(groupID, fMonth0, fYear);
	   // DaysInMonth is passed a one-based month, hence the plus one.
	   daysInMonth 	= schOL.DaysInMonth(fMonth0+1, fYear);
	   
	   // DAY_OF_WEEK of the first runs from 1 for Sunday to 7 for Saturday and sets how many
	   // leading cells stay blank.
	   cal.set(fYear, fMonth0, 1);
	   dow = cal.get(Calendar.DAY_OF_WEEK);
	   d = 0;
 
	   for (j = 0; j < 6; j++) {
			for (i = 0; i < 7; i++) {
				// In the first row a cell stays blank while its one-based column is before the
				// first weekday; e.g. a month starting on Wednesday (4) leaves columns 0 to 2
				// blank and puts day 1 in column 3.
				n = ((j == 0 && (i+1) < dow) ? 0 : ++d);
				// d keeps counting past the month end, so those trailing cells are blanked here;
				// e.g. with 30 days, the 31st counted cell and all after it get 0.
				if (d > daysInMonth) {
		    		n = 0;
				}
				dayPanel = (DayPanel)monthPanel.getComponent((j*7)+i);
				dayPanel.SetInfo(n);
			}
	   }
	   dayPanel = null;
	}
	
	/**
	 * One grid cell: shows the day number, the schedule icon, and one page of the day's event
	 * names with up and down arrows for the other pages.
	 */
	public static class DayPanel extends JPanel 
		  implements MouseListener {

    	/**
    	 * fDay is 0 for a blank cell, fInd is the index of the first event on the current page,
    	 * and the other ints are cached by paint for hit-testing.
    	 */
    	int fDay, fInd, charHeight, width, height, fontAscent, fontDescent, endInd;
		JToolTip fTooTip;
    	private final CalendarPanel owner;
	
    	/**
    	 * The empty tooltip text registers the cell with the tooltip manager, so
    	 * getToolTipText(MouseEvent) is asked at each pointer position.
    	 */
    	public DayPanel(CalendarPanel owner) {
    		this.owner = owner;
			setBorder(BorderFactory.createRaisedBevelBorder());
			addMouseListener(this);
			setToolTipText(""); // need this to trigger tooltip
			fInd = 0;
		}
		
		/**
		 * Returns an HTML tooltip for the event under the pointer, or a list of all the day's
		 * event names when the pointer is over the day number, and null anywhere else.
		 */
		public String getToolTipText(MouseEvent e) {
					int index, n, y, x, upper, lower, cntDescLine=0, maxLen = 25, pos1, pos2, pos3, stPos;
					String timezone, subDesc;
					StringBuffer out;
					SmallEvent theEvent;
					CalEvent selEvent;
					DateFormat timeFmt;
					// Only used to spot midnight, so its US pattern stays the same whatever the
					// default locale; both formatters read times in GMT.
					DateFormat us_timeformat 	= new SimpleDateFormat ("h:mm a",Locale.US );
				    us_timeformat.setTimeZone(TimeZone.getTimeZone("GMT"));
										
					timeFmt = DateFormat.getTimeInstance(DateFormat.SHORT);
					timeFmt.setTimeZone(TimeZone.getTimeZone("GMT"));

		   			if (fDay > 0) {
					   			y = e.getY();
					   			x = e.getX();
								// Row i of the page has its baseline at 15 + charHeight × (i + 1)
								// and spans from ascent above to descent below it; e.g. charHeight
								// 13, ascent 10, descent 3 and y 30 gives row 1 first.
								index = (int)Math.floor((y-15)/charHeight);
								
								upper = ((index*charHeight)+15+charHeight+fontDescent);
							    lower = ((index*charHeight)+15+charHeight-fontAscent);
							    // A pointer above the guessed row's glyph top lies in the descent
							    // of the row above; in the example row 1 starts at 31, so y 30
							    // moves to row 0, which spans 18 to 31.
							    if (index > 0) {
								   if (y < lower) {
						   				index--;
						   				upper = ((index*charHeight)+15+charHeight+fontDescent);
						   				lower = ((index*charHeight)+15+charHeight-fontAscent);
								   }
						   		}
								// Points between rows, and points above the first row where the
								// division rounds toward zero, get no event.
								if (y < lower || y > upper) {
									index = -1;
								}
								n = owner.eventsMonth[fDay-1] == null ? 0 : owner.eventsMonth[fDay-1].size();
								// The right-hand strip below the icon holds the scroll arrows.
								if (x > (width-15) && y > 18) {
						   			; // the scroll arrows have no tooltip
						   		}
						   		else if (index >= 0  && index < n && index < endInd) {
									index = (fInd+index);
									if (index < n) {														
											theEvent = (SmallEvent)owner.eventsMonth[fDay-1].elementAt(index);
											try {
												if (ScheduleOnline.fPrefs.zone == null) {
													timezone = "("+TimeZone.getDefault().getID()+")";
												} else {
													timezone = "("+ScheduleOnline.fPrefs.zone.getID()+")";
												}
												// theEvent.index points into ScheduleOnline.fEvents,
												// which holds the full event with its type and
												// description.
												selEvent = (CalEvent)ScheduleOnline.fEvents.elementAt(theEvent.index);
												out = new StringBuffer();
												out.append("<html><body text=black><table>");
												
												if (selEvent.eventType == CalEvent.MEETING) {
														 out.append("<tr><td><font size=1><b>Meeting:</b> ").append(selEvent.name).append("</font></td></tr>");
												}
												else if (selEvent.eventType == CalEvent.TASK) {
														 out.append("<tr><td><font size=1><b>Task:</b> ").append(selEvent.name).append("</font></td></tr>");
												}
												
												// An event whose start and end both read midnight in
												// GMT is shown as All Day; other events show start
												// and end in the default locale's short style,
												// followed by the zone name.
												if (us_timeformat.format(theEvent.stDateTime).equals("12:00 AM") && us_timeformat.format(theEvent.enDateTime).equals("12:00 AM")) {
									   				 	     out.append("<tr><td><font size=1><b>Time:</b> All Day ").append(timezone).append("</font></td></tr>");
									   			}
									   			else {
									   					 out.append("<tr><td><font size=1><b>Time:</b> ").append(timeFmt.format(theEvent.stDateTime)).append(" - ").append(timeFmt.format(theEvent.enDateTime)).append(timezone).append("</font></td></tr>");
									   			}
									   			
									   			if (selEvent.desc == null) {
									   					 out.append("<tr><td><font size=1><b>Description:</b> </font></td></tr>");														
									   			}
									   			else {
									   					 // wrap the description: 25 chars on the first row, 40 after, at most 10 rows
									   					 cntDescLine = 0;
											   			
														 out.append("<tr><td><font size=1><b>Description:</b> ");
														 subDesc = null;
														 pos1 = 0;
														 maxLen = 25;
												   		 // The description is cut at each newline, and each
												   		 // line into pieces; e.g. "abc\n" followed by 50
												   		 // characters gives "abc" beside the label, then rows
												   		 // of 40 and 10 characters.
												   		 pos2 = selEvent.desc.indexOf("\n");
												   				 
												   		 // Newline-ended lines are handled here; an empty
												   		 // line adds no row, and the text after the last
												   		 // newline is handled below.
												   		 while(pos2 != -1 && cntDescLine < 10) {
																stPos = pos1;  
																while(stPos < pos2) {
																	   if (cntDescLine == 10) {
																				 out.append("<tr><td><font size=1>.....(more)</font></td></tr>");
																				 break;
																	   }
																	   else {
																			    // Only the piece at the very start of the text uses
																			    // 25; once maxLen is 40 it stays 40 for the rest of
																			    // the description.
																			    if (stPos > 0) {
																					  maxLen = 40;
																			    }
																		    	if (stPos+maxLen < pos2) {
																						subDesc =  selEvent.desc.substring(stPos, stPos+maxLen);																
																				}
																				else {
																						subDesc =  selEvent.desc.substring(stPos, pos2);																
																				}
																			    // Angle brackets are replaced with entities so the
																			    // description cannot open or close tags in the HTML
																			    // tooltip.
																			    pos3 = subDesc.indexOf("<");
																				
																				while(pos3 != -1) {
																						subDesc = subDesc.substring(0, pos3)+"&lt;"+subDesc.substring(pos3+1);
																						pos3 = subDesc.indexOf("<");
																				}
																				pos3 = subDesc.indexOf(">");														
																				while(pos3 != -1) {
																							subDesc = subDesc.substring(0, pos3)+"&gt;"+subDesc.substring(pos3+1);
																							pos3 = subDesc.indexOf(">");
																				}
														   						// The piece at the start continues the cell opened
														   						// after the "Description:" label; every other piece
														   						// gets its own row.
														   						if (stPos > 0) {
																						out.append("<tr><td><font size=1>").append(subDesc).append("</font></td></tr>");
																				}
																				else {
														   								out.append(subDesc).append("</font></td></tr>");   
														   						}
																				
																				subDesc = null;
																			   	stPos += maxLen;
																				cntDescLine += 1;
																	   }
																}
												   			 	pos1 = pos2+1;
												   			 	pos2 = selEvent.desc.indexOf("\n", pos2+1);		
												   		 }
												   				 
												   		 // The tail after the last newline is sliced the same
												   		 // way, with the same 10-row limit and "(more)"
												   		 // marker.
												   		 if (cntDescLine < 10) {
												   				 pos2 = selEvent.desc.length();
																 stPos = pos1;
																 while(stPos < pos2) {
																	  if (cntDescLine == 10) {
																				 out.append("<tr><td><font size=1>.....(more)</font></td></tr>");
																				 break;
																	  }
																	  else {
																				if (stPos > 0) {
																						  maxLen = 40;
																			    }
																		    	if (stPos+maxLen < pos2) {
																						subDesc =  selEvent.desc.substring(stPos, stPos+maxLen);
																				}
																				else {
																						subDesc =  selEvent.desc.substring(stPos);
																				}
																			    pos3 = subDesc.indexOf("<");
																				while(pos3 != -1) {
																						subDesc = subDesc.substring(0, pos3)+"&lt;"+subDesc.substring(pos3+1);
																						pos3 = subDesc.indexOf("<");
																				}
																				pos3 = subDesc.indexOf(">");
																				while(pos3 != -1) {
																					subDesc = subDesc.substring(0, pos3)+"&gt;"+subDesc.substring(pos3+1);
																					pos3 = subDesc.indexOf(">");
																				}																
														   						if (stPos > 0) {
																						out.append("<tr><td><font size=1>").append(subDesc).append("</font></td></tr>");
																				}
																				else {
														   								out.append(subDesc).append("</font></td></tr>");   
														   						}
																				stPos += maxLen;
																				cntDescLine += 1;
																	  }
																 }
												   		 }
														 subDesc = null;
												}
												
										 		out.append("</table></body></html>");
										 		selEvent = null;
								         		theEvent = null;
												timezone = null;													
												return(out.toString());
											}
											catch (Exception e1) {
										   		// Any failure while building the tooltip, such as a
										   		// bad index into fEvents, gives no tooltip.
										   		theEvent = null;
										  		return(null);
									   		}
									 }
							    }
							    else if (y > 0 && y <= 14 && x <= 21 ) {
							   			// Over the day number all the day's event names are
							   			// listed, even those not on the current page.
							   			if (n > 0) {
									  			   out = new StringBuffer();
										  	   	   out.append("<html><body text=black><table>");
									   			   for (int i=0; i<n; i++) {
									   				    theEvent = (SmallEvent)owner.eventsMonth[fDay-1].elementAt(i);
										   			    // Up to 10 names go one per row; more are laid out
										   			    // two per row, e.g. 11 names make six rows.
										   			    if (n <= 10) {
															   out.append("<tr><td><font size=1>").append(theEvent.name).append("</font></td></tr>");
									   					}
									   					else {
									   						if ((i%2) == 0) {
									   							out.append("<tr><td><font size=1>").append(theEvent.name).append("</font></td>");
									   						}
									   						else {
									   							out.append("<td><font size=1>").append(theEvent.name).append("</font></td></tr>");
									   						}
									   					}
									   					theEvent = null;
									   			   }
									   			   // An odd count over 10 leaves the last row open, so
									   			   // an empty cell closes it.
									   			   if (n > 10 && (n%2) != 0) {
									   			   	        out.append("<td> </td></tr>");
									   			   }
									   			   out.append("</table></body></html>");
									   			   return(out.toString());
							    		}
							    }
							    timeFmt = null;
							    us_timeformat = null;
							}
							return(null);
		}
		
		/**
		 * Each new day number also resets the page to the first, so changing month or group always
		 * starts at the top.
		 */
		void SetInfo(int day) {
	   		fDay = day;
	   		fInd = 0;
		}
		
		/**
		 * True when both dates fall on the same calendar day read in GMT; e.g. 23:30 and 00:30 the
		 * next morning GMT are different days.
		 */
		boolean SameDate(Date date1, Date date2) {
	   		GregorianCalendar cal1 = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	   		cal1.setTime(date1);
	   		GregorianCalendar cal2 = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	   		cal2.setTime(date2);
	   		int year1  = cal1.get(Calendar.YEAR);
	   		int month1 = cal1.get(Calendar.MONTH);
	   		int day1   = cal1.get(Calendar.DAY_OF_MONTH);
	   		int year2  = cal2.get(Calendar.YEAR);
	   		int month2 = cal2.get(Calendar.MONTH);
	   		int day2   = cal2.get(Calendar.DAY_OF_MONTH);

	   		return ((year1 == year2) && (month1 == month2) && (day1 == day2));
		}

		/**
		 * Blank cells draw nothing at all, not even the background and border.
		 */
		public void paint(Graphics g) {
	   		String showName;
	   		
	   		if (fDay > 0) {
		   		super.paint(g);
		   		
		   		width = getSize().width;
		   		height = getSize().height;
		   		GregorianCalendar cal;
		   		
		   		int n = owner.eventsMonth[fDay-1] == null ? 0 : owner.eventsMonth[fDay-1].size();
		   		
		   		if (ScheduleOnline.fPrefs.zone == null) {
		   			 cal = new GregorianCalendar();
		   		}
		   		else {
		   			 cal = new GregorianCalendar(ScheduleOnline.fPrefs.zone);
		   		}
		   		
		   		int day = cal.get(Calendar.DAY_OF_MONTH);
		   		int month0 = cal.get(Calendar.MONTH);
		   		int year = cal.get(Calendar.YEAR); 
		   		
		   		// The day number is drawn in red when the cell is today's date in the preference
		   		// zone.
		   		if ((year == owner.fYear) && (month0 == owner.fMonth0) && (day == fDay)) {
			   		g.setColor(Color.red);
		   		}

		   		g.drawString(String.valueOf(fDay), 4, 14);
		   		// Names use a 10-point font, and the metrics below come from it, so the
		   		// hit-testing in the mouse and tooltip handlers matches the drawn rows.
		   		g.setFont(new Font("SansSerif", Font.PLAIN, 10));

		   		FontMetrics fMetrics = g.getFontMetrics();
		   		int charWidth = fMetrics.charWidth('A');
		   		charHeight = fMetrics.getHeight();
			    fontAscent = fMetrics.getAscent();
			    fontDescent = fMetrics.getDescent();
		   		// Name width is measured with the width of 'A'; e.g. width 100 and charWidth 7
		   		// give 12 characters, and a 15-character name is drawn as its first 10 characters
		   		// plus "...".
		   		int maxStrLen = (int)Math.floor((width-14) / charWidth);
		   		// Rows that fit below the 15-pixel header; e.g. height 75 and charHeight 13 give 4
		   		// rows per page.
		   		endInd = (int)Math.floor((height-15) / charHeight);
		   		
		   		if (endInd > 0) {
				   		// A resize can change the page size, so fInd is pulled down to a page
				   		// boundary; e.g. fInd 6 with 4 rows becomes 4.
				   		if ((fInd % endInd) != 0) {
		   			 				fInd = ((int)Math.floor(fInd / endInd)) * endInd;
				   		}
				   		// If the list shrank so that the page start is past its end, the view
				   		// steps back one page.
				   		if (fInd > 0 && (fInd >= n)) {
				   			 	fInd = fInd - endInd;
				   		}
				   		
				   		g.drawImage(owner.scheduleIcn.getImage(), width-14, 0, null);
				   		
				   		if (fInd > 0) {
				   				 g.drawImage(owner.upArrowIcn.getImage(), width-14, 19, null);
				   		}
				   		// The down arrow only shows when events remain after this page.
				   		if (fInd+endInd < n) {
				   				 g.drawImage(owner.downArrowIcn.getImage(), width-14, height-9, null);
				   		}
				   		
				   		SmallEvent theEvent;
				   		int end = endInd;
				   		// The last page draws only the events left; an empty or null list gives
				   		// zero rows.
				   		if (fInd + end > n) {
					 		 	end = n - fInd;
				   		}
				   		
				   		for (int i = 0; i < end; i++) {
						  		theEvent = (SmallEvent)owner.eventsMonth[fDay-1].elementAt(fInd+i);
						  		
						  		if (theEvent.name.length() > maxStrLen) {
					     				  showName = theEvent.name.substring(0, Math.max(maxStrLen-2, 0))+"...";
						  		}
						  		else {
					     				  showName = theEvent.name;
						  		}
			     		 		  
    	  				  		g.drawString(showName, 4, 15+charHeight+(i*charHeight));
    	  				  		theEvent = null;
				   		}
				   		cal = null;
				   		showName = null;
				   		theEvent = null;
		   		}
	   		}
		}
			
		/**
		 * Handles clicks on the scroll arrows, on a listed event to open its review dialog, and on
		 * the icon area of the top-right corner to create an event on this day.
		 */
		public void mouseClicked(MouseEvent e) {					
		   	 				int n, index, y, x, upper, lower;
							SmallEvent theEvent;
							GregorianCalendar cal;
							
					   		if (fDay > 0) {

					   			y = e.getY();
					   			x = e.getX();
								index = (int)Math.floor((y-15)/charHeight);
								
								upper = ((index*charHeight)+15+charHeight+fontDescent);
							    lower = ((index*charHeight)+15+charHeight-fontAscent);
							    
							    if (index > 0) {
								   if (y < lower) {
						   				index--;
						   				upper = ((index*charHeight)+15+charHeight+fontDescent);
						   				lower = ((index*charHeight)+15+charHeight-fontAscent);
								   }
						   		}
								if (y < lower || y > upper) {
									index = -1;
								}
								n = owner.eventsMonth[fDay-1] == null ? 0 : owner.eventsMonth[fDay-1].size();
								if (x > (width-15) && y > 18) {
		   							// The up arrow answers between 19 and 24 pixels from the top
		   							// and the down arrow in the bottom 10 pixels; each moves one
		   							// page, and only when there is a page in that direction.
		   							if (y >= 18 && y <= 24) {
										if (fInd > 0) {
												  fInd -= endInd;
												  repaint();
							        	}
							   		}
		   							else if (y >= (height-10) && y <= height) {
										if (fInd+endInd < n) {
												  fInd += endInd;
												  repaint();
					            		}
							   		}
			  					}
			  					else if (index >= 0  && index < n && index < endInd) {
								 			index = (fInd+index);
						         			if (index < n) {
						   				     	theEvent = (SmallEvent)owner.eventsMonth[fDay-1].elementAt(index);
						   						// Any type but a meeting shows as a task.
						   						// theEvent.index points into
						   						// ScheduleOnline.fEvents.
						   						if (theEvent.eventType == CalEvent.MEETING) {
														new ReviewEventDialog(ScheduleOnline.fSOL, "Meeting", (CalEvent)ScheduleOnline.fEvents.elementAt(theEvent.index));
						   						}
						   						else {
														new ReviewEventDialog(ScheduleOnline.fSOL, "Task", (CalEvent)ScheduleOnline.fEvents.elementAt(theEvent.index));
						   						}
						   						
			 			         				theEvent    = null;
							 			 	}
								}
								else if (y > 0 && y <= 14 && x >= (width-14) && x <=(width-4)) {
								       // The new event is preset to midnight GMT of this cell's
								       // day with milliseconds cleared, and to the current group
								       // filter.
								       cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		   		                       cal.set(owner.fYear, owner.fMonth0, fDay, 0, 0, 0);
		   		                       cal.set(Calendar.MILLISECOND, 0);
							  	 	   new EventsPanel.MeetingOrTaskDialog (owner.schOL.fEventsPanel, null, cal.getTime(), owner.groupID);  
							  	 	   cal = null;
								}
		   				}
		   	}
		/**
		 * The other mouse events need no handling; only clicks are used.
		 */
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
	}
	
	/**
	 * Reacts to the choice of a single group, or of an "All …" entry, in the group combo.
	 */
	class groupItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
		        SmallGroup selGrp;
		        JComboBox source = (JComboBox)e.getSource();
			    selGrp = (SmallGroup)source.getSelectedItem();
			    // Any SmallGroup id is taken as the filter, including the 1, 2 and 3 of the "All
			    // …" entries.
			    groupID =  selGrp.id;
			    SetupMonth();
		        monthPanel.repaint();
		}
	}
}
