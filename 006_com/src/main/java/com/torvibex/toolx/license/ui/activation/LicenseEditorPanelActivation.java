package com.torvibex.toolx.license.ui.activation;

import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout2;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.engine.StandardValidation;
import com.torvibex.toolx.license.ui.I_LicenseEditorListener;
import com.torvibex.toolx.license.ui.LicenseUIDescription;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Builds the activation panel and three message panels: warning, update notification and
 * maintenance notification. The caller places them through the getters and refills the message
 * panels through the set* methods. It receives its own ToolAction events through actionPerformed.
 */
public class LicenseEditorPanelActivation
extends Object
implements ToolAction.Listener
{
	// ----------------------------------------------------------------------------
	// Actions
	// ----------------------------------------------------------------------------
	
	private ToolAction				activateAction;
	private ToolAction				pasteAction;
	private ToolAction				copyAction;
	private ToolAction				selectAllAction;

	// ----------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------
	
	private ProductStoreEntry		product;									// The selected product 
	private JPanel					activationPanel;							// The panel of the activation
	private JPanel					mainPanel;									// The main panel
	private JPanel					warningPanel;								// The panel of warning
	private JPanel					updateNotificationPanel;					// The panel of notification
	private JPanel					maintenanceNotificationPanel;				// The panel of maintenance notification
	
	protected JTextField 			licenseActivationField;						// The text field of the activation
	
	// Status panel created by this class.
	private JLabel 					statusLabel;								// The label of the status
	private JLabel 					productNameLabel;							// The label of the product name
	
	// Pop menu for activation text field
	protected JPopupMenu			licensePopup;								// The pop menu of the activation text field
	private JMenuItem				pasteMenuItem;								// The item for the paste menu
	private JMenuItem				copyMenuItem;								// The item for the copy menu
	private JMenuItem				selectAllMenuItem;							// The item for the select all menu
	
	// Listener
	private I_LicenseEditorListener 		listener;
	
	// Checkbox for showing the warning panel at start up
	private JCheckBox 				showWarningCheckBox;
	
	// ----------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------

	/**
	 * Constructs a new instance.
	 */
	public LicenseEditorPanelActivation(I_LicenseEditorListener 	listener,
									  	JButton 				connectButton,
									  	LicenseRequest 			request)
	{
		LicenseEditorPanelActivation self;
		
		this.listener = listener;
		self = this;
		
			// --- Tool Actions ---
			this.activateAction = ToolActionFactory.create("", "license.detail.activate", "Activate", "", self);
			this.pasteAction = ToolActionFactory.create("", "license.detail.paste", "Paste", "", self);
			this.copyAction = ToolActionFactory.create("", "license.detail.copy", "Copy", "", self);
			this.selectAllAction = ToolActionFactory.create("", "license.detail.select_all", "Select All", "", self);
		
		// --- Activation panel ---
		
			// The activation text field
			this.licenseActivationField = OrbitComponents.createTextField();
			// The text field is created before setProduct(null) runs at the end, because
			// refreshLicenseDisplay writes into it.
			Components.setPreferredWidth(this.licenseActivationField, 160);
		
			// The pop menu items for the activation text field
			this.pasteMenuItem = this.pasteAction.createMenuItem(null, true, false, false);
			this.copyMenuItem = this.copyAction.createMenuItem(null, true, false, false);
			this.selectAllMenuItem = this.selectAllAction.createMenuItem(null, true, false, false);
			
			// The pop menu for the activation text field
			this.licensePopup = new JPopupMenu();
			this.licensePopup.add(this.pasteMenuItem);
			this.licensePopup.add(this.copyMenuItem);
			this.licensePopup.add(this.selectAllMenuItem);
			
			// The status label of the activation textField
			this.statusLabel = OrbitComponents.createLabel();
			
			// The product name label of the activation textField
			this.productNameLabel = OrbitComponents.createLabel();
			
			// Show the pop menu on a right click in the activation text field
			this.licenseActivationField.addMouseListener(new MouseListener() {
				
					@Override
					public void mouseReleased(MouseEvent e) {}
	
					@Override
					public void mousePressed(MouseEvent e) {}
	
					@Override
					public void mouseExited(MouseEvent e) {}
	
					@Override
					public void mouseEntered(MouseEvent e) {}
	
					@Override
					public void mouseClicked(MouseEvent e) {
						// The popup opens only while the field is enabled, and the field is
						// disabled whenever no product is selected. Item states are refreshed
						// after show so they match the current clipboard and selection.
						if (SwingUtilities.isRightMouseButton(e)) {
							try {
								if (licenseActivationField.isEnabled()) {
									licensePopup.show(licenseActivationField, e.getX(), e.getY());
									enabledMenuItems();
								}
							} catch (Exception ex) {
								Message.printError("LicenseEditorPanelActivation", ex, "Error reading clipboard text.");
							}
						}
					}
			
			});
		
			JPanel activationPopupPanel;
			activationPopupPanel = OrbitComponents.createPanel(new HorizontalLayout());
			activationPopupPanel.add(this.licenseActivationField,   HorizontalLayout.place(0));
			activationPopupPanel.add(this.activateAction.createButton(), HorizontalLayout.place(10));
			activationPopupPanel.add(connectButton,   HorizontalLayout.place(10));
			
			// The activation panel
			this.activationPanel = OrbitComponents.createPanel(new TableLayout2(2, new Insets(0, 0, 0, 0), 5, 5));
			this.activationPanel.add(new JLabel(Settings.getLanguage("license.editor.label.product_name","Product Name") + " : "));
			this.activationPanel.add(this.productNameLabel);
			this.activationPanel.add(new JLabel(Settings.getLanguage("license.editor.label.activation","Activation Key") + " : "));
			this.activationPanel.add(activationPopupPanel);
			this.activationPanel.add(new JLabel(""));
			this.activationPanel.add(this.statusLabel);
				
			// --- Main panel ---
			this.mainPanel = OrbitComponents.createPanel(new BorderLayout());
			this.mainPanel.add(this.activationPanel, BorderLayout.CENTER);
		
		// The panel of warning
		this.warningPanel = OrbitComponents.createPanel(new VerticalLayout());
			
		// The checkbox to avoid to show the warning panel at start up
		this.showWarningCheckBox = request.getShowLicenseWarningAtStartup();
		
		// The panel of update notification
		this.updateNotificationPanel = OrbitComponents.createPanel(new VerticalLayout());
		
		// The panel of maintenance notification
		this.maintenanceNotificationPanel = OrbitComponents.createPanel(new VerticalLayout());
		
		// this.product is already null here, so the field is not cleared. The call only runs
		// refreshLicenseDisplay, so the panel starts disabled until a product is set.
		setProduct(null);
	}
	
	// ----------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------
	
	public JComponent getComponent()
	{
		return this.mainPanel;
	}

	public JComponent getWarningComponent()
	{
		return this.warningPanel;
	}
	
	public JComponent getUpdateNotificationComponent()
	{
		return this.updateNotificationPanel;
	}
	
	public JComponent getMaintenanceNotificationComponent()
	{
		return this.maintenanceNotificationPanel;
	}
		
	public void setProduct(ProductStoreEntry product)
	{
		// This is a reference comparison. Passing the same entry again keeps the field text, but
		// refreshLicenseDisplay still rewrites it whenever a product and license are found.
		if (this.product != product)
		{
			this.product = product;
			
			this.licenseActivationField.setText("");
		}
		
		refreshLicenseDisplay();
	}

	/**
	 * Returns true only when warning text was added, meaning the panel has content worth showing.
	 * Every exit path revalidates and repaints, because removeAll alone does not update the layout
	 * and the old labels would stay on screen.
	 */
	public boolean setWarningPanel(ProductLicenseTableActivation licenseTable)
	{
		try {
			
			// Remove all components from the warning panel
			this.warningPanel.removeAll();
			
			// No selected product
			if (this.product == null) {
				
				Message.print("LicenseEditorPanelActivation","Set Warning : No product");
				
				// Reset the panel
				this.warningPanel.revalidate();
				this.warningPanel.repaint();
				
				return false;
			}
			
			// Get the license
			License license;
			
			// The license comes from the table passed in, not from LicenseManager as in
			// refreshLicenseDisplay, so both sources must agree for the panels to match.
			license = licenseTable.getLicense(this.product.getProductId());
			
			// No license
			if (license == null) {
				
				Message.print("LicenseEditorPanelActivation","Set Warning : No license");
				
				// Reset the panel
				this.warningPanel.revalidate();
				this.warningPanel.repaint();
				
				return false;
				
			}
			
			// Get the license indicator
			int indicator;
			
			indicator = LicenseUIDescription.getLicenseIndicator(license);
			
			// refreshLicenseDisplay shows 3 as Invalid. Such licenses get no warning here, so the
			// failure check below only sees licenses with another indicator.
			if (indicator == 3) {
				
				Message.print("LicenseEditorPanelActivation","Set Warning : Indicator not ok");
				
				// Reset the panel
				this.warningPanel.revalidate();
				this.warningPanel.repaint();
				
				return false;
				
			}
			
			// Check if the license is expired
			LicenseFailure failure;
			
			failure = license.isGranted();
			
			// Any non-null failure gets the expired text, whatever its code. Expiry-date checks
			// below run only for granted licenses.
			if (failure != null) {	// There is a license which has been expired 
			
				Message.print("LicenseEditorPanelActivation","Set Warning : License is expired");
				
				// We don't mind the maintenance
				String message1;
				message1 = Settings.getLanguage("license.editor.label.m4","Your license is expired.");
				this.warningPanel.add(OrbitComponents.createLabel(message1),VerticalLayout.place(0));
				 
				String message2;
				message2 = Settings.getLanguage("license.editor.label.m5","Please contact your representative if you wish to renew your license.");
				this.warningPanel.add(OrbitComponents.createLabel(message2),VerticalLayout.place(5));
				
				// Swing gives a component one parent, so adding the shared checkbox moves it here
				// from any other container. The removeAll at the top detaches it again on the next
				// call.
				if (this.showWarningCheckBox != null) {
					this.warningPanel.add(this.showWarningCheckBox,VerticalLayout.place(5));
				}
				
				// Reset the panel
				this.warningPanel.revalidate();
				this.warningPanel.repaint();
				
				return true;
					
			}
			
			// Get the license key
			LicenseKey key;
			
			key = license.getLicenseKey();
			
			if (key == null) {	// No license key given
				
				Message.print("LicenseEditorPanelActivation","Set Warning : No license key");
				
				// Reset the panel
				this.warningPanel.revalidate();
				this.warningPanel.repaint();
								
				return false;
				
			} else {
				
				// Get the expiration date form the license key
				String times;
				
				times = LicenseTags.getMaintenanceExpireDate(key);	// Maintenance
				
				String timel;
				
				timel = LicenseTags.getExpireDate(key);				// License
				
		        DateFormat fmt;
		        // Tag values are read as eight-digit day strings and become midnight of that day
		        // in the default time zone. A value that does not parse throws ParseException,
		        // which ends in the catch below with an empty panel. SimpleDateFormat is lenient
		        // by default, so out-of-range fields roll over instead of failing, and text after
		        // the date is ignored.
		        fmt = new SimpleDateFormat("yyyyMMdd");
		        
		        Date dateMaintenance;
		        dateMaintenance = null;
		        
		        if(times != null) {
		        	dateMaintenance = fmt.parse(times);
		        }
		        
		        Date dateLicense;
		        dateLicense = null;
		        
		        if(timel != null) {
		        	dateLicense = fmt.parse(timel);
		        }
		        
				Date dateNow;
				// The license warning fires only when the end date lies strictly between now and
				// dateNow. For example, if dateNow is later than the end date and the end date is
				// still ahead of now, the warning shows. An end date already past, or beyond
				// dateNow, gives no license warning.
				dateNow = LicenseUIDescription.getNewDate(30);
				
				// License is going to be expired
				if((dateLicense != null) && (dateNow.after(dateLicense)) && (dateLicense.after(new Date()))) {
						
					Message.print("LicenseEditorPanelActivation","Set Warning : License will expire");
					
					String mi1;
					String mi2;
					String mi3;
					
					mi1 = Settings.getLanguage("license.editor.label.m1","Your license will expire in");
					mi2 = Settings.getLanguage("license.editor.label.m2","days.");
					
					// The day count comes from the key through StandardValidation, not from the
					// date parsed above.
					mi3 = mi1 + " " + StandardValidation.getNumberOfValidDays(key) + " " + mi2;
					
					this.warningPanel.add(OrbitComponents.createLabel(mi3),VerticalLayout.place(0));
					
					String mi4;
					mi4 = Settings.getLanguage("license.editor.label.m3","Please contact your representative if you wish to extend your license.");
					this.warningPanel.add(OrbitComponents.createLabel(mi4),VerticalLayout.place(5));
					
					if (this.showWarningCheckBox != null) {
						this.warningPanel.add(this.showWarningCheckBox,VerticalLayout.place(5));
					}
					
					// Reset the panel
					this.warningPanel.revalidate();
					this.warningPanel.repaint();
					
					return true;
					
				// Maintenance is going to be expired
				} else if ((dateMaintenance != null) && ((dateLicense == null) || (dateNow.before(dateLicense))) && (dateNow.after(dateMaintenance)) && (dateMaintenance.after(new Date()))) {
					
					// This branch is reached only when there was no license warning and the
					// license end is missing or after dateNow. Maintenance must then end strictly
					// between now and dateNow, so a license ending inside the window always wins
					// over a maintenance warning.
					Message.print("LicenseEditorPanelActivation","Set Warning : Maintenance will expire");
					
					String mi5;
					String mi6;
					String mi7;
					
					mi5 = Settings.getLanguage("license.editor.label.m6","Your product maintenance will expire in");
					mi6 = Settings.getLanguage("license.editor.label.m2","days.");
					
					mi7 = mi5 + " " + StandardValidation.getNumberOfValidDaysMaintenance(key) + " " + mi6;
					
					this.warningPanel.add(OrbitComponents.createLabel(mi7),VerticalLayout.place(0));
					
					String mi8;
					mi8 = Settings.getLanguage("license.editor.label.m7","If expired, you are no longer entitled to free updates.");
					this.warningPanel.add(OrbitComponents.createLabel(mi8),VerticalLayout.place(5));
					
					String mi9;
					mi9 = Settings.getLanguage("license.editor.label.m8","Please contact your representative if you wish to extend your maintenance.");
					this.warningPanel.add(OrbitComponents.createLabel(mi9),VerticalLayout.place(5));
					
					if (this.showWarningCheckBox != null) {
						this.warningPanel.add(this.showWarningCheckBox,VerticalLayout.place(5));
					}
					
					// Reset the panel
					this.warningPanel.revalidate();
					this.warningPanel.repaint();
					
					return true;
					
				// Nothing to do
				} else {
					
					Message.print("LicenseEditorPanelActivation","Set Warning : Nothing");
					
					// Reset the panel
					this.warningPanel.revalidate();
					this.warningPanel.repaint();
					
					return false;
					
				}
			
			}
			
		} catch (Exception e) {
			
			// Any failure, including a bad date tag, leaves the panel emptied and reports no
			// warning.
			Message.printError("LicenseEditorPanelActivation",e,"Error while set warning panel");
			
			// Reset the panel
			this.warningPanel.revalidate();
			this.warningPanel.repaint();
			
			return false;
			
		}
		
	}

	/**
	 * Returns true only when the license asks to push the update. The text area is always added
	 * then, and the link label only if a link setting exists.
	 */
	public boolean setUpdateNotificationPanel(ProductLicenseTableActivation licenseTable)
	{
		try {
			
			// Remove all components from the notification panel
			this.updateNotificationPanel.removeAll();
			
			// No selected product
			if (this.product == null) {
				
				Message.print("LicenseEditorPanelActivation","Update Notification : No product");
				
				// Reset the panel
				this.updateNotificationPanel.revalidate();
				this.updateNotificationPanel.repaint();
				
				return false;
				
			}
			
			// Get the license
			License license;
			
			license = licenseTable.getLicense(this.product.getProductId());
			
			// No license
			if (license == null) {
				
				Message.print("LicenseEditorPanelActivation","Update Notification : No license");
				
				// Reset the panel
				this.updateNotificationPanel.revalidate();
				this.updateNotificationPanel.repaint();
				
				return false;
				
			}
			
			// there's no push update to installation
			boolean update;
			update = license.pushToUpdateInstallation();
			
			if (!update) {
				
				Message.print("LicenseEditorPanelActivation","Update Notification : No push to update installation");
				
				// Reset the panel
				this.updateNotificationPanel.revalidate();
				this.updateNotificationPanel.repaint();
				
				return false;
				
			}
			
			Message.print("LicenseEditorPanelActivation","Update Notification : Push to update installation");
			
			// The message of the update notification
			String message;
			message = Settings.getLanguage("license.editor.update_notification.label","Good news! There is a new version of your Orbit 3DM product. Go to www.mapvendor.example and download the latest version of your Orbit 3DM product.\nTo check what's new, go to https://mapvendor.example/kb/whats_new. Enjoy!");
			
			this.updateNotificationPanel.add(OrbitComponents.createTextArea(message),VerticalLayout.place(0,true,true));
			
			// The link of the notification
			String link;
			// A null default means no link label unless the setting is defined.
			link = Settings.getLanguage("license.editor.update_notification.link",null);
			
			if (link != null) {
			
				final JLabel linkLabel;
				linkLabel = OrbitComponents.createLabel(link);
				linkLabel.setFont(linkLabel.getFont().deriveFont(Font.ITALIC));
				linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				linkLabel.addMouseListener(new MouseListener() {
						
						@Override
						public void mouseClicked(MouseEvent e) {
							// Opens the label's own text, so the setting value must be something
							// Document.openDocument accepts. Any mouse button triggers it.
							Document.openDocument(linkLabel.getText());
						}
		
						@Override
						public void mouseEntered(MouseEvent e) {}
		
						@Override
						public void mouseExited(MouseEvent e) {}
		
						@Override
						public void mousePressed(MouseEvent e) {}
		
						@Override
						public void mouseReleased(MouseEvent e) {}
				
				});
				
				this.updateNotificationPanel.add(linkLabel,VerticalLayout.place(5));
				
			}
			
			// Reset the panel
			this.updateNotificationPanel.revalidate();
			this.updateNotificationPanel.repaint();
			
			return true;
			
		} catch (Exception e) {
			
			Message.printError("LicenseEditorPanelActivation", e,"Error while set update notification panel");
			
			// Reset the panel
			this.updateNotificationPanel.revalidate();
			this.updateNotificationPanel.repaint();
			
			return false;
			
		}
		
	}

	/**
	 * Same structure as setUpdateNotificationPanel, gated on pushToSellMaintenance instead.
	 */
	public boolean setMaintenanceNotificationPanel(ProductLicenseTableActivation licenseTable)
	{
		
		try {
			
			// Remove all components from the notification panel
			this.maintenanceNotificationPanel.removeAll();
			
			// No selected product
			if (this.product == null) {
				
				Message.print("LicenseEditorPanelActivation","Maintenance Notification : No product");
				
				// Reset the panel
				this.maintenanceNotificationPanel.revalidate();
				this.maintenanceNotificationPanel.repaint();
				
				return false;
				
			}
			
			// Get the license
			License license;
			
			license = licenseTable.getLicense(this.product.getProductId());
			
			// No license
			if (license == null) {
				
				Message.print("LicenseEditorPanelActivation","Maintenance Notification : No license");
				
				// Reset the panel
				this.maintenanceNotificationPanel.revalidate();
				this.maintenanceNotificationPanel.repaint();
				
				return false;
				
			}
			
			// there's no push to sell maintenance
			boolean maintenance;
			maintenance= license.pushToSellMaintenance();
			
			if (!maintenance) {
				
				Message.print("LicenseEditorPanelActivation","Maintenance Notification : No push to sell maintenance");
				
				// Reset the panel
				this.maintenanceNotificationPanel.revalidate();
				this.maintenanceNotificationPanel.repaint();
				
				return false;
				
			}
			Message.print("LicenseEditorPanelActivation","Maintenance Notification : Push to sell maintenance");
			
			// The message of the maintenance notification
			String message;
			message = Settings.getLanguage("license.editor.maintenance_notification.label","Good news! There is a new version of your Orbit 3DM product. Unfortunately your Maintenance on the product is expired.\nContact sales@mapvendor.example to renew your product Maintenance. To check what's new, go to https://mapvendor.example/kb/whats_new.");
			
			this.maintenanceNotificationPanel.add(OrbitComponents.createTextArea(message),VerticalLayout.place(0,true,true));
			
			// The link of the notification
			String link;
			link = Settings.getLanguage("license.editor.maintenance_notification.link",null);
			
			if (link != null) {
			
				final JLabel linkLabel;
				linkLabel = OrbitComponents.createLabel(link);
				linkLabel.setFont(linkLabel.getFont().deriveFont(Font.ITALIC));
				linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				linkLabel.addMouseListener(new MouseListener() {
						
						@Override
						public void mouseClicked(MouseEvent e) {
							Document.openDocument(linkLabel.getText());
						}
		
						@Override
						public void mouseEntered(MouseEvent e) {}
		
						@Override
						public void mouseExited(MouseEvent e) {}
		
						@Override
						public void mousePressed(MouseEvent e) {}
		
						@Override
						public void mouseReleased(MouseEvent e) {}
				
				});
				
				this.maintenanceNotificationPanel.add(linkLabel,VerticalLayout.place(5));
				
			}
			
			// Reset the panel
			this.maintenanceNotificationPanel.revalidate();
			this.maintenanceNotificationPanel.repaint();
			
			return true;
			
		} catch (Exception e) {
			
			Message.printError("LicenseEditorPanelActivation", e,"Error while set maintenance notification panel");
			
			// Reset the panel
			this.maintenanceNotificationPanel.revalidate();
			this.maintenanceNotificationPanel.repaint();
			
			return false;
			
		}
		
	}
	
	// ----------------------------------------------------------------------------
	// Helper methods
	// ----------------------------------------------------------------------------
	
	protected void enabledMenuItems()
	{
		// Each item is disabled before its check, so it is enabled only on a positive result. If
		// an exception stops the method early, the items not yet reached keep their previous
		// state.
		try {
			
			// Enable the paste menu item if the text in the clipboard is not blank
			this.pasteMenuItem.setEnabled(false);
			
			// Get the string
			String clipStr;
			clipStr = ClipboardUtil.getStringData();
			
			if (clipStr != null) {
				
				// The item is enabled only if the text in the clipboard is not blank
				if (clipStr.trim().length() != 0) {
					this.pasteMenuItem.setEnabled(true);
				}
				
			}
			
			// Enable the copy menu item if some text in the activation field is selected
			this.copyMenuItem.setEnabled(false);
			
			// Get the string
			String selectedStr;
			selectedStr = this.licenseActivationField.getSelectedText();
			
			if (selectedStr != null) {
				
				// The item is enabled only if some non-blank text in the activation field is selected
				if (selectedStr.trim().length() != 0) {
					this.copyMenuItem.setEnabled(true);
				}
				
			}
			
			// Enable the select all menu item if there is some text in the activation field
			this.selectAllMenuItem.setEnabled(false);
			
			// Get the string
			String enableStr;
			enableStr = this.licenseActivationField.getText();
			
			if (enableStr != null) {
				
				// The item is enabled only if the text in the activation field is not blank
				if (enableStr.trim().length() != 0) {
					this.selectAllMenuItem.setEnabled(true);
				}
				
			}
			
			
		} catch(Exception e) {
			
			Message.printError("LicenseEditorPanelActivation",e,"Error while enabled/disabled the menu-items");
			
		}
		
		
	}
	
	/**
	 * With no product the panel is disabled and the method returns early. The product name and
	 * status labels then keep the text of the previous product.
	 */
	private void refreshLicenseDisplay()
	{
		// Enable or disable components.
		Components.setEnabled(this.mainPanel, this.product != null);
		
		// Useful when there is no product.
		if (this.product == null)
		{
			return;
		}
		
		// Display the name of the selected product
		this.productNameLabel.setText(product.getName());
		
		// Get the product license.
		License license;
		try
		{
			// A lookup failure is treated the same as having no license.
			license = LicenseManager.getLicenseForProduct(this.product.getProductId());
		}
		catch (Exception e)
		{
			Message.printError(	"LicenseEditorPanelActivation",
								e,
								"Error retrieving license.");
			license = null;
		}
		
		// Update the components.
		if (license != null)
		{
			// The field shows the configuration passed through LicenseTypes.stripType. Activation
			// stores the text back with an "activation:" prefix.
			this.licenseActivationField.setText(LicenseTypes.stripType(license.getConfiguration()));
			this.licenseActivationField.setCaretPosition(0);
			
			LicenseFailure	license_failure;
			int 			indicator;
			int 			number_of_days;
			
			license_failure = license.isGranted();
			indicator = LicenseUIDescription.getLicenseIndicator(license);
			number_of_days = StandardValidation.getNumberOfValidDays(license.getLicenseKey());
			
			// Indicators other than 1 to 3 leave the status label unchanged.
			switch (indicator)
			{
				case 1:
					
					this.statusLabel.setText(Settings.getLanguage("license.detail.valid","Valid"));
					break;
				
				case 2:
					
					String 	expire_message;
					
					expire_message =	Settings.getLanguage(	"license.expiry.message",
																"Your temporary license is about to expire. You have {0} day(s) left.",
																new String[]{""+number_of_days});
					
					this.statusLabel.setText(	Settings.getLanguage("license.detail.expiring","Expiring")
												+ " : "
												+ expire_message);
					break;
				
				case 3:
					
					this.statusLabel.setText(	Settings.getLanguage("license.detail.invalid","Invalid")
												+ " : " 
												+ license_failure.getCodeDescription(license.getLicenseKey()));
					break;
			}
			
			// Show "No license" for failure code 113
			if (license_failure != null && license_failure.getCode() == 113)
			{
				// Runs after the switch and replaces the configuration text set above, so with
				// this code the field shows a message instead of a key.
				this.licenseActivationField.setText(Settings.getLanguage("license.detail.nolicense","No license."));
			}
		}
		else	// license == null
		{
			this.licenseActivationField.setText("");
			this.statusLabel.setText(Settings.getLanguage("license.detail.nolicense","No license."));
		}		
	}	
	
	// ----------------------------------------------------------------------------
	// Event processing
	// ----------------------------------------------------------------------------
	
	public void actionPerformed(ToolAction action)
	{
		if (action == this.activateAction)
		{
			LicenseEditorPanelActivation self = this;
			License license = LicenseManager.getLicenseForProduct(product.getProductId());
			
			try
			{
				String new_string = Strings.trim(self.licenseActivationField.getText());
				// Input that is blank after trimming is rejected with a dialog, and the stored
				// configuration is left unchanged.
				if (new_string.length() > 0)
				{
					String activation_configuration = "activation:" + new_string;
					license.setConfiguration(activation_configuration);
				}
				else
				{
					String title = Settings.getLanguage("license.popup.title", "License");
					MessageDialog.showErrorDialog(LicenseManager.getDesktopContext().getLicenseParentComponent(),
							Settings.getLanguage(
									"license.popup.invalid_string",
									"The license string you entered is not a valid license string."), title);
				}
			}
			catch (Exception e)
			{
				Message.printError("LicenseEditorPanelActivation", e, "Failed to apply settings to license.");
			}
			
			// The license of the product has changed
			this.listener.productChanged(this.product);
			
			// The listener is notified even after rejected input or a failed update. This refresh
			// then overwrites the field with the stored configuration, discarding what was typed.
			self = this;
			self.refreshLicenseDisplay();
		}
		else
		// Paste the clipboard text into the activation textField
		if (action == this.pasteAction) {
			
			try {
				
				this.licenseActivationField.setText(ClipboardUtil.getStringData());
				
			} catch (Exception e) {
				
				Message.printError("LicenseEditorPanelActivation",e,"Error reading clipboard text");
				
			}
			
		}
		else
		// Set the contents of the clipboard with the contents of the selected text of the activation textField
		if (action == this.copyAction) {
			
			try {
				
				String activateString;
				// The copied text is trimmed. The menu item is enabled only when the selection is
				// non-blank.
				activateString = Strings.trim(this.licenseActivationField.getSelectedText());
				
				ClipboardUtil.setString(activateString);
				
			} catch (Exception e) {
				
				Message.printError("LicenseEditorPanelActivation",e,"Error set the contents of the clipboard");
				
			}
			
		}
		else
		// Select all the text in the activation textField
		if (action == this.selectAllAction) {
			
			try {
				
				// Focus is requested first so the selection is visible in the field.
				this.licenseActivationField.requestFocus();
				this.licenseActivationField.selectAll();
				
			} catch (Exception e) {
				
				Message.printError("LicenseEditorPanelActivation",e,"Error while select all");
				
			}
			
		}
		
	}

}
