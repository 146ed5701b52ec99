// Stand-in for Google Cast (com.google.android.gms:play-services-cast-framework), because that
// package is not served here and there is no cast device here: with no cast device the route button
// is set up to stay hidden.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.View;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        if (CastContext.getSharedInstance(context).getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            mediaRouteButton.setVisibility(View.GONE);
        }
    }
}
