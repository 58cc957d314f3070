/*
 * STAND-IN: the backend's route groups. register() installs every group's endpoints on the
 * stand-in server; each area's routes live in their own XxxRoutes class beside this one.
 */
package com.jm.joyme.stub;

final class CoreRoutes {
    private CoreRoutes() {
    }

    static void register(StubServer s) {
        // one line per route group, e.g. BabyRoutes.register(s);
        CallRoutes.register(s);
        VipRoutes.register(s);
        StatsRoutes.register(s);
        ImRoutes.register(s);
        BabyRoutes.register(s);
    }
}
