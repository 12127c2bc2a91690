/*
 * Drives the IUserApi Retrofit interface against a BackendServer that each test starts, using a
 * client from WebClientBuilder. Tests cover registering, logging in, reading and updating the
 * profile, and the wrong-password error both as a parsed body and through BaseCallback and
 * ErrorMapper. They also cover refusal of unknown, expired and logged-out tokens and
 * duplicate-email registration. The failure helper captures what BaseCallback passes to
 * shouldSkipDialog.
 */
package com.zenrania.changers.data.web.user

import backend.BackendServer
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi.CreateUserRequestData
import com.zenrania.changers.data.web.user.IUserApi.LogUserInRequestData
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Retrofit

/** The app's account API (IUserApi, its models, its error handling) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserApiTest {
    private lateinit var server: BackendServer
    private lateinit var retrofit: Retrofit
    private lateinit var api: IUserApi

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        val context = RuntimeEnvironment.getApplication()
        // ErrorMapper's context is set here, ahead of every call the tests route through
        // BaseCallback.
        ErrorMapper.context = context
        retrofit = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(context)
        api = retrofit.create(IUserApi::class.java)
    }

    @After
    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
    }

    /**
     * Registers with a fixed password that the successful logins repeat, and passphrase stays null
     * unless given.
     */
    private fun register(email: String, passphrase: String? = null) = api.createUser(
        CreateUserRequestData("Ann", "Lee", email, "secret123", passphrase, null, true, "")
    ).execute()

    private fun login(email: String, password: String) =
        api.logUserIn(LogUserInRequestData(email, password, null)).execute()

    /** Runs the call through a BaseCallback and gives what it reported: the error and the HTTP status. */
    private fun <T> failure(call: Call<ResponseData<T>>): Pair<ErrorInfo?, Int> {
        // If shouldSkipDialog is never called, reported stays null and the !! at the return fails
        // the test with a NullPointerException.
        var reported: Pair<ErrorInfo?, Int>? = null
        val callback = object : BaseCallback<T>() {
            override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
                reported = errorInfo to code
                return true
            }
        }
        // The call runs synchronously and its response goes straight to onResponse, so the
        // callback's handling finishes before reported is read.
        callback.onResponse(call, call.execute())
        return reported!!
    }

    @Test
    fun registerLogInAndReadTheProfile() {
        // The passphrase matches an organisation the server knows, so the profile later reports
        // that organisation's display name.
        val created = register("ann@example.org", passphrase = "green-commute")
        assertNotNull(created.body()!!.data!!.user)

        // Logs in with the registration password to get the token that every later call sends as a
        // bearer header.
        val token = login("ann@example.org", "secret123").body()!!.data!!.token!!
        val profile = api.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!
        assertEquals("ann@example.org", profile.user.email)
        assertEquals("Example Corp", profile.organisation.displayNameOrName)

        val user = api.updateProfile(BearerAuthHeaders.bearerHeader(token), profile.id,
            IUserApi.UpdateProfileRequestData(about = "cycles to work")).execute().body()!!.data!!
        assertEquals("cycles to work", user.about)
    }

    @Test
    fun wrongPasswordIsTheAppsInvalidCredentialsError() {
        register("ann@example.org")
        val response = login("ann@example.org", "wrong-password")

        // What the login callback reads (ChangersWebApi.parseErrorType's converter)...
        val loginError = retrofit.responseBodyConverter<IUserApi.LoginErrorResponse>(
            IUserApi.LoginErrorResponse::class.java, arrayOf()).convert(response.errorBody()!!)!!
        assertEquals(ApiError.INVALID_CREDENTIALS, loginError.details)
        // ...and what BaseCallback/ErrorMapper make of it.
        val (error, code) = failure(api.logUserIn(LogUserInRequestData("ann@example.org", "wrong-password", null)))
        // A 401 together with INVALID_CREDENTIALS and the mapped message is what a wrong password
        // produces.
        assertEquals(401, code)
        assertEquals(ApiError.INVALID_CREDENTIALS, error!!.apiError)
        assertEquals("The email or password is wrong.", error.details)
    }

    @Test
    fun unknownExpiredAndLoggedOutTokensAreRefused() {
        register("ann@example.org")
        val token = login("ann@example.org", "secret123").body()!!.data!!.token!!

        assertEquals(ApiError.INVALID_USER_TOKEN, failure(api.readProfile(BearerAuthHeaders.bearerHeader("nonsense"))).first!!.apiError)

        // Setting expiresAt one millisecond in the past expires the token without waiting.
        server.state().tokens[token]!!.expiresAt = System.currentTimeMillis() - 1
        val (error, code) = failure(api.readProfile(BearerAuthHeaders.bearerHeader(token)))
        assertEquals(401, code)
        assertEquals(ApiError.INVALID_USER_TOKEN, error!!.apiError)

        // A fresh token is needed because the old one has expired, and after logout even this one
        // must fail to read the profile.
        val fresh = login("ann@example.org", "secret123").body()!!.data!!.token!!
        assert(api.logUserOut(BearerAuthHeaders.bearerHeader(fresh)).execute().isSuccessful)
        assertFalse(api.readProfile(BearerAuthHeaders.bearerHeader(fresh)).execute().isSuccessful)
    }

    @Test
    fun registeringATakenEmailIsRefusedOnTheEmailField() {
        register("ann@example.org")
        // The upper-case form of the same address is refused, so email uniqueness ignores case.
        val again = register("ANN@example.org")
        val details = retrofit.responseBodyConverter<IUserApi.RegisterErrorResponse>(
            IUserApi.RegisterErrorResponse::class.java, arrayOf()).convert(again.errorBody()!!)!!.details!!
        assertEquals(listOf(ApiError.UNIQUE_PARAMETER), details.email)

        val wrongPassphrase = register("bob@example.org", passphrase = "no-such-organisation")
        // A passphrase that matches no organisation gives HTTP 422.
        assertEquals(422, wrongPassphrase.code())
    }
}
