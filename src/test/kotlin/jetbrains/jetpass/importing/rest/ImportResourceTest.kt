/*
 * Sends batches to the import REST endpoints over HTTP on a SignInServer, with a bearer token
 * obtained through a password grant for admin by a service client the test creates. The user batch
 * mixes a valid login, a malformed one, a login-only entry and a repeat, and the report has one
 * item for each entry in input order. Group imports then check errors for each item, that a
 * failing update leaves the members unchanged, and that rejected groups are not stored.
 */
package jetbrains.jetpass.importing.rest

import java.nio.file.Path
import jetbrains.jetpass.ADMIN_PASSWORD
import jetbrains.jetpass.SignInServer
import jetbrains.jetpass.basic
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import kotlinx.dnq.query.asSequence
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ImportResourceTest {
    @Test
    fun `users and a group are imported with a report per item, a bad one among them`(@TempDir data: Path) {
        SignInServer(data.toFile()).use { server ->
            val client = legacyTransactional {
                // A service client whose uuid and secret form the Basic credentials of the token
                // request.
                XdService.new {
                    name = "Importer"
                    secret = "importer-secret"
                }.uuid
            }
            val token = server.call("/oauth2/token", mapOf("grant_type" to "password", "username" to "admin", "password" to ADMIN_PASSWORD, "scope" to "default"),
                    basic(client, "importer-secret")).json["access_token"].asText()
            val users = """{"users":[{"login":"alice","name":"Alice"},{"login":"not a login"},{"login":"bob"},{"login":"alice"}]}"""
            // The same batch without a bearer token is refused with 401.
            assertEquals(401, server.call("/import/users", users).status)

            val report = server.call("/import/users", users, "Bearer $token").json["items"]
            assertEquals(4, report.size())
            // The first alice entry is created: it gets an id and no message.
            assertTrue(report[0]["id"].isTextual && report[0]["message"].isNull)
            // The malformed login gets no id and an ERROR message.
            assertTrue(report[1]["id"].isNull)
            assertEquals("ERROR", report[1]["message"]["type"].asText())
            assertTrue(report[2]["id"].isTextual)
            // The repeated alice entry gets a WARNING.
            assertEquals("WARNING", report[3]["message"]["type"].asText())

            // Team lists alice by login and bob by the id from the user report; Ghosts names a
            // missing user, Homeless a missing project, and Joiners sets autoJoin.
            val groups = server.call("/import/groups", """{"groups":[{"name":"Team","users":[{"login":"alice"},{"id":"${report[2]["id"].asText()}"}]},
                {"name":"Ghosts","users":[{"login":"nobody"}]},{"name":"Homeless","project":{"id":"nope"}},{"name":"Joiners","autoJoin":true}]}""", "Bearer $token").json["items"]
            val groupId = groups[0]["id"].asText()
            // Ghosts and Homeless both fail with ERROR.
            assertEquals(listOf("ERROR", "ERROR"), listOf(groups[1], groups[2]).map { it["message"]["type"].asText() })
            // An update of Team that names admin and a missing user fails with ERROR.
            val update = server.call("/import/groups", """{"groups":[{"name":"Team","users":[{"login":"admin"},{"login":"nobody"}]}]}""", "Bearer $token").json["items"]
            assertEquals("ERROR", update[0]["message"]["type"].asText())
            legacyTransactional {
                val group = XdBaseUserGroup.resolve(groupId)!!
                // Team still holds only alice and bob, compared after sorting.
                assertEquals(listOf("alice", "bob"), group.users.asSequence().map { it.login }.sorted().toList())
                assertTrue(XdBaseUserGroup.resolve(groups[3]["id"].asText())!!.autoJoin)
                // Neither rejected group was stored.
                assertEquals(emptyList<String>(), XdBaseUserGroup.all().asSequence().map { it.name }.filter { it == "Ghosts" || it == "Homeless" }.toList())
            }
        }
    }
}
