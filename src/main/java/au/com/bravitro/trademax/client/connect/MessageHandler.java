package au.com.bravitro.trademax.client.connect;

import com.dionglobal.trademax.client.protocol.TCMessage;

/**
 * Receives the pushes of one message type, on the FX thread.
 */
public interface MessageHandler {

    void onMessage(TCMessage message);
}
