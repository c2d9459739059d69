/*
 * Spring bean named issueIdTreeKey that acts as the key for prefix collections of issue field
 * values.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import org.springframework.stereotype.Component

@Component("issueIdTreeKey")
class IssueIdTreeKey : PrefixCollectionKey <PrefixIterable<IFieldValue<XdIssue>>, IFieldValue<XdIssue>>
