/* Server stand-in: the endpoints of the women's-day gift exchange (issue 8). */
package com.renrorio.tqw.server;

final class WomenDayRoutes {

    private WomenDayRoutes() {
    }

    static void register(StubServer s) {
    }
}
