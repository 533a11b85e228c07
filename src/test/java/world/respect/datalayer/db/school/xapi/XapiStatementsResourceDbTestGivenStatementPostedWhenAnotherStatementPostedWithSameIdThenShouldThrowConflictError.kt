/*
 * Test extension that posts one sample xAPI statement twice through the database-backed data
 * source and expects the repeat to fail. The catch returns the XapiException so that its HTTP
 * status can be checked for 409.
 */
package world.respect.datalayer.db.school.xapi

import io.ktor.http.Url

import kotlin.test.assertEquals
import kotlin.uuid.Uuid

import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.insertAdmin
import world.respect.datalayer.db.school.toDataSource
import world.respect.lib.test.res.xapiSampleStatements
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.XapiStatement

/**
 * Posting a statement a second time with an ID that already exists must be rejected with
 * a 409 (conflict) HTTP status code.
 */
suspend fun XapiStatementsResourceDbTest.givenStatementPostedWhenAnotherStatementPostedWithSameIdThenShouldThrowConflictError(
    db: RespectSchoolDatabase,
) {
    // A fresh random UUID keeps the ID clear of any stored statement, so only the repeat post
    // below can conflict.
    val stmtUuid = Uuid.random()
    val sampleStmt = json.decodeFromJsonElement(XapiStatement.serializer(),
        xapiSampleStatements().first().jsonObject).copy(id = stmtUuid)

    val dataSource = db.toDataSource("1", Url("http://localhost:8098/"))
    dataSource.insertAdmin()

    dataSource.xapiResource.statements.post(listOf(sampleStmt))
    val exceptionOnSecondPost = try {
        dataSource.xapiResource.statements.post(listOf(sampleStmt))
        // Reached only if the second post returns normally; IllegalStateException is not an
        // XapiException, so it escapes the catch and fails the test.
        throw IllegalStateException("Should have thrown exception by now")
    }catch(e: XapiException) {
        e
    }

    assertEquals(409, exceptionOnSecondPost.httpStatusCode,
        "Expected status code 409 conflict, got $exceptionOnSecondPost")
}
