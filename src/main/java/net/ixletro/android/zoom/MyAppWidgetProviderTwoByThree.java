/*
 * Declares an empty ScaleWidgetProvider subclass that overrides nothing it inherits.
 */
package net.ixletro.android.zoom;

public class MyAppWidgetProviderTwoByThree extends ScaleWidgetProvider
{
}
