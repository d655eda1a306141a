/*
 * Holds one permission name string under a nested permission class.
 */
package com.zaltator.secondary;

public final class Manifest {
    public final static class permission {
        public static final String MIPUSH_RECEIVE = "com.zaltator.secondary.permission.MIPUSH_RECEIVE";
    }
}
