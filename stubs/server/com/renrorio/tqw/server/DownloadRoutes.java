/* Server stand-in: the endpoints of downloads and app management (issue 3). */
package com.renrorio.tqw.server;

final class DownloadRoutes {

    private DownloadRoutes() {
    }

    static void register(StubServer s) {
    }
}
