package jetbrains.charisma.customfields.restdoc

object UpdateSampleUri : () -> String {
    /**
     * The fields query limits the response to id, name, aggregatedUsers and groups.
     */
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20" +
                "?fields=id,name,aggregatedUsers(id,login),groups(name,id)"
    }
}
