package unnamed;

final class ModernNodeProvider extends BaseNodeProvider
{

    @Override
    public final Object createProvider(NodeProviderHolder holder)
    {
        NodeProviderBridge nodeproviderbridge = new NodeProviderBridge(this, holder);
        return ((Object) (new NodeProviderAdapter(nodeproviderbridge)));
    }

    public ModernNodeProvider()
    {
    }
}
