package unnamed;

final class LegacyKeyMetaImpl implements KeyMetaImpl
{
    /**
     * Folds the side bits into their combined bit and then clears 0x8. For example, 0x40 becomes
     * 0x41 and 0x18 becomes 0x12.
     */
    private static int normalizeMetaState(int n) {
        if ((n & 0xC0) != 0x0) {
            n |= 0x1;
        }
        if ((n & 0x30) != 0x0) {
            n |= 0x2;
        }
        return n & 0xF7;
    }
    
    /**
     * Makes the state comparable with the requested mask n2. If n2 asks for the combined bit n3,
     * the side bits are dropped; if it names a side bit, n3 is cleared. Asking for both throws.
     */
    private static int adjustMetaState(int n, final int n2, final int n3, final int n4, final int n5) {
        final boolean b = (n2 & n3) != 0x0;
        final boolean b2 = (n2 & (n4 | n5)) != 0x0;
        if (b) {
            if (b2) {
                throw new IllegalArgumentException("bad arguments");
            }
            n &= ~(n4 | n5);
        }
        else if (b2) {
            n &= ~n3;
        }
        return n;
    }
    
    @Override
    public final boolean hasNoModifiers(final int n) {
        return (normalizeMetaState(n) & 0xF7) == 0x0;
    }
    
    @Override
    public final boolean hasModifiers(final int n, final int n2) {
        final int n3 = normalizeMetaState(n) & 0xF7;
        // For example, state 0x41 with n2 = 1 reduces to 0x01, which matches.
        return adjustMetaState(adjustMetaState(n3, n2, 1, 64, 128), n2, 2, 16, 32) == n2;
    }
}
