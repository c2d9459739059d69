package jetbrains.charisma.customfields.restdoc

/**
 * Sample URI for delete; it has no fields parameter because delete returns nothing.
 */
object DeleteSampleUri : Function0<String> {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-12"
    }
}
