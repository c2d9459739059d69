// Stand-in for the entity database's configuration strategy and setting-change listener.
package jetbrains.exodus

/** Where configuration values come from, by name. */
fun interface ConfigurationStrategy {
    fun getProperty(key: String): String?
}

interface ConfigSettingChangeListener {
    fun beforeSettingChanged(key: String, value: Any, context: MutableMap<String, Any>)
    fun afterSettingChanged(key: String, value: Any, context: MutableMap<String, Any>)

    open class Adapter : ConfigSettingChangeListener {
        override fun beforeSettingChanged(key: String, value: Any, context: MutableMap<String, Any>) {}
        override fun afterSettingChanged(key: String, value: Any, context: MutableMap<String, Any>) {}
    }
}
