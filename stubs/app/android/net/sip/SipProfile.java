// Stand-in for Android's SIP service (android.net.sip): a local profile, user@domain:port.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
    private final String uri;

    private SipProfile(String uri) {
        this.uri = uri;
    }

    public String getUriString() {
        return uri;
    }

    public static class Builder {
        private final String usuario;
        private final String dominio;
        private int puerto = 5060;

        public Builder(String username, String serverDomain) throws ParseException {
            if (username == null || serverDomain == null || serverDomain.isEmpty()) {
                throw new ParseException("sip:" + username + "@" + serverDomain, 0);
            }
            this.usuario = username;
            this.dominio = serverDomain;
        }

        public Builder setPort(int port) {
            this.puerto = port;
            return this;
        }

        /**
         * The password is dropped in this stub; Android's builder keeps it for authentication.
         */
        public Builder setPassword(String password) {
            return this;
        }

        public SipProfile build() {
            return new SipProfile("sip:" + usuario + "@" + dominio + ":" + puerto);
        }
    }
}
