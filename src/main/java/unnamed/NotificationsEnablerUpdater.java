/*
 * Checks whether the Nokia Notifications suite is installed and supported, then either launches it
 * or downloads, installs and launches it, reporting each outcome as an integer code through
 * EnablerResultListener.handleStateChange. Each public entry point stores the listener, display
 * and MIDlet, resets the flags and starts run on a new thread. run reads the suite status and
 * chooses between launching, reporting, or showing a progress alert and fetching the JAD.
 * onJadReady checks the version and free space and starts the JAR download, and onJarReady removes
 * any old suite, installs the new one and launches it.
 */
package unnamed;

import com.nokia.mid.impl.jms.core.Installer;
import com.nokia.mid.impl.jms.core.InstallerException;
import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.core.Launcher;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

public final class NotificationsEnablerUpdater implements EnablerChecker, InstallListener, Runnable, CommandListener {
    private EnablerResultListener event;
    private Display display;
    private Displayable screen;

    // suite status: 1 ok, 2 not installed, 3 version not supported, 4 unknown, -1 error
    private int status = 2;
    /**
     * cancelled and aborted are set together by the cancel command; installing blocks cancelling
     * once uninstall or install has begun.
     */
    private boolean cancelled, aborted, installing, appStarted, forceInstall, hasBgMemoryProperty;
    private JADFile jadFile;
    /**
     * Total JAR size in whole kilobytes, kept so that onStatus can show progress against it.
     */
    private int jarSizeKb;
    private Alert progressAlert;
    private Alert errorAlert;

    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
    private Downloader downloader;
    /**
     * Set by checkSuiteStatus for an installed suite and replaced by the id of a newly installed
     * one, so launchEnabler always starts the current suite.
     */
    private int suiteId;
    // result code reported to the listener
    private int errorCode;
    /**
     * Written as a side effect of checkDirectory and read by onJarReady as the install target.
     */
    private String installDir;
    /**
     * True only when the hosting app declares the bg-memory-size property and its display is not
     * active; in that case no alerts are shown and errors are reported directly.
     */
    private boolean backgroundLaunch;
    private MIDlet midlet;

    /**
     * Resets every flag before starting the worker thread, so the same instance can be reused for
     * a later check.
     */
    public final void checkEnabler(EnablerResultListener event, Displayable fallbackScreen, MIDlet midlet) {
        this.event = event;
        this.display = Display.getDisplay(midlet);
        this.screen = (fallbackScreen != null) ? fallbackScreen : new Form("");
        this.midlet = midlet;
        // Called after display and midlet are assigned, because it reads both.
        checkBackgroundLaunch();
        this.appStarted = false;
        this.forceInstall = false;
        aborted = false;
        cancelled = false;
        installing = false;
        new Thread(this).start();
    }

    /**
     * Sets appStarted, so run only launches an up-to-date suite and never downloads.
     */
    public final void checkEnablerAtStart(EnablerResultListener event, MIDlet midlet) {
        this.event = event;
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        checkBackgroundLaunch();
        this.appStarted = true;
        this.forceInstall = false;
        aborted = false;
        cancelled = false;
        installing = false;
        new Thread(this).start();
    }

    /**
     * Sets forceInstall, so run downloads and installs even when the suite is already supported.
     */
    public final void installEnabler(EnablerResultListener event, Displayable fallbackScreen, MIDlet midlet) {
        this.event = event;
        this.display = Display.getDisplay(midlet);
        this.screen = (fallbackScreen != null) ? fallbackScreen : new Form("");
        this.midlet = midlet;
        checkBackgroundLaunch();
        this.appStarted = false;
        this.forceInstall = true;
        aborted = false;
        cancelled = false;
        installing = false;
        new Thread(this).start();
    }

    private void checkBackgroundLaunch() {
        // bg-memory-size property present in the hosting app
        hasBgMemoryProperty = midlet.getAppProperty("Nokia-MIDlet-bg-memory-size") != null;
        backgroundLaunch = !hasBgMemoryProperty ? false : !LCDUIUtils.isDisplayActive(display);
    }

    private int checkSuiteStatus() {
        MIDletSuite suite;

        try {
            // Any failure of the registry lookup counts as status -1 and not as a missing suite.
            suite = MIDletRegistry.getMIDletRegistry().findMIDletSuite("Nokia", "Notifications");
        }
        catch (Throwable ignored) {
            return -1;
        }

        if (suite == null) {
            return 2;
        }

        // Any status other than 3 is treated as unknown, without reading the version.
        if (suite.getMIDletStatus() != 3) {
            return 4;
        }

        suiteId = suite.getMIDletId();

        String version;
        try {
            // The version is read from the installed suite by its id and then checked with the
            // same AppUtil.isVersionSupported rule as the downloaded JAD.
            version = AppUtil.readMidletVersion(suiteId);
        }
        catch (IOException e) {
            return -1;
        }

        if (version == null) {
            return 4;
        }
        else if (!AppUtil.isVersionSupported(version)) {
            return 3;
        }
        else {
            return 1;
        }
    }

    public final void run() {
        // A cancel that arrives before the thread runs stops everything here.
        if (cancelled) {
            return;
        }

        // check suite status
        status = checkSuiteStatus();
        // A status of -1 means neither launching nor installing can proceed, so error code 3 is
        // raised.
        if (status == -1) {
            showError(3);
            return;
        }

        // app is starting, launch enabler if up-to-date or fail otherwise
        if (appStarted) {
            // At app start, anything other than status 1 is reported as code 6 and no update is
            // attempted.
            if (status != 1) {
                event.handleStateChange(6);
            }
            else {
                launchEnabler(1);
            }
            return;
        }

        // enabler is up-to-date and no install is asked for, launch enabler
        if (!forceInstall && status == 1) {
            launchEnabler(1);
            return;
        }

        // enabler needs to be updated
        if (backgroundLaunch) {
            // no update UI in the background, report and return
        	event.handleStateChange(7);
            return;
        }

        // create progress alert
        progressAlert = new Alert(null, "Updating notifications enabler", null, null);
        // The alert stays on screen until the cancel command or a later setCurrent replaces it.
        progressAlert.setTimeout(Alert.FOREVER);
        progressAlert.addCommand(cancelCommand);
        progressAlert.setCommandListener(this);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        try {
            progressAlert.setIndicator(gauge);
        } catch (IllegalArgumentException e) {
            // MicroEmulator 2.0.4 refuses every indicator (its Alert asks for a preferred size of -1
            // that its Gauge never holds); the alert's text still shows the progress
        }

        // The alert is shown over screen, which Display returns to once the alert is dismissed.
        showAlert(progressAlert, screen);

        downloader = new Downloader(this);
        // Only the JAD is fetched here; the JAR download starts from onJadReady after the version
        // and space checks pass.
        downloader.startDownload("http://update.push.example/dist/jad");
    }

    /**
     * The code passed in is reported on success, 1 for a suite that was already current and 2
     * after an install, while any launch failure becomes error 3.
     */
    private void launchEnabler(int resultWhenAlreadyUpdated) {
        // enabler successfully launched?
    	if (launchAndWait(suiteId))
        {
            event.handleStateChange(resultWhenAlreadyUpdated);
        }
        else
        {
            showError(3);
        }
    }

    private void showError(int reason) {
        errorCode = reason;
        // In the foreground the code is stored and reported only when the error alert is
        // dismissed; in the background it is reported at once.
        if (!backgroundLaunch) {
            if (errorCode == 5) {
                showErrorAlert("Phone not supported");
            }
            else if (errorCode == 8) {
                showErrorAlert("Memory full. Delete some items to continue.");
            }
            else {
                showErrorAlert("Something went wrong with the notifications enabler update");
            }
        }
        else {
            event.handleStateChange(errorCode);
        }
    }

    public final void onJadReady(JADFile jadFile, int reservedMem) {
        this.jadFile = jadFile;

        // compare versions
        String version = jadFile.getProperty("MIDlet-Version");
        // A JAD without a version, or with one AppUtil rejects, stops the update before any
        // download or uninstall.
        if (version == null) {
            showError(3);
            return;
        }
        else if (!AppUtil.isVersionSupported(version)) {
            showError(3);
            return;
        }

        // check if enough memory to download and install
        int jarSize = Integer.parseInt(jadFile.getProperty("MIDlet-Jar-Size"));
        try {
            // With a suite installed, the old and new JARs plus reservedMem must fit at the same
            // time; for example a 200000-byte JAR and 50000 reserved bytes need more than 450000
            // bytes free before the second check for 250000.
            if (status != 2) {
                // check if enough space to delete current and install new
                if (isOutOfSpace(2 * jarSize + reservedMem)) {
                    showError(8);
                    return;
                }
            }
            if (isOutOfSpace(jarSize + reservedMem)) {
                showError(8);
                return;
            }

            // Integer division rounds down, so a 1500-byte JAR shows as 1 kB.
            jarSizeKb = jarSize / 1024;
            updateProgress(0, jarSizeKb);

            downloader.startFileDownload("http://update.push.example/dist/jar");
        }
        catch (IOException e) {
            showError(3);
            return;
        }
    }

    // returns true when the install location has no room for size bytes
    private static boolean isOutOfSpace(int size) throws IOException {
        // Probes predefcollections first and falls back to predefappsgames; a root counts as full
        // when its available size is at most size.
        FileConnection fc = null;
        boolean result = false;
        boolean tried = false;

        String root =  "file:///C:/predefjava/predefcollections";
        // The loop ends when a root exists and has been measured, or when the second root also
        // fails and the exception is thrown.
        while (!tried) {
            try {
                // open root
                fc = (FileConnection) Connector.open(root);
                if (fc.exists()) {
                    tried = true;
                    if (fc.availableSize() <= size) {
                        result = true;
                    }
                }
                else {
                    throw new IOException("Install directory not available");
                }
            }
            catch (Throwable t) {
                // Any error, including the missing-directory exception thrown above, clears the
                // result and moves on to the next root.
                tried = false;
                result = false;

                if (NamedValue.stringsEqualIgnoreCase("file:///C:/predefjava/predefappsgames", root)) {
                    // no more locations to try
                    throw new IOException("Install directory not available");
                }

                // try other location
                root = "file:///C:/predefjava/predefappsgames";
            }
            finally {
                // The connection is closed after every attempt, including failed ones, before the
                // next root is opened.
                FileUtil.closeQuietly(fc);
            }
        }
        return result;
    }

    private void updateProgress(int progressKb, int totalKb) {
        // Progress is dropped when no progress alert exists, for example after a cancel has
        // cleared it.
        if (progressAlert == null) {
            return;
        }
        
        progressAlert.setString("Downloading enabler: " + progressKb + " kB / " + totalKb + " kB");
        Gauge gauge = progressAlert.getIndicator();
        if (gauge != null) {
            // The maximum is set before the value so that the new value is not clamped to the old
            // maximum.
            gauge.setMaxValue(totalKb);
            gauge.setValue(progressKb);
        }
    }

    /**
     * Runs the install only after the JAR has downloaded; every failure of acquire, uninstall,
     * directory check or install is reported as error 3.
     */
    public final void onJarReady(JARFile jarFile) {
        try {
            // an installed enabler has to be stopped and uninstalled first
            if (status != 2)
            {
                // kill Enabler if it's running
                OmbClient client = null;
                // Tracks whether the Enabler answered, which decides both the shutdown call and
                // the wait that follows.
                boolean acquired = false;
                try {
                    try {
                        // Waits up to 3000 ms with a 1000 ms step; reason 10 is the only failure
                        // that is swallowed, and it means no shutdown is sent.
                        client = (OmbClient) EnablerConnector.acquire(3000L, 1000L);
                        acquired = true;
                    }
                    catch (MbException e) {
                        if (e.getReason() != 10) {
                            throw e;
                        }
                    }

                    if (acquired) {
                        // if acquire succeeds then we know the Enabler is running so shutdown it
                        client.shutdown();
                    }
                }
                finally {
                    if (client != null) {
                        client.close();
                    }
                }

                // wait for Enabler to die
                if (acquired) {
                    // wait must be called while holding this object's monitor; it pauses up to 3
                    // seconds for the shut-down Enabler to exit.
                    synchronized (this) {
                        try {
                            this.wait(3000);
                        }
                        catch (InterruptedException e) {}
                    }
                }

                // A cancel that arrived during the shutdown wait stops the flow before anything is
                // uninstalled.
                if (cancelled) {
                    return;
                }
                // From here on the cancel command is ignored, so an uninstall is never left
                // without a following install.
                installing = true;

                // uninstall the incompatible versions for update
                if (!Installer.getInstaller().uninstall(suiteId)) {
                    throw new IOException("Uninstall failed!");
                }

                // give the platform some time after uninstalling
                synchronized (this) {
                    try {
                        this.wait(3000);
                    }
                    catch (InterruptedException e) {}
                }
            }

            // check install destination
            if (!checkDirectory("file:///C:/predefjava/predefcollections") && !checkDirectory("file:///C:/predefjava/predefappsgames")) {
                // checkDirectory probes predefappsgames only when predefcollections does not
                // exist, so installDir ends up as the first root found.
                throw new IOException("Install directory not available");
            }

            MIDletSuite suite = null;
            Installer installer = Installer.getInstaller();
            installing = true;
            suite = installer.install(FileUtil.toPath(installDir, true), jadFile, jarFile, false);
            suite.install(3);
            // The new suite id replaces the uninstalled one so launchEnabler starts the freshly
            // installed suite.
            suiteId = suite.getMIDletId();

            // restore screen of the hosting app
            showScreen();

            // Code 2 tells the listener that an install took place, unlike the 1 reported for a
            // suite that was already current.
            launchEnabler(2);
        }
        catch (InstallerException e) {
            showError(3);
        }
        catch (IOException e) {
            showError(3);
        }
        catch (IllegalArgumentException e)
        {
            showError(3);
        }
        catch (MbException e)
        {
            showError(3);
		}
    }
    
    private final boolean checkDirectory(String root) {
        FileConnection fc = null;
        // installDir is cleared first, so a failed probe never leaves a stale directory behind.
        installDir = null;
        try {
            fc = (FileConnection) Connector.open(root);
            if (fc.exists()) {
                installDir = root;
                return true;
            }
            return false;
        }
        catch (Throwable ignored) {
        }
        finally {
            FileUtil.closeQuietly(fc);
        }
        return false;
    }

    /**
     * Returns true if successfully acquired the lock
     */
    private boolean tryAcquireLock() throws MbException {
        // The client is closed straight away, because acquiring only tests whether the lock can be
        // taken.
        OmbClient client = null;
        try {
            // Only an auto-started app that declares the bg-memory-size property and runs in the
            // background uses the untimed acquire; all others wait at most 3000 ms.
            if (AppUtil.isAutoStart(midlet) && hasBgMemoryProperty && backgroundLaunch) {
                client = (OmbClient) EnablerConnector.acquire();
            }
            else {
                client = (OmbClient) EnablerConnector.acquire(3000L, 1000L);
            }
        }
        catch (MbException e) {
            // Reason 10 means the lock is not available and returns false; any other reason
            // propagates to launchAndWait, which reports false.
            if (e.getReason() == 10) {
                // can't acquire
                return false;
            }
            else {
                throw e;
            }
        }
        finally {
            if (client != null) {
                client.close();
            }
        }

        // lock acquired
        return true;
    }

    /**
     * Launches the Enabler in the background unless the lock can be acquired right away,
     * then waits up to 5 seconds for it to start.
     * @param suiteId suite to be launched
     * @return false if launching failed
     */
    private boolean launchAndWait(int suiteId) {
        // When the lock can be acquired, true is returned without launching anything.
        try {
            // MB lock available?
        	if (tryAcquireLock()) {
                return true;
            }

            // launch Enabler
            Hashtable information = new Hashtable();
            // The launch always asks for background mode.
            information.put("com.nokia.notifications.LaunchMode", "bg"); // background
            // Without the bg-memory-size property, the hosting app's vendor and MIDlet name are
            // passed to the Enabler so it can restart that app.
            if (!hasBgMemoryProperty) {
                // tell the Enabler which app to restart
                MidletInfo midletInfo = MidletInfo.load(midlet);
                information.put("com.nokia.notifications.restart_vendor", midletInfo.vendor);
                information.put("com.nokia.notifications.restart_name", midletInfo.midletName);
            }
            Launcher.getLauncher().launchMIDlet(suiteId, information, null);

            // wait until Enabler has launched or time out reached
            synchronized (this) {
                try {
                    // Pauses up to 5 seconds for the launched suite to start before continuing.
                    this.wait(5000);
                }
                catch (InterruptedException e) {}
            }

            // restore hosting app screen if Enabler launched on the foreground
            if (hasBgMemoryProperty && !backgroundLaunch) {
            	// A foreground app with the bg-memory-size property gets its own screen back after
            	// the launch.
            	DisplayRestorer.restore(display, screen);
            }
        }
        catch (Exception e) {
            // Any exception from the probe, MidletInfo.load or the launcher counts as a failed
            // launch.
            return false;
        }
        return true;
    }

    /**
     * The reported value is shown as downloaded kilobytes against jarSizeKb.
     */
    public final void onStatus(int status) {
        updateProgress(status, jarSizeKb);
    }

    public final void onError(int httpStatus) {
        // Download state is dropped before the abort check, so a cancelled download also leaves
        // nothing behind.
        downloader = null;
        jadFile = null;

        // After a cancel the listener has already received code 4, so no second result is sent.
        if (aborted) {
            return;
        }

        // An HTTP 404 is reported as code 5, which shows "Phone not supported"; any other failure
        // is code 3.
        if (httpStatus == HttpConnection.HTTP_NOT_FOUND) {
            showError(5);
        }
        else {
            showError(3);
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == cancelCommand) {
            // A cancel during uninstall or install is ignored, and the flow runs to the end.
            if (!installing) {
                // aborted silences onError, and cancelled stops run and onJarReady at their
                // checks.
                aborted = true;
                cancelled = true;
                if (errorAlert != null) {
                    errorAlert = null;
                    showScreen();
                }
                if (progressAlert != null) {
                    progressAlert = null;
                    showScreen();
                }
                // The downloader is closed before its reference is dropped.
                if (downloader != null) {
                    downloader.close();
                    downloader = null;
                }
                jadFile = null;

                // Code 4 is reported at once, even though the worker thread may still be running.
                event.handleStateChange(4);
            }
        }
        else if (cmd == Alert.DISMISS_COMMAND) {
            // Dismissing the error alert reports the code that showError stored.
            event.handleStateChange(errorCode);
        }
    }

    /**
     * Display shows nextDisplayable once the alert is dismissed or times out.
     */
    private void showAlert(Alert alert, Displayable nextDisplayable) {
        display.setCurrent(alert, nextDisplayable);
    }

    private void showErrorAlert(String message) {
        // A FOREVER timeout keeps the error visible until it is dismissed, which is what triggers
        // the result report.
        errorAlert = new Alert(null, message, null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.setCommandListener(this);
        showAlert(errorAlert, screen);
    }

    /**
     * Replaces any alert with the hosting app's screen.
     */
    private void showScreen() {
        display.setCurrent(screen);
    }
}
