package com.facebook.ads;

/**
 * Stand-in for the ad network library's load error under its obfuscated name. Never created:
 * a load neither fills nor fails.
 */
public class c {
}
