package au.com.bravitro.trademax.client.widget.alerts.price;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.service.AlertManagementContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javafx.stage.Stage;

/**
 * Dialog presenter that creates a price/volume alert, or edits one when edit(alert) was called.
 * The dialog closes and the callback runs once the server has accepted the alert.
 */
public class EditPriceVolumeAlertPresenter extends AbstractDialogFXPresenter<EditPriceVolumeAlertView> {

    private final Provider<AlertManagementContext> contextProvider;
    private Callback callback;
    /** The alert being edited; null for a new alert. */
    private AlertProxy alert;

    @Inject
    public EditPriceVolumeAlertPresenter(EditPriceVolumeAlertView view, SceneFactory sceneFactory,
            Provider<AlertManagementContext> contextProvider) {
        super(view, sceneFactory);
        this.contextProvider = contextProvider;
    }

    /**
     * Opens the dialog on an existing alert instead of a new one.
     */
    public EditPriceVolumeAlertPresenter edit(AlertProxy alert) {
        this.alert = alert;
        getView().showAlert(alert);
        return this;
    }

    public EditPriceVolumeAlertPresenter callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle(alert == null ? "New Price/Volume Alert" : "Edit Price/Volume Alert");
    }

    @Override
    public void onStop() {
        getView().destroy();
        super.onStop();
    }

    /**
     * Called by the view once its fields are valid.
     */
    public void doSave() {
        AbstractReceiver<Void> receiver = new AbstractReceiver<Void>(getView().asNode()) {
            @Override
            public void onSuccess(Void response) {
                dismiss();
                if (callback != null) {
                    callback.done();
                }
            }
        };
        if (alert == null) {
            contextProvider.get().addAlert(getView().getAlert(null)).fire(receiver);
        } else {
            contextProvider.get().updateAlert(getView().getAlert(alert)).fire(receiver);
        }
    }

    public void doCancel() {
        dismiss();
    }

    public interface Callback {
        void done();
    }
}
