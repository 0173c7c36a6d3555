package unnamed;

/**
 * Meta-state checks, chosen per SDK level. The first argument is always a raw meta-state bit
 * field.
 */
interface KeyMetaImpl
{
    boolean hasModifiers(final int p0, final int p1);
    
    boolean hasNoModifiers(final int p0);
}
