/*
 * Client for a local messaging server reached through a localmsg connection; it registers an
 * application, manages channel subscriptions and delivers server events to listeners. Each request
 * is built in a BinaryWriter by writeHeader plus a command body and sent with sendRequest, which
 * turns a non-zero reply status into MbException. Calls must follow an order: the base connection
 * must be up (checked via isConnected), initialize() must succeed to set registered, and only then
 * do Register, disconnect and the channel commands work. Incoming events enter handleMessage,
 * which decodes them by name, joins lists sent in parts through pendingLists and passes the result
 * to notifyListeners. Listener setters also widen a shared event mask at the server under
 * flagLock.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.midlet.MIDlet;

public final class OmbClient extends ClientBase implements MessageSession {
    /**
     * Passed to the base class with the server URL and "2.1"; handleMessage compares incoming
     * event names against these same strings case-insensitively, though it also checks
     * "ChannelMetadata", which is not listed here.
     */
    private static final String[] messageNames = new String[]{
        "Capabilities",
        "ChannelAffiliations",
        "ChannelConfiguration",
        "ChannelSubscriptions",
        "PointToPoint",
        "PubSub",
        "SubscriptionState",
        "Result",
        "AuthFailed",
        "ConnStatus",
        "SubscribedChannels",
        "ChildChannels",
        "SentStored",
        "NidReceived",
        "NidInvalidated"
    };
    /**
     * Written as the service id by initialize(); null when built with the no-argument constructor.
     */
    private final String appName;
    /**
     * Written as the app id by initialize() and sent as the only value of
     * RetrieveSubscribedChannels.
     */
    private final String appVendor;
    /**
     * Each listener vector is filled by addListener and walked by notifyListeners, with
     * handleMessage choosing one vector per event; subscriptionListeners serves
     * ChannelSubscriptions, SubscribedChannels and ChildChannels alike.
     */
    private Vector statusListeners;
    private Vector capabilityListeners;
    private Vector affiliationListeners;
    private Vector configurationListeners;
    private Vector subscriptionListeners;
    private Vector pointToPointListeners;
    private Vector pubSubListeners;
    private Vector resultListeners;
    private Vector subscriptionStateListeners;
    private Vector nidListeners;
    /**
     * Set to true only after the server accepts Initialize; checkInitialized guards Register,
     * Unregister and every sendCommand request with it.
     */
    private boolean registered = false;
    // partially received lists, keyed by message id
    private Hashtable pendingLists;
    /**
     * Held while eventMask is compared, sent and updated, so two setters cannot both build
     * UpdateSubscription from the same stale mask.
     */
    private final Object flagLock = new Object();
    // event bits already subscribed at the server
    private int eventMask;
    /**
     * Major and minor numbers parsed by initVersion and passed to each PointToPointMessage.read;
     * both stay 0 until initVersion runs.
     */
    private int[] protocolVersion = new int[2];
    /**
     * Directory URL chosen by openTempDirectory, ending in a slash so nextTempFilePath can append
     * a file name; null when no candidate could be opened.
     */
    private String epkDirectory;

    /**
     * The listener vectors and pending-list table start empty and the event mask starts at 0, so
     * the first setter of each kind sends a subscription update.
     */
    public OmbClient(String appName, String appVendor) {
        super("localmsg://nokia.ombserver", "2.1", messageNames);
        this.pendingLists = new Hashtable();
        this.statusListeners = new Vector();
        this.capabilityListeners = new Vector();
        this.affiliationListeners = new Vector();
        this.configurationListeners = new Vector();
        this.subscriptionListeners = new Vector();
        this.pointToPointListeners = new Vector();
        this.pubSubListeners = new Vector();
        this.resultListeners = new Vector();
        this.subscriptionStateListeners = new Vector();
        this.nidListeners = new Vector();
        this.eventMask = 0;
        this.appName = appName;
        this.appVendor = appVendor;
    }

    /**
     * Leaves every listener vector, the pending-list table and both names null; readList and close
     * test pendingLists for null, so incoming lists are dropped and close skips the clearing.
     */
    public OmbClient() {
        super("localmsg://nokia.ombserver", "2.1", messageNames);
        this.pendingLists = null;
        this.statusListeners = null;
        this.capabilityListeners = null;
        this.affiliationListeners = null;
        this.configurationListeners = null;
        this.subscriptionListeners = null;
        this.pointToPointListeners = null;
        this.pubSubListeners = null;
        this.resultListeners = null;
        this.subscriptionStateListeners = null;
        this.nidListeners = null;
        this.eventMask = 0;
        this.appName = null;
        this.appVendor = null;
    }

    /**
     * super.initVersion sets version, which is split on '.', so "2.1" yields {2, 1}; fewer than
     * two parts or non-numeric parts make a parse step throw, possibly after protocolVersion[0] is
     * already set.
     */
    public final void initVersion() throws IOException {
        super.initVersion();
        String[] parts = CanvasItemAdapter.splitString(this.version, '.');
        this.protocolVersion[0] = Integer.parseInt(parts[0]);
        this.protocolVersion[1] = Integer.parseInt(parts[1]);
    }
    /**
     * MbException from sendRequest passes through unchanged and any other failure becomes
     * MbException code 7; registered is set only after the reply has been checked, so a failed or
     * malformed reply leaves the client unregistered.
     */
    public final void initialize() throws MbException {
        try {
            // Fails with MbException code 10 when not connected, before any request is built.
            this.checkConnected();

            try {
                BinaryWriter writer = new BinaryWriter();
                long transId = this.writeHeader(writer, "Initialize");
                StanzaCodec.writeServiceId(writer, this.appName);
                StanzaCodec.writeAppId(writer, this.appVendor);
                writer.finish();
                byte[] request = writer.buffer.toByteArray();
                this.sendRequest(request, transId).expect("event", -2);
                this.registered = true;
            } catch (MbException e) {
                throw e;
            } catch (Exception e) {
                throw new MbException(7);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * Sends Shutdown without checking connection or registration; IOException and ParseException
     * are swallowed, and anything else is rethrown unchanged through sneakyThrow.
     */
    public final void shutdown() {
        try {
            BinaryWriter writer = new BinaryWriter();
            long transId = this.writeHeader(writer, "Shutdown");
            writer.finish();
            byte[] request = writer.buffer.toByteArray();
            this.sendRequest(request, transId).expect("event", -2);
        } catch (Exception e) {
            // I/O and parse failures are ignored while shutting down
            if (!(e instanceof IOException) && !(e instanceof ParseException)) {
                throw sneakyThrow(e);
            }
        }

    }

    /**
     * Only non-blank paths starting with "/" are accepted and resolved with getResourceAsStream
     * against this class; anything else is IllegalArgumentException. The stream is closed in
     * finally whether or not the copy succeeds.
     */
    private String copyResourceToTemp(String resourcePath) throws IOException {
        InputStream in = null;
        if (!StringUtil.isBlank(resourcePath) && resourcePath.startsWith("/")) {
            try {
                in = this.getClass().getResourceAsStream(resourcePath);
                if (in == null) {
                    throw new IOException("Application EPK file not found: " + resourcePath);
                } else {
                    return this.copyStreamToTemp(in);
                }
            } finally {
                if (in != null) {
                    FileUtil.closeQuietly(in);
                }

            }
        } else {
            throw new IllegalArgumentException("Invalid epk file path: " + resourcePath);
        }
    }

    public final void initialize(MIDlet midlet, String epkPath) {
        try {
            // Loaded before checkInitialized and outside the inner try, so failures here reach the
            // caller unchanged instead of as MbException code 7.
            MidletInfo info = MidletInfo.load(midlet);
            String midletName = info.midletName;
            String vendor = info.vendor;
            int midletIndex = info.midletIndex;
            String name = info.name;
            this.checkInitialized();
            String tempEpkPath = null;

            try {
                if (!StringUtil.isBlank(epkPath) && (epkPath.startsWith("/") || epkPath.startsWith("file://"))) {
                    // resources inside the jar are copied to a temporary file first
                    if (epkPath.startsWith("/")) {
                        tempEpkPath = this.copyResourceToTemp(epkPath);
                        if (StringUtil.isBlank(tempEpkPath)) {
                            throw new IOException("Invalid epk file");
                        }
                    }

                    BinaryWriter writer = new BinaryWriter();
                    long transId = this.writeHeader(writer, "Register");
                    writer.writeOptionalText("midlet_name", midletName);
                    writer.writeOptionalText("midlet_vendor", vendor);
                    writer.writeKey((byte) 5, "midlet_no");
                    // midlet_no is written as an unsigned 16-bit value, so the index must lie in
                    // 0..65535; for example 70000 throws here and the catch below reports it as
                    // MbException code 7.
                    if (midletIndex < 0 || midletIndex > 65535) {
                        throw new IllegalArgumentException("[ConvBEBWriter.writeUShort] ushort value out of bounds");
                    }
                    writer.writeUShort((char) midletIndex);
                    writer.writeOptionalText("midlet_nname", name);
                    writer.writeFlag("auth_required", true);
                    // Picks the temp copy for jar resources and the caller's file URL otherwise.
                    if (epkPath.startsWith("/")) {
                        writer.writeOptionalText("epk_file", tempEpkPath);
                    } else {
                        writer.writeOptionalText("epk_file", epkPath);
                    }

                    writer.finish();
                    byte[] request = writer.buffer.toByteArray();
                    this.sendRequest(request, transId).expect("event", -2);
                    return;
                }

                // Reached for blank paths or paths with neither prefix; the catch below turns this
                // into MbException code 7.
                throw new IllegalArgumentException("Invalid epk file path: " + epkPath);
            } catch (MbException e) {
                throw e;
            } catch (Exception e) {
                throw new MbException(7);
            } finally {
                // Runs after success or failure, so the temp copy is deleted either way; its
                // directory is removed too, but only when no entries remain in it.
                if (tempEpkPath != null) {
                    FileUtil.deleteFile(tempEpkPath);
                    // Char 47 is '/', so ".../mb_temp/mb_123456.bin" gives ".../mb_temp/", the
                    // directory including its trailing slash.
                    String directory = tempEpkPath.substring(0, tempEpkPath.lastIndexOf(47) + 1);
                    if (FileUtil.countEntries(directory) == 0) {
                        FileUtil.deleteTree(FileUtil.toFileUrl(directory));
                    }
                }

            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Prefers the predefcollections temp directory and falls back to predefappsgames; if both fail
     * epkDirectory stays null and nextTempFilePath turns the failure into IOException. It then
     * picks a name not yet present, creates the file hidden, copies the stream in 256-byte chunks
     * and returns the path as converted by FileUtil.toPath.
     */
    private String copyStreamToTemp(InputStream in) throws IOException {
        FileConnection connection = null;
        OutputStream out = null;

        try {
            if (!this.openTempDirectory("file:///C:/predefjava/predefcollections/mb_temp/")) {
                this.openTempDirectory("file:///C:/predefjava/predefappsgames/mb_temp/");
            }

            String path = this.nextTempFilePath();

            // Names come from the clock, so a file may already exist under the same name; the loop
            // draws a new name, closes the old connection and reopens until exists() is false.
            for(connection = FileUtil.openFileConnection(path); connection.exists(); connection = FileUtil.openFileConnection(path)) {
                path = this.nextTempFilePath();
                FileUtil.closeQuietly(connection);
            }

            connection.create();
            connection.setHidden(true);
            out = connection.openOutputStream();
            byte[] buffer = new byte[256];

            int read;
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
            return FileUtil.toPath(path);
        } finally {
            // Closes the output stream before its connection, on success and on failure.
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(connection);
        }
    }

    /**
     * Creates epkDirectory as a hidden directory if it is absent, and returns a name such as
     * "mb_123456.bin" inside it. Any failure becomes IOException. epkDirectory must have been set
     * by a successful openTempDirectory.
     */
    private String nextTempFilePath() throws IOException {
        FileConnection connection = null;

        try {
            connection = (FileConnection)Connector.open(this.epkDirectory);
            if (!connection.exists()) {
                connection.mkdir();
                connection.setHidden(true);
            }

            return this.epkDirectory + "mb_" + System.currentTimeMillis() + ".bin";
        } catch (Throwable e) {
            throw new IOException("Error creating dir for epk files");
        } finally {
            FileUtil.closeQuietly(connection);
        }
    }

    /**
     * Clears epkDirectory first so a failed attempt never leaves an earlier directory selected. A
     * missing directory is created and deleted again if it turns out unreadable or unwritable; an
     * existing one is accepted without that check. Any exception yields false.
     */
    private final boolean openTempDirectory(String path){
        FileConnection connection = null;
        this.epkDirectory = null;

        try {
            connection = (FileConnection)Connector.open(path);
            if (!connection.exists()) {
                connection.mkdir();
                if (!connection.canWrite() || !connection.canRead()) {
                    connection.delete();
                    return false;
                }

                connection.setHidden(true);
            }

            this.epkDirectory = path;
        } catch (Throwable e) {
            return false;
        } finally {
            FileUtil.closeQuietly(connection);
        }

        return true;
    }

    /**
     * Sends Unregister; requires registered and maps failures as initialize() does: MbException
     * unchanged, anything else code 7.
     */
    public final void disconnect() {
        try {
            this.checkInitialized();

            try {
                BinaryWriter writer = new BinaryWriter();
                long transId = this.writeHeader(writer, "Unregister");
                writer.finish();
                byte[] request = writer.buffer.toByteArray();
                this.sendRequest(request, transId).expect("event", -2);
            } catch (MbException e) {
                throw e;
            } catch (Exception e) {
                throw new MbException(7);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * Drops partly received lists before the base class closes the connection, so their collected
     * items are discarded.
     */
    public final void close() {
        if (this.pendingLists != null) {
            this.pendingLists.clear();
        }
        super.close();

    }

    /**
     * Each setter adds the listener once and subscribes one event bit at the server: 16 here, 128
     * for results, 0x20 for pub-sub, 0x8 for subscribed channels and 0x100 for connection status.
     */
    public final void setPointToPointListener(ErrorListener listener) {
        this.addListener(this.pointToPointListeners, listener,16);
    }

    public final void setResultListener(ChangeListener listener) {
        this.addListener(this.resultListeners, listener,128);
    }

    public final void setPubSubListener(StanzaListener listener) {
        this.addListener(this.pubSubListeners, listener,0x20);
    }

    public final void setSubscribedChannelsListener(ItemsListener listener) {
        this.addListener(this.subscriptionListeners, listener, 0x8);
    }

    public final void setConnectionStatusListener(NetworkListener listener) {
        this.addListener(this.statusListeners, listener, 0x100);
    }



    /**
     * After checking the "event" element, the name decides how the body is read, which event type
     * is set and which listener vector receives it. List-bearing events return early until their
     * last part arrives; names with no branch, "ChannelMetadata" and "SentStored" leave listeners
     * null and notify nobody.
     */
    protected final void handleMessage(byte[] message) throws IOException, ParseException {
        BinaryReader reader;
        (reader = new BinaryReader(message, 0, message.length)).expect("event", 14);
        String name = reader.field("name", 13).readText();
        Object[] args = null;
        int eventType = -1;
        Vector listeners = null;
        if ("Capabilities".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            String[] capabilities = (String[])reader.field("capabilities").readValue(10);
            args = new Object[]{msgId, capabilities};
            eventType = 1;
            listeners = this.capabilityListeners;
        } else if ("ChannelAffiliations".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            ResourcePath path = StanzaCodec.readChannelPath(reader);
            Affiliation[] affiliations;
            if ((affiliations = (Affiliation[])this.readList(2, msgId, reader, null)) == null) {
                return;
            }

            args = new Object[]{msgId, path, affiliations};
            eventType = 2;
            listeners = this.affiliationListeners;
        } else if ("ChannelConfiguration".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            ResourcePath path = StanzaCodec.readChannelPath(reader);
            ChannelConfig config = StanzaCodec.readChannelConfig(reader);
            args = new Object[]{msgId, path, config};
            eventType = 3;
            listeners = this.configurationListeners;
        } else if ("ChannelSubscriptions".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            Subscription[] subscriptions;
            // The channel path is read before readList, and each subscription item is decoded with
            // it.
            if ((subscriptions = (Subscription[])this.readList(4, msgId, reader, StanzaCodec.readChannelPath(reader))) == null) {
                return;
            }

            args = new Object[]{msgId, subscriptions};
            eventType = 4;
            listeners = this.subscriptionListeners;
        } else if ("SubscribedChannels".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            String appId = StanzaCodec.readAppId(reader);
            Subscription[] subscriptions;
            if ((subscriptions = (Subscription[])this.readList(14, msgId, reader, null)) == null) {
                return;
            }

            args = new Object[]{msgId, appId, subscriptions};
            eventType = 14;
            listeners = this.subscriptionListeners;
        } else if ("ChildChannels".equalsIgnoreCase(name)) {
            String msgId = StanzaCodec.readMsgId(reader);
            ResourcePath path = StanzaCodec.readChannelPath(reader);
            Destination[] children;
            if ((children = (Destination[])this.readList(15, msgId, reader, null)) == null) {
                return;
            }

            args = new Object[]{msgId, path, children};
            eventType = 15;
            listeners = this.subscriptionListeners;
        } else if (!"ChannelMetadata".equalsIgnoreCase(name)) {
            if ("PointToPoint".equalsIgnoreCase(name)) {
                PointToPointMessage received;
                (received = new PointToPointMessage()).read(reader, this.protocolVersion);
                args = new Object[]{received};
                eventType = 5;
                listeners = this.pointToPointListeners;
            } else if ("PubSub".equalsIgnoreCase(name)) {
                PointToPointMessage received;
                (received = new PointToPointMessage()).read(reader, this.protocolVersion);
                args = new Object[]{received};
                eventType = 6;
                listeners = this.pubSubListeners;
            } else if ("Result".equalsIgnoreCase(name)) {
                short resultType = reader.field("result_type").readShort();
                String resultId = reader.field("result_id").readString();
                ErrorCode errorCode = ErrorCode.fromValue(reader.field("error_code").readInt());
                args = new Object[]{resultId, errorCode};
                listeners = this.resultListeners;
                // Result type 1 maps to event 9 (onClosed), 2 to 8 (onOpened) and 3 to 10; any
                // other type keeps -1, which matches no case in notifyListeners.
                switch(resultType) {
                    case 1:
                        eventType = 9;
                        break;
                    case 2:
                        eventType = 8;
                        break;
                    case 3:
                        eventType = 10;
                        break;
                    default:
                        break;
                }
            } else if ("SubscriptionState".equalsIgnoreCase(name)) {
                short state = reader.field("sub_state").readShort();
                ResourcePath path = StanzaCodec.readChannelPath(reader);
                args = new Object[]{path, new Integer(state)};
                eventType = 7;
                listeners = this.subscriptionStateListeners;
            } else if (!"SentStored".equalsIgnoreCase(name)) {
                if ("AuthFailed".equalsIgnoreCase(name)) {
                    // auth_type 2 selects event 13 and any other value 12; args stay null.
                    if (reader.field("auth_type").readShort() == 2) {
                        eventType = 13;
                    } else {
                        eventType = 12;
                    }

                    args = null;
                    listeners = this.statusListeners;
                } else if ("ConnStatus".equalsIgnoreCase(name)) {
                    short status = reader.field("conn_status").readShort();
                    short reason = reader.field("reason").readShort();
                    eventType = 11;
                    // Both values are boxed, but notifyListeners passes only the status to
                    // onNetworkEvent.
                    args = new Object[]{new Integer(status), new Integer(reason)};
                    listeners = this.statusListeners;
                } else if ("NidReceived".equalsIgnoreCase(name)) {
                    String nid = reader.field("nid").readString();
                    eventType = 17;
                    args = new Object[]{nid};
                    listeners = this.nidListeners;
                } else if ("NidInvalidated".equalsIgnoreCase(name)) {
                    // No body is read; args stays null.
                    eventType = 18;
                    listeners = this.nidListeners;
                }
            }
        }

        // listeners is null for unhandled names, and for every event when the no-argument
        // constructor was used.
        if (listeners != null) {
            notifyListeners(eventType, args, listeners);
        }
    }

    // Collects list items that may arrive over several messages; returns the whole list once the last part is read
    private Object[] readList(int listType, String msgId, BinaryReader reader, Object context) {
        // Parts of one list share the msgId key. Example: five affiliations sent as 3 then 2; the
        // first call appends 3, reads end false and returns null, so handleMessage returns without
        // notifying; the second appends 2, reads end true, removes the entry and returns an
        // Affiliation[5].
        short count = reader.field("list_len").readShort();
        // A client built without lists (the no-argument constructor) keeps no parts and notifies
        // nobody.
        if (this.pendingLists == null) {
            return null;
        }
        // The count only sizes a newly created vector; later parts append to the existing one.
        Vector items = this.getPendingList(msgId, count);

        for(int i = 0; i < count; ++i) {
            Object item;
            switch(listType) {
                case 2:
                    item = StanzaCodec.readAffiliation(reader);
                    break;
                case 4:
                    item = StanzaCodec.readItem(reader, (ResourcePath)context);
                    break;
                case 14:
                    item = StanzaCodec.readItem(reader);
                    break;
                case 15:
                    item = StanzaCodec.readTypedEntry(reader);
                    break;
                default:
                    // Only types 2, 4, 14 and 15 are decoded; any other throws
                    // IllegalArgumentException out of handleMessage.
                    throw new IllegalArgumentException();
            }

            items.addElement(item);
        }

        if (reader.field("end").readBoolean()) {
            // Removed under the table lock, so a later message reusing this msgId starts a fresh
            // list.
            synchronized(this.pendingLists) {
                this.pendingLists.remove(msgId);
            }

            int size = items.size();
            Object[] result;
            // The array's element type must match the cast in handleMessage: Affiliation[] for
            // 2, Subscription[] for 4 and 14, Destination[] for 15. A plain Object[] would fail
            // those casts with ClassCastException.
            switch(listType) {
                case 2:
                    result = new Affiliation[size];
                    break;
                case 4:
                case 14:
                    result = new Subscription[size];
                    break;
                case 15:
                    result = new Destination[size];
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            items.copyInto(result);
            return result;
        } else {
            return null;
        }
    }

    /**
     * MbException code 10 when the base class reports no connection.
     */
    private final void checkConnected() throws MbException {
        if (!this.isConnected()) {
            throw new MbException(10);
        }
    }

    // Writes the event header and returns the transaction id used
    private long writeHeader(BinaryWriter writer, String name) {
        // Every request starts with an "event" tag, its name and a trans_id from nextTransId; the
        // id is returned so sendRequest can pass the same value to transmit.
        long transId = this.nextTransId();
        writer.writeTag("event");
        writer.writeText("name", name);
        writer.writeKey((byte) 7, "trans_id");
        // trans_id is an unsigned 32-bit field: ids from 0 to 4294967295 are written as the int
        // with the same bits, so 4294967295 goes out as -1; ids outside that range throw
        // IllegalArgumentException.
        if (transId >= 0L && transId <= 4294967295L) {
            writer.writeInt((int) transId);
            return transId;
        }
        throw new IllegalArgumentException("[ConvBEBWriter.writeULong] ulong value out of bounds");
    }

    /**
     * IOException becomes status 10 and ParseException status 7, while other exceptions propagate.
     * Any non-zero status is thrown as MbException with that code; only status 0 returns the reply
     * for further reading.
     */
    private final BinaryReader sendRequest(byte[] request, long transId) throws MbException {
        BinaryReader reply = null;
        int status;

        try {
            reply = this.transmit(request, transId, 0L);
            status = reply.field("status").readInt();
        } catch (IOException e) {
            status = 10;
        } catch (Exception e) {
            if (!(e instanceof ParseException)) {
                throw e;
            }
            status = 7;
        }

        if (status != 0) {
            throw new MbException(status);
        } else {
            return reply;
        }
    }

    /**
     * Adds the listener unless already present, then under flagLock sends UpdateSubscription only
     * when the new bit is not yet in eventMask. eventMask changes only after the server accepts,
     * and nothing is sent while disconnected, so a later setter that finds the bit still unset
     * sends it again. Any failure becomes IllegalStateException, with the listener already added.
     */
    private void addListener(Vector vector, Object obj, int mask ) {
        synchronized(vector) {
            if (!vector.contains(obj)) {
                vector.addElement(obj);
            }
        }

        synchronized(this.flagLock) {
            // For example, mask 0x18 with 0x8 is unchanged, so no request is sent; with 0x100 it
            // becomes 0x118 and is sent.
            if ((this.eventMask | mask) != this.eventMask) {
                int newEventMask = this.eventMask | mask;
                try {
                    if (this.isConnected()) {
                        this.checkConnected();
                        BinaryWriter writer = new BinaryWriter();
                        long transId = this.writeHeader(writer, "UpdateSubscription");
                        writer.writeKey((byte) 6, "event_subscriptions");
                        writer.writeInt(newEventMask);
                        writer.finish();
                        byte[] request = writer.buffer.toByteArray();
                        this.sendRequest(request, transId);
                        this.eventMask = newEventMask;
                    }

                } catch (Exception e) {
                    throw new IllegalStateException();
                }
            }

        }

    }

    /**
     * Fetches each listener by index under the vector's lock but calls it outside that lock, and
     * rechecks the size inside the lock to stop if the vector shrank after the loop test. Event 5
     * calls onFailure, 6 onItem, 8 onOpened and 9 onClosed with a TextKey of the result id, 11
     * onNetworkEvent with the status, and 14 onItems with the subscriptions.
     */
    private static void notifyListeners(int eventType, Object[] args, Vector listeners) {
        for(int i = 0; i < listeners.size(); ++i) {
            Object listener;
            synchronized(listeners) {
                if (i >= listeners.size()) {
                    return;
                }

                listener = listeners.elementAt(i);
            }

            try {
                switch(eventType) {
                    case 1:
                        new TextKey((String)args[0]);
                        break;
                    case 2:
                        new TextKey((String)args[0]);
                        break;
                    case 3:
                        new TextKey((String)args[0]);
                        break;
                    case 4:
                        new TextKey((String)args[0]);
                        break;
                    case 5:
                        ((ErrorListener)listener).onFailure((PointToPointMessage)args[0]);
                        break;
                    case 6:
                        ((StanzaListener)listener).onItem((PointToPointMessage)args[0]);
                        break;
                    case 7:
                        ((Integer)args[1]).intValue();
                        break;
                    case 8:
                        ((ChangeListener)listener).onOpened(new TextKey((String)args[0]));
                        break;
                    case 9:
                        ((ChangeListener)listener).onClosed(new TextKey((String)args[0]));
                        break;
                    case 11: {
                        Integer status = (Integer)args[0];
                        Integer reason = (Integer)args[1];
                        NetworkListener stateListener = (NetworkListener)listener;
                        int statusValue = status.intValue();
                        reason.intValue();
                        stateListener.onNetworkEvent(statusValue);
                        break;
                    }
                    case 14: {
                        ItemsListener itemsListener = (ItemsListener)listener;
                        new TextKey((String)args[0]);
                        itemsListener.onItems((Subscription[])args[2]);
                        break;
                    }
                    case 15:
                        new TextKey((String)args[0]);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                // a failing listener must not stop the others
            }
        }

    }

    /**
     * A blank field value reads as null; otherwise it is wrapped in a Jid.
     */
    public static final Jid readNodeId(String fieldName, BinaryReader reader) {
        String value;
        return StringUtil.isBlank(value = reader.field(fieldName).readString()) ? null : new Jid(value);
    }

    /**
     * Writes the Jid's string form, or null text when jid is null.
     */
    public static final void writeNodeId(String fieldName, BinaryWriter writer, Jid jid){
        writer.writeNullableText(fieldName, jid == null ? null : jid.toString());
    }

    /**
     * Sent with required false, so a null appVendor reaches writeAppId instead of failing the null
     * check.
     */
    public final TextKey retrieveSubscribedChannels(){
        return this.sendCommand("RetrieveSubscribedChannels", this.appVendor, false);
    }

    /**
     * Path and toMod must both be non-null or NullPointerException is thrown before any request is
     * built; returns the reference read from the reply.
     */
    public final TextKey subscribeChannel(ResourcePath path, String toMod) {
        return this.sendCommand("SubscribeChannel", new Object[]{path, toMod}, true);
    }

    public final TextKey unsubscribeChannel(ResourcePath path, String toMod) {
        return this.sendCommand("UnsubscribeChannel", new Object[]{path, toMod}, true);
    }

    /**
     * Sends without checking registration; MbException passes through, IOException becomes code 10
     * and anything else code 7.
     */
    public final void setWakeUp(boolean enabled){
        try {
            try {
                BinaryWriter writer = new BinaryWriter();
                long transId = this.writeHeader(writer, "SetWakeUp");
                writer.writeFlag("wakeup", enabled);
                writer.finish();
                byte[] request = writer.buffer.toByteArray();
                this.sendRequest(request, transId);
            } catch (Exception e) {
                MbException error;
                if(e instanceof MbException){
                    error = (MbException)e;
                }else if(e instanceof IOException){
                    error = new MbException(10);
                }else{
                    error = new MbException(7);
                }
                throw error;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * cmdValue is either one value or an Object[] whose elements each branch reads by position.
     * With required set, a null value or null element throws NullPointerException unchanged. After
     * checkInitialized, the name selects the body; an unknown name, a wrong value type or any
     * other non-MbException failure becomes MbException code 7.
     */
    private TextKey sendCommand(String name, Object cmdValue, boolean required) {
        try {
            Object[] values = null;
            if (cmdValue instanceof Object[]) {
                values = (Object[])cmdValue;
            }

            if (required) {
                if (values != null) {
                    for(int i = 0; i < values.length; ++i) {
                        if (values[i] == null) {
                            throw new NullPointerException();
                        }
                    }
                } else if (cmdValue == null) {
                    throw new NullPointerException();
                }
            }

            this.checkInitialized();

            try {
                BinaryWriter writer = new BinaryWriter();
                long transId = this.writeHeader(writer, name);
                // For single-value commands values is null, so those branches read cmdValue; only
                // array commands index values.
                if("DeleteChannel".equalsIgnoreCase(name)){
                    StanzaCodec.writeChannelPath(writer,(ResourcePath)cmdValue);
                } else if ("CreateChannel".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    ChannelConfig config = (ChannelConfig)values[1];
                    writer.writeFlag("cfg_defined", config != null);
                    if (config != null) {
                        StanzaCodec.writeChannelConfig(writer, config);
                    }
                } else if ("ConfigureChannel".equalsIgnoreCase(name)){
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    StanzaCodec.writeChannelConfig(writer, (ChannelConfig)values[1]);
                } else if ("SubscribeChannel".equalsIgnoreCase(name)){
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    StanzaCodec.writeToMod(writer, (String)values[1]);
                } else if ("UnsubscribeChannel".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    StanzaCodec.writeToMod(writer, (String)values[1]);
                } else if ("RetrieveChannelSubscriptions".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)cmdValue);
                } else if ("RetrieveSubscribedChannels".equalsIgnoreCase(name)) {
                    StanzaCodec.writeAppId(writer, (String)cmdValue);
                } else if ("RetrieveChildChannels".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)cmdValue);
                } else if ("RetrieveAffiliations".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)cmdValue);
                } else if ("RetrieveConfiguration".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)cmdValue);
                } else if ("RetrieveMetadata".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)cmdValue);
                } else if ("ModifyAffiliations".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    StanzaCodec.writeAffiliations(writer, (Affiliation[])values[1]);
                } else if ("ModifySubscriptions".equalsIgnoreCase(name)) {
                    StanzaCodec.writeChannelPath(writer, (ResourcePath)values[0]);
                    StanzaCodec.writeItems(writer, (Subscription[])values[1]);
                } else if ("SendReceipt".equalsIgnoreCase(name)) {
                    // Only the recipient is taken from the receipt; the id and module fields are
                    // written as nulls.
                    AddressedMessage receipt = (ReceiptMessage)cmdValue;
                    writeNodeId("to", writer, receipt.to);
                    writer.writeNullableText("receipt_id", null);
                    writer.writeOptionalText("to_app", null);
                    writer.writeOptionalText("to_mod", null);
                    writer.writeOptionalText("from_mod", null);
                } else {
                    throw new IllegalStateException();
                }

                writer.finish();
                byte[] request = writer.buffer.toByteArray();
                return StanzaCodec.readMessageRef(this.sendRequest(request, transId));
            } catch (MbException e) {
                throw e;
            } catch (Exception e) {
                throw new MbException(7);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Looks up or creates the vector for msgId under the table lock, so two parts processed at
     * once share one vector.
     */
    private Vector getPendingList(String msgId, int capacity) {
        Vector list;
        synchronized(this.pendingLists) {
            list = (Vector)this.pendingLists.get(msgId);
            if (list == null) {
                list = new Vector(capacity);
                this.pendingLists.put(msgId, list);
            }
        }

        return list;
    }

    /**
     * IllegalStateException until initialize() has succeeded.
     */
    private final void checkInitialized() {
        if (!this.registered) {
            throw new IllegalStateException();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable leaves as is, checked or not; callers
        // write throw sneakyThrow(t) so the compiler treats that path as ending.
        throw (T) thrown;
    }

}
