/*
 * Watches one license request and, when an online license that was valid turns invalid, runs a
 * countdown dialog and then asks the context to edit licenses. The constructor builds the dialog
 * and buttons, registers as the request's listener and applies the current state at once.
 * handleRequestState, driven by change events, starts or stops the timer; timerEvent redraws the
 * countdown on each tick, decrements secondsLeft and at zero tries a revalidation. The
 * licenseWasValid flag means a license never seen valid gets no countdown. close unregisters the
 * listener, stops the timer and hides the dialog.
 */
package com.torvibex.toolx.license.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.Timer;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A shutdown timer that displays a dialog with a countdown when the passed
 * license request becomes invalid (suspended for example).
 *
 */
public class LicenseShutdownTimer implements ToolAction.Listener, Timer.Listener, LicenseRequest.Listener {
    
    // ------------------------------------------------------
    // >> Member Variables
    // ------------------------------------------------------
    
    private Timer timer;
    /**
     * The watched request, set once by the constructor and never null.
     */
    private LicenseRequest request;
    /**
     * Set to true the first time the online request is seen valid and never reset here, so any
     * later invalid state starts the countdown.
     */
    private boolean licenseWasValid;
    /**
     * Remaining countdown seconds: set to 300 when the countdown starts, reduced by one per timer
     * event, and reset to 0 when stopped, so it goes below zero after expiry.
     */
    private int secondsLeft;
    private Context context;
    
    // ------------------------------------------------------
    // >> GUI Variables
    // ------------------------------------------------------
    
    private Component parent;
    private JDialog dialog;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JLabel countdownLabel;
    private JLabel messageLabel;
    private JButton closeButton;
    private JButton revalidateButton;
    private ToolAction closeAction;
    private ToolAction revalidateAction;
    
    // ------------------------------------------------------
    // >> Constructors
    // ------------------------------------------------------
    
    /**
     * Creates a new shutdown timer.
     * @param context a context.
     * @param parent a parent component.
     * @param request a license request.
     */
    public LicenseShutdownTimer(Context context, Component parent, LicenseRequest request) {
        // parent and request are required, but context is not checked; it is only used once the
        // countdown expires.
        if (parent == null) { 
            throw new RuntimeException("Argument 'parent' cannot be null.");
        }
        if (request == null) {
            throw new RuntimeException("Argument 'request' cannot be null.");
        }
        this.context = context;
        // The countdown treats each timer event as one second, since secondsLeft drops by exactly
        // one per event.
        this.timer = new Timer(1000L, "LicenseShutdownTimer");
        this.timer.addListener(this);
        this.parent = parent;
        this.request = request;
        // Create actions and button.
        closeAction = ToolActionFactory.create("", "license.close", "Close", "", this);
        revalidateAction = ToolActionFactory.create("", "license.revalidate", "Revalidate", "", this);
        revalidateButton = revalidateAction.createButton();
        closeButton = closeAction.createButton();
        // Label to display countdown messages.
        countdownLabel = new JLabel();
        countdownLabel.setForeground(Color.red);
        countdownLabel.setFont(new Font("Courier", Font.PLAIN, 24));
        countdownLabel.setVerticalAlignment(SwingConstants.CENTER);
        Components.setPreferredWidth(countdownLabel, 80);
        Components.setPreferredHeight(countdownLabel, 24);
        // Create message Label and content panel to display the message.
        this.messageLabel = new JLabel();
        // The button panel holds one of the two buttons at a time; timerEvent swaps them on each
        // tick.
        this.buttonPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        this.buttonPanel.setBorder(new EmptyBorder(3, 3, 10, 3));
        this.contentPanel = OrbitComponents.createPanel(new VerticalLayout(3, 0.5f));
        this.contentPanel.add(messageLabel);
        this.contentPanel.add(countdownLabel);
        this.contentPanel.add(buttonPanel);
        this.contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Create the dialog.
        this.dialog = OrbitComponents.createDialog(Components.getParentWindow(this.parent));
        this.dialog.setResizable(false);
        this.dialog.setTitle(Settings.getLanguage("license.shutdown.timer.title", "Nimbus Shutdown Timer"));
        this.dialog.getContentPane().setLayout(new BorderLayout());
        this.dialog.getContentPane().add(this.contentPanel);
        // ---------------------------------------------
        // Register Listeners.
        // ---------------------------------------------
        this.request.addListener(this);
        // Registering before the first check means no change event is missed; the initial check
        // either hides the dialog or, for a valid online license, sets licenseWasValid.
        handleRequestState(this.request);
    }
    
    /**
     * Close the shutdown timer. Unregister all listeners.
     */
    public void close() {
        // Undoes the constructor's registration and stops the countdown before hiding the dialog.
        this.request.removeListener(this);
        this.timer.stop();
        setDialogVisible(false);
    }
    
    private void setDialogVisible(boolean visible) {
        // Acts only on a real change, so repeated calls with the same value neither re-center nor
        // re-show the dialog; this lets timerEvent call it on every tick.
        if (dialog.isVisible()!=visible) { 
            Components.centerOn(MessageDialog.getDefaultFrame(), dialog);
            dialog.setVisible(visible);
        }
    }
    
    // ------------------------------------------------------
    // >> Module Request Listener implementation.
    // ------------------------------------------------------
    
    /**
     * The license state of the request has changed.
     * @param request a license request.
     * @param valid true if the license is now valid. False otherwise.
     */
    @Override
    public void changedLicenseState(LicenseRequest request, boolean valid) {
        // The valid argument is ignored; the request's current state is read again instead.
        handleRequestState(request);
    }
    
    private void handleRequestState(LicenseRequest request) {
        // ------------------------------------------------------
        // >> Handle Request Grant State
        // ------------------------------------------------------
        if (request.getLicense().getType().isOnline()) {
            if (!request.isValid()) {
                // An invalid request that was never valid falls through to the stop-and-hide path,
                // so no countdown runs.
                if (licenseWasValid) {
                    // Repeated invalid events during a countdown do nothing, so the warning and
                    // the reset to five minutes happen once per countdown.
                    if (!timer.isActive()) {
                        String msg = Settings.getLanguage("license.revoked.message",
                                "Your license has been revoked.\nYou will have 5 minutes to renew your license or to save all\n"+
                                "your edits and projects before the application will be closed.");
                        Message.printWarning("LicenseShutdownTimer", msg);
                        MessageDialog.showErrorDialog(null, msg,
                                Settings.getLanguage("license.revoked.title", "Nimbus License Revoked"));
                        Message.print("LicenseShutdownTimer", "License is invalid. Shutdown timer is now ready to kick in.");
                        // 300 seconds, shown as 05:00 on the first tick.
                        secondsLeft = 60 * 5;
                        timer.start();
                    }
                    // Don't hide dialog. Let the shutdown run out [In case license was valid before].
                    return;
                }
            } else {
                // Register license as being valid so that new invalid events will trigger the timer
                // and shutdown logic.
                licenseWasValid = true;
                Message.print("LicenseShutdownTimer", "License is valid.");
            }
        }
        // Stop the countdown.
        timer.stop();
        // Reached for non-online licenses, for a valid request, and for an invalid request that
        // was never valid.
        secondsLeft = 0;
        // Hide the dialog
        setDialogVisible(false);
    }
    
    // ------------------------------------------------------
    // >> Timer Listener
    // ------------------------------------------------------
    
    /**
     * This countdown timer was triggered. The dialog needs to be shown.
     * @param source a timer.
     */
    public void timerEvent(Timer source) {
        // The finally block decrements secondsLeft on every event, including the guard return and
        // the expiry branch.
        try {
            // If the license type is no longer online, the request is valid, or it was never
            // valid, the dialog is hidden and only the decrement follows.
            if (!request.getLicense().getType().isOnline() || request.isValid() || !licenseWasValid) {
                setDialogVisible(false);
                return;
            } else {
                // At or below zero the countdown has expired; because secondsLeft keeps dropping,
                // this branch runs again on every later tick until the request turns valid or the
                // timer stops.
                if (secondsLeft<=0) {
                    revalidateAction.doAction();
                    if (!request.isValid()) {
                        Message.print("LicenseShutdownTimer", "Shutting down due to license failure of an online license.");
                        // On expiry only editLicenses is called, and it is called again on each
                        // later tick while the request stays invalid.
                        context.editLicenses();
                    }
                    return;
                } else {
                    if (timer.isActive()) {
                        String msg = Settings.getLanguage("license.shutdown.timer.message",
                                "Your license has been revoked.\nYou have 5 minutes to renew your license or to save all\n"+
                                "your edits and projects before the application will be closed.");
                        // Newlines become HTML line breaks, because a JLabel shows multiple lines
                        // only when its text is HTML.
                        msg = Strings.join(msg.split("\n"), "<br/>");
                        messageLabel.setText("<html>" + msg + "</html>");
                        // Example: secondsLeft 125 gives minutes 2 and seconds 5, shown as 02:05
                        // after padding each part to two digits.
                        int minutes = (int)(secondsLeft/60d);
                        int seconds = (int)(secondsLeft%60d);
                        // On whole-minute ticks such as 300 or 240 the dialog also requests focus,
                        // and the toFront check below uses the same test.
                        if (seconds==0) {
                            dialog.requestFocus();
                        }
                        countdownLabel.setText(Strings.lpad("" + minutes, 2, '0') + ":" + Strings.lpad("" + seconds, 2, '0'));
                        // Buttons are cleared and re-added on each tick so only the one that
                        // matches the current message is shown.
                        buttonPanel.removeAll();
                        buttonPanel.add(revalidateButton);
                    } else {
                        String msg = Settings.getLanguage("license.shutdown.timer.message.granted",
                                "The online license has been granted.\nYou can now close this dialog and continue working.");
                        msg = Strings.join(msg.split("\n"), "<br/>");
                        messageLabel.setText("<html>" + msg + "</html>");
                        countdownLabel.setText("--:--");
                        buttonPanel.removeAll();
                        buttonPanel.add(closeButton);
                    }
                    // Label text and buttons changed, which alters the preferred size, so layout
                    // is redone and the dialog packed before showing.
                    contentPanel.revalidate();
                    contentPanel.repaint();
                    dialog.pack();
                    setDialogVisible(true);
                    if ((secondsLeft%60)==0) {
                        dialog.toFront();
                    }
                }
            }            
        } finally {
            // Finally count down.
            secondsLeft--;
        }
    }
    
    // ------------------------------------------------------
    // >> Action Listener
    // ------------------------------------------------------

    /**
     * Listen to action performed events.
     * @param action an action.
     */
    public void actionPerformed(ToolAction action) {
        // Close only hides the dialog and does not stop the timer, so the next countdown tick
        // shows it again while the request stays invalid.
        if (action==closeAction) {
            setDialogVisible(false);
            return;
        }
        if (action==revalidateAction) {
            try {
                // Revalidation works only for licenses that implement LicenseRefresh; for any
                // other license it does nothing, and errors are logged, not thrown.
                if (request.getLicense() instanceof LicenseRefresh) {
                    LicenseRefresh refresh = (LicenseRefresh)request.getLicense();
                    refresh.publishLicenseState();
                }
            } catch (Exception e) {
                Message.printError("LicenseShutdownTimer", e, "Error pccurred while revalidating license.");
            }
            return;
        }
    }
    
    // ------------------------------------------------------
    // >> Inner Classes.
    // ------------------------------------------------------
    
    public interface Context {
        
        /**
         * Called by the timer on each tick once the countdown has expired and the request is still
         * invalid.
         */
        public void editLicenses();
        
        public void shutdown();
        
    }

}
