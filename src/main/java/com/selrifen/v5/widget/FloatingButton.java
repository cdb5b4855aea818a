/*
 * Shows a draggable floating button and a trash target as two panels added straight to the window
 * manager, with a grid menu attached to the button and the accelerometer used to bring the button
 * back. Construction runs doInit, which builds the image, wraps it in a FloatingActionButton, adds
 * the trash and button panels and registers the sensor listener. commit must then be called to
 * build the grid menu from menuList, because hide, removeAllViews and drag releases use the menu
 * it creates. Touch events move the button by editing the shared lpWindowManager and test it
 * against the trash area on every move. On release the button either clicks, flies into the trash
 * and hides (after a confirm dialog unless its hint was turned off), or snaps to the nearest
 * screen edge.
 */
package com.selrifen.v5.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.FloatMenuGridAdapter;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.customtabsclient.CustomTabsActivityHelper;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BrowserActivity;

import java.util.List;

/**
 * Acts as the controller for the two window panels rather than as a visible layout of its own. It
 * listens to the menu's open and close events to raise or lower the button's alpha, and to
 * accelerometer events to show the button again.
 */
public final class FloatingButton extends FrameLayout implements FloatingActionMenu.MenuStateChangeListener
       
        , SensorEventListener, android.view.View.OnClickListener {

    /**
     * The implementation below is handed to the menu builder through attachTo in commit; taps on
     * the menu call onClickMenu, and item taps call onMenuItemClick with the item's tag.
     */
    public interface NoticeClickCallback {
        public void onClickMenu();

        public void onMenuItemClick(String tag);
    }

    /**
     * Upper bound, in square pixels, on the change of the button's area box for a release to still
     * count as a tap; see the worked numbers at the ACTION_UP handling.
     */
    private static final int SENSITIVITY = 2000;
    private WindowManager windowManager;
    /**
     * One params object is shared by every window operation here: both addView calls in doInit,
     * each drag move, the edge snaps, setPosition and the reset to (24, 96) after the button is
     * hidden into the trash.
     */
    private WindowManager.LayoutParams lpWindowManager;

    private FloatingActionButton floatingButton;
    private FloatingActionMenu floatingMenu;
    private FloatingActionMenu.Builder floatingMenuBuilder;
    private ImageView ivFloating;
    // alpha float button
    private float alpha;
    private TrashView trashView;
    /**
     * Set on every drag move to whether the button now lies inside the trash zone; read through
     * isDestroyView at release to choose between hiding the button and snapping it to an edge.
     */
    private boolean willViewRemove = false;

    private DisplayMetrics displayMetrics;
    private ChatheadListener onChatHeadListener;
    private SensorManager sensorManager;
    /**
     * Holds the "don't show again" flag for the hide confirmation dialog. It is a separate
     * instance from encryptedPreferences, which commit builds for login state.
     */
    private EncryptedPreferences pref;
    /**
     * Records whether the accelerometer listener is registered; doInit checks it before
     * registering, and the register and unregister methods keep it in step.
     */
    private boolean isReceiversRegistered = false;
    /**
     * When false, ACTION_MOVE stops before moving the panel and every release is treated as a tap,
     * so the edge snap and trash logic never run.
     */
    private boolean draggable = true;

    /**
     * Obtained lazily on the first touch event of a gesture and recycled on ACTION_UP or
     * ACTION_CANCEL, so each gesture starts with a fresh tracker.
     */
    protected VelocityTracker mVelocityTracker;
    private static final int INVALID_POINTER = -1;
    /**
     * Pointer whose velocity is read at release; taken from the first pointer on ACTION_DOWN and
     * reset to INVALID_POINTER after ACTION_UP.
     */
    protected int mActivePointerId = INVALID_POINTER;

    /**
     * Maximum fling velocity from the view configuration, used to cap the velocity computed at
     * release.
     */
    protected int mMaximumVelocity;
    protected float mLastMotionX;
    /**
     * The button's on-screen position captured on ACTION_DOWN, in pixels; checkMoveDirection reads
     * it and doHideFloatingButton logs it.
     */
    protected float mDownLastMotionX;
    protected float mLastMotionY;
    protected float mDownLastMotionY;
    /**
     * Screen position of the trash image, refreshed by checkMoveDirection on every release and
     * used by doHideFloatingButton as the point the button flies to.
     */
    private int[] trashLocations = new int[2];
    private int offsetAngle = 15;
    /**
     * -1 marks that the display size has not been read yet; isTrashMeets fills it through
     * getDisplayWidth on the first drag move, and heighScreen stays 0 until that call.
     */
    private int widthScreen = -1;
    private int heighScreen;

    private double oposite;
    private double adjacent;
    private double rightPathAngle;
    private double currentPathAngle;

    /**
     * Scratch array for the button's screen position, filled by checkMoveDirection and
     * doHideFloatingButton.
     */
    int[] upCoor = new int[2];

    /**
     * Keeps the enlarge-and-highlight effect from restarting on every move event while the button
     * stays inside the trash zone; cleared as soon as it leaves.
     */
    private boolean isScaleMeet = false;

    private ScaleAnimation scaleTrashAnimation;
    private ScaleAnimation scaleTrash4MeetAnimation;
    /**
     * Duration in milliseconds for the trash grow animation and for the fly-into-trash animation
     * in overlayAnimation.
     */
    private int animationDuration = 1000;
    /**
     * True when the button is meant to be hidden; set from the constructor argument and by
     * setVisibility(boolean).
     */
    private boolean isHideFloatingButton = false;
    /**
     * Created along with the view and used to post alphaOnRelease, so a later removeCallbacks on
     * the same handler can cancel a pending fade.
     */
    private Handler handler = new Handler();

    private boolean useSmallSize = false;
    private List<FloatMenuModel> menuList;
    private Picasso picasso;

    /**
     * Elapsed-realtime timestamp of the last accepted tap, shared by showUserInfoView and
     * showPaymentView, so a tap on either is ignored within one second of an accepted tap on the
     * other.
     */
    private long mLastClickTime = 0;
    private EncryptedPreferences encryptedPreferences;

    private CustomTabsHelperFragment mCustomTabsHelperFragment;

    private final CustomTabsActivityHelper.CustomTabsFallback
            mCustomTabsFallback = new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
    private CustomTabsIntent mCustomTabsIntent;
    /**
     * Set only by the four-argument constructor.
     */
    private Activity mActivity;//Facebook

    /**
     * Leaves menuList null and useSmallSize false, so this form only gets a grid built from a null
     * list if commit is called.
     */
    public FloatingButton(Activity activity, boolean isHideFloatingButton) {
        super(activity);
        doInit(activity, isHideFloatingButton);
    }

    /**
     * The fields are set before doInit because doInit reads useSmallSize when it builds the
     * button.
     */
    public FloatingButton(Activity activity, boolean isHideFloatingButton, boolean useSmallSize, List<FloatMenuModel> menuList) {
        super(activity);
        this.useSmallSize = useSmallSize;
        this.menuList = menuList;
        mActivity = activity;
        mCustomTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.blue))
                .setShowTitle(false)
                .build();
        doInit(activity, isHideFloatingButton);
    }

    /**
     * Order matters here: the image and button are built before the touch listener is set on the
     * button, and the trash panel is added before hideTrash, which dereferences it.
     */
    private void doInit(Activity activity, boolean isHideFloatingButton) {

        Log.e(FloatingButton.class.getSimpleName(), "init floating button");
        this.isHideFloatingButton = isHideFloatingButton;
        windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps both panels from taking key focus, so key input keeps going to
        // the window behind them.
        lpWindowManager = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // accelerometer sensor, used to show the button again when the device is turned face down
        sensorManager = (SensorManager) activity
                .getSystemService(Context.SENSOR_SERVICE);
        // isReceiversRegistered is still false during construction, so the listener is registered
        // here on every new instance.
        if (!isReceiversRegistered) {
            registerSensorListener();
        }

        // init float button for user
        ivFloating = new ImageView(activity);
        // The image must be clickable so the performClick issued on a tap release reaches the
        // menu's click handling.
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(ivParams);
        ivFloating.setImageResource(R.drawable.floating_icon);

        // For gesture management
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        // Used as the cap when velocity is computed on ACTION_UP.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        pref = new EncryptedPreferences.Builder(activity).withEncryptionPassword(
                "ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        // Set initial alpha
        alpha = ViewCompat.getAlpha(ivFloating);
        // The resting alpha is a third of the image's starting alpha, for example 1.0 becomes
        // about 0.33. Touch down, menu open and menu taps bring it back to the full value held in
        // alpha.
        ViewCompat.setAlpha(ivFloating, alpha / 3);

        // useSmallSize is passed to the builder to choose the button's size.
        floatingButton = new FloatingActionButton.Builder(activity)
                .setContentView(ivFloating, useSmallSize).build();
        floatingMenuBuilder = new FloatingActionMenu.Builder(activity);
        // A button created hidden still has its panel added below, so it can be shown later by
        // show, setVisibility or the face-down gesture.
        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);
        trashView = new TrashView(activity);
        // The trash is added while the gravity is top and horizontally centred; the gravity is
        // then switched to top-start before the same params are used to add the button.
        lpWindowManager.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(trashView, lpWindowManager);
        lpWindowManager.gravity = Gravity.TOP | Gravity.START;
        lpWindowManager.x = 0;
        // Initial button position: 0 px from the left and 100 px from the top.
        lpWindowManager.y = 100;

        // The button is added after the trash, so its panel sits above the trash panel.
        windowManager.addView(floatingButton, lpWindowManager);

        // Grows the trash to 1.2 times its size around its centre over animationDuration; started
        // when the button flies into the trash.
        scaleTrashAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleTrashAnimation.setDuration(animationDuration);
        // Grows the trash to 1.5 times while the button hovers over it; setFillAfter keeps it
        // enlarged until clearAnimation is called when the button leaves.
        scaleTrash4MeetAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleTrash4MeetAnimation.setDuration(500);
        scaleTrash4MeetAnimation.setFillAfter(true);
        // Must run after floatingButton is built, since the listener is set on it.
        setButtonOnTouchListener();
        // The trash stays hidden until a touch down makes it visible.
        hideTrash();
    }

    /**
     * Stops the sensor and removes both panels from the window manager. Errors from removing a
     * panel that is already gone are caught and printed.
     */
    public void cleanResources() {
        unRegisterSensorListener();
        if (windowManager != null) {
            if (trashView != null) {
                try {
                    windowManager.removeView(trashView);
                    Log.i("Button", "Remove button2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Nulling both fields turns alphaOnRelease and onSensorChanged into no-ops. show, hide
            // and the other methods that dereference these fields without a check must not be
            // called after this.
            trashView = null;
            floatingButton = null;
        }
    }

    /**
     * Only logs before the normal detach handling.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.i("AppotaGameSDK", "detach from window");
        super.onDetachedFromWindow();
    }

    /**
     * An overload taking a boolean, where true means visible. The sensor follows the state, so
     * while hidden through this method the face-down gesture cannot bring the button back.
     */
    public void setVisibility(boolean visibility) {
        this.isHideFloatingButton = !visibility;
        // After cleanResources the button is null, and only the flag is updated.
        if (floatingButton != null) {
            if (isHideFloatingButton) {
                floatingButton.setVisibility(View.GONE);
                unRegisterSensorListener();
            } else {
                floatingButton.setVisibility(View.VISIBLE);
            registerSensorListener();
        }
        }
    }

    // Sensor ----

    public void registerSensorListener() {
        // SENSOR_DELAY_GAME delivers accelerometer readings at a rate suited to games; each
        // reading goes to onSensorChanged.
        if (sensorManager != null) {
            sensorManager
                    .registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_GAME);
            isReceiversRegistered = true;
        }
    }

    public void unRegisterSensorListener() {
        if (sensorManager != null) {
            isReceiversRegistered = false;
            // Removes this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Only onTouch and onStopDrag of this listener are called in this class: the first on every
     * touch down and the second on every release judged a drag.
     */
    public void setOnChatheadClickListener(ChatheadListener listener) {
        this.onChatHeadListener = listener;
    }

    /**
     * Fades the button back to its resting third alpha. Posted 1500 ms after each edge snap
     * finishes and cancelled on the next touch down, so the button stays fully visible while in
     * use.
     */
    private Runnable alphaOnRelease = new Runnable() {

        @Override
        public void run() {
            // The null check lets a fade that is already posted run harmlessly after
            // cleanResources.
            if (floatingButton != null)
                ViewCompat.setAlpha(ivFloating, alpha / 3);
        }
    };

    /**
     * Must be called once after construction and before hide, removeAllViews or a drag release,
     * because those use floatingMenu, which is only built here. It also creates
     * encryptedPreferences, which showUserInfoView and showPaymentView read.
     */
    public void commit() {
        final Context context = getContext();
        picasso = Picasso.with(context);
        encryptedPreferences  = new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the layout's root params are not applied. The view only
        // joins the menu through the Item wrapper built below.
        View menuView = inflater.inflate(R.layout.layout_function_buttons, null, false);
        GridView gridView = menuView.findViewById(R.id.gridView1);

        // The adapter builds one grid cell per entry of menuList and loads images through the
        // shared Picasso instance.
        FloatMenuGridAdapter gridAdapter = new FloatMenuGridAdapter(context, menuList, picasso);
        gridView.setAdapter(gridAdapter);
        // Item taps are dispatched on the entry's type code: "lo" posts the logout event, "ng"
        // opens the payment screen, and "pr" opens the user info screen when its link is empty or
        // otherwise opens its link. Every other type opens its link in BrowserActivity.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (menuList.get(position).getType().equals("lo")) {
                    doLogout(context);
                } else if (menuList.get(position).getType().equals("ng")) {
                    showPaymentView(context);
                } else if (menuList.get(position).getType().equals("pr")) {
                    if (TextUtils.isEmpty(menuList.get(position).getLink())) {
                        showUserInfoView(context);
                    } else {
                       redirectBrowser(menuList.get(position).getTitle(), menuList.get(position).getLink());
                    }
                } else if (menuList.get(position).getType().equals("fp")) {
                    redirectBrowser(menuList.get(position).getTitle(), menuList.get(position).getLink());
                } else {
                    // Reached for every type not matched above, so unknown codes also open the
                    // link.
                    redirectBrowser(menuList.get(position).getTitle(), menuList.get(position).getLink());
                }
            }
        });


        // A measure spec of 0 means unspecified mode with size 0, so the view measures at the size
        // it wants. That size is then passed to the menu item as its width and height.
        menuView.measure(0, 0);
        FloatingActionMenu.Item menuItemView = new FloatingActionMenu.Item(menuView, menuView.getMeasuredWidth(),
                menuView.getMeasuredHeight());

        // Attaches the grid to the button with noticeClickCallback for taps, and registers this
        // object so onMenuOpened and onMenuClosed adjust the alpha.
        floatingMenu = floatingMenuBuilder
                .setMenuView(menuItemView)
                .attachTo(floatingButton, noticeClickCallback)
                .setStateChangeListener(this).build();
    }

    private void newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // open the page inside the Facebook app when it is installed
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(uri);
        mActivity.startActivity(facebookIntent);
    }


    /**
     * hành động cho user
     */
    private void doLogout(Context context) {
        // Only posts the value true on the event bus under the tag "EventLogout"; the context
        // argument is not read.
        EventBus.getDefault().post(true, "EventLogout");
    }

    /**
     * show user information view
     */
    public void showUserInfoView(Context context)
    {
        // Debounce shared with showPaymentView: an accepted tap at 5000 ms elapsed followed by
        // another at 5600 ms gives 600 < 1000, so the second is dropped. A tap at 6100 ms gives
        // 1100 and is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        redirectInfoUser(false, context);
    }

    /**
     * kiểm tra đăng nhập
     * chuyển view
     */
    private void redirectInfoUser(boolean isForceUpdate, Context context) {

        // Missing values default to logged out, which opens the Entry screen with page 0 selected.
        boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
        if (isLogin) {
            int firstLogin         = encryptedPreferences.getInt("firstLogin", 0);
            String loginType = encryptedPreferences.getString("loginType", "");

            // A "login_quick" account opens the UserInfo screen and passes isForceUpdate along.
            // Any other login type opens UserAbout on tab 1 with an empty package id.
            if(loginType.equals("login_quick")){
                Intent intent =  new Intent(context,BaseActivity.class);
                intent.putExtra("fragment", "UserInfo");
                intent.putExtra("isForceUpdate", isForceUpdate);
                context.startActivity(intent);
            } else {
                Intent intent =  new Intent(context,BaseActivity.class);
                intent.putExtra("fragment", "UserAbout");
                intent.putExtra("tabHostCurentItem", 1);
                intent.putExtra("packageID", "");
                context.startActivity(intent);
            }

        } else {
            // Not logged in: open the Entry screen with page 0 selected.
            Intent intent =  new Intent(context,BaseActivity.class);
            intent.putExtra("fragment", "Entry");
            intent.putExtra("viewPagerCurentItem", 0);
            context.startActivity(intent);
        }
    }

    /**
     * show charging game view
     */
    public void showPaymentView(Context context)
    {
        // Shares mLastClickTime with showUserInfoView, so the one-second debounce applies across
        // both entry points.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Logged in opens UserAbout on tab 0, while showUserInfoView uses tab 1 for the same
        // screen. Logged out opens Entry on page 0.
        boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
        if (isLogin){
            Intent intent =  new Intent(context,BaseActivity.class);
            intent.putExtra("fragment", "UserAbout");
            intent.putExtra("tabHostCurentItem", 0);
            intent.putExtra("packageID", "");
            context.startActivity(intent);
        }else{
            Intent intent =  new Intent(context,BaseActivity.class);
            intent.putExtra("fragment", "Entry");
            intent.putExtra("viewPagerCurentItem", 0);
            context.startActivity(intent);
        }
    }

    /**
     * Callback passed to the menu in commit; floatingMenu is read inside it, so it only works once
     * commit has run.
     */
    private NoticeClickCallback noticeClickCallback = new NoticeClickCallback() {

        @Override
        public void onMenuItemClick(String tag) {
            // Every item tap closes the menu, whatever the tag.
            floatingMenu.closeMenu();
            if (tag.equals("news")) {
            }

        }

        @Override
        public void onClickMenu() {
            // Flashes the button to full alpha for 200 ms on a menu tap. The fade back is posted
            // on a new Handler, so handler.removeCallbacks(alphaOnRelease) does not cancel it.
            ViewCompat.setAlpha(ivFloating, alpha);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewCompat.setAlpha(ivFloating, alpha / 3);
                }
            }, 200);
        }
    };

    /**
     * getContext() returns the activity passed to the constructor, so BrowserActivity starts
     * without a new-task flag. Title and url travel as the "title" and "url" extras.
     */
    private void redirectBrowser(String title, String url) {

        Intent intent = new Intent(getContext(),BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        getContext().startActivity(intent);
    }

    /**
     * show float button
     */
    public void show() {
        // Only changes the button's visibility; the sensor registration and isHideFloatingButton
        // are left as they are.
        floatingButton.setVisibility(View.VISIBLE);
    }

    /**
     * hide float button
     */
    public void hide() {
        // The menu is closed first so it is not left open over a hidden button. The trash is
        // hidden too, in case a drag is in progress.
        if (floatingMenu.isOpen())
            floatingMenu.closeMenu();
        floatingButton.setVisibility(View.GONE);
        trashView.setVisibility(View.GONE);
    }

    /*
     * remove all view
     */
    @Override
    public void removeAllViews() {
        // Overrides the FrameLayout method but acts on the window panels: the sensor is stopped,
        // the menu closed and both panels removed. The fields keep their references.
        unRegisterSensorListener();
            if (floatingMenu.isOpen())
                floatingMenu.closeMenu();
        try {
            if (floatingButton != null)
                windowManager.removeView(floatingButton);
            if (trashView != null)
                windowManager.removeView(trashView);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Read on every move and release by the touch listener.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public int getFloatingButtonVisibility() {
        return floatingButton.getVisibility();
    }

    /**
     * The panel is removed and added again with the new x and y, measured from the top-start
     * corner set in doInit.
     */
    public void setPosition(int posX, int posY) {
        lpWindowManager.x = posX;
        lpWindowManager.y = posY;
        if (floatingButton != null)
            windowManager.removeView(floatingButton);
        windowManager.addView(floatingButton, lpWindowManager);
    }

    @Override
    public void onMenuOpened(FloatingActionMenu menu) {
        // An opened menu shows the button at full alpha.
        ViewCompat.setAlpha(ivFloating, alpha);
        int[] location = new int[2];
        ivFloating.getLocationOnScreen(location);
    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        // Closing the menu returns the button to its resting third alpha.
        ViewCompat.setAlpha(ivFloating, alpha / 3);
    }

    /**
     * visible trash
     */
    public void visibleTrash() {
        trashView.setVisibility(View.VISIBLE);
    }

    /**
     * hide trash
     */
    public void hideTrash() {
        trashView.setVisibility(View.GONE);
    }

    /**
     * Drag handling: moves the button, snaps it to the nearest edge and removes it over the trash
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {
        // Handles the whole gesture on the button panel: DOWN records the start state, MOVE drags
        // the panel and tests the trash, and UP decides between tap, trash and edge snap. CANCEL
        // cleans up and then runs the MOVE code.
        floatingButton.setOnTouchListener(new View.OnTouchListener() {

            // Window params x and y at touch down; each move adds the raw finger offset to them.
            private int initialX;
            private int initialY;
            // Raw screen coordinates of the finger at touch down.
            private float initialTouchX;
            private float initialTouchY;
            // Scratch array for the button's screen position at down and at release.
            private int[] coor = new int[2];

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The tracker may be null on the first event of a gesture, because UP and CANCEL
                // recycle it.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);

                // The action is not masked, so a second finger's pointer down or up events carry
                // index bits, match no case and fall through to return false.
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The trash is shown at the start of every touch, including ones that end
                        // as taps; UP hides it again.
                        visibleTrash();// Visible trash
                        // Cancels a pending fade so the button does not dim while it is being
                        // touched.
                        handler.removeCallbacks(alphaOnRelease);
                        // Taken from the shared params, which reflect the last drag, snap or
                        // setPosition.
                        initialX = lpWindowManager.x;
                        initialY = lpWindowManager.y;

                        // Position of the finger inside the view; these fields are overwritten
                        // with screen positions at release.
                        mLastMotionX = event.getX();
                        final int index = MotionEventCompat.getActionIndex(event);
                        mLastMotionY = MotionEventCompat.getY(event, index);

                        // current position
                        floatingButton.getLocationOnScreen(coor);
                        // Saved as the gesture's starting screen position for checkMoveDirection.
                        mDownLastMotionX = coor[0];
                        mDownLastMotionY = coor[1];

                        Log.e("onTouchDown", "mLastDownX:" + mDownLastMotionX
                                + ",mLastDownY:" + mDownLastMotionY);

                        // Position button
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // The first pointer's id is the one whose velocity is read at release.
                        mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                        // Full alpha while touched; invalidate redraws the image at once.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        ivFloating.invalidate();
                        if (onChatHeadListener != null)
                            onChatHeadListener.onTouch(floatingButton);
                        // Returning true claims the gesture, so MOVE and UP events keep coming to
                        // this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Velocity is computed in pixels per second, since the unit is 1000 ms,
                        // and capped at mMaximumVelocity.
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        velocityTracker.computeCurrentVelocity(1000,
                                mMaximumVelocity);
                        final int initialVelocityX = (int) VelocityTrackerCompat
                                .getXVelocity(velocityTracker, mActivePointerId);
                        final int initialVelocityY = (int) VelocityTrackerCompat
                                .getYVelocity(velocityTracker, mActivePointerId);
                        // coor now holds the button's screen position at release, used below as
                        // the start of the edge snap.
                        floatingButton.getLocationOnScreen(coor);

                        // Check move up, down, left, right
                        checkMoveDirection(Math.abs(initialVelocityX),
                                Math.abs(initialVelocityY));
                        // The tracker and pointer id are cleared before any branch returns, so the
                        // next gesture starts clean.
                        mActivePointerId = INVALID_POINTER;
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        // Hide trash
                        hideTrash();
                        // Redraws this FrameLayout, not the button panel.
                        invalidate();

                        // The button's current size is the base box for the tap test described
                        // below.
                        int w = floatingButton.getWidth();
                        int h = floatingButton.getHeight();

                        // Tap versus drag is decided by how much a box of the button's size would
                        // grow or shrink by the finger's raw travel. For example, with w = h = 100
                        // and a 5 px move on both axes, 105 * 105 - 10000 = 1025, which is at most
                        // 2000, so it is a click. A 10 px move gives 12100 - 10000 = 2100, which
                        // is a drag.
                        // The absolute travel makes a drag up or left count the same as one down
                        // or right of similar size, so a diagonal drag never cancels out.
                        int newWidth = w + Math.abs((int) (event.getRawX() - initialTouchX));
                        int newHeight = h + Math.abs((int) (event.getRawY() - initialTouchY));

                        int area = w * h;
                        int newArea = newWidth * newHeight;

                        int changedArea = Math.abs(newArea - area);
                        // With dragging off the button never moved, so any release is a tap.
                        boolean isClick = !draggable || changedArea <= SENSITIVITY;

                        // A tap calls performClick on the button panel, and the break leads to the
                        // final return false.
                        if (isClick) {
                            v.performClick();
                            break;
                        } else {
                            // moved too far to count as a click: treat as end of drag
                            if (floatingMenu.isOpen())
                                floatingMenu.closeMenu();
                            // The listener is told about the stop only for releases judged a drag.
                            if (onChatHeadListener != null)
                                onChatHeadListener
                                        .onStopDrag(floatingButton);
                            // Uses the trash test from the last move event, not a new one at the
                            // release position.
                            if (isDestroyView()) {
                                // The confirm dialog with its hint appears until its "don't show
                                // again" box is ticked; from then on the button is animated into
                                // the trash and hidden directly.
                                if (pref.getBoolean("dont_show_float_button_hint_again", false)) {
                                    doHideFloatingButton();
                                } else {
                                    showConfirmDialog();
                                }
                                // Returning here skips the edge snap, since the button is leaving
                                // the screen.
                                return true;
                            }

                            // Each edge snap runs for 250 ms.
                            long duration = 250;

                            // The snap starts from the button's screen position at release, not
                            // from the finger position.
                            mLastMotionX = coor[0];
                            mLastMotionY = coor[1];
                            // Uses the display width read by isTrashMeets during the drag.
                            final int halfScreenWidth = widthScreen / 2;

                            Log.e("bounce", "mLastMotionX:" + mLastMotionX + ",widthScreen/2:" + widthScreen / 2);

                            // Picks the screen quarter from the button's top-left corner. For
                            // example, on a 1080 by 1920 screen a button at (900, 1500) is right
                            // of 540 and below 960, which is the bottom-right quarter.
                            if (mLastMotionX > halfScreenWidth) {
                                Log.e("bounce", "1");
                                // TR or BR
                                if (mLastMotionY > (heighScreen / 2)) {
                                    Log.e("bounce", "1a");
                                    // BR
                                    float yy = heighScreen - mLastMotionY;
                                    // yy is the distance to the bottom edge and xx the distance to
                                    // the right edge.
                                    float xx = widthScreen - mLastMotionX;

                                    // Snaps to whichever edge is nearer: in the example, yy = 420
                                    // and xx = 180, so 420 > 180 and the button moves to x = 1080
                                    // minus its width on the right edge.
                                    if (yy > xx) {
                                        // viewgroup margin right
                                        Log.e("bounce", "1aa");
                                        // Each frame's animated value is written to the window
                                        // params' x by updateViewLayout; y is left unchanged.
                                        ObjectAnimator btnX = ObjectAnimator.ofInt(floatingButton,
                                                "translationX", (int) mLastMotionX,
                                                widthScreen - floatingButton.getWidth());

                                        // Moving the panel through updateViewLayout is what
                                        // actually moves the button on screen.
                                        btnX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, val, null, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnX.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            // After the snap lands, the button fades to its
                                            // resting alpha 1500 ms later; any earlier fade is
                                            // cancelled first so only one is pending.
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        // The interpolator shapes the 250 ms move.
                                        btnX.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnX.setDuration(duration);
                                        btnX.start();
                                    } else {

                                        // Top or Bottom BR
                                        Log.e("bounce", "1ab");
                                        // The bottom edge is nearer here, so the button's y moves
                                        // to the screen height minus its height; x is left
                                        // unchanged.
                                        ObjectAnimator btnY = ObjectAnimator.ofInt(floatingButton,
                                                "translationY", (int) mLastMotionY,
                                                heighScreen - floatingButton.getHeight());

                                        btnY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, null, val, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnY.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnY.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnY.setDuration(duration);
                                        btnY.start();
                                    }
                                } else {
                                    // TR
                                    float yy = mLastMotionY; // top = 0
                                    // In the top-right quarter yy is the distance to the top and
                                    // xx the distance to the right edge.
                                    float xx = widthScreen - mLastMotionX;
                                    Log.e("bounce", "1b");
                                    // For example, a button at (1000, 400) on a 1080-wide screen
                                    // has yy = 400 and xx = 80, so it snaps to the right edge.
                                    if (yy > xx) {
                                        Log.e("bounce", "1ba");
                                        ObjectAnimator btnX = ObjectAnimator.ofInt(floatingButton,
                                                "translationX", (int) mLastMotionX,
                                                widthScreen - floatingButton.getWidth());

                                        btnX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, val, null, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnX.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnX.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnX.setDuration(duration);
                                        btnX.start();
                                    } else {

                                        Log.e("bounce", "1bb");
                                        // Snapping to the top animates y from the release y minus
                                        // half the button height down to 0.
                                        ObjectAnimator btnY = ObjectAnimator.ofInt(floatingButton,
                                                "translationY",
                                                (int) mLastMotionY - floatingButton.getHeight() / 2, 0);

                                        btnY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, null, val, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnY.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnY.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnY.setDuration(duration);
                                        btnY.start();
                                    }
                                }
                            } else {
                                // TL or BL
                                Log.e("bounce", "2");
                                // The left half uses the same nearest-edge rule against the left
                                // edge, where x itself is the distance.
                                if (mLastMotionY > heighScreen / 2) {
                                    // BL
                                    float yy = heighScreen - mLastMotionY - floatingButton.getHeight();
                                    // In the bottom-left quarter, yy is the gap between the
                                    // button's bottom and the screen bottom, measured without the
                                    // button height on the x side.
                                    float xx = mLastMotionX;
                                    Log.e("bounce", "2a");
                                    // For example, at (50, 1500) with a 150 px button on a 1920 px
                                    // screen, yy = 270 and xx = 50, so 50 < 270 and x goes to 0 at
                                    // the left edge.
                                    if (xx < yy) {
                                        // margin left
                                        Log.e("bounce", "2aa");
                                        ObjectAnimator btnX = ObjectAnimator.ofInt(floatingButton,
                                                "translationX", (int) mLastMotionX, 0);

                                        btnX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, val, null, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnX.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnX.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnX.setDuration(duration);
                                        btnX.start();
                                    } else {
                                        // The bottom edge is nearer, so y moves to the screen
                                        // height minus the button height.
                                        ObjectAnimator btnY = ObjectAnimator.ofInt(floatingButton,
                                                "translationY", (int) mLastMotionY, heighScreen - floatingButton.getHeight());

                                        btnY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, null, val, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnY.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnY.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnY.setDuration(duration);
                                        btnY.start();
                                    }
                                } else {
                                    // TL
                                    if (mLastMotionY > mLastMotionX) {
                                        // margin left
                                        ObjectAnimator btnX = ObjectAnimator.ofInt(floatingButton,
                                                "translationX", (int) mLastMotionX, 0);

                                        btnX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, val, null, null, null);
                                            }
                                        });
                                        // go back edge
                                        btnX.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnX.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnX.setDuration(duration);
                                        btnX.start();
                                    } else {
                                        // Top or Bottom TL
                                        Log.e("bounce", "2bb");
                                        // In the top-left quarter the button goes to the left edge
                                        // when y > x and to the top edge otherwise, as in this
                                        // branch. For example, (300, 100) moves y to 0.
                                        ObjectAnimator btnY = ObjectAnimator.ofInt(floatingButton,
                                                "translationY",
                                                (int) mLastMotionY - floatingButton.getHeight() / 2, 0);

                                        btnY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                int val = (Integer) valueAnimator.getAnimatedValue();
                                                updateViewLayout(floatingButton, null, val, null, null);
                                            }
                                        });

                                        // go back edge
                                        btnY.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Alpha
                                                handler.removeCallbacks(alphaOnRelease);
                                                handler.postDelayed(alphaOnRelease, 1500);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        });
                                        btnY.setInterpolator(new CustomBounceInterpolator(600f));
                                        btnY.setDuration(duration);
                                        btnY.start();
                                    }
                                }
                            }
                        }
                        // Every drag release returns true, whichever edge it snapped to.
                        return true;
                    // ACTION_CANCEL recycles the tracker, hides the trash and then runs the move
                    // code. The button takes the cancel event's position and the trash hit test is
                    // updated.
                    case MotionEvent.ACTION_CANCEL:
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        hideTrash();
                        // falls through to the move handling
                    case MotionEvent.ACTION_MOVE:
                        // No drag
                        if (!draggable)
                            break;
                        // The panel follows the finger's raw offset from where the touch began.
                        // For example, initialX = 0 and a finger moved from raw x 50 to 350 gives
                        // x = 300.
                        lpWindowManager.x = initialX
                                + (int) (event.getRawX() - initialTouchX);
                        lpWindowManager.y = initialY
                                + (int) (event.getRawY() - initialTouchY);
                        // The panel is moved on every move event, before the trash test uses the
                        // new position.
                        windowManager.updateViewLayout(floatingButton,
                                lpWindowManager);
                        // Tested against the window params, not the button's screen position.
                        boolean isTrashMeets = isTrashMeets(
                                lpWindowManager.x, lpWindowManager.y);
                        if (isTrashMeets) {
                            // The hover drawable and the 1.5x grow start only on entering the
                            // zone, not on every move inside it.
                            if (!isScaleMeet) {
                                trashView.getImageView()
                                        .setBackgroundResource(
                                                R.drawable.com_gamota_ic_trash_hover);
                                trashView.getImageView().startAnimation(
                                        scaleTrash4MeetAnimation);
                                isScaleMeet = true;
                            }
                            // A release now sends the button to the trash.
                            willViewRemove = true;

                        } else {
                            // Leaving the zone removes the enlarged state kept by setFillAfter and
                            // restores the normal trash drawable.
                            willViewRemove = false;
                            trashView.getImageView().clearAnimation();
                            isScaleMeet = false;
                            trashView
                                    .getImageView()
                                    .setBackgroundResource(R.drawable.com_gamota_ic_trash);
                        }
                        // Move and cancel events are always consumed, even when dragging is off
                        // and the panel is not moved.
                        return true;
                }
                // Reached by a tap release through its break and by unmatched actions.
                return false;
            }
        });
    }

    /**
     * Flies the button into the trash and hides it. It relies on trashLocations having been filled
     * by checkMoveDirection during the same release.
     */
    @SuppressLint("NewApi")
    protected void doHideFloatingButton() {
        floatingButton.getLocationOnScreen(upCoor);
        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("doHideFloatingButton",
                "Hoorray!!! doHideFloatingButton floating position mLastMotionX:" + mLastMotionX
                        + ",mLastMotionY:" + mLastMotionY + ",trashLocations[0]:" + trashLocations[0]
                        + ",trashLocations[1]:" + trashLocations[1] + ",mDownloadLastY:"
                        + mDownLastMotionY);
        // The trash was hidden at release, so it is shown again as the target of the flight.
        trashView.setVisibility(View.VISIBLE);
        trashView.getImageView().clearAnimation();
        // Any hover animation is cleared first so the 1.2x grow starts from normal size.
        trashView.getImageView().startAnimation(
                scaleTrashAnimation);
        // Both start and end y are moved up by half the trash image height.
        overlayAnimation(floatingButton, (int) mLastMotionX, trashLocations[0],
                (int) mLastMotionY - trashView.getImageView().getHeight() / 2,
                trashLocations[1] - trashView.getImageView().getHeight() / 2);
    }

    /**
     * Updates only the parts given: a null leaves x or y unchanged, and width or height are
     * applied only when greater than 0. The view's params must be WindowManager.LayoutParams, so
     * it must be a panel added to windowManager.
     */
    public void updateViewLayout(View view, Integer x, Integer y, Integer w, Integer h) {
        if (view != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
                    .getLayoutParams();
            if (x != null)
                lp.x = x;
            if (y != null)
                lp.y = y;
            // Requiring w > 0 means 0 and negative values, including MATCH_PARENT (-1) and
            // WRAP_CONTENT (-2), are never written.
            if (w != null && w > 0)
                lp.width = w;
            if (h != null && h > 0)
                lp.height = h;
            // Applies the change to a view already in the window manager; a view not added there
            // throws.
            windowManager.updateViewLayout(view, lp);
        }
    }

    /**
     * move button to the given end position, then hide it
     *
     * @param viewX start x
     * @param endX  end x
     * @param viewY start y
     * @param endY  end y
     */
    @SuppressLint("NewApi")
    public void overlayAnimation(final View view2animate, final int viewX,
                                 final int endX, final int viewY, final int endY) {
        Log.e("overlayAnimation", "viewX:" + viewX + ",endX:" + endX
                + ",viewY:" + viewY + ",endY:" + endY + ",trashX:"
                + trashLocations[0] + ",trashY:" + trashLocations[1]);

        // move from init tile to view
        final ObjectAnimator btnX = ObjectAnimator.ofInt(view2animate,
                "translationX", viewX, endX);
        // The x and y flights are separate animators so each can write only its own field of the
        // params.
        final ObjectAnimator btnY = ObjectAnimator.ofInt(view2animate,
                "translationY", viewY, endY);
        // Each frame writes the animated x to the panel's window position.
        btnX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();// translationX
                // animation
                updateViewLayout(view2animate, val, null, null, null);
            }
        });

        btnY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Reads the value by its property name, which is the same value the animator
                // produces.
                int valY = (Integer) valueAnimator
                        .getAnimatedValue("translationY");
                updateViewLayout(view2animate, null, valY, null, null);
            }
        });
        // Both flights run for animationDuration, 1000 ms, and are started together below so the
        // path is a straight line.
        btnX.setDuration(animationDuration);
        btnY.setDuration(animationDuration);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(btnX, btnY);
        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("FloatingButton", "start animation..");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // At the end the trash and button are hidden, and the shared params are reset to (24,
            // 96) so the button reappears there when shown again.
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("FloatingButton", "on animation end..");
                trashView.setVisibility(View.GONE);
                floatingButton.setVisibility(GONE);
                lpWindowManager.x = 24;
                lpWindowManager.y = 96;
                // The button panel stays in the window manager while hidden, which is what lets
                // show and the face-down gesture bring it back.
                windowManager.updateViewLayout(floatingButton, lpWindowManager);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animSetXY.start();
    }

    /**
     * @param velocityX
     * @param velocityY  void
     */
    private void checkMoveDirection(double velocityX, double velocityY) {
        // Refreshes trashLocations and upCoor with the current screen positions of the trash image
        // and the button. doHideFloatingButton depends on this call having run on the same
        // release.
        trashView.getImageView().getLocationOnScreen(trashLocations);
        floatingButton.getLocationOnScreen(upCoor);
        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("FloatingButton", "trashView pos:" + trashLocations[0] + ","
                + trashLocations[1] + ",mLastMotionY:" + mLastMotionY + ",mDownY:"
                + mDownLastMotionY + ",mLastMotionX:" + mLastMotionX + ",mDownX:"
                + mDownLastMotionX);

        // rightPathAngle is the angle between the horizontal and the line from the touch-down
        // position to the trash, in degrees from 0 to 90, since both sides are taken as absolute
        // values.
        oposite = trashLocations[1] - mDownLastMotionY;
        adjacent = trashLocations[0] - mDownLastMotionX;
        rightPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        // Calculate the angle
        rightPathAngle = Math.toDegrees(rightPathAngle);
        Log.e("FloatingButton", "right angle:" + rightPathAngle);
        // Normalize motionX
        if (mLastMotionX > trashLocations[0]) {
            mLastMotionX = mLastMotionX - trashLocations[0];
        }

        oposite = mLastMotionY;
        adjacent = mLastMotionX;

        currentPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        // Calculate the angle
        currentPathAngle = Math.toDegrees(currentPathAngle);
    }

    /**
     * @return int
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getDisplayWidth() {
        // The metrics object is created once and refilled on each call, so a rotation between
        // calls is picked up.
        if (displayMetrics == null)
            displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Both screen fields are refreshed here, and heighScreen is not set anywhere else.
        widthScreen = displayMetrics.widthPixels;
        heighScreen = displayMetrics.heightPixels;

        Log.e("infoScreen", "width:" + widthScreen + ",height:"
                + heighScreen);
        return displayMetrics.widthPixels;
    }

    /**
     * Show dialog confirm floating button
     */
    private void showConfirmDialog() {
        // Asks before hiding the button into the trash and explains how to bring it back. Cancel
        // only closes the dialog and leaves the button where it was released, while OK hides it.
        final Context context = getContext();
        // 8 dp converted to pixels, added to the checkbox's left padding.
        final int padding = Util.convertDPToPixels(context, 8);
        final Dialog dialog = new Dialog(context);
        // Only the two buttons close the dialog; taps outside it do nothing.
        dialog.setCanceledOnTouchOutside(false);
        // Android requires window features to be requested before any content is set, so this runs
        // before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView txtGuide = new TextView(context);
        String textGuild = context.getString(R.string.guild_show_sdk_button_again);

        String notShowAgain = context.getString(R.string.dont_show_again);
        // Falls back to built-in English text when either string resource resolves to an empty
        // string.
        if (TextUtils.isEmpty(textGuild)) {
            textGuild = "Place the device face down to show floating button again!";
        }
        if (TextUtils.isEmpty(notShowAgain)) {
            notShowAgain = "Don't show again";
        }

        txtGuide.setText(textGuild);
        txtGuide.setTextColor(Color.parseColor("#8e8e93"));
        txtGuide.setTextSize(14f);
        txtGuide.setGravity(Gravity.CENTER);
        txtGuide.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Util.convertDPToPixels(context, 36)));

        // The checkbox state is read only when OK is pressed; Cancel ignores it.
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(notShowAgain);
        checkBox.setTextSize(14f);
        checkBox.setTextColor(Color.parseColor("#8e8e93"));
        checkBox.setPadding(checkBox.getPaddingLeft() + padding,
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight(),
                checkBox.getPaddingBottom());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A 1 dp horizontal divider between the checkbox and the button row, with a 15 dp bottom
        // margin.
        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#8e8e93"));
        line1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Util.convertDPToPixels(context, 1)));
        ((FrameLayout.LayoutParams) line1.getLayoutParams()).bottomMargin = Util.convertDPToPixels(context, 15);

        LinearLayout layoutAction = new LinearLayout(context);
        layoutAction.setOrientation(LinearLayout.HORIZONTAL);
        layoutAction.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 36)));

        // Cancel and OK share the row equally, through weight 1 and width 0.
        Button btnCancel = new Button(context);
        btnCancel.setText(R.string.cancel);
        btnCancel.setTextSize(14f);
        btnCancel.setTextColor(Color.parseColor("#8e8e93"));
        btnCancel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnCancel.setBackgroundResource(R.drawable.com_gamota_bg_click);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View line2 = new View(context);
        line2.setBackgroundColor(Color.parseColor("#8e8e93"));
        // A 1 dp vertical divider between the two buttons.
        line2.setLayoutParams(new FrameLayout.LayoutParams(Util.convertDPToPixels(context, 1), FrameLayout.LayoutParams.MATCH_PARENT));

        Button btnAgree = new Button(context);
        btnAgree.setBackgroundResource(R.drawable.com_gamota_bg_click);
        btnAgree.setText(R.string.ok);
        btnAgree.setTextSize(14f);
        btnAgree.setTextColor(Color.parseColor("#8e8e93"));
        btnAgree.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnAgree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Once the box is ticked and OK pressed, later drags into the trash skip this
                // dialog and fly the button straight in.
                if (checkBox.isChecked()) {
                    pref.edit()
                            .putBoolean("dont_show_float_button_hint_again", true)
                            .apply();
                }
                // Hides the button and trash directly, with no flight animation, and moves the
                // button to the same (24, 96) reset position as overlayAnimation.
                floatingButton.setVisibility(GONE);
                trashView.setVisibility(GONE);
                lpWindowManager.x = 24;
                lpWindowManager.y = 96;
                windowManager.updateViewLayout(floatingButton, lpWindowManager);
            }
        });

        layoutAction.addView(btnCancel);
        layoutAction.addView(line2);
        layoutAction.addView(btnAgree);

        contentView.addView(txtGuide);
        contentView.addView(checkBox);
        contentView.addView(line1);
        contentView.addView(layoutAction);
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callbacks for button gestures. Only onTouch and onStopDrag are called in this class.
     */
    public static interface ChatheadListener {
        public void onTouch(FloatingActionButton view);

        public void onClick(FloatingActionButton view);

        public void onDragging(FloatingActionButton view);

        public void onStopDrag(FloatingActionButton view);

        public void onTrashMeets(FloatingActionButton view);

        public void onTrashNotMeets(FloatingActionButton view);

        public void onDestoryView(FloatingActionButton view);
    }

    /**
     * Returns the trash test from the most recent move event.
     */
    public boolean isDestroyView() {
        return willViewRemove;
    }

    /**
     * Tests whether the button fits entirely inside a box centred horizontally on the screen and
     * stretched vertically around the trash frame. For example, with widthScreen = 1080 and
     * trashView.getRight() = 200, x must be at least 340 and x plus the button width below 740.
     * With a frame from 50 to 250, y must be at least -50 and y plus the button height at most
     * 350.
     */
    private boolean isTrashMeets(int x1, int y1) {
        int topTrash = trashView.getTrashFrame().getTop() - trashView.getRight()
                / 2;
        int bottomTrash = trashView.getTrashFrame().getBottom()
                + trashView.getRight() / 2;
        // The display size is read lazily on the first test; later tests reuse it.
        if (widthScreen == -1)
            getDisplayWidth();
        int leftTrash = widthScreen / 2 - trashView.getRight();
        int rightTrash = leftTrash + trashView.getRight() * 2;

        // The right bound is strict while the bottom bound allows equality.
        if (x1 >= leftTrash && x1 + floatingButton.getWidth() < rightTrash
                && y1 >= topTrash
                && y1 + floatingButton.getHeight() <= bottomTrash) {
            return true;
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Shows the button again when the device lies face down.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stops after cleanResources, when the button no longer exists.
        if (floatingButton == null) return;
        // Works on a copy, so the event's own array is left untouched.
        final float[] g = event.values.clone();
        // The vector is scaled to length 1, so g[2] is the cosine of the angle between the
        // device's z axis and the measured acceleration.
        double norm_Of_g = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
        // Normalize the accelerometer vector
        g[0] = (float) (g[0] / norm_Of_g);
        g[1] = (float) (g[1] / norm_Of_g);
        g[2] = (float) (g[2] / norm_Of_g);

        // For example, readings of (0, 0, -9.81) give a length of 9.81 and g[2] = -1, so acos
        // gives 180 degrees, which is above 155 and counts as face down. A device lying flat face
        // up gives about 0. An all-zero reading gives NaN, which Math.round turns into 0, so
        // nothing is shown.
        int inclination = (int) Math.round(Math.toDegrees(Math.acos(g[2])));
        // Any tilt past 155 degrees counts, so the device need not be exactly flat.
        if (inclination > 155) {
            // device is turned upside down - show the button again
            if (!floatingButton.isShown() || !ivFloating.isShown()) {
                // Both the panel and the image are made visible, since either could be the hidden
                // one. The trash stays hidden.
                floatingButton.setVisibility(VISIBLE);
                ivFloating.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Timing curve for the 250 ms edge snaps.
     */
    public class CustomBounceInterpolator implements Interpolator {
        private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        private float timeDivider;
        private BounceInterpolator bounceInterpolator = new BounceInterpolator();

        public CustomBounceInterpolator(float timeDivider) {
            this.timeDivider = timeDivider;
        }

        @Override
        public float getInterpolation(float t) {
            // Each fraction t goes through an AccelerateInterpolator, so the snap starts slowly
            // and speeds up as it reaches the edge.
            return accelerateInterpolator.getInterpolation(t);

        }
    }
}
