/*
 * Matches requests to responses and hands pushes to subscribers. prepareMessage stamps each
 * outgoing message with a new request id. sendRequest records the handler under that id before
 * writing to the channel. received is called by ConnectManager's pipeline, on the I/O thread. It
 * routes a response whose id is pending to that one handler, and any other message to the handlers
 * of its type. Both paths queue the handler calls onto the FX thread with Platform.runLater.
 */
package au.com.bravitro.trademax.client.connect;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.google.inject.Singleton;

import io.netty.channel.Channel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;

/**
 * The conversation with the server over the channel that ConnectManager opened: requests matched to
 * their responses by request id, and pushes handed to the handlers subscribed to their type. Every
 * handler is called on the FX thread.
 */
@Singleton
public class ClientSession {

    /**
     * Starts at zero and is incremented before use, so the first id is 1.
     */
    private final AtomicLong requestIds = new AtomicLong();
    /**
     * An entry is removed by the first response carrying its id, so each response handler runs at
     * most once.
     */
    private final Map<Long, RequestResponseHandler> pending = new ConcurrentHashMap<>();
    private final Map<TCMessage.MessageType, List<MessageHandler>> handlers = new ConcurrentHashMap<>();
    private volatile Channel channel;

    void setChannel(Channel channel) {
        this.channel = channel;
    }

    public TCMessage.Builder prepareMessage(TCMessage.MessageType type) {
        return TCMessage.newBuilder().setMessageType(type).setRequestId(requestIds.incrementAndGet());
    }

    public void sendRequest(TCMessage message, RequestResponseHandler handler) {
        // The handler is stored before the write, so a fast response still finds it. channel stays
        // null until ConnectManager sets it.
        pending.put(message.getRequestId(), handler);
        channel.writeAndFlush(message);
    }

    public void subscribe(TCMessage.MessageType type, MessageHandler handler) {
        // Copy-on-write lists let handlers subscribe or unsubscribe while a dispatch is iterating
        // the same list.
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void unsubscribe(TCMessage.MessageType type, MessageHandler handler) {
        handlers.getOrDefault(type, List.of()).remove(handler);
    }

    void received(TCMessage message) {
        // A message with no request id, or with an id that no request is waiting on, is treated as
        // a push.
        RequestResponseHandler handler = message.hasRequestId() ? pending.remove(message.getRequestId()) : null;
        if (handler != null) {
            Platform.runLater(() -> handler.handleResponse(message));
        } else {
            Platform.runLater(() -> {
                for (MessageHandler pushHandler : handlers.getOrDefault(message.getMessageType(), List.of())) {
                    pushHandler.onMessage(message);
                }
            });
        }
    }
}
