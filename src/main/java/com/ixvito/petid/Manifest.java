/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ixvito.petid;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ixvito.petid.permission.C2D_MESSAGE";
    }
}
