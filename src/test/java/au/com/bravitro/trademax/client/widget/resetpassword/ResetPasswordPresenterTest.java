/*
 * Checks that the reset password dialog, opened from the login presenter after a failed login,
 * rejects an unknown username and then sets a temporary password the user can log in with. The
 * test reads that password from the server's state on its worker, types it into the login view and
 * expects the login result to complete true within 20 seconds.
 */
package au.com.bravitro.trademax.client.widget.resetpassword;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.client;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.lastWindow;
import static au.com.bravitro.trademax.client.ClientHarness.login;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.widget.login.LoginPresenter;
import au.com.bravitro.trademax.stub.server.StubServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class ResetPasswordPresenterTest {

    @Test
    void theTemporaryPasswordLogsIn() throws Exception {
        StubServer server = StubServer.start(0, 0);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        LoginPresenter login = login(client(server), "dealer", "forgotten", "", result);
        Node view = login.getView().asNode();
        // Waiting for the error ensures the failed login has finished before the dialog opens.
        waitFor(() -> view.lookup(".error") != null);
        fx(login::showResetPassword);
        Node dialog = lastWindow();
        Label message = (Label) dialog.lookup("#message");
        type(dialog, "#username", "nobody");
        click(dialog, "#reset");
        waitFor(() -> message.getText().equals("Failed: Unknown username"));
        type(dialog, "#username", "dealer");
        click(dialog, "#reset");
        waitFor(() -> message.getText().startsWith("A temporary password"));
        click(dialog, "#close");

        // Read on the server's worker, where its state is changed.
        String temporary = server.onWorker(() -> server.getState().user("dealer").password);
        // The stored password must no longer be "password", so the reset changed it.
        assertNotEquals("password", temporary);
        type(view, "#password", temporary);
        click(view, "#loginButton");
        assertTrue(result.get(20, TimeUnit.SECONDS));
        server.stop();
    }
}
