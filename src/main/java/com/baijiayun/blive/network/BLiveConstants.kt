/*
 * Maps a deploy type number to the base URL of the RTC API host.
 */
package com.baijiayun.blive.network

object BLiveConstants {
    @JvmStatic
    fun getHostUrl(deployType: Int = 0): String {
        // Type 0 (the default) gives the plain host and 1 the beta host; any other value,
        // including negatives, gives the test host.
        return when (deployType) {
            0 -> "https://rtc-api.example/"
            1 -> "https://rtc-api-beta.example/"
            else -> "https://rtc-api-test.example/"
        }
    }
}
