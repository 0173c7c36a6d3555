/*
 * Answers the adapter's accessibility queries from static NodeProviderHolder methods; the provider
 * argument is dropped and only the holder is kept.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class NodeProviderBridge
{
    final NodeProviderHolder host;

    NodeProviderBridge(ModernNodeProvider provider, NodeProviderHolder holder)
    {
        host = holder;
    }

    public Object createNodeInfo(int virtualViewId)
    {
        NodeProviderHolder.getRootNode();
        return null;
    }

    public List<Object> findNodesByText(String text, int virtualViewId)
    {
        List<AccessibilityObjectWrapper> nodes = NodeProviderHolder.getNodes();
        List<Object> infos = new ArrayList<Object>();
        // A null node list counts as empty, giving an empty result rather than a
        // NullPointerException; text and virtualViewId do not filter the nodes.
        int count = nodes == null ? 0 : nodes.size();
        for(int j = 0; j < count; j++)
            infos.add(nodes.get(j).getInfo());

        return infos;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments)
    {
        return NodeProviderHolder.isAvailable();
    }
}
