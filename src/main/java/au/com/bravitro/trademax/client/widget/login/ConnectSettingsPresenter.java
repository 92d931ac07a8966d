/*
 * Edits the connection settings in a dialog. The constructor loads the current settings into the
 * view. save writes the view's values back, persists them and closes the dialog. Cancelling
 * through the view only dismisses, leaving the settings object untouched.
 */
package au.com.bravitro.trademax.client.widget.login;

import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;

import javafx.stage.Stage;

/** The servers the login tries, saved for the next login. */
public class ConnectSettingsPresenter extends AbstractDialogFXPresenter<ConnectSettingsView> {

    private final ClientSettings clientSettings;

    @Inject
    public ConnectSettingsPresenter(ConnectSettingsView view, SceneFactory sceneFactory, ClientSettings clientSettings) {
        super(view, sceneFactory);
        this.clientSettings = clientSettings;
        // Filled once, at construction, so the view shows the settings as they were when this
        // presenter was made.
        view.show(clientSettings);
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle("Connection Settings");
    }

    public void save() {
        // Storing must come before save, so that the values persisted are the edited ones.
        getView().store(clientSettings);
        clientSettings.save();
        dismiss();
    }
}
