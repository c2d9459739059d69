package jetbrains.charisma.customfields.restdoc

object DeleteSampleUri : () -> String {
    /**
     * Carries no fields query, and the delete sample shows no response body.
     */
    override fun invoke(): String = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-18"
}
