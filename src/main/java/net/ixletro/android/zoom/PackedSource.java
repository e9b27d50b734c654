package net.ixletro.android.zoom;

/**
 * Produces a PackedObject for a given version. putList calls get on every list item.
 */
interface PackedSource
{
    public PackedObject get(final int version);
}
