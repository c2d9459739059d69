/*
 * Implements a single-value user custom field, where each issue links to at most one user through
 * a link named by the prototype id. After injection, `init` sets the type's name and localization
 * id and builds two installers keyed by `userTreeKey`, and the user installer starts listening for
 * user changes. `install` then registers the user and "me/my" prefix trees, loads all users and
 * adds the localized "me/my" words and the "no user" and "unvoted" entries before calling the
 * superclass. Lowercased "me/my" words from every locale join the taboo names, so user keys cannot
 * clash with them.
 */
package jetbrains.charisma.customfields.complex.user

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.type.SingleValueTypeUtil
import jetbrains.charisma.customfields.complex.user.parser.EmptyUserFieldValue
import jetbrains.charisma.customfields.complex.user.parser.MyFieldValue
import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserPrefixTreeCreator
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.toXd
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.mapDistinct

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleUserFieldType")
class SingleUserFieldType : UserFieldType<XdUser>() {
    companion object {
        private const val MY_SEPARATOR = ","

        /**
         * Matches only `MyFieldValue` entries whose name equals `alias`, so `installInLocale` can
         * remove one localized variant from the my tree without touching other entries.
         */
        fun createPredicate(alias: String): IPredicate =
                IPredicate { it is MyFieldValue && it.name == alias }
    }

    private lateinit var userInstaller: XdEntityKeywordInstaller<in XdUser, BaseFieldValue<XdUser>>
    /**
     * Starts with the two built-in words and gains every locale's "me/my" words in `install`;
     * entries and lookups are both lowercased with `Locale.ROOT`.
     */
    private val forbiddenUserNames = hashSetOf("no user", "unvoted")
    private lateinit var additionalInstaller: PrefixTreeInstaller<in BaseFieldValue<XdUser>, BaseFieldValue<XdUser>>
    @Autowired
    lateinit var userTreeKey: UserTreeKey
    @Autowired
    lateinit var myTreeKey: MyTreeKey
    @Autowired
    lateinit var userPrefixTreeCreator: UserPrefixTreeCreator

    /**
     * Runs after autowiring because both installers need `userTreeKey`; it must finish before
     * `install`, which uses the installers.
     */
    @PostConstruct
    fun init() {
        name = "user[1]"
        localizationId = "youtrack.customfieldtype.singleuser"

        additionalInstaller = PrefixTreeInstaller(userTreeKey)
        userInstaller = createUserInstaller()
        userInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller = createInstaller(false) as CustomFieldInstaller

    override fun install() {
        // Fills the taboo set before any users are installed.
        extendTabooUserNames()

        prefixTrees.putTree(userTreeKey, userPrefixTreeCreator.createUserTree(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
        prefixTrees.putTree(myTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
        userInstaller.install(XdUser.allUsers.asIterable())
        // Passing the same locale twice skips the removal branch in `installInLocale`, so this
        // only adds the server locale's variants.
        installInLocale(XdApplicationMetaData.getLocale(), XdApplicationMetaData.getLocale())
        // The "no user" value is also the parent of the "unvoted" value, which is tied to the
        // voted-by field.
        with(EmptyUserFieldValue(EmptyUserFieldValue.noUserDescription, null, null)) {
            additionalInstaller.add(userTreeKey, EmptyUserFieldValue.noUserDescription, this)
            additionalInstaller.add(userTreeKey, EmptyUserFieldValue.unvotedName,
                    EmptyUserFieldValue(EmptyUserFieldValue.unvotedName, this, predefinedFieldVotedBy))
        }

        super.install()
    }

    private fun extendTabooUserNames() {
        forbiddenUserNames += localizer.allLocales
                .flatMap { l -> getMeAndMyInLocale(l.locale).map { it.toLowerCase(Locale.ROOT) } }
    }

    fun isUserTabooName(name: String): Boolean = forbiddenUserNames.contains(name.toLowerCase(Locale.ROOT))

    /**
     * When the locale changes, it first removes the variants of the old locale and of the default
     * locale. It then adds the new locale's variants with the flag true, and the default locale's
     * variants with the flag false unless the new locale is the default. For example, switching to
     * the default locale removes both sets and re-adds the default variants with true.
     */
    fun installInLocale(currentLocale: Locale, newLocale: Locale) {
        if (newLocale != currentLocale) {
            for (variant in (getMeAndMyInLocale(currentLocale) + getMeAndMyInLocale(ILocalizer.DEFAULT_LOCALE)).distinct()) {
                additionalInstaller.remove(myTreeKey, variant, createPredicate(variant))
            }
        }
        with(MyFieldValue(getMeInLocale(newLocale), null, true)) {
            for (variant in getMeAndMyInLocale(newLocale)) {
                additionalInstaller.add(myTreeKey, variant, MyFieldValue(variant, this, true))
            }
            if (ILocalizer.DEFAULT_LOCALE != newLocale) {
                for (variant in getMeAndMyInLocale(ILocalizer.DEFAULT_LOCALE)) {
                    additionalInstaller.add(myTreeKey, variant, MyFieldValue(variant, this, false))
                }
            }
        }
    }

    /**
     * Splits the comma-separated "my" words, appends the "me" word and drops duplicates. For
     * example, "a,b" with "a" gives [a, b].
     */
    private fun getMeAndMyInLocale(locale: Locale): Iterable<String> {
        val myVariants = Localization.myName(locale)
        return (myVariants.split(MY_SEPARATOR) + getMeInLocale(locale)).distinct()
    }

    fun getMeInLocale(locale: Locale = localizer.serverLocale): String = Localization.meName(locale)

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): XdUser? {
        // Returns null when the issue has no link under the prototype id.
        return issue.entity.getLink(prototype.id)?.toXd<XdUser>()
    }

    override fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<XdUser> = getValue(issue, prototype)?.let { listOf(it) }
            ?: emptyList()

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: XdUser?) {
        val linkName = prototype.id
        // The prototype id is used as the link name on both sides of the association.
        UndirectedAssociationSemantics.setManyToOne(value?.entity, linkName, linkName, issue.entity)
    }

    override fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<XdUser>) {
        // Keeps only the first value; an empty iterable sets null.
        doSetValue(issue, prototype, values.firstOrNull())
    }

    override fun wrapValue(value: Any): XdUser = wrapSingleValue(value)
    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser> = issues.mapDistinct(prototype.id, XdUser)
    override fun isMultiValue() = false
    /**
     * True only when the project's field is a user project field and the value resolves to an
     * `XdUser` in that field's bundle users; otherwise false.
     */
    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) =
            (prototype.getProjectCustomField(issue.project) as? XdUserProjectCustomField)?.let {
                val v = value.toXdEntity()
                v is XdUser && v in it.bundle.users
            } ?: false

    override fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUser) {
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdUser) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }

    private fun createUserInstaller(): XdEntityKeywordInstaller<XdUser, BaseFieldValue<XdUser>> = object : XdOptionKeyInstaller<XdUser>(userTreeKey) {

        override fun addedAsync(added: XdUser) {
            // System and service users never enter the user tree.
            if (!(added.isSystem || added.isService)) {
                super.addedAsync(added)
            }
        }

        override fun getOption(entity: XdUser) = entity.login
        // Only ordinary users are refreshed, and only when their login or full name changed.
        override fun requiresUpdate(old: XdUser, current: XdUser): Boolean {
            return if (!(current.isSystem || current.isService)) {
                old.login != current.login || old.fullName != current.fullName
            } else {
                false
            }
        }

        override fun createFieldValue(entity: XdUser, matchingStart: Int): BaseFieldValue<XdUser>? {
            // The third argument is true only when matching starts right after the login plus the
            // suggestion description. For example, a 4-character login and a 6-character
            // description give true at `matchingStart` 10.
            return UserFieldValue(entity, matchingStart, matchingStart == entity.login.length + Localization.userSuggestionDescription().length)
        }

        override fun getKey(entity: XdUser) = UserFieldValue.getUserKey(entity)

        override fun listen() {
            // Subscribes to `XdUser` changes through the outer type's multiplexer, which is why
            // `init` calls this.
            this@SingleUserFieldType.transientChangesMultiplexer.addListener(XdUser, this)
        }

        override fun isTabooWord(key: String?): Boolean {
            // Null or empty keys skip the taboo set and go straight to the inherited check.
            return if (!key.isNullOrEmpty() && singleUserFieldType.isUserTabooName(key)) {
                true
            } else {
                super.isTabooWord(key)
            }
        }
    }

}
