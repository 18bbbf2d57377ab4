package com.ixvivio;

/**
 * Manifest中定义的一些常量值。
 */
public final class Manifest {
    /**
     * definition of all constant permissions.
     */
    public static final class permission {
        /**
         * protects access to receive JPUSH message.
         */
        public static final String JPUSH_MESSAGE = "com.ixvivio.permission.JPUSH_MESSAGE";

    }
}
