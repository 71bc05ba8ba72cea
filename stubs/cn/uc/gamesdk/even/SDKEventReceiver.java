// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.even;

/** Base of the objects whose @Subscribe methods receive the SDK's events. */
public abstract class SDKEventReceiver {
}
