/*
 * Declares the content server's calls for Retrofit: a file download, saving and reading a reader's
 * topic history, redeeming a voucher and reading account status. Each returns a Call that the
 * caller runs.
 */
package api;

import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Content and account endpoints; each path is relative to the base URL that LonestarApiClient
 * gives the call.
 */
public interface LonestarService {
    @Streaming
    @GET("{fileName}")
    Call<ResponseBody> downloadFile(@Path("fileName") String fileName);

    @POST("topichistory")
    Call<TopicHistoryAndBookmarkApiResponse> saveTopicHistory(@Body RequestBody body);

    /**
     * Each argument becomes a query parameter, and Retrofit leaves out any parameter whose value
     * is null.
     */
    @GET("topichistory")
    Call<TopicHistoryAndBookmarkApiResponse> fetchTopicHistory(@Query("customerId") String customerId, @Query("productId") String productId, @Query("groupKey") String groupKey, @Query("contentGuid") String contentGuid);

    /**
     * The three fields go in a form-encoded body, and the raw response body is returned unparsed.
     */
    @FormUrlEncoded
    @POST("voucher/redeem")
    Call<ResponseBody> redeemVoucher(@Field("voucherCode") String voucherCode, @Field("productKey") String productKey, @Field("productId") String productId);

    @GET("accountstatus")
    Call<UserAccountStatusAPIResponse> getAccountStatus(@Query("customerId") String customerId);
}
