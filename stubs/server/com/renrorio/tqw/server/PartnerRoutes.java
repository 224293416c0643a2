/* Server stand-in: the endpoints of the partner programme (issue 9). */
package com.renrorio.tqw.server;

final class PartnerRoutes {

    private PartnerRoutes() {
    }

    static void register(StubServer s) {
    }
}
