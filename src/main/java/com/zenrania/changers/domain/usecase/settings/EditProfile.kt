/*
 * Updates the stored profile on the executor scope by overlaying only the supplied fields onto the
 * loaded one, then writes it back. A null parameter keeps the old value. Every outcome is reported
 * to Callback on mainThread.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.UserStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EditProfile(
  private val callback: Callback,
  private val executor: CoroutineScope,
  private val mainThread: CoroutineScope,
  private val repository: Storage<Profile>,
  private val userStatisticsRepository: Storage<UserStatistics>,
  private val firstName: String? = null,
  private val lastName: String? = null,
  private val companyEmail: String? = null,
  private val organisationEntityId: Long? = null,
  private val organisationAreaId: Long? = null,
  private val about: String? = null
) {
  interface Callback {
    fun onSuccess(profile: Profile)
    fun onError(throwable: Throwable)
  }
  
  /**
   * Runs asynchronously and returns at once; the result arrives only through the callback.
   */
  fun perform() {
    executor.launch {
      try {
        // A missing stored profile makes the !! throw, which the catch turns into onError.
        val oldProfile = repository.load()!!
        val profile = oldProfile.copy(
          user = oldProfile.user.copy(
            firstname = firstName ?: oldProfile.user.firstname,
            lastname = lastName ?: oldProfile.user.lastname,
            about = about ?: oldProfile.user.about,
            organisationEntity = OrganisationEntity(
              id = organisationEntityId ?: oldProfile.user.organisationEntity?.id
            ),
            // Long.MIN_VALUE as area id removes the area
            organisationArea = if (organisationAreaId != Long.MIN_VALUE) {
              OrganisationEntity.OrganisationArea(
                id = organisationAreaId ?: oldProfile.user.organisationArea?.id
              )
            } else {
              null
            },
            companyEmail = companyEmail ?: oldProfile.user.companyEmail
          )
        )
        // The write happens before onSuccess is posted, so the callback sees an already stored
        // profile.
        repository.write(profile)
        userStatisticsRepository.read()
        mainThread.launch {
          callback.onSuccess(profile)
        }
      } catch (throwable: Throwable) {
        throwable.printStackTrace()
        mainThread.launch {
          callback.onError(throwable)
        }
      }
    }
  }
}
