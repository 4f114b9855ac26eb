/*
 * Asks the parent to pick one of two answers, then routes to parent registration or to child
 * assignment. The fragment's own arguments are forwarded unchanged to whichever destination is
 * chosen.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup

import androidx.core.view.children
import androidx.navigation.fragment.findNavController

import at.renvevik.R
import at.renvevik.presentation.core.BaseFragment

class ParentRegistrationSwitchFragment: BaseFragment(R.layout.fragment_parent_registration_switch) {
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        val btnContinue: Button = inflatedView.findViewById(R.id.btnParentRegSwitchContinue)
        val answerOptions: RadioGroup = inflatedView.findViewById(R.id.rgParentRegSwitchAnswers)

        // A value of -1 means no radio button is checked, so Continue starts disabled unless a
        // choice is already set.
        btnContinue.isEnabled = answerOptions.checkedRadioButtonId != -1
        answerOptions.setOnCheckedChangeListener { group, checkedId ->
            btnContinue.isEnabled = true
        }

        btnContinue.setOnClickListener {
            // The first child in the group's layout order leads to parent registration, and any
            // other checked option leads to child assignment, so reordering the layout changes the
            // routing.
            if (answerOptions.children.first().id == answerOptions.checkedRadioButtonId) {
                findNavController().navigate(R.id.show_parent_registration, arguments)
            } else {
                findNavController().navigate(R.id.show_child_assign, arguments)
            }
        }
    }
}
