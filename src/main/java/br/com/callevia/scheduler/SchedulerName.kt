/*
 * Registered scheduler names; the first matches the key SchedulerManager looks up.
 */
package br.com.callevia.scheduler

enum class SchedulerName(var value: String) {
    LUGH_DEFAULT_SCHEDULER("sw.lugh.scheduler"),
    CUSTOM_DEFAULT_SCHEDULER("sw.lugh.custom.scheduler"),
}
