/*
 * Registered as shadows, these classes override nothing, so TabHost and TabSpec calls reach the
 * framework's own code.
 */
package net.ixletro.android.zoom;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs out of the TabWidget; these empty
 * shadows take their place, so the framework's TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
