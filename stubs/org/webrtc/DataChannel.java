// Stand-in for org.webrtc.DataChannel (Google WebRTC), whose native library cannot run here: only the members this
// app calls. Messages travel over the loopback TCP socket of its PeerConnection, each as [binary flag][length][bytes].
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
    }

    /**
     * This stub has no CLOSING state, unlike the WebRTC enum, so close goes straight from OPEN to
     * CLOSED with a single onStateChange.
     */
    public enum State { CONNECTING, OPEN, CLOSED }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private Socket socket;
    private DataOutputStream out;

    DataChannel() {
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try {
            synchronized (this) {
                out.writeBoolean(buffer.binary);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() {
        if (state == State.CLOSED) return;
        state = State.CLOSED;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    /** The loopback connection is up: the channel opens and reads messages until the socket ends. */
    void attach(Socket socket) throws IOException {
        this.socket = socket;
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        state = State.OPEN;
        Observer o = observer;
        if (o != null) o.onStateChange();
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    boolean binary = in.readBoolean();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    Observer ob = observer;
                    if (ob != null) ob.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
                }
            } catch (IOException e) {
                close();
            }
        }, "webrtc-dc");
        reader.setDaemon(true);
        reader.start();
    }
}
