/* Server stand-in: the endpoints of accounts (issue 4). */
package com.renrorio.tqw.server;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
