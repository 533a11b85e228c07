/*
 * Groups a school's person and xAPI data sources over one shared database, together with the
 * authenticated user and the school URL. Persons are stored as JSON rows keyed by a hash of their
 * guid.
 */
package world.respect.datalayer.db.school

import io.ktor.http.Url
import kotlinx.serialization.json.Json
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.xapi.XapiResourceDb
import world.respect.datalayer.school.model.Person
import world.respect.datalayer.shared.XXHashUidNumberMapper
import world.respect.libxxhash.jvmimpl.XXStringHasherCommonJvm

class SchoolDataSourceDb(db: RespectSchoolDatabase, val authenticatedUser: AuthenticatedUserPrincipalId, val schoolUrl: Url) {
    val personDataSource = PersonDataSourceDb(db)
    val xapiResource = XapiResourceDb(db)
}

fun RespectSchoolDatabase.toDataSource(principalGuid: String, schoolUrl: Url) =
    SchoolDataSourceDb(this, AuthenticatedUserPrincipalId(principalGuid), schoolUrl)

class PersonDataSourceDb(private val db: RespectSchoolDatabase) {
    private val uidNumberMapper = XXHashUidNumberMapper(XXStringHasherCommonJvm())

    // The uid is the xxHash of the guid, so storing a person whose guid is already stored replaces
    // that row instead of adding a second one.
    fun store(persons: List<Person>) = db.insert(
        "INSERT OR REPLACE INTO person (uid, guid, json)",
        persons.map { listOf(uidNumberMapper(it.guid), it.guid, Json.encodeToString(it)) },
    )
}
