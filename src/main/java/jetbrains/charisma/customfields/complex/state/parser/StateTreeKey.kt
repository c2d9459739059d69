package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * Spring component that provides the key for plain state values, separate from the group key.
 */
@Component
class StateTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdState>> {
    // The interface's default lookup key and wrapping are used.
}
