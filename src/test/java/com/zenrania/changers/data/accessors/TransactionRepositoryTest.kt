/*
 * Round-trips a Transaction through TransactionRepository on a Couchbase Lite database under
 * Robolectric. It checks that findById and findAll return an equal object, including the nested
 * ActivityEntity with its tree planting, custom activity, voucher and lottery. The database is
 * deleted after each test, so saved documents do not carry over.
 */
package com.zenrania.changers.data.accessors

import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.zenrania.changers.domain.model.activity.ActivityEntity
import com.zenrania.changers.domain.model.activity.CustomActivity
import com.zenrania.changers.domain.model.activity.Lottery
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.TreePlanting
import com.zenrania.changers.domain.model.activity.TreePlantingPartner
import com.zenrania.changers.domain.model.activity.Voucher
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.CustomCategory
import com.zenrania.changers.domain.model.tracking.TransactionType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransactionRepositoryTest {
    /**
     * Created anew for each test, since JUnit makes one instance of the class per test method.
     */
    private val database = Database("changers", DatabaseConfiguration(RuntimeEnvironment.getApplication()))

    @After
    fun delete() = database.delete()

    @Test
    fun transactionComesBackWithItsNestedEntities() {
        val entity = ActivityEntity(
            id = 11,
            units = 2.5,
            co2Saved = Weight(1.25),
            treePlanting = TreePlanting(id = 3, costPerUnit = 4, treePlantingPartner = TreePlantingPartner(id = 8, name = "Forest")),
            customActivity = CustomActivity(id = 21, default = true, category = CustomCategory(id = 2, slug = "bike", default = 1)),
            voucher = Voucher(id = 4, recoins = 12.5, co2Avoided = Weight(0.5), co2Emissions = Weight(0.1)),
            lottery = Lottery(id = 6, title = "City bike draw", endDate = "2026-12-31"),
        )
        // The first argument, 5, is the id that findById looks up below.
        val transaction = Transaction(
            5, 11, "activity", TransactionType.ACTIVITY_WALKING, 1, 3.5, null, Weight(2.0), null,
            "2024-01-01T10:00:00Z", null, 7, 9, 600, 1, null, "2024-01-01", null, null, entity,
        )
        val repository = TransactionRepository(database)

        repository.save(transaction)

        // Passing rests on Transaction equality, so each field that equals compares must come back
        // exactly as saved.
        assertEquals(transaction, repository.findById(5))
        // findAll holding exactly this one transaction shows the save wrote a single document.
        assertEquals(listOf(transaction), repository.findAll())
    }
}
