/*
 * Test helpers that start JavaFX once, build a client injector pointed at a StubServer through a
 * temporary settings file, and drive the UI from a test thread. fx is the core: it runs work on
 * the FX thread and waits up to 20 seconds, and every other helper reaches the UI through it. A
 * typical test calls client or loggedIn, then uses type, click, waitFor, lastWindow and showing to
 * act and check.
 */
package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.security.ClientRealm;
import au.com.bravitro.trademax.client.widget.login.LoginPresenter;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.util.ThreadContext;

/**
 * Runs the client as TradeCentre joins it, headless, against an in-process server stand-in.
 */
public final class ClientHarness {

    private ClientHarness() {
    }

    /**
     * A client with its own settings file (the given settings over the shipped defaults, the
     * primary server pointing at the stand-in), Guice and Shiro set up as at start.
     */
    public static Injector client(StubServer server, String... settings) {
        startFx();
        try {
            Path file = Files.createTempFile("client-settings", ".properties");
            // The port line comes first, and each given setting, such as CONNECT_MODE=HTTP,
            // becomes its own line after it.
            StringBuilder text = new StringBuilder("CONNECT_PORT=" + server.getSocketPort() + "\n");
            for (String setting : settings) {
                text.append(setting).append('\n');
            }
            Files.writeString(file, text);
            System.setProperty("trademax.settings", file.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Injector injector = Guice.createInjector(new ClientModule());
        // Shiro's SecurityUtils holds the manager statically, so each new client replaces the
        // previous one for the whole JVM.
        SecurityUtils.setSecurityManager(new DefaultSecurityManager(injector.getInstance(ClientRealm.class)));
        // Shiro binds subjects per thread, and the FX thread outlives each test, so a subject left
        // there by an earlier login is dropped.
        fx(() -> ThreadContext.unbindSubject());
        return injector;
    }

    /**
     * Logs in through the login dialog and waits for it to close with success.
     */
    public static Injector loggedIn(StubServer server, String username) {
        Injector injector = client(server);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        login(injector, username, "password", "", result);
        try {
            // The login-failed exception is thrown inside the try, so the caller receives it
            // wrapped by the catch below, as it does a 20-second timeout.
            if (!result.get(20, TimeUnit.SECONDS)) {
                throw new IllegalStateException("login failed");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return injector;
    }

    /** Opens the login dialog and logs in; result completes with the outcome when it closes. */
    public static LoginPresenter login(Injector injector, String username, String password, String code,
                                       CompletableFuture<Boolean> result) {
        LoginPresenter login = fx(() -> {
            LoginPresenter presenter = injector.getInstance(LoginPresenter.class);
            presenter.start(success -> {
                result.complete(success);
                return null;
            });
            return presenter;
        });
        Node view = login.getView().asNode();
        // Fields are found by CSS id in the dialog; a missing id or a wrong control type fails
        // inside fx and surfaces as IllegalStateException.
        type(view, "#username", username);
        type(view, "#password", password);
        type(view, "#mfaCode", code);
        click(view, "#loginButton");
        return login;
    }

    public static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
        // Stops the toolkit from exiting when the last window, such as a login dialog, closes,
        // because it cannot be started again in the same JVM.
        Platform.setImplicitExit(false);
    }

    public static <T> T fx(Callable<T> task) {
        // On the FX thread the task runs directly; queuing it with runLater and then waiting would
        // block the very thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void fx(Runnable task) {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /** Runs the steps and waits a second; what the FX thread threw meanwhile, or null. */
    public static Throwable thrownOnFx(Runnable steps) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The handler goes on the FX thread, where uncaught UI exceptions land, and only the last
        // exception is kept.
        fx(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.set(e)));
        try {
            steps.run();
            Thread.sleep(1000);
        } finally {
            // Removed even when the steps throw, so later tests fall back to the default handling.
            fx(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        }
        return thrown.get();
    }

    /**
     * Waits until the condition, checked on the FX thread, holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        // Polls every 50 ms for up to 20 seconds, running each check through fx.
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void type(Node root, String selector, String text) {
        fx(() -> ((TextInputControl) root.lookup(selector)).setText(text));
    }

    public static void click(Node root, String selector) {
        fx(() -> ((ButtonBase) root.lookup(selector)).fire());
    }

    /** The root of the dialog opened last. */
    public static Node lastWindow() {
        // Keeps only Stages and takes the last one in Window.getWindows; with none, get throws and
        // fx wraps the failure.
        return fx(() -> Window.getWindows().filtered(w -> w instanceof Stage).stream().reduce((a, b) -> b).get()
                .getScene().getRoot());
    }

    public static boolean showing(Node node) {
        // False for a node that is not in a scene, whose scene has no window, or whose window is
        // hidden.
        return fx(() -> node.getScene() != null && node.getScene().getWindow() != null
                && node.getScene().getWindow().isShowing());
    }
}
