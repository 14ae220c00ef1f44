/*
 * Turns server-supplied click actions into screens, dialogs, web views, video playback and
 * background lookups. dispatchAction switches on the action's numeric Type and hands off to a
 * private perform or open helper, taking the target object from the action's Context, an id or key
 * from its Data, and fallback title, description and media from an optional Bundle. Some types
 * first fetch data with a CAsyncTask, such as a loopback action, an invoice or a consultation
 * list, then act on the result. Those tasks share one static progress dialog, kept through a
 * stack, so every push made in onPreExecute must be matched by exactly one pop after completion.
 */
package com.talnebex.manmamanam.content.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvotix.core.android.widget.ctoast.CToast;
import com.talnebex.dootak.content.CBCDialog;
import com.talnebex.dootak.content.DynamicButtonAlertDialog;
import com.talnebex.dootak.content.MagazinePurchaseInfoDialog;
import com.talnebex.manmamanam.content.android.module.chat.BundleFragment;
import com.talnebex.manmamanam.content.android.module.chat.ConsultationChatActivity;
import com.talnebex.manmamanam.content.android.module.chat.ConsultationListDialog;
import com.talnebex.manmamanam.content.android.module.chat.InstructorProfileActivity;
import com.talnebex.manmamanam.content.android.module.chat.InstructorTimeTableDialog;
import com.talnebex.manmamanam.content.android.module.chat.PublicGroupsChatActivity;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.android.module.content.ContentItemViewPagerActivity;
import com.talnebex.manmamanam.content.android.module.shop.ProductActivity;
import com.talnebex.manmamanam.content.android.module.wallet.IncreaseCreditFragment;
import com.talnebex.manmamanam.content.android.module.wallet.payment.CreditPaymentFragment;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.android.photo.view.VideoViewDialog;
import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AlertInfo;
import com.talnebex.manmamanam.content.common.entity.CBCInfo;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.CallRequestResponse;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PurchaseInfo;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.service.AcademyService;
import com.talnebex.manmamanam.content.service.DynamoCaseService;
import com.talnebex.manmamanam.content.service.WalletService;

import java.util.List;
import java.util.Stack;

/**
 * Static-only dispatcher; the private constructor keeps it from being instantiated.
 */
public class ActionPerformer {

    private ActionPerformer() {
    }

    /**
     * Builds the display name as the nickname, or "first last" when the nickname is null or empty
     * and a first name exists, else an empty string. For example, Nickname null, FirstName "X",
     * LastName "Y" gives "X Y"; Nickname null and FirstName empty gives "". The start is posted to
     * the application handler rather than made inline.
     */
    private static void performOpenInstructorProfile(Context context, Instructor instructor, String instructorData) {
        Intent intent = new Intent(context, InstructorProfileActivity.class);
        String nickName = instructor.Profile.Nickname;
        if ((nickName == null || nickName.isEmpty()) && (instructor.Profile.FirstName != null && !instructor.Profile.FirstName.isEmpty())) {
            nickName = instructor.Profile.FirstName + " " + instructor.Profile.LastName;
        }
        if (nickName == null) {
            nickName = "";
        }
        intent.putExtra("Instructor_Name", nickName);
        intent.putExtra("Instructor_ShortBio", instructor.ShortBio);
        intent.putExtra("Instructor_ProfilePic", instructor.Profile.ProfilePic);
        // instructorData is the raw action Data, passed through unchanged and possibly null.
        intent.putExtra("Instructor_Data", instructorData);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });

    }

    /**
     * Opens a single post in the content pager with an empty title, the current time as publish
     * date and a blank Page.
     */
    public static void performOpenPost(final Context context, long postId) {
        Intent intent = new Intent(context, ContentItemViewPagerActivity.class);
        intent.putExtra("CONTENT_TO_SHOW", postId);
        intent.putExtra("TITLE", "");
        intent.putExtra("PublishDate", System.currentTimeMillis());
        intent.putExtra("Page", new Page());
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });

    }

    /**
     * The whole PublicGroup is passed as a Serializable extra under "PublicGroup_To_Chat", so it
     * must be serializable.
     */
    private static void performOpenPublicGroup(Context context, PublicGroup publicGroup) {

        Intent intent = new Intent(context, PublicGroupsChatActivity.class);
        Bundle gpBundle = new Bundle();
        gpBundle.putSerializable("PublicGroup_To_Chat", publicGroup);
        intent.putExtras(gpBundle);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /**
     * Same as the public group opener but targets the consultation chat screen under the key
     * "User_To_Chat".
     */
    private static void performOpenConsultationChat(Context context, PublicGroup publicGroup) {

        Intent intent = new Intent(context, ConsultationChatActivity.class);
        Bundle gpBundle = new Bundle();
        gpBundle.putSerializable("User_To_Chat", publicGroup);
        intent.putExtras(gpBundle);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /**
     * A null options object, for example when the invoice lookup returned nothing, opens nothing;
     * unlike most helpers this starts the activity directly on the calling thread.
     */
    private static void performOpenInvoice(Context context, PaymentMethodOptions paymentMethodOptions) {
        if (paymentMethodOptions != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("paymentMethodOption", paymentMethodOptions);
            Intent intent = new Intent(context, FragmentHolderActivity.class);
            intent.putExtra("FragmentName", CreditPaymentFragment.class.getName());
            intent.putExtra("FragmentBundle", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The holder activity builds the fragment named by "FragmentName" and hands it
     * "FragmentBundle" as arguments.
     */
    private static void performOpenBundle(Context context, Bundle bundle) {
        Intent bundleIntent = new Intent(context, FragmentHolderActivity.class);
        bundleIntent.putExtra("FragmentName", BundleFragment.class.getName());
        bundleIntent.putExtra("FragmentBundle", bundle);
        context.startActivity(bundleIntent);
    }

    /**
     * Only media whose Type has bit 2 set is played; Type 3 passes, Type 1 does nothing. On API
     * level 16 or lower the local file is handed to an external player; on newer devices the
     * in-app VideoViewDialog is shown.
     */
    private static void performPlayVideo(final Context context, ClickAction clickAction) {
        Media media = (Media) clickAction.Context;
        if (media != null && (media.Type & 2) != 0) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Uri uri = Uri.parse(ApplicationContext.getInstance().getLocalPath(media));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setDataAndType sets the URI and the MIME type together, so the player lookup
                // below matches on video/mp4.
                intent.setDataAndType(uri, "video/mp4");
                // If no installed app handles the intent, a short toast is shown instead of
                // throwing ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "امکان پخش وجود ندارد!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The wrapper carries a fixed title and an empty caption for the dialog header.
                final MediaWrapper wrapper = new MediaWrapper();
                wrapper.media = media;
                wrapper.title = "کلیپ تصویری";
                wrapper.caption = "";
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoViewDialog dialog = new VideoViewDialog(context, wrapper);
                        dialog.show();
                    }
                });

            }


        }
    }

    /**
     * The action's Context is cast to PurchaseInfo and shown in a dialog; the cast throws
     * ClassCastException if it holds another type.
     */
    private static void performOpenSubscriptionInfo(Context context, ClickAction clickAction) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) clickAction.Context;
        MagazinePurchaseInfoDialog magazinePurchaseInfoDialog = new MagazinePurchaseInfoDialog(context, purchaseInfo);
        magazinePurchaseInfoDialog.show();
    }

    private static void performOpenAlert(Context context, ClickAction clickAction) {
        AlertInfo alertInfo = (AlertInfo) clickAction.Context;
        new DynamicButtonAlertDialog(context, alertInfo).show();
    }

    /**
     * Data carries the user id and Context the CBCInfo; both go straight into the dialog.
     */
    private static void performOpenCBC(Context context, ClickAction clickAction) {
        String userId = clickAction.Data;
        CBCInfo cbcInfo = (CBCInfo) clickAction.Context;
        new CBCDialog(context, cbcInfo, userId).show();
    }

    /**
     * A null action is logged and ignored. For types that parse Data with Long.valueOf, Data must
     * hold a decimal long, otherwise NumberFormatException is thrown. params is forwarded only
     * through the loopback path.
     */
    public static void dispatchAction(final Context context, ClickAction clickAction, Bundle bundle, Object... params) {
        if (clickAction == null) {
            Log.e("ActionPerformer", "No Click Action");
            return;
        }
        switch (clickAction.Type) {
            // Loopback: the server resolves Data into another action, which is then dispatched
            // again.
            case -2:
                Log.i("ActionPerformer", "Do loopback");
                performLoopbackAction(context, clickAction.Data, bundle, params);
                break;

            case 1:
                Log.i("ActionPerformer", "Open Web");
                String url = clickAction.Data;
                // A null URL or a URL that no installed app can open is silently ignored.
                if (url != null) {
                    final Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intentWeb.resolveActivity(context.getPackageManager()) != null) {
                        ApplicationContext.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(intentWeb);
                            }
                        });
                    }
                }


                break;

            case 2:
                Log.i("ActionPerformer", "Open post");
                performOpenPost(context, Long.valueOf(clickAction.Data));
                break;

            case 3:
                Log.i("ActionPerformer", "Instructor");
                // With an Instructor in Context, its nickname is normalized in place; without one,
                // a placeholder instructor is built from Data (the user id) and the optional
                // bundle; with neither, a toast is shown and nothing opens.
                Instructor instructor = (Instructor) clickAction.Context;
                if (instructor != null) {
                    String nickName = instructor.Profile.Nickname;
                    if ((nickName == null || nickName.isEmpty()) && instructor.Profile.FirstName != null && !instructor.Profile.FirstName.isEmpty()) {
                        nickName = instructor.Profile.FirstName + " " + instructor.Profile.LastName;
                    }
                    if (nickName == null) {
                        nickName = "";
                    }
                    // The caller's Instructor object is modified here, so the derived name is
                    // visible to anyone else holding it.
                    instructor.Profile.Nickname = nickName;
                } else if (clickAction.Data != null) {
                    instructor = new Instructor();
                    instructor.Profile = new User();
                    instructor.ShortBio = "";
                    instructor.Profile.Nickname = "";
                    // Placeholder fields start as empty values so the profile screen gets non-null
                    // strings and media even without a bundle.
                    instructor.Profile.ProfilePic = new Media();
                    if (bundle != null) {
                        String title = bundle.getString("title");
                        String description = bundle.getString("description");
                        Media media = (Media) bundle.getSerializable("media");
                        if (description != null) {
                            instructor.ShortBio = description;
                        }
                        if (title != null) {
                            instructor.Profile.Nickname = title;
                        }
                        if (media != null) {
                            instructor.Profile.ProfilePic = media;
                        }
                    }
                    // The user id comes from Data, for example Data "42" gives UserId 42.
                    instructor.Profile.UserId = Long.valueOf(clickAction.Data);
                } else {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "اطلاعات مشاور یافت نشد.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // This break skips performOpenInstructorProfile, so nothing is opened.
                    break;
                }
                performOpenInstructorProfile(context, instructor, clickAction.Data);
                break;


            case 5:
                Log.i("ActionPerformer", "Group");
                // Falls back to a group built from the bundle's "title" and "media" when Context
                // is null; without either source a toast is shown.
                PublicGroup gp = (PublicGroup) clickAction.Context;
                if (gp != null) {
                    performOpenPublicGroup(context, gp);
                } else if (bundle != null) {
                    gp = new PublicGroup();
                    String title = bundle.getString("title");
                    Media media = (Media) bundle.get("media");
                    if (media != null)
                        gp.Icon = media;
                    if (title != null)
                        gp.Name = title;
                    performOpenPublicGroup(context, gp);

                } else {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "اطلاعات گروه دریافت نشد.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


                break;

            // Logged only; no screen is opened for this type.
            case 11:
                Log.i("ActionPerformer", "Class");
                break;

            case 12:
                Log.i("ActionPerformer", "Open Instructor call");
                // Fetches phone-call slots for the instructor whose id is in Data; bundle must be
                // non-null here because its "title" becomes the dialog title. The progress entry
                // pushed in onPreExecute is popped in GetConsultationListTask.onPostExecute.
                new GetConsultationListTask<PhoneCallInfo>(context, bundle.getString("title"), Long.valueOf(clickAction.Data)) {
                    @Override
                    protected List<PhoneCallInfo> doInBackground(Void... params) {
                        return academyService.getInstructorCallInfo(data);
                    }

                    @Override
                    protected void onPreExecute() {
                        addProgressStack((Activity) context, 12);
                    }
                }.execute();
                break;

            case 13:
                Log.i("ActionPerformer", "Open instructor chat");
                // Same flow as type 12 but fetches chat consultation entries.
                new GetConsultationListTask<ChatInfo>(context, bundle.getString("title"), Long.valueOf(clickAction.Data)) {
                    @Override
                    protected List<ChatInfo> doInBackground(Void... params) {
                        return academyService.getInstructorChatInfo(data);
                    }

                    @Override
                    protected void onPreExecute() {
                        addProgressStack((Activity) context, 13);
                    }
                }.execute();
                break;
            case 14:
                Log.i("ActionPerformer", "Open private class");
                // Same fallback rules as type 5, opening the consultation chat instead of the
                // public group chat.
                gp = (PublicGroup) clickAction.Context;
                if (gp != null) {
                    performOpenConsultationChat(context, gp);
                } else if (bundle != null) {
                    gp = new PublicGroup();
                    String title = bundle.getString("title");
                    Media media = (Media) bundle.get("media");
                    if (media != null)
                        gp.Icon = media;
                    if (title != null)
                        gp.Name = title;
                    performOpenConsultationChat(context, gp);

                } else {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "اطلاعات گروه دریافت نشد.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                break;

            case 15:
                Log.i("ActionPerformer", "Open invoice");
                // Loads the invoice whose id is in Data in the background, then opens the payment
                // fragment; the progress entry is popped only when context is non-null.
                final WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
                new CAsyncTask<Long, Void, PaymentMethodOptions>() {
                    @Override
                    protected void onPreExecute() {
                        addProgressStack((Activity) context, 15);
                    }

                    @Override
                    protected PaymentMethodOptions doInBackground(Long... params) {
                        return walletService.getInvoiceById(params[0]);
                    }

                    @Override
                    protected void onPostExecute(PaymentMethodOptions paymentMethodOptions) {
                        if (context != null) {
                            performOpenInvoice(context, paymentMethodOptions);
                            popProgressStack((Activity) context);
                        }
                    }
                }.execute(Long.valueOf(clickAction.Data));

                break;

            case 16:
                Log.i("ActionPerformer", "Open purchase info");
                // Purchase info, alert and CBC dialogs are all posted to the application handler
                // rather than shown inline.
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        performOpenSubscriptionInfo(context, clickAction);
                    }
                });

                break;

            case 6:
                Log.i("ActionPerformer", "Bundle");
                // The fragment loads the bundle named by the action's Data.
                Bundle bundleArguments = bundle != null ? bundle : new Bundle();
                // When a bundle is supplied, the caller's own Bundle instance gains the
                // "ACTION_DATA" entry.
                bundleArguments.putString("ACTION_DATA", clickAction.Data);
                performOpenBundle(context, bundleArguments);
                break;

            case 19:
                Log.i("ActionPerformer", "Reload");
                // Notifies registered listeners of refreshBundleList right away; nothing is
                // opened.
                CallbackCenter.getInstance().notifySync(CallbackCenter.refreshBundleList);
                break;

            case 7:
            case 17:
                Log.i("ActionPerformer", "Audio or Video");
                // Both types go through the same player; the media bit check inside decides
                // whether anything plays.
                performPlayVideo(context, clickAction);
                break;

            case 18:
                Log.i("ActionPerformer", "Open alert");
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        performOpenAlert(context, clickAction);
                    }
                });

                break;
            case 20:
                Log.i("ActionPerformer", "Open CBC");
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        performOpenCBC(context, clickAction);
                    }
                });

                break;
            case 10:
                Log.i("ActionPerformer", "Open product");
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ProductActivity.class);
                        // The product id is parsed inside the runnable, so a non-numeric Data
                        // throws on the handler's thread rather than in dispatchAction.
                        intent.putExtra("id", Long.valueOf(clickAction.Data));
                        context.startActivity(intent);
                    }
                });
                break;

            default:
                // Unknown types are only logged, so a new server-side type does nothing until a
                // case is added here.
                Log.i("ActionPerformer", "Unknown action type: " + clickAction.Type);
                break;
        }
    }

    // One shared progress dialog stays visible while any pending action is on the stack.
    private static Stack<Integer> progressStack = new Stack<>();
    /**
     * Replaced with a new dialog each time the stack goes from empty to one entry; the final pop
     * dismisses whichever instance is current.
     */
    private static ProgressDialog dialog;

    /**
     * Both stack methods lock the class, so the check-and-push here and the pop-and-check below
     * are atomic. The dialog is built on the first push but shown only if the activity is not
     * finishing; the action id is pushed either way, so the matching pop still balances.
     */
    private static synchronized void addProgressStack(Activity activity, int action) {
        if (progressStack.isEmpty()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("لطفا شکیبا باشید ...");
            if (!activity.isFinishing()) {
                dialog.show();
                // Once shown, the dialog cannot be cancelled by touch or back key and closes only
                // through popProgressStack.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        }
        progressStack.push(action);
    }

    /**
     * Dismisses only when the last entry is removed and the activity is still alive; with two
     * pending actions, the first pop leaves the dialog visible.
     */
    private static synchronized void popProgressStack(Activity activity) {
        progressStack.pop();
        if (progressStack.isEmpty() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resolves data into a ClickAction on the server and re-dispatches it with the same context,
     * bundle and params; a null result shows an error toast instead.
     */
    private static void performLoopbackAction(final Context context, String data, final Bundle bundle, Object... params) {
        final DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
        new CAsyncTask<String, Void, ClickAction>() {
            @Override
            protected void onPreExecute() {
                addProgressStack((Activity)context, -2);
            }

            @Override
            protected ClickAction doInBackground(String... params) {
                return dynamoCaseService.getLoopbackAction(params[0]);
            }

            @Override
            protected void onPostExecute(ClickAction clickAction) {
                // params here is the outer varargs of performLoopbackAction, not the String array
                // of doInBackground.
                if (clickAction != null)
                    ActionPerformer.dispatchAction(context, clickAction, bundle, params);
                else {
                    ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "خطا", Toast.LENGTH_SHORT).show();
                        }
                    }, 600);

                }
                // The pop waits 500 ms, so an action started by the re-dispatch can push its own
                // entry first and keep the shared dialog open; the error toast is posted at 600
                // ms, after the dialog is gone.
                ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popProgressStack((Activity)context);
                    }
                }, 500);
            }
        }.execute(data);

    }


    /**
     * Posts the timetable dialog to the application handler so it opens after the current callback
     * finishes.
     */
    private static void showTimeTableDialog(final Context context, final List<PhoneCallInfo> callInfoList) {
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                InstructorTimeTableDialog.show(context, callInfoList);
            }
        });
    }


    /**
     * Asks the server to place a call for the consultation to phoneNumber and updates the list
     * dialog with the result.
     */
    private static void requestToCallFromConsultationListDialog(final Context context, final ConsultationListDialog consultationListDialog,
                                                                final long consultationId, final String phoneNumber) {
        final AcademyService academyService = ApplicationContext.getInstance().getService(AcademyService.class);
        new CAsyncTask<Void, Void, CallRequestResponse>() {
            @Override
            protected CallRequestResponse doInBackground(Void... params) {
                return academyService.requestToCallFromServer(consultationId, phoneNumber);
            }

            @Override
            protected void onPostExecute(CallRequestResponse callRequestResponse) {

                // A null response means the request itself failed; the dialog is told of the
                // failure but stays open so the user can retry.
                if (callRequestResponse == null) {
                    CToast.makeText(context, "خطا! لطفا مجددا تلاش نمائید.", Toast.LENGTH_SHORT).show();
                    consultationListDialog.performCallFailed();
                } else {
                    String responseMsg;
                    // The server message wins when non-empty; otherwise a fixed success or failure
                    // text is picked from isSuccessful.
                    if (callRequestResponse.msg != null && !callRequestResponse.msg.isEmpty()) {
                        responseMsg = callRequestResponse.msg;
                    } else if (callRequestResponse.isSuccessful) {
                        responseMsg = "بزودی با شما تماس گرفته خواهد شد.";
                    } else {
                        responseMsg = "درخواست ناموفق.";
                    }

                    // On success the list dialog stays open; on failure it is dismissed after
                    // being told of the failure.
                    if (callRequestResponse.isSuccessful) {
                        consultationListDialog.performCallSucceeded();
                        CToast.makeText(context, responseMsg, Toast.LENGTH_LONG).show();
                    } else {
                        consultationListDialog.performCallFailed();
                        consultationListDialog.dismiss();
                        Toast.makeText(context, responseMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the credit top-up fragment with an empty argument bundle.
     */
    private static void showIncreaseCreditFragment(Context context) {
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        intent.putExtra("FragmentName", IncreaseCreditFragment.class.getName());
        Bundle bundle = new Bundle();
        intent.putExtra("FragmentBundle", bundle);
        context.startActivity(intent);
    }


    /**
     * Base for the consultation list lookups. Subclasses supply doInBackground and push a progress
     * entry in onPreExecute; the shared onPostExecute always pops one entry at its end.
     */
    private static class GetConsultationListTask<T extends CallInfo> extends CAsyncTask<Void, Void, List<T>> {

        private Context context;
        private String title;
        /**
         * Instructor id parsed from the action Data, read by subclasses in doInBackground.
         */
        protected long data;
        /**
         * Resolved when the task is constructed, before execute is called.
         */
        AcademyService academyService = ApplicationContext.getInstance().getService(AcademyService.class);
        /**
         * Assigned in onPostExecute before the dialog is shown, so the click callbacks below can
         * use it.
         */
        ConsultationListDialog consultationListDialog;

        private GetConsultationListTask(Context context, String title, long data) {
            this.context = context;
            this.title = title;
            this.data = data;
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            // Returning null makes onPostExecute show the error toast, so a subclass that does not
            // override this always reports an error.
            return null;
        }

        @Override
        protected void onPostExecute(final List<T> callInfoList) {
            // Null means the fetch failed and empty means no consultations; each case shows its
            // own toast and no dialog.
            if (callInfoList != null) {
                if (!callInfoList.isEmpty()) {
                    CallInfoElementClickListener onItemElementClickListener = new CallInfoElementClickListener() {

                        @Override
                        public void showTimeTableButtonClicked() {
                            if (context != null) {
                                consultationListDialog.dismiss();
                                // The raw cast lets the call-info list reach showTimeTableDialog,
                                // which expects PhoneCallInfo entries.
                                ActionPerformer.showTimeTableDialog(context, (List) callInfoList);
                            }
                        }

                        @Override
                        public void requestToCallButtonClicked(Long refId, String phoneNumber) {
                            ActionPerformer.requestToCallFromConsultationListDialog(context, consultationListDialog, refId, phoneNumber);
                        }

                        @Override
                        public void requestToChargeButtonClicked() {
                            consultationListDialog.dismiss();
                            ActionPerformer.showIncreaseCreditFragment(context);
                        }

                        @Override
                        public void enterButtonClicked(long refId) {
                            final DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
                            new CAsyncTask<String, Void, ClickAction>() {
                                @Override
                                protected ClickAction doInBackground(String... params) {
                                    return dynamoCaseService.getLoopbackAction("SingleChatConsultation:" + params[0]);
                                }

                                @Override
                                protected void onPostExecute(ClickAction clickAction) {
                                    if (clickAction != null) {

                                        Bundle bundle = new Bundle();
                                        // Icon and Name go under "media" and "title", the keys the
                                        // group and consultation cases read when the action has no
                                        // Context.
                                        if (clickAction.Context instanceof PublicGroup) {
                                            PublicGroup publicGroup = (PublicGroup) clickAction.Context;
                                            bundle.putSerializable("media", publicGroup.Icon);
                                            bundle.putString("title", publicGroup.Name);
                                        }
                                        ActionPerformer.dispatchAction(GetConsultationListTask.this.context, clickAction, bundle);
                                    }

                                    // The list dialog is dismissed whether or not an action came
                                    // back.
                                    if (GetConsultationListTask.this.context != null && consultationListDialog != null)
                                        consultationListDialog.dismiss();
                                }
                            }.execute(String.valueOf(refId));
                        }
                    };

                    // Raw list cast lets either PhoneCallInfo or ChatInfo lists feed the same
                    // dialog.
                    consultationListDialog = new ConsultationListDialog(context, (List) callInfoList, title, onItemElementClickListener);

                    Window dialogWindow = consultationListDialog.getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialogWindow.getAttributes());
                        // The dialog fills the whole window, and ADJUST_RESIZE shrinks it when the
                        // keyboard opens instead of covering its content.
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialogWindow.setAttributes(lp);
                        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }

                    // Context is assumed to be an Activity; showing is skipped if it is finishing.
                    if (!((Activity) context).isFinishing()) {
                        consultationListDialog.show();
                    }
                } else {
                    Toast.makeText(context, "مشاوره فعالی وجود ندارد.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "خطا", Toast.LENGTH_SHORT).show();
            }

            // Runs on every path, balancing the push from the subclass's onPreExecute.
            popProgressStack((Activity) context);

        }

    }

}
