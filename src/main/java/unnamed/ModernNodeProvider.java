package unnamed;

final class ModernNodeProvider extends BaseNodeProvider
{

    @Override
    public final Object createProvider(NodeProviderHolder nodeproviderholder)
    {
        NodeProviderBridge nodeproviderbridge = new NodeProviderBridge(this, nodeproviderholder);
        return ((Object) (new NodeProviderAdapter(nodeproviderbridge)));
    }

    public ModernNodeProvider()
    {
    }
}
