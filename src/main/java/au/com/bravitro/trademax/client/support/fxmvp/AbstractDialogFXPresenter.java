/*
 * Base for presenters that own a view and put it in a new stage on each start, with hooks for
 * subclasses just before the stage shows and just after.
 */
package au.com.bravitro.trademax.client.support.fxmvp;

import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Presents its view in a modal dialog: start shows it over the owner's window, dismiss closes it,
 * and onStop runs once it has closed.
 */
public abstract class AbstractDialogFXPresenter<V extends AbstractFXView<?>> {

    private final V view;
    private final SceneFactory sceneFactory;
    private Stage stage;

    /**
     * The view's presenter type is erased here, so the cast lets this base register itself as the
     * view's presenter.
     */
    @SuppressWarnings("unchecked")
    protected AbstractDialogFXPresenter(V view, SceneFactory sceneFactory) {
        this.view = view;
        this.sceneFactory = sceneFactory;
        ((AbstractFXView<Object>) view).setPresenter(this);
    }

    public void start(Node owner) {
        stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        // With no owner node, or one not yet in a scene, the dialog opens with no owner window.
        if (owner != null && owner.getScene() != null) {
            stage.initOwner(owner.getScene().getWindow());
        }
        stage.setScene(sceneFactory.createScene((Parent) view.asNode()));
        // Any close, whether through dismiss or the window's own controls, hides the stage and so
        // runs onStop.
        stage.setOnHidden(event -> onStop());
        // Runs before show, so subclasses can still set stage options that must be set before the
        // stage is shown.
        configureDialogStage(stage);
        stage.show();
        viewDidShow();
    }

    protected void configureDialogStage(Stage stage) {
    }

    protected void viewDidShow() {
    }

    public void onStop() {
    }

    public V getView() {
        return view;
    }

    /**
     * Only valid after start, because the stage is null until then.
     */
    public void dismiss() {
        stage.hide();
    }
}
