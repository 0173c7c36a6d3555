/*
 * Modifier checks on a raw meta-state int, with one version per API level.
 */
package unnamed;

interface KeyMetaImpl
{
    boolean hasModifiers(final int metaState, final int modifiers);
    
    boolean hasNoModifiers(final int metaState);
}
