package com.brivolio.clientapp;

/**
 * HTTP methods RestClient can send.
 */
public enum RequestMethod
{
    GET,
    POST
}
