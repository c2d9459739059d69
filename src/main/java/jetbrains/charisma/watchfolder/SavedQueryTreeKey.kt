/*
 * Spring component that serves as the identity key for the prefix collection of saved-query field
 * values; it declares no members of its own.
 */
package jetbrains.charisma.watchfolder

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.persistent.XdSavedQuery

import org.springframework.stereotype.Component

@Component
open class SavedQueryTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdSavedQuery>>
