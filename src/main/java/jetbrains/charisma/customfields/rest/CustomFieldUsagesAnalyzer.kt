package jetbrains.charisma.customfields.rest

/**
 * Finds the usages of a custom field of one kind.
 */
interface CustomFieldUsagesAnalyzer {
    fun getUsages(field: CustomField): Iterable<CustomFieldUsage>
}
