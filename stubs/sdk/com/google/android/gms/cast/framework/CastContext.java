// Stand-in for Google Cast (com.google.android.gms:play-services-cast-framework), because that
// package is not served here and there is no cast device here: the shared context reads the app's
// OptionsProvider from the manifest meta-data as the real one does, and reports no device available.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Builds one shared context on the first call, from the OptionsProvider class named in the
 * manifest meta-data; unlike the Cast framework, getCastState always reports NO_DEVICES_AVAILABLE,
 * so CastButtonFactory hides the route button.
 */
public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final CastOptions castOptions;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext();
            String providerName;
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
            if (providerName == null) {
                throw new IllegalStateException("The fully qualified name of the implementation of "
                        + "OptionsProvider must be provided as a metadata in the AndroidManifest.xml "
                        + "with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
            }
            try {
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(provider.getCastOptions(app));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
            Log.i("CastContext", "receiver " + sharedInstance.castOptions.getReceiverApplicationId()
                    + ": no cast devices here");
        }
        return sharedInstance;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }
}
