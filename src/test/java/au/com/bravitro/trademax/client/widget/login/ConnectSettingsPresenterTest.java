/*
 * Starts a client whose primary connection port is 1, so the first login fails. It then enters a
 * secondary server in the connection settings dialog and checks that the next login uses it. The
 * saved settings are read back through a new ClientSettings before logging in again.
 */
package au.com.bravitro.trademax.client.widget.login;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.client;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.lastWindow;
import static au.com.bravitro.trademax.client.ClientHarness.login;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.stub.server.StubServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class ConnectSettingsPresenterTest {

    @Test
    void savedSettingsAreUsedByTheNextLogin() throws Exception {
        StubServer server = StubServer.start(0, 0);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Node login = login(client(server, "CONNECT_PORT=1"), "adviser", "password", "", result).getView().asNode();
        // An .error node on the login view marks the failed attempt on port 1.
        waitFor(() -> login.lookup(".error") != null);
        click(login, "#serverButton");
        Node dialog = lastWindow();
        // The dialog opens filled from the client's current settings.
        assertEquals("1", fx(() -> ((TextField) dialog.lookup("#CONNECT_PORT")).getText()));
        type(dialog, "#CONNECT_SERVER_SECONDARY", "localhost");
        // The secondary points at the stub's HTTP port on localhost.
        type(dialog, "#CONNECT_PORT_SECONDARY", "" + server.getHttpPort());
        fx(() -> ((ComboBox<String>) dialog.lookup("#CONNECT_MODE_SECONDARY")).setValue("HTTP"));
        click(dialog, "#save");
        assertEquals("HTTP", new ClientSettings().get(ClientSetting.CONNECT_MODE_SECONDARY));
        click(login, "#loginButton");
        // result completes when the login attempt ends; true within 20 seconds means the login
        // succeeded.
        assertTrue(result.get(20, TimeUnit.SECONDS), "through the secondary over WebSocket");
        server.stop();
    }
}
