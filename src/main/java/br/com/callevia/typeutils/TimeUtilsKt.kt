/*
 * Kotlin extensions for Timestamp, Calendar, Date, Int and BigDecimal arithmetic. Many Timestamp
 * helpers copy the instant into a default-zone Calendar through toCalendar and change fields
 * there. Some, such as set, add, truncDay and truncYear, then write timeInMillis back into the
 * receiver, while trcMonth, plus and minus return a new Timestamp. The Int properties days,
 * months, hours and the others pair a Calendar field with an amount for plus and minus, so ts +
 * 3.days shifts three days. toHour and hourToDecimal convert between decimal hours and an HMM
 * number.
 */
@file:JvmName("TimeUtilsKt")

package br.com.callevia.typeutils

import br.com.callevia.math.b
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun Calendar.toTimetamp(): Timestamp{
    return Timestamp(timeInMillis)
}

operator fun Timestamp.get(field : Int) : Int{
    val c = Calendar.getInstance()
    c.timeInMillis = time
    return c[field]
}
/**
 * The receiver itself is modified, e.g. ts[Calendar.DAY_OF_MONTH] = 1 moves it to the first of its
 * month.
 */
operator fun Timestamp.set(field : Int , value  : Int){
    val cal = this.toCalendar()
    cal[field] = value
    time = cal.timeInMillis
}

fun Timestamp.add(field : Int , value  : Int){
    val cal = this.toCalendar()
    cal.add(field,value)
    time = cal.timeInMillis
}

/**
 * Calendar months count from zero, so January, stored as 0, comes out as 1.
 */
val Timestamp.monthOfYear : Int
    get() {
        return this[Calendar.MONTH]+1
    }

fun Timestamp.clearTime(): Timestamp {
    return com.meldaria.util.TimeUtils.clearTime(this)!!
}
val Timestamp.monthEnd : Timestamp
    get() {
        return Timestamp(com.meldaria.util.TimeUtils.getMonthEnd(time))
    }
val Timestamp.monthStart : Timestamp
    get() {
        return Timestamp(com.meldaria.util.TimeUtils.getMonthStart(time))
    }
val Timestamp.nextWeekStart : Timestamp
    get() {
        return Timestamp(com.meldaria.util.TimeUtils.getNextWeekStart(time))
    }

fun Timestamp.gotoMonthStart(){
    time = com.meldaria.util.TimeUtils.getMonthStart(time)
}

fun Timestamp.toCalendar() : Calendar{
    val cal = Calendar.getInstance()
    cal.timeInMillis = this@toCalendar.time
    return  cal
}

fun Timestamp.truncDay(){
    val cal = toCalendar()
    cal[Calendar.MILLISECOND] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MINUTE] = 0
    // HOUR alone is on the 12-hour clock; clearing AM_PM and then setting HOUR_OF_DAY to 0 makes
    // afternoon times land on midnight too.
    cal[Calendar.HOUR] = 0
    cal.clear(Calendar.AM_PM)
    cal[Calendar.HOUR_OF_DAY] = 0
    time = cal.timeInMillis
}

/**
 * Drops only seconds and milliseconds, so 10:15:42.500 becomes 10:15:00.000.
 */
fun Timestamp.truncMinute(){
    val cal = toCalendar()
    cal[Calendar.MILLISECOND] = 0
    cal[Calendar.SECOND] = 0
    time = cal.timeInMillis
}

/**
 * Mutates the receiver to midnight on day 1 of its month; trcMonth computes the same instant as a
 * new Timestamp.
 */
@Deprecated("Essa função foi depreciada. Utilize a funcção trcMonth()")
fun Timestamp.truncMonth(){
    val cal = toCalendar()
    cal[Calendar.MILLISECOND] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.HOUR] = 0
    cal[Calendar.DAY_OF_MONTH] = 1
    cal.clear(Calendar.AM_PM)
    cal[Calendar.HOUR_OF_DAY] = 0
    time = cal.timeInMillis
}

fun Timestamp.trcMonth() : Timestamp {
    val cal = toCalendar()
	cal[Calendar.MILLISECOND] = 0
	cal[Calendar.SECOND] = 0
	cal[Calendar.MINUTE] = 0
	cal[Calendar.HOUR] = 0
	cal[Calendar.DAY_OF_MONTH] = 1
	cal.clear(Calendar.AM_PM)
	cal[Calendar.HOUR_OF_DAY] = 0
	return Timestamp(cal.timeInMillis)
}

/**
 * Example: 1.5 gives H 1 and fraction 0.5, and 0.5 × 60 = 30 concatenates to 130. For 2.05, the 3
 * minutes are padded to 03, giving 203. Non-whole minutes, like 0.01 h = 0.6, make intValueExact
 * throw ArithmeticException.
 */
fun BigDecimal.toHour() : BigDecimal {
    val H = toInt()
    val M = this.remainder(BigDecimal.ONE).abs()
    return BigDecimal("$H${M.multiply(60.b, MathContext(6,RoundingMode.HALF_EVEN)).intValueExact().toString().padStart(2,'0')}")
}

/**
 * Reverses toHour: 130 / 100 truncates to 1 hour, 30 / 60 = 0.5, giving 1.5.
 */
fun BigDecimal.hourToDecimal(mc : MathContext = MathContext(6,RoundingMode.HALF_EVEN)): BigDecimal {
    val H = BigDecimal.valueOf(this.divide(BigDecimal.valueOf(100),mc).toInt().toLong())
    val M = this.remainder(BigDecimal.valueOf(100),mc).abs().divide(60.b,mc)
    return H + M
}

/**
 * Moves the receiver to midnight on 1 January of its own year.
 */
fun Timestamp.truncYear(){
    val cal = toCalendar()
    cal[Calendar.MILLISECOND] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.HOUR] = 0
    cal.clear(Calendar.AM_PM)
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.DAY_OF_MONTH] = 1
    cal[Calendar.MONTH] = Calendar.JANUARY
    time = cal.timeInMillis
}

fun Timestamp.addMonths(numMonths: Int){
    add(Calendar.MONTH,numMonths)
}

fun Timestamp.addDays(numDays: Int){
    add(Calendar.DAY_OF_MONTH,numDays)
}

fun Date.toSimpleString(pattern : String): String {
    val f = SimpleDateFormat(pattern)
    return f.format(this)
}

fun Date.toSimpleString() : String {
    return toSimpleString("dd/MM/yyy HH:mm")
}
/**
 * hours uses the 12-hour HOUR field, which Calendar.add still shifts by whole hours.
 */
val Int.days get() = Pair(Calendar.DATE,this)
val Int.months get() = Pair(Calendar.MONTH,this)
val Int.years get() = Pair(Calendar.YEAR,this)
val Int.seconds get() = Pair(Calendar.SECOND,this)
val Int.minutes get() = Pair(Calendar.MINUTE,this)
val Int.hours get() = Pair(Calendar.HOUR,this)

/**
 * Builds a new Timestamp and leaves the receiver unchanged, unlike add; ts - 2.months goes two
 * months back.
 */
operator fun Timestamp.minus(args : Pair<Int,Int>): Timestamp {
    val cal = this.toCalendar()
    cal.add(args.first, -args.second)
    return cal.toTimetamp()
}

operator fun Timestamp.plus(args : Pair<Int,Int>): Timestamp {
    val cal = this.toCalendar()
    cal.add(args.first, args.second)
    return cal.toTimetamp()
}
