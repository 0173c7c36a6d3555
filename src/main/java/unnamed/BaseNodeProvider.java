package unnamed;

class BaseNodeProvider
{

    public Object createProvider(NodeProviderHolder nodeproviderholder)
    {
        return null;
    }

    public BaseNodeProvider()
    {
    }
}
