package com.torvibex.orbitx.uif.util.browser;

import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * {@code OBrowser} is a browser component.
 *
 * 
 */

public class OBrowser extends JFrame {

	/** A simple browser layout, no address bar */
	public static final int MODE_SIMPLE = 0;

	/** An advanced browser with address and progress bar */
	public static final int MODE_ADVANCED = 1;

	/** URL for geosecure OAuth */
	public static final String URL_GEOSECURE_LOGIN = "https://oauth.vlaanderen.be/authorization/ws/oauth/v2/authorization?response_type=token&client_id=YOUR_CLIENT_ID&redirect_uri=https://viewer.example&scope=MMAGIV MMCyclomedia";

	/**
	 * Only one listener is held; addBrowserListener replaces the previous one.
	 */
	IBrowserListener listener;
	JFXPanel fxPanel;
	/**
	 * Set on the JavaFX thread in the runLater below and null until that runs.
	 */
	WebEngine engine;
	JPanel contentPanel;
	JLabel statusLabel;
	private JButton goButton;
	JTextField urlField;
	JProgressBar progressBar;

	private int mode;

	/**
	 * Instantiate the browser with the mode
	 * 
	 * @param mode
	 *            mode for the browser
	 */
	public OBrowser(int mode) {
		super();

		this.mode = mode;
		final OBrowser browser = this;

		// Creating a JFXPanel starts the JavaFX toolkit, which must happen before
		// Platform.runLater is used.
		fxPanel = new JFXPanel();
		// The scene graph classes are initialized here, before the web view is made on the JavaFX
		// thread: initialized on two threads at once (the JavaFX thread making the view, the event
		// dispatch thread showing a JFXPanel), they wait on each other for ever.
		new Group();
		contentPanel = OrbitComponents.createPanel(new BorderLayout());
		statusLabel = OrbitComponents.createLabel();

		goButton = OrbitComponents.createButton(Settings.getLanguage("uif.obrowser.button.go", "Go"));
		urlField = OrbitComponents.createTextField();
		progressBar = OrbitComponents.createProgressBar();

		// The WebView must be created on the JavaFX thread. Runnables posted with runLater run in
		// order, so a loadURL call made right after construction finds the engine set.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				Message.print("OBrowser", "Create web view");

				WebView view = new WebView();
				engine = view.getEngine();

				engine.titleProperty().addListener(new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
						// Engine callbacks arrive on the JavaFX thread; Swing components are only
						// touched on the event dispatch thread via invokeLater.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Uses the captured browser, since "this" here is the Runnable.
								browser.setTitle(newValue);
							}
						});
					}
				});

				engine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
					@Override
					public void handle(final WebEvent<String> event) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								statusLabel.setText(event.getData());
							}
						});
					}
				});

				engine.locationProperty().addListener(new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue ov, String oldValue, final String newValue) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// getToken reads this field, so the token comes from the location
								// mirrored here, also in simple mode, where the field is not
								// shown.
								urlField.setText(newValue);
							}
						});
					}
				});

				engine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {

					@Override
					public void changed(ObservableValue ov, State oldState, State newState) {
						// Runs on the JavaFX thread and only logs.
						if (newState == State.SUCCEEDED) {
							Message.print("OBrowser", "STATE is SUCCEEDED : " + engine.getLocation());
						} else if (newState == State.FAILED) {
							Message.print("OBrowser", "STATE is FAILED : " + engine.getLocation());
							if (engine.getLoadWorker().getException() != null) {
								Message.printError("OBrowser", engine.getLoadWorker().getException(), "Error");
							}
						}
					}
				});

				engine.getLoadWorker().workDoneProperty().addListener(new ChangeListener<Number>() {

					@Override
					public void changed(ObservableValue ov, final Number oldValue, final Number newValue) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int n = newValue.intValue();
								// At 100 percent the address is checked for an access_token
								// fragment parameter; every completed load carrying one notifies
								// the listener again.
								if (n == 100) {
									final String token = getToken();
									if (token != null) {
										Message.print("OBrowser", "WE HAVE ACCESS TOKEN");
										if (listener != null) {
											listener.setAccessToken(token);
										}
									}
								}
								progressBar.setValue(n);
							}
						});
					}
				});

				engine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {

					@Override
					public void changed(ObservableValue<? extends Throwable> ov, Throwable oldError,
							final Throwable newError) {
						// Exceptions set by a failed load are shown to the user; the engine sets the
						// exception before it switches the worker state to FAILED.
						if (newError != null || engine.getLoadWorker().getState() == State.FAILED) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									String s = engine.getLocation();
									if (newError != null) {
										s += "\n" + newError.getMessage();
									} else {
										s += "\n"
												+ Settings.getLanguage("uif.obrowser.message1", "Unexpected error.")
												+ "\n" + engine.getLoadWorker().getMessage();
									}
									String message = Settings.getLanguage("uif.obrowser.message2", "Loading error...");
									JOptionPane.showMessageDialog(contentPanel, s, message, JOptionPane.ERROR_MESSAGE);
								}
							});
						}
					}
				});

				fxPanel.setScene(new Scene(view));
			}
		});
		// The view is made before the constructor returns (a while at most): WebKit crashes when the
		// JVM exits while it makes one, as JavaFX's shutdown hooks stop its toolkit under it.
		CountDownLatch viewMade = new CountDownLatch(1);
		Platform.runLater(viewMade::countDown);
		try {
			viewMade.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		ActionListener action = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadURL(urlField.getText());
			}

		};

		goButton.addActionListener(action);

		urlField.addActionListener(action);

		progressBar.setPreferredSize(new Dimension(150, 18));
		progressBar.setStringPainted(true);

		JPanel addressPanel = new JPanel(new BorderLayout(5, 0));
		addressPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		addressPanel.add(urlField, BorderLayout.CENTER);
		addressPanel.add(goButton, BorderLayout.EAST);

		JPanel statusPanel = new JPanel(new BorderLayout(5, 0));
		statusPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		statusPanel.add(statusLabel, BorderLayout.CENTER);
		statusPanel.add(progressBar, BorderLayout.EAST);

		// Simple mode leaves out the address bar only; the status bar and progress bar remain.
		if (!isSimpleMode()) {
			contentPanel.add(addressPanel, BorderLayout.NORTH);
		}
		contentPanel.add(fxPanel, BorderLayout.CENTER);
		contentPanel.add(statusPanel, BorderLayout.SOUTH);

		getContentPane().add(contentPanel);

		// The frame icon is set only if the image resource was found.
		Image icon = Resources.getImage(Start.getFrameIcon());
		if (icon != null) {
			setIconImage(icon);
		}
		setPreferredSize(new Dimension(1024, 750));
		// pack uses the 1024x750 preferred size set above.
		pack();
	}

	/** Instantiate in advanced mode */
	public OBrowser() {
		this(MODE_ADVANCED);
	}

	/**
	 * Browser listener
	 * 
	 * @param listener
	 *            channel for received tokens
	 */
	public void addBrowserListener(IBrowserListener listener) {
		this.listener = listener;
	}

	/**
	 * Check whether the browser started in advanced or simple mode
	 * 
	 * @return true if simple mode is used with limited features, false when
	 *         advanced mode is used with full features
	 */
	public boolean isSimpleMode() {
		return this.mode == MODE_SIMPLE;
	}

	/** Get the address bar content as URL and extract the access token parameter */
	protected String getToken() {
		String s = urlField.getText();
		MutableURL url = new MutableURL(s);
		// The token is read from the URL fragment, as returned when response_type=token is
		// requested.
		String token = url.getFragmentParameter("access_token");
		return token;
	}

	/**
	 * Try to load a URL into the browser
	 * 
	 * @param url
	 *            URL to load
	 */
	public void loadURL(String url) {
		final String sfinal = url;
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				String s = toURL(sfinal);
				if (s == null) {
					s = toURL("http://" + sfinal);
				}
				engine.load(s);
			}
		});
	}

	/** Prepare a URL */
	protected static String toURL(String str) {
		try {
			// Throws MalformedURLException when the protocol is missing or unknown; otherwise the
			// normalized string form is returned.
			return new URL(str).toExternalForm();
		} catch (MalformedURLException exception) {
			return null;
		}
	}

	/**
	 * External channel of the browser that communicates the access token
	 */

	public interface IBrowserListener {

		/**
		 * Set an access token 
		 * @param token received as access token
		 */
		public void setAccessToken(String token);

	}
}
