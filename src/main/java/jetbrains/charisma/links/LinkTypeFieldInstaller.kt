/*
 * Keeps a prefix tree of link-type keywords in step with issue link prototypes. install() walks
 * all prototypes, and listen() registers this object for XdIssueLinkPrototype change events, which
 * arrive as added, updated and removed callbacks. toFields turns each prototype into field
 * objects, and add indexes every alias of a field word by word as LinkTypeFieldNode entries.
 * Removal does not keep the added fields: it rebuilds the indexed strings from the prototype and
 * direction, then deletes only the nodes that a prototype-and-direction predicate matches.
 */
package jetbrains.charisma.links

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.FieldKeyWordInstaller
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import javax.annotation.PostConstruct

@Component
class LinkTypeFieldInstaller @Autowired constructor(categoryTreeKey: CategoryTreeKey) :
        FieldKeyWordInstaller<AbstractLinkTypeField, XdIssueLinkPrototype>(categoryTreeKey),
        IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /**
     * A directed prototype with aggregation gives four fields (plain OUTWARD, plain INWARD,
     * aggregated OUTWARD, aggregated INWARD). A directed one without aggregation gives two, and an
     * undirected one gives a single BOTH field.
     */
    private fun toFields(prototype: XdIssueLinkPrototype): Iterable<AbstractLinkTypeField> {
        val result = if (prototype.directed) {
            val directed = listOf(LinkTypeField(prototype.getDirectedLink(LinkDirection.OUTWARD)),
                    LinkTypeField(prototype.getDirectedLink(LinkDirection.INWARD)))
            if (prototype.aggregation) (directed + listOf(AggregatedLinkTypeField(prototype.getDirectedLink(LinkDirection.OUTWARD)),
                    AggregatedLinkTypeField(prototype.getDirectedLink(LinkDirection.INWARD)))) else directed
        } else {
            listOf(LinkTypeField(prototype.getDirectedLink(LinkDirection.BOTH)))
        }
        return result
    }

    /**
     * Routes every prototype through addedAsync, so a bulk install and a change event index fields
     * the same way.
     */
    fun installEntities(issueLinkPrototypes: Iterable<XdIssueLinkPrototype>) {
        for (prototype in issueLinkPrototypes) {
            addedAsync(prototype)
        }
    }

    override fun addedAsync(added: XdIssueLinkPrototype) {
        for (entity in toFields(added)) {
            add(entity)
        }
    }

    /**
     * A change to directed or aggregation changes which fields exist, so everything is removed and
     * rebuilt. Otherwise only a direction whose presentation text changed is replaced, since the
     * keywords come from that text.
     */
    override fun updatedAsync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {

        if (old.directed != current.directed || old.aggregation != current.aggregation) {
            removedAsync(old)
            addedAsync(current)
        } else {
            // Aggregated fields are re-added next to the plain ones because remove(old, direction)
            // also deletes the aggregated presentation.
            if (current.directed) {
                if (old.sourceToTargetPresentation != current.sourceToTargetPresentation) {
                    remove(old, LinkDirection.OUTWARD)
                    add(LinkTypeField(current.getDirectedLink(LinkDirection.OUTWARD)))
                    if (current.aggregation) {
                        add(AggregatedLinkTypeField(current.getDirectedLink(LinkDirection.OUTWARD)))
                    }
                }

                if (old.targetToSourcePresentation != current.targetToSourcePresentation) {
                    remove(old, LinkDirection.INWARD)
                    add(LinkTypeField(current.getDirectedLink(LinkDirection.INWARD)))
                    if (current.aggregation) {
                        add(AggregatedLinkTypeField(current.getDirectedLink(LinkDirection.INWARD)))
                    }
                }
            } else {
                // An undirected link has one BOTH field, and only sourceToTargetPresentation is
                // compared for it.
                if (old.sourceToTargetPresentation != current.sourceToTargetPresentation) {
                    remove(old, LinkDirection.BOTH)
                    add(LinkTypeField(current.getDirectedLink(LinkDirection.BOTH)))
                }
            }

        }
    }

    /**
     * Each split pair gives the tree key (first) and the node's matchingStart (second), so a
     * multi-word alias is reachable under several keys.
     */
    override fun add(entity: AbstractLinkTypeField) {
        for (alias in entity.aliases) {
            for ((first, second) in PrefixTreeInstaller.splitWords(alias.alias, 0)) {
                add(treeKey, first, LinkTypeFieldNode(entity, alias, second))
            }
        }
    }

    /**
     * Mirrors toFields: a directed prototype owns OUTWARD and INWARD entries, an undirected one
     * only BOTH.
     */
    override fun removedAsync(removed: XdIssueLinkPrototype) {
        if (removed.directed) {
            remove(removed, LinkDirection.OUTWARD)
            remove(removed, LinkDirection.INWARD)
        } else {
            remove(removed, LinkDirection.BOTH)
        }
    }

    @PostConstruct
    fun listen() {
        transientChangesMultiplexer.addListener(XdIssueLinkPrototype, this)
    }

    /**
     * Ignores matchingStart and uses the first alias with start 0; first() throws if the field has
     * no aliases.
     */
    override fun createFieldValue(entity: AbstractLinkTypeField, matchingStart: Int): LinkTypeFieldNode {
        return LinkTypeFieldNode(entity, entity.aliases.first(), 0)
    }

    /**
     * OUTWARD and BOTH take the source-to-target role name, because direction != INWARD is true
     * for them. Both the plain name and its aggregated form in the server locale are removed.
     */
    private fun remove(linkPrototype: XdIssueLinkPrototype, direction: LinkDirection) {
        val presentation = linkPrototype.getRoleName(direction != LinkDirection.INWARD)
        // The predicate restricts deletion to this prototype and direction, so other fields
        // indexed under the same word stay.
        val linkParamPredicate = createLinkParamPredicate(linkPrototype, direction)
        remove(presentation, linkParamPredicate)
        val aggregatedPresentation = AggregatedLinkTypeField.getPresentationInLocale(localizer.serverLocale, presentation)
        remove(aggregatedPresentation, linkParamPredicate)

        // Default-locale aliases, plain and aggregated, are removed only when localizedName is
        // non-null and non-empty.
        val localizedPresentation = linkPrototype.localizedName
        if (localizedPresentation != null && !localizedPresentation.isEmpty()) {
            val alias = linkPrototype.getRoleNameInDefaultLocale(direction != LinkDirection.INWARD)
            remove(alias, linkParamPredicate)
            val aggrAlias = AggregatedLinkTypeField.getPresentationInLocale(ILocalizer.DEFAULT_LOCALE, alias)
            remove(aggrAlias, linkParamPredicate)
        }
    }

    /**
     * Uses the same word split as add, so each key that add wrote for this alias is visited.
     */
    private fun remove(alias: String, predicate: IPredicate) {
        for (splitWord in PrefixTreeInstaller.splitWords(alias, 0)) {
            remove(treeKey, splitWord.first, predicate)
        }
    }

    /**
     * Needs both prototype equality and the exact direction, so removing OUTWARD leaves INWARD
     * nodes of the same prototype untouched; operands that are not LinkTypeFieldNode never match.
     */
    private fun createLinkParamPredicate(linkPrototype: XdIssueLinkPrototype, direction: LinkDirection): IPredicate {
        return IPredicate { operand ->
            if (operand is LinkTypeFieldNode) {
                val link = operand.field.link
                link.prototype == linkPrototype && link.direction == direction
            } else
                false
        }
    }

    override fun install() {
        installEntities(XdIssueLinkPrototype.all().asIterable())
    }

}
