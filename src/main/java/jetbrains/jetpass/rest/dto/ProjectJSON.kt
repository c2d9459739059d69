/*
 * A project as JSON: its id and name, both null until read.
 */
package jetbrains.jetpass.rest.dto

import jetbrains.jetpass.api.security.Project

class ProjectJSON : Project {
    override var id: String? = null
    override var name: String? = null
}
