/*
 * Empty permission holder in this package; MainActivity uses android.Manifest.permission by its
 * full name instead.
 */
package com.privodor.pipcamera;

public final class Manifest {
    public static final class permission {
    }
}
