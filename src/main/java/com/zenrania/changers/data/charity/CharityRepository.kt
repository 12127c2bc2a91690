/*
 * Maps a Charity entity to and from a Couchbase Lite document for the generic entity store it
 * extends. setEntity walks the entity from the top, creates a new MutableDictionary or
 * MutableArray for each nested object, and fills it through a matching write helper. toEntity
 * walks the stored document the same way, through read helpers that mirror each writer key for
 * key. There are two parallel branches, donation under DONATION and tree planting under
 * TREE_PLANTING, and each splits into organisation, user and project statistics with per-year
 * lists. Every writer skips null fields, and every nested reader returns null when its key is
 * absent or is not a container, so both sides must use identical key strings for values to
 * round-trip.
 */
package com.zenrania.changers.data.charity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.statistics.Currency
import com.zenrania.changers.domain.model.statistics.Donation
import com.zenrania.changers.domain.model.statistics.DonationProject
import com.zenrania.changers.domain.model.statistics.DonationProjectStats
import com.zenrania.changers.domain.model.statistics.DonationStats
import com.zenrania.changers.domain.model.statistics.DonationYear
import com.zenrania.changers.domain.model.statistics.TreePlanting
import com.zenrania.changers.domain.model.statistics.TreePlantingProject
import com.zenrania.changers.domain.model.statistics.TreePlantingProjectStats
import com.zenrania.changers.domain.model.statistics.TreePlantingStats
import com.zenrania.changers.domain.model.statistics.TreePlantingYear
import com.couchbase.lite.Database
import com.couchbase.lite.Dictionary
import com.couchbase.lite.Document
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

/**
 * Holds no mutable state of its own: the database is passed straight to the base class, and the
 * only field is the entity type name, so all conversion happens in the private read and write
 * helpers below.
 */
class CharityRepository constructor(
    database: Database,
) : CouchbaseEntityStore<Charity>(
    database
) {

    /**
     * Returned from getEntityType, so changing this string changes the type name the base store
     * receives for every Charity document.
     */
    private val tableName = "Charity"

    /**
     * CURRENCY
     */
    private fun readCurrency(dictionary: Dictionary, key: String): Currency? {
        // Returns null both when the key is missing and when the value under it is not a
        // dictionary, because getDictionary yields null in that case; callers cannot tell these
        // two cases apart.
        return if (dictionary.contains(key)) {
            val currencyDictionary = dictionary.getDictionary(key)
            if (currencyDictionary != null) {
                // Each field is read on its own through getOptional with the matching typed
                // getter; these key strings must equal the ones in writeCurrency exactly, or the
                // field reads back empty.
                val id = currencyDictionary.getOptional("CURRENCY_ID", currencyDictionary::getLong)
                val name = currencyDictionary.getOptional("CURRENCY_NAME", currencyDictionary::getString)
                val title = currencyDictionary.getOptional("CURRENCY_TITLE", currencyDictionary::getString)
                val symbol = currencyDictionary.getOptional("CURRENCY_SYMBOL", currencyDictionary::getString)
                val createdAt =
                    currencyDictionary.getOptional("CURRENCY_CREATED_AT", currencyDictionary::getString)
                val updatedAt =
                    currencyDictionary.getOptional("CURRENCY_UPDATED_AT", currencyDictionary::getString)

                // A Currency is built even when the nested dictionary holds none of these keys, so
                // a present but empty currency dictionary gives an object rather than null.
                Currency(
                    id = id,
                    name = name,
                    title = title,
                    symbol = symbol,
                    createdAt = createdAt,
                    updatedAt = updatedAt
                )
            } else null
        } else null
    }

    /**
     * Fills the dictionary the caller just created. A null field leaves its key out rather than
     * storing a null, so a Currency with only a symbol produces a one-entry dictionary.
     */
    private fun writeCurrency(
        dictionary: MutableDictionary,
        currency: Currency
    ) {
        // id is converted with toLong so that it is stored as an integer value that readCurrency
        // reads back through getLong.
        currency.id?.let { id -> dictionary.setLong("CURRENCY_ID", id.toLong()) }
        currency.name?.let { name -> dictionary.setString("CURRENCY_NAME", name) }
        currency.title?.let { title -> dictionary.setString("CURRENCY_TITLE", title) }
        currency.symbol?.let { symbol -> dictionary.setString("CURRENCY_SYMBOL", symbol) }
        currency.createdAt?.let { createdAt ->
            dictionary.setString(
                "CURRENCY_CREATED_AT",
                createdAt
            )
        }
        currency.updatedAt?.let { updatedAt ->
            dictionary.setString(
                "CURRENCY_UPDATED_AT",
                updatedAt
            )
        }
    }

    /**
     * DONATION
     */
    private fun readDonation(document: Document, key: String): Donation? {
        // Takes the Document itself because DONATION sits at the top level; its three parts are
        // nested dictionaries that are looked up inside the DONATION dictionary, not on the
        // document.
        return if (document.contains(key)) {
            val dictionary = document.getDictionary(key)
            if (dictionary != null) {
                // organisation and user share the DonationStats shape and differ only by the key
                // they are stored under.
                val organisation =
                    readDonationStats(dictionary, "DONATION_ORGANISATION")
                val user =
                    readDonationStats(dictionary, "DONATION_USER")
                val project =
                    readDonationProject(dictionary, "DONATION_PROJECT")

                // If DONATION exists but none of its sub-keys do, this returns a Donation whose
                // three parts are all null, not null itself.
                Donation(
                    organisation = organisation,
                    user = user,
                    project = project
                )
            } else null
        } else null
    }

    /**
     * Each non-null part gets its own new MutableDictionary, filled by the matching writer and
     * then set under its key; a null part leaves its key out, and readDonation turns that back
     * into null.
     */
    private fun writeDonation(dictionary: MutableDictionary, donation: Donation) {
        donation.organisation?.let {
            dictionary.setDictionary("DONATION_ORGANISATION", MutableDictionary().apply {
                writeDonationStats(this, it)
            })
        }
        donation.user?.let {
            dictionary.setDictionary("DONATION_USER", MutableDictionary().apply {
                writeDonationStats(this, it)
            })
        }
        donation.project?.let {
            dictionary.setDictionary("DONATION_PROJECT", MutableDictionary().apply {
                writeDonationProject(this, it)
            })
        }
    }

    /**
     * Reads ten scalar fields plus three nested objects; currency reuses readCurrency, and
     * organisation and user both use readDonationProjectStats under different keys.
     */
    private fun readDonationProject(dictionary: Dictionary, key: String): DonationProject? {
        return if (dictionary.contains(key)) {
            val donationProjectDictionary = dictionary.getDictionary(key)
            if (donationProjectDictionary != null) {
                val id = donationProjectDictionary.getOptional("DONATION_PROJECT_ID", donationProjectDictionary::getLong)
                val type = donationProjectDictionary.getOptional("DONATION_PROJECT_TYPE", donationProjectDictionary::getString)
                val name = donationProjectDictionary.getOptional("DONATION_PROJECT_NAME", donationProjectDictionary::getString)
                val website = donationProjectDictionary.getOptional("DONATION_PROJECT_WEBSITE", donationProjectDictionary::getString)
                val description = donationProjectDictionary.getOptional("DONATION_PROJECT_DESCRIPTION", donationProjectDictionary::getString)
                // This key holds donationProjectId and is separate from DONATION_PROJECT_ID, which
                // holds id; swapping the two keys here or in the writer would exchange the values
                // without any error.
                val donationProjectId = donationProjectDictionary.getOptional("DONATION_PROJECT_DONATION_PROJECT_ID", donationProjectDictionary::getLong)
                // costType is read with getInt to pair with setInt in writeDonationProject;
                // elsewhere getLong pairs with setLong and getDouble with setDouble.
                val costType = donationProjectDictionary.getOptional("DONATION_PROJECT_COST_TYPE", donationProjectDictionary::getInt)
                val costPerUnit = donationProjectDictionary.getOptional("DONATION_PROJECT_COST_PER_UNIT", donationProjectDictionary::getDouble)
                val goal = donationProjectDictionary.getOptional("DONATION_PROJECT_GOAL", donationProjectDictionary::getDouble)
                val currencyId = donationProjectDictionary.getOptional("DONATION_PROJECT_CURRENCY_ID", donationProjectDictionary::getLong)
                // currencyId and the nested currency object are stored and read independently;
                // nothing here checks that they refer to the same currency.
                val currency = readCurrency(donationProjectDictionary, "DONATION_PROJECT_CURRENCY")
                val organisation = readDonationProjectStats(donationProjectDictionary, "DONATION_PROJECT_ORGANISATION")
                val user = readDonationProjectStats(donationProjectDictionary, "DONATION_PROJECT_USER")

                // The project is returned as soon as the nested dictionary exists, whatever subset
                // of fields it holds.
                DonationProject(
                    id = id,
                    type = type,
                    name = name,
                    website = website,
                    description = description,
                    donationProjectId = donationProjectId,
                    costType = costType,
                    costPerUnit = costPerUnit,
                    goal = goal,
                    currencyId = currencyId,
                    currency = currency,
                    organisation = organisation,
                    user = user
                )
            } else null
        } else null
    }

    /**
     * Mirrors readDonationProject key for key. Nested currency and stats objects are written into
     * dictionaries created inline, so each nested object gets its own dictionary and none is
     * shared between keys.
     */
    private fun writeDonationProject(dictionary: MutableDictionary, donationProject: DonationProject) {
        donationProject.id?.let { id -> dictionary.setLong("DONATION_PROJECT_ID", id.toLong()) }
        donationProject.type?.let { type -> dictionary.setString("DONATION_PROJECT_TYPE", type) }
        donationProject.name?.let { name -> dictionary.setString("DONATION_PROJECT_NAME", name) }
        donationProject.website?.let { website -> dictionary.setString("DONATION_PROJECT_WEBSITE", website) }
        donationProject.description?.let { description -> dictionary.setString("DONATION_PROJECT_DESCRIPTION", description) }
        donationProject.donationProjectId?.let { donationProjectId -> dictionary.setLong("DONATION_PROJECT_DONATION_PROJECT_ID", donationProjectId.toLong()) }
        // costType is converted with toInt before storing so that it matches the getInt read in
        // readDonationProject.
        donationProject.costType?.let { costType -> dictionary.setInt("DONATION_PROJECT_COST_TYPE", costType.toInt()) }
        donationProject.costPerUnit?.let { costPerUnit -> dictionary.setDouble("DONATION_PROJECT_COST_PER_UNIT", costPerUnit.toDouble()) }
        donationProject.goal?.let { goal -> dictionary.setDouble("DONATION_PROJECT_GOAL", goal.toDouble()) }
        donationProject.currencyId?.let { currencyId -> dictionary.setLong("DONATION_PROJECT_CURRENCY_ID", currencyId.toLong()) }
        donationProject.currency?.let { currency -> dictionary.setDictionary("DONATION_PROJECT_CURRENCY", MutableDictionary().apply { writeCurrency(this, currency) }) }
        donationProject.organisation?.let { organisation -> dictionary.setDictionary("DONATION_PROJECT_ORGANISATION", MutableDictionary().apply { writeDonationProjectStats(this, organisation) }) }
        donationProject.user?.let { user -> dictionary.setDictionary("DONATION_PROJECT_USER", MutableDictionary().apply { writeDonationProjectStats(this, user) }) }
    }

    /**
     * units and unitsLeft are stored as doubles, so fractional unit counts survive a round trip. A
     * stats dictionary with none of the three keys still yields a DonationProjectStats object.
     */
    private fun readDonationProjectStats(dictionary: Dictionary, key: String): DonationProjectStats? {
        return if (dictionary.contains(key)) {
            val donationProjectStatsDictionary = dictionary.getDictionary(key)
            if (donationProjectStatsDictionary != null) {
                val amount = donationProjectStatsDictionary.getOptional("DONATION_PROJECT_STATS_AMOUNT", donationProjectStatsDictionary::getDouble)
                val units = donationProjectStatsDictionary.getOptional("DONATION_PROJECT_STATS_UNITS", donationProjectStatsDictionary::getDouble)
                val unitsLeft = donationProjectStatsDictionary.getOptional("DONATION_PROJECT_STATS_UNITS_LEFT", donationProjectStatsDictionary::getDouble)

                DonationProjectStats(
                    amount = amount,
                    units = units,
                    unitsLeft = unitsLeft
                )
            } else null
        } else null
    }

    /**
     * Writes only the non-null amounts; for example, stats with amount 12.5 and null units store a
     * single DONATION_PROJECT_STATS_AMOUNT entry.
     */
    private fun writeDonationProjectStats(dictionary: MutableDictionary, donationProjectStats: DonationProjectStats) {
        donationProjectStats.amount?.let { amount -> dictionary.setDouble("DONATION_PROJECT_STATS_AMOUNT", amount.toDouble()) }
        donationProjectStats.units?.let { units -> dictionary.setDouble("DONATION_PROJECT_STATS_UNITS", units.toDouble()) }
        donationProjectStats.unitsLeft?.let { unitsLeft -> dictionary.setDouble("DONATION_PROJECT_STATS_UNITS_LEFT", unitsLeft.toDouble()) }
    }

    /**
     * years comes from readDonationYears, so an absent years key gives null, while a present empty
     * array gives an empty list.
     */
    private fun readDonationStats(dictionary: Dictionary, key: String): DonationStats? {
        return if (dictionary.contains(key)) {
            val donationStatsDictionary = dictionary.getDictionary(key)
            if (donationStatsDictionary != null) {
                val amount = donationStatsDictionary.getOptional("DONATION_STATS_AMOUNT", donationStatsDictionary::getDouble)
                val years = readDonationYears(donationStatsDictionary, "DONATION_STATS_YEARS")

                DonationStats(
                    amount = amount,
                    years = years
                )
            } else null
        } else null
    }

    /**
     * years is written as an array even when the list is empty, which keeps an empty list distinct
     * from null: writing an empty list stores a zero-length array, and readDonationYears returns
     * an empty list for it.
     */
    private fun writeDonationStats(dictionary: MutableDictionary, donationStats: DonationStats) {
        donationStats.amount?.let { amount -> dictionary.setDouble("DONATION_STATS_AMOUNT", amount.toDouble()) }
        donationStats.years?.let { years ->
            dictionary.setArray("DONATION_STATS_YEARS", MutableArray().apply {
                writeDonationYears(this, years)
            })
        }
    }

    /**
     * Walks the array by index and keeps only entries that are dictionaries; any other value is
     * skipped, so the result can be shorter than the stored array.
     */
    private fun readDonationYears(dictionary: Dictionary, key: String): List<DonationYear>? {
        return if (dictionary.contains(key)) {
            val donationYearsArray = dictionary.getArray(key)
            if (donationYearsArray != null) {
                val donationYears = mutableListOf<DonationYear>()
                for (index in 0 until donationYearsArray.count()) {
                    // For example, an array holding a dictionary, a string and a dictionary gives
                    // a list of two DonationYear items, in their stored order.
                    donationYearsArray.getDictionary(index)?.let { dictionary ->
                        donationYears.add(
                            DonationYear(
                                amount = dictionary.getOptional("DONATION_YEAR_AMOUNT", dictionary::getDouble),
                                year = dictionary.getOptional("DONATION_YEAR_YEAR", dictionary::getString)
                            )
                        )
                    }
                }
                // This mutable list is returned as a plain List; callers get a new list on each
                // read.
                donationYears
            } else null
        } else null
    }

    /**
     * Appends one dictionary per year in list order, even when both fields are null. The stored
     * array therefore has the same length and order as the list, and an all-null year is stored as
     * an empty dictionary.
     */
    private fun writeDonationYears(array: MutableArray, donationYears: List<DonationYear>) {
        donationYears.forEach { donationYear ->
            val dictionary = MutableDictionary()
            donationYear.amount?.let { amount -> dictionary.setDouble("DONATION_YEAR_AMOUNT", amount.toDouble()) }
            donationYear.year?.let { year -> dictionary.setString("DONATION_YEAR_YEAR", year) }
            // Each dictionary is added only after its fields are set, so the array holds completed
            // entries.
            array.addDictionary(dictionary)
        }
    }


    /**
     * TREE_PLANTING
     */
    private fun readTreePlanting(document: Document, key: String): TreePlanting? {
        // Same shape as readDonation, but under TREE_PLANTING, with tree-planting stats for
        // organisation and user and a tree-planting project.
        return if (document.contains(key)){
            val dictionary = document.getDictionary(key)
            if (dictionary != null) {
                val organisation =
                    readTreePlantingStats(dictionary, "TREE_PLANTING_ORGANISATION")
                val user =
                    readTreePlantingStats(dictionary, "TREE_PLANTING_USER")
                val project =
                    readTreePlantingProject(dictionary, "TREE_PLANTING_PROJECT")

                // As with donations, a present but empty TREE_PLANTING dictionary yields a
                // TreePlanting with all parts null.
                TreePlanting(organisation = organisation, user = user, project = project)
            } else null
        } else null
    }

    /**
     * Each non-null part is written into its own new dictionary under its key; null parts are left
     * out, and readTreePlanting turns them back into null.
     */
    private fun writeTreePlanting(dictionary: MutableDictionary, treePlanting: TreePlanting) {
        treePlanting.organisation?.let {
            dictionary.setDictionary("TREE_PLANTING_ORGANISATION", MutableDictionary().apply {
                writeTreePlantingStats(this, it)
            })
        }
        treePlanting.user?.let {
            dictionary.setDictionary("TREE_PLANTING_USER", MutableDictionary().apply {
                writeTreePlantingStats(this, it)
            })
        }
        treePlanting.project?.let {
            dictionary.setDictionary("TREE_PLANTING_PROJECT", MutableDictionary().apply {
                writeTreePlantingProject(this, it)
            })
        }
    }

    /**
     * Unlike the donation project, this shape has no currency or currency id, and its stats
     * objects carry trees and co2Saved instead of an amount.
     */
    private fun readTreePlantingProject(dictionary: Dictionary, key: String): TreePlantingProject? {
        return if (dictionary.contains(key)) {
            val treePlantingProjectDictionary = dictionary.getDictionary(key)
            if (treePlantingProjectDictionary != null) {
                val id = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_ID", treePlantingProjectDictionary::getLong)
                val type = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_TYPE", treePlantingProjectDictionary::getString)
                val name = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_NAME", treePlantingProjectDictionary::getString)
                val website = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_WEBSITE", treePlantingProjectDictionary::getString)
                val description = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_DESCRIPTION", treePlantingProjectDictionary::getString)
                // The property treePlantingPartnerId is stored under the key
                // TREE_PLANTING_PROJECT_PARTNER_ID, which writeTreePlantingProject uses as well;
                // the two strings must change together.
                val treePlantingPartnerId = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_PARTNER_ID", treePlantingProjectDictionary::getLong)
                val costType = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_COST_TYPE", treePlantingProjectDictionary::getInt)
                val costPerUnit = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_COST_PER_UNIT", treePlantingProjectDictionary::getDouble)
                val goal = treePlantingProjectDictionary.getOptional("TREE_PLANTING_PROJECT_GOAL", treePlantingProjectDictionary::getDouble)
                val organisation = readTreePlantingProjectStats(treePlantingProjectDictionary, "TREE_PLANTING_PROJECT_ORGANISATION")
                val user = readTreePlantingProjectStats(treePlantingProjectDictionary, "TREE_PLANTING_PROJECT_USER")

                // The project is built as soon as the nested dictionary exists, whatever subset of
                // fields it holds.
                TreePlantingProject(
                    id = id,
                    type = type,
                    name = name,
                    website = website,
                    description = description,
                    treePlantingPartnerId = treePlantingPartnerId,
                    costType = costType,
                    costPerUnit = costPerUnit,
                    goal = goal,
                    organisation = organisation,
                    user = user
                )
            } else null
        } else null
    }

    /**
     * Mirrors readTreePlantingProject key for key; each stats object is written into its own new
     * dictionary.
     */
    private fun writeTreePlantingProject(dictionary: MutableDictionary, treePlantingProject: TreePlantingProject) {
        treePlantingProject.id?.let { id -> dictionary.setLong("TREE_PLANTING_PROJECT_ID", id.toLong()) }
        treePlantingProject.type?.let { type -> dictionary.setString("TREE_PLANTING_PROJECT_TYPE", type) }
        treePlantingProject.name?.let { name -> dictionary.setString("TREE_PLANTING_PROJECT_NAME", name) }
        treePlantingProject.website?.let { website -> dictionary.setString("TREE_PLANTING_PROJECT_WEBSITE", website) }
        treePlantingProject.description?.let { description -> dictionary.setString("TREE_PLANTING_PROJECT_DESCRIPTION", description) }
        treePlantingProject.treePlantingPartnerId?.let { treePlantingPartnerId -> dictionary.setLong("TREE_PLANTING_PROJECT_PARTNER_ID", treePlantingPartnerId.toLong()) }
        treePlantingProject.costType?.let { costType -> dictionary.setInt("TREE_PLANTING_PROJECT_COST_TYPE", costType.toInt()) }
        treePlantingProject.costPerUnit?.let { costPerUnit -> dictionary.setDouble("TREE_PLANTING_PROJECT_COST_PER_UNIT", costPerUnit.toDouble()) }
        treePlantingProject.goal?.let { goal -> dictionary.setDouble("TREE_PLANTING_PROJECT_GOAL", goal.toDouble()) }
        treePlantingProject.organisation?.let { organisation -> dictionary.setDictionary("TREE_PLANTING_PROJECT_ORGANISATION", MutableDictionary().apply { writeTreePlantingProjectStats(this, organisation) }) }
        treePlantingProject.user?.let { user -> dictionary.setDictionary("TREE_PLANTING_PROJECT_USER", MutableDictionary().apply { writeTreePlantingProjectStats(this, user) }) }
    }

    /**
     * co2Saved is read through getWeight rather than getOptional, which pairs with setWeight in
     * writeTreePlantingProjectStats; the other three fields are doubles.
     */
    private fun readTreePlantingProjectStats(dictionary: Dictionary, key: String): TreePlantingProjectStats? {
        return if (dictionary.contains(key)) {
            val treePlantingProjectStatsDictionary = dictionary.getDictionary(key)
            if (treePlantingProjectStatsDictionary != null) {
                val trees = treePlantingProjectStatsDictionary.getOptional("TREE_PLANTING_PROJECT_STATS_TREES", treePlantingProjectStatsDictionary::getDouble)
                val co2Saved = treePlantingProjectStatsDictionary.getWeight("TREE_PLANTING_PROJECT_STATS_CO2_SAVED")
                val units = treePlantingProjectStatsDictionary.getOptional("TREE_PLANTING_PROJECT_STATS_UNITS", treePlantingProjectStatsDictionary::getDouble)
                val unitsLeft = treePlantingProjectStatsDictionary.getOptional("TREE_PLANTING_PROJECT_STATS_UNITS_LEFT", treePlantingProjectStatsDictionary::getDouble)

                // Built even when no stats keys are present, so an empty stats dictionary reads
                // back as an object with null fields.
                TreePlantingProjectStats(
                    trees = trees,
                    co2Saved = co2Saved,
                    units = units,
                    unitsLeft = unitsLeft
                )
            } else null
        } else null
    }

    /**
     * co2Saved is written with setWeight so that readTreePlantingProjectStats can read it back
     * with getWeight. The order of the writes does not matter because the dictionary is keyed.
     */
    private fun writeTreePlantingProjectStats(dictionary: MutableDictionary, treePlantingProjectStats: TreePlantingProjectStats) {
        treePlantingProjectStats.co2Saved?.let { co2Saved -> dictionary.setWeight("TREE_PLANTING_PROJECT_STATS_CO2_SAVED", co2Saved) }
        treePlantingProjectStats.trees?.let { trees -> dictionary.setDouble("TREE_PLANTING_PROJECT_STATS_TREES", trees.toDouble()) }
        treePlantingProjectStats.units?.let { units -> dictionary.setDouble("TREE_PLANTING_PROJECT_STATS_UNITS", units.toDouble()) }
        treePlantingProjectStats.unitsLeft?.let { unitsLeft -> dictionary.setDouble("TREE_PLANTING_PROJECT_STATS_UNITS_LEFT", unitsLeft.toDouble()) }
    }

    /**
     * Combines two scalar totals with the per-year list; an absent years key gives null years,
     * while an empty stored array gives an empty list.
     */
    private fun readTreePlantingStats(dictionary: Dictionary, key: String): TreePlantingStats? {
        return if (dictionary.contains(key)) {
            val treePlantingStatsDictionary = dictionary.getDictionary(key)
            if (treePlantingStatsDictionary != null) {
                val trees = treePlantingStatsDictionary.getOptional("TREE_PLANTING_STATS_TREES", treePlantingStatsDictionary::getDouble)
                // Uses getWeight, which pairs with setWeight in writeTreePlantingStats on the same
                // key.
                val co2Saved = treePlantingStatsDictionary.getWeight("TREE_PLANTING_STATS_CO2_SAVED")
                val years = readTreePlantingYears(treePlantingStatsDictionary, "TREE_PLANTING_STATS_YEARS")

                TreePlantingStats(
                    trees = trees,
                    co2Saved = co2Saved,
                    years = years
                )
            } else null
        } else null
    }

    /**
     * years is written as an array even when empty, so an empty list and null stay distinct after
     * a round trip.
     */
    private fun writeTreePlantingStats(dictionary: MutableDictionary, treePlantingStats: TreePlantingStats) {
        treePlantingStats.co2Saved?.let { co2Saved -> dictionary.setWeight("TREE_PLANTING_STATS_CO2_SAVED", co2Saved) }
        treePlantingStats.trees?.let { trees -> dictionary.setDouble("TREE_PLANTING_STATS_TREES", trees.toDouble()) }
        treePlantingStats.years?.let { years -> dictionary.setArray("TREE_PLANTING_STATS_YEARS", MutableArray().apply { writeTreePlantingYears(this, years) }) }
    }

    /**
     * Walks the array by index and skips any entry that is not a dictionary, so the returned list
     * can be shorter than the stored array while keeping the stored order.
     */
    private fun readTreePlantingYears(dictionary: Dictionary, key: String): List<TreePlantingYear>? {
        return if (dictionary.contains(key)) {
            val treePlantingYearsArray = dictionary.getArray(key)
            if (treePlantingYearsArray != null) {
                val treePlantingYears = mutableListOf<TreePlantingYear>()
                for (index in 0 until treePlantingYearsArray.count()) {
                    treePlantingYearsArray.getDictionary(index)?.let { dictionary ->
                        treePlantingYears.add(
                            TreePlantingYear(
                                trees = dictionary.getOptional("TREE_PLANTING_YEAR_TREES", dictionary::getDouble),
                                co2Saved = dictionary.getWeight("TREE_PLANTING_YEAR_CO2_SAVED"),
                                year = dictionary.getOptional("TREE_PLANTING_YEAR_YEAR", dictionary::getString)
                            )
                        )
                    }
                }
                // A present array of zero entries returns an empty list here, not null.
                treePlantingYears
            } else null
        } else null
    }

    /**
     * Appends one dictionary per year in list order, including years whose fields are all null,
     * which become empty dictionaries, so the array length matches the list length.
     */
    private fun writeTreePlantingYears(array: MutableArray, treePlantingYears: List<TreePlantingYear>) {
        treePlantingYears.forEach { treePlantingYear ->
            val dictionary = MutableDictionary()
            // Unlike the stats writers, which call setWeight, this stores only the kg value as a
            // double.
            treePlantingYear.co2Saved?.let { co2Saved -> dictionary.setDouble("TREE_PLANTING_YEAR_CO2_SAVED", co2Saved.kg) }
            treePlantingYear.trees?.let { trees -> dictionary.setDouble("TREE_PLANTING_YEAR_TREES", trees.toDouble()) }
            treePlantingYear.year?.let { year -> dictionary.setString("TREE_PLANTING_YEAR_YEAR", year) }
            array.addDictionary(dictionary)
        }
    }

    /**
     * Returns tableName to the base store.
     */
    override fun getEntityType(): String = tableName

    /**
     * Writes only the sections that are non-null, each into its own new dictionary, and returns
     * the same receiver. A Charity with both parts null sets neither key here, and toEntity reads
     * it back with both parts null.
     */
    override fun MutableDocument.setEntity(entity: Charity): MutableDocument {
        entity.donation?.let { donation ->
            this.setDictionary("DONATION", MutableDictionary().apply { writeDonation(this, donation) })
        }
        entity.treePlanting?.let { treePlanting ->
            this.setDictionary("TREE_PLANTING", MutableDictionary().apply { writeTreePlanting(this, treePlanting) })
        }
        return this
    }

    /**
     * Never returns null: a document with neither key still yields a Charity whose donation and
     * treePlanting are both null.
     */
    override fun Document.toEntity(): Charity {
        return Charity(
            donation = readDonation(this, "DONATION"),
            treePlanting = readTreePlanting(this, "TREE_PLANTING")
        )
    }

    companion object

}
