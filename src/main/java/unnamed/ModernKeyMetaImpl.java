/*
 * Passes the meta state straight to the static KeyEvent checks, which KeyMetaCompat selects on
 * Honeycomb and later.
 */
package unnamed;

import android.view.KeyEvent;

final class ModernKeyMetaImpl implements KeyMetaImpl
{
    @Override
    public final boolean hasNoModifiers(final int metaState) {
        return KeyEvent.metaStateHasNoModifiers(metaState);
    }
    
    @Override
    public final boolean hasModifiers(final int metaState, final int modifiers) {
        return KeyEvent.metaStateHasModifiers(metaState, modifiers);
    }
}
