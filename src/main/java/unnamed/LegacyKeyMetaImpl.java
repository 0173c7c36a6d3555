package unnamed;

import android.view.KeyEvent;

final class LegacyKeyMetaImpl implements KeyMetaImpl
{
    /**
     * Folds the side bits into their combined bit and then clears 0x8. For example, 0x40 becomes
     * 0x41 and 0x18 becomes 0x12.
     */
    private static int normalizeMetaState(int metaState) {
        if ((metaState & (KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0x0) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }
        if ((metaState & (KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON)) != 0x0) {
            metaState |= KeyEvent.META_ALT_ON;
        }
        return metaState & 0xF7;
    }
    
    /**
     * Makes the state comparable with the requested mask modifiers. If modifiers asks for the combined bit basic,
     * the side bits are dropped; if it names a side bit, basic is cleared. Asking for both throws.
     */
    private static int adjustMetaState(int metaState, final int modifiers, final int basic, final int left, final int right) {
        final boolean wantsBasic = (modifiers & basic) != 0x0;
        final boolean wantsSide = (modifiers & (left | right)) != 0x0;
        if (wantsBasic) {
            if (wantsSide) {
                throw new IllegalArgumentException("bad arguments");
            }
            metaState &= ~(left | right);
        }
        else if (wantsSide) {
            metaState &= ~basic;
        }
        return metaState;
    }
    
    @Override
    public final boolean hasNoModifiers(final int metaState) {
        return (normalizeMetaState(metaState) & 0xF7) == 0x0;
    }
    
    @Override
    public final boolean hasModifiers(final int metaState, final int modifiers) {
        final int normalized = normalizeMetaState(metaState) & 0xF7;
        // For example, state 0x41 with modifiers = 1 reduces to 0x01, which matches.
        return adjustMetaState(adjustMetaState(normalized, modifiers, KeyEvent.META_SHIFT_ON, KeyEvent.META_SHIFT_LEFT_ON, KeyEvent.META_SHIFT_RIGHT_ON),
                modifiers, KeyEvent.META_ALT_ON, KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON) == modifiers;
    }
}
