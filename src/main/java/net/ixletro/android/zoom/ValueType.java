/*
 * How a Condition's value is entered: from fixed choices, as free text, or as a number.
 */
package net.ixletro.android.zoom;

public enum ValueType { CHOICES, TEXT, NUMERIC }
