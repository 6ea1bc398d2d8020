/*
 * Builds date and time strings with a SimpleDateFormat created fresh on each call, so no formatter
 * state is shared between calls. Range-start helpers step a calendar back by a number of days and
 * append "00:00:01". endDate appends "23:59:59" to the current day instead. Two conversions move
 * times between UTC and the device's default zone, and both fall back to the current time when
 * formatting fails.
 */
package cyvirel.executive.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    val endDate: String
        get() {
            // calendar.time is an instant, so the UTC calendar does not choose the day. The
            // formatter keeps the device's default zone, and that zone decides the printed date.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val dateFormat = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
            val todayDate = dateFormat.format(calendar.time).toString()
            // The "23:59:59" suffix is the closing end of the ranges whose starts the other
            // helpers give with "00:00:01".
            return "$todayDate 23:59:59"
        }
    val today: String
        get() {
            val calendar = Calendar.getInstance()
            val dateFormat = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
            val todayDate = dateFormat.format(calendar.time).toString()
            return "$todayDate 00:00:01"
        }

    fun getYesterday(): String {
        val calendar = Calendar.getInstance()
        // DAY_OF_YEAR arithmetic rolls across month and year edges, so the first of a month gives
        // the last day of the month before.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        val yesterdayDate = dateFormat.format(calendar.time).toString()
        return "$yesterdayDate 00:00:01"
    }

    fun getLastThreeDays(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -3)
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        val beforeDate = dateFormat.format(calendar.time).toString()
        return "$beforeDate 00:00:01"
    }

    val lastWeek: String
        get() {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -7)
            val dateFormat = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
            val beforeDate = dateFormat.format(calendar.time).toString()
            return "$beforeDate 00:00:01"
        }

    fun getLastFifteenDays(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -15)
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        val beforeDate = dateFormat.format(calendar.time).toString()
        return "$beforeDate 00:00:01"
    }

    fun getLastMonth(): String {
        val calendar = Calendar.getInstance()
        // This steps back a fixed 30 days, not one calendar month, so the day of the month usually
        // differs from today's.
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        val beforeDate = dateFormat.format(calendar.time).toString()
        return "$beforeDate 00:00:01"
    }

    /*
    it will convert input date in input format from UTC to output format
    in Local time zone
     */
    fun getFormattedDateUtcToGmt(
        inFormat: String,
        outFormat: String, dateToBeParsed: String
    ): String {
        // The input is read as UTC and written in the device zone. For example, "10:00:00" read
        // with HH:mm:ss on a device at UTC+05:30 comes out as "15:30:00".
        val inFormatter = SimpleDateFormat(inFormat, Locale.getDefault())
        val timeZone = TimeZone.getTimeZone("UTC")
        inFormatter.timeZone = timeZone
        val outFormatter = SimpleDateFormat(outFormat, Locale.getDefault())
        val tz = TimeZone.getDefault()
        outFormatter.timeZone = tz
        var result: String
        result = try {
            val parsed = inFormatter.parse(dateToBeParsed)
            // A null parse result and a parse exception both yield the current time in outFormat,
            // so callers can't tell a bad input from now.
            outFormatter.format(parsed ?: Date())
        } catch (e: Exception) {
            outFormatter.format(Date())
        }
        return result
    }

    /*
  it will convert given date to UTC in outFormat from its local time zone
   */
    fun getUtcDateFromLocalDate(outFormat: String, dateToBeParsed: Date): String {
        val outFormatter = SimpleDateFormat(outFormat, Locale.getDefault())
        val timeZone = TimeZone.getTimeZone("UTC")
        // Only the output side needs a zone, because a Date is already an instant. A device at
        // UTC+05:30 showing 15:30 local gives "10:00" here.
        outFormatter.timeZone = timeZone
        var result: String
        result = try {
            outFormatter.format(dateToBeParsed)
        } catch (e: Exception) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            // The fallback formats the current instant with the same UTC formatter, not the given
            // date.
            outFormatter.format(calendar.time)
        }
        return result
    }

    /**
     * Same conversion as the overload above, with the pattern fixed to "yyyy-MM-dd HH:mm:ss".
     */
    fun getUtcDateFromLocalDate(dateToBeParsed: Date): String {
        val outFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        )
        val timeZone = TimeZone.getTimeZone("UTC")
        outFormat.timeZone = timeZone
        var result: String
        result = try {
            outFormat.format(dateToBeParsed)
        } catch (e: Exception) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            outFormat.format(calendar.time)
        }
        return result
    }

    val dateFirstFormattedDate: String
        get() {
            val outFormat = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
            val d = Date()
            return outFormat.format(d)
        }

    fun getDateFirstFormattedDate(calendar: Calendar): String {
        val outFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        // timeInMillis is passed as a Long, which the formatter accepts as a Number of epoch
        // milliseconds. It is printed in the device zone, whatever zone the calendar holds.
        return outFormat.format(calendar.timeInMillis)
    }

    val currentTime: String
        get() {
            val outFormat = SimpleDateFormat(
                "HH:mm:ss",
                Locale.getDefault()
            )
            // HH is the zero-padded 24-hour field, so 3 PM prints as "15:00:00".
            return outFormat.format(Calendar.getInstance().time)
        }
    val currentHour: String
        get() {
            val outFormat = SimpleDateFormat(
                "HH",
                Locale.getDefault()
            )
            return outFormat.format(Calendar.getInstance().time)
        }
}
