// Stand-in for the geometry engine's ProgressTracker: operators accept one and may ignore it.
package com.esri.core.geometry;

public abstract class ProgressTracker {
}
