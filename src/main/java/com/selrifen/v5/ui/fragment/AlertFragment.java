/*
 * Shows a native alert dialog built from a JSON string carried in the fragment's arguments.
 * NewInstance puts the JSON and an action type into a Bundle, and onCreate reads them back.
 * onCreateView parses the "native" block into the title, the content text, the visibility of the
 * OK and Cancel buttons and an optional link. The link and the OK flag are kept in fields for
 * onClick, which uses them to decide whether to open the link and whether to close the host
 * activity, so clicks depend on the parsing done in onCreateView.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseFragment implements View.OnClickListener {

    private String jsonStringData;
    private String actionType;

    private long mLastClickTime = 0;

    private TextView tvAlertNativeContent;
    private TextView alertTitle;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private LinearLayout dialogButton;
    private ScrollView scrollView;

    private int btnOKData;
    private String urlAlertNativeData;


    /**
     * Arguments go into a Bundle so that the fragment's arguments survive when Android recreates
     * it; both values may be null.
     */
    public static AlertFragment NewInstance(String jsonStringData, String actionType){
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", jsonStringData);
        bundle.putString("actionType", actionType);
        AlertFragment fragmentGmo = new AlertFragment();
        fragmentGmo.setArguments(bundle);
        return fragmentGmo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the fragment to have been built through NewInstance, since that is what sets
        // these arguments.
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParent holds the inflated root, which this method returns whether or not parsing
        // succeeds.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);
        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        // Listeners are attached before parsing, so both buttons respond even when the JSON below
        // fails partway.
        dialogButtonOK.setOnClickListener(this);
        dialogButtonCancel.setOnClickListener(this);

        // A null or empty string skips parsing, and the layout keeps its default text and
        // visibility.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {

                JSONObject alertJSObject = new JSONObject(jsonStringData);

                if (alertJSObject != null && alertJSObject.has("native")) {
                    // getString returns a nested object as its JSON text, so "native" may be
                    // either an object or a string holding JSON; both are parsed again below.
                    String alertNative = alertJSObject.getString("native");
                    if (alertNative != null && !TextUtils.isEmpty(alertNative)) {
                        // The content and the button row become visible only when a non-empty
                        // "native" block exists.
                        tvAlertNativeContent.setVisibility(View.VISIBLE);
                        dialogButton.setVisibility(View.VISIBLE);
                        JSONObject alertNativeJSObject = new JSONObject(alertNative);
                        // "title" and "content" are required: a missing key throws, and the catch
                        // leaves the views already updated as they are.
                        String alertNativeTitle = alertNativeJSObject.getString("title");
                        String alertNativeContent = alertNativeJSObject.getString("content");

                        alertTitle.setText(alertNativeTitle);
                        tvAlertNativeContent.setText(alertNativeContent);

                        // getString throws if "button" is absent; the catch below then leaves both
                        // buttons as the layout shows them, their listeners already set above.
                        String buttonAlert = alertNativeJSObject.getString("button");
                        if (!TextUtils.isEmpty(buttonAlert)) {
                            JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);
                            if (buttonAlertJSObject.has("ok")) {
                                // Kept for onClick, where 1 makes OK open the link. For example
                                // {"ok":1,"cancel":0} shows OK alone, and any value other than 1
                                // hides OK.
                                btnOKData = buttonAlertJSObject.getInt("ok");
                                if (btnOKData == 1) {
                                    dialogButtonOK.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }
                            } else {
                                // With no "ok" key, OK is hidden and btnOKData stays at its
                                // default of 0.
                                dialogButtonOK.setVisibility(View.GONE);
                            }

                            if (buttonAlertJSObject.has("cancel")) {
                                int btnCancel = buttonAlertJSObject.getInt("cancel");
                                if (btnCancel == 1) {
                                    dialogButtonCancel.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }
                            } else {
                                dialogButtonCancel.setVisibility(View.GONE);
                            }

                            // The link is read only when a button block is present; otherwise
                            // urlAlertNativeData stays null, which TextUtils.isEmpty in onClick
                            // treats as no link.
                            if (alertNativeJSObject.has("url")) {
                                urlAlertNativeData = alertNativeJSObject.getString("url");
                            } else {
                                urlAlertNativeData = "";
                            }
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        int myId = v.getId();
        if (myId == R.id.dialogButtonOK) {

            // OK opens the link only when the JSON set "ok" to 1, and only when a non-empty url
            // was parsed.
            if (btnOKData == 1) {

                // Open the alert's link, if any
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAlertNativeData));
                    startActivity(i);
                }


                // Whatever btnOKData is, an action type of "check-update" keeps the activity open
                // after OK, and any other action type closes it.
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            } else {
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            }

        } else if (myId == R.id.dialogButtonCancel) {
            // Cancel always closes the host activity, whatever the action type.
            getActivity().finish();
        }
    }
}
