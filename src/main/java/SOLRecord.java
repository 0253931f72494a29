import java.io.Serializable;

/**
 * The base of every record the client keeps: an id (negative until the server gives one), a name,
 * and the flags that the tables show as status.
 */
public class SOLRecord implements Serializable, Cloneable
{
    long id;
    String name;
    boolean deleted;
    boolean modified;
    boolean shared;

    public SOLRecord()
    {
    }

    public SOLRecord(long id)
    {
        this.id = id;
    }

    public SOLRecord(long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Combos and lists show a record by its name.
     */
    public String toString()
    {
        return name;
    }
}
