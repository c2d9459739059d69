/*
 * Spring configuration that registers the "permissions" bean as a PermissionsImpl. The bean is
 * built on the security bean and the query engine, which the qualifiers select by name.
 */
package jetbrains.youtrack.core.security

import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class PermissionsConfiguration {

    /**
     * "youtrackSecurityInternal" is also the bean name that the security accessor in Beans.kt
     * looks up.
     */
    @Bean("permissions")
    @LocalScoped
    open fun permissions(@Qualifier("youtrackSecurityInternal") security: Security,
                         @Qualifier("queryEngine") queryEngine: YouTrackTransientQueryEngine): Permissions =
            PermissionsImpl(security, queryEngine)
}
