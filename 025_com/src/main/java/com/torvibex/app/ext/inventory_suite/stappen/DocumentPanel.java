/*
 * Builds a document entry form with a type combo box, a file path with a browse button, status,
 * description and info fields, and Add and optional Delete buttons. The panel listens to its own
 * three actions and to the combo box. Choosing a type sets the byte fileType, and Browse opens a
 * file dialog only once a type is set. Add checks the fields, hands them to the I_Action callback
 * and clears the form. Delete takes the document selected in the client's document list, removes
 * it from the inventory panel, deletes its file, world file and .olg file from disk, and asks the
 * client to redraw the list; fillPanel loads an existing Document into the same fields.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DocumentPanel implements ToolAction.Listener, ItemListener
{
	/**
	 * Callback that receives the form values when Add passes its checks: status is non-empty,
	 * fileType is a code set by itemStateChanged or fillPanel, filename is non-null and
	 * description is never null.
	 */
	public interface I_Action
	{
		public void doAction( String status, String description, byte fileType, String filename, String info );
	}

	private InventorySuiteClient suiteClient;
	private JPanel panel;
	private JTextField statusField;
	private JTextField omschrijvingField;
	private JComboBox typeCombobox;
	private JTextField filePointerField;
	private JTextField infoField;

	private JButton findButton;
	private JButton addButton;
	private JButton deleteButton;

	private ToolAction findAction;
	private ToolAction addAction;
	private ToolAction deleteAction;

	private String status;
	private String omschrijving;
	/**
	 * Byte code of the chosen document type, where -1 means none chosen yet; it is set by
	 * itemStateChanged or fillPanel, and Browse and Add both stop with an error while it is -1.
	 */
	private byte fileType;
	/**
	 * Full path picked in the file dialog or loaded by fillPanel; Add checks this value rather
	 * than the text in filePointerField, so it must have been set through chooseFile or fillPanel.
	 */
	private String filePointer;
	private String info;
	
	private I_Action addActionListener;
	/**
	 * Holds the constructor's justShowIt flag; when true, buildPanel adds the Delete button to the
	 * form.
	 */
	private boolean verwijderenAangevinkt;
	

	

	public DocumentPanel( InventorySuiteClient suiteClient, final I_Action addActionListener, boolean justShowIt )
	{
		this.suiteClient = suiteClient;
		
		// Start with no type chosen, so Browse and Add report an error until the user picks one.
		fileType = -1;
		
		this.addActionListener = addActionListener;
		verwijderenAangevinkt = justShowIt;

		// The actions must exist before buildPanel, because it creates the buttons from them.
		createActions();
		buildPanel();
	}

	public JComponent getComponent()
	{
		return panel;
	}

	

	public void createActions()
	{
		// Each action passes this panel as its listener; actionPerformed tells the three apart by
		// reference.
		findAction = ToolActionFactory.create( "", "inventarisatie_suite.step.doc.button.find", "Zoek", "Zoek het document", "action_open.gif", this );
		addAction = ToolActionFactory.create( "", "inventarisatie_suite.step.doc.button.add", "Toevoegen", "Toevoegen van een document", this );
		deleteAction = ToolActionFactory.create( "", "inventarisatie_suite.step.doc.button.delete", "Verwijderen", "Verwijder het document", this );
	}
	
	private void buildPanel()
	{
		panel = WizardStyle.getPanel();
		panel.setLayout( new BorderLayout() );

		JPanel middlePanel = OrbitComponents.createPanel(new TableLayout( 2, 1 ) );

		//Type
		DefaultComboBoxModel cmodel = new DefaultComboBoxModel();
		// The combo order follows DocumentModel.TYPES; index 0 counts as no type selected, and
		// indices 1 to 3 map to fileType 2, 1 and 0.
		for ( int i = 0; i < DocumentModel.TYPES.length; i++ )
		{
			cmodel.addElement( DocumentModel.TYPES[i] );
		}
		
		this.typeCombobox = OrbitComponents.createComboBox ( cmodel );
		this.typeCombobox.setPreferredSize( new Dimension( 220, 24 ) );
		this.typeCombobox.setEditable( false );
		// Selecting an item updates fileType through itemStateChanged.
		this.typeCombobox.addItemListener( this );
		
		
		String type = Settings.getLanguage( "inventarisatie_suite.step.doc.form.type", "type" );
		JLabel lbl = OrbitComponents.createLabel( type + " : " );
				
		middlePanel.add( lbl );
		middlePanel.add( typeCombobox );

		//File
		JPanel panel1 = WizardStyle.getPanel();
		panel1.setLayout( new HorizontalLayout( 0, 0.5f ) );
		this.filePointerField = OrbitComponents.createTextField( );
		this.filePointerField.setPreferredSize( new Dimension(195,24) );
		
		
		findButton = findAction.createButton( false,true,true);
		findButton.setPreferredSize( new Dimension(24,24));
		findButton.setMargin( new Insets(0,0,0,0));
		panel1.add( this.filePointerField );
		panel1.add( findButton );
		
		
		String file = Settings.getLanguage( "inventarisatie_suite.step.doc.form.file", "filepointer" );
		lbl = OrbitComponents.createLabel( file + " : " );
		
		middlePanel.add( lbl );
		middlePanel.add( panel1 );

		//Status
		this.statusField = OrbitComponents.createTextField( );
		this.statusField.setPreferredSize( new Dimension( 220, 24 ) );
		String status = Settings.getLanguage( "inventarisatie_suite.step.doc.form.status", "status" );
		
		lbl = OrbitComponents.createLabel( status + " : " );
		
		middlePanel.add( lbl );
		middlePanel.add( statusField );

		//Omschrijving
		this.omschrijvingField = OrbitComponents.createTextField( );
		this.omschrijvingField.setPreferredSize( new Dimension( 220, 24 ) );
		String omschrijving = Settings.getLanguage( "inventarisatie_suite.step.doc.form.description", "omschrijving" );
		lbl = OrbitComponents.createLabel( omschrijving + " : " );
		
		middlePanel.add( lbl );
		middlePanel.add( omschrijvingField );

		//Info
		this.infoField = OrbitComponents.createTextField( );
		this.infoField.setPreferredSize( new Dimension( 220, 24 ) );
		String info = Settings.getLanguage( "inventarisatie_suite.step.doc.form.info", "info" );
		lbl = OrbitComponents.createLabel( info + " : " );
		
		middlePanel.add( lbl );
		middlePanel.add( infoField );
		
		JPanel bottomPanel = WizardStyle.getPanel();
		bottomPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );

		addButton = addAction.createButton( true,false,true );
		addButton.setMargin( new Insets(0,0,0,0));
		
		deleteButton = deleteAction.createButton(  true,false,true );
		deleteButton.setMargin( new Insets(0,0,0,0));
		
		bottomPanel.add( addButton );
		// The Delete button is created in every case but only placed on the form when justShowIt
		// was true.
		if( this.verwijderenAangevinkt )
		{
			bottomPanel.add( deleteButton );
		}
		
		panel.add( middlePanel, BorderLayout.CENTER );
		panel.add( bottomPanel, BorderLayout.SOUTH );
	}
	public void setEnabledToevoegen ( boolean enabled)
	{
		addButton.setEnabled( enabled);
	}
	public void setEnabledVerwijderen ( boolean enabled)
	{
		deleteButton.setEnabled( enabled);
	}
	
	
	/**
	 * Shows a load dialog and stores the chosen directory plus file name in both filePointer and
	 * the path field.
	 */
	private void chooseFile()
	{
		
		String test = Settings.getLanguage ( "inventarisatie_suite.select.file.title" );
		FileDialog fd = new FileDialog( MessageDialog.getDefaultFrame(), test , FileDialog.LOAD );
		
		String filename = this.filePointerField.getText();
		File f = new File( filename );

		// Only preset the dialog when the current path text names an existing file; an empty or
		// stale path opens it with no preset file.
		if( f.exists() )
		{
			fd.setFile( f.getPath() );
		}
		fd.setVisible( true );

		Message.print( "DocumentPanel", "Selected file : " + fd.getFile() );

		String sDir = fd.getDirectory();
		String sFile = fd.getFile();

		// A null file name means the dialog was cancelled, so the previous filePointer and field
		// text are kept.
		if ( sFile == null )
		{
			Message.print( "DocumentPanel", "No file selected." );
			return;
		}

		// Directory and name are joined as strings, for example /data/ and plan.pdf give
		// /data/plan.pdf.
		filePointer = sDir + sFile;
		this.filePointerField.setText( filePointer);
		
	}

	/**
	 * Empties the four text fields and their cached values; the combo selection and fileType are
	 * left as they are, so the next entry keeps the previous type.
	 */
	public void clearPanel()
	{
		this.status = null;
		this.statusField.setText("");
		this.omschrijving = null;
		this.omschrijvingField.setText("");
		this.filePointer = null;
		this.filePointerField.setText("");
		this.info = null;
		this.infoField.setText("");
	}
	
	public void fillPanel ( Document document)
	{
		
		
		// A null or empty document resets the form instead of loading values.
		if(document == null || document.isEmpty() )
		{
			clearPanel();
		}
		
		else
		{
			document.getDocumentModel();
			
			// Each value is read by the first entry of its DocumentModel field descriptor and cast
			// to String, while the file type is read as a Number and narrowed to a byte.
			this.status = (String) document.getField( DocumentModel.STATE[0] );
			this.omschrijving = (String) document.getField( DocumentModel.DESCRIPTION[0] );
			// fileType -1 selects TYPES[0] below; other types use the inverse of the mapping in
			// itemStateChanged to get the combo index.
			this.fileType = ((Number) document.getField ( DocumentModel.FILETYPE[0] )).byteValue();
			this.filePointer = (String) document.getField ( DocumentModel.FILEPOINTER[0] );
			this.info = (String) document.getField( DocumentModel.INFO[0] );	
			
			this.statusField.setText( status );
			this.omschrijvingField.setText( omschrijving );
			// For example, fileType 0 selects TYPES[3] and fileType 2 selects TYPES[1], the
			// indices that itemStateChanged maps back to those codes.
			this.typeCombobox.setSelectedItem( DocumentModel.TYPES[fileType == -1 ? 0 : 3 - fileType] );
			this.filePointerField.setText( filePointer );
			this.infoField.setText( info );
			
		}
	}
	

	@Override
	public void itemStateChanged( ItemEvent ie )
	{
		try
		{
			// The item is read from the combo itself, so the deselect and select events fired for
			// one change both see the new selection.
			String tyepchange = ( String ) (( JComboBox ) ie.getSource() ).getSelectedItem();
			
			
			if(tyepchange != null)
			{
				// The loop starts at 1, so picking TYPES[0] or an unlisted item leaves fileType at
				// its previous value.
				for(int i = 1; i< DocumentModel.TYPES.length;i++)
				{
					
					if(DocumentModel.TYPES[i].equals( tyepchange))
					{
						// Index to code: 1 gives 2, 2 gives 1 and 3 gives 0; fillPanel reverses
						// this with 3 - fileType.
						if ( i == 1) fileType = 2;
						if ( i == 2) fileType = 1;
						if ( i == 3) fileType = 0;
						
						break;
					}
					
				}
			
			}
		}
		catch ( Exception e )
		{
			Message.printError( "DocumentPanel", e, "Error while processing item event" );
		}		
		
	}
	
	@Override
	public void actionPerformed( ToolAction action )
	{
		try
		{
			// Browse needs a type code from 0 up to TYPES.length - 1; codes 0, 1 and 2 each open
			// the same file dialog.
			if ( action == findAction && this.fileType != -1 && this.fileType<= DocumentModel.TYPES.length-1)
			{
				if ( fileType == 0 )
				{
					chooseFile();
				}
				else if ( fileType == 1 )
				{
					chooseFile();
					
				}
				else if ( fileType == 2 )
				{
					chooseFile();
				}	
			}
			else if ( action == findAction)
			{
				MessageDialog.showErrorDialog( null , Settings.getLanguage( "inventarisatie_suite.step.doc.error.no.file.type", "There is no file type entered, no document can be created."), Settings.getLanguage( "inventarisatie_suite.step.doc.error.title", "Error" ));
			}
			else if ( action == addAction )
			{
				// The checks run in order: status, then type, then file path; the first missing
				// value shows an error dialog and returns without calling the callback.
				status = statusField.getText();
				Message.print( "DocumentPanel", "status = '" + status + "'" );

				if ( status == null || status.length() == 0 )
				{
					Message.print( "DocumentPanel", "no state selected." );
					MessageDialog.showErrorDialog( null , Settings.getLanguage( "inventarisatie_suite.step.doc.error.no.state", "No status entered."), Settings.getLanguage( "inventarisatie_suite.step.doc.error.title", "Error" ) );
					return;
				}

				omschrijving = omschrijvingField.getText();
				Message.print( "DocumentPanel", "description = '" + omschrijving + "'" );

				String type = (String) (this.typeCombobox.getSelectedItem());

				// The combo is checked as well as fileType, because fileType can still hold a code
				// from an earlier choice after TYPES[0] is selected.
				if ( type.equals( DocumentModel.TYPES[0] ) )
				{
					Message.print( "DocumentPanel", "no type selected." );
					MessageDialog.showErrorDialog( null , Settings.getLanguage( "inventarisatie_suite.step.doc.error.no.file.type", "There is no file type entered, no document can be created."), Settings.getLanguage( "inventarisatie_suite.step.doc.error.title", "Error" ) );
					return;
					
				}
				if( fileType == -1 || fileType > DocumentModel.TYPES.length-1)
				{
					Message.print( "DocumentPanel", "no type selected." );
					MessageDialog.showErrorDialog( null , Settings.getLanguage( "inventarisatie_suite.step.doc.error.no.file.type", "There is no file type entered, no document can be created."), Settings.getLanguage( "inventarisatie_suite.step.doc.error.title", "Error" ) );
					return;
				}
				
				// An empty description is allowed; null becomes an empty string before the
				// callback.
				if ( omschrijving == null )
				{
					omschrijving ="";
				}
				if ( filePointer == null )
				{
					Message.print( "DocumentPanel", "no filepointer selected." );
					MessageDialog.showErrorDialog( null , Settings.getLanguage( "inventarisatie_suite.step.doc.error.no.file.pointer", "There is no location chosen, no document can be created."), Settings.getLanguage( "inventarisatie_suite.step.doc.error.title", "Error" ) );
					return;
				}
				info = this.infoField.getText();

				// After the callback the text fields are cleared, but the chosen type stays.
				addActionListener.doAction( status, omschrijving, fileType, filePointer, info );
				clearPanel();
			}
			else if ( action == deleteAction )
			{
				
				// Delete works on the document selected in the client's document list, not on what
				// is shown in this form.
				Document document=  suiteClient.getDocumentPanel().getSelectedDocument();
				
				suiteClient.getInventarisatiePanel().getDocumentenPanel().removeDocument( document );
				
				if(document != null) 
				{
				// The stored pointer is appended to the client's document directory path to give
				// the file to delete.
				String pointer = document.getField( DocumentModel.FILEPOINTER[0] ).toString();
				String path = suiteClient.getPathDocumentenInventarisaties() + pointer;
				
				//deletes file <filename>
				File document_file = new File( path );

				if( document_file.exists() )
				{
					Message.print("DocumentPanel", "Delete document : " + document_file.getPath() );
					document_file.delete();
				}
				
				//deletes world file
				String worldfileName = GeoreferenceFile.getWorldFileName( path );
				Message.print("DocumentPanel", "World File Name : " + worldfileName);

				File worldfile = new File( worldfileName );
				if( worldfile.exists() )
				{
					Message.print("DocumentPanel", "Delete document : " + worldfile.getPath() );
					worldfile.delete();
				}
				
				//deletes olg file 
				String olg_file_name = Files.replaceExtension( path, "olg" );
				File olg_file= new File( olg_file_name );

				if( olg_file.exists() )
				{
					Message.print("DocumentPanel", "Delete document : " + olg_file.getPath() );
					olg_file.delete();
				}
				

				//removes the document from the client
				suiteClient.verwijderDocument( document );
				
				String objectID = suiteClient.getObjectTheme();
				String  objectId= suiteClient.getObjId();
				
				//DocumentPanel hertekenen
				suiteClient.setDocumentList( objectID, objectId );

				}
			}
			
		
		}
		catch ( Exception exc )
		{
			// An error from any action is logged, not shown to the user.
			Message.printError( "DocumentPanel", exc, "Error while processing Action event" );
		}
	}
}
