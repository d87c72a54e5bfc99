/*
 * Starts the reader application and reacts to platform events for it. The constructor stores the
 * static instance, loads the config table and probes the device for optional APIs and keyboard
 * type. startApp subscribes to app-status and power-saving events, creates the service singletons
 * and picks a BrowserScreen or DisplayState screen. Display-state, status and property callbacks
 * then swap screens, open pending URLs in the browser, shut the service down or start the trending
 * report. handleStateChange turns enabler result codes into exit, connect or install. The static
 * helpers read the instance, so the constructor must run before any of them.
 */
package com.nokia.mid.appl.reader;

import com.nokia.mid.impl.jms.core.Launcher;
import com.nokia.mid.impl.jms.core.LauncherException;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.mid.ui.lcdui.DisplayStateListener;
import com.nokia.mid.ui.lcdui.ForegroundUnavailableException;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ApplicationData;
import unnamed.AppStatusService;
import unnamed.BrowserLaunchThread;
import unnamed.BrowserScreen;
import unnamed.ConfigTable;
import unnamed.DelayedStartThread;
import unnamed.DisplayState;
import unnamed.EnablerChecker;
import unnamed.EnablerResultListener;
import unnamed.FeedManager;
import unnamed.FeedStatusManager;
import unnamed.IdleScreenManager;
import unnamed.LocalFileStore;
import unnamed.MbException;
import unnamed.NotificationsEnablerUpdater;
import unnamed.PropertyListener;
import unnamed.ReaderConfig;
import unnamed.ReaderService;
import unnamed.ScreenState;
import unnamed.StatusListener;
import unnamed.Theme;
import unnamed.TrendingFeeds;
import unnamed.UiStatusService;

/**
 * Application entry point. It also receives display-state, peer-app status and property-change
 * callbacks, and it is the EnablerResultListener of the enabler checks it starts.
 */
public class ReaderMIDlet extends MIDlet implements DisplayStateListener, StatusListener, PropertyListener, EnablerResultListener {
    /**
     * Set by the constructor and read by getDisplay, installEnabler and checkEnabler, so these
     * only work once the MIDlet exists.
     */
    private static ReaderMIDlet instance;

    /**
     * Set by result code 6 or by an Uninstalled report for the Notifications peer, and cleared by
     * codes 1 and 2.
     */
    private boolean uninstalled = false;

    /**
     * Set only when onStatus sees the Notifications peer exit, and cleared by codes 1 and 2 or by
     * an uninstall report.
     */
    private boolean notificationsExited = false;

    /**
     * Starts true and turns false on the first handleStateChange call, which also clears the flag
     * held by ReaderService.
     */
    private boolean firstRun = true;

    /**
     * True when the keyboard-type system property equals None, ignoring case. Browser launches and
     * restarts then go through helper threads.
     */
    private boolean noKeyboard = false;

    /**
     * True when the IdleItem class loads. It gates creation and teardown of IdleScreenManager and
     * the idle check in handleStateChange.
     */
    private boolean idleItemSupported = false;

    private AppStatusService appStatusService = null;

    /**
     * Subscribed to the power_saving property, whose changes arrive in onChange. destroyApp closes
     * it and sets it to null.
     */
    private UiStatusService powerSavingMonitor = null;

    /**
     * Set together with pendingUrl through setPendingUrl. onStatus later clears only this flag, so
     * pendingUrl keeps its last value.
     */
    private boolean urlPending = false;

    private String pendingUrl = null;

    /**
     * Stays -1 until handleStateChange records a code.
     */
    private int lastStateCode = -1;
    /**
     * True only on a device with no keyboard and no IdleItem whose MIDlet-Category attribute is
     * present. In that case startApp runs no enabler check.
     */
    private boolean backgroundLaunch = false;

    public static ReaderMIDlet getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return Display.getDisplay(instance);
    }

    public ReaderMIDlet() {
        instance = this;
        try {
            // Any failure loading /config.dat becomes an IllegalStateException, so the MIDlet
            // cannot be constructed without it.
            ConfigTable.load("/config.dat");
        } catch (Exception e) {
            throw new IllegalStateException("Could not load library config");
        }
        try {
            // Class.forName probes for the optional API before it is used. On devices without it,
            // the Throwable is swallowed and the keypad command is left alone.
            Class.forName("com.nokia.mid.ui.VirtualKeyboard");
            VirtualKeyboard.hideOpenKeypadCommand(true);
        } catch (Throwable ignore) {
        }
        try {
            // Same probe pattern: idleItemSupported stays false when the class cannot be loaded.
            Class.forName("com.nokia.mid.ui.IdleItem");
            this.idleItemSupported = true;
        } catch (Throwable ignore) {
        }
        String keyboard = System.getProperty("com.nokia.keyboard.type");
        if ("None".equalsIgnoreCase(keyboard)) {
            this.noKeyboard = true;
        }
        // Only whether the attribute is present matters here; its value is never inspected.
        String category = getAppProperty("Nokia-MIDlet-Category");
        // Example: keyboard type "none", no IdleItem class and the category attribute set gives
        // true. If any one of the three conditions fails, the flag stays false.
        if (this.noKeyboard && !this.idleItemSupported && category != null) {
            this.backgroundLaunch = true;
        }
    }

    public final boolean isIdleItemSupported() {
        return this.idleItemSupported;
    }

    public final boolean isNoKeyboard() {
        return this.noKeyboard;
    }

    /**
     * The app-status and power-saving subscriptions are best effort. If either fails, its field
     * stays null, and destroyApp checks for that.
     */
    protected void startApp() {
        try {
            this.appStatusService = AppStatusService.create();
            this.appStatusService.subscribe(this);
        } catch (Exception ignore) {
        }
        try {
            this.powerSavingMonitor = UiStatusService.create();
            this.powerSavingMonitor.subscribe("power_saving", this);
        } catch (Exception ignore) {
        }
        // destroyApp tears down IdleScreenManager, FeedStatusManager and FeedManager in the
        // reverse of this creation order.
        FeedManager.create();
        ReaderConfig.init();
        ReaderService.initialize();
        LocalFileStore.getInstance().readStartupFlags();
        FeedStatusManager.create();
        if (this.idleItemSupported)
            IdleScreenManager.create();
        // The listener is registered before the active check, so later changes reach displayActive
        // and displayInactive. destroyApp removes it by passing null.
        LCDUIUtils.setDisplayStateListener(getDisplay(), this);
        ScreenState screen;
        if (LCDUIUtils.isDisplayActive(getDisplay())) {
            screen = new BrowserScreen();
        } else {
            screen = new DisplayState();
        }
        ScreenState.setCurrent(screen);
        // In background-launch mode no enabler check runs. A BrowserScreen only shows the
        // not-supported message, and a DisplayState does nothing.
        if (backgroundLaunch) {
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                browser.showPhoneNotSupported();
            }
        } else {
            // The checker is used only when the screen is a DisplayState. With a BrowserScreen,
            // the main view is built, its return value is discarded and progress is hidden.
            EnablerChecker enablerChecker = new NotificationsEnablerUpdater();
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                browser.getMainView();
                browser.hideProgress();
            } else {
                // This object is passed as both the MIDlet and the listener that receives the
                // check result.
                enablerChecker.checkEnablerAtStart(this, this);
            }
        }
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
        if (ReaderService.instance != null)
            ReaderService.instance.release();
        if (this.idleItemSupported)
            IdleScreenManager.destroy();
        FeedStatusManager.destroy();
        FeedManager.destroy();
        if (ReaderService.instance != null)
            ReaderService.instance.release();
        if (this.appStatusService != null) {
            this.appStatusService.close();
            this.appStatusService = null;
        }
        if (this.powerSavingMonitor != null) {
            this.powerSavingMonitor.close();
            this.powerSavingMonitor = null;
        }
        // Passing null detaches this listener, undoing the registration made in startApp.
        LCDUIUtils.setDisplayStateListener(getDisplay(), null);
    }

    /**
     * Any non-DisplayState screen is torn down and Theme cleared on every change, so the next
     * displayActive builds a fresh BrowserScreen. A pending URL takes priority over the trending
     * report. Without a keyboard, the launch goes through BrowserLaunchThread instead of opening
     * directly.
     */
    public final void onForegroundChanged(boolean foreground) {
        if (!(ScreenState.getCurrent() instanceof DisplayState)) {
            ScreenState.clearCurrent();
            Theme.instance = null;
            ScreenState.setCurrent(new DisplayState());
        }
        if (foreground && this.urlPending) {
            if (this.noKeyboard) {
                (new BrowserLaunchThread(this)).start();
            } else {
                openInBrowser(this.pendingUrl);
            }
        } else if (foreground && ReaderService.getInstance().getMode() == 1) {
            TrendingFeeds.getInstance().startReport();
        }
    }

    /**
     * Finds the browser suite in the registry by vendor and name, then launches it with the URL as
     * a launch argument. A missing suite or missing file does nothing, and launcher failures are
     * swallowed, so callers get no result either way.
     */
    public static void openInBrowser(String url) {
        MIDletRegistry registry = MIDletRegistry.getMIDletRegistry();
        MIDletSuite suite = registry.findMIDletSuite("Nokia", "OviBrowser");
        // The suite is cast to File so its existence on storage can be checked before launching.
        if (suite != null && ((File) suite).exists()) {
            Hashtable args = new Hashtable();
            args.put("com.nokia.mid.impl.isa.launch_URI", url);
            Launcher launcher = Launcher.getLauncher();
            try {
                launcher.launchMIDlet(suite.getMIDletId(), args, null);
            } catch (IllegalArgumentException e) {
            } catch (LauncherException e) {}
        }
    }

    /**
     * With true, an empty Form is shown without waiting for foreground, and nothing happens if
     * foreground is unavailable. With false, a fresh BrowserScreen is installed.
     */
    public static void resetScreen(boolean clear) {
        if (clear) {
            try {
                LCDUIUtils.setCurrentNoWaitForForeground(getDisplay(), new Form(null));
            } catch (ForegroundUnavailableException e) {}
        } else {
            ScreenState.setCurrent(new BrowserScreen());
        }
    }

    public final void exitMIDlet() {
        notifyDestroyed();
    }

    /**
     * The screen is replaced only when it is not already a BrowserScreen, so repeated activations
     * keep the existing one.
     */
    public void displayActive(Display display) {
        if (!(ScreenState.getCurrent() instanceof BrowserScreen))
            resetScreen(false);
    }

    public void displayInactive(Display display) {
        // Service state 2 steps down to 1 when the display goes inactive; any other state is left
        // unchanged.
        if (ReaderService.getInstance() != null && ReaderService.getInstance().getState() == 2)
            ReaderService.getInstance().setState(1);
        // With false, only the screen teardown in onForegroundChanged runs, because both the URL
        // branch and the report branch need foreground.
        onForegroundChanged(false);
    }

    public final boolean isUninstalled() {
        return this.uninstalled;
    }

    public final boolean isNotificationsExited() {
        return this.notificationsExited;
    }

    public final boolean isFirstRun() {
        return this.firstRun;
    }

    public final boolean isBackgroundLaunch() {
        return this.backgroundLaunch;
    }

    /**
     * The code is recorded and first-run cleared before dispatch, so exiting codes update them
     * too. Codes 3, 4, 5 and 7 end the MIDlet; 1 and 2 reset the flags and may connect; 6 starts
     * installation. Any other code is only recorded.
     */
    public final void handleStateChange(int stateCode) {
        this.firstRun = false;
        ReaderService.getInstance().setFirstRun(false);
        this.lastStateCode = stateCode;
        switch (stateCode) {
            case 7:
                notifyDestroyed();
                return;
            case 3:
                notifyDestroyed();
                return;
            case 4:
                notifyDestroyed();
                return;
            case 5:
                notifyDestroyed();
                return;
            case 1:
            case 2:
                ReaderService.getInstance().setMode(0);
                this.uninstalled = false;
                this.notificationsExited = false;
                if (ScreenState.getCurrent() instanceof BrowserScreen) {
                    BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                    browser.showConnecting();
                }
                // When checkForUpdate returns true, nothing more happens. Otherwise a DisplayState
                // goes to mode 2 without connecting if the idle item is inactive, or if there is
                // no keyboard and prefetch is off. Example: keyboardless device, DisplayState,
                // prefetch disabled gives mode 2. In all other cases connect(false) runs only
                // while the mode is still 0, and MbException is dropped.
                if (!ReaderService.getInstance().checkForUpdate())
                    if (ScreenState.getCurrent() instanceof DisplayState && ((this.idleItemSupported && !IdleScreenManager.getInstance().isActive()) || (this.noKeyboard && !FeedManager.prefetchEnabled))) {
                        ReaderService.getInstance().setMode(2);
                    } else {
                        try {
                            if (ReaderService.getInstance().getMode() == 0)
                                ReaderService.getInstance().connect(false);
                        } catch (MbException e) {}
                    }
                return;
            case 6:
                // Only a BrowserScreen hides progress and receives the installEnabler call with
                // its main view; a DisplayState just gets mode 2 and the uninstalled flag.
                ReaderService.getInstance().setMode(2);
                this.uninstalled = true;
                if (ScreenState.getCurrent() instanceof BrowserScreen) {
                    BrowserScreen browser = (BrowserScreen)ScreenState.getCurrent();
                    browser.hideProgress();
                    installEnabler(browser.getMainView());
                }
                return;
        }
    }

    public final int getLastStateCode() {
        return this.lastStateCode;
    }

    /**
     * Each call creates a fresh updater. This helper installs the enabler anew, while
     * checkEnabler updates it only when needed.
     */
    public static void installEnabler(Displayable displayable) {
        NotificationsEnablerUpdater updater = new NotificationsEnablerUpdater();
        updater.installEnabler(instance, displayable, instance);
    }

    /**
     * Both fields are overwritten together; passing false with a URL still stores the URL.
     */
    public final void setPendingUrl(boolean pending, String pendingUrl) {
        this.urlPending = pending;
        this.pendingUrl = pendingUrl;
    }

    public final boolean isUrlPending() {
        return this.urlPending;
    }

    /**
     * Passes the static instance as both MIDlet and listener, the same as installEnabler.
     */
    public static void checkEnabler(Displayable displayable) {
        NotificationsEnablerUpdater updater = new NotificationsEnablerUpdater();
        updater.checkEnabler(instance, displayable, instance);
    }

    public final void onStatus(String state, ApplicationData data) {
        // App names are compared ignoring case, but state strings must match exactly. With a URL
        // pending, the browser exiting or going to background triggers a restart thread on
        // keyboardless devices, or otherwise clears the display with an empty Form. In both cases
        // urlPending is then reset.
        if (data.name.equalsIgnoreCase("OviBrowser") && (
                state.equals("Exited") || state.equals("SwitchedToBackground")) &&
                this.urlPending) {
            if (this.noKeyboard) {
                (new DelayedStartThread(this)).start();
            } else {
                resetScreen(true);
            }
            this.urlPending = false;
        }
        if (data.name.equalsIgnoreCase("Notifications") &&
                state.equals("Exited")) {
            ReaderService.getInstance().shutdown();
            ReaderService.getInstance().release();
            this.notificationsExited = true;
        }
        if (data.name.equalsIgnoreCase("Notifications") &&
                state.equals("Uninstalled")) {
            ReaderService.getInstance().shutdown();
            ReaderService.getInstance().release();
            this.uninstalled = true;
            this.notificationsExited = false;
        }
    }

    public final void onChange(String name, String[] values) {
        // Starts the report only for power_saving whose first value is DisplayOff, while a
        // non-DisplayState screen is current and the mode is 1. values must hold at least one
        // element.
        if (name.equalsIgnoreCase("power_saving") &&
                values[0].equalsIgnoreCase("DisplayOff") &&
                !(ScreenState.getCurrent() instanceof DisplayState) &&
                ReaderService.getInstance().getMode() == 1)
            TrendingFeeds.getInstance().startReport();
    }

    /**
     * Returns the stored URL, which remains even after urlPending has been cleared.
     */
    public static String getPendingUrlOf(ReaderMIDlet midlet) {
        return midlet.pendingUrl;
    }
}
