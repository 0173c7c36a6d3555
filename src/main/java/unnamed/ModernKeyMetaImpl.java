package unnamed;

import android.view.KeyEvent;

/**
 * On SDK 11 and up, the checks are left to the platform's KeyEvent meta-state helpers.
 */
final class ModernKeyMetaImpl implements KeyMetaImpl
{
    @Override
    public final boolean hasNoModifiers(final int n) {
        return KeyEvent.metaStateHasNoModifiers(n);
    }
    
    @Override
    public final boolean hasModifiers(final int n, final int n2) {
        return KeyEvent.metaStateHasModifiers(n, n2);
    }
}
