package jetbrains.youtrack.config

/**
 * Interface for system events banners providers
 */
interface SystemEventsBannerProvider {
  /**
   * Method provide point for banners creation
   */
  fun renderBanner() : String?
}
