/*
 * Declares one Spring bean for each family of custom field types: enum, build, state, version,
 * owned, user and group, plus one for the simple types. Each bean returns a new handler typed as
 * CustomFieldTypeAware, so they can be collected as one group. CustomField reaches that group
 * through bundleTypeAwareCollection when it wraps defaults.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.complex.build.BuildTypeAware
import jetbrains.charisma.customfields.complex.enumeration.EnumTypeAware
import jetbrains.charisma.customfields.complex.group.GroupTypeAware
import jetbrains.charisma.customfields.complex.ownedField.OwnedTypeAware
import jetbrains.charisma.customfields.complex.state.StateTypeAware
import jetbrains.charisma.customfields.complex.user.UserTypeAware
import jetbrains.charisma.customfields.complex.version.VersionTypeAware
import jetbrains.charisma.customfields.simple.common.SimpleTypesAware
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The REST entities of each custom field type, collected by [TypesAwareCollection].
 */
@Configuration
open class CustomFieldTypesAwareConfiguration {
    @Bean
    open fun enumTypeAware(): CustomFieldTypeAware = EnumTypeAware()

    @Bean
    open fun buildTypeAware(): CustomFieldTypeAware = BuildTypeAware()

    @Bean
    open fun stateTypeAware(): CustomFieldTypeAware = StateTypeAware()

    @Bean
    open fun versionTypeAware(): CustomFieldTypeAware = VersionTypeAware()

    @Bean
    open fun ownedTypeAware(): CustomFieldTypeAware = OwnedTypeAware()

    @Bean
    open fun userTypeAware(): CustomFieldTypeAware = UserTypeAware()

    @Bean
    open fun groupTypeAware(): CustomFieldTypeAware = GroupTypeAware()

    /**
     * A single bean covers all simple types, whereas each complex type family above gets its own.
     */
    @Bean
    open fun simpleTypesAware(): CustomFieldTypeAware = SimpleTypesAware()
}
