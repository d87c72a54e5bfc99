package unnamed;

/**
 * An item pushed to the app (PointToPoint or PubSub event): its payload and when it arrived.
 */
final class PointToPointMessage implements Stanza {
    private MessagePayload payload;
    private long timestamp;

    /**
     * The layout is the same in every protocol version, so the version is not used.
     */
    final void read(BinaryReader reader, int[] protocolVersion) {
        this.payload = StanzaCodec.readPayload(reader);
        this.timestamp = System.currentTimeMillis();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final MessagePayload getExtension() {
        return this.payload;
    }
}
