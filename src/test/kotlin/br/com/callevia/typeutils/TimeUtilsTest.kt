/*
 * Checks TimeUtils and the Timestamp extensions: reading calendar fields, adding periods,
 * truncating to a unit, and converting between decimal hours and HMM numbers.
 */
package br.com.callevia.typeutils

import br.com.callevia.math.b
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.math.BigDecimal
import java.sql.Timestamp
import java.util.Calendar

class TimeUtilsTest {
    private fun ts(text: String) = Timestamp.valueOf(text)

    @Test
    fun `now is the current time, nowDate its midnight, min and max skip nulls`() {
        val antes = System.currentTimeMillis()
        assertTrue(TimeUtils.now.time >= antes)
        val hoje = TimeUtils.nowDate
        assertEquals(listOf(0, 0, 0), listOf(hoje[Calendar.HOUR_OF_DAY], hoje[Calendar.MINUTE], hoje[Calendar.SECOND]))
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH], hoje[Calendar.DAY_OF_MONTH])

        val a = ts("2024-01-01 00:00:00")
        val b = ts("2024-02-01 00:00:00")
        assertEquals(a, TimeUtils.min(b, a))
        assertEquals(b, TimeUtils.max(a, b))
        // A null argument is skipped, so min of null and b is b, and two nulls give null.
        assertEquals(b, TimeUtils.min(null, b))
        assertNull(TimeUtils.max(null, null))
    }

    @Test
    fun `calendar fields, truncations and period arithmetic`() {
        val t = ts("2024-01-31 15:42:37.5")
        assertEquals(1, t.monthOfYear)
        // Adding a month to January 31st of a leap year clamps to February 29th and keeps the time
        // of day.
        assertEquals(ts("2024-02-29 15:42:37.5"), t + 1.months)
        assertEquals(ts("2024-01-28 15:42:37.5"), t - 3.days)
        assertEquals(ts("2024-01-01 00:00:00"), t.trcMonth())
        assertEquals(ts("2024-01-01 00:00:00"), t.monthStart)
        assertEquals(ts("2024-01-31 23:59:59.999"), t.monthEnd)
        assertTrue(t.nextWeekStart.after(t) && t.nextWeekStart.time - t.time <= 7 * 86_400_000L)
        assertEquals(Calendar.getInstance().firstDayOfWeek, t.nextWeekStart[Calendar.DAY_OF_WEEK])
        assertEquals("31/01/2024 15:42", t.toSimpleString())

        // truncMinute and the calls after it change the Timestamp in place, so a copy is taken to
        // leave t intact.
        val m = Timestamp(t.time).apply { truncMinute() }
        assertEquals(ts("2024-01-31 15:42:00"), m)
        m.truncDay()
        assertEquals(ts("2024-01-31 00:00:00"), m)
        m.addDays(1)
        m.addMonths(1)
        // The 31st of January plus one day is the 1st of February; plus one month, the 1st of
        // March.
        assertEquals(ts("2024-03-01 00:00:00"), m)
        m[Calendar.DAY_OF_MONTH] = 15
        m.gotoMonthStart()
        assertEquals(ts("2024-03-01 00:00:00"), m)
        m.truncYear()
        assertEquals(ts("2024-01-01 00:00:00"), m)
    }

    @Test
    fun `decimal hours and hour-minute numbers convert both ways`() {
        // 1.5 hours is 1 hour 30 minutes, written 130; 1.05 hours is 1 hour 3 minutes, written
        // 103; 215 converts back to 2.25. compareTo ignores scale, which equals would not.
        assertEquals(BigDecimal("130"), BigDecimal("1.5").toHour())
        assertEquals(BigDecimal("103"), BigDecimal("1.05").toHour())
        assertEquals(0, BigDecimal("2.25").compareTo(215.b.hourToDecimal()))
        // 0.51 hours is 30.6 minutes, not a whole number, so the conversion throws.
        assertThrows(ArithmeticException::class.java) { BigDecimal("1.51").toHour() }
    }
}
