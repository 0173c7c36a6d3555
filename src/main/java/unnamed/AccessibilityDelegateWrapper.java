/*
 * Routes a set of view accessibility calls to an AccessibilityDelegateCompat. Sending an event,
 * setting a node provider and performing an action go through the stored delegate instance. The
 * other calls go to static methods of AccessibilityDelegateCompat, so they behave the same for
 * every wrapper. Provider objects cross the boundary in wrapped form: they are wrapped on the way
 * in and unwrapped on the way out.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateWrapper
{
    final AccessibilityDelegateCompat delegate;
    
    /**
     * Of the two arguments, only the delegate is kept, and the three instance-based calls all use
     * it.
     */
    AccessibilityDelegateWrapper(final DelegateOwner delegateOwner, final AccessibilityDelegateCompat delegate) {
        this.delegate = delegate;
    }
    
    public Object getNodeProvider(final View view) {
        final NodeProviderHolder nodeProvider = AccessibilityDelegateCompat.getNodeProvider(view);
        // The result is null when the view has no holder. Otherwise it is the raw object held
        // inside the holder, not the holder itself.
        return (nodeProvider != null) ? nodeProvider.getProvider() : null;
    }
    
    public void setImportantForAccessibility(final View view, final int importantForAccessibility) {
        AccessibilityDelegateCompat.setImportantForAccessibility(view, importantForAccessibility);
    }

    public void sendAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        // The delegate's unchecked send path is used here, not a static helper like most other
        // calls in this class.
        this.delegate.sendEventUnchecked(view, accessibilityEvent);
    }
    
    /**
     * The raw provider object is wrapped in an AccessibilityObjectWrapper before it reaches the delegate.
     */
    public void setNodeProvider(final View view, final Object provider) {
        this.delegate.setNodeProvider(view, new AccessibilityObjectWrapper(provider));
    }

    public boolean performAccessibilityAction(final View view, final int action, final Bundle bundle) {
        // The boolean reports whether the delegate handled the action for this view.
        return this.delegate.performAccessibilityAction(view, action, bundle);
    }
    
    public boolean onRequestSendAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        return AccessibilityDelegateCompat.onRequestSendAccessibilityEvent(view, accessibilityEvent);
    }
    
    /**
     * Takes the parent group, the child that asked to send, and the event. The parent's static
     * handler decides the result.
     */
    public boolean interceptRequestSend(final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
        return AccessibilityDelegateCompat.interceptRequestSend(viewGroup, view, accessibilityEvent);
    }
    
    public void onInitializeEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        AccessibilityDelegateCompat.onInitializeEvent(view, accessibilityEvent);
    }
    
    public void dispatchPopulateEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        AccessibilityDelegateCompat.dispatchPopulateEvent(view, accessibilityEvent);
    }
}
