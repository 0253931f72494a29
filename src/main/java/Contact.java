/*
 * Extends Assignee with a full address-book entry and writes it as a URL-encoded form string for
 * posting. ContactToPOST does all the serialising: each field is UTF-8 form-encoded and prefixed
 * with its parameter name, an unset category is sent as NULL, and the default e-mail flag becomes
 * h or w. Different compares contacts through that string, and toString builds a display name from
 * the name fields. clone turns any failure into an InternalError, as Assignee does.
 */
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *  Data structure to hold information about a ScheduleOnline contact.
 */
public class Contact extends Assignee implements Serializable, Cloneable
{

    public Contact()
    {
    }

    public Contact(long uid)
    {
        super(uid);
    }


    /**
     * Shows "last, first"; when both names are empty strings only ", " remains and an empty string
     * is returned, while null names appear as the text "null".
     */
    public String toString()
    {
        String temp = lastName + ", " + firstName;
        if(temp.length() == 2)
            temp = "";
        return temp;
    }


    /**
     * UTF-8 form encoding turns spaces into + and reserved characters into %XX escapes, so "A&B
     * Co" becomes "A%26B+Co"; String.valueOf turns null into "null". Every Java platform supports
     * UTF-8, so the catch branch is not reached.
     */
    private static String formValue(String s)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new InternalError(e.toString());
        }
    }

    public String ContactToPOST()
    {
        // The string starts with "&" and lists the fields in a fixed order; Different compares
        // this text, so a field added here also counts as a change.
        StringBuffer strbuf = (new StringBuffer()).append("&fname=").append(formValue(firstName)).append("&mname=").append(formValue(middleName)).append("&lname=").append(formValue(lastName));
        strbuf.append("&company=").append(formValue(company)).append("&title=").append(formValue(title)).append("&note=").append(formValue(note));
        strbuf.append("&home_adr=").append(formValue(homeAddr)).append("&home_city=").append(formValue(homeCity)).append("&home_state=").append(formValue(homeState));
        strbuf.append("&home_zip=").append(formValue(homeZIP)).append("&home_ctry=").append(formValue(homeCountry));
        strbuf.append("&work_adr=").append(formValue(workAddr)).append("&work_city=").append(formValue(workCity)).append("&work_state=").append(formValue(workState));
        strbuf.append("&work_zip=").append(formValue(workZIP)).append("&work_ctry=").append(formValue(workCountry));
        strbuf.append("&phone1=").append(formValue(phone1)).append("&phone2=").append(formValue(phone2)).append("&cellphone=").append(formValue(cellPhone));
        strbuf.append("&pager=").append(formValue(pager)).append("&fax=").append(formValue(fax)).append("&email=").append(formValue(email));
        strbuf.append("&url1=").append(formValue(url1)).append("&url2=").append(formValue(url2));
        strbuf.append("&wemail=").append(formValue(workEMail)).append("&addr_spouse=").append(formValue(spouse));
        strbuf.append("&birthday=").append(formValue(birthday)).append("&anniversary=").append(formValue(anniversary)).append("&contact_cat=");
        // A category ID of 0 is sent as the literal NULL, meaning no category.
        if(catID == 0L)
            strbuf.append("NULL");
        else
            strbuf.append(catID);
        // A true flag sends h and a false flag sends w; ContactParser sets the flag to true for
        // any value other than w.
        if(defaultEmailHome)
            strbuf.append("&default_email=h");
        else
            strbuf.append("&default_email=w");
        return strbuf.toString();
    }

    /**
     * Two contacts differ only when their POST strings differ, so id, peopleID, catName and
     * authorized are ignored; an argument that is not a Contact makes the cast throw
     * ClassCastException.
     */
    public boolean Different(Object o)
    {
        Contact theContact = (Contact)o;
        boolean different = true;
        if(ContactToPOST().equals(theContact.ContactToPOST()))
            different = false;
        return different;
    }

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


    String middleName;      // middle name

    String company;         // company name

    String title;           // work title

    String note;            // note

    String homeAddr;        // home street address

    String homeCity;        // home city

    String homeState;       // home state

    String homeZIP;         // home postal zip code

    String homeCountry;     // home country

    String workAddr;        // work street address

    String workCity;        // work city

    String workState;       // work state

    String workZIP;         // work postal zip code

    String workCountry;     // work country

    String phone1;          // Work Phone

    String phone2;          // Home Phone

    String cellPhone;       // Cell Phone

    String pager;           // pager

    String fax;             // fax

    String email;           // home email

    String url1;            // work URL

    String url2;            // home URL

    String workEMail;       // work email

    String spouse;          // spouse's name

    String birthday;        // birth date

    String anniversary;     // anniversary

    /**
     * Not sent in the POST, which carries catID only.
     */
    String catName;         // category name

    long catID;             // Category ID

    boolean defaultEmailHome;   // default e-mail address is home

}
