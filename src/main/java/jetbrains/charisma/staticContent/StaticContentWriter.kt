/*
 * Streams a sequence of content items to a servlet output asynchronously, acting as its
 * WriteListener. While the output is ready, each onWritePossible call copies up to 256 bytes at a
 * time. It opens each item's stream lazily and moves to the next item at end of stream. The index
 * i and currentInput carry progress across calls, and the async context is completed once the last
 * item is used up.
 */
package jetbrains.charisma.staticContent

import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.servlet.AsyncContext
import javax.servlet.ServletOutputStream
import javax.servlet.WriteListener

public open class StaticContentWriter<T>(val async: AsyncContext,
                             val out: ServletOutputStream,
                             val contents: Array<ContentItem<T>>,
                             val receiver: T? = null) : WriteListener {
    val i = AtomicInteger(0)
    var currentInput = AtomicReference<InputStream>()

    override fun onWritePossible() {
        val buffer = ByteArray(256)
        while (out.isReady()) {
            var length: Int
            var stream = currentInput.get()
            if (stream == null) {
                // without a receiver the items get the writer itself
                stream = contents[0]!!.inputStream(receiver ?: (this as T))
                currentInput.set(stream)
            }
            length = stream.read(buffer)
            // The current item is exhausted, so advance. With 2 items, next reaching 2 completes
            // the response.
            if (length < 0) {
                val next = i.incrementAndGet()
                if (next >= contents.size) {
                    async.complete()
                    return
                }
                currentInput.set(contents[next]!!.inputStream(receiver ?: (this as T)))
                length = currentInput.get().read(buffer)
            }
            // A next item that is empty also reads -1, so it is skipped on the next pass.
            if (length >= 0) out.write(buffer, 0, length)
        }
    }

    override fun onError(t: Throwable) {
        async.complete()
    }
}
