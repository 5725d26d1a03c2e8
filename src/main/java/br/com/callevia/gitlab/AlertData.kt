/*
 * The JSON payload for one alert. Moshi writes each property under the snake_case name in its
 * @Json annotation, and Alert fills every field with a prepared string.
 */
package br.com.callevia.gitlab

import com.squareup.moshi.Json

data class AlertData(
        @Json(name = "title") var title: String,
        @Json(name = "description") var description: String,
        @Json(name = "start_time") var start_time: String,
        @Json(name = "service") var service: String,
        @Json(name = "monitoring_tool") var monitoring_tool: String,
        @Json(name = "hosts") var hosts: String,
        @Json(name = "severity") var severity: String,
        @Json(name = "fingerprint") var fingerprint: String
)
