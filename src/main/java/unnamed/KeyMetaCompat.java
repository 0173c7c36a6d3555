/*
 * Answers modifier-key questions about a KeyEvent by passing its meta state to one implementation
 * chosen in the static initializer. The platform checks are used on Honeycomb and later, and a
 * bitmask fallback before that.
 */
package unnamed;

import android.os.Build;
import android.view.KeyEvent;

public final class KeyMetaCompat
{
    private static KeyMetaImpl impl;
    
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new ModernKeyMetaImpl();
        }
        else {
            impl = new LegacyKeyMetaImpl();
        }
    }
    
    public static boolean hasNoModifiers(final KeyEvent keyEvent) {
        return KeyMetaCompat.impl.hasNoModifiers(keyEvent.getMetaState());
    }
    
    public static boolean hasModifiers(final KeyEvent keyEvent, final int modifiers) {
        return KeyMetaCompat.impl.hasModifiers(keyEvent.getMetaState(), modifiers);
    }
}
