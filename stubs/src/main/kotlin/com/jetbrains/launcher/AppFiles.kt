// Stand-in for the launcher's application-files API: where the installed application keeps its libraries.
package com.jetbrains.launcher

import java.io.File

open class AppFiles(val appHome: File) {
    open fun getAppLibFolder(): File = File(appHome, "lib")
}
