/*
 * Holds a community member's id, names and picture address as a value that can be passed through
 * Android Parcels. The secondary constructor reads the fields in the same order writeToParcel
 * writes them: id, first name, last name, image. CREATOR exposes that constructor to the platform,
 * and equals and hashCode both cover all four fields.
 */
package com.zenrania.changers.view.community

import android.os.Parcel
import android.os.Parcelable

class CommunityMember(val memberId: Long, val firstName: String?, val lastName: String?, val imageUrl: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(memberId)
        writeString(firstName)
        writeString(lastName)
        writeString(imageUrl)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is CommunityMember) {
            return false
        }

        return memberId == other.memberId &&
                firstName == other.firstName &&
                lastName == other.lastName &&
                imageUrl == other.imageUrl
    }

    /**
     * Kotlin's hashCode on a null value gives 0, so id 1 with all strings null yields
     * ((1*31)*31)*31 = 29791.
     */
    override fun hashCode(): Int = memberId.hashCode().times(31)
            .plus(firstName.hashCode()).times(31)
            .plus(lastName.hashCode()).times(31)
            .plus(imageUrl.hashCode())

    override fun toString() = "CommunityMember(id=$memberId, firstname=$firstName, lastname=$lastName, image=$imageUrl)"

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * lookup requires; newArray returns slots filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<CommunityMember> {
        override fun createFromParcel(parcel: Parcel): CommunityMember = CommunityMember(parcel)
        override fun newArray(size: Int): Array<CommunityMember?> = arrayOfNulls(size)
    }
}
