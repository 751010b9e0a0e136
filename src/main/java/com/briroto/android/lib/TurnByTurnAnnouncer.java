/*
 * Speaks turn-by-turn voice prompts while following a list of navigation steps. start creates the
 * speech synthesizer and registers a LocationEventListener aimed at this announcer, and
 * forwardLocation hands each location to onLocationUpdate. updateNavigationSteps installs the
 * steps and resets progress. For the step after mStepIndex, each update measures the distance to
 * that step's location and may speak an initial "In ..." prompt, then a short imminent prompt,
 * then "Continue for ..." after the maneuver is passed and the index advances. The announcement
 * flags, mImminentTime, mImminentDistance and mNearestDistance carry this progress between
 * updates.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.GSpeechSynthesizer;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

public class TurnByTurnAnnouncer implements GTurnByTurnManager {

    public GBrirotoPrivate mBriroto;
    public GSpeechSynthesizer mSpeechSynthesizer;
    public GTurnByTurnListener mListener;
    public LocationEventListener mBrirotoListener;

    public GArray<GNavigationStep> mSteps;
    public GTrack mTrack;

    /**
     * Set once the initial prompt for the current target step has been spoken; it is cleared,
     * together with mImminentAnnounced, when the step advances or the route goes off course.
     */
    public boolean mInitialAnnounced = false;
    public boolean mImminentAnnounced = false;
    /**
     * Predicted arrival time at the maneuver, computed as loc.getTime() plus the whole-second ETA;
     * once set, it only moves earlier.
     */
    public long mImminentTime = 0L;
    /**
     * Closest distance to the maneuver seen since the imminent prompt; moving more than 10 m
     * beyond it can end the step.
     */
    public float mImminentDistance = 0F;
    public long mStepsUpdateTime = 0L;
    /**
     * Smallest rounded distance shown for the target step; starting at Long.MAX_VALUE makes the
     * first update always refresh the display.
     */
    public double mNearestDistance = Long.MAX_VALUE;

    // Constants
    public float   FEET_PER_MILE					= (5280F);
    /**
     * Speeds are in m/s and are compared with loc.getSpeed(). The TIME values are seconds and the
     * DISTANCE values are meters, matching an ETA of distance divided by speed. All of these
     * fields are public and non-final, so they can be changed per instance.
     */
    public float   HIGH_SPEED_THRESHOLD 			= (22F);	// 50 mph = 22m/s
    public float   MEDIUM_SPEED_THRESHOLD 			= (11F); 	// 25 mph = 11m/s
    public float	HIGH_SPEED_TIME 				= (45F);
    public float	MEDIUM_SPEED_TIME 				= (25F);
    public float	LOW_SPEED_TIME 					= (15F);
    public float	HIGH_SPEED_FALLBACK_DISTANCE 	= (800F);
    public float	MEDIUM_SPEED_FALLBACK_DISTANCE 	= (250F);
    public float	LOW_SPEED_FALLBACK_DISTANCE 	= (80F);
    public float	HIGH_SPEED_DISTANCE_LIMIT 		= (2500F);
    public float	MEDIUM_SPEED_DISTANCE_LIMIT 		= (1000F);
    public float	LOW_SPEED_DISTANCE_LIMIT 		= (400F);
    public float	IMMINENT_TIME_THRESHOLD 			= (10F);
    public float	IMMINENT_DISTANCE_THRESHOLD 		= (50F);
    public float	MANEUVER_CLOSE_DISTANCE 			= (15F);
    public float	MANEUVER_DISTANCE_SLACK 			= (25F);
    /**
     * For fixes whose getHAccuracy exceeds this value, every announcement limit is widened by
     * POOR_ACCURACY_FACTOR, that is by 20 percent.
     */
    public float 	ACCURACY_THRESHOLD				= (30F);
    public float 	POOR_ACCURACY_FACTOR				= (1.20F);
    public float   OFF_ROUTE_CHECK_DISTANCE         = (30F);
    public long    STALE_TIMEOUT_MS                 = (15000L);

	// Current
	public int 		mStepIndex 						= -1;
	/**
	 * mStepIndex starts at -1 and becomes 0 when steps arrive; it is the step being driven, and
	 * its successor is the announcement target. mRecalculating is set by onOffRouteDetected and
	 * cleared when the next step list arrives.
	 */
	public boolean 	mRecalculating 					= false;

    /**
     * Rounds up to a display step: 10 m up to 100 m, 50 m below 500 m, 100 m below 1000 m, then
     * whole kilometers. For example, 123 gives 150, 100 gives 100 and 1001 gives 2000.
     */
    public final double roundDistanceStep(float distance) {
        double roundednMeters = 0.0;
        if (distance <= 100.0) {
            roundednMeters = (float)Math.ceil(distance / 10.0f) * 10.0f;
        }
        else if (distance < 500.0) {
            roundednMeters = (float)Math.ceil(distance / 50.0f) * 50.0f;
        }
        else if (distance < 1000.0) {
            roundednMeters = (float)Math.ceil(distance / 100.0f) * 100.0f;
        }
        else {
            roundednMeters = (float)Math.ceil(distance / 1000.0f) * 1000.0f;
        }
        return roundednMeters;
    }

    @Override
    public void start(GBriroto briroto, GTurnByTurnListener listener) {
        // Check if voice navigation is enabled in config before starting
        if (!briroto.getConfig().isVoiceNavigationEnabled()) {
            // Voice navigation disabled - don't create speech synthesizer
            return;
        }

        // Reached only when voice navigation is enabled. Otherwise mBriroto stays null, and stop,
        // updateNavigationSteps and onLocationUpdate all return without doing anything.
        mBriroto = (GBrirotoPrivate)briroto;
        mListener = listener;
        mSpeechSynthesizer = HalFactory.createSpeechSynthesizer(mBriroto.getContextHolder().getContext());
        mBrirotoListener = new LocationEventListener();
        // The listener gets this announcer as locationTarget and the instance as briroto before it
        // is registered; stop later unregisters it through that briroto field.
        TurnByTurnAnnouncer target = Helpers.wrapThis(this);
        mBrirotoListener.locationTarget = target;
        mBrirotoListener.briroto = mBriroto;
        mBriroto.addListener(Helpers.wrapThis(mBrirotoListener));
    }

    /**
     * Unregisters the listener, then clears the references so that later location updates return
     * early. mSteps is kept, so a step list supplied after a restart counts as a replacement and
     * no first-step prompt is spoken.
     */
    @Override
    public void stop() {
        // Guard: may not have been started if voice navigation was disabled
        if (mBriroto == null) {
            return;
        }

        mSpeechSynthesizer = null;
        mBrirotoListener.briroto.removeListener(Helpers.wrapThis(mBrirotoListener));

        mBrirotoListener = null;
        mListener = null;
        mBriroto = null;
    }

    /**
     * Replaces the route and restarts progress at step 0, so the first target is step 1. The
     * go-for prompt for step 0 is spoken only when no list was held before, so recalculated routes
     * are not re-announced.
     */
    @Override
    public void updateNavigationSteps(GArray<GNavigationStep> steps, GTrack track) {
        if(mBriroto == null){
            return;
        }

        boolean shouldSpeak = mSteps == null;
        mSteps = steps;
        mTrack = track;
        mStepIndex = 0;

        mStepsUpdateTime = mBriroto.getTime();
        // Resetting this lets the next location update redraw the maneuver display for the new
        // route.
        mNearestDistance = Long.MAX_VALUE;
        
        for (int i = 0; i < steps.length(); i++) {
            GNavigationStep step = steps.at(i);
            String instructions = step.getInstructions();
	      
            if (instructions != null) {
                Debug.log(1, instructions);
            }
	        
            GLatLng location = step.getLocation();
            if (location != null) {
                Debug.log(1, Helpers.toString(location.getLatitude(), 6)
                    + ", "
                    + Helpers.toString(location.getLongitude(), 6));
            }
        }

        if (shouldSpeak) {
            if (mSteps != null && mSteps.length() > 0) {
                GNavigationStep firstStep = mSteps.at(0);
                // The step's whole length is passed as meters for the distance phrase.
                String stepText = buildGoForAnnouncement(firstStep.getDistance(), firstStep.getInstructions());
                Debug.log(1, "First step announcement: " + stepText);

                if (!Helpers.isEmpty(stepText)) {
                    mSpeechSynthesizer.speak(stepText);
                    if (mListener != null) {
                        mListener.onAnnouncement(stepText);
                    }
                }
            }
        }
        mRecalculating = false;
	   
        if (mListener != null) {
            mListener.onStepsUpdated(steps);
        }
    }

    /**
     * Only the listener receives "Recalculating"; nothing is spoken. Clearing the flags makes the
     * current target be announced again from the start, and mRecalculating stays set until
     * updateNavigationSteps runs.
     */
    @Override
    public void onOffRouteDetected() {
        // Reset announcement state
        mInitialAnnounced = false;
        mImminentAnnounced = false;
        mRecalculating = true;

        // Announce recalculating to user
        String announcement = Helpers.staticString("Recalculating");
        if (mListener != null) {
            mListener.onAnnouncement(announcement);
        }
    }

    /**
     * Needs both start and a step list, and stops acting once the last step is current; with 3
     * steps it only works at indexes 0 and 1.
     */
    public final void onLocationUpdate(GLocation loc) {
        if (mSteps != null && mBriroto != null) {
            if (mStepIndex + 1 < mSteps.length()) {
                GNavigationStep curStep = mSteps.at(mStepIndex);
                GNavigationStep nextStep = mSteps.at(mStepIndex + 1);
                // The target is the next step's location, where the current step's maneuver takes
                // place.
                GLocation latLon = nextStep.getLocation();

                float speed = loc.getSpeed();
                float accuracy = loc.getHAccuracy();

                float distance = loc.distanceTo(latLon);
                // ETA is in seconds. Speeds under 0.5 m/s use 0.5, so a stopped fix gives a large
                // ETA instead of dividing by zero; for example, 100 m at rest gives 200 s.
                float timeeta;
                if (speed > 0.5) {
                    timeeta = distance / speed;
                } else {
                    timeeta = distance / 0.5f;
                }

                if (mListener != null) {
                    double roundednMeters = roundDistanceStep(distance);
                    String instructions;

                    // The display refreshes only when the rounded distance drops. A reading of 123
                    // m shows 150, and a later 155 m, which rounds to 200, is skipped.
                    if (roundednMeters < mNearestDistance) {
                        mNearestDistance = roundednMeters;

                        instructions = nextStep.getInstructions();
                        GArray<String> parts = Helpers.split(instructions, "\\.");
                        instructions = parts.at(0);

                        mListener.onUpdateCurrentManeuverDisplay(roundednMeters, nextStep, instructions);
                    }
                }

                float factor = ((accuracy > ACCURACY_THRESHOLD) ? POOR_ACCURACY_FACTOR : 1.0f);

                if (!mInitialAnnounced) {
                    float timeLimit = LOW_SPEED_TIME, distanceLimit = LOW_SPEED_DISTANCE_LIMIT, fallbackDistance = LOW_SPEED_FALLBACK_DISTANCE;

                    if (speed >= HIGH_SPEED_THRESHOLD) {
                        timeLimit = HIGH_SPEED_TIME;
                        distanceLimit = HIGH_SPEED_DISTANCE_LIMIT;
                        fallbackDistance = HIGH_SPEED_FALLBACK_DISTANCE;
                    } else if (speed >= MEDIUM_SPEED_THRESHOLD) {
                        timeLimit = MEDIUM_SPEED_TIME;
                        distanceLimit = MEDIUM_SPEED_DISTANCE_LIMIT;
                        fallbackDistance = MEDIUM_SPEED_FALLBACK_DISTANCE;
                    }

                    // Announces when both the ETA and the distance are inside the speed tier's
                    // limits, or when the distance alone is inside the fallback. At 15 m/s (the
                    // medium tier: 25 s, 1000 m, 250 m), a 300 m gap gives a 20 s ETA and fires,
                    // while 500 m gives 33 s and waits.
                    if ((timeeta <= timeLimit * factor && distance <= distanceLimit * factor) || (distance <= fallbackDistance * factor)) {
                        mInitialAnnounced = true;
                        String stepText = buildUpcomingAnnouncement(distance, nextStep.getInstructions());
                        BrirotoUtils.log(1, "Initial announcement: ", stepText);
                        mSpeechSynthesizer.speak(stepText);

                        if (mListener != null) {
                            mListener.onAnnouncement(stepText);
                        }
                    }
                }

                // Runs after the initial check, so both prompts can fire on the same update. With
                // a factor of 1.0, it fires within 10 s and 50 m, or within 37.5 m at any speed.
                if (mInitialAnnounced && !mImminentAnnounced) {
                    if ((timeeta <= IMMINENT_TIME_THRESHOLD * factor && distance <= IMMINENT_DISTANCE_THRESHOLD * factor)
                            || distance <= IMMINENT_DISTANCE_THRESHOLD * factor * 0.75f) {
                        mImminentAnnounced = true;
                        mImminentTime = loc.getTime() + (int) timeeta;
                        mImminentDistance = distance;

                        String stepText = firstSentence(nextStep.getInstructions());
                        BrirotoUtils.log(1, "Imminent announcement: ", stepText);
                        mSpeechSynthesizer.speak(stepText);

                        if (mListener != null) {
                            mListener.onAnnouncement(stepText);
                        }
                    }
                } 

                // if we've made it past curstep, update the step index
                if (mInitialAnnounced && mImminentAnnounced) {
                    // Keeps the earliest predicted arrival and the smallest distance seen, so
                    // arrivingStep becomes true once the fix time passes that arrival.
                    long eta = loc.getTime() + (int) timeeta;

                    if (eta < mImminentTime) {
                        mImminentTime = eta;
                    }

                    if (distance < mImminentDistance) {
                        mImminentDistance = distance;
                    }

                    boolean arrivingStep = mImminentTime < loc.getTime();

                    // The maneuver counts as passed when the vehicle moves more than 10 m beyond
                    // the closest point after the predicted time; for example, closest 5 m and now
                    // 16 m advances the step.
                    if (distance > mImminentDistance + 10.0f && arrivingStep) {
                        mStepIndex++;

                        // Clearing the flags and the nearest distance lets the new target be
                        // announced and displayed from scratch.
                        mInitialAnnounced = false;
                        mImminentAnnounced = false;

                        mNearestDistance = Long.MAX_VALUE;

                        if (mSteps.length() > mStepIndex) {
                            // nextStep is now the step just entered. Its length is announced only
                            // if it exceeds the fallback distance of the current speed tier, so at
                            // 25 m/s a 600 m step gets no continue prompt.
                            long dist = nextStep.getDistance();
                            float limit = LOW_SPEED_FALLBACK_DISTANCE;

                            if (speed >= HIGH_SPEED_THRESHOLD) {
                                limit = HIGH_SPEED_FALLBACK_DISTANCE;
                            } else if (speed >= MEDIUM_SPEED_THRESHOLD) {
                                limit = MEDIUM_SPEED_FALLBACK_DISTANCE;
                            }

                            if (dist > limit) {
                                String stepText = buildContinueAnnouncement(dist);
                                BrirotoUtils.log(1, "Completed announcement: ", stepText);

                                mSpeechSynthesizer.speak(stepText);
                                if (mListener != null) {
                                    mListener.onAnnouncement(stepText);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts meters to feet.
     */
    public final float toFeet(float distance) {
        // Uses 3.28084 feet per meter, so 100 m gives about 328 feet.
        return distance * 3.28084f;
    }

    /****************************************************************************
     * 	Helpers
     */

    /**
     * Builds the initial announcement for an upcoming step, including the distance.
     * Format: "In 500 feet. Turn right onto Main Street"
     */
    public final String buildUpcomingAnnouncement(float meters, String instructions) {
        String distanceStr;
        
        // Round and format distance based on units
        if (mBriroto.getConfig().areDirectionsMetric()) {
            if (meters <= 100) {
                meters = (float)Math.ceil(meters / 10.f) * 10.f;
            }
            else if (meters < 500) {
                meters = (float)Math.ceil(meters / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                meters = (float)Math.ceil(meters / 100.f) * 100.f;
            }

            // Check if distance is at least 1km
            if (meters >= 1000) {
                int kilometers = (int)Math.ceil(meters / 1000.f);
                distanceStr = Helpers.toString(kilometers);
                distanceStr += " kilometers";
            }
            else {
                distanceStr = Helpers.toString((int)meters);
                distanceStr += " meters";
            }
        } else {
            // Imperial distances are rounded in feet. 150 m is 492.1 feet, which rounds to 500 for
            // "In 500 feet", while 320 m is 1049.9 feet, which rounds to 1100 and is handed to
            // formatDistance.
            float feet = toFeet(meters);

            if (feet <= 100) {
                feet = (float)Math.ceil(feet / 10.f) * 10.f;
            }
            else if (feet < 500) {
                feet = (float)Math.ceil(feet / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                feet = (float)Math.ceil(feet / 100.f) * 100.f;
            }

            // Distances of 1000 feet or more are spoken in miles
            if (feet >= 1000) {
                distanceStr = formatDistance(feet);
            }
            else {

                distanceStr = Helpers.toString((int)feet);
                distanceStr += " feet";
            }
        }

        // Extract first sentence of instruction
        GArray<String> parts = Helpers.split(instructions, "\\.");
        // Only the text before the first period follows the distance.
        String firstPart = parts.at(0);

        // Format: "In 500 feet. Turn right onto Main Street"
        StringBuilder msg = new StringBuilder();
        msg.append("In ").append(distanceStr).append(". ").append(firstPart);

        return msg.toString();
    }

    /**
     * Builds an announcement for imminent steps (close proximity).
     * Returns first sentence only: "Turn right onto Main Street"
     */
    public final String firstSentence(String instructions) {
        GArray<String> parts = Helpers.split(instructions, "\\.");
        return parts.at(0);
    }

    /**
     * Builds a "Go for..." announcement for the initial navigation step.
     * Format: "Turn right onto Main Street. Go for Half a mile"
     * or: "Turn right onto Main Street. Go for 500 feet"
     */
    public final String buildGoForAnnouncement(float meters, String stepInstructions)
    {
        // Uses the same rounding and unit rules as buildUpcomingAnnouncement, but the instruction
        // comes first and the distance after; for example, 150 m in imperial units ends with "Go
        // for 500 feet".
        String distanceStr;

        // Round and format distance based on units
        if (mBriroto.getConfig().areDirectionsMetric()) {
            if (meters <= 100) {
                meters = (float)Math.ceil(meters / 10.f) * 10.f;
            }
            else if (meters < 500) {
                meters = (float)Math.ceil(meters / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                meters = (float)Math.ceil(meters / 100.f) * 100.f;
            }

            // Check if distance is at least 1km
            if (meters >= 1000) {
                int kilometers = (int)Math.ceil(meters / 1000.f);
                distanceStr = Helpers.toString(kilometers);
                distanceStr += " kilometers";
            }
            else {
                distanceStr = Helpers.toString((int)meters);
                distanceStr += " meters";
            }
        } else {
            float feet = toFeet(meters);

            if (feet <= 100) {
                feet = (float)Math.ceil(feet / 10.f) * 10.f;
            }
            else if (feet < 500) {
                feet = (float)Math.ceil(feet / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                feet = (float)Math.ceil(feet / 100.f) * 100.f;
            }

            // Distances of 1000 feet or more are spoken in miles
            if (feet >= 1000) {
                distanceStr = formatDistance(feet);
            }
            else {

                distanceStr = Helpers.toString((int)feet);
                distanceStr += " feet";
            }
        }

        // Get first sentence of instructions
        GArray<String> parts = Helpers.split(stepInstructions, "\\.");

        // When the split yields no parts, the instructions are returned without any distance.
        if (parts.length() > 0) {
            String firstSentence = parts.at(0);

            // Format: "Turn right onto Main Street. Go for Half a mile"
            StringBuilder msg = new StringBuilder();
            msg.append(firstSentence).append(". ").append("Go for ").append(distanceStr);
            return msg.toString();
        }

        // Fallback if no instructions
        return stepInstructions;
    }

    /**
     * Builds a "Continue for..." announcement for mid-navigation steps.
     * Format: "Continue for 500 feet"
     */
    public final String buildContinueAnnouncement(float meters)
    {
        // Uses the same rounding and units again: 2000 m gives "Continue for 2 kilometers" in
        // metric, and otherwise about 6562 feet, or 1.24 miles, gives "Continue for 1 and a
        // quarter miles".
        String distanceStr;

        // Round and format distance based on units
        if (mBriroto.getConfig().areDirectionsMetric()) {
            if (meters <= 100) {
                meters = (float)Math.ceil(meters / 10.f) * 10.f;
            }
            else if (meters < 500) {
                meters = (float)Math.ceil(meters / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                meters = (float)Math.ceil(meters / 100.f) * 100.f;
            }

            // Check if distance is at least 1km
            if (meters >= 1000) {
                int kilometers = (int)Math.ceil(meters / 1000.f);
                distanceStr = Helpers.toString(kilometers);
                distanceStr += " kilometers";
            }
            else {
                distanceStr = Helpers.toString((int)meters);
                distanceStr += " meters";
            }
        } else {
            float feet = toFeet(meters);

            if (feet <= 100) {
                feet = (float)Math.ceil(feet / 10.f) * 10.f;
            }
            else if (feet < 500) {
                feet = (float)Math.ceil(feet / 50.f) * 50.f;
            }
            else if (meters < 1000) {
                feet = (float)Math.ceil(feet / 100.f) * 100.f;
            }

            // Distances of 1000 feet or more are spoken in miles
            if (feet >= 1000) {
                distanceStr = formatDistance(feet);
            }
            else {

                distanceStr = Helpers.toString((int)feet);
                distanceStr += " feet";
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Continue for ").append(distanceStr);
        return msg.toString();
    }

    /**
     * Formats a distance in feet into a human-readable string.
     * Examples: "A quarter mile", "Half a mile", "1 mile", "2 and a half miles"
     */
    public final String formatDistance(float distance) {
        // Negative input is clamped to 0, and feet are then converted to miles. Anything up to one
        // mile maps to one of four fixed phrases, so 1100 feet (0.21 miles) says "A quarter mile".
        StringBuilder sb = new StringBuilder();

        if (distance < 0) {
            distance = 0;
        }
        distance /= FEET_PER_MILE;

        if (distance <= 0.25f) {
            return Helpers.staticString("A quarter mile");
        }
        if (distance <= 0.5f) {
            return Helpers.staticString("Half a mile");
        }
        if(distance <= 0.75f) {
            return Helpers.staticString("Three quarters of a mile");
        }
        if (distance <= 1.0f) {
            return Helpers.staticString("1 mile");
        }

        // Above one mile, an exact whole count is spoken as is. A fraction up to a quarter is kept
        // only below 3 miles, a fraction up to a half only below 10 miles, and anything else
        // rounds up. So 2.2 gives "2 and a quarter miles", 3.1 gives "3 and a half miles" and 12.3
        // gives "13 miles".
        double wholePart = Math.floor(distance);
        float decimalPart = distance - (float)wholePart;

        if (0.0f == decimalPart) {
            int wholeInt = (int)wholePart;
            sb.append(Helpers.toString(wholeInt));
            sb.append((1 == wholeInt) ? Helpers.staticString(" mile") : Helpers.staticString(" miles"));
        } else if ((decimalPart <= 0.25f) && (wholePart < 3)) {
            sb.append(Helpers.toString((int)wholePart));
            sb.append(Helpers.staticString(" and a quarter miles"));
        } else if ((decimalPart <= 0.5f) && (wholePart < 10)) {
            sb.append(Helpers.toString((int)wholePart));
            sb.append(Helpers.staticString(" and a half miles"));
        } else {
            sb.append(Helpers.toString((int)wholePart + 1));
            sb.append(Helpers.staticString(" miles"));
        }

        return sb.toString();
    }

    /**
     * Forwards location updates from the location event listener to the announcer.
     */
    public static void forwardLocation(TurnByTurnAnnouncer target, GLocation loc) {
        target.onLocationUpdate(loc);
    }
}
