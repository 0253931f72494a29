/*
 * Turns a SAX stream of category elements into SOLRecord entries held in a shared SOLVector. The
 * constructor empties the vector and startDocument creates the text buffer. startElement takes
 * each category's id from its id attribute, characters gathers the element text, and endElement
 * turns that text into the category's name and appends the record.
 */
import cmp.Encode.Base64;

import java.nio.charset.StandardCharsets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryParser extends DefaultHandler
{

    public CategoryParser(SOLVector catVector)
    {
        theVector = catVector;
        // Clearing the vector makes the parsed categories replace whatever it held before.
        if(theVector != null)
        {
            theVector.removeAllElements();
            theVector.trimToSize();
        }
    }

    public void startDocument()
        throws SAXException
    {
        strBuf = new StringBuffer();
    }

    public void startElement(String namespaceURI, String lName, String qName, Attributes atts)
        throws SAXException
    {
        // The buffer is reset at every start tag so that text from earlier elements is not carried
        // into a category's name.
        strBuf.setLength(0);
        if(qName.equalsIgnoreCase("category"))
        {
            category = new SOLRecord();
            if(atts != null)
            {
                int numAtts = atts.getLength();
                for(int i = 0; i < numAtts; i++)
                    if(atts.getQName(i).equalsIgnoreCase("id"))
                        category.id = Long.parseLong(atts.getValue(i));

                return;
            }
        }
    }

    public void characters(char chars[], int start, int length)
        throws SAXException
    {
        strBuf.append(chars, start, length);
    }

    public void endElement(String namespaceURI, String sName, String qName)
        throws SAXException
    {
        if(qName.equalsIgnoreCase("category"))
        {
            // The text is trimmed first, so surrounding whitespace neither counts toward the
            // Base64 length test nor ends up in the name.
            String tmpStr = strBuf.toString().trim();
            // content whose length is a multiple of 4 is treated as Base64
            if(tmpStr.length() >= 4 && tmpStr.length() % 4 == 0)
            {
                // The server encodes UTF-8. A plain name of 4 or 8 characters,
                // such as "Home", is decoded too.
                byte catName[] = Base64.decode(tmpStr);
                category.name = new String(catName, StandardCharsets.UTF_8);
                catName = null;
            } else
            {
                category.name = tmpStr;
            }
            // Each closing category tag appends one record, so duplicate ids in the input give
            // duplicate entries.
            theVector.addElement(category);
        }
        strBuf.setLength(0);
    }

    public void endDocument()
        throws SAXException
    {
        boolean noCategories = false;
        int numCategories = theVector.size();
        for(int i = 0; i < numCategories; i++)
        {
            if(((SOLRecord)theVector.elementAt(i)).id != 0L)
                continue;
            noCategories = true;
            break;
        }
    }

    SOLRecord category;
    SOLVector theVector;
    StringBuffer strBuf;
    int syncType;
}
