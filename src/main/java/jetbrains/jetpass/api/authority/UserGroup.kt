package jetbrains.jetpass.api.authority

interface UserGroup : AuthorityHolder {
    val name: String?

    /**
     * Whether every new user joins the group.
     */
    val isAutoJoin: Boolean?
}
