package au.com.bravitro.trademax.client.support;

/**
 * Something that holds listeners or subscriptions to release when it is no longer used.
 */
public interface Disposable {

    void dispose();
}
