/*
 * Starts a web server, posts empty bodies as root to two resources and maps each thrown exception
 * through RestExceptionMapper, checking status 400 and the ApiError code: the generic constraint
 * code for a saved query, and a class-specific code for a bundle merge.
 */
package jetbrains.youtrack.gaprest.mappers

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import jetbrains.charisma.customfields.complex.common.MergeBundlesEditComponent
import jetbrains.charisma.customfields.complex.common.MergeBundlesJob
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.issueFolders.SavedQueriesResource
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.gap.resource.error.ApiError
import jetbrains.gap.resource.pojo.PojoReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class RestErrorsTest {
    private fun <T> body(json: String, cls: Class<T>) = PojoReader.readEntity(ObjectMapper().readTree(json), cls)

    @Test
    fun `a required value left out of a body answers 400 with the code of the entity class`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            // Gives the mapped response's status and error code as a pair, so one assertEquals
            // checks both.
            fun error(e: Throwable) = RestExceptionMapper().toResponse(e).let { it.status to (it.entity as ApiError).code }
            // Any exception is caught, so the mapper is tested on exactly what post throws,
            // wrapped or not.
            val noName = assertThrows<Exception> { asRoot { SavedQueriesResource().post(body("{}", SavedQuery::class.java)) } }
            assertEquals(400 to "constraint_violation", error(noName))
            val noSource = assertThrows<Exception> { asRoot { MergeBundlesEditComponent().post(body("{}", MergeBundlesJob::class.java)) } }
            assertEquals(400 to "MergeBundlesJob.source-is-required", error(noSource))
        } finally {
            server.stop()
        }
    }
}
