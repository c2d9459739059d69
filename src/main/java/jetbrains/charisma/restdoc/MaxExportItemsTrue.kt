package jetbrains.charisma.restdoc

/**
 * Constant flag for the maximum export items property; always true.
 */
object MaxExportItemsTrue : () -> Boolean
{
    // Always returns true, independent of the stored export limit.
    override fun invoke() = true
}
