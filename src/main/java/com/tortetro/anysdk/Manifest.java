package com.tortetro.anysdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
}
