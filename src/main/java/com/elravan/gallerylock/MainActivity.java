/*
 * Runs the main vault screen: an album pager fragment, a side drawer of settings and account
 * controls, floating operate buttons, and a top bar that shows background import and export
 * progress. At creation it registers with ImportObserverHub, EncryptionTracker and
 * EncryptionNotifier, then either re-imports leftover files from the storage folder
 * "picture/.safeBox/" or schedules creation of that folder. Both paths end in loadVaultKeys, which
 * builds the ordered album key list on a worker thread and passes it to the pager through handler
 * message 1000. An import goes from onImport to the MediaListActivity result, then runs importTask
 * on its own thread while an ImportDialog tracks progress; the finish callbacks update that dialog
 * and the top bar. Most methods share pagerKeys, selectedItems, importDialog and isForeground, and
 * every observer callback does its view work through runOnUiThread.
 */
package com.elravan.gallerylock;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.r;
import com.airbnb.lottie.LottieAnimationView;
import com.android.client.b_2;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.camera.CameraActivity;
import com.elravan.gallerylock.database.DatabaseHelper;
import com.elravan.gallerylock.dialog.CreateAlbumDialog;
import com.elravan.gallerylock.dialog.ImportDialog;
import com.elravan.gallerylock.dialog.ItemDeleter;
import com.elravan.gallerylock.dialog.LoadingDialog;
import com.elravan.gallerylock.dialog.PraiseDialog;
import com.elravan.gallerylock.dialog.RedemptionDialog;
import com.elravan.gallerylock.dialog.Toaster;
import com.elravan.gallerylock.fragment.AlbumPagerFragment;
import com.elravan.gallerylock.googleDrive.DriveHelper;
import com.elravan.gallerylock.googleDrive.GoogleDriveDataListActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.server.HttpServerActivity;
import com.elravan.gallerylock.tool.AdHelper;
import com.elravan.gallerylock.tool.GuideCardHelper;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.config.RemoteConfig;
import com.elravan.gallerylock.tool.google.GoogleGuideDialog;
import com.elravan.gallerylock.tool.google.GoogleLoginHelper;
import com.elravan.gallerylock.tool.observer.EncryptionNotifier;
import com.elravan.gallerylock.tool.observer.EncryptionTracker;
import com.elravan.gallerylock.tool.observer.ImportObserverHub;
import com.elravan.gallerylock.tool.observer.ProgressObserver;
import com.elravan.gallerylock.tool.redemption.RedemptionCodeChecker;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.elravan.gallerylock.view.OperateView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.drive.DriveId;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each observer callback below may be invoked off the main thread, so every one that touches views
 * wraps that work in runOnUiThread; the OperateView button callbacks (onAddAlbum, onImport,
 * onCamera) act directly.
 */
public class MainActivity extends BaseActivity implements ProgressObserver, ImportObserverHub.Observer, EncryptionTracker.Observer, OperateView.ButtonClickListener {
    private LinearLayout adContainer;
    private ImageView pictureTagView, photoTagView;
    private LinearLayout topBar;
    private TextView fileNameText, statusText;
    private ProgressBar progressBar;
    private TextView destroyText;
    private LottieAnimationView topLottie;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout sideIcon;
    /**
     * Set true in onResume and false in onPause, onStop and onDestroy; the import and export
     * finish callbacks read it to choose between the full dialog-and-animation path and a quiet
     * bar update.
     */
    private boolean isForeground = true;

    private FrameLayout floatContainer;
    private ImageView tagOne, tagTwo, muteSwitch, deleteSwitch;

    private Thread importThread;
    private ImportDialog importDialog;

    private ImageView headImage;
    private TextView accountText;
    /**
     * True after onImportFinished, false after onExportFinished; the finish action (which == 3) in
     * showImportDialog deletes original items only while it is true.
     */
    private boolean importSuccess = true;
    /**
     * One-based count of recovered files, written by the recovery listener and compared with the
     * file count to detect the last item.
     */
    private int currentIndex = 0;
    private LinearLayout guideCardContainer;
    private OperateView operateView = null;
    private AlbumPagerFragment pagerFragment;

    //gdpr
    private LinearLayout gdprLayout;


    /**
     * Items chosen for the current import; replaced from the activity result or from the
     * finished-import list, read by importTask and deleteItemsThenSend, which both hand a new
     * ArrayList copy to VaultService rather than this list itself.
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList<>();
    private ArrayList<MediaItem> importList = new ArrayList<>();
    /**
     * Number of selected items, used as the denominator for import progress and as the total sent
     * with notifyProgress when the dialog is sent to the background.
     */
    private int selectCount = 0;
    /**
     * Album key that the current import targets, read from the activity result and passed to
     * hideItemsByPath and notifyState.
     */
    private String pagerKey;

    // Mute video
    private boolean videoMute = true;

    //delete
    private boolean deleteOrigin = false;
    /**
     * Posted by scheduleFolderCreate and removed again in onDestroy, so a queued folder creation
     * does not run after the activity is gone.
     */
    private Runnable createFolderTask = new Runnable() {
        @Override
        public void run() {
            createSafeBoxFolder();

        }
    };
    private LoadingDialog loadingDialog = null;

    /**
     * Ordered album keys; a key's position is the page index used by selectPage and insertPage.
     * loadVaultKeys replaces this list from its worker thread, and it is stored under "keys" in
     * KeyValueStore.
     */
    private ArrayList<String> pagerKeys = new ArrayList<>();
    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingLottie;
    /**
     * Guards loadVaultKeys against starting a second load; cleared by handler messages 1000 and
     * 1001 or by the database-unavailable path.
     */
    private boolean loadingKeys = false;
    /**
     * Created during activity construction on the main thread, so handleMessage runs there.
     * Message 1000 arrives after loadVaultKeys finishes and also stops the loading animation and
     * hides the loading layout; 1001 only clears the flag and pushes keys; 4001 follows a deletion
     * and closes the loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {

                loadingKeys = false;
                if (loadingLottie != null && loadingLottie.b()) {
                    loadingLottie.d();
                }
                if (loadingLayout != null) {

                    loadingLayout.setVisibility(View.GONE);
                }
                // The fragment is fed keys only once attached; isAdded() false means the keys are
                // not pushed by this message.
                if (pagerFragment != null && pagerFragment.isAdded()) {
                    pagerFragment.setPagerKeys(pagerKeys);
                }

            } else if (msg.what == 1001) {

                loadingKeys = false;
                if (pagerFragment != null && pagerFragment.isAdded()) {
                    pagerFragment.setPagerKeys(pagerKeys);
                }
            } else if (msg.what == 4001) {
                //删除完成
                dismissLoading();
            }

        }
    };

    private com.android.client.c adListener = new com.android.client.c() {
        @Override
        public void a() {
        }
    };


    /**
     * Does not call super, so Back never finishes this activity directly; it opens ExitActivity
     * instead.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, ExitActivity.class));
    }

    /**
     * Paired with the EncryptionNotifier.removeObserver call in onDestroy.
     */
    private void registerImportObserver() {
        EncryptionNotifier.getInstance().addObserver(this);
    }

    /**
     * Reports percent of total, with the ratio computed on the calling thread and the views
     * updated on the UI thread. If any of the three views is still null the update is dropped.
     */
    @Override
    public void onProgress(int total, final double progress, final String name) {
        if (fileNameText == null || statusText == null || progressBar == null) {
            Log.e("Main_observerUpData", "组件为空，return");
            return;
        }
        // Clamps progress to total before dividing, e.g. total 4 and progress 3 gives 75, while
        // progress 5 becomes 4 and gives 100 rather than 125.
        double progressLimit = progress;
        if (progressLimit >= total) {
            progressLimit = total;
        }
        final int currentProgress = (int) ((progressLimit / total) * 100);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty names leave the previous name shown; names of 35 characters or
                // more show only their last 35, so a 40-character name shows characters 5 through
                // 39.
                if (name != null && name.length() > 0) {
                    if (name.length() < 35) {
                        fileNameText.setText(name);
                    } else {
                        fileNameText.setText(name.substring(name.length() - 35));
                    }

                }
                statusText.setText(currentProgress + "%");
                progressBar.setProgress(currentProgress);
            }
        });
    }

    /**
     * State 0 hides the bar, 1 shows it with the dismiss text (destroyText), 2 shows it with the
     * animation; any other value changes nothing.
     */
    @Override
    public void onImportState(final int state, String key) {

        if (topBar == null || topLottie == null || destroyText == null) {

            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    // 隐藏Bar
                    hideTopBar();

                } else if (state == 1) {
                    // 显示Bar
                    showTopBar(false);
                    // showTopBar returns early when the bar is already visible and then leaves
                    // these two views as they were, so they are set again here for that case.
                    destroyText.setVisibility(View.VISIBLE);
                    topLottie.setVisibility(View.GONE);
                } else if (state == 2) {
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds the deleter created by the latest deleteItem call.
     */
    private ItemDeleter itemDeleter;

    /**
     * Only one item is passed to ItemDeleter, but a true result in its callback deletes every
     * entry of selectedItems through deleteItemsThenSend, and message 4001 later closes the
     * loading view.
     */
    private void deleteItem(MediaItem mediaImage) {
        itemDeleter = new ItemDeleter(this);
        itemDeleter.deleteItem(mediaImage, new ItemDeleter.DeleteCallback() {
            @Override
            public void onDeleted(Boolean isDelete) {
                if (isDelete) {
                    deleteItemsThenSend(4001);
                }

            }
        });
    }

    /**
     * A null or empty selection returns before any loading view is shown. Otherwise the loading
     * view opens, a snapshot of selectedItems goes to VaultService on a new thread, and the given
     * message is sent 2000 ms after that call returns; an IndexOutOfBoundsException from the call
     * is caught so the message is still sent.
     */
    private void deleteItemsThenSend(final int message) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }

        showLoading("", getString(R.string.beingDelete));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VaultService.deleteSourceFiles(MainActivity.this, new ArrayList<MediaItem>(selectedItems), null);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(message, 2000);
                }
            }
        }).start();

    }

    /**
     * Keeps the finished list as the new selection, so a later delete-originals step acts on what
     * was actually imported. That happens before the view checks, so the list is kept even if the
     * top-bar views are not bound.
     */
    @Override
    public void onImportFinished(ArrayList<MediaItem> imList) {
        Log.e("MainActivity_observe11", "observerUpFinishInput");
        //导入观察者

        importSuccess = true;

        // A null or empty list leaves the previous selection in place.
        if (imList != null && imList.size() > 0) {

            selectedItems.clear();
            selectedItems.addAll(imList);

        }


        if (topBar == null || fileNameText == null || statusText == null || progressBar == null || destroyText == null || topLottie == null) {
            return;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isForeground) {
                    Log.e("MainActivity_Input", "在在当前Activity" + "");
                    // An existing dialog is switched to its done state with only the close control
                    // visible and cancelling disabled.
                    if (importDialog != null) {
                        Log.e("MainActivity_Input", "importimages != null");

                        importDialog.resetState();
                        importDialog.setMessage(getString(R.string.shareImported));
                        importDialog.setCancellable(false);
                        importDialog.setCancelVisible(false);
                        importDialog.showDoneAnimation();
                        importDialog.setDeleteVisible(false);
                        importDialog.setShareVisible(false);
                        importDialog.setOpenVisible(false);
                        importDialog.setCloseVisible(true);
                    } else {

                        Log.e("MainActivity_Input", "importimages == null new impi=ort");
                        // showImportDialog assigns importDialog, so the next line finds it set.
                        showImportDialog(false, true, "finish_native");
                        importDialog.setMessage(getString(R.string.shareImported));
                    }

                    // The bar is forced to 100% with the animation visible; when the animation
                    // ends the bar hides and the finish-pending flag is cleared.
                    showTopBar(true);
                    progressBar.setProgress(100);
                    statusText.setText("100%");
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                    topLottie.setSpeed(0.4f);
                    topLottie.c();
                    topLottie.a(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            hideTopBar();
                            AppSettings.setFinishPending(false);

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

                    // Re-pushes the current keys so the pager reflects the finished import.
                    if (pagerFragment != null && pagerFragment.isAdded()) {
                        pagerFragment.setPagerKeys(pagerKeys);
                    }


                } else {

                    // While the screen is away the bar is shown at 100% without starting the
                    // animation; onResume later plays it if no task is active and a finish is
                    // still pending.
                    Log.e("MainActivity_observe11", "不不不在当前Activity");
                    progressBar.setProgress(100);
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Mirrors onImportFinished for exports, but clears importSuccess so the dialog's finish action
     * skips deleting originals, and an existing dialog is only reset and given the success
     * message, not reconfigured.
     */
    @Override
    public void onExportFinished() {

        importSuccess = false;
        if (topBar == null || fileNameText == null || statusText == null || progressBar == null || destroyText == null || topLottie == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isForeground) {

                    if (importDialog != null) {

                        importDialog.resetState();
                        importDialog.setMessage(getString(R.string.ExportSuccess));

                        showTopBar(true);
                        progressBar.setProgress(100);
                        statusText.setText("100%");
                        destroyText.setVisibility(View.GONE);

                    } else {

                        showImportDialog(false, true, "finish_native");
                        importDialog.setMessage(getString(R.string.ExportSuccess));
                    }

                    progressBar.setProgress(100);
                    statusText.setText("100%");
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                    topLottie.setSpeed(0.4f);
                    topLottie.c();
                    topLottie.a(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            hideTopBar();
                            AppSettings.setFinishPending(false);

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

                    if (pagerFragment != null && pagerFragment.isAdded()) {
                        pagerFragment.setPagerKeys(pagerKeys);
                    }


                } else {

                    progressBar.setProgress(100);
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * Hides the bar, clears the finish-pending flag and tells the user the operation was
     * cancelled.
     */
    @Override
    public void onOperationCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideTopBar();
                AppSettings.setFinishPending(false);
                showToast(getString(R.string.AlreadCancelOperation));
            }
        });
    }


    /**
     * Steps a counter stored under "evaluation": a stored 1 (also the default) becomes 2 and, for
     * non-premium users, calls b_2.a("custom"); 2 becomes 3 and opens the praise dialog; 3 or more
     * does nothing, so this path shows the dialog at most once.
     */
    private void checkEvaluation() {

        int evaluationFlag = (int) AppSettings.get(this, "evaluation", 1);
        if (evaluationFlag == 1) {
            AppSettings.put(this, "evaluation", 2);
            if (!AdHelper.isPremium(this)) {
                b_2.a("custom");
            }
        } else if (evaluationFlag == 2) {
            AppSettings.put(this, "evaluation", 3);
            showPraiseDialog(false);

        }

    }

    // praise
    private void showPraiseDialog(final boolean praise) {

        // onPraiseResult stores "praise", which onPraise(View) reads to choose between this dialog
        // and the store page; onCancel records "cancel" only when the argument is true, and both
        // callers here pass false.
        PraiseDialog praiseDialog = new PraiseDialog(this);

        praiseDialog.create().setCallback(new PraiseDialog.PraiseDialogCallback() {
            @Override
            public void onPraise() {
                //评价
                b_2.e();

            }

            @Override
            public void onPraiseResult(boolean praised) {
                AppSettings.put(MainActivity.this, "praise", praised);
            }

            @Override
            public void onCancel() {
                if (praise) {
                    AppSettings.put(MainActivity.this, "cancel", true);
                }
            }

            @Override
            public void onDismiss() {

            }
        });

    }


    /**
     * initViews must run before setupDrawer, which uses drawerLayout and navigationView, and
     * setupDrawer before updateAdState, whose premium path hides the drawer's tag views. The
     * switch views setupDrawer finds are later dereferenced by the refresh calls in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main_content);

        // Paired with unregister in onDestroy.
        App.getInstance().register(this);

        //init ImportObserver
        ImportObserverHub.getInstance().addObserver(this);
        EncryptionTracker.getInstance().addObserver(this);

        initViews();

        //enable translucent status
        enableTranslucentStatus();

        b_2.a(this, new b_2.a_2().a(adListener));

        b_2.a("\u4e3b\u754c\u9762", "\u9875\u9762\u5c55\u793a", "", 1);
        checkEvaluation();
        // check hidden files status
        checkRecoveryFiles();
        // checkRecoveryFiles may show a recovery dialog immediately, but folder creation and key
        // loading only run after onCreate returns because they are posted to the handler.
        setupDrawer();
        updateAdState();
        registerImportObserver();

    }


    /**
     * The translucent status flag exists only on API 19 and above, so older devices keep the
     * default status bar.
     */
    private void enableTranslucentStatus() {
        // translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The layout is set on the dialog before it is shown.
     */
    private void showGoogleGuide() {
        Dialog dialog = new GoogleGuideDialog(MainActivity.this);
        dialog.setContentView(R.layout.layout_google_guide);
        dialog.show();
    }

    /**
     * Non-premium users get b_2.b(2). Premium users get the flag persisted and the static
     * AdHelper.premium set, the drawer tag views hidden and any ad container views removed.
     */
    private void updateAdState() {
        if (!AdHelper.isPremium(this)) {
            b_2.b(2);

        } else {
            AdHelper.setPremium(this, true);
            AdHelper.premium = true;

            hideAdViews();
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }
    }

    /**
     * Inflates the side layout into the navigation view and binds its switches and account views.
     * The account email and photo stored by the sign-in branch of onActivityResult are read back
     * here, so the drawer shows the last signed-in account after a restart.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.empty, R.string.empty);
        drawerLayout.setDrawerListener(toggle);
        View sideView = LayoutInflater.from(this).inflate(R.layout.layout_side, null);
        // The two tag images are found by tag rather than by id, so the side layout must set these
        // resource ids as view tags.
        tagOne = (ImageView) sideView.findViewWithTag(R.id.tag_one);
        tagTwo = (ImageView) sideView.findViewWithTag(R.id.tag_two);
        muteSwitch = (ImageView) sideView.findViewById(R.id.setting_mute);
        deleteSwitch = (ImageView) sideView.findViewById(R.id.setting_delete);
        photoTagView = (ImageView) sideView.findViewById(R.id.photoTag);

        TextView subTitle = (TextView) sideView.findViewById(R.id.subTitle);

        headImage = (ImageView) sideView.findViewById(R.id.head);
        gdprLayout = (LinearLayout) sideView.findViewById(R.id.gdpr);

        accountText = (TextView) sideView.findViewById(R.id.account);


        // setFlags replaces every existing paint flag, so anti-aliasing has to be included
        // alongside the underline.
        subTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        navigationView.addView(sideView);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleGuide();


            }
        });
        String mail = (String) AppSettings.get(MainActivity.this, "accountEmail", null);
        String photoUrl = (String) AppSettings.get(MainActivity.this, "accountPhotoUrl", null);

        // The photo is loaded only when a non-empty email is stored; a stored photo URL without an
        // email is ignored.
        if (!TextUtils.isEmpty(mail)) {

            if (accountText != null && mail != null) {
                accountText.setText(mail);
            }
            if (headImage != null && photoUrl != null) {
                r.a(MainActivity.this).a(photoUrl).a(R.mipmap.head_default).a(headImage);
            }

        }

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoogleLoginHelper.getInstance().login(MainActivity.this);


            }
        });

        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                b_2.j();

            }
        });

    }

    /**
     * Like the other public on...(View) methods here, it has the signature required for an
     * android:onClick layout handler. If starting the mailto intent throws, for example because no
     * app handles it, a generic send chooser with the same recipient is tried, and a failure there
     * is only logged.
     */
    public void onContactUs(View view) {

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + "support@gallery.example"));
            startActivity(emailIntent);
        } catch (Exception e1) {

            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@gallery.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(i, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty code only shows an error. A code accepted by RedemptionCodeChecker sets
     * AdHelper.premium before updateAdState, which takes its premium branch only if
     * AdHelper.isPremium then reports true. The dialog's content view is set after show().
     */
    public void onExchange(View view) {
        b_2.a("\u4e3b\u754c\u9762", "\u5151\u6362\u7801", "\u5f39\u7a97\u5c55\u793a", 1);
        RedemptionDialog redemptionDialog = new RedemptionDialog(this, new RedemptionDialog.RedemptionCallback() {
            @Override
            public void onExchange(final String code) {

                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.errorRedemptionCode));
                    return;
                }
                if (RedemptionCodeChecker.check(MainActivity.this, code)) {
                    b_2.a("\u4e3b\u754c\u9762", "\u5151\u6362\u7801", "\u5151\u6362\u6210\u529f", 1);
                    AdHelper.premium = true;
                    updateAdState();

                } else {
                    b_2.a("\u4e3b\u754c\u9762", "\u5151\u6362\u7801", "\u5151\u6362\u5931\u8d25", 1);
                    showToast(getString(R.string.errorRedemptionCode));
                }
            }
        });
        redemptionDialog.show();
        redemptionDialog.setContentView(R.layout.layout_redemption_dialog);

    }

    public void onPremium(View view) {
        Intent intent = new Intent(this, AdvancedActivity.class);
        startActivity(intent);
    }

    /**
     * The picked file comes back to onActivityResult under request code 1500.
     */
    public void onGoogleDrive(View view) {

        Intent intent = new Intent(this, GoogleDriveDataListActivity.class);
        startActivityForResult(intent, 1500);
    }

    public void onTransfer(View view) {
        Intent intent = new Intent(this, HttpServerActivity.class);
        startActivity(intent);
    }

    /**
     * Clearing the static showAds flag makes onResume hide both tag views when this screen comes
     * back.
     */
    public void onInvaders(View view) {
        AdHelper.showAds = false;
        Intent intent = new Intent(this, InvaderActivity.class);
        startActivity(intent);
    }

    public void onSimpler(View view) {

        b_2.a("\u4e3b\u754c\u9762", "\u4fa7\u8fb9\u680f-\u76f8\u4f3c\u56fe\u7247", "", 1);
        Intent intent = new Intent(this, SimilarActivity.class);
        startActivity(intent);
    }

    public void onSetting(View view) {

        b_2.a("\u4e3b\u754c\u9762", "\u4fa7\u8fb9\u680f-\u91cd\u7f6e\u5bc6\u7801", "", 1);
        openCalculator();
    }

    /**
     * Before the user has rated, the praise dialog opens; once "praise" is stored as true, the app
     * store page opens instead.
     */
    public void onPraise(View view) {

        b_2.a("\u4e3b\u754c\u9762", "\u4fa7\u8fb9\u680f-\u597d\u8bc4", "", 1);

        boolean praised = (boolean) AppSettings.get(this, "praise", false);
        if (!praised) {
            showPraiseDialog(false);

        } else {
            //跳转市场
            AppSettings.openAppStore(this, getPackageName());

        }
    }

    public void onShare(View view) {

        b_2.a("\u4e3b\u754c\u9762", "\u4fa7\u8fb9\u680f-\u5206\u4eab", "", 1);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareTip) + AppSettings.getStoreLink(this.getPackageName()));
        share.setType("*/*");
        startActivity(Intent.createChooser(share, "share"));
    }

    /**
     * Toggles the field and the stored "video_mute" value together; the open switch image means
     * muted. onResume rereads the stored value, so storage wins over the field.
     */
    public void onMute(View view) {

        b_2.a("\u8bbe\u7f6e\u754c\u9762", "\u89c6\u9891\u662f\u5426\u9759\u97f3", "\u70b9\u51fb", 1);
        if (videoMute) {
            AppSettings.put(this, "video_mute", false);
            muteSwitch.setImageResource(R.mipmap.switch_close);
            videoMute = false;
        } else {
            AppSettings.put(this, "video_mute", true);
            muteSwitch.setImageResource(R.mipmap.switch_open);
            videoMute = true;
        }
    }

    /**
     * Toggles "delete_origin", which the finish action in showImportDialog reads to decide whether
     * originals are deleted after an import.
     */
    public void onDelete(View view) {

        b_2.a("\u8bbe\u7f6e\u754c\u9762", "\u5bfc\u5165\u65f6\u5220\u9664\u539f\u56fe", "\u70b9\u51fb", 1);

        if (deleteOrigin) {
            AppSettings.put(this, "delete_origin", false);
            deleteSwitch.setImageResource(R.mipmap.switch_close);
            deleteOrigin = false;
        } else {
            AppSettings.put(this, "delete_origin", true);
            deleteSwitch.setImageResource(R.mipmap.switch_open);
            deleteOrigin = true;
        }
    }

    public void openCalculator() {
        Intent intent = new Intent(this, Calculator.class);
        intent.putExtra("reset", true);
        startActivity(intent);
    }

    /**
     * refreshOnResume is a one-shot flag, cleared before checkMainFullAd runs. Exceptions from
     * operateView.refresh are logged so the rest of the resume work still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AdHelper.refreshOnResume) {
            AdHelper.refreshOnResume = false;
            checkMainFullAd();
        }
        if (AdHelper.showAds) {
            setViewVisible(pictureTagView, true);
            setViewVisible(photoTagView, true);
        } else {
            setViewVisible(pictureTagView, false);
            setViewVisible(photoTagView, false);
        }
        try {
            if (operateView != null) {
                operateView.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isForeground = true;
        //mute video
        refreshVideoMuteSwitch();

        //refresh delete orignal
        refreshDeleteOriginSwitch();

        // an operation finished while this screen was away
        if (!AppSettings.isTaskActive() && AppSettings.isFinishPending()) {

            // The completion state is replayed with the same animation listener as the finish
            // callbacks, so the bar hides and the pending flag clears only when the animation
            // ends.
            if (topBar != null || destroyText != null || topLottie != null || progressBar != null) {

                showTopBar(true);
                statusText.setText("100%");
                progressBar.setProgress(100);
                destroyText.setVisibility(View.GONE);
                topLottie.setVisibility(View.VISIBLE);
                topLottie.c();
                topLottie.setSpeed(0.4f);
                topLottie.a(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hideTopBar();
                        AppSettings.setFinishPending(false);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        }
    }

    /**
     * Clearing isForeground here already routes finish callbacks that arrive while the screen is
     * paused to their background branch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;

    }

    /**
     * A missing value defaults to muted; the field and switch image are both taken from storage.
     */
    private void refreshVideoMuteSwitch() {
        boolean mute = (boolean) AppSettings.get(this, "video_mute", true);
        if (mute) {
            videoMute = true;
            muteSwitch.setImageResource(R.mipmap.switch_open);
        } else {
            videoMute = false;
            muteSwitch.setImageResource(R.mipmap.switch_close);
        }
    }

    /**
     * A missing value defaults to true, matching the default read in the dialog's finish action;
     * this overwrites the field's initial false on every resume.
     */
    private void refreshDeleteOriginSwitch() {
        boolean delete = (boolean) AppSettings.get(this, "delete_origin", true);
        if (delete) {
            deleteOrigin = true;
            deleteSwitch.setImageResource(R.mipmap.switch_open);
        } else {
            deleteOrigin = false;
            deleteSwitch.setImageResource(R.mipmap.switch_close);
        }
    }

    /**
     * Null views are ignored; hidden views use GONE, so they give up their layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unregisters from App and all three observer sources that onCreate used, stops the loading
     * animation if it is still running, and drops a queued folder-creation task.
     */
    @Override
    protected void onDestroy() {
        App.getInstance().unregister(this);
        ImportObserverHub.getInstance().removeObserver(this);
        EncryptionTracker.getInstance().removeObserver(this);
        EncryptionNotifier.getInstance().removeObserver(this);
        if (loadingLottie != null && loadingLottie.b()) {
            loadingLottie.d();
        }
        handler.removeCallbacks(createFolderTask);
        super.onDestroy();

        isForeground = false;
    }

    /**
     * A one-time scan keyed by "recovery": the flag goes to 2 before scanning, so the scan is not
     * repeated even if recovery does not complete. Every regular file in the folder except
     * "index.html" is collected; a folder holding a.jpg, b.mp4, index.html and a subfolder yields
     * two paths. Each early exit, and an empty result, schedules folder creation instead, so key
     * loading happens on both paths.
     */
    private void checkRecoveryFiles() {

        int flag = (int) AppSettings.get(this, "recovery", 1);
        if (flag != 1) {
            scheduleFolderCreate();
            return;
        }
        AppSettings.put(this, "recovery", 2);
        final ArrayList<String> filePaths = new ArrayList<>();

        String sdCardPath = AppSettings.getStoragePath();
        if (TextUtils.isEmpty(sdCardPath)) {
            scheduleFolderCreate();
            return;
        }
        String safeBox = sdCardPath + "picture/.safeBox/";
        File sb = new File(safeBox);
        if (!sb.exists()) {
            scheduleFolderCreate();
            return;
        }
        File[] lists = sb.listFiles();
        if (lists == null) {
            scheduleFolderCreate();
            return;
        }
        for (File f : lists) {
            if (!f.isDirectory() && !TextUtils.equals(f.getName(), "index.html")) {
                filePaths.add(f.getAbsolutePath());
            }
        }
        if (filePaths.size() > 0) {
            recoverFiles(filePaths);
        } else {
            scheduleFolderCreate();
        }
    }

    /**
     * Removing before posting keeps at most one folder-creation task queued.
     */
    private void scheduleFolderCreate() {
        handler.removeCallbacks(createFolderTask);
        handler.post(createFolderTask);
    }

    /**
     * The dialog's maximum is the file count. The import runs from a task posted to the
     * main-thread handler, so it starts only after the current main-thread work returns.
     * onItemDone gets a zero-based index: with 3 files, indexes 0 and 1 show "1/3" and "2/3", and
     * index 2 gives a count of 3, which closes the dialog, loads the keys and shows the toast.
     */
    private void recoverFiles(final ArrayList<String> filePaths) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.progress_dialog);
        loadingDialog.setMax(filePaths.size());
        loadingDialog.setProgress(0);
        loadingDialog.setMessage("0/" + filePaths.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                VaultService.importHistoryFiles(getApplicationContext(), filePaths, new VaultService.IndexListener() {
                    @Override
                    public void onItemDone(int index) {
                        currentIndex = index + 1;
                        if (loadingDialog != null) {
                            if (currentIndex >= filePaths.size()) {
                                loadingDialog.dismiss();
                                loadVaultKeys();
                                Toaster.showWithCallback(MainActivity.this, null);
                            } else {
                                loadingDialog.setProgress(currentIndex);
                                loadingDialog.setMessage(currentIndex + "/" + filePaths.size());
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Binds the top bar, pager, loading spinner and floating buttons. The spinner starts here and
     * keeps running until handler message 1000 stops it, and this activity becomes the OperateView
     * listener, which leads to onAddAlbum, onImport and onCamera.
     */
    @Override
    protected void initViews() {
        //Import Export
        topBar = (LinearLayout) findView(R.id.main_top_lin);
        fileNameText = (TextView) findView(R.id.main_top_filename);
        statusText = (TextView) findView(R.id.main_top_statue);
        progressBar = (ProgressBar) findView(R.id.main_top_pro);
        destroyText = (TextView) findView(R.id.main_top_destory);
        // Tapping the dismiss text clears the busy and background flags and hides the bar.
        destroyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSettings.setBusy(false);
                if (topBar != null) {
                    hideTopBar();
                }
                AppSettings.setBackground(false);
            }
        });
        topLottie = (LottieAnimationView) findView(R.id.main_top_lottie);
        topLottie.b(false);
        topLottie.setSpeed(0.4f);
        topLottie.setImageAssetsFolder("images/animation-w80-h80");
        topLottie.setAnimation("animation-w80-h80.json");

        pictureTagView = (ImageView) findView(R.id.PictureTag);
        drawerLayout = (DrawerLayout) findView(R.id.drawerLayout);

        navigationView = (NavigationView) findView(R.id.navigationViewContainer);
        sideIcon = (FrameLayout) findView(R.id.mSideIcon);
        floatContainer = (FrameLayout) findView(R.id.floatBtnContainer);
        guideCardContainer = (LinearLayout) findView(R.id.guideCardContainer);
        // GuideCardHelper.attach receives the guide card container found just above.
        GuideCardHelper.attach(this, guideCardContainer);

        sideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (drawerLayout.g(Gravity.START)) {
                    drawerLayout.f(Gravity.START);
                } else {
                    drawerLayout.e(Gravity.START);

                }

            }
        });
        //init tab layout for vaults

        pagerFragment = new AlbumPagerFragment();
        // The fragment gets its page keys later, from handleMessage or the finish callbacks, and
        // only once isAdded() is true.
        getSupportFragmentManager().a().a(R.id.frameLayout, pagerFragment).b();

        loadingLayout = (RelativeLayout) findView(R.id.layoutLoading);
        loadingLottie = (LottieAnimationView) findView(R.id.lottieLoading);
        loadingLottie.b(true);
        loadingLottie.setImageAssetsFolder("images/loading");
        loadingLottie.setAnimation("loading.json");
        loadingLottie.c();

        //initBtn
        operateView = (OperateView) LayoutInflater.from(this).
                inflate(R.layout.layout_operate, null);
        // setIsShouldShowAddAlbum(true) is called before the button view is added to the floating
        // container.
        operateView.setIsShouldShowAddAlbum(true);
        operateView.setOnButtonClickEventListener(this);
        floatContainer.addView(operateView);

    }

    /**
     * Runs on the main thread through createFolderTask. Without a storage path it shows a toast
     * and returns without loading keys; otherwise it creates the folder if missing and then loads
     * keys. Exceptions are only logged.
     */
    private void createSafeBoxFolder() {

        try {
            String sdCardPath = AppSettings.getStoragePath();
            if (TextUtils.isEmpty(sdCardPath)) {
                showToast(getString(R.string.noSDCard));
                return;
            }
            String safeBox = sdCardPath + "picture/.safeBox/";
            File sb = new File(safeBox);
            if (!sb.exists()) {
                sb.mkdirs();
            }
            //create folder then load vault keys
            loadVaultKeys();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a worker thread: ensures the vault table exists, reads all records, groups them by album
     * key and caches each group in KeyValueStore under that key. It then rebuilds pagerKeys from
     * the stored "keys" list, so earlier order and albums without records are kept, and posts
     * message 1000 one second later. For example, no stored keys and records for main, trip, main
     * on a first run give [main, trip, video, important, recycleBin].
     */
    private void loadVaultKeys() {

        if (loadingKeys) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingKeys = true;
                DatabaseHelper databaseHelper = App.getDatabaseHelper(MainActivity.this);
                SQLiteDatabase database = App.getDatabase(MainActivity.this);
                // Without a database the load stops: the flag is cleared and the animation stopped
                // on the UI thread, and no message 1000 is sent.
                if (databaseHelper == null || database == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingKeys = false;
                            if (loadingLottie != null && loadingLottie.b()) {
                                loadingLottie.d();
                            }
                        }
                    });
                    return;
                }
                if (!databaseHelper.tableExists(database, "table_vault")) {
                    databaseHelper.createTable(database, "table_vault");
                }
                ArrayList<MediaRecord> records = databaseHelper.queryRecords(database, "table_vault");
                Map<String, ArrayList<MediaRecord>> dataMap = new HashMap<>();
                KeyValueStore keyValueStore = KeyValueStore.getInstance(MainActivity.this);

                // The stored value is null on a first run, hence the fallback to an empty list.
                pagerKeys = (ArrayList<String>) keyValueStore.get("keys");

                if (pagerKeys == null) {
                    pagerKeys = new ArrayList<>();
                }

                // Keys never stored before are appended in the order their first record appears; a
                // key already present keeps its position.
                for (MediaRecord record : records) {
                    if (dataMap.containsKey(record.albumKey)) {
                        ArrayList<MediaRecord> albumRecords = dataMap.get(record.albumKey);
                        albumRecords.add(record);
                        // The group is stored again after each addition, so the stored entry holds
                        // the whole group once the loop ends.
                        keyValueStore.put(record.albumKey, albumRecords);
                    } else {
                        ArrayList<MediaRecord> albumRecords = new ArrayList<>();
                        albumRecords.add(record);
                        dataMap.put(record.albumKey, albumRecords);
                        keyValueStore.put(record.albumKey, albumRecords);
                        if (!pagerKeys.contains(record.albumKey)) {
                            pagerKeys.add(record.albumKey);
                        }
                    }
                }

                // "main" is added only when missing, so it can follow album keys taken from the
                // records.
                if (!pagerKeys.contains("main")) pagerKeys.add("main");

                // A one-shot flag: only while "bill" is 1 are "video" and "important" added, and
                // it is set to 2 first, so later runs do not add them again.
                int bill = (int) AppSettings.get(MainActivity.this, "bill", 1);
                if (bill == 1) {
                    AppSettings.put(MainActivity.this, "bill", 2);
                    if (!pagerKeys.contains("video")) pagerKeys.add("video");
                    if (!pagerKeys.contains("important")) pagerKeys.add("important");
                }

                // "recycleBin" is checked last. On later runs the stored list already holds it, so
                // a key first seen in the records is appended after it.
                if (!pagerKeys.contains("recycleBin")) pagerKeys.add("recycleBin");
                KeyValueStore.getInstance(MainActivity.this).put("keys", pagerKeys);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1000, 1 * 1000);
                }
            }
        }).start();
    }

    /**
     * Moves the pager to the page for a known key; empty or unknown keys are ignored.
     */
    @Override
    public void onPagerKeySelected(String key) {

        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (pagerKeys.contains(key)) {
            final int index = pagerKeys.indexOf(key);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pagerFragment != null && index >= 0) {
                        pagerFragment.selectPage(index);
                    }
                }
            });
        }
    }

    /**
     * Same lookup as onPagerKeySelected: a refresh for a known key selects that key's page.
     */
    @Override
    public void onPagerRefreshed(String key) {
        Log.e("MianActivity_outputC", "导出每次刷新");
        Log.e("MianActivity_outputC", "pagerKey:" +
                "" + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (pagerKeys.contains(key)) {

            final int index = pagerKeys.indexOf(key);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pagerFragment != null && index >= 0) {
                        pagerFragment.selectPage(index);
                    }
                }
            });

        }
    }

    /**
     * The index is looked up when the runnable runs, so it reflects the list at that moment; if
     * "recycleBin" is missing, nothing happens.
     */
    @Override
    public void onRecycleBinSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pagerFragment != null) {
                    int index = pagerKeys.indexOf("recycleBin");
                    if (index <= -1) return;
                    pagerFragment.selectPage(index);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the space the two tag views take in the drawer layout.
     */
    private void hideAdViews() {

        if (tagOne != null) {
            tagOne.setVisibility(View.INVISIBLE);
        }
        if (tagTwo != null) {
            tagTwo.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Rejects empty and duplicate names, then inserts the new album before the last key and saves
     * the list under "keys". For example, "trip" added to [main, video, important, recycleBin]
     * goes to index 3, giving [main, video, important, trip, recycleBin] and insertPage(3); an
     * empty list inserts at 0.
     */
    @Override
    public void onAddAlbum() {
        CreateAlbumDialog createAlbumDialog = new CreateAlbumDialog(this, new CreateAlbumDialog.AlbumNameCallback() {
            @Override
            public void onNameEntered(String albumName) {
                if (TextUtils.isEmpty(albumName)) {
                    return;
                }
                if (pagerKeys == null) {
                    pagerKeys = new ArrayList<>();
                }
                if (pagerKeys.contains(albumName)) {
                    showToast(getString(R.string.alumExist));
                    return;
                }

                int index = pagerKeys.size() - 1;
                if (index < 0) {
                    index = 0;
                }

                pagerKeys.add(index, albumName);

                KeyValueStore.getInstance(MainActivity.this).put("keys", pagerKeys);
                if (pagerFragment != null) {

                    pagerFragment.insertPage(index);
                }

            }
        });
        createAlbumDialog.setContentView(R.layout.layout_create_album);
        createAlbumDialog.show();

    }

    /**
     * The chosen items come back to onActivityResult as request 1001 with result 3003.
     */
    @Override
    public void onImport() {

        Intent intent = new Intent(this, MediaListActivity.class);
        intent.putExtra("key", "main");
        startActivityForResult(intent, 1001);

    }

    /**
     * Camera captures always target the "main" album.
     */
    @Override
    public void onCamera() {

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("key", "main");
        startActivity(intent);

    }

    /**
     * apiClient is inherited from BaseActivity; DriveHelper.connect gets it after super has
     * handled the connection.
     */
    @Override
    protected void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        DriveHelper.connect(this, apiClient);
        dismissLoading();
    }

    @Override
    protected void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
        dismissLoading();
    }

    /**
     * Every branch closes the loading view except a resolution that starts successfully.
     */
    @Override
    protected void onConnectionFailed(final ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);

        // A resolvable failure starts resolution with request code 0; if it can't start, sign-in
        // failed is shown. Otherwise the Play services error dialog is shown. Either way the
        // loading dialog is closed.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(MainActivity.this, 0);
            } catch (IntentSender.SendIntentException e) {
                showToast(getString(R.string.loginFailed));
                dismissLoading();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), MainActivity.this, 0).show();
            dismissLoading();
        }

    }

    /**
     * Does nothing for premium users; otherwise calls b_2.a("custom") only when the remote config
     * value "main_full" is 1.
     */
    private void checkMainFullAd() {
        if (AdHelper.isPremium(this)) return;
        int adFlag = RemoteConfig.getInt(b_2.f(), "main_full");
        if (adFlag == 1) {
            b_2.a("custom");
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to b_2 before any branch here. The sign-in and Drive branches are
        // exclusive, while the import check below is a separate if.
        b_2.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleLoginHelper.getInstance().handleSignInResult(result, new GoogleLoginHelper.LoginCallback() {
                @Override
                public void onSuccess(String email, Uri photoUri) {
                    // The email and photo URL are stored only when their views are bound, and
                    // setupDrawer reads them back on the next creation.
                    showToast(getString(R.string.loginSuccess));
                    if (accountText != null && email != null) {
                        AppSettings.put(MainActivity.this, "accountEmail", email);
                        accountText.setText(email);
                    }
                    if (headImage != null && photoUri != null) {
                        AppSettings.put(MainActivity.this, "accountPhotoUrl", photoUri.toString());
                        r.a(MainActivity.this).a(photoUri).
                                a(R.mipmap.head_default).
                                a(headImage);
                    }
                    GoogleLoginHelper.getInstance().dismissLoginState(MainActivity.this);
                }

                @Override
                public void onFailure() {
                    showToast(getString(R.string.loginFailed));
                }
            });
        } else if (requestCode == 1500 && data != null) {
            // Downloads the picked Drive file into the "main" album. Each outcome closes the
            // loading view, refreshes content and shows a toast, and only success also notifies
            // EncryptionTracker that the "main" pager changed. An exception thrown while starting
            // the download closes the loading view and reports failure.
            try {
                showLoading("", getString(R.string.downloading));
                DriveId driveId = data.getParcelableExtra("response_drive_id");

                DriveHelper.downloadFile(MainActivity.this, apiClient, driveId, "main", new DriveHelper.Callback() {

                    @Override
                    public void onSuccess() {
                        EncryptionTracker.getInstance().notifyPagerChanged("main");
                        dismissLoading();
                        refreshContent();
                        Toaster.show(MainActivity.this, getString(R.string.loadSuccess));
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                        refreshContent();
                        Toaster.show(MainActivity.this, getString(R.string.loadFailed));
                    }

                    @Override
                    public void onExists() {
                        dismissLoading();
                        refreshContent();
                        Toaster.show(MainActivity.this, getString(R.string.loadExist));
                    }
                });
            } catch (Exception e) {
                dismissLoading();
                Toaster.show(MainActivity.this, getString(R.string.loadFailed));
                e.printStackTrace();
            }

        }
        // Reads the target album, candidate list and selection from the result extras, then
        // creates the progress dialog before starting importTask, so the task's progress updates
        // find importDialog set.
        if (requestCode == 1001 && resultCode == 3003) {
            if (!AdHelper.isPremium(this)) {
                b_2.a("custom");
            }
            pagerKey = (String) data.getExtras().get("imPagerKey");
            importList = (ArrayList<MediaItem>) data.getExtras().get("imList");
            selectedItems = (ArrayList<MediaItem>) data.getExtras().get("imSelectList");
            selectCount = selectedItems.size();


            showImportDialog(true, true, "finish_native");
            importThread = new Thread(importTask);
            importThread.start();
        }
    }


    //Import
    private Runnable importTask = new Runnable() {
        // Runs on importThread with copies of importList and selectedItems, and the list
        // hideItemsByPath returns replaces importList. The dialog text is set to 100% after that
        // call returns.
        @Override
        public void run() {

            importList = VaultService.hideItemsByPath(getApplicationContext(),
                    new ArrayList<MediaItem>(importList),
                    new ArrayList<MediaItem>(selectedItems),
                    pagerKey, new VaultService.ProgressListener() {
                        @Override
                        public void onProgress(final double progress) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is relative to selectCount and capped: with 8
                                    // selected items, progress 6 gives 75% and progress 9 gives
                                    // 112, shown as 100%.
                                    int currentProgress = (int) (progress / selectCount * 100);
                                    if (currentProgress > 100) currentProgress = 100;
                                    importDialog.setProgressValue(currentProgress);
                                    importDialog.setProgressText(currentProgress + "%");
                                }
                            });


                        }
                    }, selectCount);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    importDialog.setProgressText("100%");
                }
            });
        }
    };

    /**
     * Each call builds a new dialog and replaces importDialog. The callback's which value chooses
     * the action: 1 sends the work to the background, 2 cancels, 3 finishes.
     */
    private void showImportDialog(boolean maxVisible, boolean sharable, final String finishStatus) {
        importDialog = new ImportDialog(this, getWindowManager());
        importDialog.setup(maxVisible, sharable, finishStatus, new ImportDialog.ImportDialogCallback() {
            @Override
            public void onAction(int which) {
                // Dismisses the dialog, sends 0 of selectCount with an empty name, and sends state
                // 1 for the target album, the value onImportState renders as the bar with the
                // dismiss text.
                if (which == 1) {
                    //后台运行

                    importDialog.dismissDialog();

                    EncryptionNotifier.getInstance().notifyProgress(selectCount, 0, "");
                    EncryptionNotifier.getInstance().notifyState(1, pagerKey);

                } else if (which == 2) {
                    //取消
                    importDialog.dismissDialog();
                    // Cancelling clears the busy and background flags and sends state 0 for
                    // "main", the value that hides the bar.
                    AppSettings.setBusy(false);
                    showToast(getString(R.string.AlreadCancelOperation));
                    EncryptionNotifier.getInstance().notifyState(0, "main");
                    AppSettings.setBackground(false);

                } else if (which == 3) {

                    // After an import, with "delete_origin" true (the default) and a non-empty
                    // selection, deleteItem gets the first item, and a true callback result
                    // deletes the whole selection. After an export, only b_2.a("custom") is
                    // called.
                    importDialog.dismissDialog();
                    EncryptionNotifier.getInstance().notifyState(0, "main");
                    //finish
                    if (importSuccess) {
                        //Interstitial Ads
                        b_2.a("custom");

                        boolean delete = (boolean) AppSettings.get(MainActivity.this, "delete_origin", true);
                        if (delete && selectedItems != null && selectedItems.size() > 0) {
                            deleteItem(selectedItems.get(0));
                        }

                    } else {
                        // need not delete
                        b_2.a("custom");
                    }

                }
            }
        });
        importDialog.setProgressText("0%");
        importDialog.setCancellable(true);
    }

    /**
     * A null or already hidden bar is left alone. Otherwise it animates translationY from minus
     * its height to 0 over 300 ms and becomes GONE when the animation ends, so it stays visible
     * while the animation runs.
     */
    private void hideTopBar() {
        if (topBar == null || topBar.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(), 0);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (topBar != null) {
                    topBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * A null or already visible bar is left alone. The bar becomes visible when the 300 ms
     * animation starts; true shows the animation view and false shows the dismiss text.
     */
    private void showTopBar(final boolean isExported) {
        if (topBar == null || topBar.getVisibility() == View.VISIBLE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(R.id.video_container, "translationY", 0, topBar.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                if (topBar != null) {
                    topBar.setVisibility(View.VISIBLE);
                }

                if (destroyText == null || topLottie == null) {
                    return;
                }
                if (isExported) {
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                } else {
                    destroyText.setVisibility(View.VISIBLE);
                    topLottie.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
}
