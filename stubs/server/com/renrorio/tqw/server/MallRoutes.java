/* Server stand-in: the endpoints of the points mall (issue 7). */
package com.renrorio.tqw.server;

final class MallRoutes {

    private MallRoutes() {
    }

    static void register(StubServer s) {
    }
}
