// Stand-in for the SIP library's address type: only the transport enum that LoginFragment uses.
package org.linphone.core;

public interface LinphoneAddress {
    enum TransportType {
        /**
         * Only UDP here, while the library's transport type also offers TCP and TLS.
         */
        LinphoneTransportUdp
    }
}
