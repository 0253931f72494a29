import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
Main panel UI for the To Do feature.
*/
public class ToDoPanel extends JPanel implements ActionListener, MouseListener
{
   JTable fTable;
   ToDoTableModel fDataModel;
   /**
    * Column under the pointer when the pop-up menu was last opened.
    */
   int fCurColumn;
   /**
    * Category groups in combo order: index 0 is "All", index 1 is "Unfiled", then one group per
    * category; the combo, the table model and the index tests in Initialize all rely on this
    * order.
    */
   SOLVector categoryVct;
   JComboBox categoryCombo;
   /**
    * Letter filter; its selAlpha is passed along with the combo index whenever the filter is
    * reapplied.
    */
   AlphaPanel fAlphaPanel;
   JPanel comboPanel;


// ----------------------------------------------------------------------------
//	¥ ToDoPanel
// ----------------------------------------------------------------------------
   public ToDoPanel(ScheduleOnline inParent)
   {
// Populate the category pop-up and its vector
      this.Initialize();


// Layout the components
   this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));


//	Alphanumeric panel
   fAlphaPanel = new AlphaPanel(this);
   // AlphaPanel is created before categoryCombo exists, but it reads the combo only in its click
   // handler, and no click can reach it before construction ends.
   this.add(fAlphaPanel);

   this.add(Box.createRigidArea(new Dimension(0,10)));

// Layout the second row
	comboPanel = new JPanel();
	comboPanel.setLayout( new BoxLayout(comboPanel, BoxLayout.X_AXIS));

	// Label: Category
	comboPanel.add( new JLabel("Category: "));

	// Category pop-up
	categoryCombo = new JComboBox(categoryVct);
	// This command routes combo selections to the "Change Category" branch of actionPerformed.
	categoryCombo.setActionCommand("Change Category");
	categoryCombo.addActionListener (this);
	comboPanel.add( categoryCombo);

// Push the pop-up over to the left
	comboPanel.add( Box.createRigidArea(new Dimension(500,0)));

// Add the row to the panel
	this.add(comboPanel);


// Panel
      fDataModel = new ToDoTableModel( categoryVct);
      // The model gets the same categoryVct as the combo, so a combo index names the same group in
      // both.
      fTable = new JTable(fDataModel);
      // Table clicks reach mouseClicked for double-click editing and mousePressed/mouseReleased
      // for the pop-up menu.
      fTable.addMouseListener(this);
      fTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
      fTable.setCellSelectionEnabled(false);
      fTable.setShowGrid(false);

// Set the column specific renderers
		// Due Date
		DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer(){
			public void setValue(Object inValue){
				ToDo tempToDo;
				
				if (inValue instanceof ToDo){
					tempToDo = (ToDo)inValue;
					if ( tempToDo.endDate == null){
						this.setForeground( Color.black);
						this.setText( "None");
					} else{
						// An open item (completed 0) whose due date has passed is drawn red; a
						// completed item stays black even when it is late.
						if (tempToDo.endDate.before(new Date()) && tempToDo.completed == 0){
							this.setForeground( Color.red);
						}else{
							this.setForeground( Color.black);
						}
						DateFormat onlyDateFormat = new SimpleDateFormat("M/d/yyyy");
						onlyDateFormat.setTimeZone( TimeZone.getTimeZone("GMT"));
						String temp = onlyDateFormat.format(tempToDo.endDate);
						this.setText(temp);
						temp = null;
					}
				}
			}
		};
      // getColumn looks a column up by its header text, so the model must name a column "Due Date"
      // or this call throws IllegalArgumentException.
      fTable.getColumn( "Due Date").setCellRenderer(dateRenderer);
		
		// Status
		DefaultTableCellRenderer statusRenderer = new DefaultTableCellRenderer(){
			public void setValue(Object inValue){
				// Status values arrive as strings; any text not listed below is drawn black.
				String temp = (String)inValue;

				if (temp.equals("To be deleted")){
					this.setForeground( Color.red);
				} else if (temp.equals("New")){
					this.setForeground( Color.blue);
				} else if (temp.equals("Modified")){
					this.setForeground( Color.magenta);
				} else if (temp.equals("Shared")){
					this.setForeground( Color.gray);
				} else{
					this.setForeground( Color.black);
				}
				this.setText( temp);
			}
		};
      // Same lookup by header text as above, here for a column named "Status".
      fTable.getColumn( "Status").setCellRenderer(statusRenderer);

// Set the column header listener
      JTableHeader header = fTable.getTableHeader();
      header.addMouseListener(new ToDoTableModel.ColumnListener(fDataModel, fTable));

// Add the panel
	this.add( new JScrollPane( fTable));
}



// ----------------------------------------------------------------------------
//	¥ Initialize
// ----------------------------------------------------------------------------
/**
Create the category vector and populate it with To Do's
*/
   public void  Initialize()
   {
      GroupVector tempGV, tempGV2;
		tempGV = null;

// Instantiate a vector to hold all To Do Categories
      categoryVct = new SOLVector(0,10);


// Insert the dummy entry for all To Do's
      tempGV = new GroupVector( 0);
      tempGV.name =  "All";
      // "All" takes its members from a clone of fToDos; the loop below never adds to index 0, so
      // this is the only place that group is filled.
      tempGV.members = (SOLVector)ScheduleOnline.fToDos.clone();
      categoryVct.addElement( tempGV);
      tempGV = null;

// Insert the dummy entry for not-yet-categorized To Do's
      tempGV = new GroupVector( -1); // -1 is just an arbitrary id code
      tempGV.name =  "Unfiled";
      // Unfiled has id -1 and sits at index 1; the loop below uses that index for items with no
      // category, and DoNew skips any id of 0 or less when it picks a default category.
      categoryVct.addElement( tempGV);


// Add an entry for each To Do category
      for ( int i=0; i<ScheduleOnline.fToDoCategories.size(); i++)
      {
			SOLRecord tempSR = (SOLRecord)ScheduleOnline.fToDoCategories.elementAt( i);
         tempGV = new GroupVector( tempSR.id);
         tempGV.name =  tempSR.name;
         categoryVct.addElement( tempGV);
			tempSR = null;
			tempGV = null;
      }
      tempGV = null;


//	For each To Do, if it's categorized, add it to the given category vector.
	   for ( int i=0; i<ScheduleOnline.fToDos.size(); i++)
      {
			int tempInt = -1;
			tempGV2 = null;
			ToDo tempToDo = (ToDo)ScheduleOnline.fToDos.elementAt(i);

			if (tempToDo.catName != null){
				// Items are matched to groups by category name, not by id.
				tempInt = categoryVct.FindObjectIndexByName(tempToDo.catName);
				// Only indexes 2 and up are real categories. A result of 1 or less covers the
				// "All" and "Unfiled" slots and any negative result, and puts the item in no
				// category group, though it still appears under "All".
				if ( tempInt > 1){
					tempGV2 = (GroupVector)categoryVct.elementAt(tempInt);
				}
			} else{
				// Items with no category name go to "Unfiled" at index 1.
				tempGV2 = (GroupVector)categoryVct.elementAt( 1);
			}
			if ( tempGV2 != null)
				tempGV2.members.addElement( tempToDo);
         tempToDo = null;
      }
		tempGV2 = null;
}


// ----------------------------------------------------------------------------
//	¥ actionPerformed
// ----------------------------------------------------------------------------
   public void actionPerformed(ActionEvent inEvent)
   {
      // Commands come from the strings tested below. Any command not named here falls to the row
      // branch, which acts only on Edit and Delete.
      String cmd = inEvent.getActionCommand();


// A button has been clicked?
      if (cmd.equals("New Record"))
         DoNew();
      else if (cmd.equals("Clear All"))
         DeleteAll();
      else if (cmd.equals("Sort"))
		{}
		else if (cmd.equals("Change Category")){
			// The combo index is an index into categoryVct, and the current letter is passed with
			// it so that both filters apply together.
			int temp = categoryCombo.getSelectedIndex();
			fDataModel.setCategory( temp, this.fAlphaPanel.selAlpha);
		}
		else
      {
         int row = fTable.getSelectedRow();
         // With no selected row (-1) the command is dropped.
         if (row >= 0)
         {
            int startIdx;
            ToDo tempToDo;

// Translate the sorted row number into an actual row number
            startIdx = row;
            row = fDataModel.indexes[row];

// An item in a sub menu has been selected?
            if (cmd.equals("Edit"))
               DoEdit( row);
            else if (cmd.equals("Delete")) {
					tempToDo = (ToDo)fDataModel.todos.elementAt(row);
					if (tempToDo.id < 0){	// Just created, remove it now
						// removeRow receives both the model index and the view row in startIdx.
						fDataModel.removeRow(row, startIdx);
					} else{
						if (!tempToDo.deleted){
							if ( JOptionPane.showConfirmDialog( this,	"Mark this to do for deletion?",
							                                    "Delete To Do", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)   
							{
								tempToDo.deleted = true;
							 fDataModel.changeRow(tempToDo,row);
							}
						}
					}
					tempToDo = null;
				}
         }
      }

   }


// ----------------------------------------------------------------------------
//	¥ mouseClicked
//	Look for double-clicks in the table.
// ----------------------------------------------------------------------------
   public void mouseClicked(MouseEvent inEvent)
   {
      // Only a second click with a row selected counts; the view row is mapped through indexes
      // because DoEdit expects a model index.
      if (inEvent.getClickCount() == 2 && fTable.getSelectedRow() >= 0)
      {
         int i = fTable.getSelectedRow();
         i = fDataModel.indexes[i];
         DoEdit(i);
      }
   }

   public void mousePressed(MouseEvent inEvent)
   {
      if (inEvent.isPopupTrigger())
      {
         Point pt = inEvent.getPoint();
         int row = fTable.rowAtPoint(pt);
         // A row that is not selected is selected first, so Edit and Delete act on the row under
         // the pointer and not on an earlier selection.
         if ( row >= 0 && !fTable.isRowSelected(row))
            fTable.setRowSelectionInterval(row,row);
         fCurColumn = fTable.columnAtPoint(pt);
			// A new menu is built on each trigger, and its items send their commands to
			// actionPerformed.
			JPopupMenu popup = new JPopupMenu("Edit");
			JMenuItem menuItem = popup.add("Edit");
			menuItem.setActionCommand("Edit");
			menuItem.addActionListener(this);
			menuItem = popup.add("Delete");
			menuItem.setActionCommand("Delete");
			menuItem.addActionListener(this);

         popup.show(fTable,pt.x,pt.y);
      }
   }
   public void mouseReleased(MouseEvent inEvent) { mousePressed( inEvent); }	// the popup trigger may come on release
   public void mouseEntered(MouseEvent inEvent) {}
   public void mouseExited(MouseEvent inEvent) {}


// ----------------------------------------------------------------------------
//	¥ DoNew
// ----------------------------------------------------------------------------
   public void DoNew()
   {
      long newid;
      ToDo newto;

      // New items get negative ids counting down from startingID, so each one is unique locally
      // and id < 0 marks it as never sent; SendWebToDosToAdd posts exactly these.
      newid =  --ScheduleOnline.fToDos.startingID;
      newto =  new ToDo(newid);

// Choose this category as the default category
      newid = ((GroupVector)categoryCombo.getSelectedItem()).id;
      if ( newid > 0)
         newto.catID = newid;

// Default due date: twelve hours after the start date
      newto.endDate = new Date( newto.startDate.getTime() + 12*60*60*1000);

// Add the new to-do
      ToDoDialog todod = new ToDoDialog( this, null, "New To Do", newto, -1);
   }


// ----------------------------------------------------------------------------
//	¥ DoEdit
// ----------------------------------------------------------------------------
   public void DoEdit( int inItem)
   {
     ToDo saveto;
 
// Retrieve the item to edit
      saveto =  (ToDo)((ToDo)fDataModel.todos.elementAt( inItem)).clone();

// Handle the deleted case
      if ( saveto.deleted)
      {
		  if ( JOptionPane.showConfirmDialog( this,	"Do you want to undelete this to do?",
		                                                "Deleted To Do", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)   
         {
           saveto.deleted =  false;
            fDataModel.changeRow(saveto,inItem);
         }
      }

// Handle the normal cases
      else if ( saveto.id < 0) // Just created, go all the way
         new ToDoDialog( this, ScheduleOnline.fSOL, "Edit To Do", saveto, inItem);
      else				// Has been synced before, be picky!
         new ReviewToDoDialog( this, ScheduleOnline.fSOL, "To Do", saveto, inItem);
	
		saveto = null;
   }


// ----------------------------------------------------------------------------
//	¥ DeleteAll
// ----------------------------------------------------------------------------
/**
This erases everything, the user must really want to do it!
*/
   public void DeleteAll()
   {
      int size;

// Confirm this to the user
      if ( JOptionPane.showConfirmDialog( this,	"Do you really want to remove every To Do?",
      												"Clear Every To Do", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)   
			return;


// Clear the local list and the table model
      size =  ScheduleOnline.fToDos.size();
      // Only local data is cleared: the global list and the model's list are both emptied, and no
      // request is made.
      ScheduleOnline.fToDos.removeAllElements();
      ScheduleOnline.fToDos.trimToSize();
      fDataModel.todos.removeAllElements();
      fDataModel.todos.trimToSize();
      fDataModel.fireTableRowsDeleted( 0, fDataModel.getRowCount());
   }


// ===========================================
//	ScheduleOnline Web UI methods
// ===========================================

// ----------------------------------------------------------------------------
//	¥ SendWebToDosToAdd
//	Gives false when a new to do could not be sent.
// ----------------------------------------------------------------------------
   public boolean SendWebToDosToAdd()
   {
      int size;
      StringBuffer sb;

   size =  ScheduleOnline.fToDos.size();

// Loop over TO DO DATA
      try
      {
         URL url;

         // Subscription 0 uses the default host; any other value takes the host name from
         // fPrefs.url.
         if ( ScheduleOnline.fPrefs.subscription == 0)
            url =  new URL("http://www.planner-host.example/create_todo.php");
         else
            url =  new URL("http://" + ScheduleOnline.fPrefs.url + "/create_todo.php");

         sb =  new StringBuffer();
         ToDo tempToDo;
				String postString; 

// Send each new to do separately
         for (int i=0; i<size; i++)
         {
				tempToDo = (ToDo)ScheduleOnline.fToDos.elementAt(i);
            // Only items not yet synced (negative id) are posted, each one in its own request.
            if ( tempToDo.id < 0)
            {
// Build the POST string
               sb.append("version=").append("1.2.2").append("&");
               sb.append("pn_id=&");
      			sb.append("p_id=").append(ScheduleOnline.fUserPID).append("&");
      			sb.append("submitType=").append("new");
               sb.append("&fromAPI=1");
               sb.append("&add_2contact_id=");
               sb.append("&req_authusr_id=");
      			sb.append("&todo_id=");
			      sb.append(tempToDo.ToDoToPOST());

// Do some final clean-up on the string
               postString =  sb.toString().replace(' ','+').replace('\r','|').replace('\n','|');

// Send the POST
               URLConnection urlc = url.openConnection();
               urlc.setDoOutput(true);
               // Closing the writer flushes the body before DebugReader reads the reply from the
               // same connection.
               PrintWriter pw = new PrintWriter( urlc.getOutputStream());
               pw.println( postString);
               pw.close();
					pw = null;

// Process the response
               ScheduleOnline.fDebug.DebugReader( urlc, postString);

// Reset the buffer for next item
               sb.setLength( 0);
					urlc = null;
            }
         tempToDo = null;
         }
         sb =  null;
      }
      catch ( IOException inExc)
      {
         // An IOException stops the loop at the failing item and returns false; items posted
         // before it have already been sent, and nothing in this method changes their negative
         // ids.
         System.err.println( "IO: " + inExc);
         return false;
      }
      return true;
   }


// ----------------------------------------------------------------------------
//	¥ SendWebToDosToUpdate
//	Gives false when a status or comment could not be sent.
// ----------------------------------------------------------------------------
   public boolean SendWebToDosToUpdate()
   {
      int size;
      StringBuffer sb;

      size =  ScheduleOnline.fToDos.size();

// Loop over TO DO DATA
      try
      {
         sb =  new StringBuffer();
         URL url;

         for (int i=0; i<size; i++)
         {
				ToDo tempToDo = (ToDo)ScheduleOnline.fToDos.elementAt(i);
            // Only items that are both shared and modified are posted; ReviewToDoDialog sets
            // modified when the user confirms a new status or comment.
            if ( tempToDo.modified && tempToDo.shared)
            {
// Build the POST string
               if ( ScheduleOnline.fPrefs.subscription == 0)
                  url =  new URL("http://www.planner-host.example/update_todoppl.php");
               else
                  url =  new URL("http://" + ScheduleOnline.fPrefs.url + "/update_todoppl.php");

               sb.append("version=").append("1.2.2").append("&");
               sb.append("pn_id=&");
      			sb.append("p_id=").append(ScheduleOnline.fUserPID).append("&");
               sb.append("fromAPI=1");
			      // POST_Comment supplies the item's own fields, appended straight after
			      // fromAPI=1.
			      sb.append(tempToDo.POST_Comment());

// Do some final clean-up on the string
               String postString =  sb.toString().replace(' ','+').replace('\r','|').replace('\n','|');

// Send the POST
               URLConnection urlc = url.openConnection();
               urlc.setDoOutput(true);
               PrintWriter pw = new PrintWriter( urlc.getOutputStream());
               pw.println( postString);
               pw.close();
					pw = null;

// Process the response
               ScheduleOnline.fDebug.DebugReader( urlc, postString);

// Reset the buffer for next item
               sb.setLength( 0);
					urlc = null;
            }
         tempToDo = null;
         }
         sb =  null;
      }
      catch ( IOException inExc)
      {
         System.err.println( "IO: " + inExc);
         // As in SendWebToDosToAdd, failure returns false after the earlier items have already
         // gone out.
         return false;
      }
      return true;
   }


// ----------------------------------------------------------------------------
//	¥ SendWebDeletesAndQuery
// ----------------------------------------------------------------------------
/**
Sends special delete To Do commands for sync before-the-fact, and then queries all To Do's after-the-fact
*/
   public void SendWebDeletesAndQuery(SAXParser inSAXParser, String startTag, URL url)
   {
      int i, size;
      String tempXMLPath;
      StringBuffer sb;

      tempXMLPath =  "ScheduleOfflineData/ToDos.xml";     // Temporary file to hold response XML from the server

      size =  ScheduleOnline.fToDos.size();
      // The clone is what gets restored if the query fails, because the live lists are cleared
      // before the request is sent.
      SOLVector kept = (SOLVector)ScheduleOnline.fToDos.clone();

// Build the POST string
      sb = new StringBuffer();
      // The body is the version parameter followed by startTag and XML elements; the closing
      // </scheduleonline_api> below assumes startTag opened that element.
      sb.append("version=").append("1.2.2").append("&");
      sb.append(startTag);
      if ( ScheduleOnline.fPrefs.toDoSync == 2)
        for (i=0; i<size; i++)
        {
            ToDo tempToDo =  (ToDo)ScheduleOnline.fToDos.elementAt(i);
            if ( tempToDo.deleted)
                sb.append("<todo_delete todo_id='").append(tempToDo.id).append("'/>");
        	tempToDo = null;
        }
      sb.append("<todo_query_b unique_topic='*'/>");
      sb.append("</scheduleonline_api>");

      // The model reports the rows as deleted before the lists are emptied, using the old size.
      fDataModel.fireTableRowsDeleted(0,ScheduleOnline.fToDos.size());
      ScheduleOnline.fToDos.removeAllElements();
      ScheduleOnline.fToDos.trimToSize();
		fDataModel.todos.removeAllElements();
      fDataModel.todos.trimToSize();


// Loop over TO DO DATA
      try
      {
// Send the POST
            URLConnection urlc = url.openConnection();
            urlc.setDoOutput(true);
            PrintWriter pw = new PrintWriter( urlc.getOutputStream());
            pw.println(sb.toString());
            pw.close();
				pw = null;

// Process the response, recording a temporary copy locally as we go
            BufferedReader br  = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

            FileWriter fw = new FileWriter(tempXMLPath);
				String lineStr;
            while((lineStr = br.readLine()) != null)
            {
        			// Lines of two characters or fewer are dropped rather than copied into the
        			// temporary file.
        			if ( lineStr.length() > 2)
        			{
        				fw.write(lineStr);
        				fw.write('\n');
        			}
            }
            fw.close();
				fw =  null;
            br.close();
				br =  null;

// Clean up as much as we can
				urlc =  null;

            try
            {
// Keep external entities in the server response from being resolved
               try
               {
                  // Turning off external entities stops the parser from loading files or URLs that
                  // the response names. A parser that does not recognise a feature throws
                  // SAXException, which is ignored so that parsing still goes ahead.
                  inSAXParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                  inSAXParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               }
               catch ( SAXException inExc) {}

// Set up and perform the SAX parsing.
               inSAXParser.parse( new InputSource(new FileReader(tempXMLPath)), new ToDoParser( fDataModel, ScheduleOnline.fPrefs.toDoSync));
   			   ScheduleOnline.fDebug.DebugDeleteFile( tempXMLPath);
               return;
            }
            catch ( SAXException inExc)
            {
               // A parse error falls through to the restore below, as does any IOException from
               // the connection, the file or the parse.
               System.err.println( "SAX: " + inExc);
            }
      }
      catch ( IOException inExc)
      {
         System.err.println( "IO: " + inExc);
      }

// No list came back, so the to dos held before the request stay
      ScheduleOnline.fToDos.removeAllElements();
      ScheduleOnline.fToDos.addAll(kept);
      // kept holds the list from before the request, so every item comes back, marked ones
      // included. Initialize then rebuilds categoryVct, and the model is reset to it and
      // refiltered with the current combo index and letter.
      Initialize();
      fDataModel.setDefault(categoryVct);
      fDataModel.setCategory(categoryCombo.getSelectedIndex(), fAlphaPanel.selAlpha);
   }



// ----------------------------------------------------------------------------
//	Class Dialogs
// ----------------------------------------------------------------------------

// ============================================
//	Class ToDoDialog
// ============================================
   static class ToDoDialog extends JDialog implements ActionListener
   {
		/**
		 * Panel whose fDataModel receives the result on OK.
		 */
		private final ToDoPanel owner;
      ToDo saveToDo;
		PeopleListPanel memberPanel;
      LabeledTextField topicField;
      JTextArea descField;
      CategoryCombo catCombo;
      LabeledCombo priorityCombo;
      LabeledCombo usersCombo;
      JPanel assigneePanel;
      Font sans10;
		/**
		 * Model index of the edited row, or -1 for a new item.
		 */
		int theItem;
      boolean newToDo;
      /**
       * Year the year combo is built around; index 2 of dueYearCombo is this year.
       */
      int fStartYear;
      JRadioButton  duedateRadio1;
      JRadioButton duedateRadio2;
      JComboBox dueMonCombo, dueDayCombo, dueYearCombo;


// ----------------------------------------------------------------------------
//    ¥ ToDoDialog
// ----------------------------------------------------------------------------
      public ToDoDialog(ToDoPanel owner, Frame inParent, String inTitle, ToDo inTT, int item)
      {
         // The dialog is modal, so the setVisible call at the end of this constructor blocks until
         // dispose.
         super( inParent, inTitle, true);
			this.owner = owner;
         JPanel panel1;
         JPanel cpanel;
         JLabel label1;
         JButton button;

         sans10=  new Font( "SansSerif", Font.PLAIN, 10);
         theItem=item;
         saveToDo = inTT;  // Save a local reference to the To-Do
			newToDo = (theItem<0) ? true : false;

// Build the to-do dialog
         panel1 =  new JPanel();
         panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
         panel1.setBorder( BorderFactory.createEmptyBorder(8, 12, 8, 12));
         Container contentPane =  getContentPane();
         contentPane.add( panel1);

// Category Control
         catCombo =  new CategoryCombo(ScheduleOnline.fToDoCategories, inTT.catID);
			panel1.add( catCombo);

// Add the Title Area
         topicField =  new LabeledTextField( "Topic", inTT.name);
         panel1.add( topicField);

// Description Area
			cpanel = new JPanel(new BorderLayout());
			label1 = new FixedLabel( "Description");
			label1.setVerticalAlignment(SwingConstants.TOP);
			cpanel.add( label1, BorderLayout.WEST);
			descField =  new JTextArea( inTT.description, 4, 24);
		  	descField.setLineWrap( true);
	      JScrollPane scrollPane = new JScrollPane( descField);
	      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBorder( BorderFactory.createLineBorder( Color.black));
			cpanel.add( scrollPane, BorderLayout.CENTER);
			panel1.add( cpanel);

// Blank Row
			panel1.add(Box.createVerticalStrut(10));

// Priority Control
           priorityCombo =  new LabeledCombo( "Priority", ToDo.kPriorities, inTT.priority-1);
			// Priority is 1-based and the combo index is 0-based, hence priority-1 above and +1
			// when OK saves it.
			panel1.add( priorityCombo);


// Blank Row
			panel1.add(Box.createVerticalStrut(10));

// Due Date
				cpanel =  new JPanel( new BorderLayout());
            label1 =  new FixedLabel( "Due Date");
				label1.setVerticalAlignment(SwingConstants.TOP);
			cpanel.add( label1, BorderLayout.WEST);


      JPanel temPanel = new JPanel(new GridLayout(2,1));
		JPanel  newPanel2 = new JPanel( new FlowLayout(FlowLayout.LEFT, 0, 0));

			// US month names come in Calendar.MONTH order, so a month's combo index equals its
			// Calendar.MONTH value.
			String[] months = new DateFormatSymbols(Locale.US).getMonths();
			GregorianCalendar cal2;

			// The calendar starts at the current time in the user's zone, or the default zone when
			// none is set, and gives both the year window and the date shown when the item has no
			// due date.
			if ( ScheduleOnline.fPrefs.zone ==  null)
				cal2 =  new GregorianCalendar();
			else
				cal2 =  new GregorianCalendar(ScheduleOnline.fPrefs.zone);
			fStartYear =  cal2.get(GregorianCalendar.YEAR);
      duedateRadio1 =  new JRadioButton();
      newPanel2.add( duedateRadio1);

      dueMonCombo = new JComboBox();
      for (int i=0; i<12; i++)
      dueMonCombo.addItem( ( "  " + months[i]));
      newPanel2.add( dueMonCombo);
      
      
      dueDayCombo=new JComboBox();
      // getMaximum(DATE) is the largest day any month can have, so the list starts with 31 entries
      // whatever the month; DuedateComboChange trims it once a month or year is picked.
      for (int i = 1; i<=cal2.getMaximum(Calendar.DATE); i++)
         dueDayCombo.addItem(String.valueOf(i));
      newPanel2.add(dueDayCombo);
      
      
      dueYearCombo=new JComboBox();
      // Ten years, from two before fStartYear through seven after, so year y sits at index y -
      // fStartYear + 2; a due date one year ahead is at index 3.
      for (int i=( fStartYear-2); i<( fStartYear+8); i++)
      dueYearCombo.addItem(( "  " + String.valueOf(i) + "  "));
      newPanel2.add(dueYearCombo);


			if ( inTT.endDate != null){
				cal2.setTimeZone( TimeZone.getTimeZone("GMT"));	// the due date is midnight GMT
				// Reading the fields in GMT gives back the stored day; read in a zone behind GMT,
				// the same instant would fall on the previous day.
				cal2.setTime( inTT.endDate);
			}
			// These selections run before the listeners are added just below, so setting the
			// starting date neither fires DuedateComboChange nor ticks the date radio.
			dueMonCombo.setSelectedIndex(cal2.get( Calendar.MONTH));
			dueYearCombo.setSelectedIndex(cal2.get( Calendar.YEAR) - fStartYear + 2);
			dueDayCombo.setSelectedIndex(cal2.get( Calendar.DAY_OF_MONTH) - 1);

		dueMonCombo.setActionCommand("DuedateComboChange");
	dueMonCombo.addActionListener (this);
	dueYearCombo.setActionCommand("DuedateComboChange");
	dueYearCombo.addActionListener (this);
	// Month and year changes can change the number of days in the month, while a day change only
	// selects the date radio.
	dueDayCombo.setActionCommand("DuedayChange");
	dueDayCombo.addActionListener (this);

      duedateRadio2 =  new JRadioButton( "None");
		// The two radios are grouped so that exactly one is on, and None is on when there is no
		// due date.
		if ( inTT.endDate == null){
			duedateRadio2.setSelected( true);
		} else{
			duedateRadio1.setSelected( true);
		}
		ButtonGroup bg =  new ButtonGroup();
		bg.add( duedateRadio1);
		bg.add( duedateRadio2);



      temPanel.add( newPanel2);
      temPanel.add( duedateRadio2);
			cpanel.add( temPanel);
			panel1.add( cpanel,BorderLayout.CENTER);


// Blank Row
			panel1.add(Box.createVerticalStrut(10));


// Assignees list
			cpanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
         SOLVector members =  new SOLVector(0,10);
         if ( inTT.assigneeIDs !=  null)
         {
            // assigneeIDs is a comma-separated list of people ids; each id is looked up in
            // fPeopleIndices, whose positions match fPeople, and ids not found there are dropped.
            StringTokenizer st =  new StringTokenizer(inTT.assigneeIDs, ",");

            try
            {
               while (st.hasMoreTokens())
               {
                  int index =  ScheduleOnline.fPeopleIndices.indexOf( st.nextToken());
                  if (index >= 0)
                     members.addElement( ScheduleOnline.fPeople.elementAt( index));
               }
            }
            catch (NoSuchElementException inExc) {}
         }

			memberPanel =  new PeopleListPanel( members, true, true, "Assign:");
			cpanel.add( memberPanel);
			panel1.add( cpanel);

// Blank Row
			panel1.add(Box.createVerticalStrut(10));

// Comment Listing
			if ( inTT.comments != null){
				// Each comment record's name is shown as one small read-only label.
				int size =  inTT.comments.size();
				if (size > 0)
					{
					JPanel dateLabels =  new JPanel(new GridLayout( size, 1));
					dateLabels.setBorder( BorderFactory.createTitledBorder("Comments"));

					for (int i=0; i<size; i++)
					{
						JLabel tempLabel;
						SOLRecord tempSR = (SOLRecord)inTT.comments.elementAt(i);

						tempLabel = new JLabel(tempSR.name);
						tempLabel.setFont(sans10);
						dateLabels.add(tempLabel);
						tempLabel = null;
						tempSR = null;
					}
					panel1.add(dateLabels);

// Blank Row
					panel1.add(Box.createVerticalStrut(10));
				}
			}


// Cancel and OK buttons
			cpanel =  new JPanel( new FlowLayout(FlowLayout.CENTER, 80, 10));
         // A JButton's default action command is its label, so actionPerformed compares against
         // these exact padded strings, and changing a label's text changes its command.
         button =  new JButton(" Cancel ");
			button.addActionListener(this);
         cpanel.add( button);
         button =  new JButton("   OK   ");
			button.setDefaultCapable(true);
			button.addActionListener(this);
         cpanel.add( button);
         panel1.add( cpanel);

// Make OK the default button
			getRootPane().setDefaultButton( button);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			pack();
			ScheduleOnline.PositionDialog( this);
			setVisible(true);
      }


// ----------------------------------------------------------------------------
//		¥ actionPerformed
// ----------------------------------------------------------------------------
      public void actionPerformed( ActionEvent inEvent)
      {
			String command = inEvent.getActionCommand();

			if ( command.equals(" Cancel "))
			{
				try{
					// CleanUp on the member picker runs on both Cancel and OK; any exception it
					// throws is ignored so the dialog still closes.
					saveToDo =  null;
					memberPanel.CleanUp();
					memberPanel =  null;
				}
				catch ( Exception exc) {}
				dispose();
			}
			else if ( command.equals("   OK   "))
			{
// Minimal check
				if ( topicField.getText().length() !=  0)
				{
// Save the data
					boolean newPeople =  false;
					StringBuffer ids =  new StringBuffer();

                // oldName keeps the name from before this edit.
                saveToDo.oldName =  saveToDo.name;
					saveToDo.name =  topicField.getText();

// Build the assignee ID list, recording any people not yet known
					for ( int i=0; i<memberPanel.selMembers.size(); i++)
					{
						Assignee temp = (Assignee)memberPanel.selMembers.elementAt(i);
			         // A chosen person not yet in fPeopleIndices is appended to both fPeople and
			         // fPeopleIndices, which keeps the two vectors aligned by position.
			         if (ScheduleOnline.fPeopleIndices.indexOf( Long.toString(temp.peopleID)) == -1) 
				      {
       			      ScheduleOnline.fPeople.addElement( temp);
			            ScheduleOnline.fPeopleIndices.addElement( Long.toString(temp.peopleID));
         			   newPeople =  true;
			         }
						// Ids are joined with commas in selection order, the same format the
						// constructor splits.
						if (ids.length() > 0)
		               ids.append(",");
		            ids.append(Long.toString(temp.peopleID));
						temp=null;
					}

// If new people have been found, write the people vectors to file
			      if ( newPeople)
      	   		ScheduleOnline.WriteVectors( ScheduleOnline.fPeople, ScheduleOnline.fPeopleIndices, "ScheduleOfflineData/People.data");

// Store the newly merged ID string
					saveToDo.assigneeIDs =  ids.toString();
					ids=null;


					saveToDo.description =  descField.getText();

// Save the date
					if(duedateRadio1.isSelected())
		   			{
	   				Calendar calendar =  new GregorianCalendar(TimeZone.getTimeZone("GMT")); // Use GMT all the time
			
						// The year is fStartYear + index - 2, the reverse of the constructor's
						// mapping, so index 3 gives the following year. The month index is already
						// 0-based, and the day index gets +1; the time is 00:00:00.
						calendar.set(	(fStartYear+(dueYearCombo.getSelectedIndex()-2)),
											(dueMonCombo.getSelectedIndex()),
											(dueDayCombo.getSelectedIndex()+1),
											0, 0, 0);
						// set() leaves the milliseconds from the calendar's creation time, so they
						// are cleared to make the stored value exactly midnight.
						calendar.clear(Calendar.MILLISECOND);

	   					saveToDo.endDate =  calendar.getTime();
					}
					else		// No data
	   					saveToDo.endDate =  null;


// Save the category, if any
					saveToDo.catID =  catCombo.GetSelectedCatID();
					// Only a positive category id stores a name; otherwise catName is null, which
					// Initialize treats as Unfiled.
					if ( saveToDo.catID >0)
                saveToDo.catName =  catCombo.GetSelectedCatName();
               else
                  saveToDo.catName =  null;


// Save the priority
					saveToDo.priority =  priorityCombo.fCombo.getSelectedIndex() + 1;
					
					
// Replace the current row
					if ( newToDo)
						owner.fDataModel.addRow(saveToDo);
					else
					  owner.fDataModel.changeRow(saveToDo,theItem);
					  
					  
					try
		   			{
		   				saveToDo =  null;
			   			memberPanel.CleanUp();
			   			memberPanel =  null;
		   			}
			      	catch ( Exception exc) {}
				   dispose();
		
				}
				else
					JOptionPane.showMessageDialog( this, "Please enter the name.");
			}
		   else if ( command.equals("DuedateComboChange")) {
			GregorianCalendar cal;

			if ( ScheduleOnline.fPrefs.zone == null)
		   			cal = new GregorianCalendar();
   	   		else
		   			cal = new GregorianCalendar(ScheduleOnline.fPrefs.zone);

	   		// The length of the chosen month is found by moving to the first of the next month and
	   		// stepping back one day. For February (index 1) that sets March 1, and the step back
	   		// gives 28 or 29 depending on the year. December (index 11) wraps to January of the
	   		// same year, whose previous day is the last day of December a year earlier, which
	   		// still gives 31.
	   		int newMonthIndex = (dueMonCombo.getSelectedIndex() + 1);
	   		if(newMonthIndex > 11)
		   		newMonthIndex = 0;
		   		
			cal.set(Calendar.MONTH,newMonthIndex);
			cal.set(Calendar.DATE,1);
		   		// Year items are padded with spaces, so the text is trimmed before parsing.
		   		cal.set(Calendar.YEAR,Integer.parseInt(((String)dueYearCombo.getSelectedItem()).trim()));

			   cal.add(Calendar.DATE,-1);
			   int newDaysInMonth = cal.get(Calendar.DATE);

	   		// The day list grows or shrinks at its end to match, so entry i still means day i+1.
	   		if(dueDayCombo.getItemCount() < newDaysInMonth)
		   	{
				while(dueDayCombo.getItemCount() < newDaysInMonth)
		   			dueDayCombo.addItem(String.valueOf((dueDayCombo.getItemCount()+1)));
	   		}
	   		else if(dueDayCombo.getItemCount() > newDaysInMonth)
		   	{
				while(dueDayCombo.getItemCount() > newDaysInMonth)
		   			dueDayCombo.removeItemAt((dueDayCombo.getItemCount()-1));
	   		}

			   // Touching any date combo implies a due date, so the date radio is selected instead
			   // of None.
			   duedateRadio1.setSelected(true);
	   }
	   else if ( command.equals("DuedayChange"))
			   duedateRadio1.setSelected(true);
	   	}


// ----------------------------------------------------------------------------
//	Class ContactRenderer
// ----------------------------------------------------------------------------
		static class ContactRenderer extends DefaultListCellRenderer
		{
			private final ToDoDialog dialog;
			
			ContactRenderer( ToDoDialog owner) {
				dialog=owner;
			}
	   public Component getListCellRendererComponent( JList list, Object value,
	                     			 int index, boolean isSelected, boolean cellHasFocus)
   	{
			// A contact with peopleID 0 gets "(Non-member)", and any other contact that is not
			// authorized gets "(Not authorized)"; the resulting text goes through the default list
			// renderer.
			Contact curContact =  (Contact)value;
			String contactStr =  curContact.toString();

         if (curContact.peopleID == 0)
            contactStr +=  "  (Non-member)";
         else if (!curContact.authorized)
            contactStr +=  "  (Not authorized)";

	      return super.getListCellRendererComponent( list, contactStr, index, isSelected, cellHasFocus);
   	}
   }
   }


// ============================================
//	Class ReviewToDoDialog
// ============================================
   static class ReviewToDoDialog extends JDialog implements ActionListener
   {
		private final ToDoPanel owner;
      /**
       * Clone of the row; it changes only on OK, and only for shared items.
       */
      ToDo saveToDo;
      LabeledTextField addComment;
      LabeledCombo statusCombo;
		int theItem;
      boolean newToDo;


// ----------------------------------------------------------------------------
//    ¥ ReviewToDoDialog
// ----------------------------------------------------------------------------
      public ReviewToDoDialog(ToDoPanel owner, Frame inParent, String inTitle, ToDo inTT, int item)
      {
         super( inParent, inTitle, true);
			this.owner = owner;
         Font sans10;
         DateFormat tempDF, onlyDateFormat;
         JPanel panel1;
         JPanel cpanel;

			theItem=item;
         saveToDo =  inTT;  // Save a local reference to the To-Do
		 newToDo = (theItem<0) ? true : false;

         sans10=  new Font( "SansSerif", Font.PLAIN, 10);
         tempDF =  DateFormat.getInstance();
         onlyDateFormat =  DateFormat.getDateInstance(DateFormat.LONG);
			onlyDateFormat.setTimeZone( TimeZone.getTimeZone("GMT"));

// Build the to-do dialog
         panel1 =  new JPanel();
         panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
         panel1.setBorder( BorderFactory.createEmptyBorder(8, 12, 8, 12));
         Container contentPane =  getContentPane();
         contentPane.add( panel1);


// Topic Area
         panel1.add( new LabeledStaticField( "Topic", inTT.name));


// Description Area
         panel1.add( new LabeledStaticField( "Description", inTT.description));


// Due Date
         if ( inTT.endDate ==  null)
            panel1.add( new LabeledStaticField( "Due Date", "None"));
         else
            panel1.add( new LabeledStaticField( "Due Date", onlyDateFormat.format( inTT.endDate)));


// Category
         if ( inTT.catName !=  null)
            panel1.add( new LabeledStaticField( "Category", inTT.catName));
         else
            panel1.add( new LabeledStaticField( "Category", "Unfiled"));


// Priority
         panel1.add( new LabeledStaticField( "Priority", ToDo.kPriorities[inTT.priority-1]));


// Status Pop-up Menu Code
      	if ( inTT.shared)
      	{
	         // Only shared items get an editable completion; the combo index is the completed
	         // value itself, and the read-only label indexes kStatii the same way.
	         statusCombo =  new LabeledCombo( "Completion", ToDo.kStatii, inTT.completed);

            panel1.add( statusCombo);
      	}
      	else
            panel1.add( new LabeledStaticField( "Completion", ToDo.kStatii[inTT.completed]));


// Assignee Display
      	if ( inTT.assigneeIDs !=  null && inTT.assigneeIDs.length() > 0)
      	{
      	   int i = 0, rows;
			   StringTokenizer st;

      	   cpanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
      	   st =  new StringTokenizer(inTT.assigneeIDs, ",");
			   StringBuffer sb =  new StringBuffer();
			   try
         	{
      		   int index;

            	i = 0;
				   while (st.hasMoreTokens())
            	{
               		index =  ScheduleOnline.fPeopleIndices.indexOf( st.nextToken());
               		if (index >= 0)
               		{
                  		sb.append(((Assignee)ScheduleOnline.fPeople.elementAt( index)).name).append("\n");
                  		++i;
               		}
            	}
			}
         catch (NoSuchElementException inExc)
         {}

// Build the control
         st =  null;
			// The list shows at most 10 rows and scrolls beyond that; with 3 names found it is 3
			// rows high.
			if ( i > 10)
         	rows =  10;
        	else
            	rows =  i;
	   // The substring drops the newline after the last name; when no names are found the text is
	   // empty.
	   JTextArea detailList =  new JTextArea( sb.length() > 0 ? sb.toString().substring(0,sb.length()-1) : "", rows, 30);
			sb =  null;
         detailList.setEditable( false);
			detailList.setBackground( panel1.getBackground());
			JScrollPane detailScrollPane =  new JScrollPane( detailList);
			detailScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	      detailScrollPane.setBorder( BorderFactory.createTitledBorder( 
						   BorderFactory.createLineBorder( Color.black),
			            "Assignees"));
			detailScrollPane.setBackground( panel1.getBackground());

			cpanel.add( detailScrollPane);
			panel1.add( cpanel);
		}


// Comment Listing
			if ( inTT.comments != null){
				int size =  inTT.comments.size();
				if (size > 0)
					{
					JPanel dateLabels =  new JPanel(new GridLayout( size, 1));
					dateLabels.setBorder( BorderFactory.createTitledBorder("Comments"));

					for (int i=0; i<size; i++)
					{
						JLabel tempLabel;
						SOLRecord tempSR = (SOLRecord)inTT.comments.elementAt(i);

						tempLabel = new JLabel(tempSR.name);
						tempLabel.setFont(sans10);
						dateLabels.add(tempLabel);
						tempLabel = null;
						tempSR = null;
					}
					panel1.add(dateLabels);

// Blank Row
					panel1.add(Box.createVerticalStrut(10));
				}
			}


// Comment entry field
			if ( inTT.shared)
			{
	         // The comment field starts with any newComment that has not yet been sent.
	         addComment =  new LabeledTextField( "Post comment", inTT.newComment);
         	panel1.add( addComment);

// Blank Row
				panel1.add(Box.createVerticalStrut(10));
			}


// Cancel and OK buttons
			JButton button;
			cpanel =  new JPanel( new FlowLayout(FlowLayout.CENTER, 80, 10));
			// Items that are not shared offer only OK, and there OK changes nothing.
			if (saveToDo.shared)
			{
         	button =  new JButton(" Cancel ");
				button.addActionListener(this);
         	cpanel.add(button);
			}
        	button =  new JButton("   OK   ");
			button.setDefaultCapable(true);
			button.addActionListener(this);
        	cpanel.add(button);
			panel1.add(cpanel);

// Make OK the default button
			getRootPane().setDefaultButton( button);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			pack();
			ScheduleOnline.PositionDialog( this);
			setVisible(true);
      }


// ----------------------------------------------------------------------------
//		¥ actionPerformed
// ----------------------------------------------------------------------------
      public void actionPerformed( ActionEvent inEvent)
      {
			String command = inEvent.getActionCommand();

			if ( command.equals(" Cancel "))
				dispose();
			else if ( command.equals("   OK   "))
			{
// Save the data
				if ( saveToDo.shared)
				{
					// Setting modified is what makes SendWebToDosToUpdate post this item's status
					// and comment.
					saveToDo.completed =  statusCombo.fCombo.getSelectedIndex();
					saveToDo.newComment =  addComment.getText();
					saveToDo.modified =  true;
					owner.fDataModel.changeRow(saveToDo,theItem);

				}
				dispose();
			}
      }

   }



// ============================================
//	Class AlphaPanel
// ============================================
	public static class AlphaPanel extends JPanel implements MouseListener{
		private final ToDoPanel owner;
		char alphabet[];	// Holds the letters to display on the alphaPanel
		/**
		 * Selected letter, or ' ' for View All, which means no letter filter.
		 */
		char selAlpha;




// ----------------------------------------------------------------------------
//	¥ AlphaPanel()
// ----------------------------------------------------------------------------
	public AlphaPanel(ToDoPanel owner){
		this.owner = owner;
		alphabet =  new char[]{
   		 'A',
   	    'B',
   	    'C',
   	    'D',
   	    'E',
   	    'F',
   	    'G',
   	    'H',
   	    'I',
   	    'J',
   	    'K',
   	    'L',
   	    'M',
   	    'N',
   	    'O',
   	    'P',
   	    'Q',
   	    'R',
   	    'S',
   	    'T',
   	    'U',
   	    'V',
   	    'W',
   	    'X',
   	    'Y',
   	    'Z' };
      selAlpha = ' ';
		this.addMouseListener(this);
	}
	
// ----------------------------------------------------------------------------
//	¥ Dimensions
// ----------------------------------------------------------------------------
public Dimension getPreferredSize(){
	// The fixed height of 20 in both the preferred and maximum size keeps the vertical BoxLayout
	// from stretching the strip.
	return new Dimension(800,20);
}

public Dimension getMaximumSize(){
	return new Dimension(1024,20);
}

// ----------------------------------------------------------------------------
//	¥ paint
// ----------------------------------------------------------------------------
	public void paint(Graphics g){
       // View All is drawn at x 0 and letter i at x 50 + 14*i, all on baseline 17, and the
       // selected entry is red; mouseClicked uses the same positions.
       super.paint(g);
      int i = 0;

       g.setFont(new Font("SansSerif", Font.PLAIN, 10));

			if ( selAlpha == ' ')
				g.setColor(Color.RED);
			else
				g.setColor(Color.BLACK);
       g.drawString("View All", 0, 17);

            for(i=0; i<26; i++){
            	if ( selAlpha == alphabet[i])
						g.setColor(Color.RED);
					else
						g.setColor(Color.BLACK);
               g.drawString( new String(alphabet, i, 1), (50+ i*14), 17);
            }

	}

// ----------------------------------------------------------------------------
//	¥ mouseClicked
// ----------------------------------------------------------------------------
	public void mouseClicked(MouseEvent e){
      // A click counts only when y is from 9 to 18, the band around text drawn on baseline 17; the
      // previous letter is kept so a change can be detected.
      char currAlpha =  this.selAlpha;


// Check whether the click fell on the alpha line
		if ( e.getY() <19 && e.getY()>8)
      {
			int x =  e.getX();
			// An x below 40 selects View All, and an x from 40 to 48 selects nothing.
			if ( x < 40) // then "View All" selected
				this.selAlpha =  ' ';
			else if (x > 48)
			{
				// (x - 50)/14 is integer division that truncates toward zero, so Math.round has no
				// effect. For example, x 80 gives 30/14 = 2, letter C, which is accepted since 76
				// < 80 < 84. x 90 also gives 2 but fails 90 < 84, so nothing changes. x 49 gives
				// -1/14 = 0, and 48 < 49 < 56 accepts A.
				int ind =  Math.round((x - 50)/14);
				if ( ind >= 0 && ind < 26){
					// The accepted band runs from 2 pixels left of a letter's x to 6 pixels right
					// of it, with both ends excluded.
					if ( x > 50 + ind*14-2 && x < 50 + ind*14+6){
						this.selAlpha =  alphabet[ind];
					}
				}
			}
		}


// Repaint and refilter if the selection changed
    if ( currAlpha != this.selAlpha)
    {
		  repaint();
      // The filter is reapplied with the current combo index only when the selection actually
      // changed.
      owner.fDataModel.setCategory( owner.categoryCombo.getSelectedIndex(), this.selAlpha);
    }
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}

}



}
