package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.badge.Badge;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This class represents main bookshelf screen.
 */
public final class BrowserScreen extends ScreenState implements UserQueryListener, CommandListener {
       
	/** Bookshelf view. */
	private BookshelfCanvas bookshelf;

	/** Query API client proxy. */
	private UserQueryClient queryClient;

	/** Enable background access. */
	private boolean backgroundAllowed;

	/** Yes command. */
	private Command yesCommand;
	
	/** No command. */
	private Command noCommand;
	
	/** Ok command. */
	private Command okCommand;
	
	/** Request id of the last note command. */
	private long pendingRequest;

	/** Constructor. */
	public BrowserScreen() {
		bookshelf = null;
		queryClient = null;
		// -1000 means no wait note is pending; hideProgress removes a note only when the id
		// differs from it.
		pendingRequest = -1000;
		backgroundAllowed = false;
	}

	/** {@inheritDoc} */
	protected final void onEnter() {		
		// Refresh locale.
		LocaleState.getInstance().refresh();
		
		// If the client cannot be obtained it stays null, and every note and progress method then
		// does nothing.
		try {
			queryClient = UserQueryClient.create();
			queryClient.addListener(this);
		} catch (IOException e) {
			queryClient = null;
		}
		
		bookshelf = new BookshelfCanvas();
		
		// On a background launch only the not-supported alert is shown. The bookshelf is created
		// but is never made current and gets no command listener.
		if (ReaderMIDlet.getInstance().isBackgroundLaunch()) {
			((BrowserScreen) ScreenState.current).showPhoneNotSupported();			
		} else {

		// A reconnect runs only in mode 2 or -1, with state not 1, not on first run, not after
		// notifications exit or uninstall, and with last state code 1 or 2.
		if ((ReaderService.getInstance().getMode() == 2 || ReaderService.getInstance().getMode() == -1)
				&& ReaderService.getInstance().getMode() != 0 && ReaderService.getInstance().getState() != 1 && 
				!ReaderService.getInstance().isFirstRun() && !ReaderMIDlet.getInstance().isNotificationsExited()
				&& !ReaderMIDlet.getInstance().isUninstalled() && (ReaderMIDlet.getInstance().getLastStateCode() == 1 || ReaderMIDlet.getInstance().getLastStateCode() == 2)) {		
			// The mode is set to 0 before the reconnect thread starts.
			ReaderService.getInstance().setMode(0);
			bookshelf.build();
			final Thread t = new ConnectThread(this);
			t.start();
		} else {
			bookshelf.build();
		}
		
		bookshelf.setCommandListener(this);
		ReaderMIDlet.getDisplay().setCurrent(bookshelf);
		}
	}

	/** {@inheritDoc} */
	protected final void onPause() {
		bookshelf.setActive(false);
		
		// Hide possible progress indicator.
		hideProgress();
	}

	/** {@inheritDoc} */
	protected final void onResume() {
		bookshelf.setActive(true);
		
		if (ReaderService.getInstance().getMode() == 1) {
			// Go offline command
			bookshelf.showGoOfflineCommand();

			// Show loading note
			final Vector items = FeedManager.getInstance().getEntries();
			// With no cached items and the list known to be empty, any wait note is dropped and
			// notice 0 is shown.
			if ((items == null || items.isEmpty()) && FeedManager.getInstance().isNoticeShown()) {
				hideProgress();
				bookshelf.showNotice(0);
			}
		} else if (ReaderService.getInstance().getMode() == -1) {
			// Mode -1 shows notice 3 and mode 2 notice 2; both modes remove the directory
			// commands.
			bookshelf.showNotice(3);
			bookshelf.removeDirectoryCommands();
			// Go online command
			bookshelf.showGoOnlineCommand();
		} else if (ReaderService.getInstance().getMode() == 2) {
			bookshelf.showNotice(2);
			bookshelf.removeDirectoryCommands();
			// Go online command
			bookshelf.showGoOnlineCommand();
		}
		
		// Set current display.
		ReaderMIDlet.getDisplay().setCurrent(bookshelf);
		bookshelf.notifyChanged();
	}

	/** {@inheritDoc} */
	protected final void onLeave() {
		// Done before the client is closed, because hideProgress needs a non-null queryClient.
		hideProgress();
		
		// Close query proxy.
		if (queryClient != null) {
			queryClient.close();
			queryClient = null;
		}

		// Remove menu badge.
		if (ReaderMIDlet.getInstance().isNoKeyboard() && FeedManager.prefetchEnabled) {
			Badge.removeMenuBadge("Reader");
		}

		// Restart the new-item count.
		if (FeedManager.getInstance() != null) {
			FeedManager.getInstance().resetNewItemCount(0);
		}
		
		// Save current language.
		if (ReaderService.getInstance() != null) {
			ReaderService.getInstance().setLastLanguage(Codec.currentLanguage());
		}
		
		// Clean main view.
		if (bookshelf != null) {
			// The listener is cleared so commands stop reaching this screen once the view is
			// dropped.
			bookshelf.refresh();
			bookshelf.setCommandListener(null);
			bookshelf = null;
		}
		
		// Clean image cache.
		ScreenImages.getInstance().clear();
		
		// Reset service state.
		if ((!ReaderMIDlet.getInstance().isIdleItemSupported() || (ReaderMIDlet.getInstance().isIdleItemSupported() && 
				!IdleScreenManager.getInstance().isActive())) && (ReaderService.getInstance().getMode() == 1 || ReaderService.getInstance().getMode() == 0)
				&& !ReaderMIDlet.getInstance().isUrlPending() && !backgroundAllowed) {
			// The service is reset only when no active idle item keeps it, the mode is 1 or 0, no
			// URL is pending and background access was not granted. QuitThread sets that flag
			// before prompting.
			ReaderService.getInstance().reset();
		}
		
		// Reset background flag.
		backgroundAllowed = false;
	}

	/** {@inheritDoc} */
	public final void commandAction(final Command cmd, final Displayable d) {
		// This method dereferences bookshelf first, so it relies on onEnter having run. yesCommand
		// and noCommand stay null until showBackgroundPrompt, so those branches match only that
		// prompt's commands.
		if (cmd == bookshelf.backCommand) {
			new QuitThread(this).start();
		} else if (cmd == yesCommand) {
			new ExitThread(this).start();
		} else if (cmd == noCommand) {
			new ResetAndExitThread(this).start();
		} else if (cmd == bookshelf.exitCommand) {
			// Reset service state
			ReaderService.getInstance().reset();
			ScreenState.clearCurrent();
			
			// Quit
			ReaderMIDlet.getInstance().exitMIDlet();
		} else if (cmd == bookshelf.directoryCommand) {
							
			// Known cell and stale feed: fetch. Known cell and fresh feed: open search. Unknown
			// cell: update location first, then fetch.
			if (ReaderService.getInstance().isCellKnown()) {	
				if (ReaderService.getInstance().isDirectoryStale()) {					
					showProgress(null, null);
					// Fetch feed for the known location
					if (ReaderService.getInstance().isLocationKnown()) {
						ReaderService.getInstance().fetchCategories(ReaderService.getInstance().getCountry(), ReaderService.getInstance().getCity(), ReaderService.getInstance().getRegion());
					} else {
						// Progress is hidden so the location note can appear, then restarted for
						// the "-1" international fetch.
						hideProgress();
						showLocationError();
						showProgress(null, null);					
						// Location was not found, fetch international feed
						ReaderService.getInstance().fetchCategories("-1", "-1", "-1");
					}
				} else {
					// Open search screen
					push(new SearchScreen());
				}
			} else {
				showProgress(null, null);		
				ReaderService.getInstance().updateLocation(false);		
				// Fetch feed for the known location
				if (ReaderService.getInstance().isLocationKnown()) {
					ReaderService.getInstance().fetchCategories(ReaderService.getInstance().getCountry(), ReaderService.getInstance().getCity(), ReaderService.getInstance().getRegion());
				} else {
					hideProgress();
					showLocationError();
					showProgress(null, null);					
					// Location was not found, fetch international feed
					ReaderService.getInstance().fetchCategories("-1", "-1", "-1");
				}
			}			
		} else if (cmd == bookshelf.aboutCommand) {	
			
			final Alert about = new Alert("About");
			about.setString("Feed Viewer v" + ReaderService.getInstance().getVersion());	
			about.setTimeout(Alert.FOREVER);			
			about.addCommand(new Command("Ok", Command.OK, 1));				
		    LCDUIUtils.setCurrent(Display.getDisplay(ReaderMIDlet.getInstance()), about, "");
		} else if (cmd == ReaderService.getInstance().okCommand) {
			// Return to the bookshelf, set state 2, then open the link held in the version info.
			LCDUIUtils.setCurrent(Display.getDisplay(ReaderMIDlet.getInstance()), bookshelf, "");
			ReaderService.getInstance().setState(2);
			Codec.openLink(ReaderService.getInstance().getVersionInfo().value);			
		} else if (cmd == bookshelf.goOfflineCommand) {
			final Thread t = new GoOfflineThread(this);
			t.start();
		} else if (cmd == bookshelf.goOnlineCommand) {
			ReaderService.getInstance().setMode(0);
			final Thread t = new ReconnectThread(this);
			t.start();			
		} else if (cmd == bookshelf.trendingCommand) {						
			showProgress(null, null);
			ReaderService.getInstance().updateLocation(false);		
			// Search items for the known location
			if (ReaderService.getInstance().isLocationKnown()) {
				ReaderService.getInstance().fetchTrendingFeeds(ReaderService.getInstance().getCountry(), ReaderService.getInstance().getCity(), ReaderService.getInstance().getRegion());				
			} else {
				hideProgress();
				showLocationError();
				showProgress(null, null);			
				// Location was not found, search international items
				ReaderService.getInstance().fetchTrendingFeeds("-1", "-1", "-1");
			}					
		} else if (cmd == okCommand) {
			// This OK belongs to the not-supported alert; it exits only on a background launch.
			if (ReaderMIDlet.getInstance().isBackgroundLaunch()) {
				ReaderMIDlet.getInstance().exitMIDlet();
			}
		}

	}

	/**
	 * Show single image view.
	 * 
	 * @param itemId Selected image item id.
	 */
	public final void showImage(final String itemId) {
		showProgress(null, null);

		try {
			// Load image
			final Image img = ImageStore.getInstance().loadImage(itemId);
			
			final int maxWidth = FeedManager.getInstance().getScreenWidth();
			final int maxHeight = FeedManager.getInstance().getScreenHeight();
			
			// Make sure that constraints are followed.
			if (img.getWidth() > maxWidth || img.getHeight() > maxHeight) {
				// Scaled only when either side exceeds its limit; otherwise the original image is
				// shown.
				final Image scaledImage = GestureSelector.scaleImage(img, maxWidth, maxHeight, 255);
				
				// Invoke image canvas.
				push(new ImageScreen(scaledImage));
			} else {
				// Invoke image canvas.
				push(new ImageScreen(img));
			}
		} catch (Exception e) {
			// If a problem is found, just hide the progress wait note.
			hideProgress();
		}
	}

	/**
	 * Getter for the main view reference.
	 * 
	 * @return Main view reference.
	 */
	public final BookshelfCanvas getMainView() {
		return bookshelf;
	}

	/** {@inheritDoc}*/
	public final void showProgress() {
		showProgress(null, null);
	}
	
	/** {@inheritDoc}*/
	public final void showConnecting() {
		showProgress("Connecting..", "Cancel");
	}
	
	/**
	 * Start progress notification.
	 * @param caption Caption text. Set null to ignore.
	 * @param cancel Cancel command name. Set null to ignore.
	 */
	private void showProgress(String caption, final String cancel) {
		// Each call overwrites pendingRequest, so only the latest note id is kept for
		// hideProgress.
		if (caption == null) {
			caption = "";
		}
		
		if (queryClient != null) {
			try {
				pendingRequest = queryClient.showWaitNote(caption, null, cancel);
			} catch (UserQueryException e) {
				// Wait note could not be shown.
			} catch (IOException e) {
				// Wait note could not be shown.
			}
		}
	}

	/** Hide previously shown wait note.*/
	public final void hideProgress() {
		if (pendingRequest != -1000 && queryClient != null) {
			try {
				// The id is cleared only after a successful remove; on failure it is kept and the
				// next call tries again.
				queryClient.removeNote(pendingRequest);
				pendingRequest = -1000;
			} catch (Exception e) {
				// Errors are ignored.
			}
		}
	}
	
	/** Show location error note */
	private void showLocationError() {
		
		if (queryClient != null) {
			try {
				queryClient.showNote(0, "Can't find your location. International content is shown.", null);
			} catch (Exception e) {
				// Errors are ignored.
			}
		}
	}
	
	/** Show no results note */	
	public final void showNoResults() {
		
		if (queryClient != null) {
			try {
				queryClient.showNote(0, "No results found.", null);
			} catch (Exception e) {
				// Errors are ignored.
			}
		}
	}
	
	/** Show phone not supported note */	
	public final void showPhoneNotSupported() {
				
		final Alert id = new Alert("");
		id.setString("Phone not supported");
		id.setTimeout(Alert.FOREVER);
		// A new command is made on each call, and commandAction matches it by identity.
		okCommand = new Command("Ok", Command.OK, 1);
		id.addCommand(okCommand);
		id.setCommandListener(this);		
		LCDUIUtils.setCurrent(Display.getDisplay(ReaderMIDlet.getInstance()), id, "");
	}

	/** {@inheritDoc}*/
	public final void onQueryResult(int key) {
		// Not implemented.
	}
	
	/** {@inheritDoc}*/
	public final void onNoteRemoved() {
		// Not implemented.
	}
	
	/** {@inheritDoc}*/
	public final void onWaitNoteRemoved() {	
		// Removing the wait note, for example through its Cancel command, ends in RestartThread.
		this.hideProgress();
		final Thread t = new RestartThread(this);
		t.start();		
	}

	/** {@inheritDoc}*/
	public final void onTextViewerClosed(int key) {
		// Not implemented.
	}

	/**
	 * Set background access flag.
	 * 
	 * @param screen Screen to update.
	 * @param allowed New flag value.
	 * @return The new flag value.
	 */
	static boolean setBackgroundAllowed(final BrowserScreen screen, final boolean allowed) {
		// Lets the thread classes set the private flag; the new value is returned unchanged.
		screen.backgroundAllowed = allowed;
		return allowed;
	}

	/**
	 * Ask whether the application may stay online in the background.
	 * 
	 * @param screen Screen that handles the prompt commands.
	 */
	static void showBackgroundPrompt(final BrowserScreen screen) {
		final Alert alert = new Alert("");
		alert.setString("Allow Reader\nto remain online\nin the background");
		alert.setTimeout(Alert.FOREVER);
		// Stored on the screen so commandAction can recognise the prompt's commands by reference.
		screen.yesCommand = new Command("Yes", Command.OK, 1);
		screen.noCommand = new Command("No", Command.CANCEL, 1);
		alert.addCommand(screen.yesCommand);
		alert.addCommand(screen.noCommand);
		alert.setCommandListener(screen);
		Display.getDisplay(ReaderMIDlet.getInstance()).setCurrent(alert);
	}
	
}
