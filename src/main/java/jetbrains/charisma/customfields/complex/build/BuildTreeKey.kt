/*
 * Declares the Spring component that keys the tree of build names, along with a top-level accessor
 * that fetches it by bean name.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * Looked up on every read by the name buildTreeKey, which is Spring's default bean name for the
 * BuildTreeKey component below; the cast fails if that bean has another type.
 */
val buildTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>
    get() = ServiceLocator.getBean("buildTreeKey") as IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>

/**
 * The key of the tree of build names.
 */
@Component
class BuildTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>
