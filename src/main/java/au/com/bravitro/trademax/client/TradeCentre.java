package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.security.ClientRealm;
import au.com.bravitro.trademax.client.widget.login.LoginPresenter;

import com.google.inject.Guice;
import com.google.inject.Injector;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;

/**
 * The client: the login dialog, then the main window once the login succeeds; cancelling the login
 * ends the program.
 */
public class TradeCentre extends Application {

    @Override
    public void start(Stage stage) {
        Injector injector = Guice.createInjector(new ClientModule());
        SecurityUtils.setSecurityManager(new DefaultSecurityManager(injector.getInstance(ClientRealm.class)));
        Platform.setImplicitExit(false);
        // made before the login, so that it follows the server's pushes from the start
        MainWindow mainWindow = injector.getInstance(MainWindow.class);
        injector.getInstance(LoginPresenter.class).start(success -> {
            if (success) {
                Platform.setImplicitExit(true);
                mainWindow.show(stage);
            } else {
                Platform.exit();
            }
            return null;
        });
    }
}
