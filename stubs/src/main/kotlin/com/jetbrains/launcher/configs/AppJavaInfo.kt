// Stand-in for the launcher's API: facts about the Java runtime the application starts on.
package com.jetbrains.launcher.configs

import com.jetbrains.launcher.util.JavaUtil

open class AppJavaInfo(private val version: JavaUtil.JavaVersion) {
    open fun getVersion(): JavaUtil.JavaVersion = version
}
