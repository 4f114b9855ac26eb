/*
 * Carries the single required registration_data argument for the assign-child screen and converts
 * it between a Bundle, a SavedStateHandle and a typed object. toBundle and toSavedStateHandle
 * write the DTO under the key "registration_data", as Parcelable or Serializable depending on what
 * RegistrationCodeResultDTO implements. fromBundle and fromSavedStateHandle read it back from that
 * same key, so the key string must match in every method. Reading throws when the key is absent or
 * holds null, so a built instance always holds a DTO.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import at.renvevik.remote.dto.RegistrationCodeResultDTO

import java.io.Serializable

data class AssignChildFragmentArgs(
  val registrationData: RegistrationCodeResultDTO
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the declared class, not on the instance, so every call takes the same
    // branch; Parcelable wins when the class implements both interfaces.
    if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.putParcelable("registration_data", this.registrationData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
      result.putSerializable("registration_data", this.registrationData as Serializable)
    } else {
      // Reached only when the DTO class implements neither interface, so the conversion fails
      // loudly instead of dropping the argument.
      throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Follows the same branch order as toBundle, so both forms store the value the same way under
   * the same key.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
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
    fun fromBundle(bundle: Bundle): AssignChildFragmentArgs {
      // Sets the class loader on the bundle before reading, so the stored DTO can be turned back
      // into an app class.
      bundle.classLoader = AssignChildFragmentArgs::class.java.classLoader
      val __registrationData : RegistrationCodeResultDTO?
      if (bundle.containsKey("registration_data")) {
        if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java) ||
            Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
          // bundle.get returns whichever form was stored, and the cast restores the DTO type.
          __registrationData = bundle.get("registration_data") as RegistrationCodeResultDTO?
        } else {
          throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key.
        if (__registrationData == null) {
          throw IllegalArgumentException("Argument \"registration_data\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"registration_data\" is missing and does not have an android:defaultValue")
      }
      return AssignChildFragmentArgs(__registrationData)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AssignChildFragmentArgs {
      // Applies the same checks as fromBundle but reads from the handle, and sets no class loader.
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
      return AssignChildFragmentArgs(__registrationData)
    }
  }
}
