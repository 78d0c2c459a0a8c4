/*
 * Builds and sends the app's HTTP requests for login, password reset, receipt verification, group
 * details, topic history and bookmarks, voucher redemption, account status and file fetching, and
 * every method builds a fresh Retrofit instance for its own base URL. One shared client is reached
 * through getInstance, which creates it lazily on first use. The asynchronous methods enqueue
 * their call and pass a nested Callback class that turns Retrofit's response or failure into calls
 * on the caller's functions. downloadFile and redeemVoucher instead block and return the raw
 * Response. Request bodies are JSON text built by private helpers or by Gson.
 */
package api;

import android.util.Log;

import billing.Purchase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telbeza.Lonestar.fmemerg.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.models.GroupApiResponse;
import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;
import com.telbeza.lonestar.models.TopicHistoryAndBookmark;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import utils.ApiCallback;
import utils.AppPreferences;
import utils.BrowserUtils;

public final class LonestarApiClient {
    /**
     * The only Companion object, which Kotlin-style callers use to reach getInstance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Holds the shared client. It is created at most once, on the first getValue, and Kotlin's
     * default lazy mode synchronizes that first creation.
     */
    private static final Lazy<LonestarApiClient> instanceLazy;

    public static final Lazy<LonestarApiClient> getLazyInstance() {
        return instanceLazy;
    }

    /**
     * Runs the request synchronously, so it blocks the calling thread until the server answers.
     * The base URL comes from the caller and fileName is resolved against it by the service.
     */
    public final Response<ResponseBody> downloadFile(String url, String fileName) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        // Retrofit tries converters in the order they are added, so the scalars converter gets the
        // first chance at String and primitive types and Gson handles the rest.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        Log.d(",", "");
        Call<ResponseBody> call = retrofit.create(LonestarService.class).downloadFile(fileName);
        try {
            Log.d("CALL", call.toString());
            // A non-2xx reply is still returned as a Response, so callers must check isSuccessful
            // as well as null. Null comes back only when execute throws, for example on a network
            // error or a cancelled call.
            return call.execute();
        } catch (Exception unused) {
            return null;
        }
    }
    /**
     * Sends the three identifiers to the group-details endpoint and returns at once. onCallBack
     * later receives the response re-serialized as a JSON string, and only when the request
     * succeeds with a body.
     */
    public final void fetchGroupDetails(String customerId, String productKey, String inAppPurchaseId, Function1<? super String, Unit> onCallBack) {
        Intrinsics.checkNotNullParameter(customerId, "customerId");
        Intrinsics.checkNotNullParameter(productKey, "productKey");
        Intrinsics.checkNotNullParameter(inAppPurchaseId, "inAppPurchaseId");
        Intrinsics.checkNotNullParameter(onCallBack, "onCallBack");
        GroupService service = new Retrofit.Builder().baseUrl("https://store.example/api/groupdetails/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GroupService.class);
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("customerId", customerId);
        bodyMap.put("productKey", productKey);
        bodyMap.put("inAppPurchaseId", inAppPurchaseId);
        service.groupDetails(bodyMap).enqueue(new LonestarApiClient.GroupDetailsCallback(onCallBack));
    }

    /**
     * Builds a JSON object with the keys Email and password as a UTF-8 JSON request body. A
     * JSONException is rethrown unchecked through sneakyThrow instead of being declared.
     */
    private final RequestBody buildLoginBody(String email, String password) {
        try {
            JSONObject params = new JSONObject();
            params.put("Email", email);
            params.put("password", password);
            return RequestBody.Companion.create(params.toString(), MediaType.Companion.get("application/json; charset=utf-8"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the receipt-verification payload from the device id, the product key resource, the
     * stored customer id and one PurchaseInfo entry per purchase. It returns null when JSON
     * building fails, and verifyReceipt then sends nothing.
     */
    private final RequestBody buildReceiptBody(List<Purchase> purchases) {
        JSONObject params = new JSONObject();
        try {
            String productKeyName =
                    StandaloneApplication.getAppContext().getResources().getString(R.string.product_key_name);
            Intrinsics.checkNotNullExpressionValue(productKeyName, "getAppContext().resource\u2026.string.product_key_name)");
            params.put("DeviceCode", BrowserUtils.getDeviceId(StandaloneApplication.getAppContext()));
            params.put("ProductKey", productKeyName);
            params.put("OS", "and");
            // IsProduction is sent as the string "true", while IsSubscription below is sent as a
            // JSON boolean.
            params.put("IsProduction", "true");
            params.put("CustomerID", AppPreferences.getCustomerId());
            params.put("IsSubscription", true);
            params.put("Platform", "LS");
            JSONArray purchaseInfo = new JSONArray();
            Iterator<Purchase> it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                // Purchases without an order id are skipped. For example, three purchases of which
                // one has a null order id give a PurchaseInfo array of two entries. An empty list
                // still produces a body with an empty array.
                if (purchase.getOrderId() != null) {
                    JSONObject purchaseInfoObj = new JSONObject();
                    purchaseInfoObj.put("PackageName", purchase.getPackageName());
                    purchaseInfoObj.put("PurchaseToken", purchase.getPurchaseToken());
                    purchaseInfoObj.put("ProductId", purchase.getProductId());
                    purchaseInfoObj.put("OrderId", purchase.getOrderId());
                    purchaseInfoObj.put("ReceiptData", purchase.getReceiptData());
                    // Type is 2 for a product id starting with "sub." (a subscription), and 1
                    // otherwise.
                    if (purchase.getProductId().startsWith("sub.")) {
                        purchaseInfoObj.put("Type", 2);
                    } else {
                        purchaseInfoObj.put("Type", 1);
                    }
                    purchaseInfo.put(purchaseInfoObj);
                }
            }
            params.put("PurchaseInfo", purchaseInfo);
            // Purchase tokens and receipt data are not written to the log
            Log.d("buildPostReceiptData", "PurchaseInfo count: " + purchaseInfo.length());
            RequestBody.Companion client = RequestBody.Companion;
            String requestBodyParam = params.toString();
            Intrinsics.checkNotNullExpressionValue(requestBodyParam, "params.toString()");
            return client.create(requestBodyParam, MediaType.Companion
                    .get("application/json; charset=utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private final RequestBody buildResetBody(String email) {
        try {
            JSONObject params = new JSONObject();
            params.put("Email", email);
            params.put("appcode", "LS");
            return RequestBody.Companion.create(params.toString(),
                    MediaType.Companion.get("application/json; charset=utf-8"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    static {
        // Registers the initializer object that the lazy holder invokes on first access.
        instanceLazy = LazyKt.lazy(LonestarApiClient.InstanceInitializer.INSTANCE);
    }

    /**
     * Static shortcut to the same lazily created client that Companion.getInstance returns.
     */
    public static final LonestarApiClient getInstance() {
        return LonestarApiClient.Companion.getInstance();
    }

    /**
     * Serializes the record with a default Gson, which leaves null fields out of the JSON. It then
     * posts the record and reports through TopicHistorySaveCallback.
     */
    public final void saveTopicHistory(final TopicHistoryAndBookmark topicHistoryAndBookmark, final ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack) {
        Intrinsics.checkNotNullParameter(topicHistoryAndBookmark, "topicHistoryAndBookmark");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://content.example/api/v1/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();

        String json = new Gson().toJson(topicHistoryAndBookmark);
        RequestBody paramBody =
                RequestBody.Companion.create(json, MediaType.Companion.get("application/json; charset=utf-8"));

        retrofit.create(LonestarService.class).saveTopicHistory(paramBody).enqueue(new LonestarApiClient.TopicHistorySaveCallback(callBack));
    }

    /**
     * Reads the lookup keys from the record and sends them as separate service parameters, not as
     * a body. The product id is turned into text with String.valueOf.
     */
    public final void fetchTopicHistory(TopicHistoryAndBookmark topicHistoryAndBookmark, final ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack) {
        Intrinsics.checkNotNullParameter(topicHistoryAndBookmark, "topicHistoryAndBookmark");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        String customerID = topicHistoryAndBookmark.getCustomerId();
        String productId = String.valueOf(topicHistoryAndBookmark.getProductId());
        String groupKey = topicHistoryAndBookmark.getGroupKey();
        String contentGuid = topicHistoryAndBookmark.getContentGuid();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://content.example/api/v1/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();

        retrofit.create(LonestarService.class).fetchTopicHistory(customerID, productId, groupKey, contentGuid).enqueue(new LonestarApiClient.TopicHistoryFetchCallback(callBack));
    }

    public final void login(String email, String password, Function1<? super LoginApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(onSuccessCallBack, "onSuccessCallBack");
        Intrinsics.checkNotNullParameter(onFailureCallBack, "onFailureCallBack");

        GroupService service = new Retrofit.Builder().baseUrl("https://login.example/api/login/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GroupService.class);
        // The default failure text is read from resources here, when the request is sent, and
        // LoginCallback reports it whenever the server gives no readable message.
        service.login(buildLoginBody(email, password)).enqueue(new LoginCallback(onSuccessCallBack, onFailureCallBack, StandaloneApplication.getAppContext().getResources().getString(R.string.default_login_failure_msg)));
    }

    /**
     * Posts the receipt payload and reports the parsed ReceiptApiResponse or a fixed error text.
     * When buildReceiptBody returns null, nothing is enqueued and neither callback ever runs.
     */
    public final void verifyReceipt(List<Purchase> purchases, Function1<? super ReceiptApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(onSuccessCallBack, "onSuccessCallBack");
        Intrinsics.checkNotNullParameter(onFailureCallBack, "onFailureCallBack");

        Retrofit.Builder builder = new Retrofit.Builder();
        Retrofit.Builder baseUrl =
                builder.baseUrl("https://store.example/api/receipt/");
        Retrofit retrofit = baseUrl.addConverterFactory(GsonConverterFactory.create()).build();
        GroupService service = retrofit.create(GroupService.class);
        RequestBody receiptBody = buildReceiptBody(purchases);
        if (receiptBody != null) {
            Call<ReceiptApiResponse> call = service.receipt(receiptBody);
            // The same resource message is used for HTTP errors, empty bodies and network
            // failures, so a caller cannot tell them apart.
            String errorMessage = StandaloneApplication.getAppContext().getResources().getString(R.string.msg_receipt_verify_err);
            Intrinsics.checkNotNullExpressionValue(errorMessage, "getAppContext().resource\u2026g.msg_receipt_verify_err)");

            call.enqueue(new LonestarApiClient.ReceiptVerifyCallback(onSuccessCallBack, onFailureCallBack, errorMessage));
        }
    }

    /**
     * Sends the email and an app code as JSON to the reset-link endpoint. On failure,
     * ResetPasswordCallback reports the server's message, or the reset_password_message resource
     * when there is none.
     */
    public final void resetPassword(String email, Function1<? super ResetPasswordApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(onSuccessCallBack, "onSuccessCallBack");
        Intrinsics.checkNotNullParameter(onFailureCallBack, "onFailureCallBack");

        GroupService service = new Retrofit.Builder().baseUrl("https://account.example/api/resetpasswordlink/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(GroupService.class);
        service.resetPassword(buildResetBody(email)).enqueue(new ResetPasswordCallback(onSuccessCallBack, onFailureCallBack, StandaloneApplication.getAppContext().getResources().getString(R.string.reset_password_message)));
    }

    /**
     * Blocks like downloadFile and follows the same return rule: any HTTP reply comes back as a
     * Response, and null comes back only when execute throws.
     */
    public final Response<ResponseBody> redeemVoucher(String voucherCode, String productKey, String productId) {
        Intrinsics.checkNotNullParameter(voucherCode, "voucherCode");
        Intrinsics.checkNotNullParameter(productKey, "productKey");
        Intrinsics.checkNotNullParameter(productId, "productId");
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://account.example/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        LonestarService service = retrofit.create(LonestarService.class);
        Call<ResponseBody> call = service.redeemVoucher(voucherCode, productKey, productId);
        try {
            return call.execute();
        } catch (Exception unused) {
            return null;
        }
    }
    /**
     * Queries the account status for one customer. AccountStatusCallback decides which ApiCallback
     * method runs, and error bodies can arrive through onSuccess.
     */
    public final void getAccountStatus(String customerId, ApiCallback<UserAccountStatusAPIResponse> callBack) {
        Intrinsics.checkNotNullParameter(customerId, "customerId");
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://account.example/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(LonestarService.class).getAccountStatus(customerId).enqueue(new LonestarApiClient.AccountStatusCallback(callBack));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) and satisfy the
        // compiler's return checks.
        throw (T) thrown;
    }

    /**
     * Holds the static-style accessor. Its private constructor leaves the field in the outer class
     * as its only instance.
     */
    public static final class Companion {
        public final LonestarApiClient getInstance() {
            // The first call builds the client through InstanceInitializer, and later calls return
            // that same object.
            return LonestarApiClient.getLazyInstance().getValue();
        }

        private Companion() {
        }
    }
    /**
     * Adapts Retrofit's callback for account status to the app's ApiCallback. Any message the
     * caller receives on failure comes from a fixed resource string.
     */
    public static final class AccountStatusCallback implements Callback<UserAccountStatusAPIResponse> {
        final ApiCallback<UserAccountStatusAPIResponse> callBack;

        AccountStatusCallback(ApiCallback<UserAccountStatusAPIResponse> callBack) {
            this.callBack = callBack;
        }
        @Override
        public void onResponse(Call<UserAccountStatusAPIResponse> call, Response<UserAccountStatusAPIResponse> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // A non-success response that has a JSON error body is parsed as
            // UserAccountStatusAPIResponse and reported through onSuccess; an error body that is
            // not JSON, such as a gateway's error page, is reported through onFailure. A
            // non-success response with no error body invokes no callback at all.
            if (!response.isSuccessful()) {
                if (response.errorBody() != null) {
                    ResponseBody errorBody = response.errorBody();
                    Gson gson = new GsonBuilder().create();
                    UserAccountStatusAPIResponse errorResponse;
                    try {
                        // charStream reads the body with the charset from its content type. A
                        // syntax or type mismatch raises a JsonParseException subclass, which is
                        // routed to onFailure below.
                        errorResponse = gson.fromJson(errorBody.charStream(), UserAccountStatusAPIResponse.class);
                    } catch (JsonParseException e) {
                        this.onFailure(call, e);
                        return;
                    }
                    this.callBack.onSuccess(errorResponse);
                    return;
                } else {
                    return;
                }
            }
            // On success the body is passed on as is, so an empty 2xx reply gives onSuccess a null
            // argument.
            this.callBack.onSuccess(response.body());
        }

        @Override
        public void onFailure(Call<UserAccountStatusAPIResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            // The throwable is ignored, and every transport failure produces the same resource
            // message.
            this.callBack.onFailure(StandaloneApplication.getAppContext().getResources().getString(R.string.history_bookmark_restore_failure_message));
        }
    }

    /**
     * Turns the receipt reply into exactly one call: onSuccessCallBack with the parsed body, or
     * onFailureCallBack with the fixed error text.
     */
    public static final class ReceiptVerifyCallback implements Callback<ReceiptApiResponse> {
        final Function1<ReceiptApiResponse, Unit> onSuccessCallBack;
        final Function1<String, Unit> onFailureCallBack;
        final String errorMessage;

        @SuppressWarnings("unchecked")
        ReceiptVerifyCallback(Function1<? super ReceiptApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack, String errorMessage) {
            // The unchecked casts drop the wildcards so that invoke can be called with
            // ReceiptApiResponse and String directly.
            this.onSuccessCallBack = (Function1<ReceiptApiResponse, Unit>) onSuccessCallBack;
            this.onFailureCallBack = (Function1<String, Unit>) onFailureCallBack;
            this.errorMessage = errorMessage;
        }

        @Override
        public void onResponse(Call<ReceiptApiResponse> call, Response<ReceiptApiResponse> apiResponse) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(apiResponse, "apiResponse");
            ReceiptApiResponse response = apiResponse.body();
            // The body is logged before the success check, and Gson writes a null body as the text
            // null.
            Log.d("BaseApiReponseJson", (new Gson()).toJson(response));
            // A 2xx status with an empty body counts as a failure here, so onSuccessCallBack never
            // sees null.
            if (apiResponse.isSuccessful() && response != null) {
                this.onSuccessCallBack.invoke(response);
            } else {
                this.onFailureCallBack.invoke(this.errorMessage);
            }
        }

        @Override
        public void onFailure(Call<ReceiptApiResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            this.onFailureCallBack.invoke(this.errorMessage);
        }
    }

    /**
     * Relays a topic-history fetch. Every HTTP reply goes to onSuccess, and only transport
     * failures reach onFailure.
     */
    public static final class TopicHistoryFetchCallback implements Callback<TopicHistoryAndBookmarkApiResponse> {
        final ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack;

        TopicHistoryFetchCallback(ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onResponse(Call<TopicHistoryAndBookmarkApiResponse> call, Response<TopicHistoryAndBookmarkApiResponse> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // Retrofit's body() is null for a non-2xx status, so an HTTP error reaches onSuccess
            // with a null argument.
            this.callBack.onSuccess(response.body());
        }

        @Override
        public void onFailure(Call<TopicHistoryAndBookmarkApiResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            this.callBack.onFailure(StandaloneApplication.getAppContext().getResources().getString(R.string.history_bookmark_restore_failure_message));
        }
    }

    /**
     * Relays a topic-history save and handles replies exactly as the fetch callback does.
     */
    public static final class TopicHistorySaveCallback implements Callback<TopicHistoryAndBookmarkApiResponse> {
        final ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack;

        TopicHistorySaveCallback(ApiCallback<TopicHistoryAndBookmarkApiResponse> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onResponse(Call<TopicHistoryAndBookmarkApiResponse> call, Response<TopicHistoryAndBookmarkApiResponse> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // As with fetching, an error status or an empty 2xx reply gives onSuccess a null body.
            this.callBack.onSuccess(response.body());
        }

        @Override
        public void onFailure(Call<TopicHistoryAndBookmarkApiResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            this.callBack.onFailure(StandaloneApplication.getAppContext().getResources().getString(R.string.history_bookmark_restore_failure_message));
        }
    }

    /**
     * Converts a successful group-details body back into JSON text for a caller that works with
     * strings.
     */
    public static final class GroupDetailsCallback implements Callback<GroupApiResponse> {
        final Function1<? super String, Unit> onCallBack;

        GroupDetailsCallback(Function1<? super String, Unit> onCallBack) {
            this.onCallBack = onCallBack;
        }

        @Override
        public void onResponse(Call<GroupApiResponse> call, Response<GroupApiResponse> apiResponse) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(apiResponse, "apiResponse");
            GroupApiResponse groupApiResponse = apiResponse.body();
            // Non-2xx replies and empty bodies invoke nothing, so the caller gets no signal in
            // those cases.
            if (apiResponse.isSuccessful() && groupApiResponse != null) {
                // The Gson instance serializes nulls, so every field of the response appears in the
                // string handed to onCallBack.
                Gson gson = (new GsonBuilder()).serializeNulls().create();
                String response = gson.toJson(groupApiResponse);
                this.onCallBack.invoke(response);
            }
        }

        @Override
        public void onFailure(Call<GroupApiResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
        }
    }

    /**
     * Hands a successful body to onSuccessCallBack. Anything else reports the server's message
     * from the error body, or defaultMessage when there is none or the request failed.
     */
    private abstract static class MessageCallback<T> implements Callback<T> {
        /**
         * The success and failure functions and the fallback text are fixed at construction. Each
         * response or failure results in exactly one call to one of the two functions.
         */
        final Function1<? super T, Unit> onSuccessCallBack;
        final Function1<? super String, Unit> onFailureCallBack;
        final String defaultMessage;

        MessageCallback(Function1<? super T, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack, String defaultMessage) {
            this.onSuccessCallBack = onSuccessCallBack;
            this.onFailureCallBack = onFailureCallBack;
            this.defaultMessage = defaultMessage;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T body = response.body();
            // A 2xx reply without a body takes the error path. Retrofit gives such a reply no
            // error body, so the default message is reported.
            if (response.isSuccessful() && body != null) {
                this.onSuccessCallBack.invoke(body);
                return;
            }
            String message = this.defaultMessage;
            try {
                // For example, an error body of {"message":"Invalid password"} reports that text.
                // A missing error body throws NullPointerException, and invalid JSON or a missing
                // key throws JSONException, so both fall back to the default.
                message = new JSONObject(response.errorBody().string()).getString("message");
            } catch (Exception ignored) {
                // No readable message in the error body: the default one is reported.
            }
            this.onFailureCallBack.invoke(message);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // The throwable is not inspected, so timeouts, DNS errors and cancellations all report
            // the same default text.
            this.onFailureCallBack.invoke(this.defaultMessage);
        }
    }

    /**
     * Binds MessageCallback to the login response type. The default message comes from login's
     * default_login_failure_msg resource.
     */
    public static final class LoginCallback extends MessageCallback<LoginApiResponse> {
        LoginCallback(Function1<? super LoginApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack, String defaultMessage) {
            super(onSuccessCallBack, onFailureCallBack, defaultMessage);
        }
    }

    /**
     * Binds MessageCallback to the reset-password response type. Its default message is supplied
     * by resetPassword.
     */
    public static final class ResetPasswordCallback extends MessageCallback<ResetPasswordApiResponse> {
        ResetPasswordCallback(Function1<? super ResetPasswordApiResponse, Unit> onSuccessCallBack, Function1<? super String, Unit> onFailureCallBack, String defaultMessage) {
            super(onSuccessCallBack, onFailureCallBack, defaultMessage);
        }
    }

    /**
     * Zero-argument function object that the Kotlin lazy holder calls to create the shared client.
     * Its single static INSTANCE is the one passed to LazyKt.lazy.
     */
    private static final class InstanceInitializer extends Lambda<LonestarApiClient> implements Function0<LonestarApiClient> {
        public static final LonestarApiClient.InstanceInitializer INSTANCE;
        /**
         * Each call builds a new client, but the lazy holder calls it only once.
         */
        public LonestarApiClient invoke() {
            return new LonestarApiClient();
        }

        static {
            INSTANCE = new LonestarApiClient.InstanceInitializer();
        }

        InstanceInitializer() {
            // Passes the function arity to Kotlin's Lambda base class, here zero parameters.
            super(0);
        }
    }
}
