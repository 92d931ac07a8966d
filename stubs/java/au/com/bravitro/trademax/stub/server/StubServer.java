// Stand-in for the trading server (which cannot be had): answers TCMessage requests, pushes events, takes console lines.
package au.com.bravitro.trademax.stub.server;

import static com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils.decodeBigDecimal;
import static com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils.encodeBigDecimal;
import static com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils.encodeDate;

import au.com.bravitro.trademax.client.connect.Serialization;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import com.dionglobal.trademax.client.protocol.*;
import com.dionglobal.trademax.client.protocol.TCMessage.MessageType;
import com.dionglobal.trademax.client.protocol.TCMessage.ResponseStatus;
import com.dionglobal.trademax.mdp.protocol.*;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.*;
import io.netty.handler.codec.http.websocketx.*;
import io.netty.handler.codec.protobuf.*;

import java.io.*;
import java.lang.reflect.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

/** Usage: StubServer port (frames on port, the same frames over WebSocket at port + 1, path /ws). */
public class StubServer {

    private final StubState state;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final EventLoopGroup group = new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
    // every request, push and console line runs on this one thread
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Channel socket, http;
    private volatile String acceptedVersion = "1.0.0";

    private StubServer() throws Exception {
        state = new StubState();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        StubServer server = start(port, port == 0 ? 0 : port + 1);
        System.out.println("Stub server on ports " + server.getSocketPort() + " and " + server.getHttpPort() + "; type help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println(server.console(line));
        }
    }

    public static StubServer start(int socketPort, int httpPort) {
        try {
            StubServer server = new StubServer();
            server.socket = server.bind(socketPort, false);
            server.http = server.bind(httpPort, true);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Channel bind(int port, boolean webSocket) throws InterruptedException {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) {
                channel.pipeline().addLast(webSocket ? new ChannelHandler[] {new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                        new WebSocketServerProtocolHandler("/ws", null, false, 64 << 20), new WebSocketFrameAggregator(64 << 20)}
                        : new ChannelHandler[] {new ProtobufVarint32FrameDecoder(), new ProtobufDecoder(TCMessage.getDefaultInstance()),
                        new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder()});
                channel.pipeline().addLast(new Session(channel, webSocket));
            }
        }).bind(port).sync().channel();
    }

    public void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        worker.shutdownNow();
    }

    public int getSocketPort() {
        return ((InetSocketAddress) socket.localAddress()).getPort();
    }

    public int getHttpPort() {
        return ((InetSocketAddress) http.localAddress()).getPort();
    }

    public StubState getState() {
        return state;
    }

    public void setAcceptedVersion(String version) {
        acceptedVersion = version;
    }

    /** Runs one console line, as typed on standard input, and returns what it prints. */
    public String console(String line) {
        return onWorker(() -> run(line));
    }

    private String run(String line) {
        String[] a = line.trim().split("\\s+");
        TCMessage.Builder push = TCMessage.newBuilder();
        try {
            switch (a[0]) {
                case "fill" -> {
                    StubState.Order order = state.orders.get(Long.valueOf(a[1]));
                    BigDecimal units = new BigDecimal(a[2]);
                    StubState.Fill fill = state.addFill(order, units, a.length > 3 ? new BigDecimal(a[3]) : lastPrice(order),
                            new Date(), "CP101");
                    order.filledUnits = order.filledUnits.add(units);
                    if (order.filledUnits.compareTo(order.units) >= 0) {
                        order.completionType = "COMPLETION_FILLED";
                    }
                    fills(fill);
                    orders(order);
                    return "fill " + fill.id + ", order " + order.status();
                }
                case "amendfill" -> {
                    StubState.Fill fill = state.fills.get(Integer.parseInt(a[1]) - 1);
                    fill.units = new BigDecimal(a[2]);
                    fill.price = new BigDecimal(a[3]);
                    fills(fill);
                }
                case "price" -> {
                    String[] code = (a[1] + ".").split("\\.");
                    for (MDPPriceData.Builder price : state.prices) {
                        MDPInstrumentCode c = price.getInstrumentCode();
                        if (c.getInstrumentId().getId() == state.instrument(code[0]).id
                                && (code.length == 1 || c.getExchangeMarket().name().equals(code[1]))) {
                            MDPPriceData.Builder data = MDPPriceData.newBuilder().setInstrumentCode(c);
                            data.setLastPrice(StubState.encoded(a[2]));
                            if (a.length > 4) {
                                data.setBestBid(StubState.encoded(a[3]));
                                data.setBestAsk(StubState.encoded(a[4]));
                            }
                            price.mergeFrom(data.build());
                            pushPrice(data);
                        }
                    }
                }
                case "marketstatus" -> push.setMessageType(MessageType.MARKET_STATUS_UPDATE).setMarketStatus(MDPMarketStatus
                        .newBuilder().setExchangeMarket(ExchangeMarket.toPush(ExchangeMarket.valueOf(a[1]))).setStatus(a[2]));
                case "instrumentstatus" -> {
                    MDPInstrumentStatus.Builder status = push.setMessageType(MessageType.INSTRUMENT_STATUS_UPDATE)
                            .getInstrumentStatusBuilder().setStatus(MDPInstrumentStatus.Status.valueOf(a[2]));
                    status.getInstrumentIdBuilder().setId(state.instrument(a[1]).id);
                }
                case "equilibrium" -> {
                    StubState.Instrument i = state.instrument(a[1]);
                    ExchangeMarket market = ExchangeMarket.valueOf(a[2]);
                    push.setMessageType(MessageType.EQUILIBRIUM_PRICE_UPDATE).setEquilibriumPrice(MDPEquilibriumPrice
                            .newBuilder().setInstrumentCode(code(i.id, market, i.currencies.get(market)))
                            .setEquilibriumPrice(StubState.encoded(a[3]))
                            .setBestBidPremium(StubState.encoded(a[4]))
                            .setBestAskPremium(StubState.encoded(a[5]))
                            .setBestBidQuantity(Long.parseLong(a[6])).setBestAskQuantity(Long.parseLong(a[7])));
                }
                case "connection" -> push.setMessageType(MessageType.EXCHANGE_CONNECTION_UPDATE).setExchangeConnection(
                        MDPExchangeConnection.newBuilder().setExchangeMarket(ExchangeMarket.toPush(ExchangeMarket.valueOf(a[1])))
                                .setConnected(a[2].equals("up")));
                case "accept-version" -> setAcceptedVersion(a[1]);
                case "totp" -> {
                    StubState.User user = state.user(a[1]);
                    return Totp.code(user.mfaSecret != null ? user.mfaSecret : user.pendingMfaSecret, System.currentTimeMillis());
                }
                default -> {
                    return "fill ORDER UNITS [PRICE] | amendfill FILL UNITS PRICE | price CODE[.MARKET] LAST [BID ASK]\n"
                            + "marketstatus MARKET STATUS | instrumentstatus CODE ACTIVE|HALTED|SUSPENDED | connection MARKET up|down\n"
                            + "equilibrium CODE MARKET PRICE BEST_BID BEST_ASK BID_QTY ASK_QTY | accept-version VERSION | totp USER";
                }
            }
        } catch (RuntimeException e) {
            return "error: " + e;
        }
        if (push.hasMessageType()) {
            pushAll(push);
        }
        return "ok";
    }

    /** The instrument's last price on the order's market: a fill given no price is at market. */
    private BigDecimal lastPrice(StubState.Order order) {
        return state.prices.stream().filter(p -> p.getInstrumentCode().getInstrumentId().getId() == order.instrument.id
                && p.getInstrumentCode().getExchangeMarket() == ExchangeMarket.toPush(order.market))
                .findFirst().map(p -> decodeBigDecimal(p.getLastPrice())).orElseThrow();
    }

    public <T> T onWorker(Callable<T> task) {
        try {
            return worker.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static MDPInstrumentCode code(int instrumentId, ExchangeMarket market, String currency) {
        MDPInstrumentCode.Builder code = MDPInstrumentCode.newBuilder().setExchangeMarket(ExchangeMarket.toPush(market))
                .setCurrencyCode(currency);
        code.getInstrumentIdBuilder().setId(instrumentId);
        return code.build();
    }

    static MDPExecutionReportFill fill(StubState.Fill fill) {
        StubState.Order order = fill.order;
        MDPExecutionReportFill.Builder push = MDPExecutionReportFill.newBuilder().setId(fill.id)
                .setPrice(encodeBigDecimal(fill.price)).setTradeQuantity(fill.units.longValue())
                .setExecutionTimestamp(encodeDate(fill.time)).setVenue(ExchangeMarket.toPush(order.venue))
                .setMarketOrderNumber(order.marketOrderNumber).setAccountNumber(order.account.number)
                .setSide(DTSide.valueOf(order.side)).setCounterParty(fill.counterParty)
                .setLastSecondaryTradeReference("T" + fill.id).setClientReference(String.valueOf(order.id));
        push.getInstrumentIdBuilder().setId(order.instrument.id);
        return push.build();
    }

    void orders(StubState.Order... orders) {
        TCMessage.Builder push = TCMessage.newBuilder().setMessageType(MessageType.ORDERS_UPDATE);
        for (StubState.Order order : orders) {
            push.getOrdersBuilder().addOrder(Serialization.toBytes(Proxies.order(order)));
        }
        pushAll(push);
    }

    void fills(StubState.Fill fill) {
        TCMessage.Builder push = TCMessage.newBuilder().setMessageType(MessageType.FILLS_UPDATE);
        push.getFillsUpdateBuilder().addFills(fill(fill));
        pushAll(push);
    }

    void pushAll(TCMessage.Builder push) {
        for (Session session : sessions) {
            if (session.username != null) {
                session.send(push.build());
            }
        }
    }

    void pushPrice(MDPPriceData.Builder data) {
        TCMessage.Builder push = TCMessage.newBuilder().setMessageType(MessageType.PRICE_SUBSCRIPTION_UPDATE);
        push.getPriceSubscriptionUpdateBuilder().addPriceData(data);
        for (Session session : sessions) {
            if (session.codes.contains(data.getInstrumentCode())) {
                session.send(push.build());
            }
        }
    }

    /** One connection; its XxxContextImpl services see the user it logged in as. */
    public class Session extends SimpleChannelInboundHandler<Object> {
        final Channel channel;
        final boolean webSocket;
        final Set<MDPInstrumentCode> codes = new HashSet<>();
        String username;

        // kept after the connection closes: a push to it goes nowhere
        Session(Channel channel, boolean webSocket) {
            this.channel = channel;
            this.webSocket = webSocket;
            sessions.add(this);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object frame) throws Exception {
            TCMessage message = frame instanceof TCMessage m ? m
                    : TCMessage.parseFrom(ByteBufUtil.getBytes(((ByteBufHolder) frame).content()));
            worker.execute(() -> {
                TCMessage.Builder answer = TCMessage.newBuilder().setMessageType(message.getMessageType())
                        .setRequestId(message.getRequestId()).setResponseStatus(ResponseStatus.SUCCESS);
                try {
                    handle(message, answer);
                } catch (Exception e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    answer.setResponseStatus(ResponseStatus.FAILURE).setFailureReason(String.valueOf(cause.getMessage()));
                }
                send(answer.build());
            });
        }

        void send(TCMessage message) {
            channel.writeAndFlush(webSocket ? new BinaryWebSocketFrame(Unpooled.wrappedBuffer(message.toByteArray())) : message);
        }

        private void handle(TCMessage message, TCMessage.Builder answer) throws Exception {
            switch (message.getMessageType()) {
                case LOGIN_REQUEST -> {
                    TCLoginRequest login = message.getLoginRequest();
                    StubState.User user = state.user(login.getUsername());
                    if (!acceptedVersion.equals(login.getClientVersion())) {
                        answer.setResponseStatus(ResponseStatus.VERSION_INCOMPATIBLE).setFailureReason("Client version "
                                + login.getClientVersion() + " is not supported, please download version " + acceptedVersion);
                    } else if (user == null || !user.password.equals(login.getPassword())) {
                        throw new Exception("Invalid username or password");
                    } else if (user.mfaSecret != null && !Totp.verify(user.mfaSecret, login.getMfaCode(), System.currentTimeMillis())) {
                        throw new Exception("Invalid two-factor authentication code");
                    } else {
                        username = user.username;
                        answer.getLoginResponseBuilder().addAllPermissions(user.permissions);
                    }
                }
                case RESET_PASSWORD_REQUEST -> {
                    StubState.User user = state.user(message.getResetPasswordRequest().getUsername());
                    if (user == null) {
                        throw new Exception("Unknown username");
                    }
                    user.password = UUID.randomUUID().toString().substring(0, 8);
                    System.out.println("MAIL to " + user.username + ": your temporary password is " + user.password);
                }
                case INVOCATION_REQUEST -> {
                    TCInvocation call = message.getInvocation();
                    Object service = Class.forName(getClass().getPackageName() + "." + call.getService() + "Impl")
                            .getDeclaredConstructor(StubServer.class, Session.class).newInstance(StubServer.this, this);
                    Object[] args = Serialization.fromBytes(call.getPayload());
                    for (Method method : service.getClass().getMethods()) {
                        if (method.getName().equals(call.getMethod()) && method.getParameterCount() == args.length) {
                            answer.getInvocationBuilder().setPayload(Serialization.toBytes(method.invoke(service, args)));
                        }
                    }
                }
                case FILLS_REQUEST -> {
                    for (StubState.Fill fill : state.fills) {
                        if (fill.time.after(StubState.at("0 00:00"))) {
                            answer.getFillsResponseBuilder().addFills(fill(fill));
                        }
                    }
                }
                case ORDERS_REQUEST -> {
                    for (StubState.Order order : state.orders.values()) {
                        answer.getOrdersBuilder().addOrder(Serialization.toBytes(Proxies.order(order)));
                    }
                }
                case PRICE_SUBSCRIBE_REQUEST -> {
                    List<MDPInstrumentCode> asked = message.getPriceSubscribeRequest().getInstrumentCodeList();
                    codes.addAll(asked);
                    // a code the server does not know gets no price
                    for (MDPPriceData.Builder price : state.prices) {
                        if (asked.contains(price.getInstrumentCode())) {
                            answer.getPriceSubscribeResponseBuilder().addPriceData(price.setIssuedAt(encodeDate(new Date())));
                        }
                    }
                }
                case PRICE_UNSUBSCRIBE_REQUEST -> codes.removeAll(message.getPriceUnsubscribeRequest().getInstrumentCodeList());
                default -> {
                }
            }
        }
    }
}
