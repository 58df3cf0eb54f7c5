// Stand-in for Android's SIP service (android.net.sip): an audio call to a peer. No media flows
// on this host.
package android.net.sip;

public class SipAudioCall {
    final String peer;

    SipAudioCall(String peer) {
        this.peer = peer;
    }

    public void startAudio() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void toggleMute() {
    }

    public void endCall() throws SipException {
    }

    public void close() {
    }

    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }
}
