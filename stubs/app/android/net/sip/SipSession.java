// Stand-in for Android's SIP service (android.net.sip): a session and its listener.
package android.net.sip;

public class SipSession {
    public static class Listener {
    }
}
