package com.solrito.serverservice.server;

import com.solrito.serverservice.bean.ConnectState;
import com.solrito.serverservice.bean.ErrorCode;
import com.solrito.serverservice.listener.MessageStateListener;
import com.solrito.serverservice.listener.NettyClientListener;
import com.solrito.serverservice.util.LogUtil;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.ScheduledFuture;

/**
 * <p>描述：类描述： TCP长连接客户端 (Netty)
 * <p>
 * connect() works on a Netty I/O thread (one daemon thread per client). A lost connection or a
 * failed attempt is retried up to maxReconnectTimes at reconnectIntervalTime (ms); a successful
 * connect resets the count. Every state change and every received chunk is reported to the
 * NettyClientListener on the I/O thread:
 * onClientStatusConnectChanged(ConnectState.*, code) with code 0, or ErrorCode.TIME_OUT /
 * ErrorCode.FAILED for STATUS_CONNECT_FAIL and STATUS_CONNECT_ERROR;
 * onMessageResponseClient(hex, 0) with the upper-case hex of the bytes exactly as they arrived
 * (no framing: a reply may come in several chunks, the "$" end is kept).
 * Text is sent GBK encoded, each message followed by the packet separator.
 */
public class NettyTcpClient {
    private static final String TAG = NettyTcpClient.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    private static final Charset CHARSET = Charset.forName("GBK");

    private final String host;
    private final int tcpPort;
    private final int maxReconnectTimes;
    private final long reconnectIntervalTime;
    private final boolean isSendHeartBeat;
    private final long heartBeatInterval;
    private final String heartBeatData;
    private final String packetSeparator;

    private volatile NettyClientListener listener;

    // state below is guarded by this
    private EventLoopGroup group;
    private ChannelFuture connectFuture;
    private volatile Channel channel;
    private boolean isConnecting;
    private int reconnectNum;
    private ScheduledFuture<?> reconnectFuture;
    private ScheduledFuture<?> heartBeatFuture;

    private NettyTcpClient(Builder builder) {
        host = builder.host;
        tcpPort = builder.tcpPort;
        maxReconnectTimes = builder.maxReconnectTimes;
        reconnectIntervalTime = builder.reconnectIntervalTime;
        isSendHeartBeat = builder.isSendHeartBeat;
        heartBeatInterval = builder.heartBeatInterval;
        heartBeatData = builder.heartBeatData;
        packetSeparator = builder.packetSeparator;
    }

    public void setListener(NettyClientListener listener) {
        this.listener = listener;
    }

    /**
     * Starts connecting (asynchronously); does nothing while connected or connecting.
     */
    public void connect() {
        ChannelFuture future;
        synchronized (this) {
            if (isConnecting || channel != null) {
                return;
            }
            reconnectNum = 0;
            cancelReconnect();
            if (group == null) {
                group = new NioEventLoopGroup(1, new DefaultThreadFactory("NettyTcpClient", true));
            }
            future = doConnect();
        }
        future.addListener((ChannelFutureListener) this::onConnectResult);
    }

    /**
     * Closes the connection, stops reconnecting and the heartbeat. Reports
     * STATUS_CONNECT_CLOSED (on the calling thread) when a connection was open.
     */
    public void disconnect() {
        Channel ch;
        ChannelFuture pending;
        EventLoopGroup oldGroup;
        synchronized (this) {
            cancelReconnect();
            stopHeartBeat();
            ch = channel;
            channel = null;
            pending = connectFuture;
            connectFuture = null;
            isConnecting = false;
            oldGroup = group;
            group = null;
        }
        if (pending != null) {
            pending.channel().close();
        }
        if (ch != null) {
            ch.close();
        }
        if (oldGroup != null) {
            oldGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
        }
        if (ch != null) {
            LogUtil.d(TAG, "disconnect " + host + ":" + tcpPort);
            notifyState(ConnectState.STATUS_CONNECT_CLOSED, 0);
        }
    }

    /**
     * Sends msg followed by the packet separator. The listener gets true once the bytes are
     * written, false when there is no connection or the write fails. consecutive marks a request
     * whose reply comes as a stream of binary frames (zip download); it does not change what is
     * written, as every reply chunk is handed on raw anyway.
     */
    public void sendMsgToServer(String msg, boolean consecutive, MessageStateListener listener) {
        Channel ch = channel;
        if (ch == null || !ch.isActive()) {
            listener.isSendSuccess(false);
            return;
        }
        ch.writeAndFlush(Unpooled.copiedBuffer(msg + packetSeparator, CHARSET))
                .addListener((ChannelFutureListener) future -> listener.isSendSuccess(future.isSuccess()));
    }

    /** Called with the lock held; the caller adds onConnectResult after leaving it. */
    private ChannelFuture doConnect() {
        isConnecting = true;
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ClientHandler());
                    }
                });
        LogUtil.d(TAG, "connect " + host + ":" + tcpPort + " (retry " + reconnectNum + ")");
        connectFuture = bootstrap.connect(host, tcpPort);
        return connectFuture;
    }

    private void onConnectResult(ChannelFuture future) {
        synchronized (this) {
            if (future != connectFuture) {
                // an attempt that disconnect() dropped
                if (future.isSuccess()) {
                    future.channel().close();
                }
                return;
            }
            connectFuture = null;
            isConnecting = false;
            if (future.isSuccess()) {
                channel = future.channel();
                reconnectNum = 0;
                startHeartBeat(channel);
            }
        }
        if (future.isSuccess()) {
            LogUtil.d(TAG, "connected " + host + ":" + tcpPort);
            notifyState(ConnectState.STATUS_CONNECT_SUCCESS, 0);
        } else {
            Throwable cause = future.cause();
            LogUtil.e(TAG, "connect failed " + host + ":" + tcpPort + " " + cause);
            notifyState(ConnectState.STATUS_CONNECT_FAIL,
                    cause instanceof ConnectTimeoutException ? ErrorCode.TIME_OUT : ErrorCode.FAILED);
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        synchronized (this) {
            if (group == null) {
                return;
            }
            if (reconnectNum >= maxReconnectTimes) {
                LogUtil.e(TAG, "no more reconnect, " + reconnectNum + " done");
                return;
            }
            reconnectNum++;
            reconnectFuture = group.schedule(this::reconnect, reconnectIntervalTime, TimeUnit.MILLISECONDS);
        }
    }

    private void reconnect() {
        ChannelFuture future;
        synchronized (this) {
            reconnectFuture = null;
            if (group == null || isConnecting || channel != null) {
                return;
            }
            future = doConnect();
        }
        future.addListener((ChannelFutureListener) this::onConnectResult);
    }

    private void cancelReconnect() {
        if (reconnectFuture != null) {
            reconnectFuture.cancel(false);
            reconnectFuture = null;
        }
    }

    private void startHeartBeat(Channel ch) {
        if (!isSendHeartBeat || heartBeatInterval <= 0) {
            return;
        }
        heartBeatFuture = ch.eventLoop().scheduleAtFixedRate(() -> {
            if (ch.isActive()) {
                ch.writeAndFlush(Unpooled.copiedBuffer(heartBeatData + packetSeparator, CHARSET));
            }
        }, heartBeatInterval, heartBeatInterval, TimeUnit.SECONDS);
    }

    private void stopHeartBeat() {
        if (heartBeatFuture != null) {
            heartBeatFuture.cancel(false);
            heartBeatFuture = null;
        }
    }

    private void onChannelClosed(Channel ch) {
        synchronized (this) {
            if (ch != channel) {
                return;
            }
            channel = null;
            stopHeartBeat();
        }
        LogUtil.e(TAG, "connection closed " + host + ":" + tcpPort);
        notifyState(ConnectState.STATUS_CONNECT_CLOSED, 0);
        scheduleReconnect();
    }

    private void notifyState(int state, int code) {
        NettyClientListener l = listener;
        if (l != null) {
            l.onClientStatusConnectChanged(state, code);
        }
    }

    /**
     * Hands every chunk on as hex; reports errors and loss of the connection.
     */
    private class ClientHandler extends SimpleChannelInboundHandler<ByteBuf> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
            if (ctx.channel() != channel) {
                return;
            }
            NettyClientListener l = listener;
            if (l != null) {
                l.onMessageResponseClient(ByteBufUtil.hexDump(msg).toUpperCase(Locale.ROOT), 0);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            onChannelClosed(ctx.channel());
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            if (ctx.channel() == channel) {
                LogUtil.e(TAG, "connection error " + cause);
                notifyState(ConnectState.STATUS_CONNECT_ERROR, ErrorCode.FAILED);
            }
            ctx.close();
        }
    }

    public static class Builder {
        private String host;
        private int tcpPort;
        private int maxReconnectTimes;
        private long reconnectIntervalTime;
        private boolean isSendHeartBeat;
        private long heartBeatInterval;
        private String heartBeatData = "";
        private String packetSeparator = "";

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
            return this;
        }

        /** How many times a failed or lost connection is retried before giving up. */
        public Builder setMaxReconnectTimes(int maxReconnectTimes) {
            this.maxReconnectTimes = maxReconnectTimes;
            return this;
        }

        /** Pause before each retry, in milliseconds. */
        public Builder setReconnectIntervalTime(long reconnectIntervalTime) {
            this.reconnectIntervalTime = reconnectIntervalTime;
            return this;
        }

        public Builder setSendHeartBeat(boolean isSendHeartBeat) {
            this.isSendHeartBeat = isSendHeartBeat;
            return this;
        }

        /** Heartbeat period in seconds. */
        public Builder setHeartBeatInterval(long heartBeatInterval) {
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        public Builder setHeartBeatData(String heartBeatData) {
            this.heartBeatData = heartBeatData;
            return this;
        }

        /** Appended to every message and heartbeat sent. */
        public Builder setPacketSeparator(String packetSeparator) {
            this.packetSeparator = packetSeparator;
            return this;
        }

        public NettyTcpClient build() {
            return new NettyTcpClient(this);
        }
    }
}
