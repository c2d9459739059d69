package jetbrains.charisma.restdoc

/**
 * Constant flag for the maximum upload file size property; always true.
 */
object MaxUploadFileSizeTrue : () -> Boolean
{
    // Always true, whatever the current upload limit value is.
    override fun invoke() = true
}
