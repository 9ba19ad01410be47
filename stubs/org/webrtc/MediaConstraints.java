// Stand-in for org.webrtc.MediaConstraints (Google WebRTC): no constraint is read by the loopback stand-in.
package org.webrtc;

public class MediaConstraints {
}
