/*
 * Shows the two-factor setup view in a fixed-size dialog with a title, and lets the view close
 * that dialog. The constructor passes the view its context provider and event bus, which also
 * starts the view's first server query.
 */
package au.com.bravitro.trademax.client.widget.mfa;

import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Provider;

import javafx.stage.Stage;

public class MFASetupPresenter extends AbstractDialogFXPresenter<MFASetupView> {

	@Inject
	public MFASetupPresenter(MFASetupView view, SceneFactory sceneFactory,
			Provider<ClientContext> clientContextProvider, EventBus eventBus) {
		super(view, sceneFactory);
		// The view is built with a no-argument constructor, so its dependencies arrive here, after
		// the superclass has been set up.
		view.init(clientContextProvider, eventBus);
	}

	@Override
	protected void configureDialogStage(Stage dialogStage) {
		dialogStage.setResizable(false);
		dialogStage.setTitle("Configure Two-Factor Authentication");
	}

	public void close() {
		dismiss();
	}
}
