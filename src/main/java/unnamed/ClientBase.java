package unnamed;

import java.io.IOException;

/**
 * ServiceConnection with 32-bit trans_ids and replies read field by field.
 */
public abstract class ClientBase extends ServiceConnection {
    private long transId;

    public ClientBase(String url, String version, String[] eventNames) {
        super(url, version, eventNames);
    }

    public void initVersion() throws IOException {
        connect();
    }

    /**
     * 1 up to 4294967295, then 1 again.
     */
    protected synchronized long nextTransId() {
        this.transId = this.transId >= 4294967295L ? 1 : this.transId + 1;
        return this.transId;
    }

    /**
     * Waits for the reply without a time limit (timeout is not used); a reply to another request
     * becomes IOException.
     */
    protected BinaryReader transmit(byte[] request, long transId, long timeout) throws IOException {
        try {
            return new BinaryReader(sendRequest(request, (int) transId));
        } catch (MessageException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Sends Subscribe, with the key when not null, and waits for its status; a status other than 0
     * becomes IOException.
     */
    protected void subscribeTo(String key) throws IOException {
        long transId = nextTransId();
        BinaryWriter writer = new BinaryWriter();
        writer.writeTag("event");
        writer.writeText("name", "Subscribe");
        writer.writeKey((byte) 7, "trans_id");
        writer.writeInt((int) transId);
        if (key != null)
            writer.writeText("key", key);
        writer.finish();
        int status = transmit(writer.buffer.toByteArray(), transId, 0L).field("status", 6).readInt();
        if (status != 0)
            throw new IOException("Subscribe " + key + ": status " + status);
    }

    protected final void onMessage(byte[] data) {
        try {
            handleMessage(data);
        } catch (Throwable t) {
            // an event that cannot be read reaches no listener
        }
    }

    protected abstract void handleMessage(byte[] data) throws IOException, ParseException;
}
