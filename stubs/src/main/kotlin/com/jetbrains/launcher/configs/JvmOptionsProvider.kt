// Stand-in for the launcher's plug-in API: a plug-in that adds options to the application's JVM.
package com.jetbrains.launcher.configs

import com.jetbrains.launcher.AppFiles
import com.jetbrains.launcher.plugins.PluginContext

interface JvmOptionsProvider {
    fun getJvmOptions(context: PluginContext, appJavaInfo: AppJavaInfo, appFiles: AppFiles): List<String>
}
