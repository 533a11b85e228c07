/*
 * Defines the person record stored as JSON; each role serializes roleName as the enum name, which
 * the permission query matches against granted role names.
 */
package world.respect.datalayer.school.model

import kotlinx.serialization.Serializable

@Serializable
data class Person(
    val guid: String,
    val givenName: String,
    val familyName: String,
    val gender: PersonGenderEnum,
    val roles: List<PersonRole>,
)

@Serializable
data class PersonRole(val isPrimaryRole: Boolean, val roleName: PersonRoleEnum)

enum class PersonGenderEnum { MALE, FEMALE, OTHER }

enum class PersonRoleEnum { SCHOOL_ADMINISTRATOR, TEACHER, STUDENT, PARENT }
