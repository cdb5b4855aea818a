/*
 * Offers three support channels: a chat link, a phone call and a ticket link. Each one opens from
 * its layout row or from its button. The addresses come from the preferences helper built in
 * initVariables and are read at click time, so changes to the stored values apply on the next
 * click. Web links open through CustomTabsHelperFragment with the inherited custom tabs intent and
 * fallback, while the phone number opens the dialer.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;

public class SupportFragment extends BaseFragment {
    private LinearLayout layoutChatMessenger;
    private LinearLayout layoutCalling;
    private LinearLayout layoutTicket;

    private Button btnChatMessenger;
    private Button btnCalling;
    private Button btnTicket;

    private GamotaPreferencesHelper preferenceHelper;

    public static SupportFragment NewInstance() {
        return new SupportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_support, container, false);
        ButterKnife.bind(this, mParent);
        layoutChatMessenger = ButterKnife.findById(mParent, R.id.com_gamota_layout_messenger);
        layoutCalling = ButterKnife.findById(mParent, R.id.com_gamota_layout_calling);
        layoutTicket = ButterKnife.findById(mParent, R.id.com_gamota_layout_ticket);

        btnChatMessenger = ButterKnife.findById(mParent, R.id.com_gamota_button_messenger);
        btnCalling = ButterKnife.findById(mParent, R.id.com_gamota_button_calling);
        btnTicket = ButterKnife.findById(mParent, R.id.com_gamota_button_ticket);

        // Each channel's row and button share one handler, so the whole row responds to taps, not
        // only the button.
        layoutChatMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessenger();
            }
        });
        btnChatMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessenger();
            }
        });

        layoutCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalling();
            }
        });
        btnCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalling();
            }
        });

        layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTicket();
            }
        });
        btnTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTicket();
            }
        });

        return mParent;
    }

    private void openMessenger() {
        // The stored string is parsed unchanged, and CustomTabsHelperFragment decides between a
        // custom tab and the fallback.
        CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
    }

    private void openCalling() {
        // ACTION_DIAL only fills in the number in the dialer. No call permission is needed, and
        // the user still places the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + preferenceHelper.getSupportPhone()));
        startActivity(callIntent);
    }

    private void openTicket() {
        // Takes the same path as openMessenger but uses the group link from preferences.
        CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportFbGroup()), mCustomTabsFallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initVariables() {
        // Every click handler reads its address or number from this helper.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected int getActionBarSize() {
        return super.getActionBarSize();
    }

    @Override
    public void showHelp(boolean auth, int xmlRes) {
        super.showHelp(auth, xmlRes);
    }
}
