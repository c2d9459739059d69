/*
 * Each user JSON becomes a skip, create or update command. The Context from initContext remembers
 * the logins already seen, so later JSONs with a repeated login get skipped.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.dao.dnq.api.authority.JetPassUserDAO
import jetbrains.jetpass.importing.dto.json.ItemJSON
import jetbrains.jetpass.oauth2.rest.security.SecurityContext
import jetbrains.jetpass.rest.dto.UserJSON
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser

/**
 * Imports users, matched by id, else by login; a login given twice is imported once.
 */
class UserImporter(
        securityContext: SecurityContext) : ItemImporter<User, UserJSON, XdUser, JetPassUserDAO, UserImporter.Context>(
        securityContext, daoContainer.jetPassUserDAO) {

    override fun importOne(json: UserJSON, context: Context): ImportCommand<User, XdUser> {
        val login = json.login
        // HashSet.add returns false on a second "a", which triggers the warning; a null login is
        // never recorded, so login-less users are never skipped.
        if (login != null && !context.logins.add(login)) {
            return ImportNopeCommand(ItemJSON().apply { id = json.id }, warn("User $login is given more than once"))
        }
        val found = json.id?.let { dao.get(it) } ?: login?.let { dao.getByLogin(it) }
        // Replaces the given id with the stored user's id, or null when nothing matched, so an
        // unknown id is cleared before creation.
        json.id = found?.id
        return if (found == null) ImportCreateCommand(json) else ImportUpdateCommand(json, null)
    }

    override fun initContext(): Context {
        return Context()
    }

    class Context : ItemImporter.Context {
        val logins = HashSet<String>()
    }
}
