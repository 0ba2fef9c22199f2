// Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry here serves: the base type of the kits Fabric starts.
package io.fabric.sdk.android;

/**
 * Real Kit declares abstract methods such as getIdentifier and getVersion; this stub declares
 * none.
 */
public abstract class Kit {
}
