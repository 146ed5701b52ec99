package app.net.date

import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.text.FieldPosition
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateConverterFactory private constructor(pattern: String) : Converter.Factory() {

    /**
     * Locale.US keeps the formatted text independent of the device locale. The formatter is built
     * on first use and serialises formatting and parsing so it can be shared across threads.
     */
    private val formatter by lazy {
        object : SimpleDateFormat(pattern, Locale.US) {
            override fun format(date: Date, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer =
                synchronized(this) { super.format(date, toAppendTo, pos) }

            override fun parse(text: String, pos: ParsePosition): Date? =
                synchronized(this) { super.parse(text, pos) }
        }
    }

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? {
        // Matches Date exactly. For any other type it returns null, so Retrofit asks the next
        // factory.
        return type.takeIf { it == Date::class.java }?.let { DateConverter(formatter) }
    }

    companion object {
        fun create(format: String): DateConverterFactory = DateConverterFactory(format)
    }
}
