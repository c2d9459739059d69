/*
 * Registers under the name applicationMetaData, with LocalScoped scope, the value returned by
 * XdApplicationMetaData.get().
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class ApplicationMetaDataConfiguration {
    @LocalScoped
    @Bean(name = ["applicationMetaData"])
    open fun getApplicationMetaData() : XdApplicationMetaData = XdApplicationMetaData.get()
}
