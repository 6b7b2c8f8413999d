/*
 * Declares the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.brivolin.lioncare;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.brivolin.lioncare.permission.C2D_MESSAGE";
    }
}
