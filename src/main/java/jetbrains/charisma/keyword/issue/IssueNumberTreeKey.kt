/*
 * Spring bean used as the key for the issue-number prefix tree.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component
class IssueNumberTreeKey : PrefixIterableKeyKt<IFieldValue<*>>
