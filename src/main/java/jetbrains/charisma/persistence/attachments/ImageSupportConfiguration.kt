/*
 * Registers ImageSupportImpl as the imageSupport bean, and gives a top-level property that looks
 * the bean up by that name on every read.
 */
package jetbrains.charisma.persistence.attachments

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.misc.PersistentFileService
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class ImageSupportConfiguration {
    @Bean("imageSupport")
    open fun imageSupport(persistentFileService: PersistentFileService): ImageSupportImpl = ImageSupportImpl(persistentFileService)
}

val imageSupport: ImageSupportImpl
    get() = ServiceLocator.getBean("imageSupport") as ImageSupportImpl
