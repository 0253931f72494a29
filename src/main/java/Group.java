/*
 * Serializable group record that adds priority, a type, owner, descriptive text and member and
 * department lists to SOLRecord. Both constructors set the type to PERSONAL and start an empty
 * member list, and they leave departments null.
 */
import java.io.Serializable;

public class Group extends SOLRecord implements Serializable {
    
    int priority;
    int groupType;
    int serviceFlag;
    long ownerID;
    String description;
    String kindName;
    String subkindName;
    
    SOLVector members;    //Vector of group members.
    SOLVector departments;   //Vector of all departments.
    
    static final int PERSONAL = 1;
    static final int SHAREDGROUP = 2;
    static final int COMMUNITY = 3;
    static final int BUSINESS = 4;
    
    /**
     * Indexed by the type constants, so slot 0 is blank and PERSONAL maps to "PERSONAL".
     */
    static final String kGroupType[] = {
        "",
        "PERSONAL",
        "SHAREDGROUP",
        "COMMUNITY",
        "BUSINESS"
    };
    
    public Group(long newID) {
        id = newID;
        groupType = PERSONAL;
        members = new SOLVector(0, 10);
    }
    
    public Group(long newID, String newName) {
        id = newID;
        name = newName;
        groupType = PERSONAL;
        members = new SOLVector(0, 10);
    }
}
