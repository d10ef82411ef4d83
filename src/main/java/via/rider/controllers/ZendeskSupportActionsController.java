package via.rider.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.widget.ChatActivity;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.actions.TripActionParameters;
import via.rider.repository.CredentialsRepository;
import via.rider.util.Logger;

/**
 * The trip support actions of the help desk: live chat with support (on the account's chat key,
 * or the key an action carries) and the help centre's articles.
 */
public class ZendeskSupportActionsController {
    private static final Logger LOG = Logger.forClass(ZendeskSupportActionsController.class);
    private static RowItem lastItem;
    private final Activity activity;
    private Chat chat;

    public ZendeskSupportActionsController(Activity activity) {
        this.activity = activity;
    }

    /** Sets up chat with the account's key, when the account has one. */
    public void init() {
        String key = new CredentialsRepository(activity).getZopimChatAccountKey();
        if (!TextUtils.isEmpty(key)) {
            ZopimChat.init(key);
        }
    }

    /** Opens (or returns to) the chat screen; the action, if any, is logged with it. */
    public void openChat(SupportAction action) {
        LOG.debug("Support chat opened" + (action != null ? " for " + action.getActionId() : ""));
        startChat();
    }

    /** Opens the chat on the action's own chat key, when it names one. */
    public void openChat(String title, TripActionParameters parameters) {
        if (parameters != null && !TextUtils.isEmpty(parameters.getZopimChatAccountKey())) {
            ZopimChat.init(parameters.getZopimChatAccountKey());
        }
        LOG.debug("Support chat opened: " + title);
        startChat();
    }

    private void startChat() {
        try {
            chat = ZopimChat.start(activity);
            activity.startActivity(new Intent(activity, ChatActivity.class));
        } catch (IllegalStateException noChatKey) {
            LOG.error("Support chat is not set up", noChatKey);
        }
    }

    /** Opens the help centre at the category's articles, e.g. ".../hc/categories/42". */
    public void openFaq(String helpCenterUrl, String categoryId) {
        if (TextUtils.isEmpty(helpCenterUrl)) {
            return;
        }
        String url = TextUtils.isEmpty(categoryId) ? helpCenterUrl
                : helpCenterUrl.replaceAll("/+$", "") + "/categories/" + categoryId;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Keeps the latest row of the chat log. */
    public static void setLastItem(RowItem item) {
        lastItem = item;
    }
}
