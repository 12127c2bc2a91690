/*
 * Holds a credential string with a numeric type. isPasswordCredential is true only for type 2, and
 * getId always returns null, so this object carries no identity.
 */
package com.zenrania.changers.domain.model.challenge;

import com.zenrania.changers.common.Identifiable;

public final class ChallengeCredentials implements Identifiable {

    private int mCredentialType;

    private String mCredentials;

    @Override
    public Long getId() {
        return null;
    }

    private final int getCredentialType() {
        return mCredentialType;
    }

    public final String getCredentials() {
        return mCredentials;
    }

    public final boolean isPasswordCredential() {
        return getCredentialType() == 2;
    }
}
