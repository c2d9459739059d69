/*
 * Builds a group-listing sample from a fixed request URI and a response body that the container
 * reads from a file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class GetAllGroupsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        // Requests five groups with their ids, names, user counts and team project names.
        sample.uri {
            "https://youtrack.example/youtrack/api/groups?fields=id,name,usersCount,teamForProject(name,shortName)&amp;\$top=5"
        }
        sample.responseBody {
            container.readFile("get-all-groups-response.json")
        }
    }
}
