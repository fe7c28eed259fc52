/*
 * Builds a panel for editing a TextValue: a main text area at the top and, below it, a vertical
 * list of attachment panels. Each attachment panel holds a text or image AttachmentEditor plus a
 * side toolbar with a remove button and the editor's own actions. setTextValue loads a value,
 * building one editor per text or image attachment and setting aside attachments of other types
 * unchanged. getTextValue builds a new TextValue from the main text, the editors' attachments and
 * the set-aside ones. The panel is offered to a window through ComponentWindow.Content, and the
 * toolbar actions add new text or image attachments.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.style.TextValue;
import com.torvibex.orbit.core.render.style.TextValueAttachment;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A component allowing the edition of a TextValue with attachments
 */
public class TextValueEditor implements ComponentWindow.Content, ToolAction.Listener, ActionListener{
	/**
	 * Window title; a non-null title passed to the constructor replaces this localized default.
	 */
	private String title=Settings.getLanguage("uif.legendeditor.textvalue.editor.title","Text Value Editor");
	
	private ComponentWindow window;
	private JPanel mainPanel;
	private JPanel attachmentsPanel;
	private JScrollPane textScrollPane;
	private OToolBar toolBar;
	private ToolAction addTextAction;
	private ToolAction addImageAction;
	private ToolAction removeAction;
	/**
	 * Editors in the order they were added, kept in step with the panels in attachmentsPanel;
	 * getTextValue reads attachments in this order.
	 */
	private List<AttachmentEditor> attachmentEditors;
	private I_ViewportComponent viewportComponent;
	/**
	 * Attachments of a type that can't be edited here; they are kept so
	 * that they are saved back with the text value.
	 */
	private List<TextValueAttachment> unsupportedAttachments;

	
	public TextValueEditor(I_ViewportComponent viewportComponent){
		this(viewportComponent, null);
	}

	public TextValueEditor(I_ViewportComponent viewportComponent, String title){
		if (title!=null){
			this.title=title;
		}
		this.viewportComponent=viewportComponent;
		attachmentEditors=new ArrayList<AttachmentEditor>();
		unsupportedAttachments=new ArrayList<TextValueAttachment>();

		addTextAction=ToolActionFactory.create("", "uif.legendeditor.textvalue.addtext", "Text","Add text",this);
		addImageAction=ToolActionFactory.create("", "uif.legendeditor.textvalue.addimage","Image","Add image",this);
		removeAction=ToolActionFactory.create("", "uif.legendeditor.textvalue.remove","Remove","Remove this attachment.","an_delete.gif",this);

		// The main text reuses the text attachment editor as its scroll pane but is never put in
		// attachmentEditors, so its text becomes the TextValue's text and not an attachment.
		textScrollPane=new TextAttachmentEditor(null);

		toolBar=OrbitComponents.createToolBar();
		JButton addTextButton=addTextAction.createButton();
		JButton addImageButton=addImageAction.createButton();
		toolBar.add(addTextButton);
		toolBar.add(addImageButton);

		attachmentsPanel=OrbitComponents.createPanel(new VerticalLayout());
		attachmentsPanel.setBorder(new EmptyBorder(0,5,5,5));

		textScrollPane.setBorder(new CompoundBorder(new EmptyBorder(0,5,5,5),textScrollPane.getBorder()));
		
		JPanel topPanel=OrbitComponents.createPanel(new BorderLayout());
		topPanel.add(toolBar,BorderLayout.NORTH);
		topPanel.add(textScrollPane,BorderLayout.CENTER);

		mainPanel=OrbitComponents.createPanel(new BorderLayout());
		mainPanel.add(topPanel,BorderLayout.NORTH);
		mainPanel.add(attachmentsPanel,BorderLayout.CENTER);

		Components.setPreferredWidth(mainPanel, 300);
		Components.setPreferredHeight(mainPanel, 300);
	}

	/**
	 * A panel for editing an attachment
	 */
	public interface AttachmentEditor{
		/**
		 * Get the TextValueAttachment described by this Attachment editor
		 * @return A new TextValueAttachment or null
		 */
		public TextValueAttachment getAttachment();
		/**
		 * Get the swing component to add to the editor
		 */
		public JComponent getComponent();
		/**
		 * Get the list of ToolActions that will be added to the panel
		 */
		public List<ToolAction> getActions();
	}
	
	/**
	 * An image attachment
	 */
	public class ImageAttachmentEditor extends ImagePanel implements AttachmentEditor, ToolAction.Listener{
		/**
		 * Full-size image that each zoom step resizes from. When it is null, both zoom actions are
		 * disabled in the constructor.
		 */
		private BufferedImage originalImage;
		
		private ToolAction zoomInAction;
		private ToolAction zoomOutAction;
		private List<ToolAction> actions;
		private I_ViewportComponent viewportComponent;

		/**
		 * Create an image editor without original image; zooming is disabled.
		 */
		public ImageAttachmentEditor(I_ViewportComponent viewportComponent, BufferedImage image){
			this(viewportComponent,null,image);
		}

		public ImageAttachmentEditor(I_ViewportComponent viewportComponent, BufferedImage originalImage, BufferedImage image){
			super(image);
			this.originalImage=originalImage;
			this.viewportComponent=viewportComponent;
			setBorder(new LineBorder(Color.lightGray));
			
			zoomInAction=ToolActionFactory.create("", "uif.legendeditor.textvalue.editor.bigger","+","Zoom in","zoom_in.gif",this);
			zoomOutAction=ToolActionFactory.create("", "uif.legendeditor.textvalue.editor.smaller","-","Zoom out","zoom_out.gif",this);

			actions=new ArrayList<ToolAction>();
			actions.add(zoomInAction);
			actions.add(zoomOutAction);
			
			if (this.originalImage ==null){
				zoomInAction.setEnabled(false);
				zoomOutAction.setEnabled(false);
			}
		}

		@Override
		public TextValueAttachment getAttachment() {
			
			Properties properties=new Properties();
			// The image is saved with the viewport's current scale as the reference_scale
			// property, turned into a string by concatenation.
			properties.setProperty("reference_scale", ""+viewportComponent.getViewDefinition().getScale());
			return TextValueAttachment.createImage((BufferedImage)getImage(), properties);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public List<ToolAction> getActions() {
			return actions;
		}

		@Override
		public void actionPerformed(ToolAction toolAction) {
			// Each step changes the height by 20 pixels from the current image height, then
			// resizes the original image to that height. A 100-pixel image becomes 120 on zoom in
			// or 80 on zoom out, and zoom out leaves an image of 20 pixels or less unchanged.
			int newHeight;
			if (toolAction==zoomInAction){
				int h=getImage().getHeight(null);
				newHeight=h+20;

			}
			else if (toolAction==zoomOutAction){
				int h=getImage().getHeight(null);
				if(h > 20)
					newHeight=h-20;
				else newHeight=h;
			}
			else{
				return;
			}
			setImage(resizeImage(originalImage, 9999, newHeight));
			//validate and repaint the enclosing panels so the resized image is shown
			getParent().getParent().validate();
			getParent().getParent().repaint();

		}
		
	}

	/**
	 * A text attachment
	 */
	public class TextAttachmentEditor extends JScrollPane implements AttachmentEditor{
		private JTextArea textArea;
		private List<ToolAction> actions;


		/**
		 * Create a text editor
		 */
		public TextAttachmentEditor(String text){
			textArea=OrbitComponents.createTextArea();
			textArea.setBorder(new EmptyBorder(0,0,0,0));
			setViewportView(textArea);
			setBorder(new LineBorder(Color.lightGray));
			Components.setPreferredHeight(this,80);
			if (text!=null){
				textArea.setText(text);
			}
			
			actions=new ArrayList<ToolAction>();
		}

		@Override
		public TextValueAttachment getAttachment() {
			// Text attachments are saved with empty properties.
			return TextValueAttachment.createText(getTextAreaFromScrollPane(TextAttachmentEditor.this).getText(),new Properties());
		}

		@Override
		public List<ToolAction> getActions() {
			return actions;
		}

		@Override
		public JComponent getComponent() {
			return this;
		}
	}
	
	/**
	 * Clear the main text
	 */
	public void clear(){
		// Only the main text is cleared; attachments stay until setTextValue replaces them.
		getTextAreaFromScrollPane(textScrollPane).setText("");
	}

	/**
	 * Load a TextValue
	 */
	public void setTextValue(TextValue value){
		getTextAreaFromScrollPane(textScrollPane).setText(value.getText());
		
		// Both lists and the panel are emptied before loading, so the editor shows only this
		// value's attachments, created in the value's attachment order.
		unsupportedAttachments.clear();
		attachmentEditors.clear();
		attachmentsPanel.removeAll();
		for (int i = 0; i < value.getAttachmentCount(); i++) {
			TextValueAttachment attachment=value.getAttachment(i);
			if (attachment.getType().equals("text")){
				addAttachmentEditor(new TextAttachmentEditor(attachment.getText()));
			}
			else if (attachment.getType().equals("image")){
				// Loaded images get no original image, so their zoom buttons stay disabled and
				// only images added with the Add image action can be zoomed.
				addAttachmentEditor(new ImageAttachmentEditor(viewportComponent,attachment.getImage()));
			}
			else{
				//we won't be able to display this attachment, but we have to keep it
				unsupportedAttachments.add(attachment);
				Message.printError("TextValueEditor", "Cannot edit attachment of type "+attachment.getType()+". Attachment will be saved, but won't be editable.");
			}
		}

	}

	/**
	 * Get a TextValue from the current state of the editor
	 */
	public TextValue getTextValue(){
		// Attachments whose editor returns null are dropped, and set-aside unsupported attachments
		// are appended after the edited ones. So a value loaded as text, other, image comes back
		// as text, image, other.
		List<TextValueAttachment> value=new ArrayList<TextValueAttachment>();
		for (AttachmentEditor editor:attachmentEditors){
			TextValueAttachment att=editor.getAttachment();
			if (att!=null){
				value.add(att);
			}
		}
		value.addAll(unsupportedAttachments);
		return new TextValue(getTextAreaFromScrollPane(textScrollPane).getText(), value.toArray(new TextValueAttachment[0]));
	}

	/**
	 * Add an attachment to the attachment list.
	 */
	private void addAttachmentEditor(AttachmentEditor aEditor) {
		// The panel and the editor are added together so that the list and the panel stay in the
		// same order; updateUI refreshes the component tree so that the new panel appears.
		JComponent component=createAttachmentPanel(aEditor);
		attachmentsPanel.add(component,VerticalLayout.place(5,true,false));
		attachmentEditors.add(aEditor);
		mainPanel.updateUI();
	}

	/**
	 * Create the panel that will contain the attachment and the toolbar
	 */
	private JComponent createAttachmentPanel(AttachmentEditor aEditor) {
		JPanel aPanel=OrbitComponents.createPanel(new BorderLayout());
		JPanel toolBar=OrbitComponents.createPanel(new VerticalLayout());
		// Each attachment panel gets its own remove button, wired to this editor's ActionEvent
		// handler, which finds the panel from the button's position in this layout.
		JButton button=removeAction.createButton();
		button.addActionListener(this);
		toolBar.add(button,VerticalLayout.place(3,1f));
		for (ToolAction action:aEditor.getActions()){
			toolBar.add(action.createButton());
		}
		// The editor component must be the panel's first child, because removal looks it up with
		// getComponent(0).
		aPanel.add(aEditor.getComponent(),BorderLayout.CENTER);
		aPanel.add(toolBar,BorderLayout.EAST);
		return aPanel;
	}

	@Override
	public void addedToWindow(ComponentWindow componentWindow) {
		this.window=componentWindow;
	}

	@Override
	public ComponentWindow getComponentWindow() {
		return window;
	}

	@Override
	public JComponent getWindowComponent() {
		return mainPanel;
	}

	@Override
	public Cursor getWindowCursor() {
		return null;
	}

	@Override
	public String getWindowTitle() {
		return title;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The button's parent is the side toolbar, and the toolbar's parent is the attachment
		// panel. The panel's first child is the editor component, which for both editor types is
		// the editor itself, so it can be removed from attachmentEditors.
		JComponent panel=(JComponent)((JButton)e.getSource()).getParent().getParent();
		attachmentsPanel.remove(panel);
		attachmentEditors.remove(panel.getComponent(0));
		mainPanel.updateUI();		
	}

	@Override
	public void actionPerformed(ToolAction toolAction) {
		if (toolAction==addTextAction){
			addAttachmentEditor(new TextAttachmentEditor(""));
		}
		else if (toolAction==addImageAction){
			// When no file name comes back, nothing is added.
			String filename=FileSelection.selectReadFile((String)null,(Component)null,"",(String[])null,(String)null);
			if (filename!=null){
				BufferedImage image=ImageUtil.toBufferedImage(Resources.getImage(filename));
				// The shown image is resized to 150 by 100 through ImageUtil.resize, while the
				// full image is kept as the original for zooming.
				BufferedImage resized=resizeImage(image,150,100);
				addAttachmentEditor(new ImageAttachmentEditor(viewportComponent,image,resized));
			}
		}
	}
	
	protected static JTextArea getTextAreaFromScrollPane(JScrollPane scrollPane){
		// Returns null when the pane is null or its viewport view is not a JTextArea. Every pane
		// built by TextAttachmentEditor holds a JTextArea view.
		if (scrollPane!=null && scrollPane.getViewport().getView() instanceof JTextArea){
			return (JTextArea)scrollPane.getViewport().getView();
		}
		return null;
	}

	
	protected static BufferedImage resizeImage(BufferedImage image, int newWidth, int newHeight){
		return ImageUtil.resize(image, newWidth, newHeight, true);
	}
}
