/*
 * Supplies the add-attachment sample's description as a fixed HTML string that sends readers to a
 * separate use-case page instead of giving a request example.
 */
package jetbrains.charisma.restdoc

internal object AddAttachmentDescription : () -> String {
    override fun invoke(): String {
        // The newline escapes and the runs of spaces after them are part of the returned text.
        return "To create an attachment in an issue, you need to send a <code>POST</code> request to \n                    an endpoint like the one specified in this sample. As the format for request differs for various \n                    languages and tools, we do not provide specific example here. Instead, please see a sample step-by-step \n                    procedure on the <a href=\"api-usecase-attach-files.xml\">use case</a> page."
    }
}
