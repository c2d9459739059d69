// Stand-in for the launcher's runtime utilities: extra library folders (under the application's lib
// folder) become one system property that the launcher reads when it builds the class path.
package com.jetbrains.launcher.util

object AppRuntimeUtil {
    const val EXTRA_LIB_DIRS_PROPERTY = "launcher.extra.lib.dirs"

    @JvmStatic
    fun extraLibDirsToJvmOption(dirs: Array<String>): String =
        "-D$EXTRA_LIB_DIRS_PROPERTY=" + dirs.joinToString(java.io.File.pathSeparator)
}
