package au.com.bravitro.trademax.client.context;

/**
 * One call on a service context, sent to the server when fired.
 */
public interface Request<T> {

    void fire(AbstractReceiver<T> receiver);
}
