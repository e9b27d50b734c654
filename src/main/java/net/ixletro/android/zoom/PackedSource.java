package net.ixletro.android.zoom;

/**
 * Produces a PackedObject for the given copy hint. putList calls toConfig on every list item.
 */
interface PackedSource
{
    public PackedObject toConfig(final int copyHint);
}
