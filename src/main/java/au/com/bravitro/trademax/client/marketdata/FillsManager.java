/*
 * Keeps one shared, observable list of execution-report fills for any number of listeners, using a
 * single server subscription. The first subscribe call sends a fills snapshot request and
 * registers the push handler. Later callers are attached at once. Each push message is merged into
 * the list by fill id, and every registered handler is told which fills were new and which
 * replaced earlier ones. When the last handler leaves, the push subscription is dropped and the
 * next subscribe starts over.
 */
package au.com.bravitro.trademax.client.marketdata;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.MessageHandler;
import au.com.bravitro.trademax.client.connect.RequestResponseHandler;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Guice creates one instance per injector, so every caller shares the same subscription state and
 * fill list.
 */
@Singleton
public class FillsManager {

    private ClientSession clientSession;

    /**
     * True from the first subscribe until the last handler leaves. While it is true, further
     * subscribers do not send another snapshot request.
     */
    private boolean subscribed = false;
    // The first caller while its snapshot request is outstanding: it counts as subscribed.
    private SubscriptionHandler pending;
    /**
     * Handlers that receive push notifications. The pending first handler is not in this list
     * until its snapshot arrives.
     */
    private List<SubscriptionHandler> subscriptions = new ArrayList<SubscriptionHandler>();
    /**
     * The same list object is handed to every handler, so later changes, including the snapshot's
     * setAll, show up there too.
     */
    private ObservableList<MDPExecutionReportFill> fills = FXCollections.observableArrayList();

    @Inject
    public FillsManager(ClientSession clientSession) {
        this.clientSession = clientSession;
    }

    public void subscribe(final SubscriptionHandler handler) {

        if (!subscribed) {
            subscribed = true;
            pending = handler;
            // Set before the response arrives, so that remove() on a waiting handler reaches
            // unsubscribe and clears pending.
            handler.setManager(this);

            // subscribe
            TCMessage.Builder fillsRequest = clientSession.prepareMessage(TCMessage.MessageType.FILLS_REQUEST);
            clientSession.sendRequest(fillsRequest.build(), new RequestResponseHandler() {

                @Override
                public void handleResponse(TCMessage message) {
                    // The first handler is registered only after a SUCCESS response, if it has not
                    // left meanwhile. On any other status it leaves, so that with no handler left
                    // the push subscription is dropped and the next caller asks again.
                    if (message.getResponseStatus() == TCMessage.ResponseStatus.SUCCESS && pending == handler) {
                        pending = null;
                        fills.setAll(message.getFillsResponse().getFillsList());
                        onSubscribe(handler);
                    } else {
                        unsubscribe(handler);
                    }
                }
            });

            // Registered right after the request is sent, without waiting for its response.
            clientSession.subscribe(TCMessage.MessageType.FILLS_UPDATE, fillsUpdateHandler);
        } else {
            // A later caller is attached at once with the shared list, which may still be empty if
            // the first snapshot has not arrived.
            onSubscribe(handler);
        }

    }

    public void unsubscribe(SubscriptionHandler handler) {
        // Removing an unregistered handler does nothing. Only removing the last handler, with no
        // first handler still waiting for its snapshot, drops the push subscription.
        boolean removed = subscriptions.remove(handler) || handler == pending;
        if (handler == pending) {
            pending = null;
        }

        if (removed && subscriptions.isEmpty() && pending == null) {
            subscribed = false;

            // unsubscribe
            clientSession.unsubscribe(TCMessage.MessageType.FILLS_UPDATE, fillsUpdateHandler);
        }
    }

    private void onSubscribe(SubscriptionHandler handler) {
        handler.setManager(this);
        subscriptions.add(handler);
        handler.onSubscribe(fills);
    }

    /**
     * Merges one push into the list. For example, a push of ids A and B where only A is held gives
     * newFills [B] and updatedFills [A].
     */
    private final MessageHandler fillsUpdateHandler = new MessageHandler() {
        @Override
        public void onMessage(TCMessage message) {
            List<MDPExecutionReportFill> pushedFills = message.getFillsUpdate().getFillsList();
            List<MDPExecutionReportFill> newFills = new ArrayList<MDPExecutionReportFill>();
            List<MDPExecutionReportFill> updatedFills = new ArrayList<MDPExecutionReportFill>();

            for (MDPExecutionReportFill pushedFill : pushedFills) {
                MDPExecutionReportFill fill = getFill(pushedFill.getId());
                if (fill != null) {
                    // The old entry is removed and the pushed copy is appended below, so an
                    // updated fill moves to the end of the list.
                    fills.remove(fill);
                    updatedFills.add(pushedFill);
                } else {
                    newFills.add(pushedFill);
                }

                fills.add(pushedFill);
            }

            // All new-fill callbacks run before any updated-fill callback. A handler gets neither
            // callback for an empty group.
            if (!newFills.isEmpty()) {
                for (SubscriptionHandler subscription : subscriptions) {
                    subscription.onNewFills(newFills);
                }
            }

            if (!updatedFills.isEmpty()) {
                for (SubscriptionHandler subscription : subscriptions) {
                    subscription.onFillsUpdated(updatedFills);
                }
            }
        }
    };

    /**
     * Linear scan by id that returns the first match, or null if none matches. Each pushed fill
     * costs one pass over the list.
     */
    private MDPExecutionReportFill getFill(String id) {
        for (MDPExecutionReportFill fill : fills) {
            if (fill.getId().equals(id)) {
                return fill;
            }
        }
        return null;
    }

    public static abstract class SubscriptionHandler {
        private FillsManager manager;

        void setManager(FillsManager manager) {
            this.manager = manager;
        }

        public abstract void onSubscribe(List<MDPExecutionReportFill> fills);
        public abstract void onNewFills(List<MDPExecutionReportFill> newFills);
        public abstract void onFillsUpdated(List<MDPExecutionReportFill> updatedFills);

        /**
         * Does nothing on a handler that was never passed to subscribe, because its manager is
         * still null.
         */
        public void remove() {
            if (manager != null) {
                manager.unsubscribe(this);
            }
        }
    }
}
