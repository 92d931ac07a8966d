// Stand-in for the trading server (which cannot be had): answers the client's TCMessage requests from
// in-memory seed data, pushes market and order events, and takes console commands on standard input.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.connect.Serialization;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import com.dionglobal.trademax.client.protocol.TCFills;
import com.dionglobal.trademax.client.protocol.TCInvocation;
import com.dionglobal.trademax.client.protocol.TCLoginRequest;
import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.client.protocol.TCOrders;
import com.dionglobal.trademax.client.protocol.TCPriceData;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentCode;
import com.dionglobal.trademax.mdp.protocol.MDPPriceData;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code java ... StubServer <socketPort> [<httpPort>] [--accept-version <v>]}: the socket port
 * carries varint length-prefixed TCMessage frames, the HTTP port the same frames as binary
 * WebSocket messages on /ws. Every request, push and console command runs on one worker thread.
 */
public class StubServer {

    public static final String SEED = "/stub-server-seed.txt";

    /** One connected client. */
    public static class Session {
        final Channel channel;
        final boolean webSocket;
        String username;
        final Set<String> priceSubscriptions = new HashSet<>();
        final Map<String, Object> services = new HashMap<>();

        Session(Channel channel, boolean webSocket) {
            this.channel = channel;
            this.webSocket = webSocket;
        }

        public String getUsername() {
            return username;
        }

        void send(TCMessage message) {
            if (webSocket) {
                channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(message.toByteArray())));
            } else {
                channel.writeAndFlush(message);
            }
        }
    }

    private final StubState state;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stub-server");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Console console = new Console(this);
    private final Pushes pushes = new Pushes(this);
    private EventLoopGroup group;
    private Channel socketChannel;
    private Channel httpChannel;
    private volatile String acceptedVersion = "1.0.0";

    public StubServer(StubState state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StubServer <socketPort> [<httpPort>] [--accept-version <v>]");
            System.exit(2);
        }
        int socketPort = Integer.parseInt(args[0]);
        int httpPort = socketPort == 0 ? 0 : socketPort + 1;
        String version = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--accept-version") && i + 1 < args.length) {
                version = args[++i];
            } else {
                httpPort = Integer.parseInt(args[i]);
            }
        }
        StubServer server = start(socketPort, httpPort);
        if (version != null) {
            server.acceptedVersion = version;
        }
        System.out.println("Stub trading server: socket port " + server.getSocketPort() + ", HTTP/WebSocket port "
                + server.getHttpPort() + " (ws://localhost:" + server.getHttpPort() + "/ws), accepting client version "
                + server.acceptedVersion + ". Type 'help' for console commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit") || line.trim().equals("exit")) {
                break;
            }
            String output = server.console(line);
            if (!output.isEmpty()) {
                System.out.println(output);
            }
        }
        if (line == null) {
            // standard input closed (e.g. started in the background): keep serving
            Thread.currentThread().join();
        }
        server.stop();
    }

    /** Starts a server with the seed data on the given ports (0 = any free port). */
    public static StubServer start(int socketPort, int httpPort) {
        try (InputStream seed = StubServer.class.getResourceAsStream(SEED)) {
            if (seed == null) {
                throw new IllegalStateException(SEED + " is not on the classpath");
            }
            StubServer server = new StubServer(StubState.load(seed));
            server.bind(socketPort, httpPort);
            return server;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void bind(int socketPort, int httpPort) {
        group = new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
        try {
            socketChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                    new ProtobufDecoder(TCMessage.getDefaultInstance()),
                                    new ProtobufVarint32LengthFieldPrepender(),
                                    new ProtobufEncoder(),
                                    new SocketHandler());
                        }
                    }).bind(socketPort).sync().channel();
            httpChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new HttpServerCodec(),
                                    new HttpObjectAggregator(1 << 20),
                                    new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
                                            .websocketPath("/ws").maxFramePayloadLength(64 << 20).build()),
                                    new WebSocketFrameAggregator(64 << 20),
                                    new WebSocketHandler());
                        }
                    }).bind(httpPort).sync().channel();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stop();
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        if (socketChannel != null) {
            socketChannel.close().syncUninterruptibly();
        }
        if (httpChannel != null) {
            httpChannel.close().syncUninterruptibly();
        }
        if (group != null) {
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
        worker.shutdownNow();
    }

    public int getSocketPort() {
        return ((InetSocketAddress) socketChannel.localAddress()).getPort();
    }

    public int getHttpPort() {
        return ((InetSocketAddress) httpChannel.localAddress()).getPort();
    }

    public StubState getState() {
        return state;
    }

    public String getAcceptedVersion() {
        return acceptedVersion;
    }

    public void setAcceptedVersion(String version) {
        this.acceptedVersion = version;
    }

    /** Runs one console command (as a line on standard input) and returns what it prints. */
    public String console(String line) {
        return onWorker(() -> console.run(line));
    }

    /** Runs a task on the worker thread and waits for its result (tests may read state this way). */
    public <T> T onWorker(java.util.concurrent.Callable<T> task) {
        try {
            return worker.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        }
    }

    Pushes pushes() {
        return pushes;
    }

    List<Session> loggedIn() {
        List<Session> result = new ArrayList<>();
        for (Session session : sessions) {
            if (session.username != null && session.channel.isActive()) {
                result.add(session);
            }
        }
        return result;
    }

    /** Prints a line on standard output (the "mail" the server would send). */
    void mail(String text) {
        System.out.println(text);
    }

    private class SocketHandler extends SimpleChannelInboundHandler<TCMessage> {
        private Session session;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            session = new Session(ctx.channel(), false);
            sessions.add(session);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(session);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TCMessage message) {
            receive(session, message);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("stub-server: connection error: " + cause);
            ctx.close();
        }
    }

    private class WebSocketHandler extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {
        private Session session;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            session = new Session(ctx.channel(), true);
            sessions.add(session);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(session);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) throws Exception {
            receive(session, TCMessage.parseFrom(ByteBufUtil.getBytes(frame.content())));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("stub-server: connection error: " + cause);
            ctx.close();
        }
    }

    private void receive(Session session, TCMessage message) {
        worker.execute(() -> {
            TCMessage response;
            try {
                response = handle(session, message);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = answer(message, TCMessage.ResponseStatus.FAILURE).setFailureReason("Server error: " + e).build();
            }
            if (response != null) {
                session.send(response);
            }
        });
    }

    private static TCMessage.Builder answer(TCMessage request, TCMessage.ResponseStatus status) {
        TCMessage.Builder builder = TCMessage.newBuilder().setMessageType(request.getMessageType()).setResponseStatus(status);
        if (request.hasRequestId()) {
            builder.setRequestId(request.getRequestId());
        }
        return builder;
    }

    private static TCMessage failure(TCMessage request, String reason) {
        return answer(request, TCMessage.ResponseStatus.FAILURE).setFailureReason(reason).build();
    }

    TCMessage handle(Session session, TCMessage message) {
        switch (message.getMessageType()) {
            case LOGIN_REQUEST:
                return login(session, message);
            case RESET_PASSWORD_REQUEST: {
                StubState.User user = state.users.get(message.getResetPasswordRequest().getUsername());
                if (user == null) {
                    return failure(message, "Unknown username");
                }
                user.password = state.newPassword();
                mail("MAIL to " + user.username + ": your temporary password is " + user.password);
                return answer(message, TCMessage.ResponseStatus.SUCCESS).build();
            }
            default:
                break;
        }
        if (session.username == null) {
            return failure(message, "Not logged in");
        }
        switch (message.getMessageType()) {
            case INVOCATION_REQUEST:
                return invoke(session, message);
            case FILLS_REQUEST: {
                TCFills.Builder fills = TCFills.newBuilder();
                for (StubState.Fill fill : state.fills) {
                    if (state.isToday(fill.time)) {
                        fills.addFills(pushes.toPush(fill));
                    }
                }
                return answer(message, TCMessage.ResponseStatus.SUCCESS).setFillsResponse(fills).build();
            }
            case ORDERS_REQUEST: {
                TCOrders.Builder orders = TCOrders.newBuilder();
                for (StubState.Order order : state.orders.values()) {
                    orders.addOrder(Serialization.toBytes(Proxies.order(order)));
                }
                return answer(message, TCMessage.ResponseStatus.SUCCESS).setOrders(orders).build();
            }
            case PRICE_SUBSCRIBE_REQUEST: {
                TCPriceData.Builder prices = TCPriceData.newBuilder();
                for (MDPInstrumentCode code : message.getPriceSubscribeRequest().getInstrumentCodeList()) {
                    session.priceSubscriptions.add(Pushes.key(code));
                    StubState.Price price = state.price(code.getInstrumentId().getId(),
                            ExchangeMarket.fromPush(code.getExchangeMarket()), code.getCurrencyCode());
                    if (price != null) {
                        prices.addPriceData(pushes.fullPrice(price));
                    }
                }
                return answer(message, TCMessage.ResponseStatus.SUCCESS).setPriceSubscribeResponse(prices).build();
            }
            case PRICE_UNSUBSCRIBE_REQUEST:
                for (MDPInstrumentCode code : message.getPriceUnsubscribeRequest().getInstrumentCodeList()) {
                    session.priceSubscriptions.remove(Pushes.key(code));
                }
                return answer(message, TCMessage.ResponseStatus.SUCCESS).build();
            default:
                return failure(message, "Unexpected message " + message.getMessageType());
        }
    }

    private TCMessage login(Session session, TCMessage message) {
        TCLoginRequest login = message.getLoginRequest();
        if (!acceptedVersion.equals(login.getClientVersion())) {
            return answer(message, TCMessage.ResponseStatus.VERSION_INCOMPATIBLE)
                    .setFailureReason("Client version " + login.getClientVersion()
                            + " is not supported, please download version " + acceptedVersion)
                    .build();
        }
        StubState.User user = state.users.get(login.getUsername());
        if (user == null || !user.password.equals(login.getPassword())) {
            return failure(message, "Invalid username or password");
        }
        if (user.mfaSecret != null
                && !(login.hasMfaCode() && Totp.verify(user.mfaSecret, login.getMfaCode(), System.currentTimeMillis()))) {
            return failure(message, "Invalid two-factor authentication code");
        }
        session.username = user.username;
        session.services.clear();
        Services.register(this, session);
        TCMessage.Builder builder = answer(message, TCMessage.ResponseStatus.SUCCESS);
        builder.getLoginResponseBuilder().addAllPermissions(user.permissions);
        return builder.build();
    }

    private TCMessage invoke(Session session, TCMessage message) {
        TCInvocation invocation = message.getInvocation();
        Object service = session.services.get(invocation.getService());
        if (service == null) {
            return failure(message, "Unknown service " + invocation.getService());
        }
        Object[] args = invocation.hasPayload() && !invocation.getPayload().isEmpty()
                ? Serialization.fromBytes(invocation.getPayload()) : new Object[0];
        if (args == null) {
            args = new Object[0];
        }
        Method method = null;
        for (Method candidate : service.getClass().getMethods()) {
            if (candidate.getName().equals(invocation.getMethod()) && candidate.getParameterCount() == args.length
                    && candidate.getDeclaringClass() == service.getClass()) {
                method = candidate;
            }
        }
        if (method == null) {
            return failure(message, "Unknown method " + invocation.getService() + "." + invocation.getMethod()
                    + " with " + args.length + " arguments");
        }
        Object result;
        try {
            result = method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IllegalArgumentException || cause instanceof IllegalStateException) {
                return failure(message, cause.getMessage());
            }
            cause.printStackTrace();
            return failure(message, "Server error: " + cause);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return failure(message, "Bad arguments for " + invocation.getService() + "." + invocation.getMethod() + ": " + e);
        }
        TCMessage.Builder builder = answer(message, TCMessage.ResponseStatus.SUCCESS);
        builder.getInvocationBuilder().setService(invocation.getService()).setMethod(invocation.getMethod())
                .setPayload(Serialization.toBytes(result));
        return builder.build();
    }

    /** Sends a push to every logged-in session. */
    void pushAll(TCMessage message) {
        for (Session session : loggedIn()) {
            session.send(message);
        }
    }

    /** Sends a price push to the logged-in sessions subscribed to the price's code. */
    void pushPrice(StubState.Price price, MDPPriceData data) {
        TCMessage message = TCMessage.newBuilder().setMessageType(TCMessage.MessageType.PRICE_SUBSCRIPTION_UPDATE)
                .setPriceSubscriptionUpdate(TCPriceData.newBuilder().addPriceData(data)).build();
        for (Session session : loggedIn()) {
            if (session.priceSubscriptions.contains(Pushes.key(price))) {
                session.send(message);
            }
        }
    }

    Collection<Session> sessions() {
        return sessions;
    }
}
