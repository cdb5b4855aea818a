/*
 * Shows a user panel with three tabs (top-up, user info, support) and fills its header from two
 * outside sources. onCreateView builds the views and lays out the tab bar for the current
 * orientation. It then adds the three tabs, opens the one chosen in the arguments and registers a
 * local broadcast receiver that supplies name, username and avatar. onTabChanged swaps the tab's
 * fragment in realtabcontent by tag, and the Open* methods restyle the side buttons. A separate
 * VIP request fills the VIP logo and title when it succeeds.
 */
package com.selrifen.v5.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.fancybuttons.FancyButton;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserAboutFragment extends BaseFragment implements TabHost.OnTabChangeListener{

    private ImageButton btnClose;
    private ImageButton btnHelp,btnLogout;
    private FancyButton btnInvite;
    private ImageView avatar,logoVip;
    private TextView tvUsernameVIP;
    private TabHost tabHost;
    /**
     * Index of the tab to open: 0 top-up, 1 info, 2 support. Only the arguments and the side
     * buttons change it; onTabChanged does not, so a tap on the TabWidget leaves it at the old
     * value, which the close button then reads.
     */
    private int tabHostCurentItem;
    Button btnTabTopUp,btnTabInfo,btnTabSupport;
    private LinearLayout lnTabVertical, lnTabWrap, lnVip;
    private FrameLayout frTabVertical, realtabcontent;
    private TextView tvUsername,tvGameName,tvTitle;
    private String packageID;
    /**
     * Registered at the end of onCreateView and unregistered in onDestroy, so it stays live for
     * the fragment's whole life, not only while the view exists.
     */
    GetInfoUserReciver getInfoUserReciver;

    private NetworkOperator networkOperator;
    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * The only way onCreate gets its arguments; a fragment built with the bare constructor has no
     * arguments bundle, and onCreate fails on args.getInt.
     */
    public static UserAboutFragment NewInstance (int tabHostCurentItem, String packageID){
        Bundle args = new Bundle();
        args.putInt("tabHostCurentItem", tabHostCurentItem);
        args.putString("packageID", packageID);

        UserAboutFragment fragment = new UserAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key falls back to 0, the top-up tab.
        tabHostCurentItem = args.getInt("tabHostCurentItem", 0);
        packageID = args.getString("packageID");
        // networkOperator must be ready before onCreateView, because getUserVIPInfo is called
        // there.
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_about, container, false);
        ButterKnife.bind(this, mParent);

        btnClose   = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnHelp    = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        btnLogout    = ButterKnife.findById(mParent, R.id.com_gamota_button_logout);
        btnInvite  = ButterKnife.findById(mParent, R.id.com_gamota_btn_invite);
        avatar     = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        lnTabVertical  = ButterKnife.findById(mParent, R.id.lnTabVertical);
        frTabVertical  = ButterKnife.findById(mParent, R.id.frTabVertical);
        realtabcontent = ButterKnife.findById(mParent, R.id.realtabcontent);
        lnTabWrap      = ButterKnife.findById(mParent, R.id.lnTabWrap);
        btnTabTopUp    = ButterKnife.findById(mParent, R.id.btnTabTopUp);
        btnTabInfo     = ButterKnife.findById(mParent, R.id.btnTabInfo);
        btnTabSupport     = ButterKnife.findById(mParent, R.id.btnTabSupport);
        tvGameName     = ButterKnife.findById(mParent, R.id.tvGameName);
        tvUsername     = ButterKnife.findById(mParent, R.id.tvUsername);
        tvTitle        = ButterKnife.findById(mParent, R.id.tvTitle);
        logoVip        = ButterKnife.findById(mParent, R.id.com_gamota_logo_vip);
        tvUsernameVIP  = ButterKnife.findById(mParent, R.id.com_gamota_tv_username_vip);
        lnVip          = ButterKnife.findById(mParent, R.id.com_gamota_layout_vip);

        // The SDK callback hears of the payment view closing only when the remembered index is 0;
        // the activity finishes in every case.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(tabHostCurentItem == 0 && SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                }
                getActivity().finish();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(true, R.menu.menu_support_auth);
            }
        });

        lnVip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String appPackageName = "com.gamota.vip";
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appPackageName);
                if(intent == null){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logout();
            }
        });
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        // setup() must run before tabs are added or the TabWidget is read.
        tabHost.setup();

        // The request is asynchronous, so the VIP views may be filled after the view is returned.
        getUserVIPInfo();

        TabWidget tw = tabHost.getTabWidget();
        // Landscape shows the side column of buttons and hides the TabWidget with INVISIBLE, so it
        // still takes up layout space; the wrap becomes horizontal so the column sits beside the
        // content.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // set tab bar vertical
            avatar.setVisibility(View.VISIBLE);
            lnTabVertical.setVisibility(View.VISIBLE);
            btnInvite.setVisibility(View.GONE);
            tw.setVisibility(View.INVISIBLE);
            lnTabWrap.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            btnInvite.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            lnTabWrap.setOrientation(LinearLayout.VERTICAL);
            // Portrait lays the wrap out vertically and replaces the frames' inflated layout
            // params with new ones carrying these weights, then shows the TabWidget instead of the
            // side column.
            LinearLayout.LayoutParams frTabVerticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            frTabVerticalParams.weight = .8f;
            frTabVertical.setLayoutParams(frTabVerticalParams);

            LinearLayout.LayoutParams realtabcontentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            realtabcontentParams.weight = .1f;
            realtabcontent.setLayoutParams(realtabcontentParams);
            tw.setVisibility(View.VISIBLE);
            lnTabVertical.setVisibility(View.GONE);
        }
        // Set before the first addTab: TabHost moves from no tab to tab 0 when its first tab is
        // added, and that fires onTabChanged("topup"), so the top-up fragment is added even when
        // another tab is opened next.
        tabHost.setOnTabChangedListener(this);

        // Tab for Tab topup
        TabHost.TabSpec tSpecTopup = tabHost.newTabSpec("topup");
        tSpecTopup.setIndicator(mContext.getString(R.string.com_gamota_tab_user_top_up));
        // DummyTabContent only fills the TabHost's content slot; the real page is a fragment put
        // into realtabcontent by onTabChanged.
        tSpecTopup.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecTopup);

        // Tab for Tab info
        TabHost.TabSpec tSpecInfo = tabHost.newTabSpec("info");
        tSpecInfo.setIndicator(mContext.getString(R.string.com_gamota_tab_user_info));
        tSpecInfo.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecInfo);

        // Tab for Tab Support
        TabHost.TabSpec tSpecSupport = tabHost.newTabSpec("support");
        tSpecSupport.setIndicator(mContext.getString(R.string.com_gamota_tab_user_support));
        tSpecSupport.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecSupport);

        // Any other index calls no Open* method, so the TabHost stays on tab 0 but the side
        // buttons keep their layout styling.
        if (tabHostCurentItem == 0)
            OpenTopUp();
        else if (tabHostCurentItem == 1)
            OpenUserInfo();
        else if (tabHostCurentItem == 2)
            OpenSupport();

        btnTabTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 0 ;
                OpenTopUp();
            }
        });
        btnTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 1;
                OpenUserInfo();
            }
        });

        btnTabSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHostCurentItem = 2;
                OpenSupport();
            }
        });

        getInfoUserReciver = new GetInfoUserReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gamota.sdk.get.userinfo");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(getInfoUserReciver, intentFilter);
        return mParent;
    }

    /**
     * Posts true under the "EventLogout" tag on the default EventBus, so subscribers registered
     * for it do the logout, then finishes the activity.
     */
    private void logout(){
        EventBus.getDefault().post(true, "EventLogout");
        getActivity().finish();
    }

    /**
     * setCurrentTab fires onTabChanged only when the index differs, so this method sets the header
     * title, visibility and avatar itself as well. Tab 0 is current right after addTab, so calling
     * it then fires no change.
     */
    private void OpenTopUp() {
        tabHost.setCurrentTab(0);
        // Restyles all three buttons each time, so the last Open* call decides which one looks
        // selected.
        btnTabTopUp.setPressed(true);
        btnTabTopUp.setTextColor(getResources().getColor(R.color.blue));
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
        btnTabTopUp.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_payment_selected, 0,0);
        btnTabTopUp.setCompoundDrawablePadding(8);

        btnTabInfo.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabInfo.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_personal, 0,0);
        btnTabInfo.setCompoundDrawablePadding(8);

        btnTabSupport.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_support, 0,0);
        btnTabSupport.setCompoundDrawablePadding(8);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.ic_payment_selected);

    }

    /**
     * Unlike onTabChanged, this leaves the avatar image alone, so the avatar keeps the last image
     * set by any path.
     */
    private void OpenUserInfo() {
        tabHost.setCurrentTab(1);
        btnTabInfo.setPressed(true);
        btnTabInfo.setTextColor(getResources().getColor(R.color.blue));
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
        btnTabInfo.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_personal_selected, 0,0);
        btnTabInfo.setCompoundDrawablePadding(8);

        btnTabTopUp.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabTopUp.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_payment, 0,0);
        btnTabTopUp.setCompoundDrawablePadding(8);

        btnTabSupport.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_support, 0,0);
        btnTabSupport.setCompoundDrawablePadding(8);

        tvTitle.setVisibility(View.GONE);
        tvGameName.setVisibility(View.VISIBLE);
        tvUsername.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as OpenTopUp for the support tab: index 2 and support icons selected, the other
     * two reset to unselected.
     */
    private void OpenSupport() {
        tabHost.setCurrentTab(2);
        btnTabSupport.setPressed(true);
        btnTabSupport.setTextColor(getResources().getColor(R.color.blue));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
        btnTabSupport.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_support_selected, 0,0);
        btnTabSupport.setCompoundDrawablePadding(8);

        btnTabTopUp.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabTopUp.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_payment, 0,0);
        btnTabTopUp.setCompoundDrawablePadding(8);

        btnTabInfo.setTextColor(getResources().getColor(R.color.color_tv_tab));
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabInfo.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.ic_personal, 0,0);
        btnTabInfo.setCompoundDrawablePadding(8);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.ic_support_selected);
    }

    /**
     * Detaches every tab fragment found by tag, then attaches or adds only the one for tabId, all
     * in one transaction. Detach keeps the instance in the manager and drops only its view, so
     * returning to a tab reuses it. The tags match the tab ids, and an unknown id leaves all three
     * detached.
     */
    @Override
    public void onTabChanged(String tabId) {
        // Uses the fragment manager that holds this fragment, so the tags "topup", "info" and
        // "support" must not be taken by other fragments there.
        FragmentManager fm =   getFragmentManager();
        GooglePaymentFragment googlePaymentFragment = (GooglePaymentFragment) fm.findFragmentByTag("topup");
        UserProfileFragment userProfileFragment = (UserProfileFragment) fm.findFragmentByTag("info");
        SupportFragment supportFragment = (SupportFragment) fm.findFragmentByTag("support");

        FragmentTransaction ft = fm.beginTransaction();
        if(googlePaymentFragment != null) {
            ft.detach(googlePaymentFragment);
        }
        if(userProfileFragment != null) {
            ft.detach(userProfileFragment);
        }
        if(supportFragment != null) {
            ft.detach(supportFragment);
        }

        if (tabId.equalsIgnoreCase("topup")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.ic_payment_selected);
            if(googlePaymentFragment == null) {
                // packageID from the arguments reaches the payment fragment only here, on first
                // creation.
                ft.add(R.id.realtabcontent, GooglePaymentFragment.NewInstance(packageID), "topup");
            } else {
                ft.attach(googlePaymentFragment);
            }
        } else if (tabId.equalsIgnoreCase("info")) {
            tvTitle.setVisibility(View.GONE);
            tvGameName.setVisibility(View.VISIBLE);
            tvUsername.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.avatar);
            if(userProfileFragment == null) {
                ft.add(R.id.realtabcontent, new UserProfileFragment(), "info");
            } else {
                ft.attach(userProfileFragment);
            }
        } else if(tabId.equalsIgnoreCase("support")){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.ic_support_selected);
            if(supportFragment == null) {
                ft.add(R.id.realtabcontent, new SupportFragment(), "support");
            } else {
                ft.attach(supportFragment);
            }
        }
        // commit() runs the transaction later on the main thread.
        ft.commit();
    }

    /**
     * Fills the user-info header from a local broadcast. The intent must carry extras; a missing
     * "fullname" or "username" gives a null text. An empty or missing "avatar" URL loads the
     * default avatar drawable. A URL that fails to load also shows it, by way of error().
     */
    private class GetInfoUserReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), "com.gamota.sdk.get.userinfo")){
                tvGameName.setText(intent.getExtras().getString("fullname"));
                tvUsername.setText(intent.getExtras().getString("username"));
                if(!TextUtils.isEmpty(intent.getExtras().getString("avatar"))) {
                    Picasso.with(mContext).load(intent.getExtras().getString("avatar"))
                            .placeholder(R.drawable.avatar)
                            .error(R.drawable.avatar)
                            .into(avatar);
                } else {
                    Picasso.with(mContext).load(R.drawable.avatar)
                            .placeholder(R.drawable.avatar).into(avatar);
                }
            }

        }
    }

    /**
     * Pairs with the register call in onCreateView; the null check covers a fragment destroyed
     * before its view was ever built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getInfoUserReciver != null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(getInfoUserReciver);
        }
    }

    /**
     * Fills the VIP logo and title from the userVIPInfo response. Work goes on only when errorCode
     * is 0 and the data field is not empty. The data is decrypted with a fixed key string through
     * Util.getDecryptData and parsed as JSON holding "icon" (an image URL) and "title".
     */
    private void getUserVIPInfo() {
        networkOperator.userVIPInfo(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                Log.e("fap_user_vip", decrypt_data);
                                JSONObject jsonObject = new JSONObject(decrypt_data);
                                String iconVIP = jsonObject.getString("icon");
                                Picasso.with(mContext).load(iconVIP).into(logoVip);
                                tvUsernameVIP.setText(jsonObject.getString("title"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                       }
                }
            }
            // Failures are ignored, with the same result for the VIP views as a bad response.
            @Override
            public void onFailure(Throwable error) {

            }
        });
    }
}
