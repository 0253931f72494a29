/*
 * A SOLRecord with an ID, an optional name and a members SOLVector, which each constructor creates
 * so it is never null.
 */
import java.io.Serializable;

public class GroupVector extends SOLRecord implements Serializable
{
	SOLVector members;
	
	public GroupVector(long id)
	{
		this.id = id;
		members = new SOLVector(0,10);
	}
		
	public GroupVector(long id, String name)
	{
		this.id = id;
		this.name = name;
		members = new SOLVector(0,10);
	}
}
