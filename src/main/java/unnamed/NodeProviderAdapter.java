package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class NodeProviderAdapter extends AccessibilityNodeProvider
{
    private NodeProviderBridge bridge;

    public NodeProviderAdapter(NodeProviderBridge nodeproviderbridge)
    {
        bridge = null;
        bridge = nodeproviderbridge;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i)
    {
        return (AccessibilityNodeInfo)bridge.createNodeInfo(i);
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String s, int i)
    {
        return (List<AccessibilityNodeInfo>) (List) bridge.findNodesByText(s, i);
    }

    @Override
    public final boolean performAction(int i, int j, Bundle bundle)
    {
        return bridge.performAction(i, j, bundle);
    }
}
