/*
 * Shows the signed-in account's name, email and id from the encrypted preferences, and on creation
 * broadcasts the name so other screens can show it. The broadcast goes out in onCreate, before the
 * view is built, once per fragment creation. A missing value shows as an empty string.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.selrifen.v5.R;

/**
 * The account info: the stored user name, email and user id. It also hands the account to the
 * account screen's header through the user-info broadcast.
 */
public class UserProfileFragment extends BaseFragment {

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {
        String userName = encryptedPreferences.getString("userName", "");
        // Receivers must register for this exact action string.
        Intent intent = new Intent("com.gamota.sdk.get.userinfo");
        intent.putExtra("username", userName);
        // The stored user name fills both username and fullname, and the avatar is sent empty.
        intent.putExtra("fullname", userName);
        intent.putExtra("avatar", "");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_profile, container, false);
        TextView tvUsername = ButterKnife.findById(mParent, R.id.com_gamota_profile_username);
        TextView tvEmail = ButterKnife.findById(mParent, R.id.com_gamota_profile_email);
        TextView tvUserId = ButterKnife.findById(mParent, R.id.com_gamota_profile_userid);
        tvUsername.setText(encryptedPreferences.getString("userName", ""));
        tvEmail.setText(encryptedPreferences.getString("userEmail", ""));
        tvUserId.setText(encryptedPreferences.getString("userId", ""));
        return mParent;
    }
}
