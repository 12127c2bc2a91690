/*
 * Builds one shared Json instance that encodes and decodes the listed batch event classes
 * polymorphically, tagging each object with a "type" field, and turns raw strings into untyped
 * JSON trees.
 */
package de.solvaren.tracker.serialization

import de.solvaren.tracker.internal.core.events.BatchEvent
import de.solvaren.tracker.internal.core.events.batch.Acceleration
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.BatterySettings
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.Debug
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

/**
 * Singleton holding the JSON configuration for polymorphic
 * [de.solvaren.tracker.internal.core.events.BatchEvent]s and parsing strings to JSON elements.
 */
/** The serializer the graph hands around: the default batch event serializer. */
open class EventSerializer @Inject constructor() : DefaultBatchEventSerializer()

/**
 * Singleton scope means the graph builds this Json configuration once per component.
 */
@Singleton
open class DefaultBatchEventSerializer @Inject constructor() {

	/**
	 * Built on first access, after construction has finished, so it can read module even though
	 * that field is declared below; open so a subclass can supply its own configuration.
	 */
	open val json: Json by lazy {
		Json {
			serializersModule = module
			// Written into every encoded event; decoding reads it to choose the subclass
			// serializer.
			classDiscriminator = "type"
		}
	}

	/**
	 * Returns a generic JsonElement without decoding it into a BatchEvent; malformed input makes
	 * the library throw.
	 */
	fun parse(string: String): JsonElement = json.parseToJsonElement(string)

	/**
	 * Registers each event class that may appear as a BatchEvent; a class missing here cannot be
	 * encoded or decoded polymorphically.
	 */
	private val module = SerializersModule {
		polymorphic(BatchEvent::class) {
			subclass(Acceleration::class, serializer())
			subclass(AndroidActivityTransition::class, serializer())
			subclass(Battery::class, serializer())
			subclass(BatterySettings::class, serializer())
			subclass(Connectivity::class, serializer())
			subclass(Debug::class, serializer())
			subclass(GeofenceCreate::class, serializer())
			subclass(GeofenceTrigger::class, serializer())
			subclass(ToggleStandby::class, serializer())
			subclass(ToggleTracking::class, serializer())
			subclass(Waypoint::class, serializer())
		}
	}
}
