/*
 * Keeps the tag keyword tree in step with the tags and the locale. install adds every explicit tag
 * through the base installer, then the localized no_tag and untagged keywords and the implicit
 * star tag. The registered listener feeds later tag changes through addedAsync and remove, which
 * pass on explicit tags only. On a locale change, uninstall removes the localized entries and they
 * are re-added for the new locale.
 */
package jetbrains.charisma.parser.filter

import java.util.Locale
import javax.annotation.PostConstruct
import jetbrains.charisma.parser.TagTreeKey
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class TagsInstaller(@Autowired val tagTreeKey: TagTreeKey) : XdSpaceSeparatedInstaller<XdIssueTag>(tagTreeKey), IPrefixTreeInstaller, ITranslator {

    override fun getOrdinal(): Int = 100

    /**
     * Limits removal to UntaggedFieldValue entries, so an explicit tag that shares one of these
     * localized names keeps its keyword.
     */
    private val predicate: IPredicate
        get() = IPredicate { value -> value is UntaggedFieldValue }

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    @PostConstruct
    override fun listen() {
        // Registration happens after construction, so tag changes are seen from then on.
        transientChangesMultiplexer.addListener(XdIssueTag, this)
    }

    override fun install() {
        val tags = XdIssueTag.all().asIterable().filter { it.explicit }

        install(tags)

        installUntaggedInLocale(localizer.serverLocale)
    }

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        this.uninstall()
        installUntaggedInLocale(toLocale)
    }

    private fun installUntaggedInLocale(locale: Locale) {
        // A single value for the no_tag message is created, and the untagged value is linked to it
        // as its second argument.
        val noTagsTagFieldValue = UntaggedFieldValue(localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale), null)
        add(tagTreeKey, localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale), noTagsTagFieldValue)
        add(tagTreeKey, localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale),
                UntaggedFieldValue(localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale), noTagsTagFieldValue))

        val starName = starService.getStarNameInLocale(locale)
        // The star tag is added by name through a selector, not as an entity value, because it is
        // resolved per user when selected.
        installImplicitTag(starName)

        // Nothing is renamed when the locale equals the server locale.
        if (locale != localizer.serverLocale) {
            // rename star tags to the star name of the given locale
            XdIssueTag.query(XdIssueTag::name eq starService.starName).asIterable().forEach {
                it.name = starName
            }
        }
    }

    fun uninstall() {
        // These messages come from localizedMsg, not from a given locale, so they must match the
        // text added earlier for removal to find the entries.
        remove(tagTreeKey, localizer.localizedMsg("jetbrains.yoturack.keyword_installer.tags.no_tag"), predicate)
        remove(tagTreeKey, localizer.localizedMsg("jetbrains.yoturack.keyword_installer.tags.untagged"), predicate)

        // The implicit tag is removed under the star service's current name.
        removeImplicitTag(starService.starName)
    }

    override fun getOption(entity: XdIssueTag): String {
        return entity.name
    }

    override fun createFieldValue(entity: XdIssueTag, matchingStart: Int): BaseFieldValue<XdIssueTag> {
        return TagFieldValue(entity, matchingStart)
    }

    /**
     * Non-explicit tags are never added by entity, so the implicit star tag stays owned by
     * installImplicitTag and removeImplicitTag.
     */
    override fun addedAsync(added: XdIssueTag) {
        if (added.explicit) {
            super.addedAsync(added)
        }
    }

    override fun remove(entity: XdIssueTag) {
        if (entity.explicit) {
            super.remove(entity)
        }
    }

    fun installImplicitTag(name: String) {
        // The selector starts matching at 0 and looks up the tag only when a selection is made.
        add(tagTreeKey, name, TagFieldValueSelector(name, matchingStart = 0))
    }

    fun removeImplicitTag(name: String) {
        // Removal here passes no predicate.
        remove(tagTreeKey, name, null)
    }
}
