/*
 * Shows a normal-message button and an emergency-message button; a click closes the dialog, then
 * asks the listener to open the matching form.
 */
package at.renvevik.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import at.renvevik.databinding.DialogNewMessageSelectorBinding;

/**
 * Lets staff choose between a normal and an emergency message.
 */
public class NewMessageSelectorDialog extends DialogFragment {

    public interface Listener {
        void onOpenNewMessageForm();

        void onOpenNewEmergencyMessageForm();

        void onOpenNewAbsenceMessageForm();
    }

    /**
     * Null until setListener is called; until then a click only closes the dialog.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogNewMessageSelectorBinding binding = DialogNewMessageSelectorBinding.inflate(inflater, container, false);
        binding.btnNormalMessage.setOnClickListener(v -> {
            // The dialog closes even when no listener is set.
            dismiss();
            if (listener != null) listener.onOpenNewMessageForm();
        });
        binding.btnEmergencyMessage.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onOpenNewEmergencyMessageForm();
        });
        return binding.getRoot();
    }
}
