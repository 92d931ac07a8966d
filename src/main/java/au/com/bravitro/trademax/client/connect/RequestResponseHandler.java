package au.com.bravitro.trademax.client.connect;

import com.dionglobal.trademax.client.protocol.TCMessage;

/**
 * Receives the response to one request, on the FX thread.
 */
public interface RequestResponseHandler {

    void handleResponse(TCMessage message);
}
