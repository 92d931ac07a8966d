/*
 * Drives the login dialog: it builds up to two connection targets from client settings, tries them
 * in order over Netty, and authenticates through Shiro once a channel opens. Connection callbacks
 * arrive on Netty threads and are moved to the JavaFX thread with Platform.runLater, while the
 * blocking Shiro login runs on the injected executor. The outcome is kept in the success flag and
 * passed to the stored callback when the dialog stops, whether it was closed by a successful login
 * or by cancelling.
 */
package au.com.bravitro.trademax.client.widget.login;

import au.com.bravitro.trademax.client.connect.ConnectManager;
import au.com.bravitro.trademax.client.security.ClientSecurityToken;
import au.com.bravitro.trademax.client.security.ClientVersionIncompatibleException;
import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.widget.resetpassword.ResetPasswordPresenter;

import com.dionglobal.trademax.common.version.Version;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.concurrent.SubjectAwareExecutor;

public class LoginPresenter extends AbstractDialogFXPresenter<LoginView> {

    private static final Logger logger = Logger.getLogger(LoginPresenter.class.getName());

    private final Provider<ConnectSettingsPresenter> connectSettingsPresenter;
    private final Provider<ResetPasswordPresenter> resetPasswordPresenter;
    private final ClientSettings clientSettings;
    private final ConnectManager connectManager;
    private final ExecutorService executorService;

    /**
     * Receives true only after a Shiro login succeeded; it is invoked from onStop, so it has to be
     * set through start(Callback) before the dialog closes.
     */
    private Callback<Boolean, Void> callback;

    @Inject
    public LoginPresenter(LoginView view, SceneFactory sceneFactory, ConnectManager connectManager,
                          Provider<ConnectSettingsPresenter> connectSettingsPresenter,
                          Provider<ResetPasswordPresenter> resetPasswordPresenter,
                          ClientSettings clientSettings,
                          ExecutorService executorService) {
        super(view, sceneFactory);
        this.connectManager = connectManager;
        this.connectSettingsPresenter = connectSettingsPresenter;
        this.resetPasswordPresenter = resetPasswordPresenter;
        this.clientSettings = clientSettings;
        this.executorService = executorService;
    }

    /**
     * Stores the callback and then opens the dialog with no owner node.
     */
    public void start(Callback<Boolean, Void> callback) {
        this.callback = callback;
        start((Node) null);
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setResizable(false);
        stage.setTitle(String.format("TradeCentre %s Login", Version.getVersion()));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/16px.png")));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/32px.png")));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/48px.png")));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/64px.png")));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/128px.png")));
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/icons/512px.png")));
    }

    /**
     * Runs on the JavaFX thread from the view, so the message and link updates apply before any
     * connection attempt starts.
     */
    public void login(final String username, final String password, final String mfaVerificationCode) {
        getView().setMessage("Connecting...", false);
        getView().hideClientDownloadLink();

        List<ConnectSpec> connectionSpecs = getConnectionSpecs();
        // An empty list means both the primary and the secondary settings were missing or
        // unparseable.
        if (connectionSpecs.size() == 0) {
            getView().setMessage("Invalid Server Settings", true);
        } else {
            doConnect(username, password, mfaVerificationCode, connectionSpecs.iterator());
        }
    }

    /**
     * Each call consumes one spec from the shared iterator. A failed connect closes its channel
     * and calls this method again with the same iterator, so specs are tried strictly one after
     * another and never in parallel; the caller must guarantee the iterator has a next element.
     */
    private void doConnect(final String username, final String password, final String mfaVerificationCode, final Iterator<ConnectSpec> iterator) {

        final ConnectSpec connectSpec = iterator.next();
        String serverName = connectSpec.getServerName();
        boolean useProxy = connectSpec.isUseProxy();
        Integer serverPort = connectSpec.getServerPort();
        ConnectionMode connectMode = connectSpec.getConnectionMode();
        // The boolean argument is true only for HTTP mode; every other mode is passed as false.
        ChannelFuture channelFuture = connectManager.connect(serverName, serverPort, connectMode == ConnectionMode.HTTP, useProxy);
        channelFuture.addListener(new ChannelFutureListener() {
            public void operationComplete(final ChannelFuture future) throws Exception {
                // Netty completes the future off the JavaFX thread, so all view updates and the
                // retry decision are posted back to it.
                Platform.runLater(new Runnable() {
                    public void run() {
                        if (future.isSuccess()) {
                            getView().setMessage("Connected, authorizing...", false);
                            // Shiro's SubjectAwareExecutor carries the calling thread's subject
                            // onto the pool thread, so SecurityUtils.getSubject() there sees the
                            // same subject, and the blocking login stays off the UI thread.
                            SubjectAwareExecutor executor = new SubjectAwareExecutor(executorService);
                            executor.execute(new Runnable() {
                                public void run() {
                                    try {
                                        SecurityUtils.getSubject().login(new ClientSecurityToken(username, password, mfaVerificationCode));
                                        Platform.runLater(new Runnable() {
                                            public void run() {
                                                // success is only read and written on the JavaFX
                                                // thread, which onStop also runs on, so it needs no
                                                // synchronisation.
                                                success = true;
                                                dismiss();
                                            }
                                        });
                                    } catch (final AuthenticationException e) {
                                        // The channel is closed from the pool thread right away;
                                        // only the message update waits for the JavaFX thread.
                                        closeChannel(future);
                                        Platform.runLater(new Runnable() {
                                            public void run() {
                                                getView().setMessage(String.format("Failed: %s", e.getMessage()), true);
                                                if (e instanceof ClientVersionIncompatibleException) {
                                                    getView().showClientDownloadLink();
                                                }
                                                success = false;
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            closeChannel(future);

                            if (iterator.hasNext()) {
                                doConnect(username, password, mfaVerificationCode, iterator);
                            } else {
                                // Only the last spec's failure is reported. For example, if the
                                // primary fails with an unresolved host and the secondary is
                                // refused, the user sees the refusal message.
                                if (future.cause() instanceof UnresolvedAddressException) {
                                    getView().setMessage(String.format("Failed: %s", "Unknown host " + connectSpec.getServerName()), true);
                                } else {
                                    getView().setMessage(String.format("Failed: %s", future.cause().getMessage()), true);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Any exception from close is logged at INFO and swallowed, so cleanup never breaks the retry
     * or error path.
     */
    private void closeChannel(ChannelFuture future) {
        try {
            logger.info("Closing channel " + future.channel());
            future.channel().close();
        } catch (Exception ignore) {
            logger.log(Level.INFO, "Failed to close channel " + future.channel(), ignore);
        }
    }

    /**
     * Primary settings come first, so the primary server is always tried before the secondary one.
     */
    private List<ConnectSpec> getConnectionSpecs() {
        List<ConnectSpec> result = new ArrayList<ConnectSpec>();

        String primaryServerName = clientSettings.get(ClientSetting.CONNECT_SERVER);
        boolean primaryUseProxy = Boolean.parseBoolean(clientSettings.get(ClientSetting.CONNECT_USE_PROXY));
        String primaryServerPort = clientSettings.get(ClientSetting.CONNECT_PORT);
        String primaryConnectMode = clientSettings.get(ClientSetting.CONNECT_MODE);
        checkSpecValidAndAdd(result, primaryServerName, primaryUseProxy, primaryServerPort, primaryConnectMode);

        String secondaryServerName = clientSettings.get(ClientSetting.CONNECT_SERVER_SECONDARY);
        boolean secondaryUseProxy = Boolean.parseBoolean(clientSettings.get(ClientSetting.CONNECT_USE_PROXY_SECONDARY));
        String secondaryServerPort = clientSettings.get(ClientSetting.CONNECT_PORT_SECONDARY);
        String secondaryConnectMode = clientSettings.get(ClientSetting.CONNECT_MODE_SECONDARY);
        checkSpecValidAndAdd(result, secondaryServerName, secondaryUseProxy, secondaryServerPort, secondaryConnectMode);

        return result;
    }

    /**
     * A spec is added only when name, port and mode are all present. Parse failures are skipped
     * because NumberFormatException and the exception thrown by Enum.valueOf are both
     * IllegalArgumentException subclasses. For example, port "8080" with mode "http" gives port
     * 8080 and ConnectionMode.HTTP, while port "80a" drops the spec.
     */
    private void checkSpecValidAndAdd(List<ConnectSpec> result, String serverName, boolean useProxy, String serverPort, String connectMode) {
        if (serverName != null && serverPort != null && connectMode != null) {
            try {
                result.add(new ConnectSpec(serverName, useProxy, Integer.parseInt(serverPort), ConnectionMode.valueOf(connectMode.toUpperCase())));
            } catch (IllegalArgumentException ignore) {
                // invalid spec is skipped
            }
        }
    }

    /**
     * Closing without logging in leaves success false, so onStop reports false to the callback.
     */
    public void loginCancelled() {
        dismiss();
    }

    /**
     * Stays false unless authentication succeeds. The failure handler also resets it, so a retry
     * after a success attempt cannot report an earlier value.
     */
    private boolean success = false;

    @Override
    public void onStop() {
        super.onStop();
        callback.call(success);
    }

    /**
     * A new presenter is taken from the provider on every call and started with the login view as
     * its owner node.
     */
    public void showConnectionSettings() {
        connectSettingsPresenter.get().start(getView().asNode());
    }

    public void showResetPassword() {
        resetPasswordPresenter.get().start(getView().asNode());
    }

}
