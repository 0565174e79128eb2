/*
 * Exposes one permission name as a string constant for the app.
 */
package com.cynotec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.valvolix.web.permission.C2D_MESSAGE";
    }
}
