/*
 * Wizard step that shows an AddDocumentPanel above a button for the wizard's next-object action.
 * On activation it switches the inventory panel to the documents tab and clears the form.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;

import javax.swing.JPanel;

public final class EditDocumentStep extends AbstractWizardStep implements I_WizardStep2
{
	private InventorySuiteClient client;
	private AddDocumentPanel addDocumentPanel;
	private I_InventoryItemWizard wizard;

	public EditDocumentStep( InventorySuiteClient client, I_InventoryItemWizard wizard, String title, String description )
	{
		super( wizard, title, description );
		this.wizard = wizard;
		this.client = client;

		JPanel stepPanel = WizardStyle.stepPanel();
		WizardStyle.component( stepPanel, getAddDocumentPanel() );
		
				stepPanel.add(
				Components.assembleColumn( new Insets(0, 0, 10, 10), 1f, true,
						Components.assembleRow( null, 1f, true,
								wizard.getNextObjectAction().createButton() ) ),
				VerticalLayout.place( 5, true, true ) );

		JPanel p = super.generateBasicComponent();

		WizardStyle.component( p, stepPanel, VerticalLayout.place( 5, true, true ) );
		super.setComponent( p );

	}

	/**
	 * Creates the panel on the first call; the constructor calls this, so addDocumentPanel is set
	 * before activatedStep uses it.
	 */
	public final JPanel getAddDocumentPanel()
	{
		if ( this.addDocumentPanel == null )
		{
			this.addDocumentPanel = new AddDocumentPanel( this.client, true );
		}

		return ( JPanel ) this.addDocumentPanel.getComponent();
	}

	@Override
	public final void activatedStep()
	{
		this.client.activatedSelectFunction();
		DocumentenPanel documentPanel = client.getDocumentPanel();
		client.getInventarisatiePanel().setSelectedTab(documentPanel.getComponent());
		// Clears the form so no values from an earlier visit remain.
		this.addDocumentPanel.getDocumentPanel().clearPanel();
		
	}

	@Override
	public boolean canProceed()
	{
		// This step never blocks moving on.
		return true;
	}

	@Override
	/* process the events of the wizard */
	public void processEvent( String command, Object event )
	{
		// On activation the panorama step is removed from the geometry step and the panorama state
		// is refreshed; the other commands need no handling here.
		if( command.equals("activatedStep") )
		{
			wizard.getGeometryStep().removePanoramaStep();
			client.getPanoramaIntegration().updateState();
		}

		if (command.equals("deactivatedStep"))
		{
		}

		if (command.equals("cancelledWizard"))
		{
		}

		if (command.equals("stoppedWizard"))
		{
		}
	}
}
