// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/** Lists and adds the recording subscriptions held by FitnessStore. */
public final class RecordingClient {
    private final GoogleSignInAccount mAccount;

    RecordingClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<List<Subscription>> listSubscriptions() {
        return Tasks.forResult(FitnessStore.subscriptions());
    }

    /** Fails with SIGN_IN_REQUIRED unless the account was granted the type. */
    public Task<Void> subscribe(DataType dataType) {
        if (!FitnessStore.isGranted(mAccount, dataType)) {
            return Tasks.forException(FitnessStore.signInRequired(dataType));
        }
        FitnessStore.subscribe(dataType);
        return Tasks.forResult(null);
    }
}
