// Stand-in for the sign-in server integration: its pages are this server's own, every avatar is the default one.
package jetbrains.youtrack.api.ring

import jetbrains.charisma.service.DefaultAvatarUrlHolder
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component
import webr.framework.url.HostToBaseUrlConfiguration

/**
 * With no Hub connected (see NoHubRingConfig), Hub pages are this server's own and every user has
 * the server's default avatar.
 */
@Component("ringUrls")
class NoHubRingUrls : RingUrls {
    /**
     * The server's base URL (empty while none is configured).
     */
    override val hubUrl: String
        get() = (ServiceLocator.getBean("hostToBaseUrlConfiguration") as HostToBaseUrlConfiguration).defaultBaseUrl ?: ""

    private val defaultAvatarUrl: String
        get() = (ServiceLocator.getBean("defaultAvatarUrl") as DefaultAvatarUrlHolder).url

    override fun getDefaultAvatarUrl(name: String) = defaultAvatarUrl

    override fun getAbsoluteDefaultAvatarUrl(name: String) = absolute(defaultAvatarUrl)

    override fun getHubUserAvatarUrl(user: XdUser) = defaultAvatarUrl

    override fun getAbsoluteHubUserAvatarUrl(user: XdUser) = absolute(defaultAvatarUrl)

    private fun absolute(url: String) = if (url.contains("://")) url else hubUrl + "/" + url.trimStart('/')
}
