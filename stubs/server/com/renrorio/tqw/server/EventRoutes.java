/* Server stand-in: the endpoints of events and lotteries (issue 6). */
package com.renrorio.tqw.server;

final class EventRoutes {

    private EventRoutes() {
    }

    static void register(StubServer s) {
    }
}
