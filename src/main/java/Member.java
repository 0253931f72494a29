/*
 * An Assignee with a numeric priority code that getPriority turns into a role name, depending on
 * the group type.
 */
import java.io.Serializable;

public class Member extends Assignee implements Serializable
{
	int priority;

	public Member()
	{
	}
	
	public Member(long newID)
	{
		super(newID);
	}
	
	public Member(long newID, String lastFirst, String email)
	{
		super(newID);
		name = lastFirst;
		defaultEmail = email;
	}
	
	public Member(long newID, String fname, String lname, String email, int prior, boolean author)
	{
		super(newID);
		firstName = fname;
		lastName = lname;
		// The display name is built as "last, first". peopleID is kept equal to the ID.
		name = lname+", "+fname;
		defaultEmail = email;
		priority = prior;
		authorized = author;
		peopleID = newID;
	}
	
	/**
	 * Reverses parsePriority. For example, 1 gives Owner in a personal group and Administrator
	 * elsewhere, 3 gives Proxy only in a business group, and 9 gives Member.
	 */
	public String getPriority(int g_type)
	{
		if (priority == 1)
		{
			if (g_type != Group.PERSONAL) return "Administrator";
			else return "Owner";
		}
		else if (g_type == Group.BUSINESS)
		{
			if (priority == 2)
			{
				return "Scheduler";
			}
			else if (priority == 3)
			{
				return "Proxy";					
			}

			else return "Attendee";
		}
		
		return "Member";
	}
}
