/*
 * Kinds of widget element; each ordinal indexes the parallel tables in ZoomElement.
 */
package net.ixletro.android.zoom;

public enum ElementType { BUTTON, IMAGE, TEXT, DOODLE, OVAL, RECT, SWITCHER, AUTO_SWITCHER;
}
