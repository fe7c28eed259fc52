/*
 * Central entry point for message boxes, questions and program dialogs. Each show method first
 * logs the text through Message as error, warning or plain output, then opens a JOptionPane only
 * when a display exists; default titles come from Settings language strings with English
 * fallbacks. Calls without a parent fall back to the frame given to setDefaultFrame, whose icon is
 * also used by createFrame. Question answers are remapped to 1, 0 and -1, and a headless run
 * always answers -1.
 */
package com.torvibex.tool.dialog;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The message boxes of the program. Every message is also logged; without a display only the log
 * remains and questions are answered with cancel (-1).
 */
public final class MessageDialog {

	/**
	 * Source name given to Message for every log line of this class.
	 */
	private static final String MODULE = "MessageDialog";

	/** The frame dialogs without a parent belong to */
	private static JFrame defaultFrame;

	private MessageDialog() {
	}

	public static void setDefaultFrame(JFrame frame) {
		// Later calls without a parent use this frame as owner, and createFrame copies its icon.
		defaultFrame = frame;
	}

	public static JFrame getDefaultFrame() {
		return defaultFrame;
	}

	/**
	 * @return the icon of the default frame, or null
	 */
	public static Image getDefaultFrameIcon() {
		return defaultFrame != null ? defaultFrame.getIconImage() : null;
	}

	/* The parent of a dialog: the given one or the default frame */
	private static Component parent(Component parent) {
		// If no default frame was set this stays null, and JOptionPane then uses its own shared
		// frame.
		return parent != null ? parent : defaultFrame;
	}

	/* Show a message box, if there is a display */
	private static void show(Component parent, String message, String title, int type) {
		// Returning before JOptionPane avoids the HeadlessException it raises without a display;
		// the caller has already logged the text.
		if (GraphicsEnvironment.isHeadless()) return;
		JOptionPane.showMessageDialog(parent(parent), message, title, type);
	}

	public static void showErrorDialog(String message) {
		showErrorDialog(null, message);
	}

	public static void showErrorDialog(Component parent, String message) {
		// The title is looked up in the language settings, with "Error" as the fallback text.
		showErrorDialog(parent, message, Settings.getLanguage("tool.dialog.error.title", "Error"));
	}

	public static void showErrorDialog(Component parent, String message, String title) {
		// Logging comes before the dialog, so the message is recorded even headless and before a
		// modal dialog blocks.
		Message.printError(MODULE, title + ": " + message);
		show(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Show an error with details that can be read in a scrollable area below the message.
	 * @param detailsTitle the title of the details area
	 */
	public static void showErrorDialogWithDetails(Component parent, String message, String title, String detailsTitle, String details) {
		// Details go to the log on their own line, only when present.
		Message.printError(MODULE, title + ": " + message + (details != null ? "\n" + details : ""));
		if (GraphicsEnvironment.isHeadless()) return;
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		// Without details the dialog shows just the message label.
		if (details != null) {
			JTextArea area = new JTextArea(details);
			area.setEditable(false);
			JScrollPane scroll = new JScrollPane(area);
			// A fixed 400 by 150 pixel viewport keeps long details scrollable instead of enlarging
			// the dialog.
			scroll.setPreferredSize(new Dimension(400, 150));
			scroll.setBorder(BorderFactory.createTitledBorder(detailsTitle));
			panel.add(scroll, BorderLayout.CENTER);
		}
		JOptionPane.showMessageDialog(parent(parent), panel, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningDialog(String message) {
		showWarningDialog(null, message);
	}

	public static void showWarningDialog(Component parent, String message) {
		showWarningDialog(parent, message, Settings.getLanguage("tool.dialog.warning.title", "Warning"));
	}

	public static void showWarningDialog(Component parent, String message, String title) {
		Message.printWarning(MODULE, title + ": " + message);
		show(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showInfoDialog(String message) {
		showInfoDialog(null, message);
	}

	public static void showInfoDialog(Component parent, String message) {
		showInfoDialog(parent, message, Settings.getLanguage("tool.dialog.info.title", "Information"));
	}

	public static void showInfoDialog(Component parent, String message, String title) {
		Message.print(MODULE, title + ": " + message);
		show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static int showQuestionDialog(String message, int type) {
		// No parent is given, so the default frame owns the question.
		return showQuestionDialog(null, message, Settings.getLanguage("tool.dialog.question.title", "Question"), type);
	}

	/**
	 * Ask a question.
	 * @param type 1 for OK and Cancel, 2 for Yes and No, 3 for Yes, No and Cancel
	 * @return 1 for OK or Yes, 0 for No (or Cancel when it is the second button), -1 for Cancel or
	 * when the dialog is closed
	 */
	public static int showQuestionDialog(Component parent, String message, String title, int type) {
		Message.print(MODULE, "Question: " + title + ": " + message);
		// Headless gives -1, the same value as Cancel or closing the dialog.
		if (GraphicsEnvironment.isHeadless()) return -1;
		// Any type other than 1 or 2 falls through to Yes, No and Cancel, so type 0 behaves like
		// type 3.
		int option = type == 1 ? JOptionPane.OK_CANCEL_OPTION : type == 2 ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION;
		int answer = JOptionPane.showConfirmDialog(parent(parent), message, title, option, JOptionPane.QUESTION_MESSAGE);
		// JOptionPane answers 0, 1, 2 for the first, second and third button
		if (answer == 0) return 1;
		// For type 3, Cancel is the third button and arrives as 2, and closing arrives as -1; both
		// fall through to -1 below.
		if (answer == 1) return 0;
		return -1;
	}

	/**
	 * Create a dialog.
	 * @param parent a component in the window owning the dialog, or null for the default frame
	 */
	public static JDialog createDialog(Component parent, String title, boolean modal) {
		Component p = parent(parent);
		// The owner is the parent itself if it is a window, else its enclosing window, else null
		// for a dialog without owner.
		Window owner = p instanceof Window ? (Window) p : p != null ? SwingUtilities.getWindowAncestor(p) : null;
		// The default modality type is application modal; false gives a modeless dialog.
		JDialog dialog = new JDialog(owner, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
		// Closing disposes the dialog so its native resources are released.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		return dialog;
	}

	/** Create a dialog showing a component */
	public static JDialog createDialog(Component parent, String title, boolean modal, JComponent content) {
		JDialog dialog = createDialog(parent, title, modal);
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		// Pack sizes the dialog to the preferred size of the content; the caller still positions
		// and shows it.
		dialog.pack();
		return dialog;
	}

	/** Create a frame with the icon of the default frame */
	public static JFrame createFrame(String title) {
		JFrame frame = new JFrame(title);
		// The icon is null when no default frame was set.
		frame.setIconImage(getDefaultFrameIcon());
		return frame;
	}

	/** Create a frame showing a component */
	public static JFrame createFrame(String title, JComponent content) {
		JFrame frame = createFrame(title);
		frame.getContentPane().add(content, BorderLayout.CENTER);
		// Pack sizes the frame to its content; showing it is left to the caller.
		frame.pack();
		return frame;
	}
}
