package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Launch in the base program. */
public class LaunchBaseAppTest extends AppTest {

    @Test
    public void LaunchScreenStarts() {
        assertEquals("com.brivolio.clientapp", App().getPackageName());
    }
}
