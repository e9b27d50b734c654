/*
 * Text formats; their ordinals index TextElement's FORMAT_VALUES and FORMAT_NAME_RES, so order
 * matters.
 */
package net.ixletro.android.zoom;

enum TextFormat
{
    NONE,
    HTML
}
