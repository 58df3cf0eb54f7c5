// Stand-in for Android's SIP service (android.net.sip): an audio call. No media flows on this
// host; the call only keeps its state.
package android.net.sip;

public class SipAudioCall {
    final String peer;
    boolean enCurso = true;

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
        enCurso = false;
    }

    public void close() {
        enCurso = false;
    }

    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }
}
