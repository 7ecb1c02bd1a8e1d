// Stand-in for Fabric (io.fabric.sdk.android.Kit): a service started with Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
