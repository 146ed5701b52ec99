// Stand-in for Google Tag Manager's CustomVariableProvider (com.google.android.gms:play-services-tagmanager),
// because that package is not served here: the interface a GTM function-call variable implements;
// the container calls getValue with the variable's parameters.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomVariableProvider {
    String getValue(Map<String, Object> params);
}
