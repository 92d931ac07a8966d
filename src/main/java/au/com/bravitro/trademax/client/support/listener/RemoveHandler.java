/*
 * Undoes one registration, such as a map listener added through ListenerUtils.
 */
package au.com.bravitro.trademax.client.support.listener;

public interface RemoveHandler {

    void remove();
}
