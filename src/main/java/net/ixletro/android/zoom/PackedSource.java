package net.ixletro.android.zoom;

/**
 * Produces a PackedObject for a given version. putList calls toConfig on every list item.
 */
interface PackedSource
{
    public PackedObject toConfig(final int version);
}
