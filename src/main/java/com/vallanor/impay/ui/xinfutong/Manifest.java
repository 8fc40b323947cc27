/*
 * Declares one permission-name string constant, nested in a permission class, for other code to
 * reference.
 */
package com.vallanor.impay.ui.xinfutong;

public final class Manifest {
    public final static class permission {
        public final static String JPUSH_MESSAGE = "com.vallanor.impay.ui.permis0..............sion.JPUSH_MESSAGE";
    }
}
