/*
 * Default provider factory whose createProvider returns null, giving the holder no accessibility
 * provider.
 */
package unnamed;

class BaseNodeProvider
{

    public Object createProvider(NodeProviderHolder holder)
    {
        return null;
    }

    public BaseNodeProvider()
    {
    }
}
