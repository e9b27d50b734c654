/*
 * An HTMLView under its own activity class; startDocView launches it for any mode other than 0.
 */
package net.ixletro.android.zoom;

public class HTMLDialog extends HTMLView {
}
