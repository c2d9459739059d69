/*
 * Spring component that keys the prefix collection of tag field values, adding no members of its
 * own.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.persistent.XdIssueTag

import org.springframework.stereotype.Component

@Component
class TagTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdIssueTag>>
