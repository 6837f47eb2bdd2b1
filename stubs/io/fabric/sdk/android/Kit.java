/*
 * Stand-in for the crash reporter's Kit type (no registry serves it): what Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
