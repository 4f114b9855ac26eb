/*
 * Builds the two navigation actions that leave this registration switch screen, each carrying the
 * same RegistrationCodeResultDTO. Callers go through the companion factories, which return private
 * data classes pairing a fixed action id with an argument Bundle. That Bundle uses the key
 * "registration_data", the same key ParentRegistrationSwitchFragmentArgs writes and reads.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import at.renvevik.R
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import java.io.Serializable

/**
 * The private constructor prevents instances; only the companion functions are used.
 */
class ParentRegistrationSwitchFragmentDirections private constructor() {

    /**
     * Private, so this action can only be obtained through showParentRegistration; data class
     * equality compares actions by their DTO.
     */
    private data class ShowParentRegistration(val registrationData: RegistrationCodeResultDTO) : NavDirections {

        override val actionId: Int get() {
            return R.id.show_parent_registration
        }

        /**
         * Each read builds a fresh Bundle. A DTO class that is neither Parcelable nor Serializable
         * throws here, when arguments are read, not when the action is created.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                result.putParcelable("registration_data", this.registrationData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                result.putSerializable("registration_data", this.registrationData as Serializable)
            } else {
                throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Same shape as ShowParentRegistration but targets show_child_assign, with the DTO under the
     * identical key.
     */
    private data class ShowChildAssign(val registrationData: RegistrationCodeResultDTO) : NavDirections {

        override val actionId: Int get() {
            return R.id.show_child_assign
        }

        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                result.putParcelable("registration_data", this.registrationData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(RegistrationCodeResultDTO::class.java)) {
                result.putSerializable("registration_data", this.registrationData as Serializable)
            } else {
                throw UnsupportedOperationException(RegistrationCodeResultDTO::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * Returning the NavDirections interface keeps the private classes hidden from callers.
         */
        fun showParentRegistration(registrationData: RegistrationCodeResultDTO): NavDirections {
            return ParentRegistrationSwitchFragmentDirections.ShowParentRegistration(registrationData)
        }

        fun showChildAssign(registrationData: RegistrationCodeResultDTO): NavDirections {
            return ParentRegistrationSwitchFragmentDirections.ShowChildAssign(registrationData)
        }
    }
}
