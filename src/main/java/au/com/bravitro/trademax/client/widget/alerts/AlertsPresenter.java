/*
 * Drives the list of market alerts. When the view first shows, it hands the view a shared
 * observable list and fills it from the server, and later changes go through
 * AlertManagementContext. New and edit actions open a child dialog presenter whose callback
 * triggers a refresh when it finishes, while activate and deactivate refetch after the server
 * succeeds. Deletion instead removes the item locally once the server confirms, with no refetch.
 * Because the view shows this list instance directly, replacing its contents updates the table.
 */
package au.com.bravitro.trademax.client.widget.alerts;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.service.AlertManagementContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.alerts.price.EditPriceVolumeAlertPresenter;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Stage;

public class AlertsPresenter extends AbstractDialogFXPresenter<AlertsView> {
    private final Provider<AlertManagementContext> contextProvider;

    /**
     * Created once in the constructor and only mutated after that, so the table bound to it in
     * viewDidShow follows every clear, setAll and remove.
     */
    private final ObservableList<AlertProxy> alerts;
    private final Provider<EditPriceVolumeAlertPresenter> editAlertPresenterProvider;
    private final Provider<AddCompanyNewsAlertPresenter> addCompanyNewsAlertPresenterProvider;

    @Inject
    public AlertsPresenter(AlertsView view, SceneFactory sceneFactory,
                           Provider<AlertManagementContext> contextProvider,
                           Provider<EditPriceVolumeAlertPresenter> editAlertPresenterProvider, Provider<AddCompanyNewsAlertPresenter> addCompanyNewsAlertPresenterProvider) {
        super(view, sceneFactory);
        this.alerts = FXCollections.observableArrayList();
        this.contextProvider = contextProvider;
        this.editAlertPresenterProvider = editAlertPresenterProvider;
        this.addCompanyNewsAlertPresenterProvider = addCompanyNewsAlertPresenterProvider;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle("Market Alerts");
    }

    @Override
    protected void viewDidShow() {
        // The list is attached before the request is fired, so the table is bound even while the
        // first response is pending.
        getView().setAlerts(alerts);
        refreshFromServer();
    }

    private void refreshFromServer() {
        contextProvider.get()
                .getAlerts()
                .fire(new AbstractReceiver<List<AlertProxy>>() {
                    @Override
                    public void onSuccess(List<AlertProxy> response) {
                        // The selected id is read before clear because clearing the list drops the
                        // table's selection; the response's objects are then matched by id, not by
                        // object identity, to restore it.
                        Integer previousSelectionId = getView().getSelectedAlertId();
                        alerts.clear();
                        alerts.setAll(response);
                        getView().selectAlertById(previousSelectionId);
                    }
                });
    }

    /**
     * Opens the price/volume editor with no alert given, and refreshes when it reports done.
     */
    public void newPriceVolumeAlert() {
        editAlertPresenterProvider.get()
                .callback(new EditPriceVolumeAlertPresenter.Callback() {
                    @Override
                    public void done() {
                        refreshFromServer();
                    }
                })
                .start(getView().asNode());
    }

    public void newCompanyNewsAlert() {
        addCompanyNewsAlertPresenterProvider.get()
                .callback(new AddCompanyNewsAlertPresenter.Callback() {
                    @Override
                    public void done() {
                        refreshFromServer();
                    }
                })
                .start(getView().asNode());
    }

    public void editAlert(final AlertProxy selectedItem) {
        // Same editor as newPriceVolumeAlert, with edit called on the selected alert before
        // callback and start.
        editAlertPresenterProvider.get()
                .edit(selectedItem)
                .callback(new EditPriceVolumeAlertPresenter.Callback() {
                    @Override
                    public void done() {
                        refreshFromServer();
                    }
                })
                .start(getView().asNode());
    }

    public void deleteAlert(final AlertProxy selectedItem) {
        // The server is addressed by the alert's id, while the local removal below uses the proxy
        // object itself.
        contextProvider.get()
                .removeAlert(selectedItem.idProperty().getValue())
                .fire(new AbstractReceiver<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        alerts.remove(selectedItem);
                    }
                });
    }

    public void activateAlert(AlertProxy selectedItem) {
        contextProvider.get()
                .activateAlert(selectedItem.idProperty().getValue())
                .fire(new AbstractReceiver<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        refreshFromServer();
                    }
                });
    }

    public void deactivateAlert(AlertProxy selectedItem) {
        contextProvider.get()
                .deactivateAlert(selectedItem.idProperty().getValue())
                .fire(new AbstractReceiver<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        refreshFromServer();
                    }
                });
    }

    public void done() {
        dismiss();
    }
}
