package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * The key of the tree of version names.
 */
@Component
class VersionTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProjectVersion>>
