// Stand-in for Android's SIP service (android.net.sip): the device's SIP stack is not here, so
// opening, registering and calling succeed at once and answer their listeners; a call needs the
// local profile open.
package android.net.sip;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SipManager {
    private final Set<String> abiertos = new HashSet<>();

    private SipManager() {
    }

    /**
     * This stub always returns a manager; Android's newInstance returns null when the device does
     * not support SIP.
     */
    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    public void open(SipProfile localProfile) throws SipException {
        abiertos.add(localProfile.getUriString());
    }

    public SipSession createSipSession(SipProfile localProfile, SipSession.Listener listener) throws SipException {
        return new SipSession();
    }

    public void register(SipProfile localProfile, int expiryTime, SipRegistrationListener listener) throws SipException {
        String uri = localProfile.getUriString();
        listener.onRegistering(uri);
        if (abiertos.contains(uri)) {
            listener.onRegistrationDone(uri, System.currentTimeMillis() + expiryTime * 1000L);
        } else {
            listener.onRegistrationFailed(uri, -1, "profile not open");
        }
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener, int timeout) throws SipException {
        if (!abiertos.contains(localProfileUri)) {
            throw new SipException("local profile not open: " + localProfileUri);
        }
        if (peerProfileUri == null || !peerProfileUri.startsWith("sip:")) {
            throw new SipException("bad peer: " + peerProfileUri);
        }
        SipAudioCall call = new SipAudioCall(peerProfileUri);
        // Here the listener hears onCallEstablished before the call is even returned, with no peer
        // answering; Android reports it only once the peer picks up.
        listener.onCallEstablished(call);
        return call;
    }

    public void close(String localProfileUri) throws SipException {
        abiertos.remove(localProfileUri);
    }
}
