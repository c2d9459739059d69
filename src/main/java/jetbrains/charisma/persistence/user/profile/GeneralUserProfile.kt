/*
 * Exposes one user's general profile settings as a REST resource by wrapping a plugin-level
 * profile object and forwarding each property to it. Plain flags map straight onto profile
 * properties. Date format, time zone, locale and search context convert between descriptor or
 * folder resources and the stored values on every read and write. The star tag and last created
 * issue are read-only and gated by canAccess. The wrapped profile must be set, through the
 * secondary constructor or directly, before any property is touched, since the lateinit field
 * throws otherwise.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.date.dateFormatter
import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.util.delegateTo
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlin.reflect.KProperty

@RestPublic
open class GeneralUserProfile() : DelegateProvider<GeneralUserProfile>(), SecuredUserProfile {

    /**
     * Backing object that every delegate reads and writes; JsonIgnore keeps it out of serialized
     * output.
     */
    @JsonIgnore
    lateinit var profile: jetbrains.charisma.plugin.GeneralUserProfile

    @RestInternal
    var suggestBatchSilentApply: Boolean by delegateTo { profile::isSuggestBatchSilentApply }

    @RestInternal
    var trackOnlineStatus: Boolean by delegateTo { profile::isTrackOnlineStatus }

    @RestInternal
    var useMarkdown: Boolean by delegateTo { profile::isUseMarkdown }

    var dateFieldFormat: DateFormatDescriptor
            by delegate {
                object : PropertyDelegate<GeneralUserProfile, DateFormatDescriptor>(simple()) {
                    override fun getValue(thisRef: GeneralUserProfile, property: KProperty<*>): DateFormatDescriptor {
                        // The stored id is null after an unknown format was written, and the
                        // descriptor is built from that value as is.
                        return DateFormatDescriptor(profile.dateFieldFormat)
                    }

                    override fun setValue(thisRef: GeneralUserProfile, property: KProperty<*>, value: DateFormatDescriptor) {
                        // unknown formats fall back to the default one
                        if (dateFormatter.hasDateFormatter(value.id)) {
                            profile.dateFieldFormat = value.id
                        } else {
                            profile.dateFieldFormat = null
                        }
                    }
                }
            }

    var timezone: TimeZoneDescriptor
            by delegate {
                object : PropertyDelegate<GeneralUserProfile, TimeZoneDescriptor>(simple()) {
                    override fun getValue(thisRef: GeneralUserProfile, property: KProperty<*>): TimeZoneDescriptor {
                        return TimeZoneDescriptor(profile.timeZone.id)
                    }

                    override fun setValue(thisRef: GeneralUserProfile, property: KProperty<*>, value: TimeZoneDescriptor) {
                        // The non-null assertion makes the write throw when the descriptor cannot
                        // be turned into a time zone, instead of clearing the stored zone.
                        profile.timeZone = value.toTimeZone()!!
                    }
                }
            }

    var locale: LocaleDescriptor
            by delegate {
                object : PropertyDelegate<GeneralUserProfile, LocaleDescriptor>(PropertyMetaData("locale", null)) {
                    override fun getValue(thisRef: GeneralUserProfile, property: KProperty<*>): LocaleDescriptor {
                        // Reads the locale through userProfileService for this user rather than
                        // from the profile field; hyphens in the language tag become underscores
                        // to match localizer ids, so a tag "en-US" is looked up as "en_US".
                        return LocaleDescriptor(localizer.byLocaleId(userProfileService.getGeneralUserProfile(user).locale.toLanguageTag().replace("-", "_")))
                    }

                    override fun setValue(thisRef: GeneralUserProfile, property: KProperty<*>, value: LocaleDescriptor) {
                        // The non-null assertion makes the write throw when the localizer knows no
                        // locale for the given id.
                        userProfileService.getGeneralUserProfile(user).locale = localizer.byLocaleId(value.id)!!.locale
                    }
                }
            }


    @RestInternal
    var searchContext: IssueFolder? by nullableDelegate {
        object : PropertyDelegate<GeneralUserProfile, IssueFolder?>(simple()) {
            override fun getValue(thisRef: GeneralUserProfile, property: KProperty<*>): IssueFolder? {
                // Returns null when no filter folder is stored, and falls through to null when its
                // entity type is not a tag, saved query or project.
                val folder = profile.filterFolder ?: return null
                val type = folder.entity.type
                return when (type) {
                    XdIssueTag.entityType -> XodusDatabase.wrap(IssueTag::class.java, folder.entity) as IssueFolder
                    XdSavedQuery.entityType -> XodusDatabase.wrap(SavedQuery::class.java, folder.entity) as IssueFolder
                    XdProject.entityType -> XodusDatabase.wrap(Project::class.java, folder.entity) as IssueFolder
                    else -> null
                }
            }

            override fun setValue(thisRef: GeneralUserProfile, property: KProperty<*>, value: IssueFolder?) {
                // When value is null, or findSecuredOrNull gives null for it, the stored filter
                // folder is cleared.
                profile.filterFolder = value?.findSecuredOrNull()?.xdEntity
            }
        }
    }

    @RestInternal
    open val star: IssueTag? by readOnlyDelegate {
                // The star tag is looked up for the profile's user on each read; the filter lambda
                // ignores its arguments and exposes the value only when canAccess returns true.
                val tag = starService.findStar(user)
                tag?.let { XodusDatabase.wrap(IssueTag::class.java, it.entity) as IssueTag }
            }.resource(SingleValueResourceFactory())
            .filter { _, _ -> canAccess() }

    @RestInternal
    open val lastCreatedIssue: Issue? by readOnlyDelegate {
                // Wraps the last created issue only when one is stored; the same canAccess filter
                // as for star hides it from callers without access.
                profile.lastCreatedIssue?.let { XodusDatabase.wrap(Issue::class.java, it.entity) as Issue }
            }.resource(SingleValueResourceFactory())
            .filter { _, _ -> canAccess() }

    /**
     * Used to wrap an existing plugin profile; the no-arg constructor leaves profile unset until
     * assigned.
     */
    constructor(profile: jetbrains.charisma.plugin.GeneralUserProfile) : this() {
        this.profile = profile
    }

    override val id: String
        get() {
            // Every instance reports the same fixed id.
            return "generalProfile"
        }

    @get:JsonIgnore
    override val user: XdUser
        get() {
            return profile.user
        }

    /**
     * Naming SecuredUserProfile in the super call picks that interface's access checks for both
     * canAccess and canUpdate.
     */
    override fun canAccess(): Boolean = super<SecuredUserProfile>.canAccess()

    override fun canUpdate(): Boolean = super<SecuredUserProfile>.canUpdate()

    /**
     * Copies only the six listed properties, each through its delegate setter, so the date format
     * fallback and the time zone and locale assertions above apply; a failing assertion throws
     * inside processChanges, after the properties listed before it were already applied.
     */
    override fun updateFrom(that: Entity) {
        this.processChanges {
            apply(that, GeneralUserProfile::timezone)
            apply(that, GeneralUserProfile::dateFieldFormat)
            apply(that, GeneralUserProfile::suggestBatchSilentApply)
            apply(that, GeneralUserProfile::trackOnlineStatus)
            apply(that, GeneralUserProfile::locale)
            apply(that, GeneralUserProfile::searchContext)
        }
    }

}
