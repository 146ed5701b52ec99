// Stand-in for Google Tag Manager's CustomTagProvider (com.google.android.gms:play-services-tagmanager),
// because that package is not served here: the interface a GTM function-call tag implements; the
// container calls execute with the tag's parameters.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {
    void execute(Map<String, Object> map);
}
