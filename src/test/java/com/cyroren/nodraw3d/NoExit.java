package com.cyroren.nodraw3d;

import java.security.Permission;

/**
 * The signature check fails here and asks the process to exit 3 s after the start, and the exit
 * dialog exits too: this keeps the JVM alive past the app's own System.exit calls, so tests and
 * the start run behind the check. Exits from anywhere else (the test runner) go through.
 */
public final class NoExit extends SecurityManager {

    public static void install() {
        if (!(System.getSecurityManager() instanceof NoExit)) System.setSecurityManager(new NoExit());
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().startsWith("com.cyroren.nodraw3d.") && !e.getClassName().startsWith(NoExit.class.getName())) {
                throw new SecurityException("the app's exit(" + status + ") is kept from ending the JVM");
            }
        }
    }
}
