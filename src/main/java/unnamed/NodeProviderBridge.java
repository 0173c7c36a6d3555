package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class NodeProviderBridge
{
    final NodeProviderHolder host;

    NodeProviderBridge(ModernNodeProvider modernnodeprovider, NodeProviderHolder nodeproviderholder)
    {
        host = nodeproviderholder;
    }

    public Object createNodeInfo(int i)
    {
        NodeProviderHolder.getRootNode();
        return null;
    }

    public List<Object> findNodesByText(String s, int i)
    {
        List<ListingItem> nodes = NodeProviderHolder.getNodes();
        List<Object> arraylist = new ArrayList<Object>();
        int n = nodes == null ? 0 : nodes.size();
        for(int j = 0; j < n; j++)
            arraylist.add(nodes.get(j).getInfo());

        return arraylist;
    }

    public boolean performAction(int i, int j, Bundle bundle)
    {
        return NodeProviderHolder.isAvailable();
    }
}
