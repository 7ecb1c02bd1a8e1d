package com.brivolio.clientapp;

/**
 * Callback used across the app. Each caller documents what it passes in param.
 */
public interface MyDelegate
{
    void Execute(Object... param);
}
