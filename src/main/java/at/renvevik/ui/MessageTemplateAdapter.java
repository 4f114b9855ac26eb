package at.renvevik.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.MessageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists message templates by name. Row taps, delete and edit are only forwarded to the handlers;
 * the adapter never changes its own list except through setTemplateData.
 */
public class MessageTemplateAdapter extends
        RecyclerView.Adapter<MessageTemplateAdapter.MessageTemplateAdapterViewHolder> {

    private final MessageTemplateAdapterOnClickHandler onClickHandler;
    private final MessageTemplateAdapterOnChangeHandler onChangeHandler;

    /**
     * The adapter's own list. setTemplateData copies the entries in, so later changes to the
     * caller's list show only after another call.
     */
    private List<MessageTemplate> messageTemplates = new ArrayList<>();

    public MessageTemplateAdapter(MessageTemplateAdapterOnClickHandler onClickHandler, MessageTemplateAdapterOnChangeHandler onChangeHandler) {
        this.onClickHandler = onClickHandler;
        this.onChangeHandler = onChangeHandler;
    }

    /**
     * onCreateViewHolder is called when we need a new ViewHolder. Within this method, we simply
     * have to inflate the correct XML layout (indicated by viewType) and return a new ViewHolder
     * to contain it.
     * <p>
     * If you don't refactor child views into ViewHolders in onBindViewHolder, every child view of
     * each list item will require a call to findViewById every time a list item is bound to a
     * ViewHolder.
     *
     * @param viewGroup The ViewGroup that these ViewHolders will be contained within.
     * @param viewType  If your RecyclerView has more than one type of item (which ours doesn't) you
     *                  can use this viewType integer to provide a different layout. See
     *                  {@link RecyclerView.Adapter#getItemViewType(int)}
     *                  for more details.
     * @return A new MessageTemplateAdapterViewHolder that holds the View for each list item
     */
    @NonNull
    @Override
    public MessageTemplateAdapterViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_list_item, viewGroup, false);
        return new MessageTemplateAdapterViewHolder(view);
    }

    /**
     * OnBindViewHolder is called by the RecyclerView to display the data at the specified
     * position. We will use this method to bind the template data to our ViewHolder. Within this
     * method, we update the contents of the ViewHolder to display the name of the template at
     * this particular position, using the "position" argument that is conveniently passed into us.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull final MessageTemplateAdapterViewHolder viewHolder, final int position) {
        final MessageTemplate messageTemplate = this.messageTemplates.get(position);
        viewHolder.mTemplateTextView.setText(messageTemplate.getName());
    }

    /**
     * This method simply returns the number of items to display. It is used behind the scenes
     * to help layout our Views and for animations.
     *
     * @return The number of message templates
     */
    @Override
    public int getItemCount() {
        return messageTemplates.size();
    }

    /**
     * Not static, so the click listeners can read the enclosing adapter's messageTemplates and
     * handlers.
     */
    public class MessageTemplateAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView mTemplateTextView;
        public final ImageView mDeleteTemplateButton;
        public final ImageView mEditTemplateButton;

        public MessageTemplateAdapterViewHolder(View view) {
            super(view);
            mTemplateTextView = view.findViewById(R.id.textViewTemplate);
            mDeleteTemplateButton = view.findViewById(R.id.btnRemoveTemplate);
            mEditTemplateButton = view.findViewById(R.id.btnGetTemplate);

            // Delete runs only after the user confirms. Cancel does nothing, and the row stays
            // until the handler supplies new data through setTemplateData.
            mDeleteTemplateButton.setOnClickListener(v -> {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(R.string.really_delete_template)
                        .setTitle(R.string.delete_template_title)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // The position is read when OK is pressed, not when the dialog opened,
                            // so it is the row's position at that moment.
                            onChangeHandler.onDeleteTemplate(messageTemplates.get(getAdapterPosition()));
                        }).create().show();
            });

            mEditTemplateButton.setOnClickListener(v -> {
                final int adapterPosition = getAdapterPosition();
                final MessageTemplate messageTemplate = messageTemplates.get(adapterPosition);
                onChangeHandler.onUpdateTemplate(messageTemplate);
            });

            // Taps on the row go to onClickHandler. The two buttons have their own listeners, so
            // taps on them are handled there instead.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int adapterPosition = getAdapterPosition();
            final MessageTemplate messageTemplate = messageTemplates.get(adapterPosition);
            onClickHandler.onClick(messageTemplate);
        }
    }

    public void setTemplateData(List<MessageTemplate> data) {
        messageTemplates.clear();
        messageTemplates.addAll(data);
        // Rebinds every row, with no per-item change animation.
        notifyDataSetChanged();
    }

    public interface MessageTemplateAdapterOnClickHandler {
        void onClick(MessageTemplate item);
    }

    /**
     * Delete and edit requests for a single template; both get the template object at the tapped
     * position.
     */
    public interface MessageTemplateAdapterOnChangeHandler {
        void onDeleteTemplate(MessageTemplate item);

        void onUpdateTemplate(MessageTemplate messageTemplate);
    }
}
