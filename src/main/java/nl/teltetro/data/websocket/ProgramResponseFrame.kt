/*
 * Holds a program frame read from the socket, with the program under JSON key "data"; ids comes
 * from IdListFilter, outside the data-class equality.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.broadcast.ProgramResponse

@JsonClass(generateAdapter = true)
data class ProgramResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val program: ProgramResponse,
) : IdListFilter()
