/*
 * Holds the platform accessibility provider. A static block picks ModernNodeProvider from Jelly
 * Bean on, else BaseNodeProvider. The no-argument constructor asks that factory for a provider,
 * passing itself. The static lookups are what NodeProviderBridge queries.
 */
package unnamed;

import android.os.Build;

import java.util.List;

public final class NodeProviderHolder
{
    private static BaseNodeProvider impl;
    private final Object provider;
    public NodeProviderHolder()
    {
        provider = impl.createProvider(this);
    }

    public NodeProviderHolder(Object provider)
    {
        this.provider = provider;
    }

    public static AccessibilityObjectWrapper getRootNode()
    {
        return null;
    }

    public static List<AccessibilityObjectWrapper> getNodes()
    {
        return null;
    }

    public static boolean isAvailable()
    {
        return false;
    }

    public final Object getProvider()
    {
        return provider;
    }

    static 
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            impl = new ModernNodeProvider();
        else
            impl = new BaseNodeProvider();
    }
}
