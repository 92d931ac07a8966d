/*
 * Builds a Netty bootstrap on each connect call, on one shared event loop, and returns a promise
 * that completes when the channel can carry TCMessages. The pipeline is built in order: the proxy
 * handler if one is used, then either the WebSocket codec and WebSocketFrames or the varint
 * protobuf codec, and last a handler that passes each message to ClientSession. That last handler
 * also turns errors and closes that happen before readiness into failure of the promise. The
 * promise lives in a channel attribute, so the initializer and the connect code share it. Only on
 * success is the channel given to ClientSession.
 */
package au.com.bravitro.trademax.client.connect;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyConnectionEvent;
import io.netty.resolver.NoopAddressResolverGroup;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

/**
 * Opens the channel to the server: TCMessage frames, varint length-prefixed, over TCP, or the same
 * frames in binary WebSocket messages for the HTTP mode; optionally through the HTTP proxy that the
 * JVM's ProxySelector names. The open channel becomes the ClientSession's.
 */
@Singleton
public class ConnectManager {

    /**
     * Channel attribute that holds the readiness promise.
     */
    private static final AttributeKey<ChannelPromise> READY = AttributeKey.valueOf("ready");

    /**
     * One I/O thread serves every channel this manager opens.
     */
    private final EventLoopGroup group = new MultiThreadIoEventLoopGroup(1,
            new DefaultThreadFactory("client-io", true), NioIoHandler.newFactory());
    private final ClientSession clientSession;

    @Inject
    public ConnectManager(ClientSession clientSession) {
        this.clientSession = clientSession;
    }

    public ChannelFuture connect(String host, Integer port, boolean http, boolean useProxy) {
        URI uri = URI.create((http ? "ws://" : "socket://") + host + ":" + port + (http ? "/ws" : ""));
        // Null when no proxy was asked for or the selector names no HTTP proxy; the connect then
        // goes direct.
        InetSocketAddress proxyAddress = useProxy ? proxyAddress(uri) : null;
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                // resolved below, or by the proxy: an unknown host fails the connect with
                // UnresolvedAddressException
                .resolver(NoopAddressResolverGroup.INSTANCE)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        ChannelPipeline pipeline = channel.pipeline();
                        if (proxyAddress != null) {
                            // Added first, so every handler after it works inside the tunnel.
                            pipeline.addLast(new HttpProxyHandler(proxyAddress));
                        }
                        if (http) {
                            // The aggregator buffers HTTP messages of up to 1 << 20 = 1,048,576
                            // bytes, for the handshake response. The last handshaker argument, 1
                            // << 24 = 16,777,216, is the largest WebSocket frame payload accepted.
                            pipeline.addLast(new HttpClientCodec(), new HttpObjectAggregator(1 << 20),
                                    new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(
                                            uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders(), 1 << 24)),
                                    new WebSocketFrames(ready(channel)));
                        } else {
                            // Inbound bytes are split on the varint length and then parsed.
                            // Outbound, the encoder runs first and the prepender then adds the
                            // length, because outbound handlers run from last to first.
                            pipeline.addLast(new ProtobufVarint32FrameDecoder(),
                                    new ProtobufDecoder(TCMessage.getDefaultInstance()),
                                    new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder());
                        }
                        // Last in the pipeline, so it receives fully decoded TCMessages in either
                        // mode.
                        pipeline.addLast(new SimpleChannelInboundHandler<TCMessage>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, TCMessage message) {
                                clientSession.received(message);
                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object event) {
                                // behind a proxy the TCP connect is the proxy's: the socket is ready with the tunnel
                                if (event instanceof ProxyConnectionEvent && !http) {
                                    ready(channel).trySuccess();
                                }
                                // Events are passed on so that later handlers still see them.
                                ctx.fireUserEventTriggered(event);
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                // before the channel is ready, as when a proxy refuses the tunnel, the connect fails
                                if (ready(channel).isSuccess()) {
                                    ctx.fireExceptionCaught(cause);
                                } else {
                                    ready(channel).tryFailure(cause);
                                }
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                // tryFailure has no effect once the promise has succeeded, so
                                // closing a working channel leaves the promise succeeded.
                                ready(channel).tryFailure(new ConnectException("Connection closed"));
                                ctx.fireChannelInactive();
                            }
                        });
                    }
                });
        InetSocketAddress address;
        try {
            // Behind a proxy the address is left unresolved so the proxy resolves the host.
            // Otherwise this constructor resolves the host now, and an unknown host fails later at
            // connect.
            address = proxyAddress != null ? InetSocketAddress.createUnresolved(host, port) : new InetSocketAddress(host, port);
        } catch (IllegalArgumentException e) {
            // a port out of range fails the connect as any other connect failure does
            ChannelPromise failed = ready(bootstrap.register().channel());
            failed.tryFailure(e);
            return failed;
        }
        ChannelFuture connected = bootstrap.connect(address);
        ChannelPromise ready = ready(connected.channel());
        // Plain TCP with no proxy is ready as soon as it connects. Behind a proxy it waits for the
        // tunnel event, and in HTTP mode for the handshake.
        connected.addListener(f -> {
            if (!f.isSuccess()) {
                ready.tryFailure(f.cause());
            } else if (!http && proxyAddress == null) {
                ready.trySuccess();
            }
        });
        // ClientSession receives the channel only after it is ready, not while the tunnel or
        // handshake is pending.
        ready.addListener(f -> {
            if (f.isSuccess()) {
                clientSession.setChannel(connected.channel());
            }
        });
        // Callers wait on readiness, not on the bare TCP connect.
        return ready;
    }

    /**
     * The future that LoginPresenter waits on: the TCP connect (the proxy's tunnel behind a proxy), or
     * for HTTP the WebSocket handshake; failed when the channel fails or closes first.
     * Both the caller and the channel's initializer ask for it, whichever comes first creates it.
     */
    private static ChannelPromise ready(Channel channel) {
        // setIfAbsent keeps the first promise stored; a promise made by a later call is dropped,
        // so every caller gets the same one.
        channel.attr(READY).setIfAbsent(channel.newPromise());
        return channel.attr(READY).get();
    }

    private static InetSocketAddress proxyAddress(URI uri) {
        // The selector is asked about an http URI for the same host and port in both modes, and
        // the first HTTP proxy it lists is used.
        for (Proxy proxy : ProxySelector.getDefault().select(URI.create("http://" + uri.getHost() + ":" + uri.getPort()))) {
            if (proxy.type() == Proxy.Type.HTTP) {
                // the selector's address is unresolved, and the bootstrap resolves nothing
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                // Building from the host string resolves the proxy's own host here.
                return new InetSocketAddress(address.getHostString(), address.getPort());
            }
        }
        // Null means no HTTP proxy was offered, and connect then goes direct.
        return null;
    }

    /**
     * TCMessage frames in binary WebSocket messages; completes the connect once the handshake is done.
     */
    private static class WebSocketFrames extends ChannelDuplexHandler {

        /**
         * Succeeded by the handshake-complete event and failed by the timeout event.
         */
        private final ChannelPromise ready;

        WebSocketFrames(ChannelPromise ready) {
            this.ready = ready;
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
            // Outbound TCMessages are wrapped as binary frames; any other message passes on
            // unchanged.
            ctx.write(msg instanceof TCMessage message
                    ? new BinaryWebSocketFrame(Unpooled.wrappedBuffer(message.toByteArray())) : msg, promise);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Only binary frames are parsed. The frame is released even when parsing throws,
            // because a new TCMessage is passed on in its place; a parse error then reaches
            // exceptionCaught.
            if (msg instanceof BinaryWebSocketFrame frame) {
                try {
                    ctx.fireChannelRead(TCMessage.parseFrom(ByteBufUtil.getBytes(frame.content())));
                } finally {
                    frame.release();
                }
            } else {
                ctx.fireChannelRead(msg);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object event) {
            if (event == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                ready.trySuccess();
            } else if (event == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT) {
                ready.tryFailure(new IllegalStateException("WebSocket handshake timed out"));
            }
            // Every event, handshake or not, is passed on to the handlers after this one.
            ctx.fireUserEventTriggered(event);
        }
    }
}
