// Stand-in for org.webrtc.PeerConnectionFactory (Google WebRTC), whose native library cannot run here: only the
// members this app calls. Its peer connections carry their data channel over a loopback TCP socket.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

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
