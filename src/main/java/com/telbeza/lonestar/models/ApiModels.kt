package com.telbeza.lonestar.models

// The bodies the app's servers answer with, read and written by Gson through LonestarApiClient.
// Each error body carries a message.

data class LoginApiResponse(val customerId: String?, val email: String?, val message: String?)

/**
 * All fields are nullable because Gson fills only what the JSON holds and leaves the rest null.
 */
data class ResetPasswordApiResponse(val message: String?)

data class GroupApiResponse(val groupKey: String?, val groupName: String?)

/**
 * edition is what TitleManager.saveEdition stores; it may be null.
 */
data class ReceiptApiResponse(val edition: String?)

data class UserAccountStatusAPIResponse(
    val customerId: String?,
    val email: String?,
    val accountStatus: String?,
    val message: String?
)

/** A reader's place in one piece of content: the topics visited and the ones bookmarked. */
data class TopicHistoryAndBookmark(
    val customerId: String?,
    val productId: Int?,
    val groupKey: String?,
    val contentGuid: String?,
    val history: List<String>?,
    val bookmarks: List<String>?
)

data class TopicHistoryAndBookmarkApiResponse(val data: TopicHistoryAndBookmark?, val message: String?)
