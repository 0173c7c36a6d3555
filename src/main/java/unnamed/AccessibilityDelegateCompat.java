/*
 * Static and instance helpers that forward accessibility calls straight to the platform View and
 * ViewGroup methods, adding only null handling and wrapping.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Accessibility calls on a View, made through the platform API.
 */
class AccessibilityDelegateCompat {

    /**
     * Returns null when the view has no provider, otherwise the provider wrapped in a
     * NodeProviderHolder.
     */
    static NodeProviderHolder getNodeProvider(View view) {
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        return provider == null ? null : new NodeProviderHolder(provider);
    }

    static void setImportantForAccessibility(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }

    /**
     * A view with no parent cannot forward the event, so the result is false.
     */
    static boolean onRequestSendAccessibilityEvent(View view, AccessibilityEvent event) {
        ViewParent parent = view.getParent();
        return parent != null && parent.requestSendAccessibilityEvent(view, event);
    }

    static boolean interceptRequestSend(ViewGroup viewGroup, View child, AccessibilityEvent event) {
        return viewGroup.onRequestSendAccessibilityEvent(child, event);
    }

    static void onInitializeEvent(View view, AccessibilityEvent event) {
        view.onInitializeAccessibilityEvent(event);
    }

    static void dispatchPopulateEvent(View view, AccessibilityEvent event) {
        view.dispatchPopulateAccessibilityEvent(event);
    }

    void sendEventUnchecked(View view, AccessibilityEvent event) {
        view.sendAccessibilityEventUnchecked(event);
    }

    /**
     * Installs a new delegate on the view, replacing any earlier one; the wrapper's object must be
     * an AccessibilityNodeProvider or the cast in the callback throws ClassCastException.
     */
    void setNodeProvider(View view, final AccessibilityObjectWrapper provider) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return (AccessibilityNodeProvider) provider.getInfo();
            }
        });
    }

    boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        return view.performAccessibilityAction(action, arguments);
    }
}
