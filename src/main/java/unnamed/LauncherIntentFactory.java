/*
 * Builds an intent with action MAIN and category LAUNCHER that starts the given component as an
 * app's launcher entry point.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

class LauncherIntentFactory {
    public Intent createLauncherIntent(ComponentName componentReference) {
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.setComponent(componentReference);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        return launcherIntent;
    }
}
