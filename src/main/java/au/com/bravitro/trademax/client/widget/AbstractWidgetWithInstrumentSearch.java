package au.com.bravitro.trademax.client.widget;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionWrapper;

import com.google.inject.Provider;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * Base of the widgets that follow the instrument of their context: a new instrument id subscribes
 * the instrument and, while the widget has a node, hands it to onInstrumentChanged when it arrives
 * (null for no id). refresh() hands the current one over again.
 */
public abstract class AbstractWidgetWithInstrumentSearch {

    private final WidgetType widgetType;
    private final SubscriptionWrapper<InstrumentId, Instrument> instrumentSubscription;
    private final StringProperty subTitle = new SimpleStringProperty();
    private WidgetContext context;
    private Instrument instrument;

    protected AbstractWidgetWithInstrumentSearch(WidgetType widgetType, Provider<ClientContext> clientContextProvider,
            InstrumentSubscriptionManager instrumentSubscriptionManager) {
        this.widgetType = widgetType;
        this.instrumentSubscription = new SubscriptionWrapper<>(instrumentSubscriptionManager);
    }

    /** Follows the given context, or a new one for null. */
    protected void initWidget(WidgetContext context) {
        this.context = context != null ? context : new WidgetContext();
        this.context.instrumentIdProperty().addListener((o, old, id) -> instrumentIdChanged(id));
        instrumentIdChanged(this.context.instrumentIdProperty().get());
    }

    private void instrumentIdChanged(InstrumentId instrumentId) {
        instrumentSubscription.unsubscribe();
        instrument = null;
        if (instrumentId == null) {
            refresh();
        } else {
            instrumentSubscription.subscribe(instrumentId, (id, arrived) -> {
                // late deliveries for an id no longer chosen are dropped
                if (id.equals(context.instrumentIdProperty().get()) && arrived != instrument) {
                    instrument = arrived;
                    refresh();
                }
            });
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

    /** Nothing while a chosen instrument is on its way; its arrival calls onInstrumentChanged. */
    public void refresh() {
        if (getNode() != null && (context.instrumentIdProperty().get() == null || instrument != null)) {
            onInstrumentChanged(instrument);
        }
    }

    public void viewWillShow() {
    }

    public void viewDidShow() {
    }

    public void viewDidHide() {
    }

    public void destroy() {
        instrumentSubscription.unsubscribe();
    }

    public abstract Node getNode();

    public List<Node> getAdditionalButtons() {
        return List.of();
    }

    public boolean hasHeaderSearch() {
        return true;
    }

    protected abstract void onInstrumentChanged(Instrument instrument);
}
