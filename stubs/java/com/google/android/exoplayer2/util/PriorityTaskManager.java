// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.util;

/** Lets the highest-priority task run first; the app passes none, so this stand-in only names the type. */
public final class PriorityTaskManager {}
