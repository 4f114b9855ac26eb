/*
 * Carries one required RegistrationCodeResultDTO to a screen under the key "registration_data",
 * converting it to and from a Bundle or a SavedStateHandle. The writers (toBundle,
 * toSavedStateHandle) and the readers (fromBundle, fromSavedStateHandle) must agree on that key.
 * Each side decides at runtime whether the DTO class is Parcelable or Serializable. Readers reject
 * a missing or null value with IllegalArgumentException.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import java.io.Serializable

/**
 * Holds the single non-null argument; as a data class, two instances with equal registrationData
 * compare equal.
 */
data class ParentRegistrationSwitchFragmentArgs(val registrationData: RegistrationCodeResultDTO) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a DTO implementing both interfaces is stored as
        // Parcelable; the test is on the class, not the instance, so every call takes the same
        // branch.
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.putParcelable("registration_data", this.registrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.putSerializable("registration_data", this.registrationData as Serializable)
        } else {
            throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // Same key and branch order as toBundle, so a handle built here reads back through
        // fromSavedStateHandle.
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.set("registration_data", this.registrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
            result.set("registration_data", this.registrationData as Serializable)
        } else {
            throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ParentRegistrationSwitchFragmentArgs {
            // Sets the class loader before any read so that unparcelling the stored value can
            // resolve the DTO class.
            bundle.classLoader = ParentRegistrationSwitchFragmentArgs::class.java.classLoader
            val registrationData: RegistrationCodeResultDTO
            if (bundle.containsKey("registration_data")) {
                // The type check runs only when the key exists, so a missing key ends in
                // IllegalArgumentException rather than UnsupportedOperationException.
                if (!Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) && !Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                    throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // Casting to the nullable type and then applying the elvis operator turns a key
                // that is present but holds null into IllegalArgumentException; a value of another
                // type fails the cast with ClassCastException instead.
                registrationData = bundle.get("registration_data") as RegistrationCodeResultDTO?
                    ?: throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
            }

            return ParentRegistrationSwitchFragmentArgs(registrationData)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ParentRegistrationSwitchFragmentArgs {
            val registrationData: RegistrationCodeResultDTO
            // Mirrors fromBundle; no class loader is set here, and the same missing and null rules
            // apply.
            if (savedStateHandle.contains("registration_data")) {
                if (!Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) && !Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                    throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                registrationData = savedStateHandle.get<RegistrationCodeResultDTO?>("registration_data") ?: throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
            }

            return ParentRegistrationSwitchFragmentArgs(registrationData)
        }
    }
}
