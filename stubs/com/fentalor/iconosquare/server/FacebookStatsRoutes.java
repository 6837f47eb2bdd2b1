/*
 * Part of the server stand-in (see StubServer): the endpoints of one area of the app.
 */
package com.fentalor.iconosquare.server;

class FacebookStatsRoutes {
    static void register(StubServer s) {
    }
}
