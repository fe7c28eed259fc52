package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Class presenting a print preview frame/dialog.
 * It maintains both a print preview component and
 * a window (dialog/frame) where the component is displayed.
 */
public final class PrintPreviewWindow implements CursorManager.I_CursorSetter{
    /** Window type: frame */
    public static final int FRAME=0;
    /** Window type: dialog */
    public static final int DIALOG=1;
    
    //-------------------------------------
    // Things
    
    private PrintPreviewComponent component;
    /**
     * Any value other than DIALOG builds a frame, and getWindow returns the frame for it.
     */
    private int type;
    private JFrame frame;
    /**
     * Only one of frame and dialog is ever non-null, which is why the cursor setters check both.
     */
    private JDialog dialog;
    /** Dialog bounds saved before maximising */
    private Rectangle savedBounds;

    /**
     * Creates a print preview window given the specified data.
     *
     * @param component the print preview component to assign
     * @param title     the frame or dialog title
     * @param type      the type of frame to use: DIALOG or FRAME
     * @param parentFrame the parent frame for the window
     */
    public PrintPreviewWindow(PrintPreviewComponent component,String title,int type,Frame parentFrame){
        this.component=component;
        this.type=type;

        // Registers for busy-cursor callbacks for as long as this object is referenced by
        // CursorManager.
        CursorManager.addCursorSetter(this);

        if(this.type==DIALOG){
            dialog=MessageDialog.createDialog(parentFrame,title,true);
            // The size is set before centring so that centring uses 600x400.
            dialog.setSize(600,400);
            dialog.getContentPane().add(this.component.getComponent());

            Components.centerOn(parentFrame,dialog);
        }else{
            frame=MessageDialog.createFrame(title);
            frame.setSize(600,400);
            frame.getContentPane().add(this.component.getComponent());

            Components.centerOn(parentFrame,frame);
        }

        // Links the component back so its close, maximise and restore actions reach this window.
        component.setWindow(this);
    }

    /**
     * @return the print preview component this window manages
     */
    public final PrintPreviewComponent getPrintPreviewComponent(){
        return component;
    }

    /**
     * @return the window type: DIALOG or FRAME
     */
    public final int getType(){
        return type;
    }

    /**
     * @return the associated window
     */
    public final Window getWindow(){
        return type==DIALOG?dialog:frame;
    }

    /**
     * Sets the waiting icon on the frame/dialog.
     */
    public final void setBusyCursor(){
        if(frame!=null){
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        if(dialog!=null){
            dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Clears the waiting icon on the frame/dialog.
     */
    public final void clearBusyCursor(){
        Cursor cursor=Cursor.getDefaultCursor();
        if(frame!=null){
            frame.setCursor(cursor);
        }
        if(dialog!=null){
            dialog.setCursor(cursor);
        }
    }

    /**
     * Maximises the frame/dialog window
     */
    public final void maximiseWindow(){
        if (type==DIALOG){
            // Only dialogs are resized; for a frame this method does nothing. Each call overwrites
            // the bounds that restore returns to.
            savedBounds=dialog.getBounds();

            // Fill the screen area left free by the screen insets
            GraphicsConfiguration gc=dialog.getGraphicsConfiguration();
            Rectangle screenBounds=gc.getBounds();
            Insets screenInsets=dialog.getToolkit().getScreenInsets(gc);

            Insets insets=screenInsets;
            // For example, a 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040 at the
            // origin.
            screenBounds.x+=insets.left;
            screenBounds.y+=insets.top;
            screenBounds.width-=(insets.left+insets.right);
            screenBounds.height-=(insets.top+insets.bottom);

            dialog.setBounds(screenBounds);
            dialog.validate();
            dialog.repaint();
        }
    }

    /**
     * Restores the frame/dialog window
     */
    public final void restoreWindow(){
        // Does nothing before the first maximise, when no bounds have been saved.
        if (type==DIALOG
                && savedBounds!=null)
        {
            dialog.setBounds(savedBounds);
            dialog.validate();
            dialog.repaint();
        }
    }
}
