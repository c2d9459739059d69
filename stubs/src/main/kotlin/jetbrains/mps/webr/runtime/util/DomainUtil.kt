// Stands in for the web framework's cookie-domain function.
package jetbrains.mps.webr.runtime.util

object DomainUtil {
    private val IP_ADDRESS = Regex("""^\d{1,3}(\.\d{1,3}){3}$|^\[?[0-9a-fA-F:]+]?$""")

    /**
     * The cookie domain for a host: null (the host alone) for a name without a dot or an IP
     * address, else the host itself.
     */
    fun getDomainPattern(host: String?): String? {
        if (host.isNullOrEmpty() || '.' !in host || IP_ADDRESS.matches(host)) return null
        return host
    }
}
