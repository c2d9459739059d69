/*
 * Declares the requestBuilderFactory bean over the permissions bean. Because of the cast, that
 * bean must be a PermissionsImpl, or creating the factory fails with a ClassCastException.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.youtrack.api.parser.RequestBuilderFactory
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.security.Permissions
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class RequestBuilderFactoryConfiguration {

    @Bean("requestBuilderFactory")
    @LocalScoped
    open fun requestBuilderFactory(@Qualifier("permissions") permissions: Permissions): RequestBuilderFactory =
            RequestBuilderFactoryImpl(permissions as PermissionsImpl)
}
