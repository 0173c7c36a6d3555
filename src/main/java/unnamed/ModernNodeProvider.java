/*
 * Jelly Bean and later factory that wraps a bridge to the holder in a platform
 * AccessibilityNodeProvider adapter.
 */
package unnamed;

final class ModernNodeProvider extends BaseNodeProvider
{

    @Override
    public final Object createProvider(NodeProviderHolder holder)
    {
        return new NodeProviderAdapter(new NodeProviderBridge(this, holder));
    }

    public ModernNodeProvider()
    {
    }
}
