/*
 * Builds the Settings panel for the photo locator and keeps the locator in step with it. Text
 * fields and check boxes push their values to the locator through apply on each key release or
 * check-box action. The browse button sets the import directory, and the dataset box sets or
 * creates the dataset. The dataset box, its template item and the map link check box exist only
 * when a desktop is given. A dataset the locator rejects, or one that fails, resets the box to its
 * first entry.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.orbitx.uif.util.selection.DataSetSelectionBox;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * PhotoExtension settings (dataset, project name etc)
 */
public class PropertiesPanel implements DataSetSelectionBox.Filter, DataSetSelectionBox.Listener, ToolAction.Listener, ActionListener, KeyListener
	{

	public final static String PROJECT_NAME_DEFAULT = "Default";
	private PhotoLocator locator;
	private ToolAction browseAction;
	/**
	 * Holds the browsed directory; createTemplate uses it as the folder of the new file.
	 */
	private JTextField locationField;
	private JTextField projectField;
	private DataSetSelectionBox dataSetBox;
	private JPanel panel;
	private JCheckBox linkCheck;
	/**
	 * customField is enabled only while this box is checked, and only then does its text reach the
	 * locator.
	 */
	private JCheckBox customCheck;
	private JTextField customField;
	private UIFDesktop desktop;
	private ItemHolder createNewHolder;

	public PropertiesPanel( PhotoLocator locator, UIFDesktop desktop, String projectName, boolean linkWithMap )
		{
		this.desktop = desktop;
		this.locator = locator;

		this.browseAction = ToolActionFactory.create( "", "gpsimport.properties.location.browse", this );

		// Without a desktop there is no link check box, so apply leaves the locator's link state
		// alone.
		if( desktop != null )
			{
			this.linkCheck = OrbitComponents.createCheckBox( Settings.getLanguage( "gpsimport.linkwithmap", "Follow Map Selection" ), true );
			this.linkCheck.setBorder ( new EmptyBorder( 0, 5, 0, 0 ) );
			this.linkCheck.setOpaque( false );
			this.linkCheck.addActionListener( this );
			}
		this.customCheck = OrbitComponents.createCheckBox( Settings.getLanguage( "gpsimport.customlocation", "I've uploaded the images to a website" ) + " :", false );
		this.customCheck.addActionListener( this );
		this.customField = OrbitComponents.createTextField( "http://", 40 );
		// A synthetic event syncs customField with the unchecked box, disabling it; the apply it
		// triggers returns at once because projectField does not exist yet.
		this.actionPerformed( new ActionEvent( customCheck, 5, "" ) );

		final JLabel linkLabel = OrbitComponents.createLabel( "" );
		final JLabel dsLabel = OrbitComponents.createLabel( "Dataset : " );
		final JLabel directoryLabel = OrbitComponents.createLabel( "Location : " );
		final JLabel projectLabel = OrbitComponents.createLabel( "Project : " );
		final JLabel customLabel = OrbitComponents.createLabel( "" );

		// All five labels get the wider of the dataset and location labels plus 8 pixels, e.g.
		// widths 60 and 70 give 78, so the fields line up in one column.
		final int labelWidth = Math.max( dsLabel.getPreferredSize().width, directoryLabel.getPreferredSize().width ) + 8;
		Components.setPreferredWidth( dsLabel, labelWidth );
		Components.setPreferredWidth( directoryLabel, labelWidth );
		Components.setPreferredWidth( projectLabel, labelWidth );
		Components.setPreferredWidth( linkLabel, labelWidth );
		Components.setPreferredWidth( customLabel, labelWidth );

		if( this.desktop != null )
			{
			// The template item is an extra entry of the dataset box; choosing it leads to
			// customItemSelected.
			createNewHolder = new ItemHolder( null, Settings.getLanguage( "gpsimport.createnew.title", "-template-" ) );
			dataSetBox = new DataSetSelectionBox( desktop.getDataSetList(), this, new ItemHolder[]
				{ createNewHolder } );
			// The filter is displayDataSet, which asks the map whether each dataset is valid.
			dataSetBox.setFilter( this );
			}

		locationField = OrbitComponents.createTextField( "", 30 );
		projectField = OrbitComponents.createTextField( "", 15 );

		JButton browseButton = browseAction.createButton( false, true, true );

		JPanel locationPanel = OrbitComponents.createPanel( new BorderLayout( 5, 0 ) );

		JPanel fieldPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0.5f ) );
		fieldPanel.add( locationField, HorizontalLayout.place( 0, 0.5f, true ) );

		locationPanel.add( fieldPanel, BorderLayout.CENTER );
		locationPanel.add( browseButton, BorderLayout.EAST );

		JPanel directoryPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0 ) );
		directoryPanel.add( directoryLabel, HorizontalLayout.place( 0, 0.5f ) );
		directoryPanel.add( locationPanel, HorizontalLayout.place( 0, 0.5f, true ) );

		JPanel datasetPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0 ) );
		if( dataSetBox != null )
			{
			datasetPanel.add( dsLabel, HorizontalLayout.place( 0, 0.5f ) );
			datasetPanel.add( dataSetBox.getComponent(), HorizontalLayout.place( 0, 0.5f ) );
			}

		JPanel linkPanel = null;
		if( this.linkCheck != null )
			{
			linkPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0 ) );
			linkPanel.add( linkLabel, HorizontalLayout.place( 0, 0.5f ) );
			linkPanel.add( this.linkCheck, HorizontalLayout.place( 0, 0.5f ) );
			}

		JPanel projectPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0 ) );
		projectPanel.add( projectLabel, HorizontalLayout.place( 0, 0.5f ) );
		projectPanel.add( projectField, HorizontalLayout.place( 0, 0.5f ) );

		JPanel customPanel = OrbitComponents.createPanel( new VerticalLayout( 0, 0 ) );
		customPanel.add( this.customCheck );
		customPanel.add( this.customField, VerticalLayout.place( 2, 0.0f ) );
		customPanel.setBorder( new EmptyBorder( 0, 5, 2, 0 ) );

		JPanel urlPanel = OrbitComponents.createPanel( new HorizontalLayout( 0, 0 ) );
		urlPanel.add( customLabel, HorizontalLayout.place( 0, 0.5f ) );
		urlPanel.add( customPanel, HorizontalLayout.place( 0, 0.5f ) );

		JPanel settingsPanel = OrbitComponents.createPanel( new VerticalLayout( 0, 0 ) );
		Components.setTitledBorder( settingsPanel, "Settings" );

		settingsPanel.add( directoryPanel, VerticalLayout.place( 0, true ) );
		settingsPanel.add( projectPanel, VerticalLayout.place( 2, true ) );
		settingsPanel.add( datasetPanel, VerticalLayout.place( 2, true ) );
		if( linkPanel != null )
			settingsPanel.add( linkPanel, VerticalLayout.place( 4, true ) );
		// The URL row takes the 4-pixel gap the link row would have had, so the spacing stays the
		// same with or without a desktop.
		settingsPanel.add( urlPanel, VerticalLayout.place( linkPanel == null ? 4 : 2, true ) );

		panel = OrbitComponents.createPanel( new VerticalLayout() );
		panel.add( settingsPanel, VerticalLayout.place( 0, true ) );

		// After the fields are filled, the final apply pushes the initial project name, link state
		// and custom location to the locator.
		this.projectField.setText( projectName );

		if( this.linkCheck != null )
			{
			this.linkCheck.setSelected( linkWithMap );
			this.linkCheck.addActionListener( this );
			}
		this.projectField.addKeyListener( this );
		this.customField.addKeyListener( this );

		apply();
		}

	private void apply()
		{
		// Guards the early call made from the constructor before the fields exist.
		if( this.projectField == null )
			{
			return;
			}

		locator.setProjectName( projectField.getText() );
		if( linkCheck != null )
			locator.setLinkWithMap( linkCheck.isSelected() );

		String customLocation = null;

		if( customCheck.isSelected() )
			{
			customLocation = customField.getText();
			}

		// Blank or whitespace-only text is treated like an unchecked box, so the locator receives
		// null.
		if( customLocation != null && Strings.trim( customLocation ).length() == 0 )
			{
			customLocation = null;
			}
		locator.setCustomLocation( customLocation );
		}

	public JComponent getComponent()
		{
		return panel;
		}

	public void actionPerformed( ToolAction action )
		{
		if( action == browseAction )
			{
			String s;
			// Null means the dialog was cancelled and nothing changes.
			if( (s = FileSelection.selectReadDirectory( Settings.getLanguage( "gpsimport.properties.location.", "Open Photo Location" ), panel, null )) != null )
				{

				locator.setImportDirectory( s );
				// The box is refreshed after the locator's directory changes.
				if( dataSetBox != null )
					dataSetBox.refreshComboBox();

				locationField.setText( s );
				locationField.setToolTipText( s );

				}
			}
		}

	private I_DataSet createTemplate() throws Exception
		{
		try
			{
			CursorManager.setBusyCursor();
			String path = locationField.getText();
			String name = projectField.getText();

			String filepath;
			// E.g. location /photos and project Default give /photos/Default.ovf with a slash
			// separator; an empty location gives just Default.ovf.
			if( path != null && Strings.trim( path ).length() != 0 )
				{
				filepath = path + File.separator + name + ".ovf";
				}
			else
				{
				filepath = name + ".ovf";
				}
			// The path is only the suggested name; the locator's save dialog picks the real file.
			return locator.createTemplate( filepath );
			}
		finally
			{
			// Cleared in finally, so an exception does not leave the busy cursor on.
			CursorManager.clearBusyCursor();
			}
		}

	public void dataSetSelected( DataSetSelectionBox box, I_DataSet dataSet )
		{
		selectDataset( dataSet );
		}

	private void selectDataset( I_DataSet dataSet )
		{
		try
			{
			boolean isValid;
			// A false result covers a locator without photo functions as well as a dataset the map
			// rejects.
			if( !(isValid = locator.setDataSet( dataSet )) )
				{
				deselectDataset();
				}
			}
		catch( Exception e )
			{
			Message.printError( "PhotoListProperties", e, "Error while setting dataset." );
			deselectDataset();
			}
		}

	public boolean displayDataSet( DataSetSelectionBox box, I_DataSet dataSet )
		{
		return locator.getMap().isValid( dataSet );
		}

	public void customItemSelected( ItemHolder item )
		{
		// Creating a template refreshes the desktop's dataset list, shows and selects the new
		// dataset there, then sets it on both the locator and the box.
		if( item == createNewHolder )
			{
			try
				{
				String path = locationField.getText();
				I_DataSet dataSet;
				if( (dataSet = createTemplate()) != null )
					{
					this.desktop.getDataSetList().update();

					DataSetItem resource;
					resource = this.desktop.getDataSetList().find( dataSet.getDataSetName() );
					resource.setVisible( true );
					this.desktop.getDataSetList().setSelected( resource );

					if( dataSet != null )
						{
						locator.setDataSet( dataSet );
						dataSetBox.setDataSet( dataSet );
						}
					}
				else
					{
					// A null result, such as a cancelled save dialog, resets the box.
					deselectDataset();
					}
				}
			catch( Exception e )
				{
				e.printStackTrace();
				}
			}
		else
			{
			// Any other custom item clears the locator's dataset.
			selectDataset( null );
			}
		}

	public void actionPerformed( ActionEvent e )
		{
		if( e.getSource() == customCheck )
			{
			// Only the custom check box toggles the field; every action, including the link check
			// box, re-applies all settings.
			customField.setEnabled( customCheck.isSelected() );
			}
		apply();
		}

	public void deselectDataset()
		{
		// Index 0 is the box's first entry; this needs dataSetBox, which exists only when a
		// desktop was given.
		dataSetBox.getComboBox().setSelectedIndex( 0 );
		}

	public void keyPressed( KeyEvent e )
		{
		}

	public void keyReleased( KeyEvent e )
		{
		// Each released key re-applies all settings, so the locator tracks the fields' text as it
		// is typed.
		apply();
		}

	public void keyTyped( KeyEvent e )
		{
		}
	}
