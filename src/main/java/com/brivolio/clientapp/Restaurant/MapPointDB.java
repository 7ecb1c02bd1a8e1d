package com.brivolio.clientapp.Restaurant;

/**
 * A point of a delivery zone shape. The app reads none of its fields.
 */
public class MapPointDB {
}
