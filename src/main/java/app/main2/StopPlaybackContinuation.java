/*
 * Coroutine body bound to MainActivity that marks the activity as needing its initial load again
 * and stops the media controller if one exists. invoke uses create to make a fresh instance for
 * the given completion handle, then runs its body at once and returns unit.
 */
package app.main2;

import base.UnitValue;

import coroutines.SuspendBlock;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

import functions.BinaryFunction;

import runtime.CoroutineState;
import runtime.KotlinSupport;

import scope.WorkScope;

import suspension.ResumeHandle;

public final class StopPlaybackContinuation extends SuspendBlock implements BinaryFunction {
    public final MainActivity activity;
    public StopPlaybackContinuation(MainActivity mainActivity, ResumeHandle completion) {
        super(2, completion);
        activity = mainActivity;
    }

    @Override
    public final ResumeHandle create(Object obj, ResumeHandle completion) {
        return new StopPlaybackContinuation(activity, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StopPlaybackContinuation stopPlaybackContinuation = (StopPlaybackContinuation)create((WorkScope) obj, (ResumeHandle) obj2);
        UnitValue unit = UnitValue.INSTANCE;

        stopPlaybackContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineState state = CoroutineState.COROUTINE_SUSPENDED;
        // If the resumed value carries a failure it is rethrown here, so neither the flag nor the
        // stop happens.
        KotlinSupport.throwOnFailure(obj);
        activity.needsInitialLoad = true;
        androidx.media3.session.MediaController mediaController = activity.mediaController;
        // Without a controller only the flag is set.
        if (mediaController != null) {
            mediaController.stop();
        }
        return UnitValue.INSTANCE;
    }
}
