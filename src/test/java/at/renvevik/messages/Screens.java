package at.renvevik.messages;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

/** What the message tests share: calls to the stand-in as another user, and finding rows and screens. */
final class Screens {
    static final long LENA = 1009;

    private Screens() {
    }

    /** The teacher sends a message about Lena (so to her parent); returns its id. */
    static long teacherSends(String subject, boolean ack, String feedbackMode) {
        return teacherSends(subject, "Text zu " + subject, ack, feedbackMode);
    }

    static long teacherSends(String subject, String details, boolean ack, String feedbackMode) {
        String body = "{\"subject\":\"" + subject + "\",\"details\":\"" + details + "\",\"children\":[" + LENA + "],"
                + "\"acknowledgementRequested\":" + ack + (feedbackMode == null ? "" : ",\"feedbackMode\":\"" + feedbackMode + "\"") + "}";
        return AppHost.call("teacher", "teacher123", "PUT", "message/normal4", body).get("messageId").asLong();
    }

    /** The stand-in's view of one message for the given user (read, acknowledged, feedbackGiven, deleted, reminded ...). */
    static JsonNode seenBy(String user, String password, long messageId) {
        return AppHost.call(user, password, "POST", "message/get_single/" + messageId, null);
    }

    /** The teacher uploads a file as the app's forms do (multipart); returns the attachment id. */
    static long teacherUploads(String filename, String type, byte[] data) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        return AppHost.request("teacher", "teacher123", "POST", "attachment/upload_several", "multipart/form-data; boundary=b0", body.toByteArray()).get(0).get("id").asLong();
    }

    /** The shown list row of this message, or null. */
    static View row(Activity activity, long messageId) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position < list.getCount() && list.getItemIdAtPosition(position) == messageId) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits until the list shows the message's row and returns it. */
    static View awaitRow(Activity activity, long messageId) throws InterruptedException {
        AppHost.await(() -> row(activity, messageId) != null);
        return row(activity, messageId);
    }

    /** Whether the row shows this status icon (the list adds to a row only the icons that apply to its message). */
    static boolean showsIcon(View row, int icon) {
        View view = row.findViewById(icon);
        return view != null && view.isShown();
    }

    static boolean bold(TextView text) {
        return (text.getTypeface() != null && text.getTypeface().isBold()) || text.getPaint().isFakeBoldText();
    }

    /** Taps a list row as the user does. */
    static void tap(Activity activity, View row) {
        ListView list = activity.findViewById(android.R.id.list);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** The view of the screen on top of the container. */
    static View top(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    /** The content of a shown dialog fragment. */
    static View dialog(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }
}
