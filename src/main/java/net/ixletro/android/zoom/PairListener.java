package net.ixletro.android.zoom;

/**
 * Called once per pair with two ints: from first, then to.
 */
interface PairListener
{
    void onPair(final int from, final int to);    
}
