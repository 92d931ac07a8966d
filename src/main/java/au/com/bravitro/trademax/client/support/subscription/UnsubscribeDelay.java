package au.com.bravitro.trademax.client.support.subscription;

/**
 * How long a key stays subscribed after its last subscriber has gone, so a quick re-subscribe
 * does not go back to the server.
 */
public enum UnsubscribeDelay {
    THIRTY_SECONDS(30000L);

    private final long millis;

    UnsubscribeDelay(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
