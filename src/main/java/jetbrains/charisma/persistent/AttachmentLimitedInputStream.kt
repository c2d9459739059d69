/*
 * Caps how many bytes an upload stream may yield and turns an overrun into a size-limit error that
 * callers can unwrap.
 */
package jetbrains.charisma.persistent

import java.io.InputStream
import org.apache.commons.fileupload.FileUploadBase.FileUploadIOException
import org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException
import org.apache.commons.fileupload.FileUploadException
import org.apache.commons.fileupload.util.LimitedInputStream

class AttachmentLimitedInputStream(inputStream: InputStream, sizeMax: Long) : LimitedInputStream(inputStream, sizeMax) {
    /**
     * LimitedInputStream calls this once the bytes read pass sizeMax. The
     * SizeLimitExceededException is wrapped in FileUploadIOException, which is an IOException, so
     * it can leave read(); newAttachment unwraps it again.
     */
    override fun raiseError(pSizeMax: Long, pCount: Long) {
        throw FileUploadIOException(SizeLimitExceededException("the request was rejected because its size ($pCount) exceeds the configured maximum ($pSizeMax)", pCount, pSizeMax))
    }
}
