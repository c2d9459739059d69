package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * Spring component that provides the prefix collection key for GroupStateFieldValue.
 */
@Component
class StateGroupTreeKey : IdentityPrefixCollectionKey<GroupStateFieldValue> {
    // The interface's default lookup key and wrapping are used.
}
