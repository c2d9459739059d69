/*
 * Option to put the subject into this existing user group.
 */
package jetbrains.jetpass.dao.access.view

import jetbrains.jetpass.api.authority.UserGroup

class AddGroupOption(
    val group: UserGroup
): AccessGrantOption()
