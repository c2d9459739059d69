/*
 * Extension properties that give workflow scripts a single-group view of a folder's read and
 * update permissions, and the saved search owner. Each group getter reads only the first entry of
 * the matching permitted-groups collection.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.firstOrNull

var XdWatchFolder.shareGroup: XdUserGroup?
    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiDoc("\nThe group of users for whom the tag or saved search is visible.\nIf the tag or the saved search is only visible to its owner, the value for this property is `null`.\nUse `folder.permittedReadUserGroups` and `folder.permittedReadUsers` instead.\n")
    get() = permittedReadUserGroups.firstOrNull()
    /**
     * Replaces all read groups with the given one. For example, groups A and B become just C after
     * setting C. Setting null empties the collection, so the getter then returns null.
     */
    @ApiMethod(scopes = [ApiScope.PLUGIN])
    set(group) {
        with(permittedReadUserGroups) {
            clear()
            group?.let { add(it) }
        }
    }

/**
 * Read-only, with no setter. Any further update groups beyond the first are not reported.
 */
val XdWatchFolder.updateShareGroup: XdUserGroup?
    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiDoc("\nThe group of users who are allowed to update the settings for the tag or saved search.\nIf the tag or the saved search can only be updated by its owner, the value for this property is `null`.\nUse `folder.permittedUpdateUserGroups` and `folder.permittedUpdateUsers` instead.\n")
    get() = permittedUpdateUserGroups.firstOrNull()

val XdSavedQuery.owner: XdUser
    /**
     * Delegates to the owner of the underlying search request.
     */
    @ApiMethod(scopes = [ApiScope.WORKFLOW])
        @ApiDoc("The user who created the saved search.")
    get() = searchRequest.owner
