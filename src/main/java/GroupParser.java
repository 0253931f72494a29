/*
 * Builds Group objects from a group_response XML stream and files each one into one of the
 * ScheduleOnline static lists, chosen by its type. After the last element it refreshes the group
 * and calendar combo boxes. startElement empties the text buffer and resets the fields it uses.
 * characters collects element text, and endElement stores that text on the current group or on the
 * pending member and owner fields. Every callback reads and writes the same instance fields, so a
 * group_response start tag must come before the elements that use groupObject. A department
 * element must also come before any member that refers to it.
 */
import cmp.Encode.Base64;

import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupParser extends DefaultHandler
{
	/**
	 * Read only in endDocument. Its type ID picks which list fills the combo, and its group index
	 * picks the entry to select.
	 */
	GroupTableModel tableModel;
	Group groupObject;
	/**
	 * Emptied at every start and end tag, so endElement sees only the text written after the most
	 * recent tag.
	 */
	StringBuffer strBuf;
	/**
	 * Pending fields for the member or owner being read. A member or owner start tag resets them,
	 * child end tags fill them, and the member or owner end tag uses them.
	 */
	String memberfName, memberlName, memberEMail, memberPrior, deptName;
	/**
	 * deptID comes from the id attribute of a department or dept start tag and is used at that
	 * element's end tag.
	 */
	long memberPID, deptID;
	int depth;
	/**
	 * Set to true only by an authorized element. It is reset to false at each member or owner
	 * start.
	 */
	boolean memberAuthor;
	/**
	 * Departments gathered from the dept elements of the current member. It is created when the
	 * first one arrives and set back to null at the member end tag, so it stays null for a member
	 * with no dept elements.
	 */
	SOLVector memberDept;
	
	public GroupParser(GroupTableModel theModel, int sync)
	{
		tableModel = theModel;
	}
	
	/**
	 * Decodes only when the length is a positive multiple of four; any other text is returned
	 * unchanged. The test is on length only, and the bytes become a String as UTF-8, as the server
	 * encodes them.
	 */
	public String Base64Decode(String encoded)
	{
		// For example, a 4-character or 8-character text is decoded, while a 6-character text or
		// an empty string is returned as it is.
		if ((encoded.length() >= 4) && (encoded.length() % 4) == 0)
		{
		    byte[] decoded = Base64.decode(encoded);
		    String ret = new String(decoded, StandardCharsets.UTF_8);
		    decoded = null;
		    return ret;
		}
		
		return encoded;
	}	    
	    
	/**
	 * endDocument sets strBuf to null, so this fresh buffer is needed before characters can append
	 * to it on another run.
	 */
	public void startDocument() throws SAXException
	{
		depth = 0;
		strBuf = new StringBuffer();
	}
	
	public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException
	{
		int i, n, j;
		
		depth++;
		strBuf.setLength(0);

		// Every other branch and endElement use groupObject, so this start tag must open the
		// document.
		if (rawName.equalsIgnoreCase("group_response"))
		{
			groupObject = new Group(0);

			if (attrs != null)
			{
				n = attrs.getLength();
				
				for (i = 0; i < n; i++)
				{
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);

					if (attrName.equalsIgnoreCase("type"))
					{
						// Matches the type attribute against the first five entries of
						// Group.kGroupType. If none matches, groupType keeps the value that the
						// Group(0) constructor set.
						for (j=0;j<5;j++)
						{
							if (attrValue.equalsIgnoreCase(Group.kGroupType[j]))
							{
								groupObject.groupType = j;	
							}
						}
					}
				}

			}	
		}
		else if (rawName.equalsIgnoreCase("member"))
		{
			// Resets the pending fields so a member never inherits values from the previous member
			// or owner.
			memberfName = "";
			memberlName = "";
			memberEMail = "";
			memberPrior = "";
			memberPID = 0;
			memberAuthor = false;

			if (attrs != null)
			{
				n = attrs.getLength();
				
				for (i = 0; i < n; i++)
				{
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);

					// If the priority attribute is missing, memberPrior stays empty. parsePriority
					// then maps it by group type: 9 for personal, 4 for business, 2 otherwise.
					if (attrName.equalsIgnoreCase("priority"))
					{
						memberPrior = attrValue;
					}
				}
			}
		}
		else if (rawName.equalsIgnoreCase("owner"))
		{
			// Same reset as for a member, but an owner's priority attribute is not read.
			memberfName = "";
			memberlName = "";
			memberEMail = "";
			memberPrior = "";
			memberPID = 0;
			memberAuthor = false;
		}
		else if (rawName.equalsIgnoreCase("authorized"))
		{
			// The flag is set by the element's presence alone; its text is ignored.
			memberAuthor = true;
		}
		else if (rawName.equalsIgnoreCase("department") || rawName.equalsIgnoreCase("dept"))
		{
			deptName = "";
			deptID = 0;

			if (attrs != null)
			{
				n = attrs.getLength();
				
				for (i = 0; i < n; i++)
				{
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(i);

					if (attrName.equalsIgnoreCase("id"))
					{
						// A non-numeric id throws NumberFormatException out of the parser. A
						// missing id leaves deptID at 0.
						deptID = Long.parseLong(attrValue);
					}
				}
			}
		}

	}

	public void characters(char[] buff, int offset, int len) throws SAXException
   {
		// The parser may deliver one element's text in several calls, so the text is appended
		// rather than replaced.
		strBuf.append(buff, offset, len);
   }

	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException
	{
		int ind;
		String text;	
		Member theMember;
		
		// Each branch reads the text gathered since the latest tag. The buffer is emptied and
		// depth lowered after every branch, including unknown tags.
		text = strBuf.toString();

		if (rawName.equalsIgnoreCase("id"))
		{
			// Blank or non-numeric text throws NumberFormatException.
			groupObject.id = Long.parseLong(text);
		}
		else if (rawName.equalsIgnoreCase("name"))
		{
			groupObject.name = Base64Decode(text);
		}
		else if (rawName.equalsIgnoreCase("description"))
		{
			groupObject.description = Base64Decode(text);
		}
		else if (rawName.equalsIgnoreCase("email_name"))
		{
			// These pending fields serve both member and owner elements.
			memberEMail = Base64Decode(text);
		}
		else if (rawName.equalsIgnoreCase("firstname"))
		{
			memberfName = Base64Decode(text);
		}
		else if (rawName.equalsIgnoreCase("lastname"))
		{
			memberlName = Base64Decode(text);
		}
		else if (rawName.equalsIgnoreCase("people_id"))
		{
			memberPID = Long.parseLong(text);
		}
		else if (rawName.equalsIgnoreCase("dept"))
		{
			deptName = Base64Decode(text);
			// Kept only until the member end tag, which looks each record up in fDepartments.
			if (memberDept == null) memberDept = new SOLVector(0,10);
			memberDept.addElement(new SOLRecord(deptID,deptName));
		}
		else if (rawName.equalsIgnoreCase("priority"))
		{
			// Relies on groupType already being set from the start tag. For example, "proxy" gives
			// 3 in a business group but 2 in a community group.
			groupObject.priority = parsePriority(text,groupObject.groupType);
		}
		else if (rawName.equalsIgnoreCase("group_response"))
		{
			groupObject.modified = false;
			
			// Groups of any type outside these four are not stored anywhere.
			switch (groupObject.groupType)
			{
				case Group.PERSONAL:
					ScheduleOnline.fPersonalgrps.addElement(groupObject);
					break;
				case Group.SHAREDGROUP:
					ScheduleOnline.fSharedgrps.addElement(groupObject);
					break;
				case Group.COMMUNITY:
					ScheduleOnline.fCommunities.addElement(groupObject);
					break;
				case Group.BUSINESS:
					ScheduleOnline.fBusinesses.addElement(groupObject);
					break;	
				default:
					break;	
			}
			groupObject = null;
			memberfName = null;
			memberlName = null;
			memberEMail = null;
			memberPrior = null;
			deptName = null;
		}
		else if (rawName.equalsIgnoreCase("member"))
		{
			// Each department found in fDepartments by ID also receives this same Member instance.
			// Department IDs that are not found are skipped.
			theMember = new Member(memberPID, memberfName, memberlName, memberEMail, parsePriority(memberPrior,groupObject.groupType), memberAuthor);
			
			if (memberDept != null)
			{
				for (int d=0; d<memberDept.size(); d++)
				{
					SOLRecord tmpDept = (SOLRecord)memberDept.elementAt(d);
				
					ind = ScheduleOnline.fDepartments.FindIndexOfObjectByID(tmpDept.id);
	
					if (ind >= 0)
					{
						((Group)ScheduleOnline.fDepartments.elementAt(ind)).members.addElement(theMember);
					}
					tmpDept = null;
				}
				memberDept.removeAllElements();
				memberDept.trimToSize();
				memberDept = null;
			}
			
			groupObject.members.addElement(theMember);
	
			theMember = null;
		}
		else if (rawName.equalsIgnoreCase("owner"))
		{
			groupObject.ownerID = memberPID;
	
			// fPeopleIndices holds the IDs as strings and acts as the duplicate check. Both
			// vectors are appended together, so their positions stay aligned.
			if (ScheduleOnline.fPeopleIndices.indexOf(Long.toString(memberPID)) == -1)
			{
				ScheduleOnline.fPeople.addElement(new Assignee(memberPID, memberfName, memberlName, memberEMail));
				ScheduleOnline.fPeopleIndices.addElement(Long.toString(memberPID));
			}
		}
		else if (rawName.equalsIgnoreCase("department"))
		{
			// The new department Group in fDepartments is what member end tags search later, which
			// is why departments must come before members.
			deptName = Base64Decode(text);
			
			if (groupObject.departments == null) groupObject.departments = new SOLVector(0,10);
			groupObject.departments.addElement(new SOLRecord(deptID,deptName));

			ScheduleOnline.fDepartments.addElement(new Group(deptID,deptName));
		}

		
		strBuf.setLength(0);

		depth--;
		
	}
	
	public void endDocument() throws SAXException
	{
		JComboBox grpCombo;
		int g, grpIndex = tableModel.GroupIndex;
	
		SOLVector groups;

		// Any type other than these three falls through to the business list.
		switch (tableModel.typeID)
		{
			case Group.PERSONAL:
				groups = ScheduleOnline.fPersonalgrps;
				break;

			case Group.SHAREDGROUP:
				groups = ScheduleOnline.fSharedgrps;
				break;

			case Group.COMMUNITY:
				groups = ScheduleOnline.fCommunities;
				break;

			default:
				groups = ScheduleOnline.fBusinesses;
				break;
		}
		
		if (groups.size() == 0)
		{
			ScheduleOnline.fSOL.fGroupPanel.comboPanel.setVisible(false);
		}
		else ScheduleOnline.fSOL.fGroupPanel.comboPanel.setVisible(true);
		
		grpCombo = ScheduleOnline.fSOL.fGroupPanel.groupCombo;
	
		// The listener is taken off while the items are removed and added, so those selection
		// changes do not reach the group panel. It is put back before the final selection.
		grpCombo.removeActionListener(ScheduleOnline.fSOL.fGroupPanel);
		grpCombo.removeAllItems();	

		for (g=0; g<groups.size(); g++)
		{
			Group tmpGroup = (Group)groups.elementAt(g);
		
			grpCombo.addItem(new SmallGroup(tmpGroup.id, tmpGroup.name));
			tmpGroup = null;
		}

		grpCombo.addActionListener(ScheduleOnline.fSOL.fGroupPanel);
		// For example, an index of -1 becomes 0, and an index of 3 with two groups falls back to
		// 0. With no groups, nothing is selected.
		if (grpIndex < 0) grpIndex = 0;
	
		if (grpIndex < groups.size()) grpCombo.setSelectedIndex(grpIndex);
		else if (groups.size() > 0) grpCombo.setSelectedIndex(0);
	
		// load calendar types available
		
		ScheduleOnline.fSOL.fCalendarPanel.groupID = -1;
		ScheduleOnline.fSOL.fCalendarPanel.groupCombo.setVisible(false);
		ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.removeAllItems();
		// Entire and Personal are always offered. Business, Community and Group appear only when
		// their lists are non-empty, and Group counts both personal and shared groups.
		ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.addItem("Entire");
		ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.addItem("Personal");

		if (ScheduleOnline.fBusinesses.size() > 0)
		{
			ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.addItem("Business");
		}

		if (ScheduleOnline.fCommunities.size() > 0)
		{
			ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.addItem("Community");
		}

		if ((ScheduleOnline.fPersonalgrps.size() + ScheduleOnline.fSharedgrps.size()) > 0)
		{
			ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.addItem("Group");
		}

		// The -1 set above is a marker. If it is still -1 after this selection, the code below
		// sets groupID to 0 and rebuilds and repaints the month itself.
		ScheduleOnline.fSOL.fCalendarPanel.groupTypeCombo.setSelectedIndex(0);
		// if it's still already selected, show the Entire view
		if (ScheduleOnline.fSOL.fCalendarPanel.groupID == -1) 
		{
			ScheduleOnline.fSOL.fCalendarPanel.groupID = 0;
			ScheduleOnline.fSOL.fCalendarPanel.SetupMonth();
			ScheduleOnline.fSOL.fCalendarPanel.monthPanel.repaint();
		}
		
		strBuf = null;
	}

	/**
	 * Maps priority text to a code. Owner or administrator gives 1 in every type. Otherwise a
	 * personal group gives 9, and a business group gives 2 for scheduler, 3 for proxy and 4 for
	 * anything else. Every other type gives 2.
	 */
	public int parsePriority(String prior, int g_type)
	{
		if (prior.equalsIgnoreCase("owner") || prior.equalsIgnoreCase("administrator")) return 1;
		else if (g_type == Group.PERSONAL)
		{
			return 9;
		}
		else if (g_type == Group.BUSINESS)
		{
			if (prior.equalsIgnoreCase("scheduler")) return 2;
			else if (prior.equalsIgnoreCase("proxy")) return 3;
			else return 4;
		}
		
		return 2;	
	}
}
