// Stand-in for Android's SIP service (android.net.sip), which android-all 15 no longer holds: only
// the members the app calls, so its code runs through registration and the call on this host.
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
