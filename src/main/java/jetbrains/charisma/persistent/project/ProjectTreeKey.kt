package jetbrains.charisma.persistent.project

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * The key of the tree of project names.
 */
@Component("projectTreeKey")
class ProjectTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProject>>

/**
 * The key of the tree of project short names, e.g. "SP".
 */
@Component("projectShortNameTreeKey")
class ProjectShortNameTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProject>>
