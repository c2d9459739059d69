/*
 * Supplies the name and key of the default free license as two String beans. Other components look
 * them up by the bean names defaultFreeLicenseName and defaultFreeLicenseKey.
 */
package jetbrains.youtrack.license

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class DefaultLicenseConfiguration {
    @Bean("defaultFreeLicenseName")
    open fun getDefaultFreeLicenseName(): String {
        return "YouTrack Default"
    }

    @Bean("defaultFreeLicenseKey")
    open fun getDefaultFreeLicenseKey(): String {
        // The key is a fixed constant, so every lookup of this bean gets the same string.
        return "42bd2ce4dbaf8554bf082946a1c039d4384e81a99ed53fb75215c1b6ace8d34cf66889fdeee418cbe93d54f38f6e94a8a05a0108234b1955582d566283e3d084b23a0b8b52b016b0e610abcbbe7573fa3ff8fb3cdc9346dc94ef5f596f5b12719abcb02e6fae23d98f53f22a01788066aac7298b7fe79cc3dcd6f8df2fb41ab4"
    }
}
