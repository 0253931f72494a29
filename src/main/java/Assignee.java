/*
 * Holds one person for the scheduler on top of SOLRecord's id and name: first and last name, a
 * default e-mail, a people ID and an authorized flag. The constructors fill growing subsets of
 * these fields.
 */
import java.io.Serializable;

public class Assignee extends SOLRecord implements Serializable, Cloneable
{
    String firstName;
    String lastName;
    String defaultEmail;
    long peopleID;
    boolean authorized;

    public Assignee()
    {

    }

    public Assignee(long id)
    {
        super(id);
    }

    public Assignee(long id, String name, String email)
    {
        super(id);
        this.name = name;
        this.defaultEmail = email;
    }

    public Assignee(long id, String first, String last, String email)
    {
        super(id);
        this.firstName = first;
        this.lastName = last;
        // The display name is built as "last, first", so "Ann" and "Lee" give "Lee, Ann"; peopleID
        // here just repeats the record id.
        name = last + ", " + first;
        this.defaultEmail = email;
        peopleID = id;
    }

    public Assignee(long id, String first, String last, String email, boolean auth)
    {
        super(id);
        firstName = first;
        lastName = last;
        name = last + ", " + first;
        defaultEmail = email;
        peopleID = id;
        authorized = auth;
    }

    /**
     * Any exception from the superclass clone is rethrown as an InternalError.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(Exception e)
        {
            throw new InternalError(e.toString());
        }
    }
}
