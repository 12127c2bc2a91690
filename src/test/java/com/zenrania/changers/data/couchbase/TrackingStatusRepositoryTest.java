/*
 * Checks TrackingStatusRepository on a fresh Couchbase Lite database that also holds a
 * PurchasedLottery from another mapper. It saves two statuses, then saves again for an activity
 * already stored. It verifies lookup by transaction-type code, that the repeat save merged into
 * the existing document, and that clear removes the statuses while the lottery stays.
 */
package com.zenrania.changers.data.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.zenrania.changers.data.marketplace.PurchasedLotteryMapper;
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery;
import com.zenrania.changers.domain.model.tracking.TrackingSource;
import com.zenrania.changers.domain.model.tracking.TrackingStatus;
import com.zenrania.changers.domain.model.tracking.TransactionType;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingStatusRepositoryTest {
    private Database database;

    @Before
    public void open() throws Exception {
        database = new Database("changers", new DatabaseConfiguration(RuntimeEnvironment.getApplication()));
    }

    @After
    public void delete() {
        database.delete();
    }

    private static TrackingStatus status(TransactionType activity, TrackingSource source, String updatedAt) {
        // Fixes user id 7 and one date for every status, so only the source, activity and
        // updatedAt vary.
        return new TrackingStatus(7L, source, activity, "2024-01-01", updatedAt, null);
    }

    @Test
    public void savesFindsByActivityAndClearsOnlyItsOwnDocuments() {
        TrackingStatusRepository statuses = new TrackingStatusRepository(database);
        PurchasedLotteryMapper lotteries = new PurchasedLotteryMapper(database);
        // Another store's entity under the same id: the queries filter on the entity type too.
        lotteries.save(new PurchasedLottery(10L, "CODE", false, "2024-02-02", 3L));

        statuses.saveAll(Arrays.asList(
                status(TransactionType.ACTIVITY_WALKING, TrackingSource.GOOGLE_FIT, "2024-03-03"),
                status(TransactionType.ACTIVITY_CYCLING, TrackingSource.MANUAL, null)));
        // Saving again under the same activity reuses its document; a null field keeps the stored value.
        statuses.save(status(TransactionType.ACTIVITY_WALKING, TrackingSource.STEP_COUNTER, null));

        // Three saves yield only two documents, because both walking saves share one.
        assertEquals(2, statuses.findAll().size());
        TrackingStatus walking = statuses.findByTransactionTypeCode(TransactionType.ACTIVITY_WALKING.getCode());
        assertEquals(TrackingSource.STEP_COUNTER, walking.getSourceId());
        // The first walking save's updatedAt survives because the later save passed null.
        assertEquals("2024-03-03", walking.getUpdatedAt());
        assertEquals(Long.valueOf(7L), walking.getUserId());
        // findById is called with a transaction-type code and finds the cycling status, so
        // statuses are keyed by that code.
        assertEquals(TrackingSource.MANUAL, statuses.findById(TransactionType.ACTIVITY_CYCLING.getCode()).getSourceId());
        // No car status was saved, so the lookup gives null rather than throwing.
        assertNull(statuses.findById(TransactionType.ACTIVITY_CAR.getCode()));

        statuses.clear();
        assertEquals(0, statuses.findAll().size());
        // The lottery saved under id 10 survives clear, so clear touches only status documents.
        assertEquals("CODE", lotteries.findById(10L).getCode());
    }
}
