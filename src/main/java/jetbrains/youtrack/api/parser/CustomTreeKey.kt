package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * The key of the prefix tree of keywords that belong to no field tree, e.g. "has attachment".
 */
@Component("customTreeKey")
class CustomTreeKey : IdentityPrefixCollectionKey<Any>
