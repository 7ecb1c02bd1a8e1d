package com.brivolio.clientapp.Restaurant;

/**
 * Company of a restaurant ("company"). The app reads none of its fields.
 */
public class CompanyDB {
}
