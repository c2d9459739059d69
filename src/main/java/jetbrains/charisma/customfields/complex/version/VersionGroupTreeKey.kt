package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.version.parser.GroupReleasedFieldValue
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * The key of the tree of words that stand for a group of versions, e.g. "released".
 */
@Component("versionGroupTreeKey")
class VersionGroupTreeKey : IdentityPrefixCollectionKey<GroupReleasedFieldValue>

val versionGroupTreeKey: VersionGroupTreeKey
    get() = ServiceLocator.getBean("versionGroupTreeKey") as VersionGroupTreeKey
