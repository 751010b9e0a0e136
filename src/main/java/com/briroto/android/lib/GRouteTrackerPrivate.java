package com.briroto.android.lib;

public interface GRouteTrackerPrivate extends TurnByTurnController
{
}
