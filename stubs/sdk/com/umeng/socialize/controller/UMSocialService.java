package com.umeng.socialize.controller;

/**
 * Stand-in for the share SDK's UMSocialService type, whose old API no registry serves.
 * The app only declares fields of this type; sharing goes through Android's share chooser.
 */
public interface UMSocialService {
}
