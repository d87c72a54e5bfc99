/*
 * Holds a subscriber, app name, module, state and channel. The constructor allows only states 0, 1
 * and 2. equals compares all five fields, and hashCode folds them together with a factor of 31.
 */
package unnamed;

public final class Subscription {
    public Jid subscriber;

    public String appName;

    public String module;

    public short state;

    public ResourcePath channel;

    public Subscription(Jid subscriber, String appName, String module, short state, ResourcePath channel) {
        this.subscriber = subscriber;
        this.appName = appName;
        this.module = module;
        this.channel = channel;
        // Fields are assigned first; any other state, such as 3 or -1, then throws
        // IllegalArgumentException.
        switch (state) {
            case 0:
            case 1:
            case 2:
                this.state = state;
                return;
        }
        throw new IllegalArgumentException();
    }

    public final String toString() {
        // Output order is state, app, channel, mod, subscriber, with commas between them.
        StringBuffer result = new StringBuffer();
        result.append("Subscription[");
        result.append("state=").append(this.state).append(',');
        result.append("app=").append(this.appName).append(',');
        result.append("channel=").append(this.channel).append(',');
        result.append("mod=").append(this.module).append(',');
        result.append("subscriber=").append(this.subscriber);
        result.append("]");
        return result.toString();
    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Subscription other = (Subscription)obj;
        // state is compared directly, and the four reference fields go through
        // NamedValue.objectsEqual.
        if (this.state == other.state && NamedValue.objectsEqual(this.subscriber, other.subscriber) &&
                NamedValue.objectsEqual(this.module, other.module) && NamedValue.objectsEqual(this.appName, other.appName) &&
                NamedValue.objectsEqual(this.channel, other.channel))
            return true;
        return false;
    }

    public final int hashCode() {
        // Folds subscriber, appName, module, state and channel in that order, multiplying the
        // running value by 31 before each addition.
        int result = this.subscriber.hashCode();
        result = 31 * result + this.appName.hashCode();
        result = 31 * result + this.module.hashCode();
        result = 31 * result + this.state;
        return 31 * result + this.channel.hashCode();
    }
}
