/*
 * Holds one optional URL string, which is null by default.
 */
package jetbrains.charisma.persistent.globalSettings

class UrlHolder(val url: String? = null)
