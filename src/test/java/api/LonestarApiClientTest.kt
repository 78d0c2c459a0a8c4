/*
 * Drives the app's API client through its requests and checks what comes back, under Robolectric
 * so Android string resources resolve. answer turns callback-based calls into plain values by
 * waiting up to 15 seconds on a CompletableFuture that the first callback to fire completes,
 * whether it reports success or failure. A failure yields its message string, so a test tells the
 * outcomes apart by type. Calls that return a Response directly are checked by status code and
 * body.
 */
package api

import com.telbeza.Lonestar.fmemerg.R
import com.telbeza.lonestar.models.LoginApiResponse
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.models.ResetPasswordApiResponse
import com.telbeza.lonestar.models.TopicHistoryAndBookmark
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse
import com.telbeza.lonestar.models.UserAccountStatusAPIResponse
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import utils.ApiCallback

/** Each server call against the stand-in server, as the app makes it. */
@RunWith(RobolectricTestRunner::class)
class LonestarApiClientTest {
    private val client = LonestarApiClient.getInstance()

    /** The value that the call's first callback reports. */
    private fun answer(call: (done: (Any?) -> Unit) -> Unit): Any? =
        CompletableFuture<Any?>().also { f -> call { f.complete(it) } }.get(15, TimeUnit.SECONDS)

    /**
     * Adapts the single done function to ApiCallback for calls that take one callback object:
     * success passes the typed response, failure the message.
     */
    private fun <T> apiCallback(done: (Any?) -> Unit) = object : ApiCallback<T> {
        override fun onSuccess(response: T) = done(response)
        override fun onFailure(message: String) = done(message)
    }

    @Test
    fun loginChecksTheCredentials() {
        // login takes separate success and failure callbacks, both given the same function; the
        // cast means a failure string here surfaces as ClassCastException.
        val user = answer { client.login("Dana.Reyes@example.com", "Triage-2026", it, it) } as LoginApiResponse
        assertEquals("100231", user.customerId)
        assertEquals("Invalid e-mail or password.", answer { client.login("dana.reyes@example.com", "wrong", it, it) })
    }

    @Test
    fun resetPasswordSendsTheLinkToAKnownAddress() {
        val sent = answer { client.resetPassword("sam.okafor@example.com", it, it) } as ResetPasswordApiResponse
        assertEquals("A reset link was sent to sam.okafor@example.com.", sent.message)
        assertEquals("No account uses this e-mail.", answer { client.resetPassword("nobody@example.com", it, it) })
    }

    @Test
    fun groupDetailsComeAsJson() {
        // Compared as a raw JSON string, so field order and spacing must match exactly.
        val json = answer { client.fetchGroupDetails("100231", "FMEMERG", "sub.fmemerg.annual", it) }
        assertEquals("{\"groupKey\":\"GRP-EDNORTH\",\"groupName\":\"North Valley Emergency Department\"}", json)
    }

    @Test
    fun topicHistoryIsSavedThenFetched() {
        val record = TopicHistoryAndBookmark("100231", 7, "GRP-EDNORTH", "guid-1", listOf("airway"), listOf("sepsis"))
        val saved = answer { client.saveTopicHistory(record, apiCallback(it)) } as TopicHistoryAndBookmarkApiResponse
        assertEquals(record, saved.data)
        // The record is sent with history cleared yet the saved record comes back whole, so
        // history plays no part in the lookup; an unsaved contentGuid expects null through
        // onSuccess rather than a message.
        val fetched = answer { client.fetchTopicHistory(record.copy(history = null), apiCallback(it)) }
        assertEquals(record, (fetched as TopicHistoryAndBookmarkApiResponse).data)
        assertEquals(null, answer { client.fetchTopicHistory(record.copy(contentGuid = "guid-2"), apiCallback(it)) })
    }

    @Test
    fun accountStatusReportsJsonErrorBodiesAsAnswersAndErrorPagesAsFailures() {
        val known = answer { client.getAccountStatus("100232", apiCallback(it)) } as UserAccountStatusAPIResponse
        assertEquals("inactive", known.accountStatus)
        // An unknown customer still reaches onSuccess: the error body is JSON, so it becomes a
        // response that carries the message.
        val unknown = answer { client.getAccountStatus("999", apiCallback(it)) } as UserAccountStatusAPIResponse
        assertEquals("Unknown customer.", unknown.message)
        // A Retrofit call is built only so onResponse has one to receive; the callback is then
        // invoked by hand with a 502 HTML page, with no network involved.
        val call = Retrofit.Builder().baseUrl("https://account.example/api/").addConverterFactory(GsonConverterFactory.create())
            .build().create(LonestarService::class.java).getAccountStatus("100231")
        val page = "<html><body>502 Bad Gateway</body></html>".toResponseBody("text/html".toMediaType())
        // An HTML body cannot become the response type, so the expected result is the failure
        // string from resources.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_bookmark_restore_failure_message),
            answer { LonestarApiClient.AccountStatusCallback(apiCallback(it)).onResponse(call, Response.error(502, page)) })
    }

    @Test
    fun aVoucherIsRedeemedOnce() {
        // redeemVoucher returns its Response synchronously; the first redemption gets 200, and the
        // same voucher again gets 409 with an error body saying it was already used.
        assertEquals(200, client.redeemVoucher("FMEM-BRAVO-3M8T", "FMEMERG", "sub.fmemerg.annual")!!.code())
        val again = client.redeemVoucher("FMEM-BRAVO-3M8T", "FMEMERG", "sub.fmemerg.annual")!!
        assertEquals(409, again.code())
        assertTrue(again.errorBody()!!.string().contains("already used"))
    }

    @Test
    fun downloadFileGivesTheFileBytes() {
        // A missing file comes back as a 404 Response, not as null or an exception.
        val response = client.downloadFile("https://cdn.example/license_agreement/", "lonestar_licenseagreement.htm")!!
        assertTrue(response.body()!!.string().contains("<h1>License Agreement</h1>"))
        assertEquals(404, client.downloadFile("https://cdn.example/", "missing.htm")!!.code())
    }

    @Test
    fun receiptOfAProductTheServerSellsIsVerified() {
        // Only the product id varies, so the two calls below differ just in whether the server
        // sells that product.
        fun purchase(productId: String) = billing.Purchase("GPA.1", "com.telbeza.Lonestar.fmemerg", "token-1", productId, "{}")
        val verified = answer { client.verifyReceipt(listOf(purchase("sub.fmemerg.annual")), it, it) }
        assertEquals("2026", (verified as ReceiptApiResponse).edition)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_receipt_verify_err),
            answer { client.verifyReceipt(listOf(purchase("other.product")), it, it) })
    }
}
