/*
 * Describes the IssueAttachment entity for the REST documentation model by passing a builder
 * lambda to GapDocContainer, which registers each listed field with its read-only and optional
 * flags and its text.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

open class AttachmentRestDoc : GapDocContainer({
    entity(IssueAttachment::class) {
        doc { "Represents a file that is attached to an issue or a comment." }

        // Listed with no block, so no flags or text are set for it here.
        field(IssueAttachment::name)

        field(IssueAttachment::size) {
            readOnly { true }
            optional { true }
            doc { "The size of the attached file in bytes." }
        }

        field(IssueAttachment::extension) {
            readOnly { true }
            optional { true }
            doc { "The extension that defines the file type." }
        }

        field(IssueAttachment::charset) {
            readOnly { true }
            optional { true }
            doc { "Charset of the file." }
        }

        // Unlike the size, extension and charset fields above, this read-only field is not marked
        // optional.
        field(IssueAttachment::mimeType) {
            readOnly { true }
            doc { "Mime type of the file." }
        }

        field(IssueAttachment::metaData) {
            readOnly { true }
            optional { true }
            // The doc text is HTML, as the code tag shows, so the ampersand is written as &amp;.
            doc { "The dimensions of an image file. For an image file, the value is <code>rw=&amp;rh=</code>. For a non-image file, the value is empty." }
        }

        field(IssueAttachment::draft) {
            readOnly { true }
            doc { "If true, attachment is not yet published, otherwise false." }
        }

        // Neither readOnly nor optional is set, so this field is documented without those flags.
        field(IssueAttachment::removed) {
            doc { "If true, then attachment is considered to be removed." }
        }

        field(IssueAttachment::base64Content) {
            // Takes its text from the shared AttachmentDataUriDoc object rather than from an
            // inline string.
            doc(AttachmentDataUriDoc)
        }
    }
})
