/*
 * Implements a reusable chat screen that connects to the messaging service, subscribes to one chat
 * context and shows its messages in a list with date rows and a loader row at each end. Creation
 * builds the header, list and footer, then loads emoji, and the emoji loader's success callback
 * calls startCommunication, which registers observers, starts the service and parser and
 * subscribes. A successful subscription triggers the first message load, or a catch-up load of
 * newer messages when some are already shown. Received lists and single messages arrive through
 * the MessageController listener methods and are merged into the shared ChatElementList, whose
 * positions are the adapter positions. Outgoing text, image, voice and video messages are added
 * locally first, then uploaded or sent in background tasks and matched back by sender, random
 * value and sent time, while subclasses supply the adapter, the chat context, the allowed actions
 * and the empty hooks.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.BitmapUploadTask;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.DownloadCallback;
import com.talnebex.manmamanam.content.android.FileUploadTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.UploadTask;
import com.talnebex.manmamanam.content.android.logging.InAppLog;
import com.talnebex.manmamanam.content.android.module.chat.cell.ChatDateViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.RepliedChatCell;
import com.talnebex.manmamanam.content.android.module.chat.widgets.ChatFloatingActionButton;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiView;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SizeNotifierRelativeLayout;
import com.talnebex.manmamanam.content.android.module.chat.widgets.sheet.BottomSheet;
import com.talnebex.manmamanam.content.android.module.chat.widgets.sheet.ChatAttachView;
import com.talnebex.manmamanam.content.android.module.chat.widgets.voice.RecordVoiceView;
import com.talnebex.manmamanam.content.android.module.chat.widgets.voice.VoicePlayer;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.android.photo.view.VideoViewDialog;
import com.talnebex.manmamanam.content.android.widget.SendTextWatcher;
import com.talnebex.manmamanam.content.android.widget.picker.MediaPicker;
import com.talnebex.manmamanam.content.android.widget.picker.SelectableMedia;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatBottomOnDemandLoading;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatDate;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatMessage.MessageOriginType;
import com.talnebex.manmamanam.content.common.entity.ChatMessage.SendingType;
import com.talnebex.manmamanam.content.common.entity.ChatMessage.Status;
import com.talnebex.manmamanam.content.common.entity.ChatMessage.UserType;
import com.talnebex.manmamanam.content.common.entity.ChatServiceMessage;
import com.talnebex.manmamanam.content.common.entity.ChatTopOnDemandLoading;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.ChatService;
import com.talnebex.manmamanam.content.service.MessageParser;
import com.talnebex.manmamanam.content.service.UserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import me.leolin.shortcutbadger.ShortcutBadger;

import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_deselected;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_openMediaDialog;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_selected;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toDelete;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toNavigate;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toReply;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toReport;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toResend;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.ChatMessage_toSaveInGallery;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.RateChatMessage_toSend;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.SubscribeToPeer_Response;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.emojiDidLoaded;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.failureHandshake;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.liveServerConnecting;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.liveServerDisconnected;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.networkConnected;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.networkDisconnected;
import static com.talnebex.manmamanam.content.common.callback.CallbackCenter.successfulHandshake;

/**
 * Generic in the adapter type so a subclass gets its own adapter type back from
 * createChatListAdapter. The activity acts as the size delegate of the root layout, as its own
 * CallbackCenter observer while in the foreground, and as the MessageController listener for the
 * current chat context.
 */
public abstract class ChatActivity<T extends ChatListViewAdapter> extends StandardActivity implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, CallbackObserver, MessageController.ContextMessageListener {
    /**
     * Seeds a Random with the given value, so the same seed gives the same color on every call;
     * user ids are passed in, which gives each sender a stable color across screens. Red is drawn
     * from 0 to 249 and green and blue from 0 to 254, and the opaque result is passed through
     * Utils.shadowColor with 0.6f.
     */
    public static int getRandomColor(long seed) {
        Random rand = new Random(seed);
        return Utils.shadowColor(Color.argb(255, rand.nextInt(250), rand.nextInt(255), rand.nextInt(255)), 0.6f);
    }

    /**
     * Input states for setInputState. NOT_ALLOWED hides the text input and attach button and shows
     * the muted button; ALLOWED, WITH_ASK_PERMISSION and any other value show the input and attach
     * button and hide the muted button.
     */
    protected static final int INPUT_STATE_NOT_ALLOWED = 1;
    protected static final int INPUT_STATE_ALLOWED = 2;
    private static final int INPUT_STATE_WITH_ASK_PERMISSION = 3;
    /**
     * Pause in milliseconds between consecutive sends in sendTextMessageList; with
     * BATCH_MESSAGE_COUNT at 200, a test batch spends at least 20 seconds sleeping in the
     * background.
     */
    private static final int SEND_BATCH_MESSAGE_INTERVAL = 100;
    /**
     * Monitor for selectedMessages; the copy, delete, select and deselect paths, onMessageDeleted
     * and switchToNormalMode take it before reading or changing the selection.
     */
    private final Object selectedListLock = new Object();
    public boolean selectMode = false;
    /**
     * Values of lastRequestKey. newMessageListReceived reads the key of the last request to decide
     * whether a received list rebuilds the content (INIT), goes in front of it (OLDER) or is
     * appended (NEWER).
     */
    private final static int INIT_MESSAGES = 1;
    private final static int LOAD_OLDER_MESSAGES = 2;
    private final static int LOAD_NEWER_MESSAGES = 3;
    /**
     * Ten minutes in milliseconds. onPause schedules shutdownRunnable with this delay, so a screen
     * left in the background that long finishes itself unless onResume or onDestroy removes the
     * callback first.
     */
    private static final int BACKGROUND_CONNECTION_TIMEOUT = 600000;
    /**
     * Status codes passed to updateChatStatus and turned into text by setStatusText. Negative
     * values cover the server-list and file-download phases, 0 to 4 the connection, 11 to 13 the
     * subscription and 21 to 24 message loading.
     */
    protected static final int STATUS_SUBSCRIBING = 11;
    /**
     * Number of numbered test texts sent by sendBatchDummyMessages.
     */
    private static final int BATCH_MESSAGE_COUNT = 200;
    private static final int STATUS_HANDSHAKE_FAILED = 4;
    /**
     * Progress of the request named by lastRequestKey: INITIATED when started on the UI side,
     * LOADING once its background call has returned, FINISHED once a reply, empty or not, has been
     * merged. The scroll listeners start another load of the same kind only when the previous one
     * is neither INITIATED nor LOADING.
     */
    private static final int REQUEST_STATE_INITIATED = 1;
    private static final int REQUEST_STATE_LOADING = 2;
    private static final int REQUEST_STATE_FINISHED = 3;
    /**
     * Value 0 matters beyond its name: setMessageInternal tests status == 0 directly, so
     * waiting-for-network is shown at once even after initialization and switches on
     * forceShowState.
     */
    private final static int STATUS_WAITING_FOR_NETWORK = 0;
    private static final int STATUS_CONNECTING = 1;
    private final static int STATUS_CONNECTED = 2;
    private final static int STATUS_DISCONNECTED = 3;
    private final static int STATUS_SERVERS_INITIATING = -1;
    private final static int STATUS_SERVERS_INITIATED = -2;
    private final static int STATUS_SERVERS_INITIATION_FAILED = -3;
    private static final int STATUS_SUBSCRIBE_SUCCESSFUL = 12;
    private static final int STATUS_SUBSCRIBE_FAILED = 13;
    private static final int STATUS_INITIATING_MESSAGES = 21;
    private static final int STATUS_MESSAGES_INITIATED = 22;
    private static final int STATUS_UPDATING_MESSAGES = 23;
    private static final int STATUS_MESSAGES_UPDATED = 24;
    private final static int STATUS_DOWNLOADING_FILES = -5;
    private ApplicationContext app;
    protected EditText chatTxt;
    private MediaPicker mediaPicker;
    protected ImageView attachBtn;
    protected View mutedBtn;
    protected TextView mutedBtnTxt;
    protected View btnPinnedMessage;
    protected View pinnedMessageBadge;
    protected ChatListView chatListView;
    protected T listAdapter;
    protected ImageView chatSendBtn;
    protected RecordVoiceView recordVoiceView;
    private RotateLoading statusProgressBar;
    private ViewGroup chatStatusLayout;
    private TextView txtStatus;
    protected MediaController mediaController = MediaController.getInstance();
    protected ChatService chatService = ApplicationContext.getInstance().getService(ChatService.class);
    protected UserService userService = ApplicationContext.getInstance().getService(UserService.class);
    private TextView selectedCount;
    private RelativeLayout selectHeaderLayout;
    private ImageView replyCloseBtn;
    private ImageView emojiButton;
    protected AtomicBoolean isRecordingVoice = new AtomicBoolean(false);
    private boolean keyboardVisible;
    private int keyboardHeight;
    /**
     * Media type code of the upload in progress (1 image, 2 video, 64 voice) or -1 when none. It
     * is written from the upload callbacks in UploadAndSendMediaTask and read by subclasses
     * through the updateSendingFileStateTask hook, hence volatile.
     */
    volatile protected int sendingStatus = -1;
    private WindowManager.LayoutParams windowLayoutParams;
    private EmojiView emojiView;
    private ChatFloatingActionButton fab;
    private TextView newMsgBadge;
    /**
     * First message that arrived while the list was not at its end. The floating button jumps to
     * it, and it is cleared when it becomes the last visible item, when the button hides, or when
     * it is deleted with no message after it.
     */
    private ChatMessage firstNewMessage = null;
    /**
     * Messages the user jumped away from by following quote links, most recent on top; the
     * floating button pops and returns to them before it considers unseen messages.
     */
    private Stack<ChatMessage> backScrollQueue = new Stack<>();
    private ViewGroup sendTextLayout;
    private ViewGroup inputLayout;
    /**
     * Count of unseen arrivals shown in newMsgBadge; updateShowNewMsgBadge caps what is displayed
     * at 9+.
     */
    private int newMessageCount = 0;
    private MessageParser messageParser = ApplicationContext.getInstance().getService(MessageParser.class);
    /**
     * Set once the first message list, possibly empty, has been merged. Until then on-demand
     * loading in both directions is off and every status is shown at once instead of being held
     * back by the hide timer.
     */
    private boolean initiated = false;
    private int lastRequestKey = 0;
    private int requestState = 0;
    /**
     * Whether this activity is registered with CallbackCenter for foreground events. onPause
     * clears it after swapping in the background observer, and onResume or startCommunication
     * register again only while it is false, so registration is not repeated.
     */
    private boolean observersRegistered = false;
    private boolean isActivityDestroyed = false;
    private boolean isAutoScrollEnable = true;
    private List<ChatMessage> selectedMessages = new ArrayList<>();
    private ChatTopOnDemandLoading topOnDemandLoading;
    private ChatBottomOnDemandLoading bottomOnDemandLoading;
    protected ImageView peerProfilePic;
    protected TextView peerNameTxt;
    protected TextView peerStatusTxt;
    private boolean showingEmoji;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    private RepliedChatCell replyLayout;
    private RelativeLayout replyLayoutContainer;
    private ChatMessage replyMessage;
    private Dialog visibleDialog;
    /**
     * Media lookups in flight, keyed by MediaId. getMediaAndNotifyList checks it so several
     * messages sharing one media start a single request, and the entry is removed when that
     * request ends.
     */
    private LongSparseArray<CAsyncTask> loadMediaTask = new LongSparseArray<>();
    /**
     * Media URLs already resolved, keyed by MediaId; getMediaAndNotifyList copies a cached URL
     * onto a media object instead of fetching it again.
     */
    private LongSparseArray<String> mediaUrlMap = new LongSparseArray<>();
    /**
     * Top loader: enabled from the start; while scrolling up with the first visible position below
     * 25, older messages are requested.
     */
    private boolean topOnDemandLoadingEnabled = true;
    private int topOnDemandLoadingRemaining = 25;
    /**
     * Bottom loader: disabled until a subscription succeeds with messages already shown. While
     * scrolling down with the last visible position at 10 or more, newer messages are requested,
     * and a newer page that adds nothing new disables it again.
     */
    private boolean bottomOnDemandLoadingEnabled = false;
    private int bottomOnDemandLoadingRemaining = 10;
    /**
     * Elements shown by the list. Its positions are passed straight to the adapter's notify
     * methods, so this list and the adapter must stay in step on every insert and removal.
     */
    protected ChatElementList chatMessages;
    private ChatDateViewHolder currentDateViewHolder = null;
    private ChatDate currentChatDate = null;
    private RelativeLayout chatHeaderLayout;
    /**
     * Sounds for sent and received messages. Samples load lazily on first use, and the Loaded
     * flags make sure load is requested only once per sample even if the returned id stays 0.
     */
    private SoundPool soundPool;
    private int soundOut;
    private int soundIn;
    private boolean soundOutLoaded = false;
    private boolean soundInLoaded = false;
    private Random random = ApplicationContext.getInstance().random;
    /**
     * Receives picker results. An entry with the value 2 bit set in Type goes down the video path;
     * any other is decoded on the calling thread through decodeSampledBitmap with 1500 as both
     * size limits. The first image is sent at once, and every later one is posted with a 500 ms
     * delay counted from the loop, so all later images go out together about half a second
     * afterwards rather than one after another.
     */
    private MediaPicker.OnResultDeliveredListener onResultDeliveredListener = new MediaPicker.OnResultDeliveredListener() {
        @Override
        public void onDelivered(List<SelectableMedia> selectedMediaList) {
            for (int i = 0; i < selectedMediaList.size(); i++) {
                SelectableMedia media = selectedMediaList.get(i);
                if ((media.Type & 2) != 0) {
                    sendVideoMessage(media);
                } else {
                    final Bitmap bm = MediaController.decodeSampledBitmap(media.mediaUrl, MAX_IMAGE_TO_CROP_PIXEL, MAX_IMAGE_TO_CROP_PIXEL, 1, 1024);
                    if (i == 0)
                        onDelivered(bm);
                    else {
                        ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDelivered(bm);
                            }
                        }, 500);
                    }
                }
            }
        }

        @Override
        public void onDelivered(Bitmap bitmap) {
            sendImageMessage(bitmap);
        }
    };
    /**
     * Size limit passed twice to decodeSampledBitmap for picked images.
     */
    private static final int MAX_IMAGE_TO_CROP_PIXEL = 1500;
    /**
     * Worker thread and queue used only by updateChatStatusAsync; the thread drains the queue and
     * posts each status to the UI thread.
     */
    private Thread statusThread;
    private List<Integer> statusQueue = new ArrayList<>();
    /**
     * Timer that releases a held-back status after HIDE_CONNECTION_STATUS_TIMEOUT, together with
     * the last status, blocking flag and parameters that it replays when it fires.
     */
    private Timer showStatusTimer;
    private int last_status;
    private boolean last_blocking;
    private Object[] last_params;
    /**
     * True while connection statuses are held back after initialization. While set, setStatusText
     * shows nothing for transient states, loadNewerMessages leaves the bottom loader hidden, newly
     * fetched messages raise no badge or sound, and failed sends are queued in toResendMessages
     * instead of being marked NOT_SENT.
     */
    protected boolean sooskiState;
    /**
     * Holding statuses back is on only outside debug mode; in debug mode setMessageInternal keeps
     * sooskiState false.
     */
    private static final boolean SOOSKI_ENABLED = !UserConfig.DEBUG_MODE;
    /**
     * 35 seconds: how long a transient connection status stays hidden before the last one is
     * shown.
     */
    private static final int HIDE_CONNECTION_STATUS_TIMEOUT = 35000;
    /**
     * Header status texts in priority order; updateStatus shows the first non-null one. Soft
     * status messages write priority1Status, so setting it to null lets the lower ones, written by
     * subclasses, show again.
     */
    private String priority1Status;
    protected String priority2Status;
    protected String priority4Status;
    protected String priority3Status;
    /**
     * Subscription flags. subscribing is set when a request goes out and cleared on a response or
     * a disconnect; subscribed is set on an OK response. Together they keep a second request from
     * being sent while one is pending or already accepted.
     */
    private boolean subscribing = false;
    private boolean subscribed = false;
    /**
     * Retry delay for subscription. subscribe posts reSubscribeRunnable after each request and the
     * runnable subscribes again while still waiting, so requests repeat every 7 seconds until a
     * response clears subscribing or a disconnect removes the callback.
     */
    private final static int reSubscribeInterval = 7000;
    private final Runnable reSubscribeRunnable = new Runnable() {
        @Override
        public void run() {
            if (subscribing && !subscribed) {
                subscribe();
            }
        }
    };
    /**
     * Set by a waiting-for-network status and cleared by a messages-initiated or messages-updated
     * status. While set, every status is shown at once, so the whole reconnection stays visible
     * until messages are loaded again.
     */
    private boolean forceShowState = false;
    /**
     * Messages whose send failed while statuses were held back; resendUnsentMessages sends them
     * again after the next successful subscription, and a failure reported outside that period
     * removes the message from here.
     */
    private List<ChatMessage> toResendMessages = new ArrayList<>();
    /**
     * Closes the screen; posted from onPause with BACKGROUND_CONNECTION_TIMEOUT and removed on
     * resume or destroy.
     */
    private Runnable shutdownRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private User currentUser;
    /**
     * Position last handled by updateDateCell; a jump of more than one position from it makes the
     * floating date be recomputed from the message found there.
     */
    private int lastIndex = -1;
    private View peerTitleHeaderLayout;
    private BottomSheet chatAttachViewSheet;
    private int currentUserColor;
    private View copySelectedBtn;
    private View deleteSelectedBtn;

    /**
     * Builds an inbox-style notification body with one line per message. With more than four
     * messages the summary counts the extra ones, for example seven messages give a summary of +3.
     */
    public static NotificationCompat.Style getMessagingStyle(List<String> messages) {
        NotificationCompat.InboxStyle messagingStyle = new NotificationCompat.InboxStyle();
        for (int i = 0; i < messages.size(); i++) {
            String msg = messages.get(i);
            messagingStyle.addLine(msg);
        }
        if (messages.size() > 4) {
            messagingStyle.setSummaryText(MessageFormat.format("+{0} مورد دیگر", messages.size() - 4));
        }
        return messagingStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Releases MediaController state left over from an earlier chat screen before this one
        // starts; onDestroy does the same on the way out.
        MediaController.getInstance().releaseAll();
        // A new instance starts unsubscribed and alive; stopListen sets the same flags the other
        // way when the screen goes away.
        isActivityDestroyed = false;
        subscribing = false;
        subscribed = false;
        prepareForCreate();
        // A screen that closes itself while preparing is not built.
        if (isFinishing())
            return;
        // Build order matters: initHeader, initMain and initFooter look up the views before
        // updateChatStatus touches the status views, emoji loading starts communication once its
        // files are ready, and afterCreate relies on buttons found in initHeader.
        setContentView();
        initHeader();
        initMain();
        initFooter();
        updateChatStatus(STATUS_CONNECTING);
        initEmojies();
        afterCreate(savedInstanceState);
    }

    /**
     * Runs in the background: fetches the server list when UserConfig holds none and stores it
     * only when non-empty, then starts the chat service with it. Progress values are status codes
     * shown on the UI thread. On failure the whole step is retried every 2 seconds; on success the
     * parser is started and a subscription sent unless one is pending or accepted.
     */
    private void startMessagingService() {
        new CAsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result;
                if (UserConfig.zigorServers == null) {
                    publishProgress(STATUS_SERVERS_INITIATING);
                    List<ZigorServer> zigorServers = chatService.getZigorServers();
                    if (zigorServers != null && !zigorServers.isEmpty()) {
                        publishProgress(STATUS_SERVERS_INITIATED);
                        UserConfig.zigorServers = zigorServers;
                    }
                }
                if (UserConfig.zigorServers != null) {
                    publishProgress(STATUS_CONNECTING);
                    chatService.start(UserConfig.zigorServers);
                    result = "OK";
                } else {
                    publishProgress(STATUS_SERVERS_INITIATION_FAILED);
                    result = "FAILED";
                }

                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateChatStatus(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                if (!"OK".equals(s)) {
                    ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMessagingService();
                        }
                    }, 2000);
                } else {
                    if (!messageParser.isRunning()) {
                        messageParser.start();
                    }
                    if (!subscribed && !subscribing) {
                        subscribe();
                    }
                }
            }
        }.execute();
    }

    /**
     * Called once from initMain, after chatMessages exists and before the list receives its
     * adapter, so the adapter may refer to chatMessages while it is built.
     */
    abstract protected T createChatListAdapter();

    /**
     * Reads the logged-in user, so a user session must exist before the screen is created; the
     * user's own color comes from the user id. The SoundPool holds up to three streams, and its
     * load listener plays each sample once as soon as it has loaded successfully, so the first
     * request for a sample is heard even though play is called right after load.
     */
    protected void prepareForCreate() {
        app = (ApplicationContext) getApplicationContext();
        currentUser = UserConfig.currentUserSession.getUser();
        currentUserColor = getRandomColor(currentUser.UserId);
        isAutoScrollEnable = UserConfig.chatSettings.isAutoScrollEnable;
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            });
        }
    }

    /**
     * Shows the highest-priority non-null status text in the header and records the shown text
     * under the gp_status log key.
     */
    protected void updateStatus() {
        if (priority1Status != null)
            peerStatusTxt.setText(priority1Status);
        else if (priority2Status != null)
            peerStatusTxt.setText(priority2Status);
        else if (priority3Status != null)
            peerStatusTxt.setText(priority3Status);
        else
            peerStatusTxt.setText(priority4Status);
        InAppLog.setKey("gp_status", peerStatusTxt.getText().toString());
    }

    /**
     * With messages already shown, a renewed subscription first resends queued failures, then
     * catches up: it enables the bottom loader and requests messages newer than the newest
     * confirmed one, found by scanning from the end for a message that is incoming or neither
     * SENDING nor NOT_SENT. For example, with an incoming A, a sent B and a still-sending C, B is
     * the anchor. Without shown messages a full initial load starts instead.
     */
    protected void onSuccessfulSubscribe() {
        subscribed = true;
        if (initiated && !chatMessages.isEmpty()) {
            resendUnsentMessages();
            List<ChatMessage> chatMessages = this.chatMessages.getChatMessages();
            bottomOnDemandLoadingEnabled = true;
            int lastIndex = chatMessages.size() - 1;
            ChatMessage newestMessage = null;
            for (int i = lastIndex; i >= 0; i--) {
                ChatMessage msg = chatMessages.get(i);
                if (msg.sendingType == SendingType.INCOMING ||
                        (msg.messageStatus != Status.SENDING &&
                                msg.messageStatus != Status.NOT_SENT)) {
                    newestMessage = msg;
                    break;
                }
            }
            if (newestMessage != null) {
                loadNewerMessages(newestMessage);
            }
        } else {
            initMessages();
        }
    }

    /**
     * Resends every message queued while statuses were held back, then empties the queue.
     */
    private void resendUnsentMessages() {
        if (!toResendMessages.isEmpty()) {
            for (ChatMessage message : toResendMessages) {
                resendMessage(message);
            }
            toResendMessages.clear();
        }
    }

    /**
     * Expects initHeader to have run, since it configures the copy and delete buttons found there;
     * each is shown only when getAllowActions permits copying or deleting. The peer title opens
     * showProfile, and the stored notification lines for this chat are cleared.
     */
    protected void afterCreate(Bundle savedInstanceState) {
        pinnedMessageBadge = findViewById(R.id.pinnedMessageBadge);
        btnPinnedMessage = findViewById(R.id.btnPinnedMessage);
        if (getAllowActions().copy) {
            copySelectedBtn.setVisibility(View.VISIBLE);
        } else {
            copySelectedBtn.setVisibility(View.GONE);
        }
        if (getAllowActions().deleteOthersMessage || getAllowActions().deleteSelfMessages) {
            deleteSelectedBtn.setVisibility(View.VISIBLE);
        } else {
            deleteSelectedBtn.setVisibility(View.GONE);
        }
        peerTitleHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });

        updateNotificationStatus();
    }

    /**
     * Marks the request pending before the background call, so callers that test subscribing do
     * not send a second one. After the call returns the retry runnable is scheduled; the response
     * arrives separately through onSubscribeResponse or, while paused, through the background
     * observer.
     */
    protected void subscribe() {
        subscribing = true;
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.subscribeToContext(getCurrentChatContext());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ApplicationContext.applicationHandler.postDelayed(reSubscribeRunnable, reSubscribeInterval);
            }
        }.execute();
    }

    /**
     * Starts the first load: both loaders are hidden and the service request is made on the
     * calling thread. The state becomes LOADING only after that call returns, which is why
     * onEmptyMessageListReceived accepts INITIATED as well for this key.
     */
    protected void initMessages() {
        updateChatStatus(STATUS_INITIATING_MESSAGES);
        lastRequestKey = INIT_MESSAGES;
        requestState = REQUEST_STATE_INITIATED;

        topOnDemandLoading.visible = false;
        bottomOnDemandLoading.visible = false;

        chatService.initMessages(getCurrentChatContext());
        requestState = REQUEST_STATE_LOADING;
    }

    /**
     * Requests messages after the given one. Unless statuses are held back, the bottom loader
     * shows progress and positions 0 and the last one are refreshed, because those hold the two
     * loader rows. The request runs in the background and the state becomes LOADING only after it
     * returns, so an empty newer reply is accepted only from then on.
     */
    public void loadNewerMessages(ChatMessage newestMessage) {
        updateChatStatus(STATUS_UPDATING_MESSAGES);
        lastRequestKey = LOAD_NEWER_MESSAGES;
        requestState = REQUEST_STATE_INITIATED;

        if (!sooskiState) {
            bottomOnDemandLoading.visible = true;
            bottomOnDemandLoading.inProgress = true;
            topOnDemandLoading.visible = false;
            listAdapter.notifyItemChanged(0);
            listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
        }

        new CAsyncTask<ChatMessage, Void, Void>() {
            @Override
            protected Void doInBackground(ChatMessage... params) {
                chatService.loadNewerMessages(getCurrentChatContext(), params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                requestState = REQUEST_STATE_LOADING;
            }
        }.execute(newestMessage);
    }

    /**
     * A subclass may supply another layout; it must still contain every view id looked up in
     * initHeader, initMain and initFooter.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_single_chat);
    }

    /**
     * Looks up the header and the selection bar and wires their buttons. The attach sheet is built
     * last; its reveal view, attachBtn, is read when the sheet opens, which is after initFooter
     * has set it.
     */
    protected void initHeader() {
        View backBtn = findViewById(R.id.backBtn);
        peerNameTxt = (TextView) findViewById(R.id.peer_name_txt);
        peerStatusTxt = (TextView) findViewById(R.id.peer_status_txt);
        peerProfilePic = (ImageView) findViewById(R.id.peer_propic);
        peerTitleHeaderLayout = findViewById(R.id.recipientLayout);

        RelativeLayout selectHeader = (RelativeLayout) findViewById(R.id.select_header);
        selectHeaderLayout = selectHeader;
        View cancelSelectBtn = findViewById(R.id.cancelSelectBtn);
        deleteSelectedBtn = findViewById(R.id.deleteSelectedBtn);
        copySelectedBtn = findViewById(R.id.copySelectedBtn);
        selectedCount = (TextView) findViewById(R.id.selectedCount);
        cancelSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNormalMode();
                selectHeaderLayout.setVisibility(View.GONE);
            }
        });
        copySelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a snapshot of the selection taken under the lock and sorted by send time.
                // Each message adds the sender's nickname and a colon on its own line, then its
                // text, or for media without text a type label from the string resources; other
                // media types add only the name line. Selection mode ends after copying.
                if (getAllowActions().copy) {
                    List<ChatMessage> temp;
                    synchronized (selectedListLock) {
                        temp = new ArrayList<>(selectedMessages);
                    }
                    Collections.sort(temp, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            // Compares the long timestamps without subtraction, so large
                            // differences cannot overflow into a wrong sign.
                            return o1.dateTime == o2.dateTime ? 0 : (o1.dateTime < o2.dateTime) ? -1 : 1;
                        }
                    });
                    StringBuilder builder = new StringBuilder();
                    for (ChatMessage chatMessage : temp) {
                        String text = chatMessage.messageText;
                        builder.append(chatMessage.sender.getNickname()).append(":\n");
                        if (text != null && !text.isEmpty()) {
                            builder.append(text).append("\n");
                        } else if (chatMessage.media != null) {
                            // Media type codes: 1 image, 2 video, 4 and 64 voice
                            switch (chatMessage.media.Type) {
                                case 1:
                                    builder.append(getString(R.string.ImageMessage)).append("\n");
                                    break;
                                case 2:
                                    builder.append(getString(R.string.videoMessage)).append("\n");
                                    break;
                                case 4:
                                case 64:
                                    builder.append(getString(R.string.VoiceMessage)).append("\n");
                                    break;
                            }
                        }
                    }
                    String copyText = builder.toString();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", copyText);
                    clipboard.setPrimaryClip(clip);
                    switchToNormalMode();
                    Toast.makeText(ChatActivity.this, "کپی شد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChatActivity.this, "اجازه کپی ندارید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incoming messages are deleted only when deleteOthersMessage is allowed and
                // outgoing ones only when deleteSelfMessages is. deleteMessage only sends a
                // background request; entries leave the list when onMessageDeleted reports them.
                synchronized (selectedListLock) {
                    for (ChatMessage chatMessage : selectedMessages) {
                        if (chatMessage.sendingType == SendingType.INCOMING &&
                                getAllowActions().deleteOthersMessage
                                || chatMessage.sendingType == SendingType.OUTGOING
                                & getAllowActions().deleteSelfMessages) {
                            deleteMessage(chatMessage);
                        }
                    }
                }
                switchToNormalMode();
            }
        });

        // The emoji panel lives in a separate window, so it is closed before the screen finishes.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingEmoji) {
                    showEmojiPopup(false);
                }
                finish();
            }
        });

        createChatAttachView();
    }

    /**
     * After confirmation, requests deletion of every message from a copy of the list, so removals
     * arriving through onMessageDeleted cannot disturb the loop.
     */
    protected void deleteAllMessages() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setMessage("حذف تمامی پیام ها؟")
                .setCancelable(false)
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        List<ChatMessage> messages = new ArrayList<>(chatMessages.chatMessages);
                        for (ChatMessage message : messages) {
                            deleteMessage(message);
                        }
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After confirmation, sends BATCH_MESSAGE_COUNT numbered test texts through
     * sendTextMessageList.
     */
    protected void sendBatchDummyMessages() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setMessage("ارسال " + BATCH_MESSAGE_COUNT + " پیام تست؟")
                .setCancelable(false)
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < BATCH_MESSAGE_COUNT; i++) {
                            strings.add("@@@@-----@@MSG:" + i);
                        }
                        sendTextMessageList(strings);
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-blocking form: the status goes to the header text instead of the full overlay.
     */
    protected synchronized void updateChatStatus(int status, Object... params) {
        updateChatStatus(false, status, params);
    }

    @Override
    public void onConsultationStopped() {

    }

    /**
     * Synchronized on the activity, the same monitor as callback and setMessageInternal, so status
     * changes from callbacks and from the hide timer do not interleave.
     */
    protected synchronized void updateChatStatus(boolean blocking, int status, Object... params) {
        setMessageInternal(status, blocking, params);
    }

    /**
     * Queues a status for a worker thread that posts each one to the UI thread. A new thread is
     * created only when none exists or the previous one has terminated; the drained statuses are
     * applied without parameters and with the blocking flag captured when that thread was created.
     */
    protected synchronized void updateChatStatusAsync(int status, final boolean blocking, final Object... params) {
        statusQueue.add(status);
        if (statusThread == null || statusThread.getState() == Thread.State.TERMINATED) {
            statusThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        final int status = statusQueue.remove(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMessageInternal(status, blocking);
                            }
                        });
                    } while (!statusQueue.isEmpty());
                }
            });
        }
        // A thread still draining the queue is left running; only a freshly created one is
        // started.
        if (!statusThread.isAlive() && statusThread.getState() == Thread.State.NEW) {
            statusThread.start();
        }
    }

    /**
     * Records the status so the hide timer can replay it, then decides whether it shows now.
     * Before initialization, for blocking statuses, for waiting-for-network or while
     * forceShowState is set, it shows at once and any hide timer is cancelled. Afterwards, loaded
     * statuses cancel the timer and other statuses start it once and set sooskiState. Example:
     * after loading, a disconnect starts the 35-second timer; if messages are updated before it
     * fires nothing was shown, otherwise the last status appears when it fires.
     */
    private synchronized void setMessageInternal(int status, boolean blocking, Object... params) {
        last_status = status;
        last_blocking = blocking;
        last_params = params;
        if (SOOSKI_ENABLED) {
            if (!initiated || blocking || status == 0 || forceShowState) {
                if (status == STATUS_WAITING_FOR_NETWORK) {
                    forceShowState = true;
                } else if (status == STATUS_MESSAGES_INITIATED || status == STATUS_MESSAGES_UPDATED) {
                    forceShowState = false;
                }
                sooskiState = false;
                if (showStatusTimer != null) {
                    showStatusTimer.cancel();
                    showStatusTimer.purge();
                    showStatusTimer = null;
                }
            } else {
                if (status == STATUS_MESSAGES_INITIATED || status == STATUS_MESSAGES_UPDATED) {
                    if (showStatusTimer != null) {
                        showStatusTimer.cancel();
                        showStatusTimer.purge();
                        showStatusTimer = null;
                    }
                } else {
                    // Hide transient connection states for a while, then show the last one
                    if (showStatusTimer == null) {
                        TimerTask showStatusTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The timer runs on its own thread; the null check skips the
                                // replay when the timer was cleared in the meantime.
                                if (showStatusTimer != null) {
                                    sooskiState = false;
                                    setMessageInternal(last_status, last_blocking, last_params);
                                }
                            }
                        };
                        showStatusTimer = new Timer();
                        showStatusTimer.schedule(showStatusTask, HIDE_CONNECTION_STATUS_TIMEOUT);
                        sooskiState = true;
                    }
                }
            }
        } else {
            sooskiState = false;
        }

        setStatusText(status, blocking, params);
    }

    /**
     * Maps each status code to a fixed text, or for file downloads to the text in params[0]. Every
     * text is suppressed while sooskiState is set, while the two loaded states are applied
     * regardless, clearing the text and hiding the overlay. Unknown codes change nothing.
     */
    protected void setStatusText(int status, boolean blocking, Object[] params) {
        switch (status) {
            case STATUS_SERVERS_INITIATING:
                if (!sooskiState)
                    setChatStatusMessage("در حال دریافت نشانی سرورها", blocking);
                break;
            case STATUS_SERVERS_INITIATED:
                if (!sooskiState)
                    setChatStatusMessage("نشانی سرورها دریافت شد", blocking);
                break;
            case STATUS_SERVERS_INITIATION_FAILED:
                if (!sooskiState)
                    setChatStatusMessage("نشانی سرورها دریافت نشد", blocking);
                break;
            case STATUS_DOWNLOADING_FILES:
                if (!sooskiState)
                    setChatStatusMessage((String) params[0], blocking);
                break;
            case STATUS_WAITING_FOR_NETWORK:
                if (!sooskiState)
                    setChatStatusMessage("در انتظار اینترنت", blocking);
                break;
            case STATUS_SUBSCRIBING:
                if (!sooskiState)
                    setChatStatusMessage("در انتظار اجازه ورود به گروه", blocking);
                break;
            case STATUS_CONNECTING:
                if (!sooskiState)
                    setChatStatusMessage("در حال اتصال به سرور", blocking);
                break;
            case STATUS_CONNECTED:
                if (!sooskiState)
                    setChatStatusMessage("اتصال موفق", blocking);
                break;
            case STATUS_HANDSHAKE_FAILED:
                if (!sooskiState)
                    setChatStatusMessage("هویت احراز نشد", blocking);
                break;
            case STATUS_SUBSCRIBE_SUCCESSFUL:
                if (!sooskiState)
                    setChatStatusMessage("اجازه صادر شد.", blocking);
                break;
            case STATUS_SUBSCRIBE_FAILED:
                if (!sooskiState)
                    setChatStatusMessage("اجازه صادر نشد.", blocking);
                break;
            case STATUS_DISCONNECTED:
                if (!sooskiState)
                    setChatStatusMessage("ارتباط قطع شد", blocking);
                break;
            case STATUS_INITIATING_MESSAGES:
                if (!sooskiState)
                    setChatStatusMessage("در حال دریافت پیام ها", blocking);
                break;
            case STATUS_UPDATING_MESSAGES:
                if (!sooskiState)
                    setChatStatusMessage("در حال بروز رسانی پیام ها", blocking);
                break;
            case STATUS_MESSAGES_INITIATED:
            case STATUS_MESSAGES_UPDATED:
                setChatStatusMessage(null, blocking);
                chatStatusLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Blocking messages use the full overlay and are recorded under the gp_status log key; others
     * go to the header as the highest-priority status.
     */
    protected void setChatStatusMessage(final String statusMessage, boolean blocking) {
        if (blocking) {
            InAppLog.setKey("gp_status", statusMessage);
            setBlockingChatStatusMessage(statusMessage);
        } else {
            setSoftChatStatusMessage(statusMessage);
        }
    }

    /**
     * Stores the text as priority1Status and refreshes the header on the UI thread, since callers
     * may run on the hide timer's thread.
     */
    protected void setSoftChatStatusMessage(String statusMessage) {
        priority1Status = statusMessage;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStatus();
            }
        });
    }

    /**
     * Null hides the overlay. If the overlay already shows its text, only the text is swapped.
     * Otherwise the overlay is made visible with text and spinner hidden, and a posted step blurs
     * the chat layout into it, then reveals the text and starts the spinner.
     */
    protected void setBlockingChatStatusMessage(final String statusMessage) {
        if (statusMessage == null) {
            chatStatusLayout.setVisibility(View.GONE);
            return;
        } else if (chatStatusLayout.getVisibility() == View.VISIBLE && txtStatus.getVisibility() == View.VISIBLE) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtStatus.setText(statusMessage);
                }
            });
            return;
        }
        chatStatusLayout.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.INVISIBLE);
        statusProgressBar.setVisibility(View.INVISIBLE);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                AndroidUtilities.applyBlur(ChatActivity.this, sizeNotifierRelativeLayout, chatStatusLayout);
                txtStatus.setText(statusMessage);
                txtStatus.setVisibility(View.VISIBLE);
                statusProgressBar.setVisibility(View.VISIBLE);
                statusProgressBar.start();
            }
        });
    }

    /**
     * Looks up the list and status views, creates the element list holding the two loader rows,
     * then creates and attaches the adapter. The element list has to exist before
     * createChatListAdapter runs.
     */
    protected void initMain() {
        chatListView = (ChatListView) findViewById(R.id.chat_list_view);
        chatHeaderLayout = (RelativeLayout) findViewById(R.id.chatHeaderLayout);
        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) findViewById(R.id.chat_layout);
        statusProgressBar = (RotateLoading) findViewById(R.id.statusProgressBar);
        chatStatusLayout = (ViewGroup) findViewById(R.id.chatStatusLayout);
        txtStatus = (TextView) findViewById(R.id.txtStatus);

        chatStatusLayout.setVisibility(View.GONE);
        txtStatus.setVisibility(View.INVISIBLE);
        statusProgressBar.setVisibility(View.INVISIBLE);
        newMsgBadge = (TextView) findViewById(R.id.newMessageBadge);
        sizeNotifierRelativeLayout.delegate = this;
        topOnDemandLoading = new ChatTopOnDemandLoading();
        bottomOnDemandLoading = new ChatBottomOnDemandLoading();
        topOnDemandLoading.visible = false;
        bottomOnDemandLoading.visible = false;
        chatMessages = new ChatElementList(topOnDemandLoading, bottomOnDemandLoading);
        fab = (ChatFloatingActionButton) findViewById(R.id.fab);
        fab.attachBadge(newMsgBadge);
        // Hiding the floating button forgets the unseen-message position and count.
        fab.setOnVisibilityChangeListener(new ChatFloatingActionButton.OnVisibilityChangeListener() {
            @Override
            public void onHideCalled() {
                firstNewMessage = null;
                newMessageCount = 0;
            }

            @Override
            public void onShowCalled() {

            }
        });
        chatListView.attachFab(fab);
        // Click order: return to the last message left through a quote link, or to the end if it
        // is no longer in the list; else jump to the first unseen message and reset the badge and
        // back-scroll stack; else scroll to the end.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backScrollQueue.isEmpty()) {
                    int position = chatMessages.indexOf(backScrollQueue.pop());
                    if (position != -1) {
                        chatListView.scrollToPosition(position);
                    } else {
                        chatListView.scrollToEnd();
                    }
                } else if (firstNewMessage != null) {
                    chatListView.scrollToPosition(chatMessages.indexOf(firstNewMessage));
                    firstNewMessage = null;
                    newMessageCount = 0;
                    chatListView.setForceShowFab(false);
                    newMsgBadge.setVisibility(View.GONE);
                    backScrollQueue.clear();
                } else {
                    chatListView.scrollToEnd();
                }
            }
        });
        listAdapter = createChatListAdapter();
        // Keeps the bottom of the list in place when its height changes. A shrink by 600 pixels,
        // as when the keyboard opens, scrolls the content up by 600; a growth scrolls back by the
        // same amount unless the list already shows its end.
        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                if (bottom < oldBottom) {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.smoothScrollBy(0, oldBottom - bottom);
                        }
                    });
                } else if (oldBottom < bottom) {
                    if (chatListView.isEndOfList())
                        return;
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.smoothScrollBy(0, oldBottom - bottom);
                        }
                    });
                }
            }
        });
        chatListView.setAdapter(listAdapter);
        // The listener remembers the anchors of its last older and newer requests so the same
        // anchor is not requested twice in a row.
        chatListView.addVisibilityChangedListener(new ChatListView.ItemVisibilityChangedListener() {
            ChatMessage oldestMessage;
            ChatMessage newestMessage;

            // Clears the unseen state when the first unseen message becomes the last visible item,
            // and pops the back-scroll stack when its top is reached. Newer messages are then
            // requested only when initialized, bottom loading is enabled, the user is not
            // scrolling up, the last visible position is at least bottomOnDemandLoadingRemaining
            // and no newer request is running.
            @Override
            public void lastVisibleItemChanged(int position, int dx, int dy) {
                final ChatElement lastVisibleItemElement = chatMessages.get(position);
                if (firstNewMessage != null && firstNewMessage.equals(lastVisibleItemElement)) {
                    firstNewMessage = null;
                    newMessageCount = 0;
                    chatListView.setForceShowFab(false);
                    newMsgBadge.setVisibility(View.GONE);
                } else if (!backScrollQueue.isEmpty() && backScrollQueue.peek() != null && backScrollQueue.peek().equals(lastVisibleItemElement)) {
                    backScrollQueue.pop();
                }
                if (!bottomOnDemandLoadingEnabled || !initiated) {
                    return;
                }
                if (dy < 0) {
                    return;
                }
                if (position >= bottomOnDemandLoadingRemaining) {
                    if (lastRequestKey != LOAD_NEWER_MESSAGES ||
                            (requestState != REQUEST_STATE_LOADING &&
                                    requestState != REQUEST_STATE_INITIATED)) {
                        // The anchor is the newest message the server has confirmed: incoming, or
                        // outgoing and neither SENDING nor NOT_SENT, so unsent local messages do
                        // not hide server messages that came after the real last one.
                        List<ChatMessage> chatMessages = ChatActivity.this.chatMessages.getChatMessages();
                        int lastIndex = chatMessages.size() - 1;
                        ChatMessage newestMessage = null;
                        for (int i = lastIndex; i >= 0; i--) {
                            ChatMessage msg = chatMessages.get(i);
                            if (msg.sendingType == SendingType.INCOMING ||
                                    (msg.messageStatus != Status.SENDING &&
                                            msg.messageStatus != Status.NOT_SENT)) {
                                newestMessage = msg;
                                break;
                            }
                        }

                        if (newestMessage == null) {
                            return;
                        }

                        if (this.newestMessage == null || !this.newestMessage.equals(newestMessage)) {
                            this.newestMessage = newestMessage;
                            loadNewerMessages(newestMessage);
                        }
                    }
                }
            }

            // Scrolling down moves the floating date with the first visible item. Older messages
            // are requested when initialized, top loading is enabled, the user is scrolling up or
            // not at all, the first visible position is below topOnDemandLoadingRemaining and no
            // older request is running; the anchor is the oldest loaded message.
            @Override
            public void firstVisibleItemChanged(int position, int dx, int dy) {

                if (dy > 0) {
                    updateDateCell(position, dy);
                }
                if (!topOnDemandLoadingEnabled || !initiated) {
                    return;
                }
                if (dy > 0) {
                    return;
                }
                if (position < topOnDemandLoadingRemaining) {

                    if (lastRequestKey != LOAD_OLDER_MESSAGES ||
                            (requestState != REQUEST_STATE_LOADING &&
                                    requestState != REQUEST_STATE_INITIATED)) {
                        final ChatMessage oldestMessage = chatMessages.getChatMessages().get(0);
                        if (this.oldestMessage == null || !this.oldestMessage.equals(oldestMessage)) {
                            this.oldestMessage = oldestMessage;
                            lastRequestKey = LOAD_OLDER_MESSAGES;
                            requestState = REQUEST_STATE_INITIATED;

                            topOnDemandLoading.visible = true;
                            topOnDemandLoading.inProgress = true;
                            bottomOnDemandLoading.visible = false;
                            // Posted rather than called directly, as this runs inside a scroll
                            // callback of the list.
                            ApplicationContext.applicationHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyItemChanged(0);
                                    listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
                                }
                            });

                            new CAsyncTask<ChatMessage, Void, Void>() {
                                @Override
                                protected Void doInBackground(ChatMessage... params) {
                                    chatService.loadPreviousMessages(getCurrentChatContext(), params[0]);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    requestState = REQUEST_STATE_LOADING;
                                }
                            }.execute(oldestMessage);
                        }
                    }
                }
            }

            // When scrolling up, the floating date follows the first completely visible item
            // instead of the first visible one.
            @Override
            public void firstCompletelyVisibleItemChanged(int position, int dx, int dy) {
                if (dy < 0)
                    updateDateCell(position, dy);

            }

            @Override
            public void lastCompletelyVisibleItemChanged(int position, int dx, int dy) {

            }
        });
    }

    /**
     * Keeps the floating date in step with the top of the list. The header view is inflated on
     * first use and bound to the first visible element if that is a date row. A date row reached
     * while scrolling down becomes current; reaching one while scrolling up makes the date row
     * above it current. On a message reached by a jump of more than one position, for example from
     * 5 to 20, the message's own day is used when it differs. The header is hidden while no date
     * is known.
     */
    private void updateDateCell(int position, int dy) {
        if (position == -1)
            return;
        if (currentDateViewHolder == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            chatHeaderLayout.removeAllViews();
            View rootView = inflater.inflate(R.layout.chat_cell_date, chatHeaderLayout, true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.setMargins(0,
                    AndroidUtilities.dp(4), 0, 0);
            currentDateViewHolder = new ChatDateViewHolder(rootView);
            int first = ((LinearLayoutManager) chatListView.getLayoutManager()).findFirstVisibleItemPosition();
            ChatElement element = chatMessages.get(first);
            if (element instanceof ChatDate) {
                currentChatDate = (ChatDate) element;
                currentDateViewHolder.bind(currentChatDate);
            }
        }
        final ChatElement element = chatMessages.get(position);
        if (element instanceof ChatDate) {
            if (dy > 0) {
                currentChatDate = (ChatDate) element;
                currentDateViewHolder.bind(currentChatDate);
            } else {
                ChatDate chatDate = findPreviousChatDate(position - 1);
                currentChatDate = chatDate;
                if (chatDate != null)
                    currentDateViewHolder.bind(currentChatDate);
            }
        } else if (Math.abs(lastIndex - position) > 1 && element instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) element;
            final ChatDate date = new ChatDate();
            date.date = new Date(message.dateTime);
            if (currentChatDate == null || !Utils.isEqualsDateOnly(date.date, currentChatDate.date)) {
                currentChatDate = date;
                currentDateViewHolder.bind(currentChatDate);
            }
        }
        if (currentChatDate == null)
            chatHeaderLayout.setVisibility(View.INVISIBLE);
        else
            chatHeaderLayout.setVisibility(View.VISIBLE);
        lastIndex = position;
    }

    /**
     * Scans upward from the given position to the nearest date row, returning null when only
     * messages and the top loader lie above.
     */
    private ChatDate findPreviousChatDate(int position) {
        for (int i = position; i >= 0; i--) {
            ChatElement element = chatMessages.get(i);
            if (element instanceof ChatDate) {
                return (ChatDate) element;
            }
        }
        return null;
    }

    /**
     * Looks up the input views and wires the text box, the voice recorder and the send button;
     * tapping the text box closes the emoji panel.
     */
    protected void initFooter() {
        recordVoiceView = (RecordVoiceView) findViewById(R.id.recordVoiceView);
        sendTextLayout = (ViewGroup) findViewById(R.id.sendTextLayout);
        mutedBtn = findViewById(R.id.mutedBtn);
        mutedBtnTxt = (TextView) findViewById(R.id.mutedBtnTxt);
        inputLayout = (ViewGroup) findViewById(R.id.inputLayout);
        chatTxt = (EditText) findViewById(R.id.chat_edit_text1);
        chatSendBtn = (ImageView) findViewById(R.id.enter_chat1);
        attachBtn = (ImageView) findViewById(R.id.btnAttach);
        emojiButton = (ImageView) findViewById(R.id.emojiButton);

        replyLayout = (RepliedChatCell) findViewById(R.id.toReplyLayout);
        replyLayoutContainer = (RelativeLayout) findViewById(R.id.replyLayoutContainer);
        replyCloseBtn = (ImageView) findViewById(R.id.replyCloseBtn);

        chatTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingEmoji)
                    hideEmojiPopup();
            }
        });

        // Keeps the recorded file and its duration between onVoicePrepared and onSendVoice; the
        // file is reset when a recording starts or is cancelled.
        recordVoiceView.setVoiceRecordingListener(new RecordVoiceView.VoiceRecordingListener() {
            File file = null;
            int duration = 0;

            @Override
            @TargetApi(23)
            public void onPermissionNeedListener() {
                // On API 23 and later without audio permission, asks with request code 8 unless a
                // rationale should be shown, in which case an explanation dialog appears instead;
                // onRequestPermissionsResult then calls setPermissionGranted on the recorder.
                if (Build.VERSION.SDK_INT >= 23 && !ApplicationContext.checkGroupPermissions(ApplicationContext.AUDIO_RECORD_PERMISSION)) {
                    if (!ApplicationContext.shouldShowRequestPermissionGroup(ChatActivity.this, ApplicationContext.AUDIO_RECORD_PERMISSION)) {
                        requestPermissions(ApplicationContext.AUDIO_RECORD_PERMISSION, 8);
                    } else {
                        ApplicationContext.createPermissionDialog(getActivity(), getString(R.string.app_name), getString(R.string.PermissionNoAudioRecord));
                    }
                }
            }

            @Override
            public void onRecordStarted() {
                Log.i("CHAT_ACTIVITY", "Record started.");
                isRecordingVoice.set(true);
                updateRecordingVoiceStateTask();
                // The text box is hidden while recording, and shown again when a recording is
                // cancelled or sent.
                chatTxt.setVisibility(View.INVISIBLE);
                recordVoiceView.setBackgroundColor(0xFFF5F5F5);
                file = null;
            }

            @Override
            public void onRecordCanceled() {
                Log.i("CHAT_ACTIVITY", "Record canceled.");
                isRecordingVoice.set(false);
                updateRecordingVoiceStateTask();
                chatTxt.setVisibility(View.VISIBLE);
                // After a cancelled recording with text already typed, the send button takes the
                // microphone's place.
                if (chatTxt.getText().toString().length() > 0) {
                    chatSendBtn.setVisibility(View.VISIBLE);
                    recordVoiceView.setVisibility(View.INVISIBLE);
                }
                recordVoiceView.setBackgroundColor(0xF5F5F5);
                file = null;
            }

            @Override
            public void onVoicePrepared(File file, int duration) {
                Log.i("CHAT_ACTIVITY", "Record completed: " + file.toString() + " duration: " + duration);
                isRecordingVoice.set(false);
                updateRecordingVoiceStateTask();
                this.file = file;
                this.duration = duration;
            }

            @Override
            public void onSendVoice() {
                // Sending needs the file delivered by onVoicePrepared; without one only a warning
                // is logged.
                if (file == null) {
                    Log.w("CHAT_ACTIVITY", "Voice file is null");
                } else {
                    chatTxt.setVisibility(View.VISIBLE);
                    sendVoiceMessage(file, duration);
                }
            }
        });

        chatTxt.addTextChangedListener(createSendTextWatcherForVoiceIcon());
        chatSendBtn.setOnClickListener(sendMessageClickListener);

    }

    /**
     * Empty hooks for subclasses: the first runs whenever isRecordingVoice changes, the second
     * whenever sendingStatus changes.
     */
    protected void updateRecordingVoiceStateTask() {
    }

    protected void updateSendingFileStateTask() {
    }

    /**
     * Any value other than INPUT_STATE_NOT_ALLOWED enables input.
     */
    protected void setInputState(int state) {

        switch (state) {
            case INPUT_STATE_NOT_ALLOWED:
                mutedBtn.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                attachBtn.setVisibility(View.GONE);
                break;
            case INPUT_STATE_WITH_ASK_PERMISSION:
            case INPUT_STATE_ALLOWED:
            default:
                mutedBtn.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                attachBtn.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Switches between the send button and the microphone as the text box fills or empties; while
     * recording, typed text does not bring back the send button.
     */
    protected SendTextWatcher createSendTextWatcherForVoiceIcon() {
        return new SendTextWatcher(chatSendBtn, chatTxt) {
            @Override
            protected void onNotEmpty() {
                super.onNotEmpty();
                if (!recordVoiceView.isRecording && chatSendBtn.getVisibility() != View.VISIBLE) {
                    chatSendBtn.setVisibility(View.VISIBLE);
                    recordVoiceView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onEmpty() {
                super.onEmpty();
                if (chatSendBtn.getVisibility() == View.VISIBLE) {
                    chatSendBtn.setVisibility(View.INVISIBLE);
                    recordVoiceView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Loads the emoji files, showing blocking progress whose percentage goes through
     * Utils.persianNumbers. On success the overlay is cleared, communication starts and the emoji
     * button is wired; on failure a dialog offers a retry, which restarts loading, or exit. Each
     * step is skipped once the screen is destroyed, and BadTokenException is swallowed because the
     * window may already be gone.
     */
    private void initEmojies() {
        EmojiV2.loadEmojies(new EmojiV2.EmojiLoadListener() {
            @Override
            public void onStarted() {
                if (!isActivityDestroyed) {
                    try {
                        String text = Utils.persianNumbers("در حال آماده سازی (0%)");
                        updateChatStatus(true, STATUS_DOWNLOADING_FILES, text);
                    } catch (WindowManager.BadTokenException ignored) {


                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                if (!isActivityDestroyed) {
                    try {
                        String text = Utils.persianNumbers("در حال آماده سازی (" + progress + "%)");
                        updateChatStatus(true, STATUS_DOWNLOADING_FILES, text);
                    } catch (WindowManager.BadTokenException ignored) {


                    }
                }
            }

            @Override
            public void onSuccess() {
                if (!isActivityDestroyed) {
                    try {
                        setBlockingChatStatusMessage(null);
                        startCommunication();
                        emojiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showEmojiPopup(!showingEmoji);
                            }
                        });
                    } catch (WindowManager.BadTokenException ignored) {

                    }
                }
            }

            @Override
            public void onFailure() {
                if (!isActivityDestroyed) {
                    try {
                        String message = "خطا در دریافت اطلاعات مورد نیاز برنامه.";
                        new android.app.AlertDialog.Builder(ChatActivity.this).setTitle("خطا در برقراری ارتباط").setMessage(message).setCancelable(false).setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initEmojies();
                            }
                        }).setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    } catch (WindowManager.BadTokenException ignored) {


                    }
                }
            }
        });
    }

    /**
     * Sends the typed text before clearing the reply bar, because createMessage reads replyMessage
     * to attach the quoted message. The text box is cleared whichever view triggered the listener.
     */
    private View.OnClickListener sendMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == chatSendBtn) {
                sendTextMessage(chatTxt.getText().toString());
                if (replyLayoutContainer.getVisibility() == View.VISIBLE) {
                    replyLayoutContainer.setVisibility(View.GONE);
                    replyMessage = null;
                }
            }
            chatTxt.setText("");
        }
    };

    /**
     * Registers this screen for the current context with MessageController and, once, with
     * CallbackCenter. A background check then decides: if the service is not both running and
     * listening it is started, which ends in a subscription; otherwise the parser is started and a
     * subscription sent unless one is pending or accepted.
     */
    protected void startCommunication() {
        MessageController.getInstance().register(getCurrentChatContext(), this);
        if (!observersRegistered) {
            observersRegistered = true;
            registerObservers();
        }

        new CAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return chatService.isRunning() && chatService.isListening();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (!aBoolean) {
                    startMessagingService();
                } else {
                    if (!messageParser.isRunning()) {
                        messageParser.start();
                    }
                    if (!subscribed && !subscribing) {
                        updateChatStatus(STATUS_SUBSCRIBING);
                        subscribe();
                    }
                }
            }
        }.execute();
    }

    /**
     * Marks the message SENDING and refreshes its row. A message without media, or whose media
     * already carries a GUID and a non-zero id from an upload slot, is simply sent again.
     * Otherwise the upload registered under message.hashCode() is restarted according to its
     * resource type; with no such task the message just stays SENDING.
     */
    protected void resendMessage(final ChatMessage message) {
        int index = chatMessages.indexOf(message);
        message.messageStatus = Status.SENDING;
        if (index != -1) {
            listAdapter.notifyItemChanged(index);
        }
        if (message.media == null || ((message.media.mGUID != null &&
                message.media.MediaId != 0))) {
            new CAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    chatService.sendMessage(getCurrentChatContext(), message);
                    return null;
                }
            }.execute();

        } else {
            // Media was not uploaded yet: restart the pending upload
            if (mediaController.getUploadTaskForChat(message.hashCode()) != null) {
                UploadTask task = mediaController.getUploadTaskForChat(message.hashCode());
                if (task instanceof BitmapUploadTask) {
                    Bitmap bmp = (Bitmap) task.getResource();
                    sendImageMessage(bmp, message);
                } else if (task instanceof FileUploadTask) {
                    File file = (File) task.getResource();
                    // Type 64 is voice and 2 is video; a file task of any other type is not
                    // restarted.
                    if (message.media.Type == 64) {
                        sendVoiceMessage(message, file);
                    } else if (message.media.Type == 2) {
                        sendVideoMessage(message, file);
                    }
                }

            }

        }
    }

    /**
     * Ignores text that is blank after trimming and sends the trimmed text. The row, scrolling and
     * sound are handled on the UI thread in onPreExecute, and the send itself runs in the
     * background.
     */
    protected void sendTextMessage(String messageText) {

        if (messageText.trim().length() != 0) {
            final ChatMessage message = createMessage();
            message.messageText = messageText.trim();

            new CAsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    listAdapter.add(message);
                    // A reply does not pull the list to its end when auto-scroll is off; any other
                    // message does.
                    if (isAutoScrollEnable || message.origin == null)
                        chatListView.scrollToEnd();
                    if (soundOut == 0 && !soundOutLoaded) {
                        soundOutLoaded = true;
                        soundOut = soundPool.load(ApplicationContext.getInstance(), R.raw.sound_out, 1);
                    }
                    if (soundOut != 0) {
                        soundPool.play(soundOut, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    chatService.sendMessage(getCurrentChatContext(), message);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Only requests deletion on the server; the local list changes when onMessageDeleted reports
     * it.
     */
    protected void deleteMessage(final ChatMessage message) {
        new CAsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                chatService.deleteMessage(getCurrentChatContext(), message);
                return null;
            }
        }.execute();
    }

    protected void sendRate(final RateChatMessage rateChatMessage) {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.sendRate(getCurrentChatContext(), rateChatMessage);
                return null;
            }
        }.execute();
    }

    /**
     * type is the position chosen in the report spinner.
     */
    protected void reportMessage(final ChatMessage chatMessage, final int type) {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.reportMessage(getCurrentChatContext(), chatMessage, type);
                return null;
            }
        }.execute();

    }

    /**
     * Unlike sendTextMessage, blank entries are skipped but kept texts are sent untrimmed. All
     * rows are added at once on the UI thread, then the sends go out one by one in the background
     * with SEND_BATCH_MESSAGE_INTERVAL between them; an interrupt is only printed and the loop
     * continues.
     */
    protected void sendTextMessageList(List<String> messages) {
        final List<ChatMessage> chatMessages = new ArrayList<>();
        for (String messageText : messages) {
            if (messageText.trim().length() != 0) {
                final ChatMessage message = createMessage();
                message.messageText = messageText;
                chatMessages.add(message);
            }
        }

        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (!chatMessages.isEmpty()) {
                    ChatActivity.this.chatMessages.addAll(chatMessages);
                    if (isAutoScrollEnable)
                        chatListView.scrollToEnd();
                }
                if (soundOut == 0 && !soundOutLoaded) {
                    soundOutLoaded = true;
                    soundOut = soundPool.load(ApplicationContext.getInstance(), R.raw.sound_out, 1);
                }
                if (soundOut != 0) {
                    soundPool.play(soundOut, 1.0f, 1.0f, 1, 0, 1.0f);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (ChatMessage message : chatMessages) {
                    chatService.sendMessage(getCurrentChatContext(), message);
                    try {
                        Thread.sleep(SEND_BATCH_MESSAGE_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Creates an outgoing message in SENDING state. Sender, random value and sent time together
     * identify it later: findReferencedChatMessage and onMessageDeleted match on sender id, random
     * value and sent time. An active reply target is attached as the origin with the REPLY type.
     */
    private ChatMessage createMessage() {
        ChatMessage message;
        message = new ChatMessage();
        message.sender = currentUser;
        message.dateTime = System.currentTimeMillis();
        message.sentTime = message.dateTime;
        message.random = random.nextInt();
        message.senderColor = currentUserColor;
        message.messageStatus = Status.SENDING;
        message.sendingType = SendingType.OUTGOING;
        message.context = getCurrentChatContext();
        if (replyMessage != null) {
            message.origin = replyMessage;
            message.originType = MessageOriginType.REPLY;
        }
        return message;
    }

    protected abstract ChatContext getCurrentChatContext();

    /**
     * Builds voice media (type 64) pointing at the local file and registers its upload under
     * message.hashCode(). Only when registration succeeds is the row added and the upload started;
     * otherwise the voice message is dropped without feedback.
     */
    protected void sendVoiceMessage(File voiceFile, int duration) {
        Media media = new Media();
        media.Info.duration = duration;
        media.Type = 64;
        media.mediaUrl = voiceFile.getAbsolutePath();
        final ChatMessage message = createMessage();
        message.media = media;

        boolean success = mediaController.initiateUploadMediaFileForChat(this, voiceFile, message.hashCode());
        if (success) {
            listAdapter.add(message);
            chatListView.scrollToEnd();
            sendVoiceMessage(message, voiceFile);
        }
    }

    /**
     * Background step: asks for an upload slot of type 64, copies its GUID and id onto the
     * message's media and points the slot at the local file. A null slot makes onPostExecute mark
     * the message NOT_SENT.
     */
    private void sendVoiceMessage(final ChatMessage message, File oldFile) {
        new UploadAndSendMediaTask(message, oldFile, 64) {
            @Override
            protected MediaUploadSlot doInBackground(Void... params) {
                int mediaType = 64;
                MediaUploadSlot slot = chatService.getUploadUri(mediaType);
                if (slot != null) {
                    message.media.mGUID = slot.media.mGUID;
                    message.media.MediaId = slot.media.MediaId;
                    slot.media.mediaUrl = message.media.mediaUrl;
                }
                return slot;
            }
        }.execute();
    }

    /**
     * Same flow as voice for a picked video: the picker's entry becomes the message media, and its
     * file is registered for upload before the row is added.
     */
    protected void sendVideoMessage(Media media) {
        final File videoFile = new File(media.mediaUrl);
        final ChatMessage message = createMessage();
        message.media = media;
        boolean success = mediaController.initiateUploadMediaFileForChat(this, videoFile, message.hashCode());

        if (success) {
            listAdapter.add(message);
            chatListView.scrollToEnd();
            sendVideoMessage(message, videoFile);
        }

    }

    /**
     * Background step for video (type 2), mirroring the voice step.
     */
    private void sendVideoMessage(final ChatMessage message, File oldFile) {
        new UploadAndSendMediaTask(message, oldFile, 2) {
            @Override
            protected MediaUploadSlot doInBackground(Void... params) {
                int mediaType = 2;
                MediaUploadSlot slot = chatService.getUploadUri(mediaType);
                if (slot != null) {
                    message.media.mGUID = slot.media.mGUID;
                    message.media.MediaId = slot.media.MediaId;
                    slot.media.mediaUrl = message.media.mediaUrl;
                }
                return slot;
            }
        }.execute();
    }


    /**
     * Image media takes its size from the bitmap. Unlike voice and video, the row is added before
     * the upload is registered, and no success check gates the send.
     */
    protected void sendImageMessage(final Bitmap bm) {

        Media media = new Media();
        media.Info.width = bm.getWidth();
        media.Info.height = bm.getHeight();
        media.Type = 1;
        final ChatMessage message = createMessage();
        message.media = media;
        listAdapter.add(message);
        chatListView.scrollToEnd();

        mediaController.initiateUploadForChat(this, bm, message.hashCode());
        sendImageMessage(bm, message);

    }

    /**
     * Background step for images: asks for a slot of type 1, copies its ids, stores the bitmap in
     * MediaController and writes a JPEG at quality 90 to the media cache path when it is not
     * cached yet. Storing and caching happen even when no slot came back.
     */
    private void sendImageMessage(final Bitmap bm, final ChatMessage message) {

        new UploadAndSendMediaTask(message, 1) {
            @Override
            protected MediaUploadSlot doInBackground(Void... params) {

                MediaUploadSlot slot = chatService.getUploadUri(1);
                if (slot != null) {
                    message.media.mGUID = slot.media.mGUID;
                    message.media.MediaId = slot.media.MediaId;
                }
                mediaController.store(message.media, bm);
                if (!mediaController.existsInCache(message.media)) {
                    cache();
                }

                return slot;
            }

            // Write failures are only logged; sending carries on either way.
            private void cache() {
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(mediaController.getMediaCachePath(message.media));
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), "Unable to create bitmap cache file.");
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.w(getClass().getSimpleName(), "Unable to close OutputStream");
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows a message dialog. Cancelling calls the click listener with which set to 0, so cancel
     * and button lead to the same action. Back cancels the dialog and, when not cancelable, also
     * runs onBackPressed; touching outside cancels only when cancelable. Showing is skipped while
     * finishing, and runtime errors from show are logged.
     */
    protected void showServiceMessageDialog(String dialogTitle, String dialogText, String buttonText, final boolean cancelable, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder serviceMessageDialogBuilder = new AlertDialog.Builder(ChatActivity.this);
        serviceMessageDialogBuilder
                .setPositiveButton(buttonText, clickListener)
                .setTitle(dialogTitle)
                .setMessage(dialogText)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (clickListener != null) {
                            clickListener.onClick(dialog, 0);
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            dialog.cancel();
                            if (!cancelable) {
                                onBackPressed();
                            }
                            return true;
                        }
                        return false;
                    }
                });
        AlertDialog serviceMessageDialog = serviceMessageDialogBuilder.create();
        serviceMessageDialog.setCanceledOnTouchOutside(cancelable);
        try {
            if (!isFinishing()) {
                serviceMessageDialog.show();
            }
        } catch (RuntimeException e) {
            Log.w("ChatActivity", "An error occurred while processing service message.");
        }
    }


    /**
     * Builds the attach sheet revealed from attachBtn. The exit tag only dismisses; other tags
     * dismiss, prepare directories and run the action directly below API 23 or when storage is
     * permitted. Otherwise storage permission is requested with code 5, or an explanation dialog
     * is shown when a rationale is due.
     */
    protected void createChatAttachView() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.setApplyTopPaddings(false);
        builder.setUseRevealAnimation();
        final ChatAttachView chatAttachView = newChatAttachView();

        chatAttachView.setDelegate(new ChatAttachView.ChatAttachViewDelegate() {
            @Override
            public void didPressedButton(int buttonIndex, String buttonTag) {
                if (buttonTag.equals(getResources().getString(R.string.ChatExitBtn))) {
                    chatAttachViewSheet.dismiss();
                } else {
                    if (chatAttachViewSheet != null) {
                        chatAttachViewSheet.dismissWithButtonClick(buttonIndex);
                    }
                    ApplicationContext.getInstance().prepareDirectories();
                    if (Build.VERSION.SDK_INT < 23) {
                        processSelectedAttach(buttonTag);
                    } else if (ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS)) {
                        processSelectedAttach(buttonTag);
                    } else if (!ApplicationContext.shouldShowRequestPermissionGroup(ChatActivity.this.getActivity(), ApplicationContext.STORAGE_PERMISSIONS)) {
                        requestPermissions(ApplicationContext.STORAGE_PERMISSIONS, 5);
                    } else {
                        ApplicationContext.createPermissionDialog(getActivity(), getString(R.string.app_name), getString(R.string.PermissionNoStorage));
                    }
                }
            }
        });
        builder.setCustomView(chatAttachView);
        builder.setDelegate(new BottomSheet.BottomSheetDelegate() {
            @Override
            public void onRevealAnimationStart(boolean open) {
                chatAttachView.onRevealAnimationStart(open);
            }

            @Override
            public void onRevealAnimationProgress(boolean open, float radius, int x, int y) {
                chatAttachView.onRevealAnimationProgress(open, radius, x, y);
            }

            @Override
            public void onRevealAnimationEnd(boolean open) {
                chatAttachView.onRevealAnimationEnd(open);
            }

            @Override
            public void onOpenAnimationEnd() {
                chatAttachView.onRevealAnimationEnd(true);
            }

            @Override
            public View getRevealView() {
                return attachBtn;
            }
        });
        chatAttachViewSheet = builder.create();
    }

    /**
     * Hook for subclasses to supply their own attach view.
     */
    protected ChatAttachView newChatAttachView() {
        return new ChatAttachView(this);
    }

    /**
     * Compares the tag with localized button labels; a tag that matches none is ignored.
     */
    protected void processSelectedAttach(String buttonTag) {
        if (buttonTag.equals(getString(R.string.ChatCamera))) {
            sendImageFromCamera();
        } else if (buttonTag.equals(getString(R.string.ChatGallery))) {
            sendImageFromGallery();
        } else if (buttonTag.equals(getString(R.string.ChatVideo))) {
            sendVideoFromGallery();
        } else if (buttonTag.equals(getString(R.string.ChatCamcorder))) {
            sendVideoFromCamera();
        } else if (buttonTag.equals(getString(R.string.AttachAudio))) {
            sendAudioFile();
        } else if (buttonTag.equals(getString(R.string.ChatDocument))) {
            sendDocument();
        } else if (buttonTag.equals(getString(R.string.AttachContact))) {
            sendContact();
        } else if (buttonTag.equals(getString(R.string.ChatLocation))) {
            sendLocation();
        }
    }

    /**
     * Empty hooks for attach types this class does not handle itself.
     */
    protected void sendLocation() {

    }

    protected void sendContact() {

    }

    protected void sendDocument() {

    }

    protected void sendAudioFile() {

    }

    /**
     * Single video from the gallery; needs storage permission and shows an explanation dialog
     * without it.
     */
    protected void sendVideoFromGallery() {
        if (ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS)) {

            mediaPicker = MediaPicker.from(this)
                    .setMaxSelection(1)
                    .video()
                    .camera(false)
                    .gallery(true)
                    .apply()
                    .build();
            mediaPicker.getResult(onResultDeliveredListener);
        } else {
            ApplicationContext.createPermissionDialog(getActivity(), getString(R.string.app_name), getString(R.string.PermissionNoStorage));

        }
    }

    protected void sendVideoFromCamera() {
        mediaPicker = MediaPicker.from(this)
                .setMaxSelection(1)
                .video()
                .camera(true)
                .gallery(false)
                .apply()
                .build();
        mediaPicker.getResult(onResultDeliveredListener);
    }

    /**
     * Up to ten gallery images; the picker listener sends each selected one as its own message.
     */
    protected void sendImageFromGallery() {

        mediaPicker = MediaPicker.from(this)
                .setMaxSelection(10)
                .image()
                .gallery(true)
                .camera(false)
                .apply()
                .build();
        mediaPicker.getResult(onResultDeliveredListener);
    }

    protected void sendImageFromCamera() {
        mediaPicker = MediaPicker.from(this)
                .setMaxSelection(1)
                .image()
                .camera(true)
                .gallery(false)
                .apply()
                .build();
        mediaPicker.getResult(onResultDeliveredListener);

    }


    /**
     * A result the picker accepts ends its session; everything else goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mediaPicker != null && mediaPicker.processActivityResult(requestCode, resultCode, data)) {
            mediaPicker = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Storage permission (code 5) only prepares directories and asks the user to try again,
     * without repeating the attach or save action. Audio permission (code 8) unlocks the recorder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationContext.getInstance().prepareDirectories();
                Toast.makeText(ChatActivity.this, "لطفا مجددا تلاش نمایید.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordVoiceView.setPermissionGranted();
            }
        }
    }

    /**
     * Opens the attach sheet through showDialog, which tracks it as the visible dialog.
     */
    public void showAttachView(View v) {
        showDialog(chatAttachViewSheet, false);
    }

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, false);
    }

    /**
     * Opens a dialog that closes on outside touch and tracks it in visibleDialog until dismissed;
     * any exception while showing is printed and null returned.
     */
    public Dialog showDialog(Dialog dialog, boolean allowInTransition) {
        try {
            visibleDialog = dialog;
            visibleDialog.setCanceledOnTouchOutside(true);
            visibleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    visibleDialog = null;
                }
            });
            visibleDialog.show();
            return visibleDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Activity getActivity() {
        return this;
    }


    /**
     * Shows or hides the emoji panel, a separate non-focusable application-panel window anchored
     * bottom-left, so typing focus stays in chatTxt. The panel and its window parameters are
     * created on first use. Its height is the last known keyboard height, read from the kbd_height
     * preference with 200 dp as default. The window is removed and added again to apply the size,
     * and with the keyboard hidden the root layout gets bottom padding of the same height so
     * content sits above the panel.
     */
    private void showEmojiPopup(boolean show) {
        showingEmoji = show;
        if (show) {
            if (emojiView == null) {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(false, getActivity());

                emojiView.setListener(new EmojiView.Listener() {
                    // Deletes through a key event so the text box handles the cursor position;
                    // with nothing to delete it returns false.
                    public boolean onBackspace() {
                        if (chatTxt.length() == 0) {
                            return false;
                        }
                        chatTxt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return true;
                    }

                    // Inserts the rendered emoji at the cursor, clamped to 0, and moves the cursor
                    // past it.
                    public void onEmojiSelected(String symbol) {
                        int i = chatTxt.getSelectionEnd();
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = EmojiV2.replaceEmoji(symbol, chatTxt.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                            chatTxt.setText(chatTxt.getText().insert(i, localCharSequence));
                            int j = i + localCharSequence.length();
                            chatTxt.setSelection(j, j);
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "Error showing emoji");
                        }
                    }
                });
                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            if (keyboardHeight <= 0) {
                keyboardHeight = Integer.valueOf(app
                        .getFromPreferences("kbd_height",
                                String.valueOf(AndroidUtilities.dp(200)), false));
            }
            int currentHeight = keyboardHeight;
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;
            try {
                if (emojiView.getParent() != null) {
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
            try {
                wm.addView(emojiView, windowLayoutParams);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
                return;
            }

            if (!keyboardVisible && sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
            }
        } else {
            if (emojiButton != null) {
                emojiButton.setImageResource(R.drawable.ic_msg_panel_smiles);
            }
            removeEmojiWindow();
            if (sizeNotifierRelativeLayout != null) {
                // Padding is cleared on a posted step, after the panel window has been removed.
                sizeNotifierRelativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Performs the same steps as showEmojiPopup, including setting showingEmoji.
     */
    private void showRecordPanel(boolean show) {
        showingEmoji = show;
        if (show) {
            if (emojiView == null) {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(false, getActivity());

                emojiView.setListener(new EmojiView.Listener() {
                    public boolean onBackspace() {
                        if (chatTxt.length() == 0) {
                            return false;
                        }
                        chatTxt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return true;
                    }

                    public void onEmojiSelected(String symbol) {
                        int i = chatTxt.getSelectionEnd();
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = EmojiV2.replaceEmoji(symbol, chatTxt.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                            chatTxt.setText(chatTxt.getText().insert(i, localCharSequence));
                            int j = i + localCharSequence.length();
                            chatTxt.setSelection(j, j);
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "Error showing emoji");
                        }
                    }
                });
                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            if (keyboardHeight <= 0) {
                keyboardHeight = Integer.valueOf(app
                        .getFromPreferences("kbd_height",
                                String.valueOf(AndroidUtilities.dp(200)), false));
            }
            int currentHeight = keyboardHeight;
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;
            try {
                if (emojiView.getParent() != null) {
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
            try {
                wm.addView(emojiView, windowLayoutParams);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
                return;
            }

            if (!keyboardVisible && sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
            }
        } else {
            if (emojiButton != null) {
                emojiButton.setImageResource(R.drawable.ic_msg_panel_smiles);
            }
            removeEmojiWindow();
            if (sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Back first leaves selection mode, then closes the emoji panel, and only then leaves the
     * screen; an IllegalStateException from the superclass falls back to finish.
     */
    @Override
    public void onBackPressed() {
        if (selectMode)
            switchToNormalMode();
        else if (showingEmoji) {
            showEmojiPopup(false);
        } else
            try {
                super.onBackPressed();
            } catch (IllegalStateException ie) {
                super.finish();
                Log.w("ChatActivity", "onBackPressed illegalState.");
            }

    }

    /**
     * Removes the panel window if it is attached; errors are logged.
     */
    private void removeEmojiWindow() {
        if (emojiView == null)
            return;
        try {
            if (emojiView.getParent() != null) {
                WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(emojiView);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());

        }
    }

    public void hideEmojiPopup() {
        if (showingEmoji) {
            showEmojiPopup(false);
        }
    }

    public boolean isEmojiPopupShowing() {
        return showingEmoji;
    }

    /**
     * Handles CallbackCenter events while in the foreground. Network or server loss resets the
     * subscription flags and cancels subscription retries; a successful handshake starts the
     * parser and subscribes unless pending or accepted. Message actions are posted to the main
     * handler and, where the event's message carries a context, handled only when it is this chat.
     */
    @Override
    public synchronized void callback(int key, Object... params) {
        if (key == networkDisconnected) {
            subscribed = false;
            subscribing = false;
            updateChatStatus(STATUS_WAITING_FOR_NETWORK);
            ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
        } else if (key == liveServerConnecting) {
            updateChatStatus(STATUS_CONNECTING);
        } else if (key == networkConnected) {
            updateChatStatus(STATUS_CONNECTING);
        } else if (key == successfulHandshake) {
            updateChatStatus(STATUS_CONNECTED);
            if (!messageParser.isRunning()) {
                messageParser.start();
            }
            if (!subscribed && !subscribing) {
                updateChatStatus(STATUS_SUBSCRIBING);
                subscribe();
            }
        } else if (key == failureHandshake) {
            updateChatStatus(STATUS_HANDSHAKE_FAILED);
        } else if (key == liveServerDisconnected) {
            subscribed = false;
            subscribing = false;
            updateChatStatus(STATUS_DISCONNECTED);
            ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
        } else if (key == emojiDidLoaded) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (emojiView != null) {
                        emojiView.invalidateViews();
                    }
                    if (chatListView != null) {
                        chatListView.invalidate();
                    }
                }
            });
        } else if (key == ChatMessage_toDelete) {
            final ChatMessage message = (ChatMessage) params[0];

            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ChatContext context = message.context;
                    if (isInCurrentContext(context)) {
                        deleteMessage(message);
                    }
                }
            });
        } else if (key == ChatMessage_toReply) {
            // Prepares a reply: clears the back-scroll stack, shows the reply bar with the quoted
            // message's kind, focuses the text box and opens the keyboard, toggling it when
            // hidden. Setting replyMessage makes createMessage attach the origin until the bar is
            // closed or a message is sent.
            final ChatMessage origin = (ChatMessage) params[0];
            ChatContext context = origin.context;
            if (isInCurrentContext(context)) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        backScrollQueue.clear();
                        replyLayoutContainer.setVisibility(View.VISIBLE);
                        chatTxt.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (keyboardVisible)
                            imm.showSoftInput(chatTxt, InputMethodManager.SHOW_IMPLICIT);
                        else
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                        replyLayout
                                .setSelfOrigin(true)
                                .setText(origin.messageText != null)
                                .setImage(origin.media != null && (origin.media.Type == 1))
                                .setVoice(origin.media != null && (origin.media.Type == 64))
                                .setVideo(origin.media != null && (origin.media.Type == 2))
                                .create();
                        replyLayout.bind(origin);
                        replyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateToMessage(origin);
                            }
                        });
                        replyMessage = origin;
                        replyCloseBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replyLayoutContainer.setVisibility(View.GONE);
                                replyMessage = null;
                            }
                        });
                    }
                });
            }
        } else if (key == ChatMessage_toReport) {
            // Offers the report reasons in a dialog spinner; the chosen position is sent as the
            // report type.
            final ChatMessage message = (ChatMessage) params[0];
            ChatContext context = message.context;
            if (isInCurrentContext(context)) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<>(ChatActivity.this,
                                        R.layout.spinner_item,
                                        R.id.text1,
                                        getResources().getStringArray(R.array.report_message_array));
                        final Spinner sp = new Spinner(ChatActivity.this, Spinner.MODE_DIALOG);
                        sp.setAdapter(adapter);
                        FrameLayout container = new FrameLayout(ChatActivity.this);

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(0));
                        sp.setLayoutParams(lp);
                        container.addView(sp);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.report))
                                .setView(container)
                                .setPositiveButton("ارسال گزارش", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportMessage(message, sp.getSelectedItemPosition());
                                    }
                                })
                                .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                });

            }
        } else if (key == ChatMessage_toResend) {
            final ChatMessage message = (ChatMessage) params[0];
            ChatContext context = message.context;
            if (isInCurrentContext(context)) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resendMessage(message);
                    }
                });
            }
        } else if (key == ChatMessage_toSaveInGallery) {
            // Same permission gating as the attach sheet before saving the media to the gallery.
            final ChatMessage message = (ChatMessage) params[0];
            ChatContext context = message.context;
            if (isInCurrentContext(context) && message.media != null) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT < 23) {
                            saveInGallery(message.media);
                        } else if (ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS)) {
                            saveInGallery(message.media);
                        } else if (!ApplicationContext.shouldShowRequestPermissionGroup(ChatActivity.this.getActivity(), ApplicationContext.STORAGE_PERMISSIONS)) {
                            requestPermissions(ApplicationContext.STORAGE_PERMISSIONS, 5);
                        } else {
                            ApplicationContext.createPermissionDialog(getActivity(), getString(R.string.app_name), getString(R.string.PermissionNoStorage));
                        }
                    }
                });
            }
        } else if (key == ChatMessage_openMediaDialog) {
            final ChatMessage message = (ChatMessage) params[0];
            ChatContext context = message.context;
            if (isInCurrentContext(context) && message.media != null) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openMediaDialog(message);
                    }
                });
            }
        } else if (key == ChatMessage_toNavigate) {
            // Jumps to the quoted message and remembers where the user came from. Example: M2
            // quotes M1, which quotes M0. Tapping the quote in M2 pushes M2; tapping the quote in
            // M1 keeps M2 because M2's origin is M1, then pushes M1. The floating button then
            // returns to M1, then to M2. A tap outside such a chain clears the stack first.
            final ChatMessage message = (ChatMessage) params[0];
            final ChatMessage destMessage = message.origin;
            ChatContext context = message.context;
            if (isInCurrentContext(context)) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = navigateToMessage(destMessage);
                        if (result) {
                            if (!backScrollQueue.isEmpty() && !backScrollQueue.peek().origin.equals(message)) {
                                backScrollQueue.clear();
                            }
                            if (backScrollQueue.isEmpty() || message != backScrollQueue.peek()) {
                                backScrollQueue.push(message);
                            }
                        }
                    }
                });
            }
        } else if (key == ChatMessage_selected) {
            // Adds the message to the selection, entering selection mode with the first one, and
            // shows the count.
            final ChatMessage chatMessage = (ChatMessage) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (selectedListLock) {
                        selectedMessages.add(chatMessage);
                        if (!selectMode)
                            switchToSelectMode();
                        selectedCount.setText(Utils.persianNumbers(String.valueOf(selectedMessages.size())));
                    }
                }
            });
        } else if (key == ChatMessage_deselected) {
            // Removing the last selected message leaves selection mode.
            final ChatMessage chatMessage = (ChatMessage) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (selectedListLock) {
                        selectedMessages.remove(chatMessage);
                        if (selectedMessages.isEmpty())
                            switchToNormalMode();
                        else
                            selectedCount.setText(Utils.persianNumbers(String.valueOf(selectedMessages.size())));
                    }
                }
            });
        } else if (key == RateChatMessage_toSend) {
            final RateChatMessage rateChatMessage = (RateChatMessage) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ChatContext context = rateChatMessage.context;
                    if (isInCurrentContext(context)) {
                        sendRate(rateChatMessage);
                    }
                }
            });
        }
    }

    /**
     * Only media with the video bit set are opened. Up to API 16 an external viewer is asked to
     * play the local file as video/mp4, with a toast when none exists; later versions use the
     * in-app video dialog.
     */
    private void openMediaDialog(ChatMessage message) {
        Media media = message.media;
        if ((media.Type & 2) != 0) {
            if (Build.VERSION.SDK_INT <= 16) {
                Uri videoUrl = Uri.parse(ApplicationContext.getInstance().getLocalPath(media));
                Intent intent = new Intent(Intent.ACTION_VIEW, videoUrl);
                intent.setDataAndType(videoUrl, "video/mp4");
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else {
                    Toast.makeText(ChatActivity.this, "امکان پخش وجود ندارد!", Toast.LENGTH_SHORT).show();
                }
            } else {
                MediaWrapper wrapper = new MediaWrapper();
                wrapper.media = media;
                wrapper.title = "کلیپ تصویری";
                wrapper.caption = "";
                VideoViewDialog dialog = new VideoViewDialog(this, wrapper);
                dialog.show();
            }
        }
    }

    /**
     * Ends a request that returned nothing. An empty initial load still goes through
     * newMessageListReceived to settle the list and loaders, then marks the screen initialized.
     * Empty older or newer pages, accepted only once the request reached LOADING, hide their
     * loader, and an empty newer page also sets the status to updated.
     */
    @Override
    public void onEmptyMessageListReceived() {
        if (lastRequestKey == INIT_MESSAGES &&
                (requestState == REQUEST_STATE_LOADING || requestState == REQUEST_STATE_INITIATED)) {
            requestState = REQUEST_STATE_FINISHED;
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    newMessageListReceived(new ArrayList<ChatMessage>());
                    if (!initiated)
                        updateChatStatus(STATUS_MESSAGES_INITIATED);
                    else
                        updateChatStatus(STATUS_MESSAGES_UPDATED);
                    initiated = true;
                }
            });


        } else if (lastRequestKey == LOAD_OLDER_MESSAGES && requestState == REQUEST_STATE_LOADING) {
            requestState = REQUEST_STATE_FINISHED;

            topOnDemandLoading.visible = false;
            topOnDemandLoading.inProgress = false;
            listAdapter.notifyItemChanged(0);
        } else if (lastRequestKey == LOAD_NEWER_MESSAGES && requestState == REQUEST_STATE_LOADING) {
            requestState = REQUEST_STATE_FINISHED;

            bottomOnDemandLoading.visible = false;
            bottomOnDemandLoading.inProgress = false;
            listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
            updateChatStatus(STATUS_MESSAGES_UPDATED);
        }
    }

    /**
     * Prepares colors and media for every received message, merges a non-empty list and runs the
     * after-insert hook on each message. The status becomes initiated the first time and updated
     * afterwards, and the screen counts as initialized from then on.
     */
    @Override
    public void onMessageListReceived(List<ChatMessage> messages) {
        int i;
        for (i = messages.size() - 1; i >= 0; i--) {
            final ChatMessage message = messages.get(i);
            preInsertPrepare(message);
        }

        if (!messages.isEmpty()) {
            newMessageListReceived(messages);
            for (i = messages.size() - 1; i >= 0; i--) {
                final ChatMessage message = messages.get(i);
                afterInsertPrepare(message);
            }
        }

        if (!initiated)
            updateChatStatus(STATUS_MESSAGES_INITIATED);
        else
            updateChatStatus(STATUS_MESSAGES_UPDATED);
        initiated = true;
    }

    /**
     * Any response ends the pending state, so a retry still scheduled does nothing unless a new
     * request has started. OK, compared without case, counts as success and leads to message
     * loading; anything else, including null, is a failure, and null also shows a toast.
     */
    @Override
    public void onSubscribeResponse(String result) {
        subscribing = false;
        if (result != null) {
            ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
            if (!result.equalsIgnoreCase("OK")) {
                updateChatStatus(STATUS_SUBSCRIBE_FAILED);
            } else {
                updateChatStatus(STATUS_SUBSCRIBE_SUCCESSFUL);
                onSuccessfulSubscribe();
            }
        } else {
            updateChatStatus(STATUS_SUBSCRIBE_FAILED);
            Toast.makeText(ChatActivity.this, "خطای نامشخص", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the first message with the same sender id, random value and sent time. If it was the
     * first unseen message, the next message takes its place and the count drops by one, or the
     * unseen state clears when it was the last. A voice message that is playing is stopped, and
     * the message leaves both the list and the selection.
     */
    @Override
    public void onMessageDeleted(User sender, int random, long sentTime) {
        List<ChatMessage> messageList = chatMessages.getChatMessages();
        for (int i = 0; i < messageList.size(); i++) {
            ChatMessage message = messageList.get(i);
            if (message.sender.UserId != sender.UserId || message.random != random || message.sentTime != sentTime) {
                continue;
            }

            if (message == firstNewMessage) {
                if (i + 1 < messageList.size()) {
                    firstNewMessage = messageList.get(i + 1);
                    newMessageCount--;
                    updateShowNewMsgBadge(newMessageCount);
                } else {
                    firstNewMessage = null;
                    newMessageCount = 0;
                    newMsgBadge.setVisibility(View.GONE);
                    chatListView.setForceShowFab(false);
                }
            }
            if (message.media != null && message.media.Type == 64 &&
                    VoicePlayer.getInstance().isPlaying(message.media)) {
                VoicePlayer.getInstance().stop();
            }
            chatMessages.remove(message);
            synchronized (selectedListLock) {
                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message);
                    if (selectedMessages.size() > 0) {
                        selectedCount.setText(Utils.persianNumbers(String.valueOf(selectedMessages.size())));
                    } else {
                        switchToNormalMode();
                    }
                }
            }
            break;
        }
    }

    /**
     * Marks the matching local copy as SENT and refreshes its row.
     */
    @Override
    public void onMessageSent(ChatMessage message) {
        final ChatMessage realMessageLocation = findReferencedChatMessage(message);
        listAdapter.notifyItemChanged(chatMessages.indexOf(realMessageLocation));
    }

    /**
     * A message arriving while the last status is still connecting shows that the link works, so
     * the status moves to loaded.
     */
    @Override
    public void onMessageReceived(ChatMessage message) {
        if (last_status == STATUS_CONNECTING) {
            if (initiated)
                updateChatStatus(STATUS_MESSAGES_UPDATED);
            else
                updateChatStatus(STATUS_MESSAGES_INITIATED);
        }
        preInsertPrepare(message);
        newMessageReceived(message);
        afterInsertPrepare(message);
    }

    @Override
    public void onServiceMessageReceived(ChatServiceMessage message) {

    }

    @Override
    public void onUserKicked(ChatServiceMessage message) {

    }

    @Override
    public void onMessageSeen(User seenerUser, long id, int random) {


    }

    /**
     * Outside the hidden-status period every matching row is marked NOT_SENT and refreshed. During
     * it the message is queued once for an automatic resend after the next subscription.
     */
    @Override
    public void onMessageMessageNotSent(ChatMessage message) {
        if (!sooskiState) {
            toResendMessages.remove(message);
            for (ChatMessage msg : chatMessages.getChatMessages()) {
                if (msg.equals(message)) {
                    msg.messageStatus = Status.NOT_SENT;
                    listAdapter.notifyItemChanged(chatMessages.indexOf(msg));
                }
            }
        } else {
            if (!toResendMessages.contains(message)) {
                toResendMessages.add(message);
            }
        }
    }

    /**
     * Scrolls to the message if it is loaded; otherwise shows a not-found toast and returns false.
     */
    private boolean navigateToMessage(ChatMessage message) {
        int destPosition = chatMessages.indexOf(message);
        boolean result;
        if (destPosition != -1) {
            result = true;
            chatListView.scrollToPosition(destPosition);
        } else {
            result = false;
            Toast.makeText(ChatActivity.this, "پیام مورد نظر یافت نشد.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Searches from the newest message for an outgoing SENDING one with the same random value,
     * sender id and sent time, marks it SENT and returns it; null when none matches.
     */
    private ChatMessage findReferencedChatMessage(ChatMessage ref) {
        ChatMessage refMessage = null;
        List<ChatMessage> messageList = chatMessages.getChatMessages();
        for (int i = messageList.size() - 1; i >= 0; i--) {
            ChatMessage message = messageList.get(i);
            if (message.sendingType != SendingType.OUTGOING) {
                continue;
            }
            if (message.messageStatus != Status.SENDING) {
                continue;
            }
            if (message.random != ref.random) {
                continue;
            }
            if (message.sender.UserId != ref.sender.UserId) {
                continue;
            }
            if (message.sentTime != ref.sentTime) {
                continue;
            }
            message.messageStatus = Status.SENT;
            refMessage = message;
            break;
        }
        return refMessage;
    }

    private void saveInGallery(Media media) {
        mediaController.downloadToGallery(getActivity(), media, new DownloadCallback() {
            @Override
            public void downloadStarted() {

            }

            @Override
            public void downloadProgress(int progress) {

            }

            @Override
            public void downloadCompleted() {
                Toast.makeText(getActivity(), "در گالری ذخیره شد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void downloadFailed() {
                Toast.makeText(getActivity(), "دانلود ناموفق", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Assigns display colors to the message and to a quoted origin, and starts media lookups for
     * both.
     */
    protected void preInsertPrepare(ChatMessage message) {
        message.senderColor = getUserColor(message);
        if (message.origin != null) {
            message.origin.senderColor = getUserColor(message.origin);
            if (message.origin.media != null) {
                getMediaAndNotifyList(message.origin.media);
            }
        }
        if (message.media != null) {
            getMediaAndNotifyList(message.media);
        }
    }

    /**
     * Color precedence: the role's color, then the group admin color, then the expert color, then
     * the seeded color of the sender id.
     */
    private int getUserColor(ChatMessage message) {
        int color;
        if (message.senderRole != null) {
            color = message.senderRole.color;
        } else if (message.userType == UserType.GROUP_ADMIN) {
            color = ContextCompat.getColor(this, R.color.groupAdmin);
        } else if (message.userType == UserType.EXPERT) {
            color = ContextCompat.getColor(this, R.color.expert);
        } else {
            color = getRandomColor(message.sender.UserId);
        }
        return color;
    }

    /**
     * Copies a resolved URL from mediaUrlMap onto the media, which leaves mediaUrl null when none
     * is cached. A lookup starts only when no URL is cached and none is running for this MediaId.
     * The result keeps the source's size, dimensions and duration, replaces the media of each
     * message with that id, or else of its quoted origin, and refreshes those rows; the URL is
     * cached when a quoted origin matched. The task entry is removed even when the result is null,
     * so a later call can try again.
     */
    protected void getMediaAndNotifyList(final Media srcMedia) {

        if ((srcMedia.mediaUrl = mediaUrlMap.get(srcMedia.MediaId)) == null &&
                loadMediaTask.get(srcMedia.MediaId) == null) {
            CAsyncTask<Media, Void, Media> task = new CAsyncTask<Media, Void, Media>() {
                @Override
                protected Media doInBackground(Media... params) {
                    return chatService.getMediaById(params[0].MediaId, params[0].mGUID);
                }

                @Override
                protected void onPostExecute(Media media) {
                    super.onPostExecute(media);
                    if (media != null) {
                        media.Info.height = srcMedia.Info.height;
                        media.Info.width = srcMedia.Info.width;
                        media.Info.duration = srcMedia.Info.duration;
                        media.Info.size = srcMedia.Info.size;
                        for (int i = chatMessages.size() - 1; i >= 0; i--) {
                            ChatElement element = chatMessages.get(i);
                            if (element instanceof ChatMessage) {
                                ChatMessage msg = (ChatMessage) element;
                                if (msg.media != null && msg.media.MediaId == media.MediaId) {
                                    msg.media = media;
                                    listAdapter.notifyItemChanged(i);
                                } else if (msg.origin != null && msg.origin.media != null && msg.origin.media.MediaId == media.MediaId) {
                                    msg.origin.media = media;
                                    mediaUrlMap.put(srcMedia.MediaId, media.mediaUrl);
                                    listAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                    loadMediaTask.remove(srcMedia.MediaId);
                }
            };
            loadMediaTask.put(srcMedia.MediaId, task);
            task.execute(srcMedia);
        }
    }

    /**
     * Hook run after a message has been merged into the list.
     */
    protected void afterInsertPrepare(ChatMessage message) {
    }

    /**
     * Merges a received list according to lastRequestKey, first dropping messages already present;
     * the caller's list is changed in place.
     */
    protected void newMessageListReceived(List<ChatMessage> messages) {
        messages.removeAll(chatMessages.getChatMessages());
        requestState = REQUEST_STATE_FINISHED;
        if (lastRequestKey == INIT_MESSAGES) {
            // Initial load: the list is rebuilt from the received messages followed by the local
            // ones, in that order. The top loader stays visible only with at least 26 messages,
            // one more than topOnDemandLoadingRemaining, so 20 hide it and 30 show it. The
            // floating date is updated on a posted step, after the list has scrolled to its end.
            messages.addAll(chatMessages.getChatMessages());
            chatMessages.clear();


            if (messages.isEmpty()) {
                topOnDemandLoading.visible = false;
            } else {
                topOnDemandLoading.visible = !(messages.size() < topOnDemandLoadingRemaining + 1);
            }
            topOnDemandLoading.inProgress = false;
            bottomOnDemandLoading.inProgress = false;
            bottomOnDemandLoading.visible = false;
            chatMessages.addAll(messages);
            listAdapter.notifyDataSetChanged();


            chatListView.scrollToEnd();
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) chatListView.getLayoutManager();
                    updateDateCell(layoutManager.findFirstVisibleItemPosition(), 1);
                }
            });
        } else if (lastRequestKey == LOAD_OLDER_MESSAGES) {
            // Older page: messages go in front, and the top loader stays only if the page brought
            // something.
            int count = messages.size();
            if (count > 0) {
                topOnDemandLoading.visible = true;
            } else {
                topOnDemandLoading.visible = false;
            }
            topOnDemandLoading.inProgress = false;
            bottomOnDemandLoading.visible = false;
            chatMessages.addAll(0, messages);

        } else if (lastRequestKey == LOAD_NEWER_MESSAGES) {
            // Newer page: outside the hidden-status period the button and badge announce the
            // arrivals, a sound plays, and the list is marked as not at its end so the button
            // stays. A page with nothing new disables bottom loading until the next successful
            // subscription.
            int count = messages.size();
            if (count > 0) {
                if (!sooskiState) {
                    fab.show();
                    if (firstNewMessage == null) {
                        firstNewMessage = messages.get(0);
                    }
                    newMessageCount += count;
                    chatListView.setForceShowFab(true);
                    updateShowNewMsgBadge(newMessageCount);
                    chatListView.setEndOfList(false);

                    if (soundIn == 0 && !soundInLoaded) {
                        soundInLoaded = true;
                        soundIn = soundPool.load(ApplicationContext.getInstance(), R.raw.sound_in, 1);
                    }
                    if (soundIn != 0) {
                        soundPool.play(soundIn, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            } else {
                bottomOnDemandLoadingEnabled = false;
            }
            bottomOnDemandLoading.visible = false;
            bottomOnDemandLoading.inProgress = false;
            topOnDemandLoading.visible = false;
            chatMessages.addAll(messages);
        }
        // Refreshes the two loader rows at the ends after every kind of merge.
        listAdapter.notifyItemChanged(0);
        listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
    }


    /**
     * List of chat elements: the top loader, messages interleaved with date headers, and the bottom loader.
     */
    protected final class ChatElementList extends ArrayList<ChatElement> {
        /**
         * The loader rows stay first and last: the constructor and clear place them through super,
         * and message inserts never go past the bottom loader.
         */
        private ChatTopOnDemandLoading topOnDemandLoading;
        private ChatBottomOnDemandLoading bottomOnDemandLoading;
        /**
         * Messages only, in display order; message positions taken by add and addAll index this
         * list, not the element list.
         */
        private List<ChatMessage> chatMessages = new ArrayList<>();

        public ChatElementList(ChatTopOnDemandLoading topOnDemandLoading,
                               ChatBottomOnDemandLoading bottomOnDemandLoading) {
            this.topOnDemandLoading = topOnDemandLoading;
            this.bottomOnDemandLoading = bottomOnDemandLoading;
            // super.add bypasses the override, which accepts only messages.
            super.add(topOnDemandLoading);
            super.add(bottomOnDemandLoading);
        }

        /**
         * Appends after the last message, just above the bottom loader.
         */
        @Override
        public boolean add(ChatElement object) {
            add(size(), object);
            return true;
        }

        /**
         * Walks the current stack from its second frame and returns the first class name that does
         * not start with java.lang.Thread, or null.
         */
        private String getCallerClassName() {
            StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
            for (int i = 1; i < stElements.length; i++) {
                StackTraceElement ste = stElements[i];
                if (ste.getClassName().indexOf("java.lang.Thread") != 0) {
                    return ste.getClassName();
                }
            }
            return null;
        }

        /**
         * Element-level inserts are allowed only at the very end or the very front and become
         * message-level inserts; any other position, or a non-message, throws
         * UnsupportedOperationException.
         */
        @Override
        public void add(int location, ChatElement object) {
            if (!(object instanceof ChatMessage))
                throw new UnsupportedOperationException();
            ChatMessage message = (ChatMessage) object;
            if (location == size()) {
                add(chatMessages.size(), message);
            } else if (location == 0) {
                add(0, message);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Inserts a message at a message position, 0 for the front or the message count for the
         * end, adding a date row when no row of its day is adjacent. Prepending a message of an
         * older day to [loader, D1, m] steps back before D1 and gives [loader, D0, new, D1, m].
         * Returns where the first element went, how many were added and a date row that must be
         * removed afterwards.
         */
        public InsertionResult add(int location, ChatMessage msg) {

            final ChatDate date = new ChatDate();
            date.date = new Date(msg.dateTime);
            int i = getIndex(location);
            int dateIndex = findDateIndex(i, date);
            int insertionCount = 1;
            if (dateIndex < 0) {
                // Without a same-day row nearby and with a row of another day right above, the
                // message must go before that row so it does not join the wrong day.
                ChatElement element = get(i - 1);
                if (element instanceof ChatDate && !Utils.isEqualsDateOnly(((ChatDate) element).date, date.date)) {
                    i--;
                    dateIndex = findDateIndex(i - 1, date);
                }
            }
            super.add(i, msg);
            chatMessages.add(location, msg);
            ChatElement infoRemovedElements = null;
            if (dateIndex < 0) {
                super.add(i, date);
                insertionCount++;
            } else if (dateIndex > i - 1) {
                // The same date header exists below: insert a new one here and mark the old one for removal
                ChatDate removedDate = (ChatDate) get(dateIndex + 1);
                // The old row sits one further down because the message was just inserted above
                // it.
                infoRemovedElements = removedDate;
                removedDate.removed = true;
                super.add(i, date);
                insertionCount++;
            }

            return new InsertionResult(i, insertionCount, infoRemovedElements);
        }

        /**
         * Looks upward from index to the nearest date row and returns it if it has the same day; a
         * row of another day, or one marked removed, ends that side. The same is done downward,
         * and -1 means neither neighbouring row matches.
         */
        private int findDateIndex(int index, ChatDate date) {
            int i;
            ChatDate d;
            for (i = index; i >= 0; i--) {
                ChatElement element = get(i);
                if (!(element instanceof ChatDate)) {
                    continue;
                }
                d = (ChatDate) element;
                if (d.removed) {
                    break;
                }
                if (Utils.isEqualsDateOnly(d.date, date.date)) {
                    return i;
                } else {
                    break;
                }
            }
            for (i = index; i < size(); i++) {
                ChatElement element = get(i);
                if (!(element instanceof ChatDate)) {
                    continue;
                }
                d = (ChatDate) element;
                if (d.removed) {
                    break;
                }
                if (Utils.isEqualsDateOnly(d.date, date.date)) {
                    return i;
                } else {
                    break;
                }
            }
            return -1;
        }

        /**
         * Maps a message position to an element index: the end maps to the bottom loader's index,
         * so inserts land just above it; any other position maps to the message now there.
         */
        private int getIndex(int location) {
            int i;
            if (chatMessages.size() == location) {
                i = size() - 1;
            } else {
                ChatMessage msg = chatMessages.get(location);
                i = indexOf(msg);
            }
            return i;
        }

        @Override
        public boolean addAll(Collection<? extends ChatElement> collection) {
            addAll(chatMessages.size(), collection);
            return collection.isEmpty();
        }

        /**
         * Inserts the messages one by one at increasing positions, so they keep their order. The
         * reported range widens to the top when prepending and to the last element when appending,
         * and date rows replaced during the inserts are removed afterwards, each with its own
         * notification. Every element is cast to ChatMessage.
         */
        @Override
        public boolean addAll(int location, Collection<? extends ChatElement> collection) {
            boolean result = false;
            if (!collection.isEmpty()) {
                final int size = chatMessages.size();
                int loc = location;
                int startIndex = -1;
                int endIndex = -1;
                List<ChatElement> removedElements = new ArrayList<>();
                for (ChatElement element : collection) {
                    ChatMessage message = (ChatMessage) element;
                    InsertionResult insertionResult = add(loc, message);
                    endIndex = insertionResult.firstAddedIndex + insertionResult.addedCount - 1;
                    if (startIndex == -1)
                        startIndex = insertionResult.firstAddedIndex;
                    if (insertionResult.infoRemovedElements != null) {
                        removedElements.add(insertionResult.infoRemovedElements);
                    }
                    ++loc;
                }
                if (location == 0) {
                    startIndex = 0;
                }
                if (location == size) {
                    endIndex = size() - 1;
                }
                listAdapter.notifyItemRangeInserted(startIndex, endIndex - startIndex);
                for (ChatElement element : removedElements) {
                    remove(element);
                }
                result = collection.isEmpty();
            }
            return result;
        }

        /**
         * Restores the two loader rows and empties the message list, so a cleared list keeps its
         * shape.
         */
        @Override
        public void clear() {
            super.clear();
            super.add(topOnDemandLoading);
            super.add(bottomOnDemandLoading);
            chatMessages.clear();
        }

        @Override
        public int indexOf(Object object) {
            return super.indexOf(object);
        }

        /**
         * Only message positions may be removed by index; the cast fails for other rows.
         */
        @Override
        public ChatElement remove(int location) {
            ChatMessage object = (ChatMessage) get(location);
            if (!remove(object))
                throw new RuntimeException();
            return object;
        }

        /**
         * Removes a message and, when it was its day's only message (a date row above and a date
         * row or the bottom loader below), that date row too, notifying one range. For [loader,
         * D1, m, D2, n], removing m removes D1 and m as one range of two from position 1. Other
         * rows are removed alone.
         */
        @Override
        public boolean remove(Object object) {
            int index = indexOf(object);
            if (object instanceof ChatMessage) {
                chatMessages.remove(object);

                int from = index;
                int to = index;
                // Also drop the date header when it is left without messages
                ChatElement previous = get(index - 1);
                if (previous instanceof ChatDate) {
                    ChatElement next = get(index + 1);
                    if (next instanceof ChatDate || next instanceof ChatBottomOnDemandLoading) {
                        from = index - 1;
                    }
                }
                int GapSize = to - from + 1;
                super.removeRange(from, to + 1);
                listAdapter.notifyItemRangeRemoved(from, GapSize);
            } else {
                super.remove(index);
                listAdapter.notifyItemRemoved(index);
            }
            return true;
        }

        @Override
        public int size() {
            return super.size();
        }

        /**
         * Message membership is checked against the message list.
         */
        @Override
        public boolean contains(Object object) {
            return object instanceof ChatMessage ? chatMessages.contains(object) : super.contains(object);
        }

        @Override
        public ChatElement get(int location) {
            return super.get(location);
        }

        /**
         * Read-only live view of the messages; it follows later changes to the list.
         */
        public List<ChatMessage> getChatMessages() {
            return Collections.unmodifiableList(chatMessages);
        }

        private class InsertionResult {
            int firstAddedIndex = -1;
            int addedCount = -1;
            ChatElement infoRemovedElements;

            public InsertionResult(int firstAddedIndex, int addedCount, ChatElement infoRemovedElements) {
                this.firstAddedIndex = firstAddedIndex;
                this.addedCount = addedCount;
                this.infoRemovedElements = infoRemovedElements;
            }
        }
    }

    /**
     * Ignores a message already shown. At the end of the list the view follows it when auto-scroll
     * is on; otherwise the first such message starts the unseen state and later ones add to the
     * count. The incoming sound plays either way.
     */
    protected void newMessageReceived(ChatMessage msg) {
        if (!chatMessages.contains(msg)) {
            listAdapter.add(msg);
            if (chatListView.isEndOfList()) {

                if (isAutoScrollEnable)
                    chatListView.scrollToEnd();

            } else {
                if (firstNewMessage == null) {
                    fab.show();
                    firstNewMessage = msg;
                    newMessageCount++;
                    chatListView.setForceShowFab(true);
                } else {
                    newMessageCount++;
                }
                updateShowNewMsgBadge(newMessageCount);
            }
            if (soundIn == 0 && !soundInLoaded) {
                soundInLoaded = true;
                soundIn = soundPool.load(ApplicationContext.getInstance(), R.raw.sound_in, 1);
            }
            if (soundIn != 0) {
                soundPool.play(soundIn, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * Counts up to 9 are shown as they are and larger ones as 9+, so 12 shows 9+; the digits go
     * through Utils.persianNumbers.
     */
    protected void updateShowNewMsgBadge(int newMessageCount) {
        final String newMsgBadgeTxt;
        if (newMessageCount < 10) {
            newMsgBadgeTxt = String.valueOf(newMessageCount);
        } else {
            newMsgBadgeTxt = "9+";
        }
        newMsgBadge.setVisibility(View.VISIBLE);
        newMsgBadge.setText(Utils.persianNumbers(newMsgBadgeTxt));
    }

    /**
     * Context equality decides whether an event concerns this screen.
     */
    protected boolean isInCurrentContext(ChatContext chatContext) {
        return this.getCurrentChatContext().equals(chatContext);
    }

    /**
     * height is the keyboard height reported by the root layout. keyboardVisible still holds the
     * previous report here, so a height above 50 dp is saved only while the keyboard was already
     * shown. An open emoji panel is resized to that height and, without keyboard, the root padding
     * follows. Finally the flag is updated: a keyboard appearing over a padded layout, or
     * disappearing while the panel shows, closes the panel.
     */
    @Override
    public void onSizeChanged(int height) {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;
            app.saveInPreferences("kbd_height", String.valueOf(keyboardHeight), false);
        }

        if (showingEmoji) {
            int newHeight = keyboardHeight;
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);
                if (!keyboardVisible) {
                    sizeNotifierRelativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sizeNotifierRelativeLayout != null) {
                                sizeNotifierRelativeLayout.setPadding(0, 0, 0, windowLayoutParams.height);
                                sizeNotifierRelativeLayout.requestLayout();
                            }
                        }
                    });
                }
            }
        }

        boolean oldValue = keyboardVisible;
        keyboardVisible = height > 0;
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);
        } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
            showEmojiPopup(false);
        }


    }

    /**
     * Hook run when the peer title in the header is tapped.
     */
    protected void showProfile() {

    }

    /**
     * Cancels the pending background shutdown, releases voice playback, stops listening and frees
     * media and picker resources before the superclass.
     */
    @Override
    public void onDestroy() {
        ApplicationContext.applicationHandler.removeCallbacks(shutdownRunnable);
        VoicePlayer.releaseVoicePlayer();
        stopListen();
        MediaController.getInstance().releaseAll();
        MediaPicker.release();
        super.onDestroy();
    }

    /**
     * Drops both observers and the MessageController listener, marks the screen destroyed so emoji
     * callbacks stop, resets the subscription flags, stops the parser and unsubscribes from the
     * context in the background.
     */
    protected void stopListen() {
        synchronized (this) {
            CallbackCenter.getInstance().unregisterAll(networkCallbackObserver);
            CallbackCenter.getInstance().unregisterAll(this);
        }
        MessageController.getInstance().unregister(this);
        observersRegistered = false;
        isActivityDestroyed = true;
        subscribing = false;
        subscribed = false;
        messageParser.stop();

        new CAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                chatService.unsubscribeFromContext(getCurrentChatContext());

                return null;
            }
        }.execute();
    }

    /**
     * Cancels the background shutdown and restores the foreground observers if onPause replaced
     * them with the background observer.
     */
    @Override
    protected synchronized void onResume() {
        super.onResume();
        ApplicationContext.applicationHandler.removeCallbacks(shutdownRunnable);
        if (!observersRegistered) {
            observersRegistered = true;
            registerObservers();
        }
    }

    /**
     * Resumes the MessageController listener and replaces the background observer with this
     * activity for every foreground event, under the same monitor as callback.
     */
    protected void registerObservers() {
        MessageController.getInstance().resume(this);
        synchronized (this) {
            CallbackCenter.getInstance().unregisterAll(networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(emojiDidLoaded, this);
            CallbackCenter.getInstance().registerObserver(networkDisconnected, this);
            CallbackCenter.getInstance().registerObserver(networkConnected, this);
            CallbackCenter.getInstance().registerObserver(liveServerConnecting, this);
            CallbackCenter.getInstance().registerObserver(successfulHandshake, this);
            CallbackCenter.getInstance().registerObserver(failureHandshake, this);
            CallbackCenter.getInstance().registerObserver(liveServerDisconnected, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toDelete, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toReply, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toReport, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toSaveInGallery, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_openMediaDialog, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toResend, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_toNavigate, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_selected, this);
            CallbackCenter.getInstance().registerObserver(ChatMessage_deselected, this);
            CallbackCenter.getInstance().registerObserver(RateChatMessage_toSend, this);
        }
    }

    /**
     * Stored notification lines are newline-joined entries; removing this chat's entries also
     * updates the launcher badge, and the notification with id -500 is cancelled.
     */
    private void updateNotificationStatus() {
        String lastMessage = ApplicationContext.getInstance().getFromPreferences("PREF_LAST_CHAT_MESSAGES", null, false);
        List<String> messages = convertMessagesStringToList(lastMessage);
        long id = getCurrentChatContext().id;
        // Stores what is left, and with nothing left clears the stored lines and the badge.
        removeMessagesWithChatId(messages, id);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(-500);
    }

    // Each stored entry has the form "<chatId>:<message>"
    private List<String> removeMessagesWithChatId(List<String> messages, long id) {
        List<String> retainMessages = new ArrayList<>();
        for (String msg : messages) {
            int separatorIndex = msg.indexOf(":");
            if (separatorIndex < 0) {
                continue;
            }
            String chatIdStr = msg.substring(0, separatorIndex);
            long chatId = Long.valueOf(chatIdStr);
            if (chatId != id) {
                retainMessages.add(msg);
            }
        }

        saveMessageListInPreference(retainMessages);
        return retainMessages;
    }

    /**
     * An empty list clears the preference and the launcher badge. Otherwise each entry is prefixed
     * with a newline and the badge shows the entry count; the empty first piece produced by that
     * leading newline has no colon and is dropped on the next read.
     */
    private void saveMessageListInPreference(List<String> retainMessages) {
        if (retainMessages.isEmpty()) {
            ApplicationContext.getInstance().removeFromPreferences("PREF_LAST_CHAT_MESSAGES");
            ShortcutBadger.removeCount(this);
        } else {
            String finalStr = "";
            int count = 0;
            for (String msg : retainMessages) {
                finalStr += "\n" + msg;
                count++;
            }

            ShortcutBadger.applyCount(this, count);
            ApplicationContext.getInstance().saveInPreferences("PREF_LAST_CHAT_MESSAGES", finalStr, false);
        }
    }

    /**
     * Splits the stored text on newlines; null or empty gives an empty list.
     */
    private List<String> convertMessagesStringToList(String lastMessage) {
        List<String> messages = new ArrayList<>();
        if (lastMessage != null && !lastMessage.isEmpty()) {
            String[] msgs = lastMessage.split("\n");
            Collections.addAll(messages, msgs);
        }

        return messages;
    }

    /**
     * Pauses the MessageController listener, replaces this activity's observers with the
     * background observer, schedules shutdown after ten minutes and stops voice playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MessageController.getInstance().pause(this);
        // While paused, only the connection state is tracked so the subscription can be restored
        synchronized (this) {
            CallbackCenter.getInstance().unregisterAll(this);
            observersRegistered = false;
            CallbackCenter.getInstance().registerObserver(networkDisconnected, networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(successfulHandshake, networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(liveServerDisconnected, networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(networkConnected, networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(failureHandshake, networkCallbackObserver);
            CallbackCenter.getInstance().registerObserver(SubscribeToPeer_Response, networkCallbackObserver);
        }
        ApplicationContext.applicationHandler.postDelayed(shutdownRunnable, BACKGROUND_CONNECTION_TIMEOUT);
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stop();
        }
    }

    /**
     * Background observer active while paused: it keeps the subscription flags current and
     * resubscribes after a handshake, but loads no messages. A subscription response carries the
     * context and the response text; for this chat an OK marks it subscribed and clears this
     * chat's stored notification lines.
     */
    public class NetworkCallbackObserver implements CallbackObserver {
        @Override
        public void callback(int key, Object... params) {

            if (key == networkDisconnected) {
                subscribed = false;
                subscribing = false;
                ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
            } else if (key == successfulHandshake) {
                if (!messageParser.isRunning()) {
                    messageParser.start();
                }
                if (!subscribed && !subscribing) {
                    subscribe();
                }
            } else if (key == liveServerDisconnected) {
                subscribed = false;
                subscribing = false;
                ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
            } else if (key == liveServerConnecting) {

            } else if (key == networkConnected) {

            } else if (key == failureHandshake) {

            } else if (key == SubscribeToPeer_Response) {
                ChatContext context = (ChatContext) params[0];
                String response = (String) params[1];
                if (!ChatActivity.this.isInCurrentContext(context))
                    return;
                subscribing = false;
                if (response != null) {
                    ApplicationContext.applicationHandler.removeCallbacks(reSubscribeRunnable);
                    if (response.equalsIgnoreCase("OK")) {
                        subscribed = true;
                        updateNotificationStatus();
                    }
                }
            }
        }
    }

    private NetworkCallbackObserver networkCallbackObserver = new NetworkCallbackObserver();

    /**
     * Permissions for copying and deleting, supplied by subclasses.
     */
    protected abstract AllowActions getAllowActions();

    /**
     * Fades the selection header in over 250 ms while the status bar turns dark grey; the header
     * becomes visible when the fade ends.
     */
    private void switchToSelectMode() {
        selectMode = true;
        selectHeaderLayout.animate()
                .alpha(1F)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animateStatusBarColor(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimaryDark), Color.argb(255, 60, 60, 60));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        selectHeaderLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Under the lock, clears the selected flag on each selected message, refreshes its row and
     * empties the selection, then fades the header out and restores the status bar color.
     */
    private void switchToNormalMode() {
        synchronized (selectedListLock) {
            for (ChatMessage chatMessage : selectedMessages) {
                chatMessage.setSelected(false);
                listAdapter.notifyItemChanged(chatMessages.indexOf(chatMessage));
            }
            selectedMessages.clear();
        }
        selectMode = false;

        selectHeaderLayout.animate()
                .alpha(0F)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animateStatusBarColor(Color.argb(255, 60, 60, 60), ContextCompat.getColor(ChatActivity.this, R.color.colorPrimaryDark));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        selectHeaderLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Animates the status bar from one color to another over 250 ms, matching the header fade;
     * below Lollipop nothing happens.
     */
    private void animateStatusBarColor(int fromColor, int toColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(fromColor, toColor);

            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Window window = getWindow();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor((Integer) animator.getAnimatedValue());
                    }
                }

            });
            colorAnimation.setDuration(250);
            colorAnimation.start();
        }
    }

    /**
     * Shared sending step for media. Subclasses fetch an upload slot in doInBackground, and
     * onPostExecute uploads with it and sends the message once the upload completes. fileType is
     * the media type code reported through sendingStatus, and oldFile the local file moved into
     * the media's local path.
     */
    public abstract class UploadAndSendMediaTask extends CAsyncTask<Void, Void, MediaUploadSlot> {

        ChatMessage message;
        File oldFile = null;
        int fileType = -1;

        /**
         * Image sends use this form, with no file to move.
         */
        public UploadAndSendMediaTask(ChatMessage message, int fileType) {
            this.message = message;
            this.fileType = fileType;
        }

        public UploadAndSendMediaTask(ChatMessage message, File oldFile, int fileType) {
            this.message = message;
            this.oldFile = oldFile;
            this.fileType = fileType;
        }

        /**
         * Runs on the UI thread after createMessage has taken the reply target, so the reply bar
         * can be cleared here.
         */
        @Override
        protected void onPreExecute() {

            if (replyLayoutContainer.getVisibility() == View.VISIBLE) {
                replyLayoutContainer.setVisibility(View.GONE);
                replyMessage = null;
            }
            if (isAutoScrollEnable || message.origin == null)
                chatListView.scrollToEnd();
            if (soundOut == 0 && !soundOutLoaded) {
                soundOutLoaded = true;
                soundOut = soundPool.load(ApplicationContext.getInstance(), R.raw.sound_out, 1);
            }
            if (soundOut != 0) {
                soundPool.play(soundOut, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }

        /**
         * With a slot, the upload registered under message.hashCode() begins; the callback's
         * download names apply to this upload. Completion sends the message in the background
         * after moving the local file, and failure removes the row. Without a slot the row is
         * marked NOT_SENT so resendMessage can restart the upload later.
         */
        @Override
        protected void onPostExecute(MediaUploadSlot slot) {
            if (slot != null) {
                mediaController.beginUploadForChat(slot, new DownloadCallback() {
                    @Override
                    public void downloadStarted() {
                        sendingStatus = fileType;
                        updateSendingFileStateTask();
                    }

                    @Override
                    public void downloadProgress(int progress) {

                    }

                    @Override
                    public void downloadCompleted() {
                        new CAsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // The file is moved only when MediaController does not already
                                // report the media as cached.
                                if (oldFile != null && !mediaController.existsInCache(message.media)) {
                                    rename();
                                }
                                chatService.sendMessage(getCurrentChatContext(), message);
                                return null;
                            }
                        }.execute();

                        // Reset right away on the UI side while the move and the send continue in
                        // the background.
                        sendingStatus = -1;
                        updateSendingFileStateTask();
                    }

                    @Override
                    public void downloadFailed() {
                        sendingStatus = -1;
                        updateSendingFileStateTask();
                        listAdapter.remove(message);
                    }
                }, message.hashCode());
            } else {
                message.messageStatus = Status.NOT_SENT;
                listAdapter.notifyItemChanged(chatMessages.lastIndexOf(message));
            }
        }

        /**
         * Replaces any file at the media's local path with the recorded or picked file, falling
         * back to a copy when renameTo fails, as it can across storage volumes.
         */
        void rename() {
            String localPath = ApplicationContext.getInstance().getLocalPath(message.media);
            File newFile = new File(localPath);
            if (newFile.exists()) {
                newFile.delete();
            }
            try {
                newFile.createNewFile();
                boolean b = oldFile.renameTo(newFile);
                if (!b) {
                    moveFile(oldFile, newFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies in 1 KB chunks, then deletes the source; I/O errors are printed.
         */
        void moveFile(File source, File target) {
            InputStream in;
            OutputStream out;
            try {
                in = new FileInputStream(source);
                out = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                source.delete();
                System.out.println("File is copied successful!");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a confirmation toast when its result is true; its background step returns true without
     * other work.
     */
    private class SendReportTask extends CAsyncTask<Void, Void, Boolean> {
        private int reportType;
        private String reportDetail;

        public SendReportTask(int reportType, String reportDetail) {
            this.reportType = reportType;
            this.reportDetail = reportDetail;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(ChatActivity.this, "گزارش تخلف به سرور ارسال شد.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
