// Stand-in for Google Cast (com.google.android.gms:play-services-cast-framework), because that
// package is not served here and there is no cast device here: the cast notification options (null turns the cast notification off).
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
}
