/*
 * Reports device identity and build details. An instance keeps a Context and uses it to look up
 * the secure Android ID, caching that ID in a static field shared by all instances. The static
 * getters read fields of android.os.Build directly and need no instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo 
{ 
    public static boolean locationSupported = false;
    /**
     * Static, so the first non-null lookup is reused by every later instance; a null result is
     * looked up again on the next call.
     */
    private static String androidId = null;
    
    private Context context = null;
    
    /**
     * The context must be non-null, because it is used here on Froyo and later and again in
     * getAndroidId.
     */
    public DeviceInfo(Context ctx)
    { 
        context = ctx;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        { 
          PackageManager pm = context.getPackageManager();
          pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
          if (!pm.hasSystemFeature(PackageManager.FEATURE_LOCATION))
              locationSupported = false;
          pm.hasSystemFeature("android.hardware.camera.back");
          if (pm.hasSystemFeature("android.hardware.location.wifi"))
              locationSupported = false;
        }     
        
    } 
    
    public String getAndroidId()
    { 
               
        if (androidId != null)
           return androidId;
    
        // Reached only while the cache is still null.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        return androidId;
    } 

    public static String getBrand()
    { 
        return android.os.Build.BRAND;
    } 
    
    public static String getManufacturer()
    { 
        return android.os.Build.MANUFACTURER;
    } 

    public static String getBuildId()
    { 
        return android.os.Build.ID; 
    } 

    /**
     * Build.HARDWARE is read only from Gingerbread on; older versions fall back to Build.DEVICE.
     */
    @SuppressWarnings("deprecation")
	public static String getHardware()
    { 
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        return android.os.Build.HARDWARE;
      else
        return android.os.Build.DEVICE; 
    } 

    public static String getPlatform()
    { 
      return "Android";
    } 

    public static String getModel()
    { 
      return android.os.Build.MODEL;
    } 

    public static String getProduct()
    { 
      return android.os.Build.PRODUCT;
    } 

    public static String getVersionRelease()
    { 
      return android.os.Build.VERSION.RELEASE;
    } 

    /**
     * Returns the API level from the deprecated string field, for example "8" on Froyo.
     */
    public static String getSdkVersion()
    { 
      return android.os.Build.VERSION.SDK;
    } 
}
