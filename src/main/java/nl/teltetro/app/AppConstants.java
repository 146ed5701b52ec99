/*
 * Holds one brand-name constant, set once at class initialization from the app id of
 * RadioApp.TELTETRO_NL.
 */
package nl.teltetro.app;

import nl.teltetro.notifications.RadioApp;

public final class AppConstants {

    public static final String brandName = RadioApp.TELTETRO_NL.getAppId();
}
