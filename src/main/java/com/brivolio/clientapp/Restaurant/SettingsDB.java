package com.brivolio.clientapp.Restaurant;

/**
 * Restaurant settings ("settings"). The app reads none of its fields.
 */
public class SettingsDB {
}
