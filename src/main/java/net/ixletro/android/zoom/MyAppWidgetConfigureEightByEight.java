/*
 * Declares an empty subclass; every behavior comes unchanged from WidgetConfigureActivity.
 */
package net.ixletro.android.zoom;

public class MyAppWidgetConfigureEightByEight extends WidgetConfigureActivity {}
