/*
 * Declares a public Analytics class that has no fields or methods.
 */
package nl.teltetro.analytics;

public class Analytics {

}
