// Stand-in for org.webrtc.PeerConnectionFactory (Google WebRTC), whose native library cannot run here: only the
// members this app calls. Its peer connections carry their data channel over a loopback TCP socket.
package org.webrtc;

import android.content.Context;

import java.util.List;

public class PeerConnectionFactory {

    /** The native library needs this once per process; the stand-in has nothing to load. */
    public static void initialize(InitializationOptions options) {
    }

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }
}
