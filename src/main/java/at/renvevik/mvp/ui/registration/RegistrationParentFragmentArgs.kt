/*
 * Carries the one required argument, registrationData, for the registration parent screen and
 * moves it into and out of a Bundle or a SavedStateHandle under the key "registration_data". When
 * writing, a runtime check on the DTO class picks Parcelable storage, then Serializable storage,
 * and otherwise fails. When reading, a missing key and a key that is present but null each throw
 * IllegalArgumentException with its own message. A DTO class that is neither Parcelable nor
 * Serializable throws UnsupportedOperationException in every direction.
 */
package at.renvevik.mvp.ui.registration

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import at.renvevik.remote.dto.RegistrationCodeResultDTO

import java.io.Serializable

import kotlin.jvm.JvmStatic

/**
 * Being a data class, equality and hashCode follow registrationData.
 */
data class RegistrationParentFragmentArgs(
    val registrationData: RegistrationCodeResultDTO
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a DTO that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.putParcelable("registration_data", this.registrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.putSerializable("registration_data", this.registrationData as Serializable)
        } else {
            // This is a runtime failure: it only happens when toBundle is called and the DTO class
            // implements neither interface.
            throw UnsupportedOperationException(
                RegistrationCodeResultDTO::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            // The SavedStateHandle path uses the same key and the same order of checks as
            // toBundle, so fromSavedStateHandle can read back what this writes.
            result.set("registration_data", this.registrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.set("registration_data", this.registrationData as Serializable)
        } else {
            throw UnsupportedOperationException(
                RegistrationCodeResultDTO::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegistrationParentFragmentArgs {
            // The class loader is set so the bundle can rebuild the DTO from this app's classes
            // when it unparcels the value.
            bundle.setClassLoader(RegistrationParentFragmentArgs::class.java.classLoader)
            val __registrationData : RegistrationCodeResultDTO?
            if (bundle.containsKey("registration_data")) {
                if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) ||
                    Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                    // bundle.get returns the value whether it was stored with putParcelable or
                    // with putSerializable, so one cast covers both branches of toBundle.
                    __registrationData = bundle.get("registration_data") as RegistrationCodeResultDTO?
                } else {
                    throw UnsupportedOperationException(
                        RegistrationCodeResultDTO::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A key that is present but holds null is rejected separately from a missing key;
                // the two messages tell those cases apart.
                if (__registrationData == null) {
                    throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
            }
            // The null check above lets the nullable local be passed as the non-null constructor
            // argument.
            return RegistrationParentFragmentArgs(__registrationData)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                RegistrationParentFragmentArgs {
            val __registrationData : RegistrationCodeResultDTO?
            if (savedStateHandle.contains("registration_data")) {
                if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) ||
                    Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                    // This reads back what toSavedStateHandle stored; the type argument only casts
                    // and does not check the value.
                    __registrationData = savedStateHandle.get<RegistrationCodeResultDTO?>("registration_data")
                } else {
                    throw UnsupportedOperationException(
                        RegistrationCodeResultDTO::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__registrationData == null) {
                    throw IllegalArgumentException(
                        "Argument \"registration_data\" is marked as non-null but was passed a null " +
                                "value"
                    )
                }
            } else {
                throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
            }
            // The key and null checks above give this result the same guarantees as fromBundle.
            return RegistrationParentFragmentArgs(__registrationData)
        }
    }
}
