/**
 * A group or department as the combos list it: its id and its name.
 */
public class SmallGroup extends SOLRecord
{
    public SmallGroup(long id, String name)
    {
        super(id, name);
    }
}
