// Stands in for the web framework's user-agent functions: the OS and browser of the current request.
package jetbrains.mps.webr.runtime.util

import java.util.Locale
import webr.framework.controller.BaseApplication

enum class UserOS { MACINTOSH, LINUX, UNKNOWN }

enum class UserBrowser { FIREFOX, INTERNET_EXPLORER, UNKNOWN }

object UserAgentUtil {
    private fun userAgent(): String = BaseApplication.getRequest()?.getHeader("User-Agent")?.lowercase(Locale.ROOT) ?: ""

    fun getUserOS(): UserOS = userAgent().let {
        when {
            "mac os" in it || "macintosh" in it -> UserOS.MACINTOSH
            "linux" in it && "android" !in it -> UserOS.LINUX
            else -> UserOS.UNKNOWN
        }
    }

    fun getUserBrowser(): UserBrowser = userAgent().let {
        when {
            "firefox" in it && "seamonkey" !in it -> UserBrowser.FIREFOX
            "msie" in it || "trident/" in it -> UserBrowser.INTERNET_EXPLORER
            else -> UserBrowser.UNKNOWN
        }
    }
}
