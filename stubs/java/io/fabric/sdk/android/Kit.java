package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (not served): the base type of what Fabric.with takes.
 */
public abstract class Kit {
}
