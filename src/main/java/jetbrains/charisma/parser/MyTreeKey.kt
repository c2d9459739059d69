/*
 * A Spring bean named myTreeKey that serves as an identity prefix-collection key over
 * BaseFieldValue<XdUser> and declares no members of its own.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("myTreeKey") class MyTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
