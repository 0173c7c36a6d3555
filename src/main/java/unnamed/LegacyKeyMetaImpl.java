package unnamed;

final class LegacyKeyMetaImpl implements KeyMetaImpl
{
    /**
     * Folds the side bits into their combined bit and then clears 0x8. For example, 0x40 becomes
     * 0x41 and 0x18 becomes 0x12.
     */
    private static int normalizeMetaState(int metaState) {
        if ((metaState & 0xC0) != 0x0) {
            metaState |= 0x1;
        }
        if ((metaState & 0x30) != 0x0) {
            metaState |= 0x2;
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
        return adjustMetaState(adjustMetaState(normalized, modifiers, 1, 64, 128), modifiers, 2, 16, 32) == modifiers;
    }
}
