package au.com.bravitro.trademax.client.widget;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionWrapper;

import com.google.inject.Provider;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * Base of the widgets that follow one instrument, kept in the widget context. Changing the
 * context's instrument id subscribes the instrument and hands it to onInstrumentChanged once it
 * arrives (null for no instrument). Nothing is handed over while the widget has no node (hidden);
 * refresh() reruns onInstrumentChanged with the current instrument, as the widgets do on show.
 */
public abstract class AbstractWidgetWithInstrumentSearch {

    private final WidgetType widgetType;
    private final SubscriptionWrapper<InstrumentId, Instrument> instrumentSubscription;
    private final StringProperty subTitle = new SimpleStringProperty(this, "subTitle");

    private final ChangeListener<InstrumentId> instrumentIdListener = new ChangeListener<InstrumentId>() {
        @Override
        public void changed(ObservableValue<? extends InstrumentId> observable, InstrumentId oldId, InstrumentId newId) {
            instrumentIdChanged(newId);
        }
    };

    private WidgetContext context;
    /** The instrument of the context's current id; null while none is chosen or it has not arrived. */
    private Instrument instrument;

    protected AbstractWidgetWithInstrumentSearch(WidgetType widgetType, Provider<ClientContext> clientContextProvider,
            InstrumentSubscriptionManager instrumentSubscriptionManager) {
        this.widgetType = widgetType;
        this.instrumentSubscription = new SubscriptionWrapper<>(instrumentSubscriptionManager);
    }

    /**
     * Uses the given context, or a new empty one for null, and follows its instrument id.
     */
    protected void initWidget(WidgetContext context) {
        if (this.context != null) {
            this.context.instrumentIdProperty().removeListener(instrumentIdListener);
        }
        this.context = context != null ? context : new WidgetContext();
        this.context.instrumentIdProperty().addListener(instrumentIdListener);
        instrumentIdChanged(this.context.instrumentIdProperty().get());
    }

    private void instrumentIdChanged(final InstrumentId instrumentId) {
        instrumentSubscription.unsubscribe();
        instrument = null;
        if (instrumentId == null) {
            deliver(null);
            return;
        }
        instrumentSubscription.subscribe(instrumentId, new Subscriber<InstrumentId, Instrument>() {
            @Override
            public void subscribed(InstrumentId id, Instrument arrived) {
                // A late delivery for an id that is no longer chosen is dropped.
                if (!id.equals(context.instrumentIdProperty().get()) || arrived == instrument) {
                    return;
                }
                instrument = arrived;
                deliver(arrived);
            }
        });
    }

    private void deliver(Instrument instrument) {
        if (getNode() != null) {
            onInstrumentChanged(instrument);
        }
    }

    public WidgetContext getContext() {
        return context;
    }

    public StringProperty getSubTitleProperty() {
        return subTitle;
    }

    public String getTitle() {
        return widgetType.getTitle();
    }

    /**
     * Reruns onInstrumentChanged with the current instrument. While a chosen instrument is still
     * on its way nothing happens; its arrival runs onInstrumentChanged.
     */
    public void refresh() {
        if (context.instrumentIdProperty().get() == null || instrument != null) {
            deliver(instrument);
        }
    }

    public void viewWillShow() {
    }

    public void viewDidShow() {
    }

    public void viewDidHide() {
    }

    public void destroy() {
        context.instrumentIdProperty().removeListener(instrumentIdListener);
        instrumentSubscription.unsubscribe();
        instrument = null;
    }

    public abstract Node getNode();

    public List<Node> getAdditionalButtons() {
        return Collections.emptyList();
    }

    public boolean hasHeaderSearch() {
        return true;
    }

    protected abstract void onInstrumentChanged(Instrument instrument);
}
