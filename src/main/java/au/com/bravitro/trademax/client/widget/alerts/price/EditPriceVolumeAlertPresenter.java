/*
 * Drives the price/volume alert dialog. edit keeps an existing alert's id and fills the view. On
 * save, the view builds a new alert proxy and passes it here. save sends the alert as an add when
 * no id was kept and as an update otherwise. On success it closes the dialog and calls the
 * callback.
 */
package au.com.bravitro.trademax.client.widget.alerts.price;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.service.AlertManagementContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;
import com.google.inject.Provider;

/** Adds a price/volume alert, or updates the one given to edit(alert). */
public class EditPriceVolumeAlertPresenter extends AbstractDialogFXPresenter<EditPriceVolumeAlertView> {

    private final Provider<AlertManagementContext> contextProvider;
    private Callback callback;
    /**
     * Stays null until edit is called, and null selects the add path in save.
     */
    private Integer id;

    @Inject
    public EditPriceVolumeAlertPresenter(EditPriceVolumeAlertView view, SceneFactory sceneFactory,
            Provider<AlertManagementContext> contextProvider) {
        super(view, sceneFactory);
        this.contextProvider = contextProvider;
    }

    public EditPriceVolumeAlertPresenter edit(AlertProxy alert) {
        id = alert.idProperty().get();
        getView().show(alert);
        return this;
    }

    public EditPriceVolumeAlertPresenter callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void save(AlertProxy alert) {
        // The view's proxy arrives without an id, so the kept id is copied onto it here.
        alert.idProperty().set(id);
        AlertManagementContext context = contextProvider.get();
        (id == null ? context.addAlert(alert) : context.updateAlert(alert)).fire(new AbstractReceiver<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Runs only in onSuccess, so the dialog closes only once the server has accepted
                // the change.
                dismiss();
                callback.done();
            }
        });
    }

    public interface Callback {
        void done();
    }
}
