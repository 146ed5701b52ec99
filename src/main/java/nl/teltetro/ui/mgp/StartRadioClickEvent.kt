/*
 * Carries the station id of a start-radio click, typed as an MgpHolder.
 */
package nl.teltetro.ui.mgp

data class StartRadioClickEvent(
    val stationId: String
) : MgpHolder()
