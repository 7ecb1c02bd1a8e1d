package com.brivolio.clientapp;

/**
 * Code and body of one RestClient call. A fresh one (code 0, no body) is not a success.
 */
public class RestResponse
{
    public String mResponse = null;
    public int mCode = 0;
}
