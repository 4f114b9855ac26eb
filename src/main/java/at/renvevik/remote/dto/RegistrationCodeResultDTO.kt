/*
 * Holds a registration code result (student data, code and account type) so it can pass through an
 * Android Parcel. The secondary constructors and writeToParcel must read and write fields in the
 * same order. The nested student data is written as its own Parcelable. The account type travels
 * as its enum name.
 */
package at.renvevik.remote.dto

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import at.renvevik.utils.RegistrationAccountType

data class RegistrationCodeResultDTO(
    val student: StudentRegistrationData,
    val code: String,
    val userType: RegistrationAccountType
) : Parcelable {
    /**
     * From API level 33 on, the class-typed readParcelable overload is used, and older levels fall
     * back to the class-loader-only form. A null read fails with an exception.
     */
    constructor(parcel: Parcel) : this(
        if (Build.VERSION.SDK_INT >= 33) {
            parcel.readParcelable(
                StudentRegistrationData::class.java.classLoader,
                StudentRegistrationData::class.java
            )!!
        } else {
            parcel.readParcelable<StudentRegistrationData>(StudentRegistrationData::class.java.classLoader)!!
        },
        parcel.readString()!!,
        RegistrationAccountType.valueOf(parcel.readString()!!)
    )

    /**
     * The order student, code, type must match the constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(student, flags)
        parcel.writeString(code)
        // The type is read back with valueOf, so a name unknown to RegistrationAccountType makes
        // reading fail.
        parcel.writeString(userType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator by the name CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<RegistrationCodeResultDTO> {
        override fun createFromParcel(parcel: Parcel): RegistrationCodeResultDTO {
            return RegistrationCodeResultDTO(parcel)
        }

        override fun newArray(size: Int): Array<RegistrationCodeResultDTO?> {
            return arrayOfNulls(size)
        }
    }

    data class StudentRegistrationData(
        val firstName: String,
        val lastName: String,
        val gender: String
    ) : Parcelable {
        /**
         * The reads follow the write order firstName, lastName, gender, and any null string fails.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(gender)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<StudentRegistrationData> {
            override fun createFromParcel(parcel: Parcel): StudentRegistrationData {
                return StudentRegistrationData(parcel)
            }

            override fun newArray(size: Int): Array<StudentRegistrationData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
