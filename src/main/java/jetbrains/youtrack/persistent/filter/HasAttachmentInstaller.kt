/*
 * Registers the phrase "has attachment" in the search prefix tree under the injected key, mapping
 * it to a has-attachment field value.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class HasAttachmentInstaller(@Autowired customTreeKey: CustomTreeKey) : PrefixTreeInstaller<Any, Any>(customTreeKey), IPrefixTreeInstaller {
    override fun install() {
        // Each (key, wordCount) pair from splitting the phrase becomes its own entry that carries
        // that word count.
        for ((key, wordCount) in splitWords("has attachment", 0)) {
            add(treeKey, key, HasAttachmentFieldValue(wordCount))
        }
    }
}
