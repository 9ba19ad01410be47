// Stand-in for org.webrtc.PeerConnection (Google WebRTC), whose native library cannot run here: only the members this
// app calls. The offering side listens on a loopback port that its local description names ("a=candidate" line, sent
// through the app's signaller); the answering side connects there once it has both descriptions.
package org.webrtc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public static class IceServer {
    }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onIceGatheringChange(IceGatheringState newState);

        void onDataChannel(DataChannel dataChannel);
    }

    private static final String SDP = "v=0\r\no=- %d 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=application 9 TCP webrtc-datachannel\r\n";
    private static final Pattern CANDIDATE = Pattern.compile("a=candidate:\\S+ 1 tcp \\d+ (\\S+) (\\d+) typ host");

    private final Observer observer;
    private volatile DataChannel channel;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private ServerSocket server;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * The label and Init are ignored here, while the library applies both to the channel it
     * creates.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        channel = new DataChannel();
        return channel;
    }

    /**
     * Calls onCreateSuccess synchronously on the calling thread and ignores the constraints, while
     * the library reports the result asynchronously.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, String.format(SDP, System.nanoTime())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, String.format(SDP, System.nanoTime())));
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    /**
     * Stores the description without parsing it and always reports success, while the library
     * validates the SDP and can call onSetFailure.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        try {
            if (sdp.type == SessionDescription.Type.OFFER) {
                server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                localDescription = new SessionDescription(sdp.type, sdp.description + "a=candidate:1 1 tcp 2130706431 "
                        + server.getInetAddress().getHostAddress() + " " + server.getLocalPort() + " typ host\r\n");
                start(() -> {
                    Socket s = server.accept();
                    server.close();
                    return s;
                }, channel);
            } else {
                Matcher m = CANDIDATE.matcher(remoteDescription.description);
                if (!m.find()) throw new IOException("remote description names no candidate");
                localDescription = sdp;
                start(() -> new Socket(m.group(1), Integer.parseInt(m.group(2))), new DataChannel());
            }
        } catch (IOException e) {
            sdpObserver.onSetFailure(e.toString());
            return;
        }
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void close() {
        closed = true;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (channel != null) channel.close();
    }

    private interface Connector {
        Socket connect() throws IOException;
    }

    private void start(Connector connector, DataChannel dc) {
        Thread t = new Thread(() -> {
            try {
                Socket s = connector.connect();
                s.setTcpNoDelay(true);
                if (closed) {
                    s.close();
                    return;
                }
                if (dc != channel) {
                    channel = dc;
                    observer.onDataChannel(dc);
                }
                dc.attach(s);
            } catch (IOException e) {
                dc.close();
            }
        }, "webrtc-connect");
        t.setDaemon(true);
        t.start();
    }
}
