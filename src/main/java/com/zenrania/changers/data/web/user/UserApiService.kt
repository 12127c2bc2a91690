/*
 * Wraps the IUserApi proxy and turns app-level inputs into its raw calls. Each authenticated
 * method passes the given token through BearerAuthHeaders.bearerHeader before it becomes the
 * Authorization header. Every method returns the Retrofit Call unsent, leaving execution and
 * threading to the caller.
 */
package com.zenrania.changers.data.web.user

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.profile.OrganisationEditorials
import com.zenrania.changers.domain.model.profile.Profile
import retrofit2.Call
import retrofit2.Retrofit

class UserApiService(retrofitClient: Retrofit) : BaseApiClient<IUserApi>(retrofitClient) {

    /**
     * Creates the Retrofit proxy once per service instance and reuses it for every call.
     */
    private val api: IUserApi = retrofitClient.create(IUserApi::class.java)

    fun getApi(): IUserApi {
        return api
    }

    fun getOrganisationEditorials(): Call<ResponseData<OrganisationEditorials>> {
        return getApi().organisationEditorials()
    }


    fun getProfile(authorization: String): Call<ResponseData<Profile>> {
        return getApi().readProfile(BearerAuthHeaders.bearerHeader(authorization))
    }


    /**
     * Sends only part of profile. user.id fills the path, organisationEntity and organisationArea
     * reduce to their ids or null, and the email and password fields stay null.
     */
    fun updateProfile2(authorization: String, profile: Profile): Call<ResponseData<Profile.User>> {
        return getApi().updateProfile(
            BearerAuthHeaders.bearerHeader(authorization),
            profile.user.id,
            IUserApi.UpdateProfileRequestData(
                firstName = profile.user.firstname,
                lastName = profile.user.lastname,
                visible = profile.user.visible,
                publicProfileVisible = profile.user.publicProfileVisible,
                about = profile.user.about,
                organisationEntityId = profile.user.organisationEntity?.id,
                organisationAreaId = profile.user.organisationArea?.id,
                companyEmail = profile.user.companyEmail
            )
        )
    }
}
