/*
 * Spring component that keys the prefix collection of user group field values, adding no members
 * of its own.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component
class UserGroupTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUserGroup>>
