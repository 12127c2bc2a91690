/*
 * Builds the prompt dialogs shown around tracking, rewards, donations, tree planting and
 * challenges, each as a fresh PromptDialog made by PromptDialog.newInstance from a PromptData. The
 * PromptData takes a Translator, a title and a message (as resource ids or ready strings), a
 * Double, a drawable, a color and sometimes an ImageLayout. Some functions attach buttons in an
 * apply block after the dialog is built, and the category and activity prompts pick one PromptData
 * at random before tagging the dialog with a slug or a TransactionType. forCategory routes a
 * category string to the matching builder, with rewardPrompt as the fallback.
 */
package com.zenrania.changers.view.manualtracking.dialog

import android.content.Context
import android.view.View
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog.Companion.PromptType as ImageLayout
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog.Data as PromptData
import com.zenrania.changers.view.tracking.TrackingActivity
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator

/**
 * Stateless singleton: no function reads or writes shared fields, so callers may build prompts in
 * any order and each call returns a new dialog.
 */
object TrackingPromptFactory {
/**
 * Uses fixed resource texts and -1.0 in the numeric slot. The close button gets a null listener.
 * The link button's listener captures context and currentActivity, and on click starts
 * TrackingActivity for that transaction type, so the dialog holds the context for as long as the
 * listener lives.
 */
fun weakGpsPrompt(translation: Translator, context: Context, currentActivity: TransactionType) : PromptDialog {
    return PromptDialog.newInstance(
        PromptData(
            translation, R.string.weakgps_location_unavailable, R.string.weakgps_very_weak, -1.0,
            R.drawable.prompt_inaccurate_location, R.color.violet_paris_m
        )
    ).apply {
        setActionButton(R.string.prompt_close, null)
        setLinkButton(R.string.prompt_showJourney, View.OnClickListener {
            context.startActivity(TrackingActivity.newIntent(context, currentActivity))
        })
    }
}


/**
 * The brand flag is checked before the category, so when isPrettyRewardPrompts is false every
 * category, including "sport", gets the plain reward prompt. With the flag on, "sport" goes to
 * sportPrompt, while null or an unknown string such as "travel" falls through to rewardPrompt.
 * rewardPrompt is called without a weight here, so only its coins-only or no-CO2-no-coins messages
 * can result.
 */
fun forCategory(
    translation: Translator, co2coins: Double, category: String?
): PromptDialog {
    return when {
        !BrandFlavor.instance.isPrettyRewardPrompts -> rewardPrompt(translation, co2coins)
        category == "safety" -> safetyPrompt(translation, co2coins)
        category == "sport" -> sportPrompt(translation, co2coins)
        category == "conscious_living" -> consciousLivingPrompt(translation, co2coins)
        category == "medical" -> medicalPrompt(translation, co2coins)
        category == "nutrition" -> nutritionPrompt(translation, co2coins)
        else -> rewardPrompt(translation, co2coins)
    }
}

/**
 * Picks one of four message templates from whether the CO2 weight and the coin amount are each
 * above zero. The title is a fixed resource.
 */
fun rewardPrompt(
    translation: Translator, co2coins: Double = 0.0, co2Weight: Weight? = null
): PromptDialog {
    // A null weight becomes 0.0, so co2Weight is non-null whenever co2weight > 0. The !! uses in
    // the branches below rely on that pairing.
    val co2weight = co2Weight?.kg ?: 0.0
    val title = translation.formatSingle(R.string.customactivityco2prompt_title)
    var message = ""
    // Both checks use > 0, so zero or negative values count as absent. For example, 1.5 kg and 10
    // coins take this branch; 0 kg and 10 coins take the coins-only branch; 1.5 kg and 0 coins
    // take the CO2-only branch; and null weight with 0 coins gives the plain message.
    if (co2weight > 0 && co2coins > 0) {
        // message with co2Weight with CO2 savings and co2coins earned
        message = translation.formatWithUnit(
            R.string.beeprompt_message_co2_recoins,
            ValueFormatter.instance.formatCo2Weight(translation, co2Weight!!, App.weightUnit),
            ValueFormatter.instance.formatCoins(translation, co2coins)
        )
    } else if (co2coins > 0) {
        // message without co2Weight, only with co2coins earned
        message = translation.formatWithUnit(
            R.string.beeprompt_message_recoins_only,
            ValueFormatter.instance.formatCoins(translation, co2coins)
        )
    } else if (co2weight > 0) {
        // message with CO2 savings and without co2coins earned
        message = translation.formatWithUnit(
            R.string.beeprompt_message_co2_only,
            ValueFormatter.instance.formatCo2Weight(translation, co2Weight!!, App.weightUnit)
        )
    } else {
        // message without co2Weight and without co2coins
        message = translation.formatSingle(
            R.string.beeprompt_message_no_co2_no_recoins
        )
    }
    // Unlike the fixed prompts that pass -1.0, this one passes 0.0 in the numeric slot, with the
    // reward drawable and color.
    return PromptDialog.newInstance(
        PromptData(
            translation, title, message, 0.0, R.drawable.prompt_reward, R.color.reward_prompt
        )
    )
}

/**
 * Each ActivityKind branch assigns all four vals exactly once, which Kotlin's definite-assignment
 * rule requires before they are used below. The else branch is needed because the when covers only
 * three kinds.
 */
fun donationPrompt(
    translation: Translator, type: PromptDialog.Companion.ActivityKind, co2coins: Double, currency: String
): PromptDialog {
    val title: Int
    val message: String
    val image: Int
    val color: Int
    when (type) {
        // The coin amount is formatted with NumberFormatter.formatDouble, and the currency string
        // is passed as the second template argument, in the same order in all three donation
        // branches.
        PromptDialog.Companion.ActivityKind.DONATION_USER -> {
            // Only the first-donation case shows a visible title. The half and completed cases use
            // R.string.empty.
            title = R.string.congrats
            message = translation.formatWithUnit(
                R.string.prompt_donation_first,
                NumberFormatter.formatDouble(co2coins), currency
            )
            image = R.drawable.a_happydonations
            color = R.color.yellow_turbo
        }

        PromptDialog.Companion.ActivityKind.DONATION_HALF -> {
            title = R.string.empty
            message = translation.formatWithUnit(
                R.string.prompt_donation_half,
                NumberFormatter.formatDouble(co2coins), currency
            )
            image = R.drawable.a_happydonations
            color = R.color.yellow_turbo
        }

        PromptDialog.Companion.ActivityKind.DONATION_COMPLETE -> {
            title = R.string.empty
            message = translation.formatWithUnit(
                R.string.prompt_donation_completed,
                NumberFormatter.formatDouble(co2coins), currency
            )
            image = R.drawable.a_happydonations
            color = R.color.yellow_turbo
        }

        else -> {
            title = R.string.empty
            message = ""
            image = R.drawable.a_happydonations
            color = R.color.yellow_turbo
        }
    }

    return PromptDialog.newInstance(
        PromptData(translation, title, message, -1.0, image, color)
    )
}

/**
 * totalCount is read only in the TREE_HALF branch. The other branches use countMsg or no number at
 * all.
 */
fun treePlantingPrompt(
    translation: Translator, type: PromptDialog.Companion.ActivityKind, countMsg: Int, totalCount: Int = -1
): PromptDialog {
    val title: Int
    val message: String
    val image: Int
    val color: Int
    when (type) {
        // The first tree uses fixed strings and ignores countMsg.
        PromptDialog.Companion.ActivityKind.TREE_FIRST -> {
            title = R.string.congrats
            message = translation.formatSingle(R.string.prompt_tree_planting_first)
            image = R.drawable.a_first_nexttree
            color = R.color.green_sustainability_dark
        }

        PromptDialog.Companion.ActivityKind.TREE_HALF -> {

            title = R.string.empty
            // Both counts are converted to plain strings before formatting. For example, countMsg
            // 5 and totalCount 10 pass "5" and "10" to the halfway template.
            message = translation.formatWithUnit(
                R.string.prompt_tree_planting_half, countMsg.toString(), totalCount.toString()
            )
            image = R.drawable.a_halfway
            color = R.color.green_sustainability_dark
        }

        PromptDialog.Companion.ActivityKind.TREE_COMPLETE -> {
            // the formatted title is not shown; the prompt uses an empty title
            translation.formatWithUnit(R.string.prompt_tree_planting_completed_title, countMsg.toString())
            // The completed case shows a fixed message with the goal-reached image, and no count
            // appears in the dialog.
            message = translation.formatSingle(R.string.prompt_tree_planting_completed_msg)
            image = R.drawable.a_goalreached
            title = R.string.empty
            color = R.color.green_sustainability_dark
        }

        else -> {
            translation.formatWithUnit(R.string.congrats, countMsg.toString())
            // Kinds not listed above get the multiple-trees message with the count; for example,
            // countMsg 3 inserts "3".
            message = translation.formatWithUnit(R.string.tree_prompt_content_multiple, countMsg.toString())
            image = R.drawable.a_goalreached
            title = R.string.empty
            color = R.color.green_sustainability_dark
        }
    }

    // All tree prompts share the dark sustainability green and -1.0 in the numeric slot.
    return PromptDialog.newInstance(
        PromptData(translation, title, message, -1.0, image, color)
    )
}

/**
 * Built the same way as weakGpsPrompt: a null-listener action button, plus a link that opens
 * TrackingActivity for currentActivity using the captured context. Only the texts, image, color
 * and action label differ.
 */
fun alreadyTrackingPrompt(
    translation: Translator,
    context: Context,
    currentActivity: TransactionType
): PromptDialog {
    return PromptDialog.newInstance(
        PromptData(
            translation, R.string.already_track_wooha, R.string.already_track_advise, -1.0,
            R.drawable.prompt_ongoing_tracking, R.color.orange_gamboge
        )
    ).apply {
        setActionButton(R.string.prompt_alreadyTrack_gotTheMessage, null)
        setLinkButton(R.string.prompt_showJourney, View.OnClickListener {
            context.startActivity(TrackingActivity.newIntent(context, currentActivity))
        })
    }
}

/**
 * Has a single acknowledge button with a null listener and no link button.
 */
fun recoveryPrompt(translation: Translator): PromptDialog {
    return PromptDialog.newInstance(
        PromptData(
            translation, R.string.track_recovery_dialog_title, R.string.track_recovery_dialog_description,
            -1.0, R.drawable.prompt_recovered_journey, R.color.violet_paris_m
        )
    ).apply {
        setActionButton(R.string.ok_thanks, null)
    }
}

/**
 * The caller supplies distance and unit as already formatted strings. The title is passed as a
 * resource id, while the message is formatted here into a String, using the PromptData overload
 * that takes a string message.
 */
fun journeyTooShortPrompt(
    translation: Translator, distance: String, distanceUnit: String
): PromptDialog {
    return PromptDialog.newInstance(
        PromptData(
            translation, R.string.track_screen_result_txt_we_are_sorry,
            translation.formatWithUnit(R.string.prompt_journey_too_short_text, distance, distanceUnit),
            -1.0, R.drawable.prompt_too_short, R.color.orange_mckenzie
        )
    ).apply {
        setActionButton(R.string.prompt_close, null)
    }
}

/**
 * All six PromptData objects are built on each call. shuffled() returns a randomly ordered copy
 * and first() takes one of them, so each of the six has the same chance of being shown.
 */
fun cyclingPrompt(translation: Translator, co2coins: Double): PromptDialog {
    // Two of the six candidates pass this top-half image layout. The rest omit the layout argument
    // and get PromptData's default.
    val ImageScreen = ImageLayout.TOP_HALF_SCREEN_IMAGE
    // setTransactionType runs on the chosen dialog after newInstance, so whichever candidate wins
    // is tagged as cycling.
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.prompt_title_eco_warrior,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.cycling_1,
            R.color.blue_sky_light
        ),
        PromptData(
            translation, R.string.prompt_title_cyclestatic,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.cycling_2,
            R.color.green_fruit_salad, ImageScreen
        ),
        PromptData(
            translation, R.string.prompt_title_wahoo,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.step_counter,
            R.color.yellow_turbo
        ),
        PromptData(
            translation, R.string.prompt_title_done_great,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.walking_1,
            R.color.green_chateau
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_relax_time, co2coins,
            R.drawable.walking_3, R.color.violet_prevention, ImageScreen
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_key_team, co2coins,
            R.drawable.sport_3, R.color.blue_perolous
        )
    ).shuffled().first()).apply { setTransactionType(TransactionType.ACTIVITY_CYCLING) }
}

/**
 * Follows the same random one-of-six pattern as cyclingPrompt, and tags the result as walking.
 * Only the relax-time entry uses the top-half image layout.
 */
fun walkingPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.prompt_title_congrats,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.step_counter,
            R.color.yellow_turbo
        ),
        PromptData(
            translation, R.string.prompt_title_done_great,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.walking_1,
            R.color.green_chateau
        ),
        PromptData(
            translation, R.string.prompt_title_congrats, R.string.prompt_body_mind_clear, co2coins,
            R.drawable.walking_2, R.color.green_public_transport
        ),
        PromptData(
            translation, R.string.prompt_title_done_great,
            R.string.prompt_body_sweat_workout, co2coins, R.drawable.sport_2,
            R.color.turquoise_cycling_dark
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_relax_time, co2coins,
            R.drawable.walking_3, R.color.violet_prevention, ImageLayout.TOP_HALF_SCREEN_IMAGE
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_key_team, co2coins,
            R.drawable.sport_3, R.color.blue_perolous
        )
    ).shuffled().first()).apply { setTransactionType(TransactionType.ACTIVITY_WALKING)  }
}

/**
 * Picks one of two candidates at random, and the result is tagged with the public transport type.
 */
fun publicTransportPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.title_thank_you,
            R.string.done_great_for_environment, co2coins, R.drawable.pt_inthetube,
            R.color.blue_changers
        ),
        PromptData(
            translation, R.string.title_just_relax,
            R.string.done_great_for_environment, co2coins, R.drawable.pt_green_earth,
            R.color.green_chateau
        )
    ).shuffled().first()).apply { setTransactionType(TransactionType.ACTIVITY_PUBLIC_TRANSPORT) }
}

/**
 * Passes ImageLayout.DEFAULT explicitly and -1.0 in the numeric slot. No buttons are set here.
 */
fun leaveChallengePrompt(translation: Translator): PromptDialog {
    return PromptDialog.newInstance(
        PromptData(
            translation, R.string.leave_challenge_prompt_title, R.string.leave_challenge_prompt_message,
            -1.0, R.drawable.element1, R.color.blue_changers, ImageLayout.DEFAULT
        )
    )
}

/**
 * Picks one of five candidates at random. The slug "sport" is the same string forCategory matches
 * to reach this function.
 */
fun sportPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.prompt_title_congrats, R.string.locationInfoFirstStep, co2coins,
            R.drawable.sport_1, R.color.blue_walk
        ),
        PromptData(
            translation, R.string.prompt_title_done_great,
            R.string.prompt_body_sweat_workout, co2coins, R.drawable.sport_2,
            R.color.turquoise_cycling_dark
        ),
        PromptData(
            translation, R.string.prompt_title_congrats, R.string.prompt_sports_clear_mind, co2coins,
            R.drawable.walking_2, R.color.green_public_transport
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_key_team, co2coins,
            R.drawable.sport_3, R.color.blue_perolous
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_relax_time, co2coins,
            R.drawable.walking_3, R.color.violet_prevention, ImageLayout.TOP_HALF_SCREEN_IMAGE
        )
    ).shuffled().first()).apply { setSlug("sport") }
}

/**
 * Picks one of three candidates, all with the same title and a different message and color, then
 * tags the dialog with the "conscious_living" slug.
 */
fun consciousLivingPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.congrats_result_title,
            R.string.done_great_for_environment, co2coins, R.drawable.sustainability_1,
            R.color.green_conifer
        ),
        PromptData(
            translation, R.string.congrats_result_title,
            R.string.prompt_sustainability_conscious, co2coins, R.drawable.sustainability_4,
            R.color.yellow_turbo
        ),
        PromptData(
            translation, R.string.congrats_result_title,
            R.string.prompt_sustainability_foolish_hungry, co2coins,
            R.drawable.sustainability_5, R.color.red_melon
        )
    ).shuffled().first()).apply { setSlug("conscious_living") }
}

/**
 * Picks one of seven nutrition candidates at random. Several share a title and color and differ
 * only in message or image.
 */
fun nutritionPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.prompt_title_wahoo,
            R.string.prompt_body_done_well_heath_climate, co2coins, R.drawable.nutrition_1,
            R.color.yellow_turbo
        ),
        PromptData(
            translation, R.string.title_thank_you, R.string.prompt_body_done_well_heath_climate, co2coins,
            R.drawable.nutrition_2, R.color.yellow_turbo
        ),
        PromptData(
            translation, R.string.title_thank_you, R.string.prompt_body_done_well_heath_climate, co2coins,
            R.drawable.nutrition_3, R.color.orange_car
        ),
        PromptData(
            translation, R.string.prompt_title_congrats, R.string.prompt_nutrition_jungle_king, co2coins,
            R.drawable.nutrition_4, R.color.green_sustainability_dark
        ),
        PromptData(
            translation, R.string.title_thank_you, R.string.prompt_nutrition_water, co2coins,
            R.drawable.nutrition_5, R.color.blue_walk
        ),
        PromptData(
            translation, R.string.title_thank_you, R.string.prompt_nutrition_vegetables_happy, co2coins,
            R.drawable.nutrition_6, R.color.blue_perolous
        ),
        PromptData(
            translation, R.string.prompt_title_congrats, R.string.prompt_nutrition_water_happy, co2coins,
            R.drawable.nutrition_7, R.color.blue_walk
        )
    ).shuffled().first()).apply { setSlug("nutrition") }
}

/**
 * Picks one of six candidates. The last one reuses the relax-time entry with the top-half image
 * layout.
 */
fun medicalPrompt(translation: Translator, co2coins: Double): PromptDialog {
    val factsDialog = PromptDialog.newInstance(listOf(
        PromptData(
            translation, R.string.congrats_result_title, R.string.prompt_prevention_wash_hands, co2coins,
            R.drawable.prevention_1, R.color.blue_changers
        ),
        PromptData(
            translation, R.string.congrats_result_title, R.string.prompt_prevention_healthy_heart,
            co2coins, R.drawable.prevention_2, R.color.red_razzmatazz
        ),
        PromptData(
            translation, R.string.congrats_result_title, R.string.prompt_prevention_live_long, co2coins,
            R.drawable.prevention_3, R.color.red_alizarin
        ),
        PromptData(
            translation, R.string.congrats_result_title, R.string.prompt_prevention_smile, co2coins,
            R.drawable.prevention_4, R.color.blue_walk
        ),
        PromptData(
            translation, R.string.title_thank_you, R.string.prompt_prevention_medical, co2coins,
            R.drawable.prevention_5, R.color.blue_walk
        ),
        PromptData(
            translation, R.string.prompt_title_done_great, R.string.prompt_body_relax_time, co2coins,
            R.drawable.walking_3, R.color.violet_prevention, ImageLayout.TOP_HALF_SCREEN_IMAGE
        )
    ).shuffled().first())
    // The slug is set on the stored dialog after creation, the same order the other category
    // builders follow.
    return factsDialog.apply { setSlug("medical") }
}

/**
 * Chooses between two safety candidates that share the same color, then tags the dialog with the
 * "safety" slug.
 */
fun safetyPrompt(translation: Translator, co2coins: Double): PromptDialog {
    return PromptDialog.newInstance(listOf(PromptData(
        translation, R.string.prompt_safety_skeleton_title, R.string.prompt_safety_skeleton_message,
        co2coins, R.drawable.safety_prompt_skeleton, R.color.orange_car
    ), PromptData(
        translation, R.string.prompt_safety_turtle_title, R.string.prompt_safety_turtle_message,
        co2coins, R.drawable.safety_prompt_turtle, R.color.orange_car
    )).shuffled().first()).apply { setSlug("safety") }
}
}
