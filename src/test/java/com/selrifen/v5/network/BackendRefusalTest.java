package com.selrifen.v5.network;

import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.commons.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The backend's refusals as NetworkOperator's callers meet them. */
public class BackendRefusalTest extends SdkTestBase {

    private static class Answer extends CancelableCallback<ResponseBody> {
        JSONObject json;

        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            json = JsonUtil.getResponseData(response);
        }

        @Override
        public void onFailure(Throwable error) {
            throw new AssertionError(error);
        }

        JSONObject await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return json != null;
                }
            });
            return json;
        }
    }

    private NetworkOperator operator() {
        return NetworkOperator.getInstance().init(context);
    }

    private JSONObject confirm(String token) throws Exception {
        String receipt = new JSONObject().put("packageName", context.getPackageName())
                .put("productId", "com.example.game.gem100").put("purchaseTime", 1).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        Answer answer = new Answer();
        operator().confirmPayment(receipt, "sig", "0", "game", answer);
        return answer.await();
    }

    @Test
    public void takenNameAndWrongPasswordAreRefused() throws Exception {
        String name = signIn();
        Answer again = new Answer();
        operator().register(name, "other1", name + "@mail.com", again);
        assertFalse(again.await().getBoolean("status"));
        assertNotEquals(0, again.json.getInt("error_code"));

        Answer login = new Answer();
        operator().login(name, "wrong1", login);
        assertFalse(login.await().getBoolean("status"));
        assertNotEquals(0, login.json.getInt("error_code"));
    }

    @Test
    public void aPurchaseTokenIsConfirmedOnce() throws Exception {
        signIn();
        String token = "tok-" + System.nanoTime();
        assertEquals(0, confirm(token).getInt("errorCode"));
        assertEquals(2, confirm(token).getInt("errorCode"));
    }

    @Test
    public void signedOutConfirmIsRefused() throws Exception {
        assertEquals(1, confirm("tok-" + System.nanoTime()).getInt("errorCode"));
    }
}
