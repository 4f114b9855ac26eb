/*
 * Carries the registration-code result that opens the student registration screen, and converts it
 * to and from a Bundle or a SavedStateHandle. Both writers store it under the key
 * "registration_data", which both readers look up, so a value written by toBundle can be read back
 * by fromBundle, and the same holds for the handle. Each path checks at run time whether
 * RegistrationCodeResultDTO is Parcelable or Serializable, and throws
 * UnsupportedOperationException if it is neither. The readers reject a missing key or a null value
 * with IllegalArgumentException, so every constructed instance holds a non-null DTO.
 */
package at.renvevik.mvp.ui.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import java.io.Serializable

data class RegistrationStudentFragmentArgs(
  val registrationData: RegistrationCodeResultDTO
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a DTO class that implements both interfaces is stored as a
    // Parcelable; Serializable is used only when Parcelable does not apply.
    if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.putParcelable("registration_data", this.registrationData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.putSerializable("registration_data", this.registrationData as Serializable)
    } else {
      throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // Uses the same type choice and key as toBundle, so the handle matches what
    // fromSavedStateHandle expects.
    if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.set("registration_data", this.registrationData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.set("registration_data", this.registrationData as Serializable)
    } else {
      throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RegistrationStudentFragmentArgs {
      // Sets the class loader so that a Parcelable DTO can be unmarshalled with the app's classes
      // when the value is read.
      bundle.setClassLoader(RegistrationStudentFragmentArgs::class.java.classLoader)
      val __registrationData : RegistrationCodeResultDTO?
      if (bundle.containsKey("registration_data")) {
        // Either interface is accepted because the value is read back untyped and cast, so it does
        // not matter which one was used to write it.
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) ||
            Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
          __registrationData = bundle.get("registration_data") as RegistrationCodeResultDTO?
        } else {
          throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected here, separately from the absent-key
        // case below.
        if (__registrationData == null) {
          throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
      }
      return RegistrationStudentFragmentArgs(__registrationData)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegistrationStudentFragmentArgs {
      // Unlike fromBundle, this sets no class loader; the handle returns the stored object as it
      // is.
      val __registrationData : RegistrationCodeResultDTO?
      if (savedStateHandle.contains("registration_data")) {
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) ||
            Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
          __registrationData = savedStateHandle.get<RegistrationCodeResultDTO?>("registration_data")
        } else {
          throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__registrationData == null) {
          throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
      }
      return RegistrationStudentFragmentArgs(__registrationData)
    }
  }
}
