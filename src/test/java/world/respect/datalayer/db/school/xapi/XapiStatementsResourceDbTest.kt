/*
 * Runs store-and-read and duplicate-id scenarios, each against a fresh database, and provides a
 * comparison that checks each leaf of an actual statement against the expected one.
 */
package world.respect.datalayer.db.school.xapi

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import world.respect.datalayer.db.school.testSchoolDb
import world.respect.lib.test.res.xapiSampleStatements
import world.respect.lib.xapi.model.XapiStatement
import kotlin.test.assertEquals

class XapiStatementsResourceDbTest {

    @get:Rule
    val temporaryFolder = TemporaryFolder()

    val json = Json

    @Test
    fun givenStatementWhenStoredAndRetrievedThenShouldMatch() = runBlocking {
        for (sample in xapiSampleStatements()) {
            // A new folder per sample gives each sample an empty database, so ids repeated across
            // samples don't clash.
            testSchoolDb(temporaryFolder.newFolder()) { givenStatementWhenStoredAndRetrievedThenShouldMatch(it, sample) }
        }
    }

    @Test
    fun givenStatementPostedWhenAnotherStatementPostedWithSameIdThenShouldThrowConflictError() = runBlocking {
        testSchoolDb(temporaryFolder.newFolder()) { givenStatementPostedWhenAnotherStatementPostedWithSameIdThenShouldThrowConflictError(it) }
    }
}

fun assertXapiStatementCanonicallyEqual(expected: XapiStatement, actual: XapiStatement, ignoreWhitespaceInStrings: Boolean = false) {
    fun JsonElement?.text() = "$this".filterNot { ignoreWhitespaceInStrings && it.isWhitespace() }
    // Only keys found in actual are walked, so keys present only in expected go unchecked;
    // non-object parts, arrays included, are compared as whole JSON text, and a failure message
    // names the path, e.g. statement.verb.id.
    fun assertHolds(expectedPart: JsonElement?, actualPart: JsonElement, path: String): Unit = if (actualPart !is JsonObject)
        assertEquals(expectedPart.text(), actualPart.text(), path)
    else actualPart.forEach { (key, value) -> assertHolds((expectedPart as? JsonObject)?.get(key), value, "$path.$key") }
    assertHolds(Json.encodeToJsonElement(expected), Json.encodeToJsonElement(actual), "statement")
}
