/*
 * Turns each imported user group JSON into a create or update command, matching an existing group
 * by id and then by name. For a match, the root group's auto-join, parent, users and project are
 * cleared, and an auto-join value that differs from the stored one is dropped, with a warning
 * carried by the update command.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.dao.dnq.api.authority.JetPassUserGroupDAO
import jetbrains.jetpass.importing.dto.json.MessageJSON
import jetbrains.jetpass.oauth2.rest.security.SecurityContext
import jetbrains.jetpass.rest.dto.UserGroupJSON
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup

class UserGroupImporter(
        securityContext: SecurityContext) : ItemImporter<UserGroup, UserGroupJSON, XdBaseUserGroup, JetPassUserGroupDAO, UserGroupImporter.Context>(
        securityContext, daoContainer.jetPassUserGroupDAO) {
    private val urlDAO: UrlDAO by SpringUtils.bean()

    override fun importOne(json: UserGroupJSON, context: Context): ImportCommand<UserGroup, XdBaseUserGroup> {
        // The name lookup runs when the id is null or finds no group.
        val found = json.id?.let { dao.get(it) } ?: json.name?.let { dao.getFirstByName(it) }
        // Overwrites the incoming id with the matched group's id, or null when a new group will be
        // created.
        json.id = found?.id

        val command: ImportCommand<UserGroup, XdBaseUserGroup>
        val warning: MessageJSON?

        if (found == null) {
            command = ImportCreateCommand(json)
        } else {
            if (daoContainer.userGroupDAO.rootUserGroup.id == found.id) {
                // don't import settings for the root group
                json.autoJoin = null
                json.parent = null
                json.users = null
                json.project = null
            }

            // Null counts as false, so null against false is no change, while true against null
            // warns.
            if ((json.isAutoJoin == true) != (found.isAutoJoin == true)) {
                warning = warn("Don't import auto-join flag for existing Ring group [" + getGlobalGroupUrl(found) + " " + found.name + "]")
                // ignore this property from json, warn about that
                json.autoJoin = null
            } else {
                warning = null
            }

            command = ImportUpdateCommand(json, warning)
        }

        return command
    }

    override fun initContext(): Context {
        return Context()
    }

    /**
     * Used only to build the warning text.
     */
    private fun getGlobalGroupUrl(group: UserGroup): String {
        return urlDAO.getUserGroupUrl(group)
    }

    class Context: ItemImporter.Context
}
