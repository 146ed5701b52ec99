// Stand-in for AndroidX MediaRouter's MediaRouteButton (androidx.mediarouter:mediarouter), because
// that package is not served here and there are no media routes (cast devices) here: a plain view
// that the cast button factory keeps hidden.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
