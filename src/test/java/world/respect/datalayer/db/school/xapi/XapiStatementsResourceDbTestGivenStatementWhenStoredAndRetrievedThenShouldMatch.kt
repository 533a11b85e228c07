/*
 * Round-trip test that posts one sample xAPI statement with a fresh ID and new timestamps, then
 * reads it back by ID in the CANONICAL, EXACT and IDS formats. The EXACT result must equal the
 * posted statement as a whole object. The canonical and id-only results go through
 * assertXapiStatementCanonicallyEqual, with the id-only check ignoring whitespace in strings.
 */
package world.respect.datalayer.db.school.xapi

import io.ktor.http.Url

import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.time.Clock
import kotlin.uuid.Uuid

import kotlinx.serialization.json.Json

import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.insertAdmin
import world.respect.datalayer.db.school.toDataSource
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.test.res.SampleXapiStatement
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.resources.XapiStatementsResource

suspend fun givenStatementWhenStoredAndRetrievedThenShouldMatch(
    db: RespectSchoolDatabase,
    sampleStatement: SampleXapiStatement,
) {
    val dataSource = db.toDataSource("1", Url("http://localhost:8098/"))
    dataSource.insertAdmin()

    val stmtUuid = Uuid.random()
    // Both timestamp and stored are overwritten, and the EXACT comparison below uses assertEquals
    // on the whole object, so these values must come back unchanged.
    val timeNow = Clock.System.now()

    val statement = Json.decodeFromJsonElement(XapiStatement.serializer(),
        sampleStatement.jsonObject).copy(
        id = stmtUuid, timestamp = timeNow, stored = Clock.System.now()
    )
    dataSource.xapiResource.statements.post(listOf(statement))

    val statements = dataSource.xapiResource.statements

    // The safe calls after dataOrNull turn a missing result into null, which assertNotNull
    // catches; first() still throws NoSuchElementException if the statements list is empty.
    val canonicalStmtFromDb = statements.get(XapiStatementsResource.GetStatementParams(
        statementId = stmtUuid,
        format = XapiStatementsResource.GetStatementFormatEnum.CANONICAL,
    )).dataOrNull()?.statements?.first()
    assertNotNull(canonicalStmtFromDb)
    assertXapiStatementCanonicallyEqual(statement, canonicalStmtFromDb)

    val exactStmtFromDb = statements.get(XapiStatementsResource.GetStatementParams(
        statementId = stmtUuid,
        format = XapiStatementsResource.GetStatementFormatEnum.EXACT,
    )).dataOrNull()?.statements?.first()
    assertEquals(statement, exactStmtFromDb)

    val idOnlyStmtFromDb = statements.get(XapiStatementsResource.GetStatementParams(
        statementId = stmtUuid,
        format = XapiStatementsResource.GetStatementFormatEnum.IDS,
    )).dataOrNull()?.statements?.first()
    assertNotNull(idOnlyStmtFromDb)
    assertXapiStatementCanonicallyEqual(statement, idOnlyStmtFromDb, ignoreWhitespaceInStrings = true)
}
