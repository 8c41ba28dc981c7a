/*
 * Names where a banner goes; CONTENT is the one value AdManager.loadBanner takes.
 */
package com.Telsalor.yellow.ads;

/**
 * Where a banner goes; part of the ad stand-in (see AdManager).
 */
public enum AdPlacement {
    CONTENT
}
