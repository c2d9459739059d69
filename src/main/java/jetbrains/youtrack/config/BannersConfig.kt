/*
 * Read-only singleton entity, open to everyone, that publishes banner state: the global banner
 * text and its enabled flag come from application metadata, and the system event banners come from
 * the systemEventsBanner bean.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class BannersConfig : SingletonEntity() {
    val globalBanner: String? by readOnlyDelegate { xdApplicationMetaData.globalBanner }
    val globalBannerEnabled: Boolean by readOnlyDelegate { xdApplicationMetaData.globalBannerEnabled }

    val systemEventsBanners: List<String> by readOnlyDelegate { systemEventsBanner.banners }

    override fun canAccess() = true
}
