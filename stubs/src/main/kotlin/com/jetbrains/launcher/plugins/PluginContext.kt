// Stand-in for the launcher's API: what the launcher hands to each of its plug-ins.
package com.jetbrains.launcher.plugins

open class PluginContext(val pluginName: String)
