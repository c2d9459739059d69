/*
 * Exposes a user's issue list settings as a REST resource by wrapping the plugin
 * IssuesListUserProfile. The eight writable properties pass through delegateTo to properties of
 * profile. visibleFields is read-only here and is built fresh from the profile on each read.
 * profile must be set, through the secondary constructor or directly, before any property is read.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.filterFieldAwareCollection
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.delegateTo

/**
 * How the issue list looks to a user, with the fields it shows.
 */
@RestInternal
open class IssuesListUserProfile() : DelegateProvider<IssuesListUserProfile>(), SecuredUserProfile {

    @JsonIgnore
    lateinit var profile: jetbrains.charisma.plugin.IssuesListUserProfile

    /**
     * treeView and detailLevel use shorter names than the wrapped isIssueListTreeView and
     * issueListDetailLevel.
     */
    var treeView: Boolean by delegateTo { profile::isIssueListTreeView }
    var showSidebar: Boolean by delegateTo { profile::isShowSidebar }
    var projectsExpanded: Boolean by delegateTo { profile::isProjectsExpanded }
    var savedSearchesExpanded: Boolean by delegateTo { profile::isSavedSearchesExpanded }
    var tagsExpanded: Boolean by delegateTo { profile::isTagsExpanded }
    var unresolvedIssuesOnly: Boolean by delegateTo { profile::unresolvedIssuesOnly }
    var detailLevel: Int by delegateTo { profile::issueListDetailLevel }
    var sortTextByRelevance: Boolean by delegateTo { profile::isSortTextByRelevance }

    /**
     * mapNotNull drops every stored field that filterFieldAwareCollection cannot wrap, so three
     * stored fields, one of which has no wrapper, yield a list of two.
     */
    open val visibleFields: List<FilterField> by readOnlyDelegate(VisibleFieldsResourceFactory) {
        profile.getVisibleFields().mapNotNull { filterFieldAwareCollection.wrap(it) }
    }

    constructor(profile: jetbrains.charisma.plugin.IssuesListUserProfile) : this() {
        this.profile = profile
    }

    override val id: String get() = "issuesListProfile"

    @get:JsonIgnore
    override val user: XdUser get() = profile.user

    /**
     * Uses SecuredUserProfile's checks rather than any inherited from DelegateProvider.
     */
    override fun canAccess(): Boolean = super<SecuredUserProfile>.canAccess()

    override fun canUpdate(): Boolean = super<SecuredUserProfile>.canUpdate()

    /**
     * Copies the eight writable settings; visibleFields is not copied here, and
     * VisibleFieldsResource changes it through setFieldVisible.
     */
    override fun updateFrom(that: Entity) {
        processChanges {
            apply(that, IssuesListUserProfile::treeView)
            apply(that, IssuesListUserProfile::showSidebar)
            apply(that, IssuesListUserProfile::projectsExpanded)
            apply(that, IssuesListUserProfile::savedSearchesExpanded)
            apply(that, IssuesListUserProfile::tagsExpanded)
            apply(that, IssuesListUserProfile::unresolvedIssuesOnly)
            apply(that, IssuesListUserProfile::detailLevel)
            apply(that, IssuesListUserProfile::sortTextByRelevance)
        }
    }
}
