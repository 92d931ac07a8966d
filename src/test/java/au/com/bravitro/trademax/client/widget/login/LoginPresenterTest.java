/*
 * Tests the login dialog end to end against one StubServer shared by the class: success after a
 * failed try, refusal of empty fields, failover to a secondary server, login through a JVM-wide
 * HTTP proxy, unknown hosts, unusable settings and a refused client version. Each test calls open
 * with optional NAME=value settings, which builds a client injector, starts a LoginPresenter on
 * the FX thread and keeps its view. login then types into the three fields and clicks the button.
 * The presenter's callback completes the per-test result future, so tests either wait on that
 * future or poll the message text. Two helper servers on loopback, one that closes every
 * connection and a counting CONNECT proxy, run on daemon threads.
 */
package au.com.bravitro.trademax.client.widget.login;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.client;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.showing;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.stub.server.StubServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.TextFlow;

import org.apache.shiro.SecurityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LoginPresenterTest {

    /**
     * Started on ephemeral ports (0, 0) before the first test and stopped after the last, so tests
     * read its real ports through getSocketPort and getHttpPort.
     */
    private static StubServer server;

    /**
     * Completed only by the login callback with its success flag; JUnit makes a new test instance
     * per method by default, so isDone stays false until this test's own callback runs.
     */
    private final CompletableFuture<Boolean> result = new CompletableFuture<>();
    private Node view;

    @BeforeAll
    static void startServer() {
        server = StubServer.start(0, 0);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Settings such as CONNECT_PORT=70000 are handed to ClientHarness.client with the server; with
     * none, the client uses whatever that harness gives by default.
     */
    private void open(String... settings) {
        com.google.inject.Injector injector = client(server, settings);
        // The presenter is built and started inside fx so it runs on the FX thread; the callback
        // must return a value, and null is enough here.
        view = fx(() -> {
            LoginPresenter presenter = injector.getInstance(LoginPresenter.class);
            presenter.start(success -> {
                result.complete(success);
                return null;
            });
            return presenter.getView().asNode();
        });
    }

    /**
     * Fields are filled in order and then the button is clicked; an empty code means the login
     * carries no two-factor code.
     */
    private void login(String username, String password, String code) {
        type(view, "#username", username);
        type(view, "#password", password);
        type(view, "#mfaCode", code);
        click(view, "#loginButton");
    }

    private String message() {
        return fx(() -> {
            // The message area is a TextFlow whose first child is read as a Label; an empty flow
            // gives "" so waitForMessage can poll before any message has appeared.
            TextFlow message = (TextFlow) view.lookup("#message");
            return message.getChildren().isEmpty() ? "" : ((Label) message.getChildren().get(0)).getText();
        });
    }

    private void waitForMessage(String expected) {
        // Polls until the first label's text equals expected exactly, so a longer or different
        // message keeps waiting.
        waitFor(() -> expected.equals(message()));
    }

    @Test
    void logsInAfterAWrongPasswordAndClosesTheDialog() throws Exception {
        // The wrong password must leave the dialog showing, so the second attempt reuses the same
        // dialog and the same result future.
        open();
        login("adviser", "wrong", "");
        waitForMessage("Failed: Invalid username or password");
        assertTrue(showing(view));

        login("adviser", "password", "");
        assertTrue(result.get(20, TimeUnit.SECONDS), "the callback reports success");
        assertFalse(showing(view));
        // The Shiro subject is read on the FX thread, where the login completed, to check the
        // principal and the orderEntry permission.
        assertEquals("adviser", fx(() -> SecurityUtils.getSubject().getPrincipal()));
        assertTrue(fx(() -> SecurityUtils.getSubject().isPermitted("trade:access:orderEntry")));
    }

    @Test
    void emptyFieldsAreRefusedWithoutConnecting() {
        open();
        // An empty password is refused before any connection: the message is read at once without
        // waiting, and the future not being done shows the callback never ran.
        login("adviser", "", "");
        assertEquals("Please input valid username and password", message());
        assertFalse(result.isDone());
    }

    @Test
    void failsOverToTheSecondaryServerFromAPortOutOfRange() throws Exception {
        // 70000 is above the highest TCP port, 65535, so the primary cannot be used; success
        // within 20 s shows the client moved on to the secondary socket endpoint on the stub
        // server.
        open("CONNECT_PORT=70000", "CONNECT_SERVER_SECONDARY=localhost", "CONNECT_PORT_SECONDARY=" + server.getSocketPort(),
                "CONNECT_MODE_SECONDARY=socket");
        login("adviser", "password", "");
        assertTrue(result.get(20, TimeUnit.SECONDS));
    }

    @Test
    void failsOverAtOnceWhenTheServerClosesBeforeTheHandshake() throws Exception {
        // Listens on a free loopback port with a backlog of 50 and closes each accepted connection
        // at once, so an HTTP handshake against it fails right away.
        ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                closing.accept().close();
            }
        });
        // The primary is HTTP to the closing socket and the secondary is the stub server's socket
        // port; the 5 s wait below fails if failover has to wait for the handshake timeout.
        open("CONNECT_MODE=HTTP", "CONNECT_PORT=" + closing.getLocalPort(), "CONNECT_SERVER_SECONDARY=localhost",
                "CONNECT_PORT_SECONDARY=" + server.getSocketPort(), "CONNECT_MODE_SECONDARY=socket");
        login("adviser", "password", "");
        // sooner than the handshake's own 10 s timeout
        assertTrue(result.get(5, TimeUnit.SECONDS));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SOCKET", "HTTP"})
    void logsInThroughTheHttpProxyThatTheJvmNames(String mode) throws Exception {
        // The test runs once per mode; the system properties are JVM-wide, and http.nonProxyHosts
        // is emptied because its default lets localhost bypass the proxy.
        AtomicInteger tunnels = new AtomicInteger();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + startProxy(tunnels));
        System.setProperty("http.nonProxyHosts", "");
        try {
            open("CONNECT_USE_PROXY=true", "CONNECT_MODE=" + mode,
                    "CONNECT_PORT=" + (mode.equals("HTTP") ? server.getHttpPort() : server.getSocketPort()));
            login("adviser", "password", "");
            assertTrue(result.get(20, TimeUnit.SECONDS), message());
            // Exactly one tunnel shows the login went through the proxy once; finally clears all
            // three properties so later tests connect directly.
            assertEquals(1, tunnels.get());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** A plain HTTP CONNECT proxy on loopback that counts the tunnels it opens; answers its port. */
    private static int startProxy(AtomicInteger tunnels) throws IOException {
        // Loopback listener on a free port; its port is returned for the http.proxyPort property.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = listener.accept();
                StringBuilder head = new StringBuilder();
                // Reads the request head one byte at a time until the blank line that ends it.
                while (!head.toString().endsWith("\r\n\r\n")) {
                    head.append((char) client.getInputStream().read());
                }
                // A CONNECT request line has the form "CONNECT host:port HTTP/1.1", so the second
                // space-separated token split at ":" gives host and port, e.g. "localhost:5000"
                // gives ["localhost", "5000"].
                String[] target = head.toString().split(" ")[1].split(":");
                Socket server = new Socket(target[0], Integer.parseInt(target[1]));
                // Counted only after the upstream socket has connected, then the 200 reply tells
                // the client the tunnel is open.
                tunnels.incrementAndGet();
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                // Two daemon threads copy bytes in each direction until a side closes, while the
                // accept loop goes back for the next client.
                daemon(() -> client.getInputStream().transferTo(server.getOutputStream()));
                daemon(() -> server.getInputStream().transferTo(client.getOutputStream()));
            }
        });
        return listener.getLocalPort();
    }

    /**
     * Runs the task on a daemon thread, so an endless accept or copy loop never keeps the JVM
     * alive after the tests; any exception, such as a closed socket, just ends the thread.
     */
    private static void daemon(Callable<?> task) {
        Thread thread = new Thread(() -> {
            try {
                task.call();
            } catch (Exception closed) {
                // the other side went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    void reportsAnUnknownHost() {
        // The .invalid top-level domain is reserved and never resolves, so the lookup fails and
        // the message names the host.
        open("CONNECT_SERVER=nosuchhost.invalid");
        login("adviser", "password", "");
        waitForMessage("Failed: Unknown host nosuchhost.invalid");
    }

    @Test
    void invalidSpecsAreLeftOut() {
        // "abc" is not a port and carrier-pigeon is not a mode, so neither spec is usable and the
        // message is checked at once, with no connection made.
        open("CONNECT_PORT=abc", "CONNECT_SERVER_SECONDARY=localhost", "CONNECT_PORT_SECONDARY=" + server.getSocketPort(),
                "CONNECT_MODE_SECONDARY=carrier-pigeon");
        login("adviser", "password", "");
        assertEquals("Invalid Server Settings", message());
    }

    @Test
    void anIncompatibleVersionShowsTheDownloadLink() {
        // While the server accepts only 9.9.9, the client's 1.0.0 is refused and the download link
        // shows; finally restores 1.0.0 because the server is shared by every test in the class.
        server.setAcceptedVersion("9.9.9");
        try {
            open();
            login("adviser", "password", "");
            waitFor(() -> message().startsWith("Failed"));
            assertTrue(fx(() -> view.lookup("#clientDownloadLink").isVisible()), message());
            assertTrue(message().startsWith("Failed: Client version 1.0.0 is not supported"), message());
        } finally {
            server.setAcceptedVersion("1.0.0");
        }
    }
}
