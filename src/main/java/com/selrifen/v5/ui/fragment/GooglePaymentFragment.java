/*
 * Shows a grid of purchasable packages loaded from the server and runs a Play in-app billing
 * purchase for the tapped package. initVariables binds the billing service and registers a local
 * broadcast receiver. onCreateView then requests the encrypted payment config that fills the grid.
 * A finished purchase comes back through onActivityResult or through the local broadcast, and both
 * paths lead to processPaymentResult. That method logs the receipt, asks the server to confirm it
 * and consumes it on the billing service; the service connection and receiver are released in
 * onDestroy.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.BillingHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * onCreateView needs initVariables to have run first, because it uses networkOperator,
 * encryptedPreferences and progressDialog, which are only set there.
 */
public class GooglePaymentFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private ImageButton btnClose;
    private ImageButton btnHelp;

    private ImageView ivLogo;

    private NetworkOperator networkOperator;
    private String packageID;
    private long mLastClickTime = 0;
    private ProgressDialog progressDialog;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Picasso picasso;
    private GridView packagesItem;
    private GamotaPreferencesHelper preferenceHelper;

    private EncryptedPreferences encryptedPreferences;

    /**
     * The receiver registered in initVariables filters on this action, so a broadcast carrying the
     * billing result extras must use exactly this string to reach processPaymentResult.
     */
    public static final String GOOGLE_PAYMENT_RESULT_ACTION = "GP_RES_ACT";

    LogReceipt logReceipt;
    LogReceiptHelper db;

    /**
     * Stays empty here, but it is still sent with every receipt log, confirm call and local
     * receipt record.
     */
    private String state = "";

    /**
     * Built once in initVariables from the stored user name and id, for example
     * "username:alice|userid:42", and sent with every receipt sent to the server.
     */
    private String target;

    /**
     * Puts the package id in the arguments bundle so that it survives fragment recreation;
     * onCreate reads it back under the same key.
     */
    public static GooglePaymentFragment NewInstance(String packageId){
        Bundle bundle = new Bundle();
        bundle.putString("packageID", packageId);
        GooglePaymentFragment f = new GooglePaymentFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments is only non-null when the fragment was built through NewInstance, so any
        // other construction fails here.
        packageID = bundle.getString("packageID");
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.with(mContext);
        db = new LogReceiptHelper(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        appPackageName = mContext.getPackageName();

        // Binding needs an explicit package, because newer Android versions reject implicit
        // service intents. The connection arrives asynchronously in mServiceConn, so mService
        // stays null until onServiceConnected runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        target = "username:" + encryptedPreferences.getString("userName","")
                + "|userid:" +  encryptedPreferences.getString("userId", "");

        // Results delivered by broadcast go into the same processPaymentResult path as results
        // delivered to onActivityResult.
        GooglePaymentResultCallback googlePaymentResultCallback = new GooglePaymentResultCallback() {
            @Override
            public void onReceiveResultData(Intent data) {
                processPaymentResult(data);
            }
        };

        googlePaymentResultReceiver = new GooglePaymentResultReceiver(googlePaymentResultCallback);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GOOGLE_PAYMENT_RESULT_ACTION);

        // Registered with the hosting activity's LocalBroadcastManager, and onDestroy unregisters
        // it from the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(googlePaymentResultReceiver, intentFilter);
    }

    @Override
    public void loadData() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        ButterKnife.bind(this, mParent);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnHelp = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);

        // Landscape shows the packages in 3 columns and portrait in 2.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.GONE);
            packagesItem.setNumColumns(3);
        } else {
            ivLogo.setVisibility(View.GONE);
            packagesItem.setNumColumns(2);
        }


        btnHelp.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Runs on each view creation, so every recreated view fetches the package list again.
        clientGetPaymentConfig();

        // The open-payment analytics event is only sent for users whose stored login flag is true.
        boolean isLogin = encryptedPreferences.getBoolean("isLogin",false);
        if (isLogin){
            GMOUserLoginResult result = createLoginResult();
            GMOFBEventTracking.trackOpenPaymentView(mFirebaseAnalytics, result );
        }
        return mParent;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Closing notifies the SDK callback, when one is set, before finishing the host activity.
        if (viewId == R.id.com_gamota_btn_close) {

            if (SelriFen.getInstance().sdkCallback != null) {
                SelriFen.getInstance().sdkCallback.onClosePaymentView();
            }
            getActivity().finish();
        } else if (viewId == R.id.com_gamota_btn_help) {
            showHelp(true,R.menu.menu_support_auth);
        }

    }

    /**
     * Shows the progress dialog, which each callback dismisses. The grid is only filled when
     * errorCode is 0, data is non-empty and the decrypted JSON has "packages". A non-zero code or
     * missing packages leaves the grid empty without showing any message.
     */
    private void clientGetPaymentConfig() {
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {

                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");

                            if (!TextUtils.isEmpty(data)) {

                                // The data field arrives encrypted and is decrypted with a fixed
                                // key before it is parsed as JSON.
                                String decrypt_data = Util.getDecryptData("YOUR_AES_KEY", data);

                                JSONObject jsonObject = new JSONObject(decrypt_data);

                                if (jsonObject.has("packages")) {

                                    // parsePackages also receives the package id passed to
                                    // NewInstance, and the click listener indexes into this same
                                    // list by grid position.
                                    packagesList = JsonUtil.parsePackages(jsonObject, packageID);
                                    packagesItem.setAdapter(new PackagesGridAdapter(mContext, packagesList, picasso));

                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                            // Checks billing support on each tap rather than once,
                                            // because the service may connect or disconnect after
                                            // the grid is shown.
                                            if (!isBillingSupported()) {
                                                BillingHelper.displayMessage(mContext, getString(R.string.in_app_support));
                                                return;
                                            }
                                            purchaseItem(packagesList.get(position).getPackageId(), packagesList.get(position).getAmount());
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed or encrypted payload that fails to parse ends in an error
                        // dialog instead of a crash.
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                } else {
                    // A null parsed body also produces the error dialog, while a transport failure
                    // goes to onFailure and shows only a toast.
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Null until onServiceConnected runs and again after a disconnect; purchaseItem and
     * isBillingSupported check it before use.
     */
    private IInAppBillingService mService;
    List<PackagesModel> packagesList;
    /**
     * responseData and signature keep the most recent purchase's receipt JSON and signature.
     */
    private String responseData, appPackageName, signature;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Calls billing API version 3 for an "inapp" product with an empty developer payload. The
     * returned BUY_INTENT is launched from the activity with request code 1001, so the result is
     * delivered to the activity's onActivityResult rather than straight to this fragment.
     */
    private void purchaseItem(String sku, String price) {
        if (mService == null) {
            showErrorWithMessage("Service is not binded");
            return;
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", "");

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            if (pendingIntent != null) {
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_GOOGLE_PAYMENT, new Intent(), 0, 0, 0);
            } else {
                showErrorWithMessage("BuyIntent is nil");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public final static int REQUEST_GOOGLE_PAYMENT = 1001;

    /**
     * Runs on a background thread because consumePurchase is a blocking remote call.
     * Util.getPurchaseToken turns the receipt into the token the service expects, and consuming
     * the purchase lets the same item be bought again.
     */
    private void consumeItem(String receipt) {
        final String purchaseToken = receipt;
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Integer in) {
                super.onPostExecute(in);

            }

            @Override
            protected Integer doInBackground(Void... voids) {
                int response = 0;
                try {
                    response = mService.consumePurchase(3, mContext.getPackageName(), Util.getPurchaseToken(purchaseToken));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                return response;
            }
        }.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "GooglePayment: requestCode:" + requestCode + ",resultCode:" + resultCode + ",data is null?" + (data == null));

        if (requestCode == REQUEST_GOOGLE_PAYMENT && resultCode == Activity.RESULT_OK) {
            processPaymentResult(data);
        } else {
            showErrorWithMessage("Make google payment fail");
            getActivity().finish();
        }
    }

    /**
     * Response code 0 means success, and the receipt JSON and its signature are then read from the
     * billing extras. The server log, the server confirm and the consume call are started one
     * after another without waiting for each other, so consumption goes ahead whatever the confirm
     * outcome.
     */
    private void processPaymentResult(Intent data) {

        int responseCode = getResponseCodeFromIntent(data);
        if (responseCode == 0) {
            responseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            logReceiptConfirm(responseData, state, target, signature);

            requestConfirmPayment(responseData, signature, state, target);

            consumeItem(responseData);

        } else {
            // A non-zero code is shown through BillingHelper, and the payment screen closes.
            BillingHelper.showResponseCode(mContext, responseCode);
            getActivity().finish();
        }
    }

    /**
     * Keeps a local record keyed by signature, written only when the stored signature differs from
     * this one, so a repeated failure for the same purchase is stored once. It is called when the
     * confirm request fails at the network level.
     */
    private void logGGPM(String responseData, String state, String target, String signature){
        LogReceipt existedReceipt = db.getLogReceipt(signature);

        String signatureDB = existedReceipt.getSignature();
        if (!signatureDB.equals(signature)){

            // The record is stamped with the time from Util.getTimeStamp, stored as a string.
            int time = Util.getTimeStamp();
            logReceipt = new LogReceipt(responseData, state, target, signature, Integer.toString(time));
            db.createLogReceipt(logReceipt);
        }
    }

    /**
     * response starts at 1, so an unbound service or a RemoteException counts as unsupported. Only
     * a returned 0 gives true, and any positive code, for example 3, gives false.
     */
    public boolean isBillingSupported() {
        int response = 1;
        try {
            if (mService != null)
                response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (response > 0) return false;
        return true;
    }


    /**
     * On errorCode 0 this builds a GMOPaymentResult from the receipt's packageName, productId,
     * purchaseTime and purchaseState. It sends analytics for logged-in users, notifies the SDK
     * callback, shows the server message and finishes the activity. A non-zero code shows the
     * message with the code appended and leaves the screen open.
     */
    private void requestConfirmPayment(final String receipt, String signature, String state, String target) {
        showDialog();
        networkOperator.confirmPayment(receipt, signature, state, target, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    int code = 0;
                    try {
                        code = jsonObject.getInt("errorCode");

                        if (code == 0) {
                            String message = jsonObject.getString("message");
                            try {
                                JSONObject ggPaymentObj = new JSONObject(receipt);

                                GMOPaymentResult gamotaPaymentResult = new GMOPaymentResult();
                                gamotaPaymentResult.setPackageName(ggPaymentObj.getString("packageName"));
                                gamotaPaymentResult.setProductId(ggPaymentObj.getString("productId"));
                                gamotaPaymentResult.setPurchaseTime(ggPaymentObj.getInt("purchaseTime"));
                                gamotaPaymentResult.setPurchaseState(ggPaymentObj.getInt("purchaseState"));

                                boolean isLogin = encryptedPreferences.getBoolean("isLogin",false);

                                if (isLogin){
                                    GMOUserLoginResult result = createLoginResult();
                                    GMOFBEventTracking.trackAppPurchase(mFirebaseAnalytics, result, ggPaymentObj);
                                    // The raw receipt JSON is also sent to the server as an
                                    // "app_purchase" tracking event.
                                    saveEventTracking("app_purchase", receipt);
                                }

                                if (SelriFen.getInstance().sdkCallback != null) {
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(gamotaPaymentResult, ggPaymentObj.getString("productId"));
                                    // The SDK callback hears about success first and then about
                                    // the closed payment view, matching the close button's
                                    // notification.
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when reading the receipt fields failed, so the server's
                            // success message is still shown and the activity closes.
                            showErrorWithMessage(message);
                            getActivity().finish();
                        } else {
                            showErrorWithMessage(jsonObject.getString("message") + ". Code = [" + code + "]");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure keeps the receipt in the local database, since the server
                // never confirmed it.
                logGGPM(receipt, state, target, signature);

                dimissDialog();
            }
        });
    }

    /**
     * The receipt is sent for server-side logging without waiting, and both callbacks ignore the
     * outcome.
     */
    private void logReceiptConfirm(String receipt, String state, String target, String signature){
        networkOperator.logReceiptConfirm(receipt, state, target, signature, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }


    /**
     * A missing RESPONSE_CODE counts as 0, which the billing service uses for success. A Long is
     * narrowed to int, and any other type throws.
     */
    private int getResponseCodeFromIntent(Intent i) {
        Object o = i.getExtras().get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: "
                    + o.getClass().getName());
        }
    }

    /**
     * Lets the receiver hand the result intent back to the fragment without depending on the
     * fragment directly.
     */
    private interface GooglePaymentResultCallback {
        void onReceiveResultData(Intent data);
    }

    private GooglePaymentResultReceiver googlePaymentResultReceiver;

    private class GooglePaymentResultReceiver extends BroadcastReceiver {

        private GooglePaymentResultCallback googlePaymentResultCallback;

        public GooglePaymentResultReceiver(GooglePaymentResultCallback googlePaymentResultCallback) {
            this.googlePaymentResultCallback = googlePaymentResultCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, so a null intent or an intent with another action is
            // ignored even when it gets through the filter.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(GOOGLE_PAYMENT_RESULT_ACTION)) {
                if (googlePaymentResultCallback != null)
                    googlePaymentResultCallback.onReceiveResultData(intent);
            }
        }
    }

    /**
     * Unbinds the billing service and unregisters the receiver. Errors from unregistering are
     * swallowed, so a receiver that is already gone does not crash teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext != null)
            if (mServiceConn != null) {
                mContext.unbindService(mServiceConn);
            }
        if (googlePaymentResultReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(googlePaymentResultReceiver);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Rebuilds the user from encrypted preferences, with empty strings as defaults and a fixed
     * default login type, and adds this app's package name.
     */
    private GMOUserLoginResult createLoginResult(){
        GMOUserLoginResult resultUser = new GMOUserLoginResult();
        resultUser.setAccessToken(encryptedPreferences.getString("accessToken", ""));
        resultUser.setEmail(encryptedPreferences.getString("userEmail", ""));
        resultUser.setLoginType(encryptedPreferences.getString("loginType","login_appota"));
        resultUser.setUserId(encryptedPreferences.getString("userId",""));
        resultUser.setUserName(encryptedPreferences.getString("userName",""));
        resultUser.setPackageName(mContext.getPackageName());
        return resultUser;
    }

    /**
     * Fire-and-forget: the outcome of sending the tracking event is ignored.
     */
    private void saveEventTracking(String type, String data){
        networkOperator.saveEventTracking(type, data, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The isShowing checks make repeated show and dismiss calls harmless when several requests
     * overlap.
     */
    private void showDialog() {
        if (progressDialog != null)
            if (!progressDialog.isShowing())
                progressDialog.show();
    }

    private void dimissDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Shows the message as a toast, which is used for both server messages and local billing
     * errors.
     */
    private void showErrorWithMessage(String message) {

        ErrorNotifier.showErrorToast(mContext, message);
    }

}
