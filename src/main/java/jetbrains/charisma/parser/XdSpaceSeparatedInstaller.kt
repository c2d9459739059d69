/*
 * Indexes an entity under every word splitWords yields from its option, each paired with 0.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixCollectionKey

import kotlinx.dnq.XdEntity

abstract class XdSpaceSeparatedInstaller<T : XdEntity> : XdOptionKeyInstaller<T> {

    constructor(treeKey: PrefixCollectionKey<BaseFieldValue<T>, *>) : super(treeKey) {}

    /**
     * requiresUpdate is inherited, so updates still compare the whole option string.
     */
    override fun getKey(entity: T): Iterable<Pair<String, Int>> {
        return splitWords(getOption(entity), 0)
    }
}
