package jetbrains.youtrack.config

import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Collects the banners rendered by all system events banner providers
 */
@Component
@LocalScoped
class SystemEventsBanner() {

  @Autowired
  lateinit var providers: Collection<SystemEventsBannerProvider>

  /**
   * Providers that return null add no banner and are left out of the list.
   */
  val banners: List<String>
    get() = providers.mapNotNull { it.renderBanner() }
}
