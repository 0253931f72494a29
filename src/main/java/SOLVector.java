import java.io.Serializable;
import java.util.Vector;

/**
 * A list of SOLRecord. startingID is the last id given to a record made on this machine; new
 * records count down from it (-1, -2, ...), and it is saved with the vector.
 */
public class SOLVector extends Vector implements Serializable
{
    long startingID;

    public SOLVector(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    public int FindObjectIndexByName(String name)
    {
        for (int i = 0; i < size(); i++)
        {
            if (name.equals(((SOLRecord)elementAt(i)).name))
                return i;
        }
        return -1;
    }

    public long FindObjectIDByName(String name)
    {
        int i = FindObjectIndexByName(name);
        return i < 0 ? -1 : ((SOLRecord)elementAt(i)).id;
    }

    public int FindIndexOfObjectByID(long id)
    {
        for (int i = 0; i < size(); i++)
        {
            if (((SOLRecord)elementAt(i)).id == id)
                return i;
        }
        return -1;
    }

    public SOLRecord GetObjectByID(long id)
    {
        int i = FindIndexOfObjectByID(id);
        return i < 0 ? null : (SOLRecord)elementAt(i);
    }

    /**
     * A new vector of the same records, ordered by toString() without regard to case.
     */
    public SOLVector Sort()
    {
        SOLVector sorted = (SOLVector)clone();
        sorted.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
        return sorted;
    }
}
