/*
 * A Limitation for time-based limits, where a maximum of Long.MAX_VALUE marks the limit as
 * perpetual.
 */
package jetbrains.youtrack.license

open class TimeLimitation(title: String?, current: Long, max: Long, noMaxValue: Long): Limitation(title, current, max, noMaxValue) {
    val perpetual: Boolean
        get() = max == Long.MAX_VALUE
}
