package jetbrains.jetpass.userManagement.persistence.dnq

/**
 * The items that the sign-in server holds from its start: the guest, the settings and the global
 * project.
 */
object XdRoots {
    const val GLOBAL_PROJECT_ID = "global"

    val guest: XdGuestUser get() = XdGuestUser.instance

    val internalSettings: XdInternalSettings get() = XdInternalSettings.instance

    fun getGlobalProject(): XdProject = XdProject.resolve(GLOBAL_PROJECT_ID) ?: XdProject.new {
        uuid = GLOBAL_PROJECT_ID
        name = "Global"
    }
}
