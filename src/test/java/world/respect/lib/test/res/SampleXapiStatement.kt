/*
 * Loads the named sample statements from a classpath resource: a JSON object that maps each name
 * to one statement object.
 */
package world.respect.lib.test.res

import kotlinx.serialization.json.*

class SampleXapiStatement(val name: String, val jsonObject: JsonObject)

fun xapiSampleStatements() = Json.parseToJsonElement(SampleXapiStatement::class.java.getResource("/xapi-sample-statements.json")!!.readText())
    .jsonObject.map { (name, statement) -> SampleXapiStatement(name, statement.jsonObject) }
