/*
 * Declares four POST calls for Retrofit: group details, login, receipt and password reset. The
 * path "." resolves to the base URL itself, so each call must be built on a client whose base URL
 * is that endpoint. Group details send a map that the client's converter turns into the body.
 */
package api;

import com.telbeza.lonestar.models.GroupApiResponse;
import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Store and account endpoints; each base URL that LonestarApiClient gives is the endpoint itself.
 */
public interface GroupService {
    @POST(".")
    Call<GroupApiResponse> groupDetails(@Body Map<String, String> body);

    @POST(".")
    Call<LoginApiResponse> login(@Body RequestBody body);

    @POST(".")
    Call<ReceiptApiResponse> receipt(@Body RequestBody body);

    @POST(".")
    Call<ResetPasswordApiResponse> resetPassword(@Body RequestBody body);
}
