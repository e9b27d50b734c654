/*
 * Editor touch modes; their ordinals are compared with radio button ids, so reordering them
 * changes which button picks which mode.
 */
package net.ixletro.android.zoom;

enum TouchMode
{
    NORMAL,
    MOVE,
    RESIZE
}
