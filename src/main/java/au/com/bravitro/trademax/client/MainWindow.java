/*
 * Builds the main window's layout once, when it is first injected, and puts it on a stage only
 * after login. Menu items call their provider or factory on every click, so each click asks for a
 * widget or presenter again. Open and completed orders tabs instead share one WidgetContext per
 * kind. show() loads the order data and the permitted order types, then enables or disables the
 * order pad item from the user's permission. Notifications arrive from the event bus and are added
 * to the top of the list at the bottom of the window.
 */
package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.events.ShowNotificationEvent;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.security.ClientPermission;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.AbstractWidgetWithInstrumentSearch;
import au.com.bravitro.trademax.client.widget.WidgetContext;
import au.com.bravitro.trademax.client.widget.alerts.AlertsPresenter;
import au.com.bravitro.trademax.client.widget.fills.FillsWidget;
import au.com.bravitro.trademax.client.widget.fills.history.FillsHistoryWidget;
import au.com.bravitro.trademax.client.widget.mfa.MFASetupPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenterFactory;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;
import au.com.bravitro.trademax.client.widget.orders.AbstractSimpleOrdersTabView;
import au.com.bravitro.trademax.client.widget.orders.completed.CompletedOrdersPresenter;
import au.com.bravitro.trademax.client.widget.orders.open.OpenOrdersPresenter;

import com.dionglobal.trademax.common.version.Version;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * The window after login: a menu that opens the widgets as tabs and the dialogs, and the
 * notification area that shows every ShowNotificationEvent.
 */
@Singleton
public class MainWindow {

    /**
     * Besides holding the layout, root is the owner passed to each dialog's start.
     */
    private final BorderPane root = new BorderPane();
    private final TabPane tabs = new TabPane();
    /**
     * Backs the notification ListView, with the newest entry at index 0.
     */
    private final ObservableList<String> notifications = FXCollections.observableArrayList();
    private final SceneFactory sceneFactory;
    private final OrdersData ordersData;
    private final PermittedOrderTypesCache permittedOrderTypesCache;
    private final AppContext appContext;
    /**
     * Kept as a field so that show() can set its disabled state once the user is known.
     */
    private final MenuItem marketDirectOrderPad;
    // one per kind of orders tab, so that a tab opened again reads back the flags its view stored
    private final WidgetContext openOrdersContext = new WidgetContext();
    private final WidgetContext completedOrdersContext = new WidgetContext();

    @Inject
    public MainWindow(SceneFactory sceneFactory, EventBus eventBus, MarketData marketData, OrdersData ordersData,
                      PermittedOrderTypesCache permittedOrderTypesCache, AppContext appContext,
                      Provider<FillsWidget> fills, Provider<FillsHistoryWidget> fillsHistory,
                      Provider<OpenOrdersPresenter> openOrders, Provider<CompletedOrdersPresenter> completedOrders,
                      OrderPadPresenterFactory orderPads, Provider<AlertsPresenter> alerts,
                      Provider<MFASetupPresenter> mfaSetup) {
        this.sceneFactory = sceneFactory;
        this.ordersData = ordersData;
        this.permittedOrderTypesCache = permittedOrderTypesCache;
        this.appContext = appContext;
        // Registered in the constructor, so notifications posted before show() are already
        // gathered into the list.
        eventBus.register(this);

        Menu widgets = new Menu("Widgets");
        widgets.getItems().addAll(
                item("Fills", () -> open(fills.get())),
                item("Fills History", () -> open(fillsHistory.get())),
                item("Open Orders", () -> open("Open Orders", openOrders.get().getView(), openOrdersContext)),
                item("Completed Orders", () -> open("Completed Orders", completedOrders.get().getView(), completedOrdersContext)));
        // Each click asks the factory for a new presenter, which opens over root.
        marketDirectOrderPad = item("Market Direct Order Pad", () -> orderPads.getMarketDirectOrderPadPresenter().start(root));
        Menu trading = new Menu("Trading");
        trading.getItems().addAll(
                marketDirectOrderPad,
                item("Alerts", () -> alerts.get().start(root)),
                item("Two-Factor Authentication", () -> mfaSetup.get().start(root)));
        root.setTop(new MenuBar(widgets, trading));
        root.setCenter(tabs);
        ListView<String> notificationArea = new ListView<>(notifications);
        notificationArea.setId("notifications");
        // Preferred height of 90 pixels leaves a few notification rows visible under the tabs.
        notificationArea.setPrefHeight(90);
        root.setBottom(notificationArea);
    }

    public void show(Stage stage) {
        // These loads are here rather than in the constructor, so they run only once a login has
        // succeeded.
        ordersData.load();
        permittedOrderTypesCache.load();
        // as OpenOrdersView disables New: read once the user has logged in
        marketDirectOrderPad.setDisable(!appContext.isPermitted(ClientPermission.TRADE_ACCESS_ORDER_ENTRY));
        stage.setTitle(String.format("TradeCentre %s", Version.getVersion()));
        stage.setScene(sceneFactory.createScene(root));
        stage.setWidth(1200);
        stage.setHeight(800);
        stage.show();
    }

    public ObservableList<String> getNotifications() {
        return notifications;
    }

    @Subscribe
    public void onNotification(ShowNotificationEvent event) {
        // Example: the title "Order" and the message "Filled" at 14:03:07 give "14:03:07  Order:
        // Filled"; a null title gives "14:03:07  Filled".
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        // Inserting at 0 keeps the newest notification at the top of the list.
        notifications.add(0, time + "  " + (event.getTitle() == null ? "" : event.getTitle() + ": ") + event.getMessage());
    }

    private static MenuItem item(String text, Runnable action) {
        MenuItem item = new MenuItem(text);
        item.setOnAction(event -> action.run());
        return item;
    }

    /**
     * The widget sees viewWillShow before its node joins the tab pane and viewDidShow after the
     * tab is added and selected. Closing the tab calls viewDidHide and then destroy.
     */
    private void open(AbstractWidgetWithInstrumentSearch widget) {
        widget.viewWillShow();
        Tab tab = addTab(widget.getTitle(), widget.getNode());
        // The tab text follows the subtitle: the title "Fills" with the subtitle "ABC" reads
        // "Fills - ABC", and a null subtitle falls back to the bare title.
        tab.textProperty().bind(widget.getSubTitleProperty().map(sub -> widget.getTitle() + " - " + sub).orElse(widget.getTitle()));
        // The widget's extra buttons sit in the tab header as its graphic.
        tab.setGraphic(new HBox(widget.getAdditionalButtons().toArray(new Node[0])));
        tab.setOnClosed(event -> {
            widget.viewDidHide();
            widget.destroy();
        });
        widget.viewDidShow();
    }

    /**
     * The shared context is given before the node is added, so the view can read flags stored by
     * an earlier tab of the same kind.
     */
    private void open(String title, AbstractSimpleOrdersTabView<?, ?> view, WidgetContext widgetContext) {
        view.initWidgetContext(widgetContext);
        addTab(title, view.asNode());
    }

    /**
     * Every new tab is also selected, which brings it to the front.
     */
    private Tab addTab(String title, Node content) {
        Tab tab = new Tab(title, content);
        tabs.getTabs().add(tab);
        tabs.getSelectionModel().select(tab);
        return tab;
    }
}
