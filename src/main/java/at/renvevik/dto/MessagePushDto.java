package at.renvevik.dto;

import android.content.Context;

import java.util.Map;

/**
 * One received push: its data, type and the device's push token, plus the texts of the
 * notification built from it. Title, ticker and text start out null; the handlers fill them.
 */
public class MessagePushDto {

    private final Context context;
    private final Map<String, String> extras;
    private final String pushType;
    private final String pushToken;
    private String title;
    private String ticker;
    private String text;
    private String intentExtraNameProperty;

    public MessagePushDto(Context context, Map<String, String> extras, String pushType, String pushToken) {
        this.context = context;
        this.extras = extras;
        this.pushType = pushType;
        this.pushToken = pushToken;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Name of the boolean intent extra that tells MainActivity which screen to open.
     */
    public String getIntentExtraNameProperty() {
        return intentExtraNameProperty;
    }

    public void setIntentExtraNameProperty(String intentExtraNameProperty) {
        this.intentExtraNameProperty = intentExtraNameProperty;
    }
}
