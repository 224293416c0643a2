/* Server stand-in: the endpoints of browsing apps (issue 5). */
package com.renrorio.tqw.server;

final class BrowseRoutes {

    private BrowseRoutes() {
    }

    static void register(StubServer s) {
    }
}
