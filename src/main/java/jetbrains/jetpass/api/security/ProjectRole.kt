package jetbrains.jetpass.api.security

/**
 * A role granted in a project.
 */
interface ProjectRole {
    val project: Project
    val role: Role
}
