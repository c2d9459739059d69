// Stand-in for the launcher's Java-runtime utilities.
package com.jetbrains.launcher.util

object JavaUtil {
    class JavaVersion(private val version: String, private val runtimeVersion: String?) {
        fun getVersion(): String = version
        fun getRuntimeVersion(): String? = runtimeVersion
    }

    @JvmStatic
    fun currentJavaVersion(): JavaVersion =
        JavaVersion(System.getProperty("java.version"), System.getProperty("java.runtime.version"))
}
