// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Reads the recorded history from FitnessStore. */
public final class HistoryClient {
    private final GoogleSignInAccount mAccount;

    HistoryClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /** Fails with SIGN_IN_REQUIRED unless the account was granted every type the request reads. */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        for (DataReadRequest.Aggregate a : request.getAggregates()) {
            if (!FitnessStore.isGranted(mAccount, a.input) || !FitnessStore.isGranted(mAccount, a.output)) {
                return Tasks.forException(FitnessStore.signInRequired(a.input));
            }
        }
        return Tasks.forResult(FitnessStore.read(request));
    }
}
