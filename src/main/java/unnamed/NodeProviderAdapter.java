/*
 * Adapts NodeProviderBridge to the platform AccessibilityNodeProvider. Each override passes its
 * arguments on unchanged and casts the bridge's untyped results back to accessibility types.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class NodeProviderAdapter extends AccessibilityNodeProvider
{
    private NodeProviderBridge bridge;

    public NodeProviderAdapter(NodeProviderBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId)
    {
        return (AccessibilityNodeInfo)bridge.createNodeInfo(virtualViewId);
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId)
    {
        // The double cast through raw List turns List<Object> into List<AccessibilityNodeInfo>
        // unchecked; an element of the wrong type fails only when it is read.
        return (List<AccessibilityNodeInfo>) (List) bridge.findNodesByText(text, virtualViewId);
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments)
    {
        return bridge.performAction(virtualViewId, action, arguments);
    }
}
