/*
 * Wrappers that carry the lists of users or groups to import.
 */
package jetbrains.jetpass.importing.dto.json

import jetbrains.jetpass.rest.dto.UserGroupJSON
import jetbrains.jetpass.rest.dto.UserJSON

class UserBundleJSON {
    var users: List<UserJSON>? = null
}

class UserGroupBundleJSON {
    var groups: List<UserGroupJSON>? = null
}
