/*
 * Creates a Retrofit proxy for the nested HabitTrackerApi interface, which declares no endpoints,
 * and keeps it private.
 */
package com.zenrania.changers.data.web.habittracker

import com.zenrania.changers.data.web.activity.BaseApiClient
import retrofit2.Retrofit

class HabitTrackerService(sstClient: Retrofit) :
    BaseApiClient<HabitTrackerService.HabitTrackerApi>(sstClient) {
    private val api: HabitTrackerApi = sstClient.create(HabitTrackerApi::class.java)


    interface HabitTrackerApi {

    }
}
