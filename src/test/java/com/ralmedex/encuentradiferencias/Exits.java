package com.ralmedex.encuentradiferencias;

import static org.junit.Assert.fail;

import java.security.Permission;

/**
 * Some screens call System.exit right after starting the next one, which would end the test JVM:
 * during the action it throws instead, and the test goes on as the restarted process would.
 */
final class Exits {

    static void expectExit(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            // Every other check is allowed, so this manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            fail("expected System.exit");
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed even when the action fails, so no later test runs under it.
            System.setSecurityManager(null);
        }
    }
}
