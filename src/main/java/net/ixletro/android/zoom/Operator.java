/*
 * Comparisons a Condition applies; Condition's name tables follow this ordinal order.
 */
package net.ixletro.android.zoom;

public enum Operator {	IS,
						ISNT,
						MATCHES,
						NOT_MATCHES,
						LESS_THAN,
						GREATER_THAN,
						}
