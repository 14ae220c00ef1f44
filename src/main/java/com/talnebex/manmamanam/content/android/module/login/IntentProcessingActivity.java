/*
 * Routes an incoming launch intent to the right screen and then hands control to other activities,
 * showing only a blank full-screen view in the meantime. processIntent reads the intent into the
 * four fields, giving notification data priority over a deep link, and then calls
 * processNotification or processDeepLink, or falls back to GhadamBeGhadamActivity. Both process
 * methods usually build a back stack with TaskStackBuilder: this activity's parent chain, then
 * GhadamBeGhadamActivity, then the target screens. Leaving a target screen therefore returns to
 * the main screen. Comment notifications and loopback links first load data in a background
 * CAsyncTask, and their stack is built or started only in onPostExecute.
 */
package com.talnebex.manmamanam.content.android.module.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup;

import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.module.content.CommentActivity;
import com.talnebex.manmamanam.content.android.module.content.ContentItemViewPagerActivity;
import com.talnebex.manmamanam.content.android.module.content.PagesContentActivity;
import com.talnebex.manmamanam.content.android.notification.NotificationUtils;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.NotificationData;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.service.ContentService;
import com.talnebex.manmamanam.content.service.DynamoCaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentProcessingActivity extends StandardActivity
{
    /**
     * True when the intent carried notification data, either as a NotificationData extra or as
     * plain string extras with a typeName key; it also stops the deep-link check in processIntent.
     */
    private boolean fromNotification = false;
    private boolean fromDeepLink = false;
    /**
     * Deep-link URI taken from the intent data; it is only read when the intent was not a
     * notification.
     */
    private Uri deepLink = null;
    /**
     * Parsed notification payload. Its typeName selects the branch in processNotification, and its
     * actionData is cast there to the subtype matching that type.
     */
    private NotificationData notificationData = null;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A plain view with a solid background fills the screen, so the window shows something
        // while routing runs; this activity has no layout of its own.
        View view = new View(this);
        view.setBackgroundColor(0xfff5f5f5);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(view);

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent delivered to an already running instance goes through the same routing as
        // the launch intent.
        processIntent(intent);
    }

    private void processIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            //notification
            fromNotification = extras.getBoolean("FROM_NOTIFICATION", false);
            // An explicit NotificationData object takes priority; the string-extras path below
            // runs only when it is absent.
            notificationData = (NotificationData) extras.getSerializable("NOTIFICATION_DATA");
            if(notificationData == null)
            {
                // Without a serialized object, a typeName extra marks a raw push payload. Every
                // String-valued extra is copied into a map, non-string values are skipped, and
                // NotificationUtils builds the NotificationData from that map. For example, extras
                // with typeName as a String and count as an int produce a map holding only
                // typeName.
                if (extras.containsKey("typeName"))
                {
                    Map<String, String> extrasMap = new HashMap<>();
                    for (String s : extras.keySet())
                    {
                        if(extras.get(s) instanceof String)
                        {
                            String value = (String) extras.get(s);
                            extrasMap.put(s, value);
                        }
                    }
                    if (!extrasMap.isEmpty())
                    {
                        NotificationUtils.NotificationDataPair notificationDataPair = NotificationUtils.createNotificationData(extrasMap, 0);
                        notificationData = notificationDataPair.getNotificationData();
                        fromNotification = true;
                    }

                }
            }

            // Both keys are removed from the extras and from the intent, so the same intent is not
            // treated as a notification a second time if it is read again.
            extras.remove("FROM_NOTIFICATION");
            extras.remove("NOTIFICATION_DATA");
            intent.removeExtra("FROM_NOTIFICATION");
            intent.removeExtra("NOTIFICATION_DATA");
        }

        //deepLink
        if(!fromNotification)
        {
            // A deep link is only considered when no notification was found, so notification data
            // wins when both are present.
            deepLink = intent.getData();
            if (deepLink != null)
            {
                fromDeepLink = true;

                // Clearing the data keeps the same link from being handled again if this intent is
                // read a second time.
                intent.setData(null);
            }
        }

        //determine
        if (fromNotification && notificationData != null)
        {
            // Each branch checks both the flag and its data. A set flag with null data falls
            // through to the default, which starts GhadamBeGhadamActivity and finishes this
            // activity.
            processNotification();
        }
        else if (fromDeepLink && deepLink != null)
        {
            processDeepLink();
        }
        else
        {
            Intent startIntent = new Intent(this, GhadamBeGhadamActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    private void processNotification()
    {
        Log.i("IntentProcessingActivity", "OpenFromNotification");
        // The stack starts with this activity's declared parent chain. Each branch then adds
        // GhadamBeGhadamActivity first and its own targets after it, so Back from a target ends on
        // the main screen.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(IntentProcessingActivity.class);
        // typeName is compared case-insensitively, so cmntOnPost and CMNTONPOST pick the same
        // branch; actionData is then cast to the subtype that matches the type name.
        if ("cmntOnPost".equalsIgnoreCase(notificationData.typeName))
        {
            final NotificationData.CommentOnPostActionData cmntOnPost = (NotificationData.CommentOnPostActionData) this.notificationData.actionData;

            // The post is fetched with ContentService off the UI thread because the content screen
            // is given the full Content object; the stack is built only once the result arrives.
            new CAsyncTask<Long, Void, Content>()
            {
                @Override
                protected Content doInBackground(final Long... params)
                {
                    ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);
                    return contentService.getContent(params[0]);
                }

                @Override
                protected void onPostExecute(final Content item)
                {
                    Intent intent = new Intent(IntentProcessingActivity.this, GhadamBeGhadamActivity.class);
                    stackBuilder.addNextIntent(intent);
                    // If loading returns null, the stack holds only the main screen, so the user
                    // lands there instead of on a content screen with no post.
                    if (item == null)
                    {
                        Log.w(IntentProcessingActivity.this.getClass().getSimpleName(), "Unable to load content properly.");
                    }
                    else
                    {
                        Intent contentIntent = new Intent(IntentProcessingActivity.this, ContentItemViewPagerActivity.class);
                        contentIntent.putExtra("CONTENT_TO_SHOW", item.PostId);
                        contentIntent.putExtra("BASE_CONTENT_TO_SHOW", item);
                        stackBuilder.addNextIntent(contentIntent);
                        Intent commentIntent = new Intent(IntentProcessingActivity.this, CommentActivity.class);
                        commentIntent.putExtra("CONTENT_TO_SHOW_COMMENTS", item.PostId);
                        commentIntent.putExtra("COMMENT_TYPE", 0);
                        commentIntent.putExtra("FROM_NOTIFICATION", true);
                        // actionData is read here before notificationData is set to null a few
                        // lines below; reversing that order would dereference null.
                        commentIntent.putExtra("SHOW_REPLIES_DATA", notificationData.actionData);
                        stackBuilder.addNextIntent(commentIntent);
                    }
                    fromNotification = false;
                    notificationData = null;
                    stackBuilder.startActivities();
                }
            }.execute(cmntOnPost.PostId);
        }
        else if ("cmntReply".equalsIgnoreCase(notificationData.typeName))
        {
            final NotificationData.ReplyOnCommentActionData cmntReply = (NotificationData.ReplyOnCommentActionData) this.notificationData.actionData;

            // Same flow as the cmntOnPost branch, but the post id comes from the reply action
            // data, and the comment screen gets the reply data under the same SHOW_REPLIES_DATA
            // key.
            new CAsyncTask<Long, Void, Content>()
            {
                @Override
                protected Content doInBackground(final Long... params)
                {
                    ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);
                    return contentService.getContent(params[0]);
                }

                @Override
                protected void onPostExecute(final Content item)
                {
                    Intent intent = new Intent(IntentProcessingActivity.this, GhadamBeGhadamActivity.class);
                    stackBuilder.addNextIntent(intent);
                    if (item == null)
                    {
                        Log.w(IntentProcessingActivity.this.getClass().getSimpleName(), "Unable to load content properly.");
                    }
                    else
                    {
                        Intent contentIntent = new Intent(IntentProcessingActivity.this, ContentItemViewPagerActivity.class);
                        contentIntent.putExtra("CONTENT_TO_SHOW", item.PostId);
                        contentIntent.putExtra("BASE_CONTENT_TO_SHOW", item);
                        stackBuilder.addNextIntent(contentIntent);
                        Intent commentIntent = new Intent(IntentProcessingActivity.this, CommentActivity.class);
                        commentIntent.putExtra("CONTENT_TO_SHOW_COMMENTS", item.PostId);
                        commentIntent.putExtra("COMMENT_TYPE", 0);
                        commentIntent.putExtra("FROM_NOTIFICATION", true);
                        commentIntent.putExtra("SHOW_REPLIES_DATA", notificationData.actionData);
                        stackBuilder.addNextIntent(commentIntent);
                    }
                    fromNotification = false;
                    notificationData = null;
                    stackBuilder.startActivities();
                }
            }.execute(cmntReply.PostId);
        }
        else if ("mediaPlayerNotification".equalsIgnoreCase(notificationData.typeName))
        {
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            stackBuilder.addNextIntent(intent);
            // The media action already carries the Content, so no fetch is needed and the stack is
            // started right away.
            NotificationData.MediaPlayerActionData item = (NotificationData.MediaPlayerActionData) this.notificationData.actionData;
            Intent contentIntent = new Intent(this, ContentItemViewPagerActivity.class);
            contentIntent.putExtra("CONTENT_TO_SHOW", item.content.getPostId());
            contentIntent.putExtra("BASE_CONTENT_TO_SHOW", item.content);
            stackBuilder.addNextIntent(contentIntent);

            fromNotification = false;
            notificationData = null;
            stackBuilder.startActivities();
        }
        else if ("openPost".equalsIgnoreCase(notificationData.typeName))
        {
            NotificationData.OpenPostActionData item = (NotificationData.OpenPostActionData) this.notificationData.actionData;
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            stackBuilder.addNextIntent(intent);
            Intent contentIntent = new Intent(this, ContentItemViewPagerActivity.class);
            // Only the post id is known here, so the content screen gets an empty title, the
            // current time as PublishDate and an empty Page instead of values from a loaded post.
            contentIntent.putExtra("CONTENT_TO_SHOW", item.id);
            contentIntent.putExtra("TITLE", "");
            contentIntent.putExtra("PublishDate", System.currentTimeMillis());
            contentIntent.putExtra("Page", new Page());
            stackBuilder.addNextIntent(contentIntent);

            fromNotification = false;
            notificationData = null;
            stackBuilder.startActivities();
        }
        else if ("openPage".equalsIgnoreCase(notificationData.typeName))
        {
            NotificationData.OpenPageActionData item = (NotificationData.OpenPageActionData) this.notificationData.actionData;
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            stackBuilder.addNextIntent(intent);
            // type 1 is a page, anything else a topic
            Intent pageIntent = new Intent(this, PagesContentActivity.class);
            pageIntent.putExtra(item.type == 1 ? "PAGE_TO_SHOW" : "TOPIC_TO_SHOW", item.id);
            pageIntent.putExtra("PAGE_COLOR", item.color);
            pageIntent.putExtra("PAGE_NAME", item.name);
            stackBuilder.addNextIntent(pageIntent);

            fromNotification = false;
            notificationData = null;
            stackBuilder.startActivities();
        }
        else if ("openWeb".equalsIgnoreCase(notificationData.typeName))
        {
            NotificationData.OpenWebActionData item = (NotificationData.OpenWebActionData) this.notificationData.actionData;
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            stackBuilder.addNextIntent(intent);
            // The browser intent is added only when url is present and some installed activity
            // resolves ACTION_VIEW for it; otherwise the stack holds just the main screen.
            if (item.url != null)
            {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(item.url));
                if (intent1.resolveActivity(this.getPackageManager()) != null)
                {
                    stackBuilder.addNextIntent(intent1);
                }
            }
            stackBuilder.startActivities();
        }
        else if ("doAction".equalsIgnoreCase(notificationData.typeName))
        {
            NotificationData.DoActionData item = (NotificationData.DoActionData) this.notificationData.actionData;
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            // The action is not run here; GhadamBeGhadamActivity receives the doAction marker and
            // the action object as extras.
            intent.putExtra("NOTIFICATION_TYPE", "doAction");
            intent.putExtra("KEY_ACTION_TYPE", item.action);
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        }
        else
        {
            // An unrecognised typeName skips the stack, opens the main screen directly and
            // finishes this routing activity.
            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void processDeepLink()
    {
        // Deep links use the same back-stack shape as notifications: parent chain, then the main
        // screen, then any target.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(IntentProcessingActivity.class);

        String host = deepLink.getHost();
        List<String> segments = deepLink.getPathSegments();
        String lastSegment = deepLink.getLastPathSegment();

        // Links with host navigate choose their action by the last path segment; a link with no
        // path segments is handled as an unknown link.
        if("navigate".equalsIgnoreCase(host) && segments != null && !segments.isEmpty())
        {
            if("invoice".equalsIgnoreCase(lastSegment))
            {
                Log.i("DeepLink", "Navigate invoice deepLink");

                // -1 and an empty key are the defaults passed on when the query omits id, resCode
                // or invoiceKey.
                long id = -1L;
                String invoiceKey = "";
                long resCode = -1L;

                // A present but non-numeric id or resCode aborts to the main screen. For example,
                // id=12&resCode=abc parses id as 12, then fails on resCode, so no invoice extras
                // are sent.
                try
                {
                    String idString = deepLink.getQueryParameter("id");
                    if(idString != null)
                        id = Long.valueOf(idString);
                    String resCodeString = deepLink.getQueryParameter("resCode");
                    if(resCodeString != null)
                        resCode = Long.valueOf(resCodeString);
                }
                catch (NumberFormatException e)
                {
                    Log.i("DeepLink", "Default navigate deepLink");

                    Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
                    startActivity(intent);
                    finish();
                    // The fields are cleared here because the early return skips the reset at the
                    // end of the method.
                    fromDeepLink = false;
                    deepLink = null;
                    return;
                }
                String invoiceKeyString = deepLink.getQueryParameter("invoiceKey");
                if(invoiceKeyString != null)
                    invoiceKey = invoiceKeyString;

                // The invoice values go to the main screen as extras, together with CurrentTab 0;
                // this activity only forwards them.
                Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
                intent.putExtra("NavigateType", "invoice");
                intent.putExtra("CurrentTab", 0);
                intent.putExtra("id", id);
                intent.putExtra("resCode", resCode);
                intent.putExtra("invoiceKey", invoiceKey);

                stackBuilder.addNextIntent(intent);
                stackBuilder.startActivities();
            }
            else if("loopback".equalsIgnoreCase(lastSegment))
            {
                Log.i("DeepLink", "Navigate loopback deepLink");

                String id = "";
                String idString = deepLink.getQueryParameter("id");
                if(idString != null)
                    id = idString;

                // The loopback id is resolved to a ClickAction through DynamoCaseService on a
                // background thread; a missing id query is sent as an empty string.
                final DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
                new CAsyncTask<String, Void, ClickAction>()
                {
                    @Override
                    protected ClickAction doInBackground(String... params)
                    {
                        return dynamoCaseService.getLoopbackAction(params[0]);
                    }

                    @Override
                    protected void onPostExecute(final ClickAction item)
                    {
                        // A resolved action is passed to the main screen with the same doAction
                        // extras used by the doAction notification; a null result just opens the
                        // main screen.
                        if (item != null)
                        {
                            Intent intent = new Intent(IntentProcessingActivity.this, GhadamBeGhadamActivity.class);
                            intent.putExtra("NOTIFICATION_TYPE", "doAction");
                            intent.putExtra("KEY_ACTION_TYPE", item);
                            stackBuilder.addNextIntent(intent);
                            stackBuilder.startActivities();
                        }
                        else
                        {
                            Intent intent = new Intent(IntentProcessingActivity.this, GhadamBeGhadamActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }.execute(id);

            }
            else
            {
                Log.i("DeepLink", "Default navigate deepLink");

                Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else if(("site.example".equalsIgnoreCase(host) || "www.site.example".equalsIgnoreCase(host)) && segments != null && !segments.isEmpty())
        {
            // Links to this web host open a post when the path is p followed by a numeric id.
            Log.i("DeepLink", "open post deepLink");

            long postId = -1L;

            // segments was checked as non-empty above, so get(0) always exists.
            String firstSegment = segments.get(0);
            if (lastSegment != null)
            {
                try
                {
                    postId = Long.valueOf(lastSegment);
                }
                catch (NumberFormatException e)
                {
                    // Not a post id; fall back to the default screen.
                    postId = -1L;
                }
            }
            // Example: path /p/123 gives firstSegment p and postId 123 and opens that post.
            // /p/abc, /x/123 and /p alone fall back to the main screen, and so does /p/-1, because
            // -1 is the not-found value.
            if ("p".equalsIgnoreCase(firstSegment) && postId != -1)
            {
                Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
                stackBuilder.addNextIntent(intent);
                Intent contentIntent = new Intent(this, ContentItemViewPagerActivity.class);
                contentIntent.putExtra("CONTENT_TO_SHOW", postId);
                contentIntent.putExtra("TITLE", "");
                contentIntent.putExtra("PublishDate", System.currentTimeMillis());
                contentIntent.putExtra("Page", new Page());

                stackBuilder.addNextIntent(contentIntent);
                fromNotification = false;
                notificationData = null;
                stackBuilder.startActivities();
            }
            else
            {
                Log.i("DeepLink", "Default navigate deepLink");

                Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            Log.i("DeepLink", "Default deepLink");

            Intent intent = new Intent(this, GhadamBeGhadamActivity.class);
            startActivity(intent);
            finish();
        }

        // Reached after every branch except the invoice parse failure. For loopback this runs
        // before the background lookup finishes, and that lookup only uses the captured stack
        // builder and id.
        fromDeepLink = false;
        deepLink = null;
    }

}
