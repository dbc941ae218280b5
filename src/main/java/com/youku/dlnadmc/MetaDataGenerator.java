/*
 * Holds only a log tag constant and has no other behaviour.
 */
package com.youku.dlnadmc;

public class MetaDataGenerator {
    static final String TAG = "MetaDataGenerator";
    
}
