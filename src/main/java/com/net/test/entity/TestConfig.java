package com.net.test.entity;

/**
 * Speed test configuration returned by the probe server (parsed with Gson by ServerConnect).
 * No field of it is read by the code.
 */
public class TestConfig {
}
