/*
 * Declares an empty public class with no fields, methods or state.
 */
package net.ixletro.android.zoom;

public class PlaceholderClass {

}
