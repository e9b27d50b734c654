/*
 * Kinds of element state, from buttons, images and text to ovals and rectangles.
 */
package net.ixletro.android.zoom;

/**
 * Element.stateNameIds lists its state names in this same order.
 */
public enum StateType {
	
	BUTTON,
	IMAGE,
	TEXT,
	DOODLE,

	OVAL,
	RECT,
}
