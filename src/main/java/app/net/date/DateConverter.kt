/*
 * Formats a Date parameter value as text with the formatter it is given.
 */
package app.net.date

import retrofit2.Converter
import java.text.SimpleDateFormat
import java.util.Date

class DateConverter(private val formatter: SimpleDateFormat) : Converter<Date, String> {
    override fun convert(date: Date): String = formatter.format(date)
}
