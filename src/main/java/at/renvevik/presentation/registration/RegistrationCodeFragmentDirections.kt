/*
 * Builds the navigation directions that carry a registration code result either to the student
 * registration screen or to the parent registration switch screen. Callers use the two companion
 * factory functions. Each one wraps the DTO in a private data class that implements NavDirections,
 * and the navigation controller reads actionId and arguments from it. Both actions store the DTO
 * under the same "registration_data" key, picking parcelable or serializable storage from the
 * DTO's class.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import at.renvevik.R
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point, and no instance
 * of this class is ever made.
 */
class RegistrationCodeFragmentDirections private constructor() {
  /**
   * Being a data class, two directions built from equal DTOs compare equal.
   */
  private data class ActionRegistrationCodeFragmentToRegistrationStudentFragment(
    val registrationData: RegistrationCodeResultDTO
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_registrationCodeFragment_to_registrationStudentFragment

    /**
     * A new Bundle is built on every read. The check tests the DTO class, not the instance, so
     * every call takes the same branch. A class that is both Parcelable and Serializable is stored
     * as a parcelable.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
        result.putParcelable("registration_data", this.registrationData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
        result.putSerializable("registration_data", this.registrationData as Serializable)
      } else {
        // The exception surfaces only when arguments is read, not when the directions object is
        // created.
        throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionRegistrationFragmentToParentRegistrationSwitchFragment(
    val registrationData: RegistrationCodeResultDTO
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_registrationFragment_to_parentRegistrationSwitchFragment

    /**
     * Packing matches the student action, including the "registration_data" key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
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
  }

  companion object {
    /**
     * The return type is the NavDirections interface, which keeps the private action classes
     * hidden from callers.
     */
    fun actionRegistrationCodeFragmentToRegistrationStudentFragment(registrationData: RegistrationCodeResultDTO):
        NavDirections = ActionRegistrationCodeFragmentToRegistrationStudentFragment(registrationData)

    fun actionRegistrationFragmentToParentRegistrationSwitchFragment(registrationData: RegistrationCodeResultDTO):
        NavDirections = ActionRegistrationFragmentToParentRegistrationSwitchFragment(registrationData)
  }
}
