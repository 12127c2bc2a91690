/*
 * Carries three match flags for an organisation check, with value equality over all three. Only
 * emailMatch and passphraseMatch have getters; activeChallenge is read only by equals, hashCode
 * and toString.
 */
package com.zenrania.changers.domain.model.challenge;

public final class OrganisationMatchResponseData {

    private boolean emailMatch;

    private boolean passphraseMatch;

    private boolean activeChallenge;

    public final boolean getEmailMatch() {
        return emailMatch;
    }

    public final boolean getPassphraseMatch() {
        return passphraseMatch;
    }

    public boolean equals(Object o) {
        // A same-reference check returns true early; otherwise the argument must be this type with
        // all three flags equal.
        if (this != o) {
            if (o instanceof OrganisationMatchResponseData) {
                OrganisationMatchResponseData data = (OrganisationMatchResponseData) o;
                if (this.emailMatch == data.emailMatch && this.passphraseMatch == data.passphraseMatch && this.activeChallenge == data.activeChallenge) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds the flags as base-31 digits: email true, passphrase false, active true gives
        // (1*31+0)*31+1 = 962.
        int result = this.emailMatch ? 1 : 0;
        result = result * 31 + (this.passphraseMatch ? 1 : 0);
        result = result * 31 + (this.activeChallenge ? 1 : 0);
        return result;
    }

    public String toString() {
        return "OrganisationMatchResponseData(emailMatch=" + this.emailMatch + ", passphraseMatch=" + this.passphraseMatch + ", activeChallenge=" + this.activeChallenge + ")";
    }
}
