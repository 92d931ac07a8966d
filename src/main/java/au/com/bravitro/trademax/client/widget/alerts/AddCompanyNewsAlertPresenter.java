/*
 * Backs a dialog for creating a company news alert: the view builds the alert from its inputs, and
 * doSave sends it through an AlertManagementContext from the provider. Only after the server
 * reports success is dismiss called and the optional callback run. The callback is set through the
 * fluent callback method, which returns this so it can be chained before start, as AlertsPresenter
 * does.
 */
package au.com.bravitro.trademax.client.widget.alerts;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.service.AlertManagementContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class AddCompanyNewsAlertPresenter extends AbstractDialogFXPresenter<AddCompanyNewsAlertView> {

    private final Provider<AlertManagementContext> contextProvider;
    private Callback callback;

    @Inject
    public AddCompanyNewsAlertPresenter(AddCompanyNewsAlertView view, SceneFactory sceneFactory, Provider<AlertManagementContext> contextProvider) {
        super(view, sceneFactory);
        this.contextProvider = contextProvider;
    }

    @Override
    public void onStop() {
        // The view's suggest box is torn down before the superclass stop logic runs, so the view
        // cannot build or save an alert after this.
        getView().destroy();

        super.onStop();
    }

    public void doSave() {
        AlertProxy alert = getView().getAlert();
        contextProvider.get()
                .addAlert(alert)
                .fire(new AbstractReceiver<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        dismiss();

                        // callback stays null when none was set, and then nothing is notified.
                        if (callback != null) callback.done();
                    }
                });
    }

    public void doCancel() {
        dismiss();
    }

    public AddCompanyNewsAlertPresenter callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public static interface Callback {
        void done();
    }


}
