// Stand-in for the launcher, the host of JVM-options plug-ins: hands a plug-in this JVM's facts and
// prints the options it returns.
package com.jetbrains.launcher

import com.jetbrains.launcher.configs.AppJavaInfo
import com.jetbrains.launcher.configs.JvmOptionsProvider
import com.jetbrains.launcher.plugins.PluginContext
import com.jetbrains.launcher.util.JavaUtil
import java.io.File

fun main(args: Array<String>) {
    val providerClass = args.getOrElse(0) { "com.jetbrains.bundle.launcher.conf.provider.BundleJvmOptionsProviderImpl" }
    val provider = Class.forName(providerClass).getDeclaredConstructor().newInstance() as JvmOptionsProvider
    val appFiles = AppFiles(File(args.getOrElse(1) { "." }).absoluteFile)
    provider.getJvmOptions(PluginContext(providerClass), AppJavaInfo(JavaUtil.currentJavaVersion()), appFiles).forEach(::println)
}
