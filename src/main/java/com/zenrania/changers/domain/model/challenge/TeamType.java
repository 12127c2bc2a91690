/*
 * Serializable description of a team type with its name, owning organisation id and array of
 * teams.
 */
package com.zenrania.changers.domain.model.challenge;

import java.io.Serializable;
import java.util.Arrays;

public final class TeamType implements Serializable {

    private long id;

    private String name;

    private long organisationId;

    private Team[] teams;

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final long getOrganisationId() {
        return organisationId;
    }

    public final Team[] getTeams() {
        return teams;
    }

    public boolean equals(Object o) {
        // Equality and hashCode use only id, so instances with the same id but different names or
        // teams are equal.
        return o instanceof TeamType && ((TeamType)o).id == this.id;
    }

    public int hashCode() {
        return Long.hashCode(this.id);
    }

    public String toString() {
        // Arrays.toString prints each team's own toString, or "null" when teams is null.
        return "TeamType(id=" + this.id + ", name=" + this.name + ", organisationId=" + this.organisationId + ", teams=" + Arrays.toString(this.teams) + ")";
    }
}
