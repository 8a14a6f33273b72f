/*
 * Subclass that adds nothing of its own and inherits the base launchItem status checks and
 * dispatch.
 */
package com.mibelia.TheFarm.Engine;

public class ItemLaucherPhoto extends ItemLauncher {
}
