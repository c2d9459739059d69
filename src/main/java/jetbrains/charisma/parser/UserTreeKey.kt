/*
 * Spring component registered under the bean name userTreeKey, keying the prefix collection of
 * user field values.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component("userTreeKey")
class UserTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
