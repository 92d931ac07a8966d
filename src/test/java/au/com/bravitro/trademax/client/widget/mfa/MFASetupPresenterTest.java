/*
 * Tests two-factor setup against its own StubServer: a logged-in viewer enables two-factor
 * authentication through the setup dialog, a later login without a code is refused and one with
 * the code succeeds, then the same dialog disables it again. open starts MFASetupPresenter on the
 * FX thread and takes the newest window as the dialog. send types a code, clicks and waits until
 * the main window's first notification ends with the expected notice. The valid code is computed
 * with Totp from the secret the server holds as pending for the user.
 */
package au.com.bravitro.trademax.client.widget.mfa;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.client;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.lastWindow;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.login;
import static au.com.bravitro.trademax.client.ClientHarness.showing;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.MainWindow;
import au.com.bravitro.trademax.stub.server.StubServer;
import au.com.bravitro.trademax.stub.server.Totp;

import com.google.inject.Injector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

class MFASetupPresenterTest {

    /**
     * Each test instance starts its own server on ephemeral ports; the test stops it as its last
     * step.
     */
    private final StubServer server = StubServer.start(0, 0);
    private MainWindow main;

    @Test
    void enableThenLoginNeedsTheCodeThenDisable() throws Exception {
        // main must exist before send is first called, because send polls its notifications.
        Injector injector = loggedIn(server, "viewer");
        main = fx(() -> injector.getInstance(MainWindow.class));
        Node dialog = open(injector, "#enableButton");
        click(dialog, "#enableButton");
        waitFor(() -> dialog.lookup("#verifyButton") != null);
        assertNotNull(fx(() -> ((ImageView) dialog.lookup("#qrCodeImageView")).getImage()));
        // The pending secret is read on the server's worker thread and turned into the current
        // code; the same code string is reused below for login and for disabling.
        String code = Totp.code(server.onWorker(() -> server.getState().user("viewer").pendingMfaSecret), System.currentTimeMillis());
        // "x" cannot match, so the dialog must stay open with the error before the real code is
        // sent.
        send(dialog, "#verificationCodeTextField", "#verifyButton", "x", "Error: Verification failed");
        assertTrue(showing(dialog));
        send(dialog, "#verificationCodeTextField", "#verifyButton", code, "Success: Two-Factor Authentication Enabled");
        assertFalse(showing(dialog));

        // A fresh client logs in with an empty code; the refusal text is read from the node with
        // the error style class.
        Node refused = login(client(server), "viewer", "password", "", new CompletableFuture<>()).getView().asNode();
        waitFor(() -> refused.lookup(".error") != null);
        assertEquals("Failed: Invalid two-factor authentication code", fx(() -> ((Label) refused.lookup(".error")).getText()));
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        login(client(server), "viewer", "password", code, result);
        assertTrue(result.get(20, TimeUnit.SECONDS));

        Node disable = open(injector, "#disableButton");
        send(disable, "#disableVerificationCodeTextField", "#disableButton", "x", "Error: Verification failed");
        send(disable, "#disableVerificationCodeTextField", "#disableButton", code, "Success: Two-Factor Authentication Disabled");
        assertFalse(showing(disable));
        server.stop();
    }

    private Node open(Injector injector, String panel) {
        // start is given null, and the dialog is taken as the last window opened, then polled
        // until the wanted panel's button exists.
        fx(() -> injector.getInstance(MFASetupPresenter.class).start(null));
        Node dialog = lastWindow();
        waitFor(() -> dialog.lookup(panel) != null);
        return dialog;
    }

    private void send(Node dialog, String field, String button, String code, String notice) {
        type(dialog, field, code);
        click(dialog, button);
        // Only the first notification is checked, and endsWith allows any prefix before the notice
        // text.
        waitFor(() -> !main.getNotifications().isEmpty() && main.getNotifications().get(0).endsWith(notice));
    }
}
