// Stands in for the web framework's host-to-base-URL setting: the base URL used for links made outside a request.
package webr.framework.url

import org.springframework.stereotype.Component

@Component("hostToBaseUrlConfiguration")
class HostToBaseUrlConfiguration {
    @Volatile
    private var baseUrl: String? = null

    val defaultBaseUrl: String?
        get() = baseUrl

    fun setDefaultBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl?.trimEnd('/')
    }
}
