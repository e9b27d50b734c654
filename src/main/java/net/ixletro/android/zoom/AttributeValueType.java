/*
 * Kinds of value an element attribute takes: on/off, or a number.
 */
package net.ixletro.android.zoom;

public enum AttributeValueType { BOOLEAN, NUMERIC;
}
