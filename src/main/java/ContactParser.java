import cmp.Encode.Base64;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactParser extends DefaultHandler
{
    /**
     * ContactParser construct.
     *
     * Stores the table model to refresh and the type of synchronization.
     *
     */
    public ContactParser(ContactsTableModel tableModel, int typeOfSync)
    {
        this.tableModel = tableModel;
        syncType = typeOfSync;
    }

    /**
     * startDocument
     *
     * At the begining of the document we initialize the StringBuffer that will
     * accept all of the character data and initialize the tag depth indicator.
     *
     */
    public void startDocument()
        throws SAXException
    {
        depth = 0;
        strBuf = new StringBuffer();
    }

    /**
     * startElement
     *
     * Called at the beginning of an XML tag.  Used to create new <code>Contact</code> objects and
     * set the shared and authorized state of the <code>Contact</code> object.  Also, looks for the
     * id attribute of the category tag to determine the category
     *
     */
    public void startElement(String namespaceURI, String lName, String qName, Attributes atts)
        throws SAXException
    {
        // depth tracks how deeply tags are nested. The methods shown only raise and lower it.
        depth++;
        // Every start tag clears the buffer, so only text after the last child tag reaches
        // endElement.
        strBuf.setLength(0);
        // The tags below write to webContact, so they must appear inside a contact_response.
        // Otherwise webContact is null.
        if(qName.equalsIgnoreCase("contact_response"))
            webContact = new Contact();
        else
        if(qName.equalsIgnoreCase("self_assigned"))
            webContact.shared = false;
        else
        if(qName.equalsIgnoreCase("shared"))
            webContact.shared = true;
        else
        if(qName.equalsIgnoreCase("authorized"))
            webContact.authorized = true;
        else
        if(qName.equalsIgnoreCase("category") && atts != null)
        {
            int numAtts = atts.getLength();
            for(int i = 0; i < numAtts; i++)
                if(atts.getQName(i).equalsIgnoreCase("id"))
                {
                    // A non-numeric id throws NumberFormatException out of the SAX callback.
                    webContact.catID = Long.parseLong(atts.getValue(i));
                }

            return;
        }
    }

    public void characters(char chars[], int start, int length)
        throws SAXException
    {
        strBuf.append(chars, start, length);
    }

    /**
     * US short text such as "1/5/03" is expected. Null or empty input returns null, and
     * unparseable text returns the current date.
     */
    public Date ParseDate(String dateStr)
    {
        Date dateVal = null;
        if(dateStr != null && dateStr.length() > 0)
            try
            {
                dateVal = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).parse(dateStr);
                dateStr = null;
            }
            catch(ParseException pe)
            {
                System.err.println("Date Parse Exception: " + pe);
                dateVal = new Date();
            }
        return dateVal;
    }

    /**
     * endElement
     *
     * Called at the termination of each XML tag.  Depending on which tag it encounters, it fills in the
     * information of the <code>Contact</code> object.  At the end of a contact_response tag the
     * finished contact is added to the contact list.
     *
     */
    public void endElement(String namespaceURI, String sName, String qName)
        throws SAXException
    {
        String content = strBuf.toString();
        // content whose length is a multiple of 4 is treated as Base64
        if(content.length() >= 4 && content.length() % 4 == 0)
        {
            // This runs on every element's text before the tag is matched, numeric ones included.
            // The server encodes UTF-8.
            byte strBytes[] = Base64.decode(content);
            content = new String(strBytes, StandardCharsets.UTF_8);
            strBytes = null;
        }
        // Tags are matched ignoring case, and tags not listed are ignored.
        if(qName.equalsIgnoreCase("id"))
            webContact.id = Long.parseLong(content);
        else
        if(qName.equalsIgnoreCase("firstname"))
            webContact.firstName = content;
        else
        if(qName.equalsIgnoreCase("mid_initial"))
            webContact.middleName = content;
        else
        if(qName.equalsIgnoreCase("lastname"))
            webContact.lastName = content;
        else
        if(qName.equalsIgnoreCase("company"))
            webContact.company = content;
        else
        if(qName.equalsIgnoreCase("title"))
            webContact.title = content;
        else
        if(qName.equalsIgnoreCase("w_phone"))
            webContact.phone1 = content;
        else
        if(qName.equalsIgnoreCase("h_phone"))
            webContact.phone2 = content;
        else
        if(qName.equalsIgnoreCase("cell_phone"))
            webContact.cellPhone = content;
        else
        if(qName.equalsIgnoreCase("pager"))
            webContact.pager = content;
        else
        if(qName.equalsIgnoreCase("fax_no"))
            webContact.fax = content;
        else
        if(qName.equalsIgnoreCase("home_email"))
            webContact.email = content;
        else
        if(qName.equalsIgnoreCase("w_address"))
            webContact.workAddr = content;
        else
        if(qName.equalsIgnoreCase("w_city"))
            webContact.workCity = content;
        else
        if(qName.equalsIgnoreCase("w_state"))
            webContact.workState = content;
        else
        if(qName.equalsIgnoreCase("w_zip"))
            webContact.workZIP = content;
        else
        if(qName.equalsIgnoreCase("w_country"))
            webContact.workCountry = content;
        else
        if(qName.equalsIgnoreCase("h_address"))
            webContact.homeAddr = content;
        else
        if(qName.equalsIgnoreCase("h_city"))
            webContact.homeCity = content;
        else
        if(qName.equalsIgnoreCase("h_state"))
            webContact.homeState = content;
        else
        if(qName.equalsIgnoreCase("h_zip"))
            webContact.homeZIP = content;
        else
        if(qName.equalsIgnoreCase("h_country"))
            webContact.homeCountry = content;
        else
        if(qName.equalsIgnoreCase("note"))
            webContact.note = content;
        else
        if(qName.equalsIgnoreCase("work_email"))
            webContact.workEMail = content;
        else
        if(qName.equalsIgnoreCase("w_url"))
            webContact.url1 = content;
        else
        if(qName.equalsIgnoreCase("h_url"))
            webContact.url2 = content;
        else
        if(qName.equalsIgnoreCase("spouse"))
            webContact.spouse = content;
        else
        if(qName.equalsIgnoreCase("birth_date"))
            webContact.birthday = content;
        else
        if(qName.equalsIgnoreCase("anniversary_date"))
            webContact.anniversary = content;
        else
        if(qName.equalsIgnoreCase("category"))
            webContact.catName = content;
        else
        if(qName.equalsIgnoreCase("default_email"))
            webContact.defaultEmailHome = !content.equalsIgnoreCase("w");
        else
        if(qName.equalsIgnoreCase("people_id"))
            webContact.peopleID = Long.parseLong(content);
        else
        if(qName.equalsIgnoreCase("contact_response"))
        {
            // Resolved at the close of the contact, so email, workEMail and defaultEmailHome are
            // all set whatever order their tags came in.
            if(webContact.defaultEmailHome)
                webContact.defaultEmail = webContact.email;
            else
                webContact.defaultEmail = webContact.workEMail;
            // Marked unmodified because it matches the server response.
            webContact.modified = false;
            // Appends to the shared list. This parser never clears it, so a second parse adds to
            // the first one's contacts.
            ScheduleOnline.fContacts.addElement(webContact);
            webContact = null;
            System.gc();
        }
        strBuf.setLength(0);
        content = null;
        depth--;
    }

    /**
     * endDocument
     *
     * At the termination of the document, the contacts panel is reinitialized, its
     * category combo is refilled and the table is refreshed.
     *
     */
    public void endDocument()
        throws SAXException
    {
        // The panel is initialized before categoryVct is read below.
        ScheduleOnline.fSOL.fContactsPanel.Initialize();
        tableModel.setDefault(ScheduleOnline.fSOL.fContactsPanel.categoryVct);
        // The panel stops listening while the combo is emptied and refilled, so the selection
        // changes from removeAllItems and addItem fire no action events to it. It is added back
        // once the items are in place.
        ScheduleOnline.fSOL.fContactsPanel.categoryCombo.removeActionListener(ScheduleOnline.fSOL.fContactsPanel);
        ScheduleOnline.fSOL.fContactsPanel.categoryCombo.removeAllItems();
        for(int i = 0; i < ScheduleOnline.fSOL.fContactsPanel.categoryVct.size(); i++)
            ScheduleOnline.fSOL.fContactsPanel.categoryCombo.addItem(ScheduleOnline.fSOL.fContactsPanel.categoryVct.elementAt(i));

        // Sets the letter selection to a space before the repaint.
        ScheduleOnline.fSOL.fContactsPanel.fAlphaPanel.selAlpha = ' ';
        ScheduleOnline.fSOL.fContactsPanel.fAlphaPanel.repaint();
        ScheduleOnline.fSOL.fContactsPanel.categoryCombo.addActionListener(ScheduleOnline.fSOL.fContactsPanel);
        // The table refreshes last, after the combo and letter panel are reset.
        tableModel.fireTable();
        // startDocument makes a new buffer, so a later parse still works.
        strBuf = null;
    }

    ContactsTableModel tableModel;      // model of the contacts table

    Contact webContact;                 // Contact object currently being parsed

    StringBuffer strBuf;                // buffer of characters from an XML tag

    int depth;                          // XML tag depth

    int syncType;                       // type of synchronization

}
