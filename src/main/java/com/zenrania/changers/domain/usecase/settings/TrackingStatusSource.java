/*
 * Declares queries that return TrackingStatus lists by account, transaction type, source or token,
 * plus a check of whether a named source is connected. Most methods may throw IOException. The
 * token fetches also declare authentication exceptions from SourcesApiImpl. getStatusesForAccount
 * and getCachedStatusesByType declare no checked exceptions at all.
 */
package com.zenrania.changers.domain.usecase.settings;

import com.zenrania.changers.data.web.settings.SourcesApiImpl;
import com.zenrania.changers.domain.model.tracking.TrackingSource;
import com.zenrania.changers.domain.model.tracking.TrackingStatus;
import com.zenrania.changers.domain.model.tracking.TransactionType;

import java.io.IOException;
import java.util.List;

public interface TrackingStatusSource {

    List<TrackingStatus> getStatusesForAccount(String accountId, String token, TransactionType type);

    List<TrackingStatus> getAllStatuses() throws IOException;

    List<TrackingStatus> getActiveStatuses() throws IOException;

    List<TrackingStatus> getStatusesByType(TransactionType type) throws IOException;

    /**
     * Callers must handle both the Fitbit and the Misfit authentication failures as well as
     * IOException.
     */
    List<TrackingStatus> fetchStatusesByToken(String token) throws SourcesApiImpl.CannotAuthenticateFitbitException, SourcesApiImpl.CannotAuthenticateMisfitException, IOException;

    boolean isSourceConnected(String sourceName) throws IOException;

    List<TrackingStatus> getLatestStatusesByType(TransactionType type) throws IOException;

    List<TrackingStatus> getCachedStatusesByType(TransactionType type);

    List<TrackingStatus> getStatusesOfType(TransactionType type) throws IOException;

    /**
     * Declares only the Fitbit authentication failure, unlike fetchStatusesByToken.
     */
    List<TrackingStatus> fetchStatusesForFitbit(String token) throws SourcesApiImpl.CannotAuthenticateFitbitException, IOException;

    List<TrackingStatus> getStatusesBySource(TransactionType type, TrackingSource source) throws IOException;
}
